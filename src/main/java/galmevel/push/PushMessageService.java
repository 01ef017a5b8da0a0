/*
 * Polls a push server for new messages on a background thread and shows each as a system
 * notification. start saves the app token and player type in shared preferences before starting
 * the service, and onStartCommand reads them back on every start, which also covers a restart by
 * the system. A single worker thread alternates a fetch with a sleep of interval milliseconds
 * until it is interrupted. The highest message id already shown is kept in the same preferences,
 * so each message is shown only once. The binder can start or stop polling and change the interval
 * from a bound client.
 */
package galmevel.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceInfo;
import unnamed.IPushEngine;
import unnamed.NetworkManager;

/**
 * Asks the push server for new messages every interval and shows each one as a notification
 * with the host app's icon (the player type setUp passes). IPushEngine is its binder.
 * KeepAliveReceiver, armed when the service is created, restarts it on its alarm.
 */
public class PushMessageService extends Service
{
  /**
   * One preferences file holds the token, the player type and the last shown message id.
   */
  private static final String PREFER_NAME = "PushMessageService";

  private static final String PUSH_URL = "http://push.streamhost.example/api.php";

  private static final String CHANNEL_ID = "galmevel_push";

  /**
   * Null when start was never called; the request then carries an empty app_key.
   */
  private String appToken;

  /**
   * -1 when no player type was saved.
   */
  private int playerType;

  /** Milliseconds between two requests. */
  private int interval = 30 * 60 * 1000;

  /**
   * Non-null while a polling thread is running or being started; only read or written inside the
   * synchronized start and stop methods.
   */
  private Thread worker;

  /**
   * Keeps the app token and player type for a restart by KeepAliveReceiver, then starts the
   * service.
   */
  public static void start(Context context, String appToken, int playerType)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE).edit();
    editor.putString("app_token", appToken);
    editor.putInt("player_type", playerType);
    // commit writes synchronously, so onStartCommand reads the new values rather than stale ones.
    editor.commit();
    context.startService(new Intent(context, PushMessageService.class));
  }

  /**
   * Binder calls arrive on binder threads; the synchronized start and stop methods keep them from
   * racing the service's own calls.
   */
  private final IPushEngine.Stub engine = new IPushEngine.Stub()
  {
    public void start()
    {
      startPolling();
    }

    public void stop()
    {
      stopPolling();
    }

    public void setInterval(int interval)
    {
      // The worker reads this before each sleep, so a change applies from the next wait onward.
      PushMessageService.this.interval = interval;
    }
  };

  public void onCreate()
  {
    super.onCreate();
    // KeepAliveReceiver arms its own alarm from this first broadcast.
    Intent intent = new Intent(getPackageName() + ".push.analytics");
    intent.setPackage(getPackageName());
    sendBroadcast(intent);
  }

  public int onStartCommand(Intent intent, int flags, int startId)
  {
    SharedPreferences prefs = getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
    // Re-read on each start so a sticky restart, which gets a null intent, still has the saved
    // values.
    this.appToken = prefs.getString("app_token", null);
    this.playerType = prefs.getInt("player_type", -1);
    // A second start command does not create a second thread, since startPolling returns while a
    // worker exists.
    this.engine.start();
    // START_STICKY asks the system to recreate the service after it is killed.
    return START_STICKY;
  }

  public IBinder onBind(Intent intent)
  {
    return this.engine;
  }

  public void onDestroy()
  {
    this.engine.stop();
    super.onDestroy();
  }

  private synchronized void startPolling()
  {
    // Guards against two polling threads; stopPolling must clear the field before a new thread can
    // start.
    if (this.worker != null)
      return;
    this.worker = new Thread("PushMessageService")
    {
      public void run()
      {
        // Fetches first, then sleeps. An interrupt during a fetch sets the flag, so the next sleep
        // throws at once and the loop ends after at most one more fetch.
        while (!isInterrupted())
        {
          fetchMessages();
          try
          {
            Thread.sleep(interval);
          }
          catch (InterruptedException e)
          {
            break;
          }
        }
      }
    };
    this.worker.start();
  }

  private synchronized void stopPolling()
  {
    if (this.worker != null)
    {
      this.worker.interrupt();
      // Cleared at once, so a later start creates a fresh thread even while the old one finishes
      // its current fetch.
      this.worker = null;
    }
  }

  /**
   * The reply is {"CODE":"SUCCESS","DATA":[{"ID":..,"TITLE":..,"CONTENT":..}, ...]}. Only
   * messages with an ID above the last one shown are shown, and the highest ID is kept.
   */
  private void fetchMessages()
  {
    SharedPreferences prefs = getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
    // Defaults to 0, so on the first poll every message with a positive id is shown.
    int lastId = prefs.getInt("last_id", 0);
    StringBuilder url = new StringBuilder(PUSH_URL);
    try
    {
      // URLEncoder.encode throws UnsupportedEncodingException only for unknown charsets, and UTF-8
      // is always available.
      url.append("?a=getmessage&app_key=").append(this.appToken != null ? URLEncoder.encode(this.appToken, "UTF-8") : "");
      url.append("&uuid=").append(URLEncoder.encode(DeviceInfo.getDeviceUuid(this), "UTF-8"));
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    // lastid goes to the server too, but messages are still filtered below in case it sends older
    // ones.
    url.append("&lastid=").append(lastId);
    NetworkManager.NetRequest request = new NetworkManager.NetRequest(url.toString(), NetworkManager.METHOD_GET);
    String response = NetworkManager.executeRequest(request, null, true);
    // A null reply means no data; nothing changes and the next interval tries again.
    if (response == null)
      return;
    try
    {
      JSONObject object = new JSONObject(response);
      // A reply without CODE makes getString throw, which the catch below logs.
      if (!object.getString("CODE").equals("SUCCESS"))
        return;
      JSONArray messages = object.getJSONArray("DATA");
      // For example, lastId 5 and ids 7, 6, 4 show 7 and 6, skip 4 and store 7; the order of the
      // array does not matter.
      int maxId = lastId;
      for (int i = 0; i < messages.length(); i++)
      {
        JSONObject message = messages.getJSONObject(i);
        int id = message.getInt("ID");
        if (id > lastId)
        {
          // The message id doubles as the notification id, so a message with the same id replaces
          // its earlier notification.
          showNotification(id, message.optString("TITLE"), message.optString("CONTENT"));
          if (id > maxId)
            maxId = id;
        }
      }
      // Writes only when something new was shown.
      if (maxId != lastId)
        prefs.edit().putInt("last_id", maxId).commit();
    }
    catch (JSONException e)
    {
      Log.e("PushMessageService", "bad push reply: " + e.getMessage());
    }
  }

  private void showNotification(int id, String title, String content)
  {
    NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    Notification.Builder builder;
    if (Build.VERSION.SDK_INT >= 26)
    {
      // Android 8 (API 26) and later require a channel; creating one whose id already exists keeps
      // its settings, so it is created again for every message. The channel is named after the
      // app's label.
      manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
      builder = new Notification.Builder(this, CHANNEL_ID);
    }
    else
    {
      builder = new Notification.Builder(this);
    }
    // playerType is used directly as the small icon's resource id.
    builder.setSmallIcon(this.playerType)
        .setContentTitle(title)
        .setContentText(content)
        .setAutoCancel(true);
    manager.notify(id, builder.build());
  }
}
