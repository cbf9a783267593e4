/*
 * Dialog button listener that ignores the click and just keeps the application passed in.
 */
package com.cylezo.android.lib.cardreader;

import android.content.DialogInterface;

class IgnoreDialogListener implements DialogInterface.OnClickListener {
	final CrpApplication app;
	IgnoreDialogListener(CrpApplication app) {
		this.app = app;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}
}
