/*
 * Clips an ImageView's drawing to a rounded rectangle. The corner radii are read once from XML
 * attributes and default to 5dp converted to pixels.
 */
package com.callatix.gtv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.callatix.gtv.R;

/**
 * ImageView with rounded corners. The corner radii come from the attributes roundWidth
 * (horizontal) and roundHeight (vertical), 5dp each when not given.
 */
public class RoundAngleImageView extends ImageView {
	private int roundWidth;
	private int roundHeight;
	private Path clipPath = new Path();
	private RectF rect = new RectF();

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// 5dp in pixels, so density 2.0 gives 10; these values are kept when the attributes are
		// absent.
		roundWidth = (int) (5 * density);
		roundHeight = (int) (5 * density);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
		roundWidth = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundWidth, roundWidth);
		roundHeight = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundHeight, roundHeight);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		// The path is rebuilt on every draw so it follows the view's current size.
		clipPath.reset();
		clipPath.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
		// The clip is undone after drawing, so later drawing on this canvas is not clipped.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
