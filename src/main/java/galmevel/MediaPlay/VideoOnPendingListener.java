/*
 * Host callback carrying one boolean flag around the wait for the play url.
 */
package galmevel.MediaPlay;

/**
 * Told when the player starts (true) and ends (false) waiting for the programme's play url.
 */
public abstract interface VideoOnPendingListener
{
  public abstract void onPending(boolean pending);
}
