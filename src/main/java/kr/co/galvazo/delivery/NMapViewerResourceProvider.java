package kr.co.galvazo.delivery;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.nhn.android.mapviewer.overlay.NMapResourceProvider;

/**
 * The map's marker images: 513 the company, 514 the customer, 259 the single marker of a position,
 * and the rider for the my-location overlay.
 */
public class NMapViewerResourceProvider extends NMapResourceProvider {

	public NMapViewerResourceProvider(Context context) {
		super(context);
	}

	@Override
	public Drawable getMarker(int markerId) {
		switch (markerId) {
		case 513:
			return mContext.getDrawable(R.drawable.store_w60);
		case 514:
			return mContext.getDrawable(R.drawable.customer_w60);
		case 259:
			return mContext.getDrawable(R.drawable.marker);
		default:
			return null;
		}
	}

	@Override
	public Drawable getMyLocationMarker() {
		return mContext.getDrawable(R.drawable.rider_w60);
	}
}
