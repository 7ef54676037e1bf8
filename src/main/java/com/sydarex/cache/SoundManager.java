/*
 * Abstract base that owns a six-stream SoundPool and a list of play records; subclasses supply
 * loading, ids and volumes. The constructor builds the pool with game audio attributes on API 21
 * and later, or on the music stream before that. canPlay limits a sound by counting its recent
 * records, pruneExpired drops records older than 500 ms, and release frees both, after which
 * canPlay and pruneExpired return false.
 */
package com.sydarex.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class SoundManager {
	public SoundPool soundPool;
	public ArrayList activeRecords;

	public abstract void loadSounds(Context context);
	public abstract int getSoundId(int index);
	public abstract float getSoundVolume(int index);
	public abstract void loadMusic(Context context);

	public SoundManager () {
		if (Build.VERSION.SDK_INT >= 21)
			createSoundPoolApi21();
		else
			createSoundPoolLegacy();
		activeRecords = new ArrayList();
	}

	@TargetApi(21)
	protected void createSoundPoolApi21 () {
		AudioAttributes attr = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
		soundPool = new SoundPool.Builder().setAudioAttributes(attr).setMaxStreams(6).build();
	}

	@SuppressWarnings("deprecation")
	protected void createSoundPoolLegacy () {
		soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
	}

	public void release() {
		if (activeRecords != null) {
			activeRecords.clear();
			activeRecords = null;
		}
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	public boolean canPlay(int soundId, long time) {
		if (activeRecords != null) {
			SoundRecord defaults = defaultRecord(soundId);
			int n = 0;
			Iterator it = activeRecords.listIterator();
			while (it.hasNext()) {
				SoundRecord record = (SoundRecord) it.next();

				if (soundId == record.soundId) {
					// With the default 25 ms window and a time of 1000, records at 980 and 990
					// both count because each is at least 975; n is 2, below the limit of 5, so
					// the sound may play.
					if (record.startTime >= time - defaults.startTime) {
						n += 1;
					}
				}
			}

			return (defaults.soundId > n);
		}

		return false;
	}

	public boolean pruneExpired(long time) {
		if (activeRecords != null) {
			Iterator it = activeRecords.listIterator();
			while (it.hasNext()) {
				SoundRecord record = (SoundRecord) it.next();
				// At a time of 1000, a record started at 400 is removed because it is before 500.
				if (record.startTime < time - 500L)
					it.remove();
			}

			return true;
		}
		return false;
	}

	// limit for every sound: at most 5 plays within 25 ms
	private SoundRecord defaultRecord (int soundId) {
		// Here soundId carries the play limit and startTime the window length, as canPlay reads
		// them.
		return new SoundRecord(this, 5, 25L);
	}

	public SoundRecord newRecord (int soundId, long time) {
		return new SoundRecord (this, soundId, time);
	}
}
