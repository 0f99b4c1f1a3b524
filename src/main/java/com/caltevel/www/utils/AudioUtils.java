/*
 * One static switch applies or undoes the playback settings on an activity: window flag,
 * volume-key stream and audio focus. Each call with true should be paired with a later call with
 * false on the same activity.
 */
package com.caltevel.www.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.WindowManager;

/**
 * Screen and audio settings while a voice clip plays.
 */
public class AudioUtils {

	/**
	 * While playing: the screen stays on, the volume keys control the music stream and the other
	 * apps are asked to pause (audio focus). When stopped, all three are given back.
	 */
	public static void setAudioPlaying(Activity activity, boolean playing) {
		if (activity == null) {
			return;
		}
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		if (playing) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			if (audioManager != null) {
				// With a null listener, this code is never told if another app takes focus during
				// playback.
				audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			}
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// USE_DEFAULT_STREAM_TYPE hands the choice of stream for the volume keys back to the
			// system.
			activity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
			if (audioManager != null) {
				audioManager.abandonAudioFocus(null);
			}
		}
	}
}
