// Stand-in for the Naver map SDK's NMapPathData: lines on the map. Points join the open line;
// endPathData closes it, so the next point starts a new line.
package com.nhn.android.maps.overlay;

import com.nhn.android.maps.maplib.NGeoPoint;

import java.util.ArrayList;
import java.util.List;

public class NMapPathData {

	private final List<List<NGeoPoint>> paths = new ArrayList<>();
	private List<NGeoPoint> open;

	public NMapPathData(int capacity) {
	}

	public void initPathData() {
		paths.clear();
		open = null;
	}

	/** lineType: the line's style (the callers draw solid lines, 1). */
	public void addPathPoint(double longitude, double latitude, int lineType) {
		if (open == null) {
			paths.add(open = new ArrayList<>());
		}
		open.add(new NGeoPoint(longitude, latitude));
	}

	public void endPathData() {
		open = null;
	}

	/** Every line, each as its points in order. */
	public List<List<NGeoPoint>> getPaths() {
		return paths;
	}
}
