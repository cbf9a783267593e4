package kr.co.galvazo.delivery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The company and the customer on Google's web map (directions from one to the other), from the
 * extras GeoMapView and DirectCall send: companyx1/companyy1 and memberx1/membery1, degrees x 1E6.
 */
public class GoogleMapView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview_google);
		show(this, "https://www.google.com/maps/dir/?api=1&origin=" + latLng(getIntent(), "company")
				+ "&destination=" + latLng(getIntent(), "member"));
	}

	/** "latitude,longitude" in degrees of the extras <who>y1 and <who>x1. */
	static String latLng(Intent intent, String who) {
		return StringUtils.string2double(intent.getStringExtra(who + "y1")) / 1E6 + ","
				+ StringUtils.string2double(intent.getStringExtra(who + "x1")) / 1E6;
	}

	/** Loads url in the screen's WebView (wv_map), links staying in it. */
	static void show(Activity activity, String url) {
		WebView webView = (WebView) activity.findViewById(R.id.wv_map);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
