/*
 * Owns one MRReader for the service's life and hands out a new ReaderServiceBinder on each bind.
 * onDestroy clears the reader's running flag before calling super.
 */
package com.cylezo.android.lib.cardreader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Bound service that owns the audio-jack reader. */
public class MRReaderService extends Service {
	private final MRReader reader = new MRReader();

	@Override
	public IBinder onBind(Intent intent) {
		return new ReaderServiceBinder(this);
	}

	@Override
	public void onDestroy() {
		reader.stop();
		super.onDestroy();
	}

	public MRReader getMRReader() {
		return reader;
	}
}
