// Stand-in for the Naver map SDK's NMapCompassManager: there is no compass here.
package com.nhn.android.maps;

import android.content.Context;

public class NMapCompassManager {

	public NMapCompassManager(Context context) {
	}

	public void enableCompass() {
	}

	public void disableCompass() {
	}
}
