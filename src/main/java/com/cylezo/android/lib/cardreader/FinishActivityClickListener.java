/*
 * Dialog button handler that finishes the given activity when clicked; the application reference
 * is only stored.
 */
package com.cylezo.android.lib.cardreader;

import android.app.Activity;
import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener {
	final CrpApplication app;
	private final Activity activity;
	FinishActivityClickListener(CrpApplication app, Activity a) {
		this.app = app;
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
