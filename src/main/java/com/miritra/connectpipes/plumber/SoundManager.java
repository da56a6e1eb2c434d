/*
 * Creates a single instance on first use, which loads the hint and coin sounds into a SoundPool.
 * It plays them only after the pool's load listener has reported both loads as successful; calls
 * made before then return without sound.
 */
package com.miritra.connectpipes.plumber;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {

	private int hintSoundId;
	private int coinSoundId;
	private static SoundPool soundPool;
	private static SoundManager instance;

	private final int maxStreams = 2;
	private int hintSoundRes = R.raw.hint_used;
	private int coinSoundRes = R.raw.coins_reward;

	private int loadedCount = 0;
	private boolean allLoaded = false;

	private SoundManager(Context context) {
		// Allows up to three streams at once on the music stream.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// Status 0 is a successful load; a failed load is never counted, so allLoaded
				// stays false and neither sound plays.
				if (status == 0) {
					onSoundLoaded();
				}
			}
		});

		hintSoundId = soundPool.load(context, hintSoundRes, 1);
		coinSoundId = soundPool.load(context, coinSoundRes, 1);

	}

	public static SoundManager getInstance(Context context) {
		// A null context before the first instance exists gets null back; once the instance is
		// built, later contexts are ignored.
		if (instance == null && context != null) {
			instance = new SoundManager(context);
		}
		return instance;
	}

	private void onSoundLoaded() {
		loadedCount++;
		if (loadedCount == 2) {
			allLoaded = true;
		}
	}

	public void playHintSound() {
		if (soundPool != null && allLoaded) {
			soundPool.play(hintSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}

	public void playCoinSound() {
		if (soundPool != null && allLoaded) {
			soundPool.play(coinSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}
}
