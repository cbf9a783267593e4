/*
 * restart either starts a ReaderLoop thread over this reader or, while one is alive, sets
 * mRecRestart for it. stop only clears mRecRunning. The volatile flags, the recorder and the read
 * buffer are package fields read across threads. The reader forwards each read, status and stop
 * event to every attached listener in attach order.
 */
package com.cylezo.android.lib.cardreader;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Audio-jack card reader: records 16-bit mono PCM at 44100 Hz on a ReaderLoop thread and hands each
 * block to the FSK decoders; the first one that ends a frame resets them all. Status 0 = no
 * recorder, 1 = recording.
 */
public class MRReader implements SignalHandler, OnReadListener {
	static final boolean log = false;
	// above 1 the decoders' scaling breaks
	static final int CALC_FSK_CHANGE_VAL = 1;
	// a peak counts only beyond this level
	static final int MIN_FSK_CHANGE_VAL = 1000;
	private static final int RATE = 44100;

	volatile boolean mRecRunning;
	volatile boolean mRecRestart;
	volatile boolean mRecPause;
	volatile AudioRecord mRec;
	final short[] mRecReadBuffer = new short[2048];

	private final SignalHandler[] decoders = {
			new StandardFskDecoder(this), new TightFskDecoder(this),
			new FskBitDecoder(this, 0.70f, 1.30f, 0.90f, 1.30f, 2), new DebugFskDecoder(this) };
	private final List<OnReadListener> listeners = new CopyOnWriteArrayList<OnReadListener>();
	private int status;
	private Thread thread;

	public void attachOnReadListener(OnReadListener l) {
		// Removing first keeps each listener in the list once and moves a re-attached one to the
		// end.
		listeners.remove(l);
		listeners.add(l);
	}

	public void detachOnReadListener(OnReadListener l) {
		listeners.remove(l);
	}

	/** Starts the loop thread when none runs, otherwise makes it open a new recorder. */
	public synchronized void restart() {
		// A live loop is told to reopen its recorder instead of a second thread being started.
		if (mRecRunning && thread != null && thread.isAlive()) {
			mRecRestart = true;
			return;
		}
		if (thread != null) {
			try {
				// Waits for an old thread that is stopping to end, so two loops are never running
				// at once.
				thread.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the new thread still starts.
				Thread.currentThread().interrupt();
			}
		}
		mRecRunning = true;
		thread = new Thread(new ReaderLoop(this), "MRReader");
		thread.start();
	}

	public void stop() {
		mRecRunning = false;
	}

	public boolean isRecording() {
		AudioRecord r = mRec;
		return r != null && r.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
	}

	AudioRecord newRecorder() {
		try {
			// The buffer is at least 2048 × 4 = 8192 bytes; at two bytes per 16-bit sample that
			// holds two full reads of mRecReadBuffer.
			int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			AudioRecord r = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(size, mRecReadBuffer.length * 4));
			// A recorder that fails to initialize is released, and null is returned; a constructor
			// exception also ends in null.
			if (r.getState() == AudioRecord.STATE_INITIALIZED)
				return r;
			r.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	void releaseRecorder(AudioRecord r) {
		if (r == null)
			return;
		try {
			// stop is called only while recording. release still runs if stop throws.
			if (r.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
				r.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		r.release();
	}

	void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Listeners hear only real changes, and they get the new status before the old one.
	 */
	void updateStatus(int newStatus) {
		int old = status;
		if (newStatus == old)
			return;
		status = newStatus;
		onMRStatusChanged(newStatus, old);
	}

	@Override
	public boolean handle(short[] samples, int numSamples) {
		// Decoders see the block in array order. Once one returns true, the later decoders skip
		// this block.
		for (SignalHandler d : decoders) {
			if (d.handle(samples, numSamples)) {
				reset();
				return true;
			}
		}
		return false;
	}

	@Override
	public void reset() {
		for (SignalHandler d : decoders)
			d.reset();
	}

	@Override
	public void onMRRead(char[] data, short no) {
		for (OnReadListener l : listeners)
			l.onMRRead(data, no);
	}

	@Override
	public void onMRStatusChanged(int newStatus, int oldStatus) {
		for (OnReadListener l : listeners)
			l.onMRStatusChanged(newStatus, oldStatus);
	}

	@Override
	public void onMRStop() {
		for (OnReadListener l : listeners)
			l.onMRStop();
	}
}
