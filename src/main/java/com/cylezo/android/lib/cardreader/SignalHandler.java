/*
 * Consumer of 16-bit sample blocks that can be reset between reads.
 */
package com.cylezo.android.lib.cardreader;

public interface SignalHandler {
		boolean handle(short[] samples,  int numSamples);
		void reset();
}
