/*
 * Keeps an EPG result fresh for the app, fetched every five minutes and delivered on the main
 * thread. The constructor registers a receiver for a broadcast action unique to the package and
 * arms a repeating alarm that sends it. Each alarm turns into message 1 on the main-thread
 * handler, which makes update start a background fetch. The fetch posts message 2 back with the
 * parsed object or null, and deliver caches it and calls the listeners. Because both messages run
 * on the main looper, stopped, lastResult and the listener list are only touched on the main
 * thread.
 */
package galmevel.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.NetworkManager;
import unnamed.UserUtils;

/**
 * Polls the EPG on a repeating alarm and hands each result to its listeners on the main thread.
 * The result is the object UserUtils.getCurrentEpg reads: one entry per channel id, each with
 * its CURRENT programme. GalmevelEnvironment.release stops it through its fields.
 */
public final class EpgUpdateManager
{
  public static abstract interface EpgListener
  {
    public abstract void onEpgUpdated(JSONObject epg);
  }

  /**
   * 5 * 60 * 1000 = 300000 ms. It serves both as the first alarm's delay and as the repeat period.
   */
  private static final long UPDATE_INTERVAL = 5 * 60 * 1000;

  public Handler handler;
  public Context context;
  public BroadcastReceiver receiver;
  public AlarmManager alarmManager;
  public PendingIntent pendingIntent;
  public long lastUpdateTime = 0L;
  public JSONObject lastResult = null;
  public boolean stopped = false;
  public ArrayList<EpgListener> listeners;

  /**
   * Starts at once: registers the alarm receiver, arms the repeating alarm and runs the first
   * poll.
   */
  public EpgUpdateManager(Context context)
  {
    this.context = context;
    // Bound to the main looper, so update and deliver always run on the main thread, whatever
    // thread the alarm or the fetch used.
    this.handler = new Handler(context.getMainLooper())
    {
      public void handleMessage(Message msg)
      {
        // 1 polls, 2 carries a poll's result back to the main thread.
        if (msg.what == 1)
          update();
        else if (msg.what == 2)
          deliver((JSONObject)msg.obj);
      }
    };
    // Prefixing the package name keeps this action distinct from other apps using the same suffix.
    String action = context.getPackageName() + ".epg.update";
    this.receiver = new BroadcastReceiver()
    {
      public final void onReceive(Context context, Intent intent)
      {
        // Only queues a poll; the network work starts in update, not here.
        handler.sendEmptyMessage(1);
      }
    };
    context.registerReceiver(this.receiver, new IntentFilter(action));
    this.alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(action);
    // setPackage makes the broadcast explicit, so only receivers in this package get it.
    intent.setPackage(context.getPackageName());
    // Request code 0 with the same action returns one shared PendingIntent; FLAG_UPDATE_CURRENT
    // reuses it, and FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
    this.pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    // Without an AlarmManager there are no periodic polls, but the first poll below still runs.
    if (this.alarmManager != null)
      this.alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + UPDATE_INTERVAL, UPDATE_INTERVAL, this.pendingIntent);
    Log.w("EpgUpdateManager", "start epg auto update");
    // Polls at once instead of waiting one interval for the first alarm.
    this.handler.sendEmptyMessage(1);
  }

  /**
   * A listener added after a poll gets the cached result at once.
   */
  public final void addListener(EpgListener listener)
  {
    // Created on first use, so a manager with no listeners never allocates the list.
    if (this.listeners == null)
      this.listeners = new ArrayList<EpgListener>();
    this.listeners.add(listener);
    // The cached result is passed synchronously on the caller's thread before addListener returns.
    if (this.lastResult != null)
      listener.onEpgUpdated(this.lastResult);
  }

  private void update()
  {
    if (this.stopped)
      return;
    // Built on the main thread before the fetch thread starts: the EPG base URL, then the app id,
    // then ".json".
    final String url = ApiUrls.getEpgUrl() + UserUtils.getAppId() + ".json";
    new Thread()
    {
      public void run()
      {
        // Stays null when there is no response or the body is not a JSON object; deliver treats
        // null as a failed poll.
        JSONObject result = null;
        NetworkManager.NetRequest request = new NetworkManager.NetRequest(url, NetworkManager.METHOD_GET);
        String response = NetworkManager.executeRequest(request, null, true);
        if (response != null)
        {
          try
          {
            result = new JSONObject(response);
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
        }
        // Posted even when null, so every poll ends on the main thread where deliver decides what
        // to keep.
        handler.obtainMessage(2, result).sendToTarget();
      }
    }
    .start();
  }

  // A failed poll keeps the last result; a poll that ends after release is dropped.
  private void deliver(JSONObject result)
  {
    if ((this.stopped) || (result == null))
      return;
    this.lastResult = result;
    // Records when the result arrived, not when the request was sent.
    this.lastUpdateTime = System.currentTimeMillis();
    if (this.listeners != null)
    {
      // An indexed loop tolerates a listener calling addListener during delivery; that new
      // listener is called by addListener with the cached result and then again by this loop as
      // the size grows.
      for (int i = 0; i < this.listeners.size(); i++)
        this.listeners.get(i).onEpgUpdated(result);
    }
  }
}
