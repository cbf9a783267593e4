// Stand-in for the Naver map SDK's NGeoPoint: a point in WGS84 degrees (longitude, latitude).
package com.nhn.android.maps.maplib;

import android.location.Location;

public class NGeoPoint {

	private double longitude;
	private double latitude;

	public NGeoPoint() {
	}

	public NGeoPoint(double longitude, double latitude) {
		set(longitude, latitude);
	}

	public void set(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	/** The distance between two points in metres, on the WGS84 ellipsoid. */
	public static double getDistance(NGeoPoint from, NGeoPoint to) {
		float[] result = new float[1];
		Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result);
		return result[0];
	}

	@Override
	public String toString() {
		return longitude + "," + latitude;
	}
}
