/*
 * Declares an abstract video player contract. It covers lifecycle calls such as setDataSource,
 * prepare, start, pause, seekTo, stop, reset and release, plus one listener setter for each event
 * type, each defined as a nested interface. Subclasses supply the playback and define what the int
 * results of setDataSource and setDisplay mean.
 */
package unnamed;

import android.view.SurfaceHolder;

public abstract class VideoPlayer {
	public static interface BufferingListener {

		void onBuffering();
	}

	public static interface CompletionListener {

		void onCompletion();
	}

	public static interface ErrorListener {

		void onError();
	}

	public static interface InfoListener {

		void onInfo();
	}

	public static interface MarkerInterface {

	}

	public static interface PreparedListener {

		void onPrepared();
	}

	public static interface ProgressListener {

		void onProgress(int percentage);
	}

	public static interface SeekListener {

		/**
		 * Receives the target position and the total duration; the meaning of the boolean result
		 * is left to the implementing player.
		 */
		boolean onSeek(int position, int duration);
	}

	public static interface SizeChangedListener {

		/**
		 * Passes the player itself, so one listener can serve several players.
		 */
		void onSizeChanged(VideoPlayer player, int width, int height);
	}

	public abstract void deleteSurface();
	public abstract int getCurrentPosition();
	public abstract int getDuration();
	public abstract int getVideoHeight();
	public abstract int getVideoWidth();
	public abstract boolean isPlaying();
	public abstract void pause();
	public abstract void prepare();
	public abstract void release();
	public abstract void reset();
	public abstract void resume();
	public abstract void seekTo(int milliseconds);
	public abstract void setBufferingListener(BufferingListener bufferingListener);
	public abstract void setCompletionListener(CompletionListener completionListener);
	public abstract int setDataSource(String path);
	public abstract int setDisplay(SurfaceHolder surfaceHolder);
	public abstract void setErrorListener(ErrorListener errorListener);
	public abstract void setInfoListener(InfoListener infoListener);
	public abstract void setPreparedListener(PreparedListener preparedListener);
	public abstract void setProgressListener(ProgressListener progressListener);
	public abstract void setSeekListener(SeekListener seekListener);
	public abstract void setSizeChangedListener(SizeChangedListener sizeChangedListener);
	public abstract void start();
	public abstract void stop();
}
