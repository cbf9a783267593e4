/*
 * Drives the card reader end to end under Robolectric. swipe() builds audio of a track-2 swipe
 * from its text. feed() binds the reader service through the application and hands that audio to
 * the recorder shadow. It then records every listener callback and returns them once the reader
 * has consumed the audio and been stopped. A clean swipe is expected to give one status change,
 * the text and a stop. Seeded Gaussian noise is expected to give no text.
 */
package com.cylezo.android.lib.cardreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import android.content.ComponentName;
import android.os.Looper;

/** R1: a swipe recorded from the audio jack reaches the attached listener as track-2 text. */
@RunWith(RobolectricTestRunner.class)
public class MRReaderTest {
	static final String TRACK2 = "9410123456789012=2912101123456789";

	@Test
	public void swipeGivesTrack2Once() throws Exception {
		assertEquals(List.of("status 1 from 0", TRACK2, "stop"), feed(swipe(TRACK2)));
	}

	@Test
	public void noiseGivesNoRead() throws Exception {
		Random rnd = new Random(1);
		// One second at 44.1 kHz of noise with a standard deviation of 8000, clamped to the 16-bit
		// range; the fixed seed makes it the same every run.
		short[] noise = new short[44100];
		for (int i = 0; i < noise.length; i++)
			noise[i] = (short) Math.max(-32768, Math.min(32767, rnd.nextGaussian() * 8000));
		assertEquals(List.of("status 1 from 0", "stop"), feed(noise));
	}

	/** F2F: a flux change at every cell edge and one more mid-cell for a 1; the head gives a pulse of alternating sign at each. */
	static short[] swipe(String track) {
		// Twenty zero bits lead in and trail out.
		StringBuilder bits = new StringBuilder("0".repeat(20));
		for (char c : (";" + track + "?").toCharArray()) {
			// Each character becomes four data bits, least significant first, then a parity bit.
			int v = c - '0';
			for (int i = 0; i < 4; i++)
				bits.append(v >> i & 1);
			// Makes the count of ones in the five bits odd: for '1' (v=1, one set bit) parity is
			// 0, and for '0' (v=0) it is 1.
			bits.append(Integer.bitCount(v) + 1 & 1);
		}
		bits.append("0".repeat(20));
		int cell = 40, sign = 1;
		// One spare cell before and after the bits keeps every pulse (±12 samples around its
		// centre) inside the array.
		short[] out = new short[(bits.length() + 2) * cell];
		for (int b = 0; b < bits.length(); b++) {
			// A 1 gets two pulses (cell edge and mid-cell), a 0 one. The sign flips after each
			// pulse, so polarities alternate.
			for (int t = 0; t < (bits.charAt(b) == '1' ? 2 : 1); t++, sign = -sign) {
				int at = (b + 1) * cell + t * cell / 2;
				for (int k = -12; k <= 12; k++)
					out[at + k] += (short) (sign * 12000 * Math.exp(-k * k / 32.0));
			}
		}
		return out;
	}

	/** Binds the service through the app, plays the audio into the recorder and gives what the listener heard. */
	static List<String> feed(short[] audio) throws Exception {
		CrpApplication app = (CrpApplication) RuntimeEnvironment.getApplication();
		MRReaderService service = Robolectric.setupService(MRReaderService.class);
		// Makes the application's bindService reach this service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MRReaderService.class), service.onBind(null));
		app.startMRReaderService(app);
		// Delivers the pending bind callback before the reader is fetched.
		shadowOf(Looper.getMainLooper()).idle();

		CountDownLatch played = new CountDownLatch(1), stopped = new CountDownLatch(1);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int pos;
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// Past the end, the recorder keeps returning 5 ms of silent buffers, so the reader
				// loop goes on running until stop().
				if (pos >= audio.length) {
					played.countDown();
					Arrays.fill(data, offset, offset + size, (short) 0);
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
					}
					return size;
				}
				int n = Math.min(size, audio.length - pos);
				System.arraycopy(audio, pos, data, offset, n);
				pos += n;
				return n;
			}
		});
		List<String> heard = new CopyOnWriteArrayList<>();
		MRReader reader = app.getMRReaderService().getMRReader();
		reader.attachOnReadListener(new OnReadListener() {
			public void onMRRead(char[] data, short no) {
				heard.add(String.valueOf(data, 0, no));
			}
			public void onMRStatusChanged(int newStatus, int oldStatus) {
				heard.add("status " + newStatus + " from " + oldStatus);
			}
			public void onMRStop() {
				heard.add("stop");
				stopped.countDown();
			}
		});
		reader.restart();
		// The latch opens only once every sample has been handed out, so the whole signal has gone
		// through the decoder.
		assertTrue(played.await(20, TimeUnit.SECONDS));
		reader.stop();
		// Waits for onMRStop so that "stop" is in the list before it is returned.
		assertTrue(stopped.await(5, TimeUnit.SECONDS));
		app.stopMRReaderService();
		return heard;
	}
}
