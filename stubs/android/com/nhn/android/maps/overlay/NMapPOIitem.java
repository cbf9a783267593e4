// Stand-in for the Naver map SDK's NMapPOIitem: one marker of an NMapPOIdata.
package com.nhn.android.maps.overlay;

import android.graphics.drawable.Drawable;

import com.nhn.android.maps.NMapOverlayItem;
import com.nhn.android.maps.maplib.NGeoPoint;

public class NMapPOIitem extends NMapOverlayItem {

	private final int id;

	public NMapPOIitem(NGeoPoint point, String title, int markerId, Drawable marker, int id) {
		super(point, title, markerId, marker);
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
