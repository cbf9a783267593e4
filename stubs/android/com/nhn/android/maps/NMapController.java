// Stand-in for the Naver map SDK's NMapController: keeps the map's centre, zoom level and modes.
package com.nhn.android.maps;

import com.nhn.android.maps.maplib.NGeoPoint;

public class NMapController {

	private NGeoPoint center;
	private int zoomLevel;
	private int mapViewMode;
	private boolean trafficMode;
	private boolean bicycleMode;

	public void setMapCenter(double longitude, double latitude) {
		center = new NGeoPoint(longitude, latitude);
	}

	/** Moves the centre to the point at once (nothing is animated). */
	public void animateTo(NGeoPoint point) {
		setMapCenter(point.getLongitude(), point.getLatitude());
	}

	/** The centre last set, null before any. */
	public NGeoPoint getMapCenter() {
		return center;
	}

	public void setZoomLevel(int level) {
		zoomLevel = level;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setMapViewMode(int mode) {
		mapViewMode = mode;
	}

	public int getMapViewMode() {
		return mapViewMode;
	}

	public void setMapViewTrafficMode(boolean on) {
		trafficMode = on;
	}

	public boolean getMapViewTrafficMode() {
		return trafficMode;
	}

	public void setMapViewBicycleMode(boolean on) {
		bicycleMode = on;
	}

	public boolean getMapViewBicycleMode() {
		return bicycleMode;
	}
}
