/*
 * Looks up a programme's ads off the main thread, then lays them over the player once back on it.
 * doInBackground fills the ad and drawable fields. onPostExecute reads them and passes each ad
 * whose image loaded to show, which queues the adding and removing of its view on the root's
 * message queue. Exposures and hits are sent through report on their own threads, and the RLM
 * placeholder is built last. The owner executes the task once and calls release when the screen
 * goes, which cancels the lookup and stops the placeholder.
 */
package galmevel.MediaPlay;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rlm.client.android.MMPlaceHolderView;

import org.json.JSONException;

import unnamed.AdCache;
import unnamed.AdConfig;
import unnamed.AdException;
import unnamed.AdItem;
import unnamed.AdManager;
import unnamed.ApiUrls;
import unnamed.DeviceInfo;
import unnamed.DrawableFiles;
import unnamed.FloatingAd;
import unnamed.ImageAd;
import unnamed.LoadingAd;
import unnamed.PlaceHolderController;
import unnamed.PlaceHolderRequest;
import unnamed.ProgramInfo;
import unnamed.WebPopupController;

/**
 * The ads of the programme on the player screen, looked up off the main thread: the loading and
 * floating ads the SDK's ad store (filled by GalmevelEnvironment.loadAds) holds for it, and the
 * image ad the ad API gives for it. The loading ad shows in the middle for its duration, the image
 * ad at the bottom from its show time for its duration, the floating ad in the top right corner.
 * Each is reported as an exposure when it shows and as a hit when tapped, which opens its page in
 * the web pop-up. When the programme's CP takes its ads from the RLM platform, that platform's
 * placeholder ads rotate in an MMPlaceHolderView in the bottom right corner.
 */
final class VideoAds extends AsyncTask
{
  private final VideoActivity activity;
  private final RelativeLayout root;
  private final ProgramInfo program;
  private final WebPopupController webPopup;
  /**
   * Written by doInBackground and read only in onPostExecute; AsyncTask makes the background
   * writes visible on the main thread.
   */
  private LoadingAd loadingAd;
  private ImageAd imageAd;
  private FloatingAd floatingAd;
  /**
   * A drawable stays null when its ad is missing or its image fails to load, and a null drawable
   * is what makes onPostExecute skip that ad.
   */
  private Drawable loadingImage;
  private Drawable imageAdImage;
  private Drawable floatingImage;
  private boolean rlm = false;
  /**
   * Null until showPlaceHolder runs; release checks for that.
   */
  private PlaceHolderController placeHolder;

  VideoAds(VideoActivity activity, RelativeLayout root, ProgramInfo program, WebPopupController webPopup)
  {
    this.activity = activity;
    this.root = root;
    this.program = program;
    this.webPopup = webPopup;
  }

  protected final Object doInBackground(Object[] params)
  {
    AdCache cache = AdCache.getInstance();
    this.loadingAd = cache.findLoadingAd(this.program.videoId);
    this.floatingAd = cache.recordFloatingAd(this.program.videoId, "GALMEVEL");
    // A floating ad that fails the frequency check for this video is dropped here, so its image is
    // never fetched.
    if ((this.floatingAd != null) && (!cache.checkFrequency(this.activity, this.program.videoId)))
      this.floatingAd = null;
    // Either caught failure leaves imageAd null, and the other ads still go ahead.
    try
    {
      this.imageAd = AdManager.getImageAd(this.program, GalmevelEnvironment.getDataLoader());
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    catch (AdException e)
    {
      e.printStackTrace();
    }
    // Calling equals on the literal keeps a null third platform from throwing; null just means no
    // placeholder.
    this.rlm = "RLM".equals(cache.getThirdPlatform(String.valueOf(this.program.cpId)));
    if (this.loadingAd != null)
      this.loadingImage = DrawableFiles.loadDrawableFromUrl(this.loadingAd.iconUrl);
    if (this.imageAd != null)
      this.imageAdImage = DrawableFiles.loadDrawableFromUrl(this.imageAd.iconUrl);
    // The floating ad's picture comes from adUrl, not from iconUrl as for the other two.
    if (this.floatingAd != null)
      this.floatingImage = DrawableFiles.loadDrawableFromUrl(this.floatingAd.adUrl);
    return null;
  }

  protected final void onPostExecute(Object result)
  {
    // A screen that is already closing gets no views. After release, cancel(true) makes AsyncTask
    // call onCancelled instead, so this does not run at all.
    if (this.activity.isFinishing())
      return;
    if (this.loadingImage != null)
      show(this.loadingImage, RelativeLayout.CENTER_IN_PARENT, this.loadingAd, this.loadingAd.locationUrl, 0, this.loadingAd.duration);
    if (this.imageAdImage != null)
      show(this.imageAdImage, RelativeLayout.ALIGN_PARENT_BOTTOM, this.imageAd, this.imageAd.location, this.imageAd.showTime, this.imageAd.duration);
    // Delay 0 and duration 0: the floating ad appears at once and stays until the screen goes.
    if (this.floatingImage != null)
      show(this.floatingImage, RelativeLayout.ALIGN_PARENT_RIGHT, this.floatingAd, this.floatingAd.locationUrl, 0, 0);
    if (this.rlm)
      showPlaceHolder();
  }

  /**
   * The ad shows after delay seconds, for seconds seconds (0: for good), above the video and
   * below the host's views and the overlays.
   */
  private void show(Drawable image, int rule, final AdItem ad, final String page, long delay, final int seconds)
  {
    final ImageView view = new ImageView(this.activity);
    view.setImageDrawable(image);
    view.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        // A tap reports a hit with the ad's duration, then opens the ad's page in the pop-up over
        // the root.
        report(true, ad, seconds);
        webPopup.loadUrls(new String[] { page });
        webPopup.showPopup(root);
      }
    });
    // -2 is WRAP_CONTENT; rule pins the view to the centre, the bottom or the right edge.
    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
    params.addRule(rule);
    // Seconds become milliseconds: an image ad with showTime 5 is added 5000 ms after
    // onPostExecute.
    this.root.postDelayed(new Runnable()
    {
      public final void run()
      {
        // Index 1 puts the view straight after the root's first child, under whatever was added
        // later.
        root.addView(view, 1, params);
        // The exposure is reported when the view is actually added, not when it was scheduled.
        report(false, ad, seconds);
        webPopup.preloadUrl(page);
        if (seconds > 0)
        {
          // A duration of 15 removes the view 15000 ms after it appeared.
          root.postDelayed(new Runnable()
          {
            public final void run()
            {
              root.removeView(view);
            }
          }, seconds * 1000L);
        }
      }
    }, delay * 1000L);
  }

  /**
   * A hit or an exposure of the ad, to the ad's statistics URL; ads without one are not reported.
   */
  private void report(final boolean hit, final AdItem ad, final int seconds)
  {
    if (ad.statisticUrl == null)
      return;
    // The ids become strings on the calling thread, before the worker starts.
    final String cpId = String.valueOf(this.program.cpId);
    final String videoId = String.valueOf(this.program.videoId);
    // Reporting runs on a fresh thread, so the main thread, which calls report, never waits on the
    // network.
    new Thread()
    {
      public void run()
      {
        if (hit)
          AdManager.reportAdHit(GalmevelEnvironment.getDataLoader(), ad.statisticUrl, cpId, videoId, ad.name, seconds, ad.params);
        else
          AdManager.reportExposure(GalmevelEnvironment.getDataLoader(), ad.statisticUrl, cpId, videoId, ad.name, seconds, ad.params);
      }
    }.start();
  }

  /**
   * The RLM placeholder asks the SDK's ad API for its ads.
   */
  private void showPlaceHolder()
  {
    MMPlaceHolderView view = new MMPlaceHolderView(this.activity);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    // Same index 1 as the other ads, pinned to the bottom right corner.
    this.root.addView(view, 1, params);
    AdConfig config = new AdConfig();
    config.serviceUrl = ApiUrls.getAdApiUrl();
    config.settings.timeout = 10000;
    config.settings.orientation = this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    DeviceInfo device = GalmevelEnvironment.getDeviceInfo();
    // Smaller side first, whatever the orientation: a 1080 by 1920 screen gives "1080x1920" in
    // both portrait and landscape.
    config.settings.screenResolution = Math.min(device.widthPixels, device.heightPixels) + "x" + Math.max(device.widthPixels, device.heightPixels);
    config.settings.debugEnabled = GalmevelEnvironment.getSdkConf().mShowDebugInfo;
    this.placeHolder = new PlaceHolderController("player");
    this.placeHolder.context = this.activity;
    this.placeHolder.adConfig = config;
    this.placeHolder.placeHolderView = view;
    // The ready flag is raised before loading, and release lowers it again.
    this.placeHolder.placeHolderReady = true;
    PlaceHolderRequest request = new PlaceHolderRequest();
    // The request carries the controller's own requestId.
    request.requestId = this.placeHolder.requestId;
    this.placeHolder.loadAds(request);
  }

  /**
   * Stops the lookup and the placeholder's rotation.
   */
  void release()
  {
    // cancel(true) may interrupt the lookup, and it makes AsyncTask skip onPostExecute.
    cancel(true);
    if (this.placeHolder != null)
    {
      // If showPlaceHolder never ran, placeHolder is null and only the cancel happens.
      this.placeHolder.placeHolderReady = false;
      if (this.placeHolder.timer != null)
        this.placeHolder.timer.cancel();
    }
  }
}
