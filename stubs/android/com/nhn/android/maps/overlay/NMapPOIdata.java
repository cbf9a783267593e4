// Stand-in for the Naver map SDK's NMapPOIdata: the markers to show, each with the image the
// resource provider gives for its marker id.
package com.nhn.android.maps.overlay;

import com.nhn.android.maps.maplib.NGeoPoint;
import com.nhn.android.mapviewer.overlay.NMapResourceProvider;

import java.util.ArrayList;
import java.util.List;

public class NMapPOIdata {

	private final NMapResourceProvider provider;
	private final List<NMapPOIitem> items = new ArrayList<>();

	public NMapPOIdata(int capacity, NMapResourceProvider provider) {
		this.provider = provider;
	}

	/** Items are kept as they are added: there is nothing to open or close. */
	public void beginPOIdata(int count) {
	}

	public void endPOIdata() {
	}

	public NMapPOIitem addPOIitem(double longitude, double latitude, String title, int markerId, int id) {
		NMapPOIitem item = new NMapPOIitem(new NGeoPoint(longitude, latitude), title, markerId, provider.getMarker(markerId), id);
		items.add(item);
		return item;
	}

	public void removeAllPOIdata() {
		items.clear();
	}

	public List<NMapPOIitem> getItems() {
		return items;
	}
}
