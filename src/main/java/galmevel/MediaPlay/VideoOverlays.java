/*
 * Builds the player screen's overlay controllers once, each hidden and full size on the root, and
 * routes the screen's keys to them. The menu key calls openShare. When a session of types 1 to 4
 * is valid, openShare shows the share panel; otherwise it shows the social login picker. A picker
 * button calls signIn, the oauth controller takes over, and its success calls openShare again. The
 * owner passes key events to onKeyEvent and calls release when the screen ends.
 */
package galmevel.MediaPlay;

import android.view.KeyEvent;
import android.widget.RelativeLayout;

import galmevel.viewController.OauthController;
import galmevel.viewController.ViewController;

import java.util.ArrayList;

import unnamed.ChannelSelectController;
import unnamed.DisplayUtil;
import unnamed.ProgramInfo;
import unnamed.SessionManager;
import unnamed.ShareController;
import unnamed.ShareInfo;
import unnamed.SocialLoginController;
import unnamed.UserUtils;
import unnamed.WebPopupController;

/**
 * The SDK's overlays on the player screen, each a ViewController over the video: a digit key opens
 * the channel keypad, the menu key the share panel for the programme (while no account it shares
 * to is signed in, the sign-in platforms come first, then the provider's sign-in page, and the
 * panel once signed in). The ads open their pages in the web pop-up. Back closes the overlay shown.
 */
final class VideoOverlays
{
  private final VideoActivity activity;
  private final ProgramInfo program;
  private final ChannelSelectController channelSelect;
  private final SocialLoginController socialLogin;
  private final OauthController oauth;
  private final ShareController share;
  /**
   * Order matters: onKeyEvent offers a key to the shown controllers in this order, the channel
   * keypad first.
   */
  private final ViewController[] controllers;
  /**
   * Kept out of controllers, so here it gets no back listener and no keys, and it is not added to
   * the root.
   */
  final WebPopupController webPopup;

  VideoOverlays(final VideoActivity activity, RelativeLayout root, ProgramInfo program)
  {
    this.activity = activity;
    this.program = program;
    this.channelSelect = new ChannelSelectController(activity);
    this.channelSelect.setListener(new ChannelSelectController.OnChannelSelectedListener()
    {
      public final void onChannelSelected(ProgramInfo channel)
      {
        // The chosen channel starts in a new player screen and this one finishes.
        GalmevelEnvironment.startPlayChecked(activity, channel);
        activity.finish();
      }
    });
    this.socialLogin = new SocialLoginController(activity);
    this.socialLogin.setSinaWeiboListener(new SocialLoginController.SinaWeiboListener()
    {
      public final void onSinaWeiboClick()
      {
        // Each picker button passes its own type to signIn: 1 to 4 for the four named platforms, 5
        // for more.
        signIn(1);
      }
    });
    this.socialLogin.setQqWeiboListener(new SocialLoginController.QqWeiboListener()
    {
      public final void onQqWeiboClick()
      {
        signIn(2);
      }
    });
    this.socialLogin.setRenrenListener(new SocialLoginController.RenrenListener()
    {
      public final void onRenrenClick()
      {
        signIn(3);
      }
    });
    this.socialLogin.setFacebookListener(new SocialLoginController.FacebookListener()
    {
      public final void onFacebookClick()
      {
        signIn(4);
      }
    });
    this.socialLogin.setMoreListener(new SocialLoginController.MoreListener()
    {
      public final void onMoreClick()
      {
        signIn(5);
      }
    });
    this.socialLogin.setExitListener(new SocialLoginController.ExitListener()
    {
      public final void onExitClick()
      {
        // Exit only hides the picker; no sign-in starts.
        socialLogin.hide();
      }
    });
    this.oauth = new OauthController(activity, GalmevelEnvironment.getDataLoader());
    this.oauth.setOnActivityFinishListener(new OauthController.OnActivityFinishListener()
    {
      public final boolean isFinish()
      {
        // The oauth controller asks this to learn whether the screen is already closing.
        return activity.isFinishing();
      }
    });
    this.oauth.setOnOauthLoginSuccessListener(new OauthController.OnOauthLoginSuccessListener()
    {
      public final void onOauthSuccess()
      {
        // After sign-in, openShare runs again and now finds a valid session.
        openShare();
      }
    });
    this.share = new ShareController(activity, false, program);
    this.share.setNetwork(GalmevelEnvironment.getDataLoader());
    this.share.setGuard(new ShareController.SendGuard()
    {
      public final boolean canSend()
      {
        // The share panel sends only while DisplayUtil reports the device online.
        return DisplayUtil.isOnline(activity);
      }
    });
    this.webPopup = new WebPopupController(activity);
    this.webPopup.setCloseListener(new WebPopupController.CloseListener()
    {
      public final void onClose()
      {
        webPopup.hide();
      }
    });
    ViewController.OnBackListener back = new ViewController.OnBackListener()
    {
      public final void onBack(ViewController controller)
      {
        // One listener serves all four overlays: back hides whichever overlay it came from.
        controller.hide();
      }
    };
    this.controllers = new ViewController[] { this.channelSelect, this.socialLogin, this.oauth, this.share };
    for (int i = 0; i < this.controllers.length; i++)
    {
      this.controllers[i].setOnBackListener(back);
      // Each overlay is hidden before it is added, so none shows at start. -1 is MATCH_PARENT, and
      // later ones in the array are drawn above earlier ones.
      this.controllers[i].hide();
      root.addView(this.controllers[i].getView(), new RelativeLayout.LayoutParams(-1, -1));
    }
  }

  /**
   * The overlay shown takes the key first. With none shown, releasing a digit opens the channel
   * keypad and releasing menu the share panel.
   */
  boolean onKeyEvent(KeyEvent event)
  {
    boolean shown = false;
    for (int i = 0; i < this.controllers.length; i++)
    {
      // Every shown overlay is offered the key until one consumes it.
      if (this.controllers[i].isShown())
      {
        if (this.controllers[i].onKeyEvent(event))
          return true;
        shown = true;
      }
    }
    // A shown overlay that did not consume the key still blocks the shortcuts, and only key-up
    // triggers them, so a digit's key-down returns false.
    if ((shown) || (event.getAction() != KeyEvent.ACTION_UP))
      return false;
    int code = event.getKeyCode();
    // Example: releasing KEYCODE_5 with nothing shown opens the keypad and returns true, so the
    // digit itself goes no further.
    if ((code >= KeyEvent.KEYCODE_0) && (code <= KeyEvent.KEYCODE_9))
    {
      openChannelSelect();
      return true;
    }
    if (code == KeyEvent.KEYCODE_MENU)
    {
      openShare();
      return true;
    }
    return false;
  }

  /**
   * The keypad shows loading until the channel list is there.
   */
  private void openChannelSelect()
  {
    this.channelSelect.show();
    // The list is set twice: once from what fetchChannelList returns now, which setChannels
    // accepts even if null, and again when the callback delivers it.
    ArrayList channels = GalmevelEnvironment.fetchChannelList(new GalmevelEnvironment.ChannelListCallback()
    {
      public final void onChannelsLoaded(ArrayList list)
      {
        setChannels(list);
      }
    });
    setChannels(channels);
  }

  /**
   * The keypad lists and picks channels by number: 1-based in list order, as its OK counts them.
   */
  private void setChannels(ArrayList channels)
  {
    for (int i = 0; (channels != null) && (i < channels.size()); i++)
      ((ProgramInfo)channels.get(i)).sequence = i + 1;
    this.channelSelect.setChannels(channels);
  }

  /**
   * The share panel shows once the programme's share texts have been asked for.
   */
  private void openShare()
  {
    // Session types 1 to 4 are checked in order and the first valid one is enough; type 5 is never
    // checked here.
    for (int type = 1; type <= 4; type++)
    {
      if (SessionManager.getInstance().getSession(type).isValid())
      {
        // The title is set at once; the share texts arrive later from a worker thread.
        this.share.setTitle(this.program.name);
        new Thread()
        {
          public void run()
          {
            final ShareInfo info = UserUtils.getShareInfo(program.videoId, 0, GalmevelEnvironment.getDataLoader());
            // Panel views are touched only on the UI thread. With no share info the panel still
            // shows, just without the texts.
            activity.runOnUiThread(new Runnable()
            {
              public void run()
              {
                if (info != null)
                  share.setShareInfo(info);
                share.show();
              }
            });
          }
        }.start();
        return;
      }
    }
    // With no valid session, the sign-in picker shows instead of the panel.
    this.socialLogin.show();
  }

  private void signIn(int type)
  {
    // The picker is hidden before the oauth controller starts the chosen type's sign-in.
    this.socialLogin.hide();
    this.oauth.weiboLogin(type);
  }

  void release()
  {
    // The pop-up is hidden before it is destroyed.
    this.webPopup.hide();
    this.webPopup.destroy();
    this.oauth.release();
  }
}
