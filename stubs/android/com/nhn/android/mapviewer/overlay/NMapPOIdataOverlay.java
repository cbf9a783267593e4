// Stand-in for the Naver map viewer's NMapPOIdataOverlay: shows an NMapPOIdata's markers; one can
// be selected (its callout shown), and the map can be moved to show them all.
package com.nhn.android.mapviewer.overlay;

import com.nhn.android.maps.NMapView;
import com.nhn.android.maps.overlay.NMapPOIdata;
import com.nhn.android.maps.overlay.NMapPOIitem;

import java.util.List;

public class NMapPOIdataOverlay {

	public interface OnStateChangeListener {
		void onFocusChanged(NMapPOIdataOverlay poiDataOverlay, NMapPOIitem item);
		void onCalloutClick(NMapPOIdataOverlay poiDataOverlay, NMapPOIitem item);
	}

	private final NMapView mapView;
	private final NMapPOIdata poiData;
	private OnStateChangeListener listener;

	NMapPOIdataOverlay(NMapView mapView, NMapPOIdata poiData) {
		this.mapView = mapView;
		this.poiData = poiData;
	}

	public NMapPOIdata getPOIdata() {
		return poiData;
	}

	public void setOnStateChangeListener(OnStateChangeListener listener) {
		this.listener = listener;
	}

	/** Selects the item at index (no item there: nothing); moveToCenter also centres the map on it. */
	public void selectPOIitem(int index, boolean moveToCenter) {
		if (index >= poiData.getItems().size()) {
			return;
		}
		NMapPOIitem selected = poiData.getItems().get(index);
		if (moveToCenter) {
			mapView.getMapController().animateTo(selected.getPoint());
		}
		if (listener != null) {
			listener.onFocusChanged(this, selected);
		}
	}

	/** Centres the map on the middle of all items. */
	public void showAllItems() {
		List<NMapPOIitem> items = poiData.getItems();
		if (items.isEmpty()) {
			return;
		}
		double minLng = 180, maxLng = -180, minLat = 90, maxLat = -90;
		for (NMapPOIitem item : items) {
			minLng = Math.min(minLng, item.getPoint().getLongitude());
			maxLng = Math.max(maxLng, item.getPoint().getLongitude());
			minLat = Math.min(minLat, item.getPoint().getLatitude());
			maxLat = Math.max(maxLat, item.getPoint().getLatitude());
		}
		mapView.getMapController().setMapCenter((minLng + maxLng) / 2, (minLat + maxLat) / 2);
	}

	/** Shows all items at zoomLevel (0 keeps the zoom level). */
	public void showAllPOIdata(int zoomLevel) {
		showAllItems();
		if (zoomLevel > 0) {
			mapView.getMapController().setZoomLevel(zoomLevel);
		}
	}
}
