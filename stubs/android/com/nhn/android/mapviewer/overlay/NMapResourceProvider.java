// Stand-in for the Naver map viewer's NMapResourceProvider: the app's source of marker images.
package com.nhn.android.mapviewer.overlay;

import android.content.Context;
import android.graphics.drawable.Drawable;

public abstract class NMapResourceProvider {

	protected final Context mContext;

	public NMapResourceProvider(Context context) {
		mContext = context;
	}

	/** The image of a POI marker id (null when the id has none). */
	public abstract Drawable getMarker(int markerId);

	/** The image of the my-location overlay. */
	public abstract Drawable getMyLocationMarker();
}
