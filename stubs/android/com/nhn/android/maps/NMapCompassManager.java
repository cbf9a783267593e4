// Stand-in for the Naver map SDK's NMapCompassManager: only whether the compass is on.
package com.nhn.android.maps;

import android.content.Context;

public class NMapCompassManager {

	private boolean enabled;

	public NMapCompassManager(Context context) {
	}

	public void enableCompass() {
		enabled = true;
	}

	public void disableCompass() {
		enabled = false;
	}

	public boolean isCompassEnabled() {
		return enabled;
	}
}
