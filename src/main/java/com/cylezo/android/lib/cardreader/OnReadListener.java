/*
 * Callbacks for decoded card characters with their count, status changes and stopping.
 */
package com.cylezo.android.lib.cardreader;

public interface OnReadListener {
	public void onMRRead(char[] data, short no);
	public void onMRStatusChanged(int newStatus, int oldStatus);
    void onMRStop();
}
