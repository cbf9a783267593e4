/*
 * Stores the bound service on the application when connected and clears it on disconnect; the cast
 * only succeeds when the binder is a ReaderServiceBinder from the same process.
 */
package com.cylezo.android.lib.cardreader;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ReaderServiceConnection implements ServiceConnection {
	final CrpApplication app;
	ReaderServiceConnection(CrpApplication app) {
		this.app = app;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		app.mrReaderService = ((ReaderServiceBinder)service).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		app.mrReaderService = null;
	}
}
