/*
 * Keeps at most one binding to MRReaderService at a time. startMRReaderService binds once, guarded
 * by the connection field. stopMRReaderService unbinds, then clears both the connection and the
 * cached service.
 */
package com.cylezo.android.lib.cardreader;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

/** The app's Application: binds MRReaderService for the card screens that use the audio-jack reader. */
public class CrpApplication extends Application {
	MRReaderService mrReaderService;
	private ReaderServiceConnection connection;

	public void startMRReaderService(Context context) {
		// A second start while bound returns here, so bindService is not repeated before a stop.
		if (connection != null)
			return;
		connection = new ReaderServiceConnection(this);
		bindService(new Intent(context, MRReaderService.class), connection, Context.BIND_AUTO_CREATE);
	}

	public MRReaderService getMRReaderService() {
		return mrReaderService;
	}

	public void stopMRReaderService() {
		if (connection == null)
			return;
		unbindService(connection);
		connection = null;
		mrReaderService = null;
	}
}
