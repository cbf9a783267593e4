package kr.co.galvazo.delivery;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

/**
 * The company and the customer on Daum's (Kakao) web map, from one to the other, named by their
 * addresses; the same extras as GoogleMapView (comaddr and addr for the names).
 */
public class DaumMapView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview_daum);
		GoogleMapView.show(this, "https://map.kakao.com/link/from/" + Uri.encode(getIntent().getStringExtra("comaddr")) + ","
				+ GoogleMapView.latLng(getIntent(), "company") + "/to/" + Uri.encode(getIntent().getStringExtra("addr")) + ","
				+ GoogleMapView.latLng(getIntent(), "member"));
	}
}
