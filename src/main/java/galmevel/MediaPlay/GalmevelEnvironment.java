/*
 * Holds process-wide player SDK state in one lazily created instance, plus static slots for the
 * player's views and listeners. setUp creates and fills the instance once under a lock, registers
 * two broadcast receivers, starts a background CPU probe and adds a reference on every call;
 * tearDown unregisters the receivers, releases everything and clears the instance. Channel lists
 * come through the shared NetworkManager: loadChannelList queues a request and parks callbacks,
 * then channelsCallback stores the result and notifyCallbacks delivers it. Favourite, viewed and
 * channel records pass through the RecordStore, so later lookups by videoId return the store's
 * objects. Most static getters return null or a default when no instance exists.
 */
package galmevel.MediaPlay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import galmevel.manager.EpgUpdateManager;
import galmevel.push.PushMessageService;
import galmevel.types.SDKConf;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONObject;

import unnamed.AdCache;
import unnamed.AdException;
import unnamed.AdManager;
import unnamed.AnalyticsReporter;
import unnamed.CrashHandler;
import unnamed.EventTracker;
import unnamed.DeviceInfo2;
import unnamed.RecordStore;
import unnamed.NetworkManager;
import unnamed.DrawableLoader;
import unnamed.NativeLibChecker;
import unnamed.CpuLibUtil;
import unnamed.HomeShortcutInfo;
import unnamed.ProgramInfo;
import unnamed.DeviceInfo;
import unnamed.SignImageWriter;
import unnamed.PlayUtils;
import unnamed.ApiUrls;
import unnamed.UserUtils;
import unnamed.DisplayUtil;
import unnamed.SocialAccountManager;
import unnamed.DrawableFiles;
import unnamed.ShareManager;
import unnamed.ViewHolder;
import unnamed.EmptyHolder;

/**
 * Static fields hold UI hooks that live apart from the instance. release clears the loading,
 * control and pending views and the listeners through their setters, but curPlayTitle,
 * videoCtrlOffset and isVideoCtrl keep their values.
 */
public class GalmevelEnvironment
{
  private static ViewGroup videoCtrlView;

  private static int videoCtrlViewType;

  private static RelativeLayout.LayoutParams videoCtrlParams;

  /**
   * Only the five-argument setVideoCtrlView writes this and isVideoCtrl.
   */
  private static int videoCtrlOffset;

  private static boolean isVideoCtrl;

  private static ViewGroup videoPendingView;

  private static RelativeLayout.LayoutParams videoPendingParams;

  private static VideoOnKeyEvent videoKeyEvent;

  private static VideoOnTouchEvent videoTouchEvent;

  private static String curPlayTitle;

  private static ViewGroup videoLoadingView;

  private static RelativeLayout.LayoutParams videoLoadingParams;

  private static VideoOnBufferListener videoBufferListener;

  private static VideoOnPendingListener videoPendingListener;

  /**
   * Set only in setUp and cleared only in tearDown, both while holding lock.
   */
  private static GalmevelEnvironment instance;

  /**
   * Written by setCurrentHolder from a weak reference, so it can become null if the referent was
   * collected.
   */
  private static ViewHolder holder;

  /**
   * Guards creating and clearing the instance, and reading or filling the record store in the
   * record-list methods.
   */
  private static final Object lock = new Object();

  private static EmptyHolder emptyHolder = new EmptyHolder()
  {
  };
  /**
   * Callbacks waiting for a channel fetch; notifyCallbacks empties it once a play list exists.
   */
  private ArrayList<ChannelListCallback> pendingCallbacks;
  private VideoActivityListener activityListener;
  private String cpListName;
  private EpgUpdateManager epgUpdateManager;
  private NetworkManager dataLoader;
  private SignImageWriter channelLoader;
  private HomeShortcutInfo appInfo;
  private SDKConf sdkConf;
  private DeviceInfo deviceInfo;
  private String userAgent;
  private RecordStore recordStore;
  /**
   * Read and incremented by nextRequestId.
   */
  private int requestCounter = 0;
  /**
   * Both stores are process singletons taken when the instance is built; release closes them only
   * when the count reaches zero.
   */
  private DeviceInfo2 localStore = DeviceInfo2.getInstance();
  private AdCache adStore = AdCache.getInstance();
  private JSONObject jsonConfig = null;
  private ArrayList channelsList = null;
  private ArrayList playList = null;
  /**
   * Incremented by addRef on each setUp call and decremented by release; tearDown sets it to 1
   * before releasing so the release brings it to zero.
   */
  private int refCount = 0;
  private boolean receiversRegistered = false;
  private boolean ready = false;
  /**
   * Set by loadAds and not reset by release, so each instance requests ads at most once.
   */
  private boolean adRequested = false;

  /**
   * Null or empty lists leave the previous values in place. notifyCallbacks still runs, but it
   * delivers only once a play list is held.
   */
  private SignImageWriter.ListCallback channelsCallback = new SignImageWriter.ListCallback()
  {
    public final void onResult(ArrayList playList, ArrayList channels)
    {
      if ((playList != null) && (playList.size() > 0))
        setPlayList(playList);
      if ((channels != null) && (channels.size() > 0))
        setChannels(channels);
      notifyCallbacks();
    }

  };
  /**
   * Any broadcast with the "galmevel.Media.VideoEngine" action clears the app info's selected
   * flag.
   */
  BroadcastReceiver videoEngineReceiver = new BroadcastReceiver()
  {
    public final void onReceive(Context context, Intent intent)
    {
      GalmevelEnvironment.getAppInfo().selected = false;
    }
  };
  BroadcastReceiver audioEngineReceiver = new BroadcastReceiver()
  {
    public final void onReceive(Context context, Intent intent)
    {
      // Only action_type 5 clears the flag; an intent without the extra reads as 0 and is ignored.
      if (intent.getIntExtra("action_type", 0) == 5)
        GalmevelEnvironment.getAppInfo().selected = false;
    }
  };
  private Context context;

  private GalmevelEnvironment(Context context)
  {
    this.context = context;
  }

  /**
   * The user agent is read from a new WebView once and cached until release clears it. With no
   * instance or no context the result is an empty string.
   */
  public static String getUserAgent()
  {
    if (instance != null)
    {
      if (instance.context == null)
        return "";
      if (instance.userAgent == null)
      {
        instance.userAgent = new WebView(instance.context).getSettings().getUserAgentString();
      }
      return instance.userAgent;
    }
    return "";
  }

  /**
   * A null reference leaves the current holder as is.
   */
  static void setCurrentHolder(WeakReference reference)
  {
    if (reference != null)
      holder = (ViewHolder)reference.get();
  }

  /**
   * Built once and cached. If a package lookup throws NameNotFoundException, the fields it would
   * fill stay unset, but the object is still cached and returned, so the lookup is not retried
   * until release clears it.
   */
  private HomeShortcutInfo loadAppInfo()
  {
    if (this.appInfo == null)
    {
      if (this.context == null)
        throw new NullPointerException();
      if (this.appInfo == null)
        this.appInfo = new HomeShortcutInfo();
      try
      {
        // This lookup supplies the version name and code. shortcutLabel is given the absolute path
        // of the app's files directory.
        PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        this.appInfo.version = packageInfo.versionName;
        this.appInfo.versionCode = packageInfo.versionCode;
        this.appInfo.packageName = this.context.getPackageName();
        this.appInfo.shortcutLabel = this.context.getFilesDir().getAbsolutePath();
        try
        {
          // A second lookup with no flags supplies the application label and versionName for
          // appVersion.
          PackageInfo labelInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
          this.appInfo.appName = labelInfo.applicationInfo.loadLabel(this.context.getPackageManager()).toString();
          // Besides filling the app info, this sets the share label from a resource format string with
          // the app name inserted.
          String formatted = String.format(DrawableLoader.getText(79), this.appInfo.appName);
          ShareManager.getInstance().appLabel = formatted;
          this.appInfo.appVersion = labelInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
          e.printStackTrace();
        }
      }
      catch (PackageManager.NameNotFoundException e)
      {
        e.printStackTrace();
      }
    }
    return this.appInfo;
  }

  public static HomeShortcutInfo getAppInfo()
  {
    if (instance != null)
      return instance.loadAppInfo();
    return null;
  }

  public static SDKConf getSdkConf()
  {
    if (instance != null)
    {
      if (instance.sdkConf == null)
        instance.sdkConf = new SDKConf();
      return instance.sdkConf;
    }
    return null;
  }

  public static RecordStore getRecordStore()
  {
    if (instance != null)
      return instance.recordStore;
    return null;
  }

  /**
   * Computed once per instance from the default display and Build, then cached until release
   * clears it.
   */
  public static DeviceInfo getDeviceInfo()
  {
    if (instance != null)
    {
      if (instance.deviceInfo == null)
      {
        if (instance.context == null)
          throw new NullPointerException();
        if (instance.deviceInfo == null)
          instance.deviceInfo = new DeviceInfo();
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)instance.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // The string puts height first: a display 480 wide and 800 high gives "800x480".
        instance.deviceInfo.resolution = height + "x" + width;
        // The check compares total pixel count: 480 by 320 is exactly 153600 and gives "3", while
        // 320 by 240 is 76800 and gives "2".
        if (width * height >= 153600)
          instance.deviceInfo.resLevel = "3";
        else
          instance.deviceInfo.resLevel = "2";
        instance.deviceInfo.widthPixels = width;
        instance.deviceInfo.heightPixels = height;
        instance.deviceInfo.manufacturer = Build.MANUFACTURER;
        instance.deviceInfo.osVersion = Build.VERSION.RELEASE;
        instance.deviceInfo.model = Build.MODEL;
        instance.deviceInfo.uuid = UserUtils.getDeviceId(instance.context);
      }
      return instance.deviceInfo;
    }

    return null;
  }

  public static DeviceInfo2 getLocalStore()
  {
    if (instance != null)
      return instance.localStore;
    return null;
  }

  public static String getCpListName()
  {
    if (instance != null)
      return instance.cpListName;
    return null;
  }

  public static JSONObject getJsonConfig()
  {
    if (instance != null)
      return instance.jsonConfig;
    return null;
  }

  /**
   * Synchronized on the instance, like loadChannelList and notifyCallbacks, so a result cannot
   * land halfway through a fetch or a delivery.
   */
  private synchronized void setPlayList(ArrayList playList)
  {
    this.playList = playList;
  }

  public final void setChannels(ArrayList channels)
  {
    this.channelsList = channels;
  }

  /**
   * If a play list is already held, it is returned at once, and the callback is neither stored nor
   * called. Otherwise the method queues a fetch, parks the callback and returns null, because
   * playList is still null here; the list arrives later through onChannelsLoaded.
   */
  private synchronized ArrayList loadChannelList(ChannelListCallback callback)
  {
    if (this.playList != null)
      return this.playList;
    // The channel loader uses this same NetworkManager (see addRef), so this also drops any fetch
    // already in flight.
    getDataLoader().cancelAll();
    if (this.channelLoader != null)
    {
      SignImageWriter loader = this.channelLoader;
      SignImageWriter.CallbackHolder callbackHolder = new SignImageWriter.CallbackHolder();
      callbackHolder.callback = this.channelsCallback;
      // The request goes to the live-list URL with the loader's responseListener, and carries the
      // callback holder in its extra field.
      NetworkManager.NetRequest request = new NetworkManager.NetRequest(16, ApiUrls.getAllLiveListUrl(), loader.responseListener);
      request.extra = callbackHolder;
      // If the loader has no network set, no request is sent, but the callback is still parked
      // until a later fetch fills the list.
      if (loader.network != null)
        loader.network.enqueue(request);
    }
    // Created on first use. A null callback queues a fetch without waiting for its result.
    if (this.pendingCallbacks == null)
      this.pendingCallbacks = new ArrayList<ChannelListCallback>();
    if (callback != null)
      this.pendingCallbacks.add(callback);
    return this.playList;
  }

  /**
   * With no instance this returns a new empty list; with one it can return null while a fetch is
   * pending.
   */
  public static ArrayList fetchChannelList(ChannelListCallback callback)
  {
    if (instance != null)
      return instance.loadChannelList(callback);
    return new ArrayList();
  }

  /**
   * Null before setUp, and again after the release that takes the count to zero.
   */
  public static NetworkManager getDataLoader()
  {
    if (instance != null)
      return instance.dataLoader;
    return null;
  }

  public static SignImageWriter getChannelLoader()
  {
    if (instance != null)
      return instance.channelLoader;
    return null;
  }

  /**
   * Each setUp call adds one reference. Loaders are created only on the first call, and the
   * channel loader is given the same NetworkManager instance.
   */
  private synchronized void addRef()
  {
    if (this.context == null)
      throw new NullPointerException();
    this.refCount += 1;
    if (this.dataLoader == null)
      this.dataLoader = new NetworkManager();
    if (this.dataLoader != null)
    {
      NetworkManager network = this.dataLoader;
      // Clears stopped under requestLock, the same lock release holds while setting it, so the
      // loader accepts requests again.
      synchronized (network.requestLock)
      {
        network.stopped = false;
      }
    }
    if (this.channelLoader == null)
    {
      this.channelLoader = new SignImageWriter(this.context);
      this.channelLoader.network = this.dataLoader;
    }
  }

  public static void reserved()
  {
  }

  /**
   * Every call drops one reference and clears the JSON config, the app info selection and target,
   * share state, the play list, the view hooks and the record store. The EPG manager, network,
   * caches and stores are shut down only when the count reaches zero.
   */
  private synchronized void release()
  {
    Log.e("GalmevelEnvironment", "release");
    this.refCount -= 1;
    this.jsonConfig = null;
    if (this.appInfo != null)
    {
      this.appInfo.selected = false;
      this.appInfo.shortcutTarget = null;
    }
    ShareManager.getInstance().reset();
    if (this.refCount == 0)
    {
      if (this.epgUpdateManager != null)
      {
        EpgUpdateManager updateManager = this.epgUpdateManager;
        Log.w("EpgUpdateManager", "stop epg auto update");
        // Stopping the EPG manager removes its pending message, unregisters its receiver, cancels
        // its alarm when both parts exist and resets its state before dropping the reference.
        updateManager.handler.removeMessages(1);
        updateManager.context.unregisterReceiver(updateManager.receiver);
        if ((updateManager.alarmManager != null) && (updateManager.pendingIntent != null))
          updateManager.alarmManager.cancel(updateManager.pendingIntent);
        updateManager.lastUpdateTime = 0L;
        updateManager.lastResult = null;
        updateManager.stopped = true;
        if (updateManager.listeners != null)
          updateManager.listeners.clear();
        this.epgUpdateManager = null;
      }
      if (dataLoader != null)
      {
        NetworkManager network = this.dataLoader;
        synchronized (network.requestLock)
        {
          // Stopping, thread shutdown, cancelling and clearing the queue all happen while
          // requestLock is held.
          network.stopped = true;
          if (network.networkThread != null)
          {
            network.networkThread.shutdown();
            network.networkThread = null;
          }
          network.cancelAll();
          if (network.queue != null)
            network.queue.clear();
        }
        dataLoader = null;
      }
      if (channelLoader != null)
      {
        SignImageWriter loader = this.channelLoader;
        // Deletes the ad and channel XML cache folders under the cache directory and clears the
        // local store's cache; the next fetch starts cold.
        DrawableFiles.deleteRecursively(loader.context.getCacheDir().getAbsolutePath() + "/ad/");
        DeviceInfo2.getInstance().clearCache();
        DrawableFiles.deleteRecursively(loader.context.getCacheDir().getAbsolutePath() + "/xml/cnl/");
        channelLoader = null;
      }
      if (localStore != null)
          localStore.close();
      if (adStore != null)
          adStore.close();
    }
    if (playList != null)
    {
        playList.clear();
        playList = null;
    }
    // Passing nulls through the setters clears the static hooks; the three-argument control setter
    // leaves the offset and isVideoCtrl untouched.
    setVideoLoadingView(null, null);
    setVideoCtrlView(null, null, 0);
    setVideoPendingView(null, null);
    setVideoOnBufferListener(null);
    setVideoOnPendingListener(null);
    setVideoKeyEvent(null);
    setVideoTouchEvent(null);
    if (recordStore != null)
    {
        RecordStore store = this.recordStore;
        // The store is closed first, then its favourites and viewed lists are dropped under its
        // own monitor.
        store.close();
        synchronized(store)
        {
            store.favorites = null;
            store.viewed = null;
        }
        this.recordStore = null;
    }
    // Cached values are dropped so the lazy getters rebuild them from the next context.
    userAgent = null;
    appInfo = null;
    deviceInfo = null;
    sdkConf = null;
  }

  /**
   * Runs only when an instance exists, the device is online and no request was made yet. The flag
   * is set before the task starts, so a second call made while the task runs does not start
   * another.
   */
  public static void loadAds()
  {
    if ((instance != null) && (DisplayUtil.isOnline(instance.context)) && (!instance.adRequested))
    {
      instance.adRequested = true;
      new AdLoadTask().execute(new Void[0]);
    }
  }

  /**
   * Post-increment returns the old value: the first call gives 0 and the next gives 1. With no
   * instance it returns 0 and counts nothing.
   */
  public static int nextRequestId()
  {
    if (instance != null)
    {
      return instance.requestCounter++;
    }
    return 0;
  }

  /**
   * Delivers in list order while holding the instance monitor, then empties the list. While
   * playList is null the callbacks stay parked.
   */
  private synchronized void notifyCallbacks()
  {
    if ((this.pendingCallbacks != null) && (this.playList != null))
    {
      if (this.pendingCallbacks.size() > 0)
      {
        int i = 0;
        while (i < this.pendingCallbacks.size())
        {
          this.pendingCallbacks.get(i).onChannelsLoaded(this.playList);
          i++;
        }
      }
      this.pendingCallbacks.clear();
    }
  }

  public static Context getContext()
  {
    if (instance != null)
      return instance.context;
    return null;
  }

  /**
   * Only the first call builds and fills the instance, and its sdkConf argument is ignored on
   * later calls. Every call checks receiver registration, starts the CPU probe thread and adds one
   * reference, so each setUp must be balanced before tearDown takes effect.
   */
  public static void setUp(Context context, SDKConf sdkConf)
  {
    Log.i("GalmevelEnvironment", "GalmevelPlayerSDK-Version1.1.15");
    synchronized (lock)
    {
      if (instance == null)
      {
        instance = new GalmevelEnvironment(context);
        instance.sdkConf = sdkConf;
        // Checked after construction, so a null context fails before any tracker, handler or store
        // is set up.
        if (instance.context == null)
          throw new NullPointerException();
        EventTracker.tracker = new AnalyticsReporter(instance.context);
        EventTracker.tracker.start();
        // Replaces the process-wide default handler for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(instance.context));
        ApiUrls.initUrls(instance.context);
        instance.cpListName = "Cp_List";
        instance.localStore.init(instance.context);
        instance.adStore.init(instance.context);
        getUserAgent();
        SharedPreferences prefs = instance.context.getSharedPreferences("adLogin", Context.MODE_PRIVATE);
        Calendar calendar = Calendar.getInstance();
        // todayMidnight is today's local midnight, so "lastLogin" changes at most once per day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long todayMidnight = calendar.getTimeInMillis();
        // The stored midnight is written when the key is absent or differs from today, so at most
        // one write is made per day.
        if (!prefs.contains("lastLogin"))
        {
          SharedPreferences.Editor editor = prefs.edit();
          editor.putLong("lastLogin", todayMidnight);
          editor.commit();
        }
        else
        {
          long lastLogin = prefs.getLong("lastLogin", 0L);
          if (lastLogin != todayMidnight)
          {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("lastLogin", todayMidnight);
            editor.commit();
          }
        }
        // The record store and EPG manager exist only from here until release; record methods
        // dereference recordStore through the instance.
        instance.recordStore = new RecordStore();
        instance.epgUpdateManager = new EpgUpdateManager(instance.context);
        instance.new CacheClearTask().execute(new Void[0]);
        // mPlayerType is set to the application's icon resource id before it is passed to the push
        // service.
        instance.sdkConf.mPlayerType = context.getApplicationInfo().icon;
        PushMessageService.start(context, instance.sdkConf.mAppToken, instance.sdkConf.mPlayerType);
      }
      if (!instance.receiversRegistered)
      {
        instance.context.registerReceiver(instance.videoEngineReceiver, new IntentFilter("galmevel.Media.VideoEngine"));
        instance.context.registerReceiver(instance.audioEngineReceiver, new IntentFilter("galmevel.Media.AudioEngine"));
        instance.receiversRegistered = true;
      }
      // Detects the CPU architecture and maximum frequency once and caches them
      new Thread()
      {
        public void run()
        {
          super.run();
          // The whole probe is skipped when mShowDebugInfo is true.
          if (!GalmevelEnvironment.getSdkConf().mShowDebugInfo)
          {
            if (DeviceInfo2.getInstance().getString("cpuinfo") == null)
            {
              String[] catCpuInfo = new String[2];
              catCpuInfo[0] = "/system/bin/cat";
              catCpuInfo[1] = "/proc/cpuinfo";
              // Defaults to armv5 when no later check matches or the command fails. Within ARMv7,
              // neon is tested before vfpv3 and vfpv3 before vfp, because any text containing
              // "vfpv3" also contains "vfp".
              String cpuArch = "armv5";
              try
              {
                String cpuInfo = CpuLibUtil.runCommand(catCpuInfo, "/system/bin");
                if (cpuInfo.contains("ARMv7"))
                {
                  if (cpuInfo.contains("neon"))
                    cpuArch = "armv7_neon";
                  else if (cpuInfo.contains("vfpv3"))
                    cpuArch = "armv7_vfpv3";
                  else if (cpuInfo.contains("vfp"))
                    cpuArch = "armv7_vfp";
                }
                else if (cpuInfo.contains("ARMv6"))
                {
                    if (cpuInfo.contains("vfp"))
                        cpuArch = "armv6_vfp";
                    else
                        cpuArch = "armv6";
                }
                else if (cpuInfo.contains("mips"))
                    cpuArch = "mips";
              }
              catch (IOException e)
              {
                e.printStackTrace();
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
              // Stored even after a failure, so a failed read caches the default and is not
              // retried while the key exists.
              DeviceInfo2.getInstance().putString("cpuinfo", cpuArch);
            }
            String storedFreq = DeviceInfo2.getInstance().getString("cpufreq");
            // An empty stored value counts as missing, so only an absent or empty frequency is
            // read again.
            if ((storedFreq == null) || (storedFreq.length() == 0))
            {
              String maxFreq = "";
              String[] catMaxFreq = new String[2];
              catMaxFreq[0] = "/system/bin/cat";
              catMaxFreq[1] = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
              try
              {
                maxFreq = CpuLibUtil.runCommand(catMaxFreq, "/system/bin");
                maxFreq = maxFreq.trim();
              }
              catch (IOException e)
              {
                e.printStackTrace();
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
              int freq;
              try
              {
                // A failed or non-numeric read becomes 0 and is stored as "0", which is not empty
                // and so is not read again.
                freq = Integer.parseInt(maxFreq);
              }
              catch (NumberFormatException e)
              {
                e.printStackTrace();
                freq = 0;
              }
              DeviceInfo2.getInstance().putString("cpufreq", String.valueOf(freq));
            }
          }
        }
      }
      .start();
      // Runs on every setUp call, including the first, after the instance exists and its context
      // has been checked.
      instance.addRef();
    }
  }

  /**
   * The singleton is cleared after a single release, whatever the reference count, so that release
   * lets go of every reference. Receivers are unregistered first, while the context is still set.
   */
  public static void tearDown()
  {
    synchronized (lock)
    {
      if (instance != null)
      {
        // The tracker is stopped before release runs.
        EventTracker.tracker.exit();
        if (instance.receiversRegistered)
        {
          instance.context.unregisterReceiver(instance.videoEngineReceiver);
          instance.context.unregisterReceiver(instance.audioEngineReceiver);
          instance.receiversRegistered = false;
        }
        instance.refCount = 1;
        instance.release();
        instance.context = null;
        instance = null;
      }
    }
  }

  /**
   * Returns null, not an empty list, when there are no favourites or no instance. Each record is
   * first added to the record store, then looked up there by videoId, so callers get the
   * store's copy.
   */
  public static ArrayList getAllFavorite()
  {
    ArrayList favorites = DeviceInfo2.getInstance().getFavorites();
    synchronized (lock)
    {
      ArrayList result = null;
      if (favorites != null)
      {
        if (favorites.size() > 0)
        {
          if (instance != null)
          {
            result = new ArrayList(favorites.size());
            Iterator iterator = favorites.iterator();
            while (iterator.hasNext())
            {
              ProgramInfo program = (ProgramInfo)iterator.next();
              // Add before find so the lookup by videoId cannot miss the record just read.
              instance.recordStore.add(program);
              result.add(instance.recordStore.find(program.videoId));
            }
          }
        }
      }
      return result;
    }
  }

  /**
   * Same flow as getAllFavorite over the viewed list: null when there is nothing or no instance,
   * otherwise the store's copies in list order.
   */
  public static ArrayList getAllViewed()
  {
    ArrayList viewed = DeviceInfo2.getInstance().getViewed();
    synchronized (lock)
    {
      ArrayList result = null;
      if (viewed != null)
      {
        if (viewed.size() > 0)
        {
          if (instance != null)
          {
            result = new ArrayList(viewed.size());
            Iterator iterator = viewed.iterator();
            while (iterator.hasNext())
            {
              ProgramInfo program = (ProgramInfo)iterator.next();
              instance.recordStore.add(program);
              result.add(instance.recordStore.find(program.videoId));
            }
          }
        }
      }
      return result;
    }
  }

  /**
   * Only ids already placed in the record store, by getAllViewed, getAllFavorite or
   * getDChannelList, can be deleted; an unknown id gives false. The store lookup is under lock,
   * and the removal happens outside it.
   */
  public static boolean deleteViewed(String id)
  {
    boolean removed = false;
    ProgramInfo program;
    synchronized (lock)
    {
      program = instance.recordStore.find(id);
    }
    if (program != null)
      removed = DeviceInfo2.getInstance().removeViewed(program);
    return removed;
  }

  /**
   * Same lookup-then-remove pattern as deleteViewed, applied to the favourites list.
   */
  public static boolean deleteFavorite(String id)
  {
    boolean removed = false;
    ProgramInfo program;
    synchronized (lock)
    {
      program = instance.recordStore.find(id);
    }
    if (program != null)
      removed = DeviceInfo2.getInstance().removeFavorite(program);
    return removed;
  }

  /**
   * Builds a direct-play program of type 1 for the given cpName, so the launch always goes through
   * the permission request in startPlayChecked. Without an instance nothing happens.
   */
  public static void startPlay(Activity activity, String cpName)
  {
    if (instance != null)
    {
      ProgramInfo program = new ProgramInfo();
      program.type = 1;
      program.cpName = cpName;
      program.directPlay = true;
      startPlayChecked(activity, program);
    }
  }

  /**
   * Sets only the view, its layout params and type; offset and isVideoCtrl keep their earlier
   * values.
   */
  public static void setVideoCtrlView(ViewGroup ctrlView, RelativeLayout.LayoutParams params, int type)
  {
    videoCtrlView = ctrlView;
    videoCtrlParams = params;
    videoCtrlViewType = type;
  }

  /**
   * Sets the two extra fields first, then delegates to the three-argument form.
   */
  public static void setVideoCtrlView(ViewGroup ctrlView, RelativeLayout.LayoutParams params, int type, int offset, boolean videoCtrl)
  {
    isVideoCtrl = videoCtrl;
    videoCtrlOffset = offset;
    setVideoCtrlView(ctrlView, params, type);
  }

  public static int getVideoCtrlOffset()
  {
    return videoCtrlOffset;
  }

  public static boolean isVideoCtrl()
  {
    return isVideoCtrl;
  }

  public static ViewGroup getVideoCtrlView()
  {
    return videoCtrlView;
  }

  public static int getVideoCtrlViewType()
  {
    return videoCtrlViewType;
  }

  public static RelativeLayout.LayoutParams getVideoCtrlParams()
  {
    return videoCtrlParams;
  }

  public static void setVideoPendingView(ViewGroup pendingView, RelativeLayout.LayoutParams params)
  {
    videoPendingView = pendingView;
    videoPendingParams = params;
  }

  static ViewGroup getVideoPendingView()
  {
    return videoPendingView;
  }

  static RelativeLayout.LayoutParams getVideoPendingParams()
  {
    return videoPendingParams;
  }

  public static void setVideoKeyEvent(VideoOnKeyEvent event)
  {
    videoKeyEvent = event;
  }

  public static VideoOnKeyEvent getVideoKeyEvent()
  {
    return videoKeyEvent;
  }

  public static void setVideoTouchEvent(VideoOnTouchEvent event)
  {
    videoTouchEvent = event;
  }

  public static VideoOnTouchEvent getVideoTouchEvent()
  {
    return videoTouchEvent;
  }

  public static String getCurPlayTitle()
  {
    return curPlayTitle;
  }

  public static void setCurPlayTitle(String title)
  {
    curPlayTitle = title;
  }

  public static void setVideoLoadingView(ViewGroup loadingView, RelativeLayout.LayoutParams params)
  {
    videoLoadingView = loadingView;
    videoLoadingParams = params;
  }

  static ViewGroup getVideoLoadingView()
  {
    return videoLoadingView;
  }

  static RelativeLayout.LayoutParams getVideoLoadingParams()
  {
    return videoLoadingParams;
  }

  public static void setVideoOnBufferListener(VideoOnBufferListener listener)
  {
    videoBufferListener = listener;
  }

  public static VideoOnBufferListener getVideoOnBufferListener()
  {
    return videoBufferListener;
  }

  public static void setVideoOnPendingListener(VideoOnPendingListener listener)
  {
    videoPendingListener = listener;
  }

  public static VideoOnPendingListener getVideoOnPendingListener()
  {
    return videoPendingListener;
  }

  /**
   * Does nothing without an instance. The check and the permission request happen while holding
   * lock; the launch itself may come later from the listener.
   */
  public static void startPlayChecked(final Activity activity, final ProgramInfo program)
  {
    synchronized (lock)
    {
      if (instance != null)
      {
        // Type 1 launches only from the permission callback. Other types launch at once.
        // startPlay always sets type 1.
        if (program.type == ProgramInfo.TYPE_LIVE_VIDEO)
        {
          DisplayUtil.requestPermission(activity, new NativeLibChecker.LoadListener()
          {
            public final void onLoad()
            {
              GalmevelEnvironment.launchPlayer(activity, program);
            }
          });
        }
        else
        {
          launchPlayer(activity, program);
        }
      }
    }
  }

  /**
   * Starts the player for the given program from the activity, with null as the middle argument.
   */
  private static void launchPlayer(Activity activity, ProgramInfo program)
  {
    PlayUtils.startPlayer(program, null, activity);
  }

  /**
   * The video list is fetched before lock is taken, and its records are then routed through the
   * record store. The result is an empty list, never null, when there are no videos or no
   * instance.
   */
  public static ArrayList getDChannelList()
  {
    ArrayList list = new ArrayList();
    ArrayList videos = UserUtils.getVideoList(getDataLoader());
    synchronized (lock)
    {
      if ((videos != null) && (instance != null))
        for (Iterator iter = videos.iterator();iter.hasNext();)
        {
          ProgramInfo program = (ProgramInfo)iter.next();
          instance.recordStore.add(program);
          list.add(instance.recordStore.find(program.videoId));
        }
    }
    return list;
  }

  /**
   * Only broadcasts the value with action "setScreenBrightNess"; nothing is stored here, and
   * without an instance nothing is sent.
   */
  public static void setVideoScreenBrightness(float brightness)
  {
    synchronized (lock)
    {
      if (instance != null)
      {
        Intent intent = new Intent("setScreenBrightNess");
        intent.putExtra("screenbrightness", brightness);
        instance.context.sendBroadcast(intent);
      }
    }
  }

  /**
   * The system setting, 0 to 255, is scaled to 0 to 1, so 128 gives about 0.502. A parsable
   * "videoscreenbrightness" value overrides it. The result is -1 when neither is available.
   */
  public static float getVideoScreenBrightness()
  {
    float brightness = -1.0F;
    synchronized (lock)
    {
      try
      {
        if ((instance != null) && (instance.context != null))
          brightness = Settings.System.getInt(instance.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0F;
      }
      catch (Settings.SettingNotFoundException e)
      {
        e.printStackTrace();
      }
      String stored = DeviceInfo2.getInstance().getString("videoscreenbrightness");
      if (stored != null)
      {
        try
        {
          brightness = Float.parseFloat(stored);
        }
        catch (NumberFormatException e)
        {
          e.printStackTrace();
        }
      }
    }
    return brightness;
  }

  /**
   * Ignored when no instance exists; the listener is dropped together with the instance at
   * tearDown.
   */
  public static void setVideoActivityListener(VideoActivityListener listener)
  {
    synchronized (lock)
    {
      if (instance != null)
        instance.activityListener = listener;
    }
  }

  static VideoActivityListener getVideoActivityListener()
  {
    synchronized (lock)
    {
      if (instance != null)
      {
        return instance.activityListener;
      }
      return null;
    }
  }

  /**
   * Receives the play list once a fetch completes, or at once from notifyCallbacks if the list was
   * already held when it ran.
   */
  public static abstract interface ChannelListCallback
  {
    public abstract void onChannelsLoaded(ArrayList playList);
  }

  /**
   * Clears the ad cache, loads ads through the shared NetworkManager and saves the response. An
   * AdException leaves the cache empty.
   */
  static final class AdLoadTask extends AsyncTask
  {
    protected final Object doInBackground(Object [] params)
    {
      return loadAdData();
    }

    private static Void loadAdData()
    {
      if ((instance != null) && (instance.context != null))
      {
        try
        {
          AdCache.getInstance().clearAll();
          AdManager.AdResponse response = AdManager.loadAds(GalmevelEnvironment.getDataLoader());
          AdCache.getInstance().saveAdConfig(response);
        }
        catch (AdException e)
        {
        }
      }
      return null;
    }
  }

  /**
   * Inner task that reads the outer context. It loads saved social accounts off the main thread
   * and does nothing if the context was already cleared.
   */
  private final class CacheClearTask extends AsyncTask
  {
    private CacheClearTask()
    {
    }

    protected final Object doInBackground(Object [] params)
    {
      if (context != null)
      {
        SocialAccountManager.getInstance();
        SocialAccountManager.loadAccounts(context);
      }
      return null;
    }
  }
}
