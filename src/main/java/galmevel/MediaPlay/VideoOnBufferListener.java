/*
 * Host callback with one int percentage, where 0 and 100 mark the two ends of buffering.
 */
package galmevel.MediaPlay;

/**
 * Told how far the player has filled its buffer: 0 when loading or buffering starts, 100 when
 * playback can go on.
 */
public abstract interface VideoOnBufferListener
{
  public abstract void onBuffering(int percentage);
}
