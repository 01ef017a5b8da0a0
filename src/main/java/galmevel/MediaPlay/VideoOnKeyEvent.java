/*
 * Single-method host hook returning a boolean that decides whether the key goes further.
 */
package galmevel.MediaPlay;

import android.view.KeyEvent;

/**
 * The host's key handler on the player screen. It sees every key event first; true consumes it.
 */
public abstract interface VideoOnKeyEvent
{
  public abstract boolean onKeyEvent(KeyEvent event);
}
