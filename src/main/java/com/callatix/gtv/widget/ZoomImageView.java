/*
 * Pans and pinch-zooms a bitmap through an image matrix, driven by calls from the host rather than
 * by its own touch handling. setScreenSize computes a start matrix that fits and centres the
 * picture. init or getOldDist copies the current matrix into savedMatrix, and drag and zoom
 * rebuild matrix from that copy plus the finger movement. up pulls the picture back within limits,
 * and nothing shows until setView or setInit applies matrix to the view.
 */
package com.callatix.gtv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Picture that the hosting activity drags and zooms with its touch events. It starts fitted into
 * the screen and centred; init, getOldDist, drag, zoom and up follow a gesture, setView shows the
 * result.
 */
public class ZoomImageView extends ImageView {

	private static final int NONE = 0;

	private int screenWidth;
	private int screenHeight;
	private Bitmap bitmap;

	/** The starting size and place. */
	private Matrix initMatrix = new Matrix();
	/** Where the picture is now. */
	private Matrix matrix = new Matrix();
	/** Where the picture was when the gesture began. */
	private Matrix savedMatrix = new Matrix();

	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * The finger gap when the pinch began; zoom scales by the ratio of the new gap to this one.
	 */
	private float oldDist = 1f;

	public ZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Shows map fitted into a screen of width x height, centred.
	 */
	public void setScreenSize(int width, int height, Bitmap map) {
		screenWidth = width;
		screenHeight = height;
		bitmap = map;
		setImageBitmap(map);
		initMatrix.reset();
		if (map != null) {
			// The smaller ratio fits both sides: a 1000x500 picture on a 500x800 screen gives
			// min(0.5, 1.6) = 0.5, which makes it 500x250.
			float scale = Math.min((float) width / map.getWidth(), (float) height / map.getHeight());
			initMatrix.postScale(scale, scale);
			// Centres the scaled picture: (800 - 250) / 2 = 275 pixels down and 0 across.
			initMatrix.postTranslate((width - map.getWidth() * scale) / 2,
					(height - map.getHeight() * scale) / 2);
		}
		matrix.set(initMatrix);
		setImageMatrix(matrix);
	}

	/**
	 * First finger down: the gesture starts from here.
	 */
	public void init(MotionEvent event) {
		savedMatrix.set(matrix);
		start.set(event.getX(), event.getY());
	}

	/**
	 * Second finger down: the distance and midpoint the zoom is measured from.
	 */
	public void getOldDist(MotionEvent event) {
		oldDist = spacing(event);
		savedMatrix.set(matrix);
		midPoint(mid, event);
	}

	public void drag(MotionEvent event) {
		// Starting from the saved copy on every event keeps moves from adding up across events.
		matrix.set(savedMatrix);
		matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
	}

	public void zoom(MotionEvent event) {
		float newDist = spacing(event);
		// A zero gap would divide by zero or shrink the picture to nothing, so such events are
		// skipped.
		if (oldDist > 0 && newDist > 0) {
			// Fingers twice as far apart as at the start give scale 2 about their first midpoint.
			float scale = newDist / oldDist;
			matrix.set(savedMatrix);
			matrix.postScale(scale, scale, mid.x, mid.y);
		}
	}

	/**
	 * Fingers lifted after a gesture of the given mode: a picture zoomed below its starting size
	 * springs back to it, and a picture moved off the screen's edges springs back to them
	 * (centred where it is smaller than the screen).
	 */
	public void up(int mode) {
		// NONE means no gesture happened; with no bitmap, or a picture still at its start, there
		// is nothing to correct.
		if (mode == NONE || bitmap == null || isInit()) {
			return;
		}
		// Compares only the x scale, since drag and zoom always scale x and y together.
		if (getScale(matrix) < getScale(initMatrix)) {
			matrix.set(initMatrix);
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		// A picture narrower than the screen is centred; a wider one only has gaps at its edges
		// closed, so a left edge at 40 moves by -40.
		if (rect.width() <= screenWidth) {
			dx = (screenWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < screenWidth) {
			dx = screenWidth - rect.right;
		}
		if (rect.height() <= screenHeight) {
			dy = (screenHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < screenHeight) {
			dy = screenHeight - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	/**
	 * Shows the picture where the gesture has put it.
	 */
	public void setView() {
		setImageMatrix(matrix);
	}

	/**
	 * Whether the picture is at its starting size and place.
	 */
	public boolean isInit() {
		// Exact matrix equality, so any drag or zoom, however small, counts as moved.
		return matrix.equals(initMatrix);
	}

	/**
	 * Puts the picture back to its starting size and place.
	 */
	public void setInit() {
		matrix.set(initMatrix);
		setImageMatrix(matrix);
	}

	private float getScale(Matrix m) {
		float[] values = new float[9];
		m.getValues(values);
		// With no rotation, MSCALE_X is the horizontal scale factor.
		return values[Matrix.MSCALE_X];
	}

	private float spacing(MotionEvent event) {
		// Callers must pass an event with at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
	}
}
