/*
 * Three one-shot device helpers that each take a system service or a player from the given Context
 * and act at once. playVoice and setMax share the music stream, so calling setMax first makes the
 * clip play at full volume.
 */
package com.ixmerio.oxygen.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

public class AndroidUtils {
	/**
	 * Sets the music stream, the one playVoice plays on, to its maximum volume.
	 */
	public static void setMax(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Flag 0 changes the level without showing the volume panel or playing a sound.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
	}

	/**
	 * Plays a raw resource once; the player is released when it completes.
	 */
	public static void playVoice(Context context, int rawId) {
		MediaPlayer player = MediaPlayer.create(context, rawId);
		if (player == null) {
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}

	/**
	 * Vibrates for the given milliseconds.
	 */
	public static void Vibrate(Context context, long ms) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(ms);
	}
}
