// Stand-in for the Naver map viewer's NMapOverlayManager: creates the overlays and puts them on
// the map view (NMapView.getOverlays()).
package com.nhn.android.mapviewer.overlay;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.nhn.android.maps.NMapCompassManager;
import com.nhn.android.maps.NMapLocationManager;
import com.nhn.android.maps.NMapView;
import com.nhn.android.maps.overlay.NMapPOIdata;
import com.nhn.android.maps.overlay.NMapPathData;

/**
 * Each created or added overlay is appended to the map view's overlay list and returned;
 * hasOverlay and clearOverlays read and empty that same list.
 */
public class NMapOverlayManager {

	private final NMapView mapView;
	private final NMapResourceProvider provider;

	public NMapOverlayManager(Context context, NMapView mapView, NMapResourceProvider provider) {
		this.mapView = mapView;
		this.provider = provider;
	}

	public NMapMyLocationOverlay createMyLocationOverlay(NMapLocationManager locationManager, NMapCompassManager compassManager) {
		return add(new NMapMyLocationOverlay(locationManager, provider.getMyLocationMarker()));
	}

	/** marker: the callers pass null, the items keep the provider's images. */
	public NMapPOIdataOverlay createPOIdataOverlay(NMapPOIdata poiData, Drawable marker) {
		return add(new NMapPOIdataOverlay(mapView, poiData));
	}

	public NMapPathDataOverlay createPathDataOverlay(NMapPathData pathData) {
		return add(new NMapPathDataOverlay(pathData));
	}

	public void addOverlay(Object overlay) {
		add(overlay);
	}

	public boolean hasOverlay(Object overlay) {
		return mapView.getOverlays().contains(overlay);
	}

	public void clearOverlays() {
		mapView.getOverlays().clear();
	}

	private <T> T add(T overlay) {
		mapView.getOverlays().add(overlay);
		return overlay;
	}
}
