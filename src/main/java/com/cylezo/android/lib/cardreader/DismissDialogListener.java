/*
 * Dialog button handler whose click takes no action; it only stores the application reference.
 */
package com.cylezo.android.lib.cardreader;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final CrpApplication app;
	DismissDialogListener(CrpApplication app) {
		this.app = app;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}
}
