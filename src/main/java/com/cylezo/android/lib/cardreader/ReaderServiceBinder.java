/*
 * Binder that gives in-process clients direct access to the service object; each getService call
 * is logged.
 */
package com.cylezo.android.lib.cardreader;

import android.os.Binder;
import android.util.Log;

public class ReaderServiceBinder extends Binder {
	final MRReaderService service;

	public ReaderServiceBinder(MRReaderService mrService) {
		service = mrService;
	}

	MRReaderService getService() {
		Log.i("MRReaderService", "MRReaderService getService");
		return service;
	}
}
