/*
 * Stand-in for Vitamio's VideoView: Android's own VideoView, whose prepared player is handed on
 * as a Vitamio MediaPlayer.
 */
package io.vov.vitamio.widget;

import io.vov.vitamio.MediaPlayer;
import android.content.Context;
import android.util.AttributeSet;

public class VideoView extends android.widget.VideoView {

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
		super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			public void onPrepared(android.media.MediaPlayer mp) {
				l.onPrepared(new MediaPlayer(mp));
			}
		});
	}
}
