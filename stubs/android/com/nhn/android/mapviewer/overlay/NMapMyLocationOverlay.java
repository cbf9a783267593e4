// Stand-in for the Naver map viewer's NMapMyLocationOverlay: the device's position on the map,
// from its location manager (the compass heading is not drawn).
package com.nhn.android.mapviewer.overlay;

import android.graphics.drawable.Drawable;

import com.nhn.android.maps.NMapLocationManager;

public class NMapMyLocationOverlay {

	private final NMapLocationManager locationManager;
	private final Drawable marker;

	NMapMyLocationOverlay(NMapLocationManager locationManager, Drawable marker) {
		this.locationManager = locationManager;
		this.marker = marker;
	}

	public NMapLocationManager getLocationManager() {
		return locationManager;
	}

	public Drawable getMarker() {
		return marker;
	}

	public void setCompassHeadingVisible(boolean visible) {
	}
}
