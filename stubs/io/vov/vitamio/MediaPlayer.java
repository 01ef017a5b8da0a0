/*
 * Stand-in for Vitamio's MediaPlayer: wraps the android.media.MediaPlayer that Android's own
 * VideoView prepared.
 */
package io.vov.vitamio;

import android.media.PlaybackParams;
import android.os.Build;

public class MediaPlayer {
	private android.media.MediaPlayer mPlayer;

	/**
	 * Vitamio builds its player from a Context; this one wraps Android's.
	 */
	public MediaPlayer(android.media.MediaPlayer player) {
		mPlayer = player;
	}

	/**
	 * Android's player takes a speed from API 23 on; before that it plays at 1.0. On a prepared
	 * player a speed other than 0 also starts playback.
	 */
	public void setPlaybackSpeed(float speed) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
		}
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}
}
