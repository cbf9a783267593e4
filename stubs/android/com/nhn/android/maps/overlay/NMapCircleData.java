// Stand-in for the Naver map SDK's NMapCircleData: circles (centre, radius in metres).
package com.nhn.android.maps.overlay;

import com.nhn.android.maps.maplib.NGeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Circles are kept in add order until initCircleData clears them; capacity and style go unused.
 */
public class NMapCircleData {

	public record Circle(NGeoPoint center, float radius) {
	}

	private final List<Circle> circles = new ArrayList<>();

	public NMapCircleData(int capacity) {
	}

	public void initCircleData() {
		circles.clear();
	}

	public void addCirclePoint(double longitude, double latitude, float radius) {
		circles.add(new Circle(new NGeoPoint(longitude, latitude), radius));
	}

	public void endCircleData() {
	}

	public List<Circle> getCircles() {
		return circles;
	}

	public void setCircleStyle(NMapCircleStyle style) {
	}
}
