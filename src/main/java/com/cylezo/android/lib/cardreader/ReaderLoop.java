/*
 * Runs the capture loop: while mRecRunning holds, each audio block read into mRecReadBuffer goes
 * to reader.handle unless paused. The recorder is rebuilt when a restart is requested, a read
 * fails or none exists, with status 0 during rebuilds and 1 after each good read. When the loop
 * ends, onMRStop is called and the recorder is released.
 */
package com.cylezo.android.lib.cardreader;

import android.media.AudioRecord;
import android.util.Log;

class ReaderLoop implements Runnable {
	final MRReader reader;
	ReaderLoop(MRReader mrReader) {
		this.reader = mrReader;
	}

	@Override
	public void run() {
		reader.mRecRunning = true;
		boolean readFailed = false;

		// trivial reset
		reader.reset();

		while (reader.mRecRunning) {
			// restart
			if (reader.mRecRestart || readFailed || reader.mRec == null) {
				reader.updateStatus(0);
				reader.sleep(100);

				if (reader.mRec != null)
					reader.releaseRecorder(reader.mRec);

				reader.sleep(50);
				reader.mRec = reader.newRecorder();
				if (reader.mRec != null) {
					reader.releaseRecorder(reader.mRec);
				}

				reader.sleep(50);
				reader.mRec = reader.newRecorder();

				readFailed = false;
				reader.mRecRestart = false;
				Log.i("MRReader", "Restarted");

				if (reader.mRec == null) { 
					reader.sleep(1000);
				} else {
					reader.reset();
				}
				
				continue;
			}

			try {
				if (reader.mRec.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
					reader.mRec.startRecording(); 
				}

				// blocking I/O
				int readed = reader.mRec.read(reader.mRecReadBuffer, 0, reader.mRecReadBuffer.length);
				if (readed <= 0) {
					readFailed = true;
					continue;
				}
				readFailed = false;

				reader.updateStatus(1);

				if (!reader.mRecPause)
					reader.handle(reader.mRecReadBuffer, readed);
			}
			catch (Exception e) {
				e.printStackTrace();
				readFailed = true;
			}
		}

		reader.onMRStop();
		reader.releaseRecorder(reader.mRec);
	}
}
