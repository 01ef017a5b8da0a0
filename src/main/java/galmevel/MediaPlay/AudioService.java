package galmevel.MediaPlay;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.MediaPlayerVideoPlayer;
import unnamed.VideoPlayer;

/**
 * Plays an audio programme in the background, started by AudioActivity with PlayUtils' extras
 * ("URL", "channel_name", ...). While it plays, notification 1337 leads back to AudioActivity.
 * PlayUtils stops it and cancels the notification before a video starts.
 */
public class AudioService extends Service
{
  private VideoPlayer player;

  public IBinder onBind(Intent intent)
  {
    return null;
  }

  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (this.player != null)
      this.player.release();
    this.player = new MediaPlayerVideoPlayer();
    this.player.setPreparedListener(new VideoPlayer.PreparedListener()
    {
      public final void onPrepared()
      {
        player.start();
      }
    });
    this.player.setCompletionListener(new VideoPlayer.CompletionListener()
    {
      public final void onCompletion()
      {
        stopSelf();
      }
    });
    this.player.setErrorListener(new VideoPlayer.ErrorListener()
    {
      public final void onError()
      {
        stopSelf();
      }
    });
    String url = (intent != null) ? intent.getStringExtra("URL") : null;
    if ((url == null) || (this.player.setDataSource(url) != 0))
    {
      stopSelf();
      return START_NOT_STICKY;
    }
    this.player.prepare();
    // The notification reopens the player screen on the stream already playing.
    Intent activityIntent = new Intent(intent);
    activityIntent.setClass(this, AudioActivity.class);
    activityIntent.putExtra("is_different_url", false);
    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    PendingIntent pending = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    Notification notification = new Notification.Builder(this)
        .setSmallIcon(android.R.drawable.ic_media_play)
        .setContentTitle(intent.getStringExtra("channel_name"))
        .setContentIntent(pending)
        .setOngoing(true)
        .build();
    ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify(1337, notification);
    return START_NOT_STICKY;
  }

  public void onDestroy()
  {
    if (this.player != null)
    {
      this.player.release();
      this.player = null;
    }
    ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(1337);
    // action_type 5 tells GalmevelEnvironment the audio engine has stopped.
    Intent intent = new Intent("galmevel.Media.AudioEngine");
    intent.putExtra("action_type", 5);
    sendBroadcast(intent);
    super.onDestroy();
  }
}
