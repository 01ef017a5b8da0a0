/*
 * Draws one bitmap of frames as a strip anchored near the right edge and lets a sideways drag
 * shift it by whole frames. getFrameWidth works out a frame's width from the bitmap's proportions
 * at the view's height. onDraw and onTouchEvent both use it and do nothing until it is positive.
 * setImage resets the position, and setAlignRightPosOffset moves the anchor.
 */
package galmevel.MediaPlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A strip of video frames the user drags sideways to pick frames to share. The image holds the
 * frames side by side, oldest first, scaled to the view's height. The selection window ends
 * alignRightOffset pixels before the right edge; position counts the frames the strip has been
 * dragged away from the newest one, from 0 to frameCount - selectCount.
 */
public final class Slider extends View
{
  private Bitmap image;
  private int frameCount = 0;
  private int selectCount = 0;
  private int position = 0;
  private int alignRightOffset = 0;
  private int defaultFrameWidth;
  private float downX;
  private int downPosition;

  public Slider(Context context)
  {
    super(context);
    // 60dp in pixels for the screen's density. Only getDefaultFrameWidth reports it; drawing uses
    // getFrameWidth.
    this.defaultFrameWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0F, context.getResources().getDisplayMetrics());
  }

  public final int getDefaultFrameWidth()
  {
    return this.defaultFrameWidth;
  }

  /**
   * 0 until there is an image and the view has been laid out.
   */
  public final int getFrameWidth()
  {
    if ((this.image == null) || (this.frameCount <= 0) || (getHeight() <= 0))
      return 0;
    // A 1200x100 image of 10 frames in a 50-pixel-high view gives 1200*50/(100*10) = 60 pixels per
    // frame.
    return this.image.getWidth() * getHeight() / (this.image.getHeight() * this.frameCount);
  }

  public final void setImage(Bitmap bitmap, int frameCount, int selectCount)
  {
    this.image = bitmap;
    this.frameCount = frameCount;
    this.selectCount = selectCount;
    this.position = 0;
    invalidate();
  }

  public final void setAlignRightPosOffset(int offset)
  {
    this.alignRightOffset = offset;
    invalidate();
  }

  public final int getPosition()
  {
    return this.position;
  }

  public final void reset()
  {
    this.image = null;
    this.frameCount = 0;
    this.position = 0;
    invalidate();
  }

  protected final void onDraw(Canvas canvas)
  {
    int frameWidth = getFrameWidth();
    if (frameWidth <= 0)
      return;
    // A higher position moves the strip right: a 720-wide view, offset 60, position 2 and frames
    // 60 wide put the right edge at 780.
    int right = getWidth() - this.alignRightOffset + this.position * frameWidth;
    canvas.drawBitmap(this.image, null, new Rect(right - frameWidth * this.frameCount, 0, right, getHeight()), null);
  }

  public final boolean onTouchEvent(MotionEvent event)
  {
    int frameWidth = getFrameWidth();
    if (frameWidth <= 0)
      return false;
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      this.downX = event.getX();
      this.downPosition = this.position;
      break;
    case MotionEvent.ACTION_MOVE:
    case MotionEvent.ACTION_UP:
      // Measured from where the drag began, not from the last event, so rounding never adds up;
      // each frame width of finger travel moves one frame.
      int moved = this.downPosition + Math.round((event.getX() - this.downX) / frameWidth);
      // Clamped to 0..frameCount - selectCount, so 10 frames with 3 selected cap the position at
      // 7.
      this.position = Math.max(0, Math.min(moved, this.frameCount - this.selectCount));
      invalidate();
      break;
    }
    return true;
  }
}
