// Stand-in for the Naver map SDK's NMapCircleStyle: how circles are drawn (line type, fill, stroke).
package com.nhn.android.maps.overlay;

import android.content.Context;

public class NMapCircleStyle {

	private int lineType;
	private int fillColor;
	private int fillAlpha;
	private float strokeWidth;

	public NMapCircleStyle(Context context) {
	}

	public void setLineType(int lineType) {
		this.lineType = lineType;
	}

	public int getLineType() {
		return lineType;
	}

	/** alpha 0 leaves the circle unfilled. */
	public void setFillColor(int color, int alpha) {
		fillColor = color;
		fillAlpha = alpha;
	}

	public int getFillColor() {
		return fillColor;
	}

	public int getFillAlpha() {
		return fillAlpha;
	}

	public void setStrokeWidth(float width) {
		strokeWidth = width;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}
}
