/*
 * Host callback interface whose two methods each hand over the player Activity, at either end of
 * its life.
 */
package galmevel.MediaPlay;

import android.app.Activity;

/**
 * Told when the player screen is created and destroyed.
 */
public abstract interface VideoActivityListener
{
  public abstract void onVideoActivityCreate(Activity activity);

  public abstract void onVideoActivityDestroy(Activity activity);
}
