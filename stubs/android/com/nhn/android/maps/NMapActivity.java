// Stand-in for the Naver map SDK's NMapActivity: the Activity a map screen extends.
package com.nhn.android.maps;

import android.app.Activity;

import com.nhn.android.maps.nmapmodel.NMapError;
import com.nhn.android.maps.nmapmodel.NMapPlacemark;

public class NMapActivity extends Activity {

	public interface OnDataProviderListener {
		void onReverseGeocoderResponse(NMapPlacemark placeMark, NMapError errInfo);
	}

	/** Nothing is reverse-geocoded here, so the listener is never called. */
	public void setMapDataProviderListener(OnDataProviderListener listener) {
	}
}
