/*
 * Loads asset sounds into one SoundPool and plays them by the page's numeric ids. The page reaches
 * both methods through the web view, where ValvonixActivity registers this object as
 * "AudioControl". Frame also plays through it when a render string has command 6.
 */
package com.dalsarix.terrabotsfe;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseIntArray;

import java.io.IOException;

/**
 * Sounds from the assets, loaded and played under the page's own ids.
 */
public class AudioControl {
	private static final int MAX_STREAMS = 8;

	private final Context context;
	private final SoundPool soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
	// The page's sound id to SoundPool's sound id.
	private final SparseIntArray sounds = new SparseIntArray();

	public AudioControl(Context context) {
		this.context = context;
	}

	public void addSound(int id, String path) {
		try {
			AssetFileDescriptor fd = context.getAssets().openFd(path);
			// Adding a page id again replaces its mapping. SoundPool loads asynchronously, so a
			// play issued before loading finishes gives no sound.
			sounds.put(id, soundPool.load(fd, 1));
			fd.close();
		} catch (IOException ex) {
			Log.e("BotWorld", "Error loading sound " + path, ex);
		}
	}

	public void playSound(int id) {
		if (sounds.indexOfKey(id) >= 0) {
			soundPool.play(sounds.get(id), 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}
}
