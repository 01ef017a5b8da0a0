/*
 * Plays audio in the background. Each start command releases any earlier player and builds a new
 * one that starts once prepared and stops the service on completion or error. It then plays the
 * intent's URL at once or resolves one on a background task. Playing posts an ongoing notification
 * that reopens AudioActivity without restarting the service. onDestroy frees the player, removes
 * the notification and broadcasts that the audio engine has stopped.
 */
package galmevel.MediaPlay;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import unnamed.ChannelGroup;
import unnamed.MediaPlayerVideoPlayer;
import unnamed.PlayUtils;
import unnamed.StreamUrlInfo;
import unnamed.VideoPlayer;

/**
 * Plays an audio programme in the background, started by AudioActivity with PlayUtils' extras
 * ("URL", "channel_name", ...); without a "URL", the first of the channel's play urls. While it
 * plays, notification 1337 leads back to AudioActivity. PlayUtils stops it and cancels the
 * notification before a video starts.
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
    // Only one stream plays at a time: a new command replaces the old player.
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
    // A null intent leaves url null, and play then stops the service.
    String url = (intent != null) ? intent.getStringExtra("URL") : null;
    if ((url == null) && (intent != null))
    {
      // A channel from the channel list comes without its stream: its links give it, as they do
      // for the video player.
      new UrlResolveTask(intent).execute(new Object[0]);
      // START_NOT_STICKY means the system will not recreate the service with a null intent after
      // killing it.
      return START_NOT_STICKY;
    }
    play(url, intent);
    return START_NOT_STICKY;
  }

  private void play(String url, Intent intent)
  {
    // A non-zero result from setDataSource means failure; the service stops rather than post a
    // notification for a stream that will not play.
    if ((url == null) || (this.player == null) || (this.player.setDataSource(url) != 0))
    {
      stopSelf();
      return;
    }
    this.player.prepare();
    // The notification reopens the player screen on the stream already playing.
    Intent activityIntent = new Intent(intent);
    activityIntent.setClass(this, AudioActivity.class);
    // false makes the reopened AudioActivity skip restarting this service.
    activityIntent.putExtra("is_different_url", false);
    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // FLAG_UPDATE_CURRENT puts this stream's extras into any earlier pending intent with the same
    // request code.
    PendingIntent pending = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    Notification notification = new Notification.Builder(this)
        .setSmallIcon(android.R.drawable.ic_media_play)
        .setContentTitle(intent.getStringExtra("channel_name"))
        .setContentIntent(pending)
        .setOngoing(true)
        .build();
    ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify(1337, notification);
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

  /**
   * Asks PlayUtils for the channel's play urls off the main thread and plays the first one.
   */
  private final class UrlResolveTask extends AsyncTask
  {
    private final Intent intent;

    UrlResolveTask(Intent intent)
    {
      this.intent = intent;
    }

    protected final Object doInBackground(Object[] params)
    {
      // readProgram turns the same extras into a ProgramInfo, just as the video screen does.
      return PlayUtils.resolvePlayUrls(VideoActivity.readProgram(this.intent));
    }

    protected final void onPostExecute(Object result)
    {
      ChannelGroup group = (ChannelGroup)result;
      // An empty list passes null, so play stops the service.
      play((group.items.size() > 0) ? ((StreamUrlInfo)group.items.get(0)).url : null, this.intent);
    }
  }
}
