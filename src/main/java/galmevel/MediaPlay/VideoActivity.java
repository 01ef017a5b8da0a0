/*
 * A full-screen video player built in code around views the host supplies through
 * GalmevelEnvironment. onCreate reads the programme from the intent, builds the view stack,
 * restores the saved brightness and registers itself as the environment's current holder. It then
 * takes one of three paths: play a given url at once, fetch the channel list first when only a
 * cpname is known, or resolve urls on a background task. Player callbacks drive the loading view
 * and the host's listeners, and completion or error closes the screen. onDestroy undoes the setup
 * and broadcasts that the video engine has stopped.
 */
package galmevel.MediaPlay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import galmevel.types.SDKConf;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ChannelGroup;
import unnamed.DeviceInfo2;
import unnamed.DrawableLoader;
import unnamed.EventTracker;
import unnamed.MediaPlayerVideoPlayer;
import unnamed.PlayUtils;
import unnamed.ProgramInfo;
import unnamed.StreamUrlInfo;
import unnamed.UserUtils;
import unnamed.VideoPlayer;
import unnamed.ViewHolder;

/**
 * The player screen PlayUtils.startPlayer starts. It plays the extra "channel_url" when there is
 * one, otherwise the first url PlayUtils.resolvePlayUrls finds for the programme the extras
 * describe, through a VideoPlayer on a SurfaceView. The host's control, loading and pending views
 * and its listeners come from GalmevelEnvironment. A control view of type 0 lies over the video;
 * any other type keeps the video offset pixels clear of the bottom. With isVideoCtrl a tap shows
 * or hides the control view. The SDK's overlays (VideoOverlays) lie over it all and take the keys
 * after the host; the programme's ads (VideoAds) lie just above the video. When the SDKConf shows
 * favourites for the media type (4 on demand, 2 live), a control adds or removes the programme.
 */
public class VideoActivity extends Activity implements ViewHolder
{
  private RelativeLayout rootLayout;
  private SurfaceView surfaceView;
  private ViewGroup ctrlView;
  private View loadingView;
  private ViewGroup pendingView;
  private VideoPlayer player;
  private ProgramInfo program;
  private boolean prepared = false;
  private boolean pausedByActivity = false;
  /**
   * Kept as a field so onDestroy can clear the same reference it gave GalmevelEnvironment.
   */
  private WeakReference holderReference;
  private UrlResolveTask resolveTask;
  private VideoOverlays overlays;
  private ImageView favoriteView;
  private VideoAds ads;
  private String videoFlag;

  /**
   * Applies a brightness sent by broadcast and stores it, so later player screens start with it; a
   * missing extra gives -1.
   */
  private BroadcastReceiver brightnessReceiver = new BroadcastReceiver()
  {
    public final void onReceive(Context context, Intent intent)
    {
      float brightness = intent.getFloatExtra("screenbrightness", -1.0F);
      applyBrightness(brightness);
      DeviceInfo2.getInstance().putString("videoscreenbrightness", String.valueOf(brightness));
    }
  };

  private GalmevelEnvironment.ChannelListCallback channelCallback = new GalmevelEnvironment.ChannelListCallback()
  {
    // Copies every channel whose cpName matches into program, so with several matches the last one
    // wins. The favourite state, url resolving and ads then go ahead as they do for a programme
    // known from the start.
    public final void onChannelsLoaded(ArrayList channels)
    {
      for (int i = 0; i < channels.size(); i++)
        if (TextUtils.equals(((ProgramInfo)channels.get(i)).cpName, program.cpName))
          program.copyFrom((ProgramInfo)channels.get(i));
      showFavorite(getIntent().getIntExtra("channel_fav", -1) == 1);
      resolveTask = new UrlResolveTask();
      resolveTask.execute(new Object[0]);
      startAds();
    }
  };

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    this.program = readProgram(getIntent());
    buildViews();
    // A stored value that is not a number is logged and ignored.
    String stored = DeviceInfo2.getInstance().getString("videoscreenbrightness");
    if (stored != null)
    {
      try
      {
        applyBrightness(Float.parseFloat(stored));
      }
      catch (NumberFormatException e)
      {
        e.printStackTrace();
      }
    }
    // Paired with the unregisterReceiver call in onDestroy.
    registerReceiver(this.brightnessReceiver, new IntentFilter("setScreenBrightNess"));
    this.holderReference = new WeakReference(this);
    GalmevelEnvironment.setCurrentHolder(this.holderReference);
    // Listeners are set before any play call, so the player cannot report before they are in
    // place.
    this.player = new MediaPlayerVideoPlayer();
    setPlayerListeners();
    VideoActivityListener listener = GalmevelEnvironment.getVideoActivityListener();
    if (listener != null)
      listener.onVideoActivityCreate(this);
    GalmevelEnvironment.loadAds();
    // There are three paths: a direct url; videoId -1, where only the cpname is known; otherwise
    // resolving from the programme.
    if (this.program.streamInfo.url != null)
    {
      play(this.program.streamInfo.url);
    }
    else if (this.program.videoId == -1)
    {
      // startPlay names the channel only by its cpname: the channel list gives the channel
      ArrayList channels = GalmevelEnvironment.fetchChannelList(this.channelCallback);
      // A list returned at once goes through the same callback right away.
      if (channels != null)
        this.channelCallback.onChannelsLoaded(channels);
    }
    else
    {
      this.resolveTask = new UrlResolveTask();
      this.resolveTask.execute(new Object[0]);
    }
    // With videoId -1, ads wait for onChannelsLoaded, which knows the full programme.
    if (this.program.videoId != -1)
      startAds();
  }

  /**
   * Once the programme is known; at most once.
   */
  private void startAds()
  {
    // The null check means that calls from both paths start the ads only once.
    if (this.ads == null)
    {
      // Ads receive the overlays' webPopup, so the overlays must exist first; buildViews creates
      // them.
      this.ads = new VideoAds(this, this.rootLayout, this.program, this.overlays.webPopup);
      this.ads.execute(new Object[0]);
    }
  }

  /**
   * The programme as PlayUtils.startPlayer put it into the extras.
   */
  static ProgramInfo readProgram(Intent intent)
  {
    ProgramInfo info = new ProgramInfo();
    // Missing ints read as -1 and missing strings as null; a null channel_url sends onCreate to
    // one of the resolving paths.
    info.videoId = intent.getIntExtra("channel_id", -1);
    info.type = intent.getIntExtra("channel_type", -1);
    info.name = intent.getStringExtra("channel_name");
    info.streamUrl = intent.getStringExtra("channel_video_list");
    info.cpId = intent.getIntExtra("channel_cpid", -1);
    info.cpName = intent.getStringExtra("channel_cpname");
    info.imageUrl = intent.getStringExtra("channel_image_url");
    info.identifier = intent.getStringExtra("channel_identify");
    info.streamInfo.url = intent.getStringExtra("channel_url");
    info.streamInfo.bitrate = intent.getIntExtra("channel_url_level", -1);
    return info;
  }

  private void buildViews()
  {
    this.rootLayout = new RelativeLayout(this);
    this.rootLayout.setBackgroundColor(0xFF000000);
    this.surfaceView = new SurfaceView(this);
    // The player follows the surface: it gets the display when the surface is created and lets go
    // of it when the surface is destroyed.
    this.surfaceView.getHolder().addCallback(new SurfaceHolder.Callback()
    {
      public final void surfaceCreated(SurfaceHolder holder)
      {
        if (player != null)
          player.setDisplay(holder);
      }

      public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
      {
      }

      public final void surfaceDestroyed(SurfaceHolder holder)
      {
        if (player != null)
          player.deleteSurface();
      }
    });
    this.ctrlView = GalmevelEnvironment.getVideoCtrlView();
    // -1 is MATCH_PARENT; the -2 used below is WRAP_CONTENT.
    RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(-1, -1);
    // Type 0 lies over the video; any other type shrinks the video by the offset so the control
    // sits clear of it.
    if ((this.ctrlView != null) && (GalmevelEnvironment.getVideoCtrlViewType() != 0))
      surfaceParams.bottomMargin = GalmevelEnvironment.getVideoCtrlOffset();
    this.rootLayout.addView(this.surfaceView, surfaceParams);
    // The order of addView sets the stacking, so the control is drawn over the surface.
    addHostView(this.ctrlView, GalmevelEnvironment.getVideoCtrlParams());
    this.loadingView = GalmevelEnvironment.getVideoLoadingView();
    if (this.loadingView != null)
    {
      addHostView(this.loadingView, GalmevelEnvironment.getVideoLoadingParams());
    }
    else
    {
      // Without a host view, a centred spinner serves as the loading view, so loadingView is never
      // null afterwards.
      this.loadingView = new ProgressBar(this);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
      params.addRule(RelativeLayout.CENTER_IN_PARENT);
      this.rootLayout.addView(this.loadingView, params);
    }
    this.pendingView = GalmevelEnvironment.getVideoPendingView();
    addHostView(this.pendingView, GalmevelEnvironment.getVideoPendingParams());
    // Hidden until a url resolve starts.
    if (this.pendingView != null)
      this.pendingView.setVisibility(View.GONE);
    SDKConf conf = GalmevelEnvironment.getSdkConf();
    int mediaType = getIntent().getIntExtra("media_type", -1);
    // media_type 4 uses the on-demand flag and 2 the live flag; any other type gets no favourite
    // control.
    if ((conf != null) && (((mediaType == 4) && conf.mShowFavIconInVODPlayView) || ((mediaType == 2) && conf.mShowFavIconInLivePlayView)))
      addFavoriteView();
    // Added after the host views, so the overlays stack above them.
    this.overlays = new VideoOverlays(this, this.rootLayout, this.program);
    setContentView(this.rootLayout);
  }

  /**
   * The favourite control, top right: a tap adds the programme to the favourites or removes it.
   */
  private void addFavoriteView()
  {
    this.favoriteView = new ImageView(this);
    this.favoriteView.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        // Toggles against the store and then redraws from the store alone, so the intent's
        // channel_fav no longer counts after a tap.
        if (DeviceInfo2.getInstance().isFavorite(program))
          DeviceInfo2.getInstance().removeFavorite(program);
        else
          DeviceInfo2.getInstance().addFavorite(program);
        showFavorite(false);
      }
    });
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    this.rootLayout.addView(this.favoriteView, params);
    showFavorite(getIntent().getIntExtra("channel_fav", -1) == 1);
  }

  /**
   * The control's state: the favourite flag the host gave, else the store's.
   */
  private void showFavorite(boolean favorite)
  {
    if (this.favoriteView == null)
      return;
    // The flag can only turn the icon on; false falls back to the store.
    favorite = favorite || DeviceInfo2.getInstance().isFavorite(this.program);
    this.favoriteView.setSelected(favorite);
    this.favoriteView.setImageBitmap(DrawableLoader.loadBitmap(favorite ? "galmevel_btn_fav_on.png" : "galmevel_btn_fav_off.png"));
  }

  /**
   * The host's views outlive this screen, so each is taken from a former parent first.
   */
  private void addHostView(View view, RelativeLayout.LayoutParams params)
  {
    if (view == null)
      return;
    // A View can have only one parent, so a host view still attached elsewhere is detached before
    // it is added here.
    if (view.getParent() != null)
      ((ViewGroup)view.getParent()).removeView(view);
    if (params != null)
      this.rootLayout.addView(view, params);
    else
      this.rootLayout.addView(view);
  }

  private void setPlayerListeners()
  {
    this.player.setPreparedListener(new VideoPlayer.PreparedListener()
    {
      public final void onPrepared()
      {
        // prepared gates the progress updates and onPause, so a stream still preparing is neither
        // paused nor shown as progressing.
        prepared = true;
        player.start();
        setBuffering(100);
        UserUtils.addRecord(program);
        HashMap attr = new HashMap();
        attr.put("video_id", String.valueOf(program.videoId));
        attr.put("video_name", program.name);
        // A timestamp marks this viewing, so onDestroy stops the same tracked video.
        videoFlag = String.valueOf(System.currentTimeMillis());
        EventTracker.tracker.startVideo(attr, videoFlag);
      }
    });
    this.player.setBufferingListener(new VideoPlayer.BufferingListener()
    {
      public final void onBuffering()
      {
        // Buffering shows the loading view again, at 0 percent.
        setBuffering(0);
      }
    });
    this.player.setProgressListener(new VideoPlayer.ProgressListener()
    {
      public final void onProgress(int percentage)
      {
        if (prepared)
          setBuffering(percentage);
      }
    });
    this.player.setCompletionListener(new VideoPlayer.CompletionListener()
    {
      public final void onCompletion()
      {
        finish();
      }
    });
    this.player.setErrorListener(new VideoPlayer.ErrorListener()
    {
      public final void onError()
      {
        finish();
      }
    });
  }

  private void play(String url)
  {
    setBuffering(0);
    // A non-zero result means the source was rejected, and the screen closes.
    if (this.player.setDataSource(url) != 0)
    {
      finish();
      return;
    }
    this.player.prepare();
  }

  /**
   * The loading view shows until the buffer is full.
   */
  private void setBuffering(int percentage)
  {
    // Any value below 100, including the 0 sent at the start, shows it; 100 or more hides it.
    this.loadingView.setVisibility(percentage < 100 ? View.VISIBLE : View.GONE);
    VideoOnBufferListener listener = GalmevelEnvironment.getVideoOnBufferListener();
    if (listener != null)
      listener.onBuffering(percentage);
  }

  private void setPending(boolean pending)
  {
    if (this.pendingView != null)
      this.pendingView.setVisibility(pending ? View.VISIBLE : View.GONE);
    VideoOnPendingListener listener = GalmevelEnvironment.getVideoOnPendingListener();
    if (listener != null)
      listener.onPending(pending);
  }

  /**
   * Values below 0 give the screen back its own brightness.
   */
  private void applyBrightness(float brightness)
  {
    WindowManager.LayoutParams attributes = getWindow().getAttributes();
    attributes.screenBrightness = brightness;
    getWindow().setAttributes(attributes);
  }

  public boolean dispatchKeyEvent(KeyEvent event)
  {
    VideoOnKeyEvent keyEvent = GalmevelEnvironment.getVideoKeyEvent();
    // The host's key handler goes first; the overlays see the event only if the host did not take
    // it.
    if ((keyEvent != null) && (keyEvent.onKeyEvent(event)))
      return true;
    if (this.overlays.onKeyEvent(event))
      return true;
    return super.dispatchKeyEvent(event);
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    VideoOnTouchEvent touchEvent = GalmevelEnvironment.getVideoTouchEvent();
    if ((touchEvent != null) && (touchEvent.onTouchEvent(event)))
      return true;
    // With a control view and isVideoCtrl set, every touch is taken here but only the lift toggles
    // the control, so a drag counts as one tap.
    if ((this.ctrlView != null) && (GalmevelEnvironment.isVideoCtrl()))
    {
      if (event.getAction() == MotionEvent.ACTION_UP)
        this.ctrlView.setVisibility(this.ctrlView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
      return true;
    }
    return super.onTouchEvent(event);
  }

  protected void onPause()
  {
    super.onPause();
    // pausedByActivity records that this screen did the pausing, so onResume only restarts a video
    // that was playing when the screen paused.
    if ((this.prepared) && (this.player.isPlaying()))
    {
      this.player.pause();
      this.pausedByActivity = true;
    }
  }

  protected void onResume()
  {
    super.onResume();
    if (this.pausedByActivity)
    {
      this.player.resume();
      this.pausedByActivity = false;
    }
  }

  protected void onDestroy()
  {
    // Cancelling keeps onPostExecute from running, so a late result cannot reach a player that is
    // about to be released.
    if (this.resolveTask != null)
      this.resolveTask.cancel(true);
    unregisterReceiver(this.brightnessReceiver);
    this.overlays.release();
    if (this.ads != null)
      this.ads.release();
    this.player.release();
    if (this.videoFlag != null)
      EventTracker.tracker.stopVideo(this.videoFlag);
    // Detaches everything, host views included, before the screen goes.
    this.rootLayout.removeAllViews();
    this.holderReference.clear();
    // The cleared reference is handed back, so the environment's holder no longer leads to this
    // screen.
    GalmevelEnvironment.setCurrentHolder(this.holderReference);
    VideoActivityListener listener = GalmevelEnvironment.getVideoActivityListener();
    if (listener != null)
      listener.onVideoActivityDestroy(this);
    // Tells GalmevelEnvironment the video engine has stopped.
    sendBroadcast(new Intent("galmevel.Media.VideoEngine"));
    super.onDestroy();
  }

  /**
   * Asks PlayUtils for the programme's play urls off the main thread and plays the first one. The
   * screen closes when there is none.
   */
  private final class UrlResolveTask extends AsyncTask
  {
    protected final void onPreExecute()
    {
      setPending(true);
    }

    protected final Object doInBackground(Object[] params)
    {
      return PlayUtils.resolvePlayUrls(program);
    }

    protected final void onPostExecute(Object result)
    {
      setPending(false);
      ChannelGroup group = (ChannelGroup)result;
      // With no url to play, the screen closes.
      if (group.items.size() == 0)
      {
        finish();
        return;
      }
      StreamUrlInfo info = (StreamUrlInfo)group.items.get(0);
      // Stored on program, the object that the overlays and ads also hold.
      program.streamInfo.url = info.url;
      program.streamInfo.bitrate = info.bitrate;
      program.streamInfo.urlType = info.urlType;
      play(info.url);
    }
  }
}
