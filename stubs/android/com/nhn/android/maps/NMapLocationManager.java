// Stand-in for the Naver map SDK's NMapLocationManager: reports the fixes of Android's
// LocationManager (network, and GPS when asked) to the listener; a fix outside the map's service
// area (Korea) is reported as unavailable.
package com.nhn.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.nhn.android.maps.maplib.NGeoPoint;

public class NMapLocationManager implements LocationListener {

	public interface OnLocationChangeListener {
		/** Returns false to stop the updates. */
		boolean onLocationChanged(NMapLocationManager locationManager, NGeoPoint myLocation);
		void onLocationUpdateTimeout(NMapLocationManager locationManager);
		void onLocationUnavailableArea(NMapLocationManager locationManager, NGeoPoint myLocation);
	}

	private final LocationManager locationManager;
	private OnLocationChangeListener listener;
	private boolean enabled;
	private NGeoPoint fix;

	public NMapLocationManager(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setOnLocationChangeListener(OnLocationChangeListener listener) {
		this.listener = listener;
	}

	/** Asks for updates from every enabled provider (GPS only when gps); false when none is on or allowed. */
	public boolean enableMyLocation(boolean gps) {
		disableMyLocation();
		try {
			for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
				if ((gps || !provider.equals(LocationManager.GPS_PROVIDER)) && locationManager.isProviderEnabled(provider)) {
					locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
					enabled = true;
				}
			}
		} catch (SecurityException | IllegalArgumentException e) {
			disableMyLocation();
		}
		return enabled;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
		enabled = false;
		fix = null;
	}

	public boolean isMyLocationEnabled() {
		return enabled;
	}

	/** True once a fix arrived since updates were enabled. */
	public boolean isMyLocationFixed() {
		return fix != null;
	}

	@Override
	public void onLocationChanged(Location location) {
		fix = new NGeoPoint(location.getLongitude(), location.getLatitude());
		if (listener == null) {
			return;
		}
		if (fix.getLatitude() < 33 || fix.getLatitude() > 39 || fix.getLongitude() < 124 || fix.getLongitude() > 132) {
			listener.onLocationUnavailableArea(this, fix);
		} else if (!listener.onLocationChanged(this, fix)) {
			disableMyLocation();
		}
	}
}
