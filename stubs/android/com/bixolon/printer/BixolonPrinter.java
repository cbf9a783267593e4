// Stand-in for the Bixolon Bluetooth receipt printer SDK (com.bixolon.printer.BixolonPrinter), written from
// this app's calls. No Bluetooth link: connect/disconnect report their state to the app's Handler, everything
// printed goes to an ordered print log, and a swipe on the MSR (userSwipe) reaches the Handler as card data.
package com.bixolon.printer;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class BixolonPrinter {
	/** what of a state message; arg1 is STATE_CONNECTED or STATE_NONE, obj the address */
	public static final int MESSAGE_STATE_CHANGE = 1;
	/** what of an MSR swipe; obj is a Bundle with byte[] "msr_track2" */
	public static final int MESSAGE_MSR = 2;
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTED = 3;

	private static final List<String> LOG = new ArrayList<>();
	private static BixolonPrinter connected;

	private final Handler handler;
	private String address;
	private boolean msr;

	public BixolonPrinter(Context context, Handler handler) {
		this.handler = handler;
	}

	/** Everything printed, in order: "TEXT:..", "FEED:n", "BITMAP:wxh", "CUT", "DRAWER:n". */
	public static List<String> printLog() {
		return LOG;
	}

	/** The user's hand: a card swiped through the connected printer's MSR; false when no MSR is listening. */
	public static boolean userSwipe(String track2) {
		BixolonPrinter p = connected;
		if (p == null || !p.msr)
			return false;
		Bundle b = new Bundle();
		b.putByteArray("msr_track2", track2.getBytes());
		p.handler.obtainMessage(MESSAGE_MSR, b).sendToTarget();
		return true;
	}

	public void connect(String address) {
		boolean ok = address != null && BluetoothAdapter.checkBluetoothAddress(address);
		if (ok) {
			this.address = address;
			connected = this;
		}
		handler.obtainMessage(MESSAGE_STATE_CHANGE, ok ? STATE_CONNECTED : STATE_NONE, 0, address).sendToTarget();
	}

	public void disconnect() {
		if (connected == this)
			connected = null;
		address = null;
		msr = false;
		handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_NONE, 0, null).sendToTarget();
	}

	public void setMsrReaderMode() {
		msr = address != null;
	}

	public void cancelMsrReaderMode() {
		msr = false;
	}

	private void log(String s) {
		if (address != null)
			LOG.add(s);
	}

	public void printText(String text, int alignment, int attribute, int size, boolean getResponse) {
		log("TEXT:" + text);
	}

	public void lineFeed(int lines, boolean getResponse) {
		log("FEED:" + lines);
	}

	public void printDotMatrixBitmap(Bitmap bitmap, int alignment, int width, int level, boolean getResponse) {
		log("BITMAP:" + bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	public void cutPaper(boolean getResponse) {
		log("CUT");
	}

	public void kickOutDrawer(int connector) {
		log("DRAWER:" + connector);
	}
}
