/*
 * Turns blocks of 16-bit audio samples into a card string in three stages. processSamples finds
 * alternating crests and troughs and measures the sample distance between them. decodeInterval
 * matches a lead-in pattern in those distances and then turns them into bits. decodeChar builds
 * parity-checked five-bit characters and hands a finished string to the listener. All stages share
 * the instance fields, which persist across handle calls so one card can span several sample
 * blocks, and clearState wipes them after errors, silence or a finished card. This variant also
 * uses a settle counter for peak tracking and can dump scaled samples to a text file.
 */
package com.cylezo.android.lib.cardreader;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DebugFskDecoder implements SignalHandler {
	private OnReadListener listener;
	private FileOutputStream debugStream = null;
	// sample dump state: below 1 off, otherwise the count of dumped samples
	private int debugCount = -1;

	/**
	 * Decoded characters sit here from index 0; because decodeChar resets once the count passes
	 * 40, only indices 0 to 40 are ever written.
	 */
	private char[] buffer = new char[1024];

	public DebugFskDecoder(OnReadListener l) {
		listener = l;
	}

	// / 5비트 -> 문자 복구
	private boolean decodeChar(byte data) {
		// The input holds five bits, with the first received in bit 0; an odd number of set bits
		// is required, then the low four bits index trans, e.g. 0x0B (binary 01011) has three set
		// bits and gives index 11.
		char[] trans = new char[] { 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36,	0x37, 
									0x38, 0x39, 0x3A, 0x3B, 0x3C, 0x3D, 0x3E, 0x3F };
		int sum = ((data >> 4) & 0x1) + ((data >> 3) & 0x1)
				+ ((data >> 2) & 0x1) + ((data >> 1) & 0x1) + (data & 0x1);

		// A parity failure abandons the whole read in progress, including peak tracking, not just
		// this character.
		if (sum % 2 != 1) {
			// 오류
			clearState();
		} else {
			byte b = (byte) (data & 0x0F);
			char c = trans[b];
			if (MRReader.log) // 문자 디버그
				Log.i("[Handler4]", String.format("DECODE['%c']", c));

			if (c == ';') {
				// 카드 시작번호 (카드 시작)
				charIndex = 0;

				// A start character arms the sample dump only when debugCount is 0; the initial -1
				// keeps it off.
				if (debugCount == 0) {
					debugCount = 1;
				}
			} else if (c == '?') {
				// 카드 종료번호 (카드 종료)
				if (charIndex < 15) {
					// 오류
					charIndex = 0;
				} else {
					// Reached only with at least 15 characters; the listener gets a clone plus the
					// count, so later reuse of buffer cannot change the delivered array.
					buffer[charIndex] = 0;
					Log.i("[Handler4]", "process ok");
					listener.onMRRead(buffer.clone(), charIndex);
				}

				// Any end character, delivered or dropped, wipes the state and returns true, which
				// stops processSamples for the rest of the current block.
				clearState();
				return true;
			} else {
				// 수신된 문자열 버퍼에 저장
				buffer[charIndex++] = c;
			}

			// 버퍼 넘침 체크
			if (charIndex > 40) {
				// After 41 stored characters the read is abandoned as too long.
				clearState();
			}
		}

		return false;
	}

	// ////////////////////////////////////////////////////////////////

	// / 상태 플래그
	private long lastInterval;
	/**
	 * Running estimate of a short interval; long intervals are averaged in at half their value, so
	 * both kinds keep it on the same scale.
	 */
	private float avgInterval;
	/**
	 * Bits already collected in bitBuffer, 0 to 4 between characters.
	 */
	private long bitCount;
	private byte bitBuffer;
	/**
	 * Next free slot in buffer, also the count reported to the listener.
	 */
	private short charIndex;
	/**
	 * Values 0 to 6 track the lead-in, 7 and 8 track bits, and 9 and 10 exist only within one call
	 * before they become a bit.
	 */
	private short state;

	/**
	 * Called once per measured interval; the first interval after a reset only seeds lastInterval,
	 * and true is returned only when decodeChar meets an end character.
	 */
	private boolean decodeInterval(int interval) {
		if (lastInterval == 0) {
			lastInterval = interval;
			state = 0;

			return false;
		}

		switch (state) {
		case 0: // 0000
			// Entering the lead-in search clears the accumulators, then deliberately falls through
			// so this interval is tested like states 1, 2 and 5.
			avgInterval = 0;
			bitCount = 0;
			bitBuffer = 0;

		case 1: // 0001
		case 2: // 0010
		case 5: // 0101
			// The interval may not be much shorter than the previous one, e.g. last 20 and now 16
			// gives 1.25 and advances, while now 12 gives 1.67 and restarts.
			if (((float) lastInterval) / interval <= 1.45F) {
				++state;
				if (avgInterval == 0) {
					avgInterval = interval;
				} else {
					avgInterval = (avgInterval + interval) / 2;
				}
			} else {
				state = 0;
			}

			break;

		case 3: // 0011
		case 6: // 0110
			// States 3 and 6 need a long interval, at least 1.55 times the previous one, e.g. 20
			// then 40; its half, by integer division, feeds the average.
			if (((float) interval) / lastInterval >= 1.55F) {
				++state;
				if (avgInterval == 0) {
					avgInterval = interval;
				} else {
					avgInterval = (avgInterval + interval / 2) / 2;
				}

				// start sentinel ';'
				if (state == 7) {
					// Reaching 7 ends the lead-in, so a start code is fed straight to decodeChar;
					// it passes parity, resets charIndex and may arm the dump.
					decodeChar((byte) 0x0B);
				}
			} else {
				state = 0;
			}

			break;

		case 4: // 0100
			// After the long interval, a short one must follow, with the previous at least 1.55
			// times this one; avgInterval is left unchanged here.
			if (((float) lastInterval) / interval >= 1.55F) {
				++state;
			} else {
				state = 0;
			}

			break;

		case 7:
			// With avg 20, an interval of 21 gives 1.05 and is short, so a second short is needed
			// for a 1, while 40 gives 2.0 and is one long meaning 0; a ratio between the bands is
			// treated as short instead of restarting.
			float ratio = (interval / avgInterval);
			if (ratio <= 1.45F) {
				avgInterval = (avgInterval + interval) / 2;
				state = 8;
			} else if (ratio >= 1.55F) {
				avgInterval = (avgInterval + interval / 2) / 2;
				state = 10;
			} else {
				state = 8;
			}

			break;

		case 8:
			// The second short completes a 1; anything else keeps state 8, so the next interval
			// gets the same test.
			if (interval / avgInterval <= 1.45F) {
				avgInterval = (avgInterval + interval) / 2;
				state = 9;
			} else {
				state = 8;
			}

			break;

		default:
			state = 0;
			break;
		}

		if (MRReader.log) // 인터벌 디버그
			Log.i("[Handler4]", "result: " + interval + ", status: " + state
					+ ", avg: " + avgInterval);

		// lastInterval is updated even after a reset of state, so lead-in ratios always compare
		// neighbouring intervals.
		lastInterval = interval;

		byte bit;
		if (state == 9) {
			// 1
			bit = 0x01;
			state = 7;
		} else if (state == 10) {
			// 0
			bit = 0;
			state = 7;
		} else {
			return false;
		}

		// Bits fill upward from bit 0 in arrival order, e.g. arrivals 1,1,0,1,0 give 0x0B.
		bitBuffer = (byte) ((bit << bitCount++) | bitBuffer);
		if (bitCount >= 5) { // 5 bit
			if (decodeChar(bitBuffer)) {
				return true; // 종료
			}

			bitCount = 0;
			bitBuffer = 0;
		}

		return false;
	}

	// ////////////////////////////////////////////////////////////////

	// / 피크 찾기 상태 플래그
	private long maxPeak;
	private long maxPeakIndex;

	private long minPeak;
	private long minPeakIndex;

	private long prevSample;

	/**
	 * True from a rising crossing until the next falling one; it selects whether the crest or the
	 * trough is being tracked.
	 */
	private boolean aboveThreshold;
	private int stateCount; // samples since the last peak update
	/**
	 * Position since the last reset; peak indices of 0 mean no peak recorded, so a peak at
	 * position 0 never yields an interval.
	 */
	private long sampleIndex;

	/**
	 * Returns true as soon as decodeInterval reports an end character, leaving the rest of the
	 * block unprocessed; otherwise all count samples are consumed.
	 */
	private boolean processSamples(short[] samples, int count) {
		for (int i = 0; i < count; ++i) {
			long sample = samples[i];

			// calc fsk scale
			if (MRReader.CALC_FSK_CHANGE_VAL > 1) {
				// Each sample is multiplied by 1 plus its fraction of full scale times
				// CALC_FSK_CHANGE_VAL, so with a factor of 2 a sample of 16384 becomes about
				// 32768.
				sample = (long) ((1 + (((float) sample) / (sample > 0 ? 0x7FFF
						: -0x8000)) * MRReader.CALC_FSK_CHANGE_VAL) * (float) sample);
			}

			// While a dump runs, each scaled sample is written as a decimal line; the file is
			// opened on first use with a start line, and after about 10000 samples an end line is
			// written, the stream is closed and debugCount returns to 0.
			if (debugCount >= 1) {
				try {
					String outLog;
					if (debugStream == null) {
						File appDirectory = new File("/sdcard/");
						File dumpFile = new File(
								appDirectory + "/" + "test.txt");

						try {
							debugStream = new FileOutputStream(dumpFile);
							outLog = "start\n";
							debugStream.write(outLog.getBytes());
						} catch (Exception e) {
							Log.i("EX", e.getMessage());
						}

					}

					outLog = String.format("%d\n", sample);
					debugStream.write(outLog.getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (debugCount++ > 10000) {
					try {
						String outLog = String.format("end\n");
						debugStream.write(outLog.getBytes());
						debugStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					debugStream = null;
					debugCount = 0;
				}
			}

			int interval = -1; // 피크간 wave의 길이 (1bit)

			if (!aboveThreshold && sample >= MRReader.MIN_FSK_CHANGE_VAL) {
				// Besides the fixed threshold, a rising crossing must exceed 40% of the last
				// trough's size, e.g. a trough of -5000 needs a sample above 2000.
				double d = -(minPeak * 0.4);
				if (minPeak < 0 && sample > d) {
					aboveThreshold = true;
					stateCount = 0;

					// The crest must come before the trough, e.g. crest at 100 and trough at 120
					// give 20; clearing the crest lets the next one be found.
					if (maxPeakIndex < minPeakIndex &&
						maxPeakIndex != 0 && minPeakIndex != 0) {
						interval = (int) (minPeakIndex - maxPeakIndex);
						maxPeakIndex = 0;
						maxPeak = 0;
					}
				}
			} else if (aboveThreshold && sample < -MRReader.MIN_FSK_CHANGE_VAL) {
				// A falling crossing mirrors the rising one, measured against 40% of the last
				// crest.
				double d = -(maxPeak * 0.4);
				if (maxPeak > 0 && sample < d) {
					// 피크 검출 조건
					aboveThreshold = false;
					stateCount = 0;

					if (minPeakIndex < maxPeakIndex &&
						minPeakIndex != 0 && maxPeakIndex != 0) {
						interval = (int) (maxPeakIndex - minPeakIndex);
						minPeakIndex = 0;
						minPeak = 0;
					}
				}
			}

			// Intervals over 500 samples are discarded without reaching the state machine.
			if (interval != -1 && interval <= 500) {
				if (decodeInterval(interval)) { // 여기서 처리함
					return true; // 처리 종료
				}
			}

			// More than 250 samples without a peak update or crossing counts as no signal and
			// drops the read in progress.
			if (stateCount > 250) {
				// wave-peak가 없음
				clearState();
			}

			if (aboveThreshold) {
				// A peak may still grow only until two samples in a row fail to exceed it; after
				// that it is locked and stateCount counts toward the 250 limit.
				if (stateCount < 2 && sample > maxPeak) {
					maxPeak = sample;
					maxPeakIndex = sampleIndex;
					stateCount = 0;
				} else if (maxPeakIndex != 0) {
					++stateCount;
				}
			} else {
				if (stateCount < 2 && sample < minPeak) {
					minPeak = sample;
					minPeakIndex = sampleIndex;
					stateCount = 0;
				} else if (minPeakIndex != 0) {
					++stateCount;
				}
			}

			prevSample = sample;
			++sampleIndex;
		}

		return false; // 아직 처리가 완료되지 않음
	}

	// ////////////////////////////////////////////////////////////////

	protected void clearState() {
		// Resets peak search, interval classification and character assembly together; debugCount
		// and the dump stream are left as they are.
		sampleIndex = 0;
		maxPeak = 0; // 최대값 검출
		maxPeakIndex = 0;
		minPeak = 0; // 최소값 검출
		minPeakIndex = 0;
		stateCount = 0;
		prevSample = 0;

		aboveThreshold = false;

		// 인터벌 상태
		state = 0;
		lastInterval = 0;
		avgInterval = 0;
		bitCount = 0;
		bitBuffer = 0;
		charIndex = 0;
	}

	/**
	 * True means a card read ended in this block, whether or not data was delivered.
	 */
	@Override
	public boolean handle(short[] smp, int cnt) {
		return processSamples(smp, cnt);
	}

	@Override
	public void reset() {
		clearState();
	}
}
