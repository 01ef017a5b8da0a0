/*
 * Adapts Android's MediaPlayer to the VideoPlayer interface. The constructor wires every
 * MediaPlayer callback once, and each callback reads its listener field only when it fires, so
 * listeners can be set, swapped or cleared with null at any time. The playback methods pass
 * straight through, so MediaPlayer's state rules apply. A workable order is setDataSource,
 * setDisplay, prepare, then start once PreparedListener fires. After release, the object must not
 * be used again.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for the SDK's renderer: its native decoder libraries are not in the project, so this
 * VideoPlayer hands every call on to Android's MediaPlayer. setDataSource returns 0 on success and
 * -1 when MediaPlayer refuses the path; setDisplay returns 0. Buffering start goes to
 * BufferingListener, buffer fill (and buffering end as 100) to ProgressListener, other info to
 * InfoListener.
 */
public final class MediaPlayerVideoPlayer extends VideoPlayer {
	/**
	 * Created once here and never replaced. reset returns it to idle for a new source, and release
	 * ends it for good.
	 */
	private MediaPlayer player;
	private BufferingListener bufferingListener;
	private CompletionListener completionListener;
	private ErrorListener errorListener;
	private InfoListener infoListener;
	private PreparedListener preparedListener;
	private ProgressListener progressListener;
	private SeekListener seekListener;
	private SizeChangedListener sizeChangedListener;

	public MediaPlayerVideoPlayer() {
		player = new MediaPlayer();
		// MediaPlayer delivers these callbacks on the looper of the thread that created it, or on
		// the main looper. Listeners therefore run there, not on the caller's thread.
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				if (preparedListener != null)
					preparedListener.onPrepared();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (completionListener != null)
					completionListener.onCompletion();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (errorListener != null)
					errorListener.onError();
				// Returning true marks the error as handled, so MediaPlayer does not also call
				// OnCompletionListener after an error.
				return true;
			}
		});
		player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// The what and extra codes are not passed on. InfoListener only learns that some
				// info event other than buffering start or end took place.
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					if (bufferingListener != null)
						bufferingListener.onBuffering();
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					if (progressListener != null)
						progressListener.onProgress(100);
				} else if (infoListener != null) {
					infoListener.onInfo();
				}
				// Returning true tells MediaPlayer the info event was handled.
				return true;
			}
		});
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			// percent runs from 0 to 100 and is passed on unchanged.
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (progressListener != null)
					progressListener.onProgress(percent);
			}
		});
		player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			public void onSeekComplete(MediaPlayer mp) {
				// Both values are read from the player when the seek finishes and are in
				// milliseconds: the position reached and the total length.
				if (seekListener != null)
					seekListener.onSeek(mp.getCurrentPosition(), mp.getDuration());
			}
		});
		player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				// Passes this wrapper rather than the inner MediaPlayer, so the listener works
				// through the VideoPlayer methods.
				if (sizeChangedListener != null)
					sizeChangedListener.onSizeChanged(MediaPlayerVideoPlayer.this, width, height);
			}
		});
	}

	/**
	 * With no display, MediaPlayer plays only the audio track.
	 */
	public final void deleteSurface() {
		player.setDisplay(null);
	}

	/**
	 * Milliseconds, as MediaPlayer reports them.
	 */
	public final int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	/**
	 * MediaPlayer gives -1 when no duration is known, for example on a live stream.
	 */
	public final int getDuration() {
		return player.getDuration();
	}

	/**
	 * 0 until the size is known. SizeChangedListener reports the size once it becomes known.
	 */
	public final int getVideoHeight() {
		return player.getVideoHeight();
	}

	public final int getVideoWidth() {
		return player.getVideoWidth();
	}

	public final boolean isPlaying() {
		return player.isPlaying();
	}

	public final void pause() {
		player.pause();
	}

	/**
	 * Prepares asynchronously; PreparedListener (or ErrorListener) tells the outcome.
	 */
	public final void prepare() {
		player.prepareAsync();
	}

	public final void release() {
		player.release();
	}

	/**
	 * Back in the idle state, the player accepts setDataSource again. This object's listener
	 * fields are kept.
	 */
	public final void reset() {
		player.reset();
	}

	/**
	 * The same call as start: MediaPlayer carries on a paused stream from where it stopped.
	 */
	public final void resume() {
		player.start();
	}

	public final void seekTo(int milliseconds) {
		player.seekTo(milliseconds);
	}

	public final void setBufferingListener(BufferingListener bufferingListener) {
		this.bufferingListener = bufferingListener;
	}

	public final void setCompletionListener(CompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	/**
	 * Every failure MediaPlayer can raise here is caught and printed, so callers learn of it only
	 * through the -1.
	 */
	public final int setDataSource(String path) {
		try {
			player.setDataSource(path);
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public final int setDisplay(SurfaceHolder surfaceHolder) {
		player.setDisplay(surfaceHolder);
		return 0;
	}

	public final void setErrorListener(ErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	public final void setInfoListener(InfoListener infoListener) {
		this.infoListener = infoListener;
	}

	public final void setPreparedListener(PreparedListener preparedListener) {
		this.preparedListener = preparedListener;
	}

	public final void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	public final void setSeekListener(SeekListener seekListener) {
		this.seekListener = seekListener;
	}

	public final void setSizeChangedListener(SizeChangedListener sizeChangedListener) {
		this.sizeChangedListener = sizeChangedListener;
	}

	public final void start() {
		player.start();
	}

	public final void stop() {
		// After stop, MediaPlayer needs prepare again before start.
		player.stop();
	}
}
