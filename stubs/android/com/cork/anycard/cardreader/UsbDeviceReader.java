// Stand-in for the AnyCard USB magnetic card reader SDK (com.cork.anycard.cardreader.UsbDeviceReader), written
// from this app's calls. No USB: start() reports the reader connected, stop() disconnected, and the user's hand
// (userSwipe) reaches the listener of the started reader as its track-2 data.
package com.cork.anycard.cardreader;

import android.content.Context;

public class UsbDeviceReader {
	public interface Listener {
		void onDeviceId(Integer deviceId);

		void deviceConnected();

		void deviceDisconnected();

		void cardReadingSuccess(String track2Data);

		void cardReadingFailed();
	}

	private static UsbDeviceReader started;
	private final Listener listener;

	public UsbDeviceReader(Context context, Listener listener) {
		this.listener = listener;
	}

	public void start() {
		started = this;
		listener.deviceConnected();
	}

	public void stop() {
		if (started == this)
			started = null;
		listener.deviceDisconnected();
	}

	/** The user's hand: a card swiped on the started reader; the listener gets ";" + the track-2 text, or
	 * cardReadingFailed for a blank swipe. False when no reader is started. */
	public static boolean userSwipe(String track2) {
		UsbDeviceReader r = started;
		if (r == null)
			return false;
		if (track2.trim().isEmpty())
			r.listener.cardReadingFailed();
		else
			r.listener.cardReadingSuccess(";" + track2.trim());
		return true;
	}
}
