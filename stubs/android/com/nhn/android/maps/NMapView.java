// Stand-in for the Naver map SDK's NMapView: the map View of a layout. No tiles are drawn (a plain
// background shows where the map is); its controller keeps centre and zoom, and it keeps the
// overlays put on it (markers, paths, circles, my location) so they can be read back.
package com.nhn.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.nhn.android.maps.maplib.NGeoPoint;
import com.nhn.android.maps.nmapmodel.NMapError;

import java.util.ArrayList;
import java.util.List;

public class NMapView extends View {

	public interface OnMapStateChangeListener {
		void onMapInitHandler(NMapView mapView, NMapError errorInfo);
		void onMapCenterChange(NMapView mapView, NGeoPoint center);
		void onMapCenterChangeFine(NMapView mapView);
		void onZoomLevelChange(NMapView mapView, int level);
		void onAnimationStateChange(NMapView mapView, int animType, int animState);
	}

	public interface OnMapViewTouchEventListener {
		void onTouchDown(NMapView mapView, MotionEvent ev);
		void onTouchUp(NMapView mapView, MotionEvent ev);
		void onScroll(NMapView mapView, MotionEvent e1, MotionEvent e2);
		void onLongPress(NMapView mapView, MotionEvent ev);
		void onLongPressCanceled(NMapView mapView);
		void onSingleTapUp(NMapView mapView, MotionEvent ev);
	}

	public interface OnMapViewDelegate {
		boolean isLocationTracking();
	}

	public static class LayoutParams extends FrameLayout.LayoutParams {
		public LayoutParams(int width, int height, int gravity) {
			super(width, height, gravity);
		}
	}

	private final NMapController controller = new NMapController();
	private final List<Object> overlays = new ArrayList<>();
	private String clientId;
	private boolean autoRotate;

	public NMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE4ECDC);
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/** Reports the map's start to the listener: an error when no client id was set. */
	public void setOnMapStateChangeListener(OnMapStateChangeListener listener) {
		listener.onMapInitHandler(this, clientId == null ? new NMapError("지도 클라이언트 아이디가 없습니다.") : null);
	}

	/** The map is not dragged or tapped here: neither listener is called. */
	public void setOnMapViewTouchEventListener(OnMapViewTouchEventListener listener) {
	}

	public void setOnMapViewDelegate(OnMapViewDelegate delegate) {
	}

	public NMapController getMapController() {
		return controller;
	}

	/** No zoom controls are drawn. */
	public void setBuiltInZoomControls(boolean show, LayoutParams params) {
	}

	public void setAutoRotateEnabled(boolean enabled, boolean animate) {
		autoRotate = enabled;
	}

	public boolean isAutoRotateEnabled() {
		return autoRotate;
	}

	/** The overlays on the map, in the order they were added (NMapOverlayManager fills it). */
	public List<Object> getOverlays() {
		return overlays;
	}
}
