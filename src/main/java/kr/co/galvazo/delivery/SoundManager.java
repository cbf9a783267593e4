package kr.co.galvazo.delivery;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;

/**
 * create() must run before load or play. Until then the pool and map are null, and every call only
 * logs an error.
 */
public class SoundManager {
	private HashMap<Integer, Integer> mSoundPoolMap;
	// The stream each index last started; stop, pause and resume act on it.
	private HashMap<Integer, Integer> mStreamMap = new HashMap<Integer, Integer>();
	private AudioManager mAudioManager;
	private SoundPool mSoundPool;
	private Context mContext;
	private static final String LOG_TAG = SoundManager.class.getSimpleName();

	public SoundManager(Context context) {
		try {
			this.mContext = context;
		} catch (Exception e) {

		}
	}

	public void create() {
		try {
			// Up to 18 sounds can play at once on the music stream.
			mSoundPool = new SoundPool(18, AudioManager.STREAM_MUSIC, 0);
			mSoundPoolMap = new HashMap<Integer, Integer>();
			mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		} catch (Exception e) {

		}

	}

	/**
	 * Empties the sound manager
	 */

	public void destroy() {
		try {
			if (mSoundPoolMap != null) {
				Collection<Integer> values = mSoundPoolMap.values();
				for (int i : values) {
					this.mSoundPool.unload(i);
					Log.d(LOG_TAG, "destroy sound id " + i);
				}
				// After this, load and play only log errors until create() runs again, which makes a
				// new pool; this one is released.
				this.mSoundPoolMap = null;
				this.mSoundPool.release();
			}
		} catch (Exception e) {
			Log.e("SoundManager", "destroy.. error ");
		}

	}

	/**
	 * Prepares a particular sound to be used
	 * 
	 * @param index
	 *            the key under which the sound is kept
	 * @param SoundID
	 *            the resource id of the sound
	 */

	public void load(int index, int SoundID) {
		try {
			// An index that is already loaded keeps its first sound; a new SoundID for that index
			// is ignored.
			if (!mSoundPoolMap.containsKey(index))
				this.mSoundPoolMap.put(index, this.mSoundPool.load(this.mContext, SoundID, 1));
		} catch (Exception e) {
			Log.e("SoundManager", "load.. error ");
		}

	}

	/**
	 * Plays the sound just once
	 * 
	 * @param index
	 *            the id of the sound you wish to play
	 */

	public void play(int index) {
		try {
			// Volume 1 on both sides, priority 1, no loop, normal rate. For an unknown index,
			// unboxing null throws, and the exception is caught and logged.
			mStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index), 1, 1, 1, 0, 1f));
			Log.d(LOG_TAG, "실행됨");
		} catch (Exception e) {
			Log.e("SoundManager", "play.. error ");
		}

	}

	/**
	 * Plays the sound in a continuous loop
	 * 
	 * @param index
	 *            the sound you wish to play constantly
	 */

	public void playLoop(int index) {// just loop
		Log.d(LOG_TAG, "playLoop...");
		try {
			// A loop value of -1 repeats until the sound is stopped.
			mStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index), 1, 1, 1, -1, 1f));
		} catch (Exception e) {
			Log.e("SoundManager", "playLoop.. error ");
		}

	}

	/**
	 * Stops a particular sound
	 */

	public void stop(int index) {
		try {
			mSoundPool.stop(mStreamMap.get(index));
		} catch (Exception e) {
			Log.e("SoundManager", "stop.. error ");
		}
	}

	public void pause(int index) {
		try {
			mSoundPool.pause(mStreamMap.get(index));
		} catch (Exception e) {
			Log.e("SoundManager", "pause.. error ");
		}
	}

	public void resume(int index) {
		try {
			mSoundPool.resume(mStreamMap.get(index));
		} catch (Exception e) {
			Log.e("SoundManager", "resume.. error ");
		}
	}
}
