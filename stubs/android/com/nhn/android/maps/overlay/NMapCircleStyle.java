// Stand-in for the Naver map SDK's NMapCircleStyle: how circles are drawn; nothing is drawn here.
package com.nhn.android.maps.overlay;

import android.content.Context;

public class NMapCircleStyle {

	public NMapCircleStyle(Context context) {
	}

	public void setLineType(int lineType) {
	}

	public void setFillColor(int color, int alpha) {
	}

	public void setStrokeWidth(float width) {
	}
}
