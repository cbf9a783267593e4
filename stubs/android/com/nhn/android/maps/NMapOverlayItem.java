// Stand-in for the Naver map SDK's NMapOverlayItem: a marker on the map (position, title, marker
// id and the image the resource provider gave for that id).
package com.nhn.android.maps;

import android.graphics.drawable.Drawable;

import com.nhn.android.maps.maplib.NGeoPoint;

public class NMapOverlayItem {

	private final NGeoPoint point;
	private final String title;
	private final int markerId;
	private final Drawable marker;

	public NMapOverlayItem(NGeoPoint point, String title, int markerId, Drawable marker) {
		this.point = point;
		this.title = title;
		this.markerId = markerId;
		this.marker = marker;
	}

	public NGeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public int getMarkerId() {
		return markerId;
	}

	public Drawable getMarker() {
		return marker;
	}
}
