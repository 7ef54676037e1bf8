/*
 * Loads sounds and music into the owner's gameSounds on a background thread through
 * doInBackground. AsyncTask then runs onPostExecute on the UI thread, so soundEnabled turns true
 * only after loading has returned.
 */
package com.sydarex.cache;

import android.os.AsyncTask;

import com.sydarex.bendthelight.SoundManager;

public class LoadAssetsTask extends AsyncTask<String, Integer, Long> {
	final GameSurfaceView owner;

	public LoadAssetsTask(GameSurfaceView owner) {
		super();
		this.owner = owner;
	}

	protected Long loadGameData(String... data) {
		owner.gameSounds = new SoundManager();
		if (owner.gameSounds != null) {
			owner.gameSounds.loadSounds(owner.context);
			owner.gameSounds.loadMusic(owner.context);
		}
		// The result is always null and onLoadFinished ignores it.
		return null;
	}

	protected void onProgressValues(Integer... progress) {
	}

	protected void onLoadFinished(Long result) {
		owner.soundEnabled = true;
	}

	@Override
	protected Long doInBackground(String... data) {
		return loadGameData(data);
	}

	@Override
	protected void onPostExecute(Long result) {
		onLoadFinished(result);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		onProgressValues(progress);
	}
}
