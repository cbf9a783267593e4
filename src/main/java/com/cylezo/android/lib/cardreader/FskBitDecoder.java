/*
 * Decodes characters from 16-bit signed samples of a two-level signal and reports each completed
 * line to an OnReadListener. processSamples runs a three-state machine per sample. State 0
 * measures the spacing between alternating positive and negative peaks until three spacings agree,
 * state 1 searches a window around the expected next peak for the largest sample, and state 2
 * turns that peak into a bit by comparing its sign with the previous peak's. Bits go to onBit,
 * which waits for a start pattern and then packs five-bit groups for decodeNibble. All this state
 * persists across handle calls until resetState clears it.
 */
package com.cylezo.android.lib.cardreader;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("DefaultLocale")
public class FskBitDecoder implements SignalHandler {
	private OnReadListener listener;

	/**
	 * The first two ratios bound how far successive peak spacings may differ for the period to
	 * lock. The window ratios bound where the next peak is sought, relative to the average period.
	 */
	private float minRatio = 0.70f;
	private float maxRatio = 1.30f;
	private float windowMinRatio = 0.90f;
	private float windowMaxRatio = 1.30f;
	/**
	 * Weight of the old average against each new spacing in the running period average.
	 */
	private int smoothing = 2;

	private FileOutputStream debugStream = null;
	/**
	 * -1 keeps the sample dump off. decodeNibble arms the dump only from 0, and a finished dump
	 * sets the count back to 0.
	 */
	private int debugCount = -1;

	/**
	 * Counts samples since the last reset, and peak positions are relative to it. A position of 0
	 * doubles as "no peak yet".
	 */
	private long sampleIndex;
	private long maxPeak, maxPos;
	private long minPeak, minPos;
	private int holdCount;
	private int state;
	private long prevPeak;
	private long lastEdge;
	private long peakValue;
	private long peakPos;
	private float avgPeriod;
	private long olderPeriod;
	private long lastPeriod;

	private boolean positive;

	/**
	 * Stage of onBit: 0 is idle, 1 to 5 match the start pattern, and 7 collects character bits.
	 */
	private short bitState;
	private long bitIndex;
	private int bitBuffer;

	/**
	 * Number of characters stored so far in outBuffer.
	 */
	private short charPos;
	private char[] outBuffer = new char[1024];
	
	public FskBitDecoder(OnReadListener listener,
			float nminRatio, float nmaxRatio,
			float nwindowMinRatio,float nwindowMaxRatio,
			int nsmoothing) {
		this.listener = listener;
		this.minRatio = nminRatio;
		this.maxRatio = nmaxRatio;
		this.windowMinRatio = nwindowMinRatio;
		this.windowMaxRatio = nwindowMaxRatio;
		this.smoothing = nsmoothing;
	}

	/**
	 * Matches the bits 1, 1, 0, 1, 0 in arrival order. State 3 absorbs extra 1s, and a 1 in state
	 * 5 goes back to 3. Read least significant bit first, those five bits are 0x0B, which
	 * decodeNibble maps to ';'. Returns true only when decodeNibble reports the end character.
	 */
	private boolean onBit(int bit)
	{
		if (bitState == 0) bitState = 1;
		boolean end = false;
		switch (bitState)
		{
		case 1:
		case 2:
		case 4:
			if (bit != 1)
			{
				bitState = 0;
				break;
			}
			bitState++;
			break;
		case 3:
			if (bit != 0)
			{
				bitState = 3;
				break;
			}
			bitState++;
			break;
		case 5:
			if (bit != 0)
			{
				bitState = 3;
			}
			else
			{
				decodeNibble(0x0b);
				bitIndex = 0;
				bitBuffer = 0;
				bitState = 7;
			}
			break;
		case 7:
			// Bits fill bitBuffer least significant first. After five bits the group is decoded,
			// and the buffer is cleared unless decoding ended the read.
			bitBuffer |= (bit << bitIndex++);
			if (bitIndex < 5) break;
			if (!decodeNibble(bitBuffer))
			{
				bitIndex = 0;
				bitBuffer = 0;
			}
			else {
				end = true;
			}
			break;
		default:
			bitState = 0;
			break;
		}
		return end;
	}
	/**
	 * Returns true as soon as an end character is decoded, leaving the rest of the block
	 * unprocessed.
	 */
	private boolean processSamples(short[] samples, int numSamples) {
		for (int i = 0; i < numSamples; i++) {

			long sampleVal = samples[i];

			// amplify the sample in proportion to its share of full scale
			if (MRReader.CALC_FSK_CHANGE_VAL > 1) {
				// With a factor of 2, 16384 becomes 16384 * (0.5 * 2 + 1) = 32768, which fits
				// because the value is held in a long.
				sampleVal = (long) (((float) sampleVal / (sampleVal > 0 ? 32767 : -32768) * MRReader.CALC_FSK_CHANGE_VAL + 1.0f) * sampleVal);
			}
			// The magnitude is used only in the state 1 peak search.
			long absVal = Math.abs(sampleVal);
			
			// Writes each sample as a decimal line to a file for about ten thousand samples, then
			// closes the file and sets debugCount to 0.
			if (debugCount >= 1) {
				try
				{
					if (debugStream == null) {
						String fileName = "test.txt";
						String dirname = "/sdcard/";
						File file = new File(dirname + fileName);
						try {
							debugStream = new FileOutputStream(file);
							debugStream.write("start\n".getBytes());
						} catch (Exception e) {
							Log.i("EX",e.getMessage());
						}
					}
					String tmp = String.format("%d\n", sampleVal);
					debugStream.write(tmp.getBytes());
				} catch (IOException e) {
					e.printStackTrace(); 
				}
				
				if (debugCount++ > 10000) {
					try {
						debugStream.write("end\n".getBytes());
						debugStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					debugStream = null;
					debugCount = 0;
				}
			}
			if (state == 0)
			{
				if (positive)
				{
					// A peak is the largest sample seen before two samples in a row fail to exceed
					// it. After that, holdCount keeps counting and later samples are ignored.
					if (holdCount < 2 && sampleVal > maxPeak) {
						maxPeak = sampleVal;
						maxPos = sampleIndex;
						holdCount = 0;
					}
					else {
						if (maxPos != 0 ) holdCount++;
					}
				}
				else
				{
					if (holdCount < 2 && sampleVal < minPeak) {
						minPeak = sampleVal;
						minPos = sampleIndex;
						holdCount = 0;                
					}
					else {
						if (minPos != 0 ) holdCount++;
					}
				}
				// More than 500 samples without a polarity change counts as no signal, so
				// everything resets.
				if (holdCount > 500)
				{
					resetState();
				}
				else
				{
					long edgeDist = -1;
					// Polarity flips only when the sample passes the fixed threshold and also
					// exceeds 60% of the opposite peak's size, so small swings near zero do not
					// count as a crossing.
					if (!positive && sampleVal >= MRReader.MIN_FSK_CHANGE_VAL && minPeak < 0 && sampleVal > -(0.60 * minPeak)) {
						positive = true;
						holdCount = 0;
						// edgeDist is the sample distance between the last negative and positive
						// peaks. It is taken only when both peaks exist and are in order.
						if (maxPos < minPos && maxPos != 0 && minPos != 0 ) {
							edgeDist = (int) (minPos - maxPos);
							maxPos = 0;
							maxPeak = 0;
							lastEdge = minPos;
							prevPeak = minPeak;
						}
					}
					else if (positive && sampleVal < -MRReader.MIN_FSK_CHANGE_VAL && maxPeak > 0 && sampleVal < -(0.60 * maxPeak))
					{
						positive = false;
						holdCount = 0;
						if (minPos < maxPos && minPos != 0 && maxPos != 0 ) {
							edgeDist = (int) (maxPos - minPos);
							minPos = 0;
							minPeak = 0;
							lastEdge = maxPos;
							prevPeak = maxPeak;
						}
					}

					if (edgeDist > 500) {
						resetState();
					}
					else {
						if (edgeDist != -1) {
							// Locks when three spacings in a row agree. For 20, 22 and 21 the
							// ratios 20/22 = 0.91 and 22/21 = 1.05 fall inside the default 0.70 to
							// 1.30, so avgPeriod becomes 21.
							if (olderPeriod > 0 && lastPeriod > 0 && edgeDist > 0) {
								float ratio1 = (float)olderPeriod / lastPeriod;
								if (ratio1 >= minRatio && ratio1 <= maxRatio)
								{
									float ratio2 = (float)lastPeriod / edgeDist;
									if (ratio2 >= minRatio && ratio2 <= maxRatio) {
										avgPeriod = ((float)olderPeriod + lastPeriod + edgeDist) / 3;
										if(MRReader.log) {
											Log.i("[Handler6]", String.format("Avg Selected  %f", avgPeriod));
										}
										state = 1;
										peakValue = 0;
										peakPos = 0;
										holdCount = 0;
									}
								}
							}
							// The spacings shift along whether or not the lock succeeded.
							olderPeriod = lastPeriod;
							lastPeriod = edgeDist;
						}
					}
				}
			}
			else if (state == 1) {
				// For avgPeriod 21 and the default window ratios 0.90 and 1.30, the window runs
				// from 18 to 27 samples after lastEdge, because the fractions are truncated.
				long minDist = (long)(avgPeriod * windowMinRatio);
				long maxDist = (long)(avgPeriod * windowMaxRatio);
				// The search ends on leaving the window, or two samples after a peak with no
				// larger one. Finding no peak at all means sync was lost.
				if (sampleIndex >= lastEdge + minDist && sampleIndex <= lastEdge + maxDist && holdCount < 2) {
				if (holdCount < 2 && absVal > Math.abs(peakValue)) {
						peakValue = sampleVal;
						peakPos = sampleIndex;
						holdCount = 0;
					}
					else {
						if (peakPos != 0) holdCount++;
					}
				} else if (sampleIndex >= lastEdge + minDist) {
					if (peakPos == 0) {
						resetState();
					}
					else {
						holdCount = 0;
						state = 2;
					}
				}
			}
			else if (state == 2) {
				// This step runs on the sample after the search ends and does not use that
				// sample's value.
				int curBit = -1;
				if (lastEdge > 0 && lastEdge < peakPos) {
					long peakDist = peakPos - lastEdge;
					// A peak with the same sign as the previous peak gives 1; the opposite sign
					// gives 0.
					if ((peakValue > 0 && prevPeak > 0) || (peakValue < 0 && prevPeak < 0)) curBit = 1;
					else curBit = 0;

					if(MRReader.log) {
						Log.i("[Handler6]", String.format("Avg %.0f  Bit %d  Result %d  PreVal %d  CurVal %d", avgPeriod, curBit, peakDist, prevPeak, peakValue));
					}
					// With smoothing 2, avgPeriod 21 and a new spacing of 24, the average becomes
					// (42 + 24) / 3 = 22.
					avgPeriod = (avgPeriod * smoothing + peakDist) / (smoothing + 1);
				}
				// The found peak becomes the reference edge for the next window.
				lastEdge = peakPos;
				prevPeak = peakValue;
				peakValue = 0;
				peakPos = 0;
				state = 1;
				if (curBit >= 0)
				{
					if (onBit(curBit)) {
						return true;
					}
				}
			}
			sampleIndex++;
		}
		return false;
	}

	/**
	 * Checks odd parity over all five bits and maps the low four bits to a character. Returns true
	 * only for the end character '?', whether or not the line was long enough to deliver.
	 */
	private boolean decodeNibble(int val)
	{
		boolean process_ok = false;
		char[] decoderArray = new char[] { '0',
				'1', 
				'2', 
				'3', 
				'4', 
				'5', 
				'6', 
				'7', 
				'8', 
				'9', 
				':',
				';',
				'<',
				'=',
				'>',
				'?' };
		byte byVal = (byte)val;
		// For 0x0B the set bits are 0, 1 and 3, a count of 3, so it passes.
		int parity = (val >> 4 & 1) + (val >> 3 & 1) + (val >> 2 & 1) + (val >> 1 & 1) + (val & 1);
		if (parity % 2 != 1)
		{
			if(MRReader.log) {
				Log.i("[Handler6]", "Odd Parity Error");
			}
			resetState();
		}
		else {
			byVal = (byte) (byVal & 0xf);
			char c = decoderArray[byVal];
			if(MRReader.log) {
				Log.i("[Handler6]", String.format("DECODE['%c']", c));
			}

			// A start character restarts the line.
			if (c == ';') {
				charPos = 0;
				if (debugCount == 0) debugCount = 1;
			} else {
				if (c == '?') {
					// Lines shorter than 15 characters are dropped.
					if (charPos < 15) {
						charPos = 0;
					} else {
						outBuffer[charPos] = 0;

						Log.i("[Handler6]", String.format("(%.2f, %.2f, %.2f, %.2f, %d) process ok",
								this.minRatio, this.maxRatio, this.windowMinRatio, this.windowMaxRatio, this.smoothing));
						// The buffer is reused, so the listener gets a copy. The copy includes the
						// terminating 0 at charPos, but the length passed excludes it.
						listener.onMRRead(outBuffer.clone(), charPos);
					}
					resetState();
					process_ok = true;
					return process_ok;
				}
				else outBuffer[charPos++] = c;
			}
			// More than 40 characters without an end character is treated as noise.
			if (charPos > 40) resetState();
		}
		
		return process_ok;
	}
	
	/**
	 * Clears every decoding field but leaves the debug dump state and the contents of outBuffer
	 * alone.
	 */
	protected void resetState() {
		sampleIndex = 0;
		maxPeak = 0;
		maxPos = 0;
		minPeak = 0;
		minPos = 0;
		holdCount = 0;
		state = 0;
		prevPeak = 0;
		lastEdge = 0;
		peakValue = 0;
		peakPos = 0;
		avgPeriod = 0;
		olderPeriod = 0;
		lastPeriod = 0;
		positive = false;
		bitState = 0;
		bitIndex = 0;
		bitBuffer = 0;
		charPos = 0;
	}

	/**
	 * Forwards the block; true means an end character was decoded.
	 */
	@Override
	public boolean handle(short[] samples, int numSamples) {
			
		return processSamples(samples, numSamples);
	}

	@Override
	public void reset() {
		resetState();
		
	}

}
