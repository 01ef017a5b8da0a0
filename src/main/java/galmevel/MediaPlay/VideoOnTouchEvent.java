/*
 * Single-method host hook for leftover touches; the boolean it returns decides whether the touch
 * counts as handled.
 */
package galmevel.MediaPlay;

import android.view.MotionEvent;

/**
 * The host's touch handler on the player screen. It sees touches the screen's views leave
 * unhandled; true consumes them.
 */
public abstract interface VideoOnTouchEvent
{
  public abstract boolean onTouchEvent(MotionEvent event);
}
