// Stand-in for the Naver map viewer's NMapPathDataOverlay: shows an NMapPathData's lines (width)
// and the circles added to it.
package com.nhn.android.mapviewer.overlay;

import com.nhn.android.maps.overlay.NMapCircleData;
import com.nhn.android.maps.overlay.NMapPathData;

import java.util.ArrayList;
import java.util.List;

public class NMapPathDataOverlay {

	private final NMapPathData pathData;
	private final List<NMapCircleData> circleData = new ArrayList<>();
	private float lineWidth;

	NMapPathDataOverlay(NMapPathData pathData) {
		this.pathData = pathData;
	}

	public NMapPathData getPathData() {
		return pathData;
	}

	public void addCircleData(NMapCircleData data) {
		circleData.add(data);
	}

	public List<NMapCircleData> getCircleData() {
		return circleData;
	}

	public void setLineColor(int color, int alpha) {
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}
}
