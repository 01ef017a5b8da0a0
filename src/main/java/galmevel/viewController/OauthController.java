/*
 * Runs an OAuth login inside a WebView overlay and reports the outcome through listener callbacks.
 * weiboLogin builds a fresh CustomWebView and loads the session's authorization URL; for platform
 * 5 the URL is fetched in a background task. The page-start listener checks each URL for an error
 * or for a callback that the session accepts. An accepted callback posts 305 to mHandler, which
 * starts LoginInfoThread to prepare the profile and save the account, and that thread posts 306 or
 * 307 back to the handler. Failure, cancel and window-close paths all hide the overlay, and hiding
 * also drops any handler messages still queued.
 */
package galmevel.viewController;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import galmevel.customWidget.CustomWebView;
import galmevel.weibo.Weibo;
import galmevel.weibo.WeiboException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import unnamed.DisplayUtil;
import unnamed.DrawableLoader;
import unnamed.EventTracker;
import unnamed.LoginProfile;
import unnamed.NetworkManager;
import unnamed.QqToken;
import unnamed.SessionManager;
import unnamed.SinaSession;
import unnamed.SocialAccountManager;
import unnamed.VideoApi;

/**
 * mHandler is created with the no-argument Handler constructor, which binds it to the looper of
 * the constructing thread. LoginInfoThread and LoadUrlTask post to it from background threads, and
 * its cases touch views, so an instance has to be constructed on the UI thread.
 */
public class OauthController extends ViewController  {

    private RelativeLayout mRootLayout;
    private CustomWebView mWebView;
    private String mOauthUrl;
    /**
     * The platform id of the current login, set by weiboLogin. The background tasks, the page
     * listeners and the handler all read it to look up the session.
     */
    int mPlatform;
    private OnOauthLoginSuccessListener mLoginSuccessListener;
    private OnOauthLoginFailedListener mLoginFailedListener;
    private OnOauthLoginCancelListener mLoginCancelListener;
    private OnActivityFinishListener mActivityFinishListener;
    /**
     * Written by FetchCmccNumberTask on a background thread and read in its onPostExecute. Nothing
     * clears it, so a number found once carries over to later tasks.
     */
    private String mCmccNumber = null;
    NetworkManager mNetworkManager;
    private ProgressBar mProgressBar;
    private Button mSmsButton = null;
    private Context mContext;
    private TextView mLoadingText;
    /**
     * Ensures that only the first callback URL the session accepts posts 305. It is reset by
     * weiboLogin and by the 306 and 307 cases.
     */
    private boolean mLoginDone = false;
    /**
     * Mirrors the last setVisible call, not the root view's own visibility, so the base class's
     * show() and hide() leave it unchanged.
     */
    private boolean mVisible = false;

    /**
     * Field initializers such as mTouchListener and mHandler have already run when the constructor
     * body calls init() and setVisible(false), so both calls can use them. Without a
     * NetworkManager, LoginInfoThread skips the user-info request.
     */
    public OauthController(Context context, NetworkManager nm) {
        mNetworkManager = nm;
        mContext = context;
        init();
        setVisible(false);
    }

    public OauthController(Context context) {
        mContext = context;
        init();
        setVisible(false);
    }

    public void setNetworkManager(NetworkManager nm) {
        mNetworkManager = nm;
    }

    /**
     * Opens the SMS composer addressed to the given number with a prepared body.
     */
    private static void sendSms(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with an smsto: URI targets SMS apps. With a null number the URI carries no
        // address, and the user fills it in.
        intent.setData(Uri.parse(number != null ? "smsto:" + number : "smsto:"));
        intent.putExtra("sms_body", DrawableLoader.getText(31));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init() {
        // Builds the overlay: loading text over the area above a bottom bar, the bar itself
        // holding the SMS and cancel buttons, and a centred spinner. weiboLogin adds the web view
        // later.
        mRootLayout = new RelativeLayout(mContext);

        mLoadingText = new TextView(mContext);
        mLoadingText.setGravity(Gravity.CENTER);
        mLoadingText.setBackgroundColor(Color.WHITE);
        mLoadingText.setText(DrawableLoader.getText(87));
        mLoadingText.setTextSize(20.0f);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // ABOVE 100 ties the loading text to the bar's id set on middleLayout. The web view in
        // weiboLogin uses the same rule, so any change to that id has to be made in all three
        // places.
        layoutParams.addRule(RelativeLayout.ABOVE, 100);
        mRootLayout.addView(mLoadingText, layoutParams);

        RelativeLayout middleLayout = new RelativeLayout(mContext);
        middleLayout.setId(100);
        // Half-transparent black, alpha 128 of 255.
        middleLayout.setBackgroundColor(Color.argb(128, 0, 0, 0));

        mSmsButton = new Button(mContext);
        mSmsButton.setTextSize(14);
        mSmsButton.setBackgroundDrawable(DrawableLoader.loadDrawable("galmevel_oauthcancel_btn.png"));
        mSmsButton.setTextColor(Color.WHITE);
        mSmsButton.setText(DrawableLoader.getText(11));
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, DisplayUtil.toPixels(mContext, 36));
        // 101 must match cancelButton's id so the SMS button sits to its left.
        params.addRule(RelativeLayout.LEFT_OF, 101);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.rightMargin = DisplayUtil.toPixels(mContext, 10);
        params.topMargin = DisplayUtil.toPixels(mContext, 5);
        middleLayout.addView(mSmsButton, params);
        mSmsButton.setOnTouchListener(mTouchListener);
        mSmsButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setTitle(DrawableLoader.getText(15))
                    .setMessage(DrawableLoader.getText(18))
                    .setPositiveButton(DrawableLoader.getText(13), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The fetch runs off the UI thread; its onPostExecute then opens the
                            // SMS composer or a retry dialog.
                            new FetchCmccNumberTask().execute();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(DrawableLoader.getText(12), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // The confirmation dialog appears only when a finish listener is set and
                    // reports that the activity is still running. With no listener, the click does
                    // nothing.
                    if(mActivityFinishListener == null){
                        return;
                    }
                    if(mActivityFinishListener.isFinish()){
                        return;
                    }
                    dialog.create().show();
            }
        });

        Button cancelButton = new Button(mContext);
        cancelButton.setId(101);
        cancelButton.setTextSize(14);
        cancelButton.setSingleLine(true);
        cancelButton.setBackgroundDrawable(DrawableLoader.loadDrawable("galmevel_oauthcancel_btn.png"));
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setText(DrawableLoader.getText(12));
        params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, DisplayUtil.toPixels(mContext, 36));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.topMargin = DisplayUtil.toPixels(mContext, 5);
        params.rightMargin = DisplayUtil.toPixels(mContext, 10);
        middleLayout.addView(cancelButton, params);
        cancelButton.setOnTouchListener(mTouchListener);
        cancelButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOauthLogin();
            }
        });

        params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRootLayout.addView(middleLayout, params);
        mRootLayout.setVisibility(View.GONE);
        // Returning true consumes every touch that reaches the root, so views beneath the overlay
        // get none while it is shown.
        mRootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The progress bar is added after the bar and the loading text, so it draws above them.
        mProgressBar = new ProgressBar(mContext);
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRootLayout.addView(mProgressBar, lp);
    }

    /**
     * Nothing else in this class destroys the web view; the cancel, failure and success paths only
     * detach it and stop its loading. weiboLogin calls this after detaching the old view.
     */
    public void release() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public View getView() {
        return mRootLayout;
    }

    /**
     * Returns null before the first weiboLogin and after release.
     */
    public WebView getWebView() {
        return mWebView;
    }

    private OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only DOWN and UP swap the background image.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundDrawable(DrawableLoader.loadDrawable("galmevel_oauthcancel_btn_pressed.png"));
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundDrawable(DrawableLoader.loadDrawable("galmevel_oauthcancel_btn.png"));
            }
            // Returning false leaves the event unconsumed, so the button's click listener still
            // runs.
            return false;
        }
    };

    public boolean getVisible() {
        return mVisible;
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        // Unlike the base class, this override never calls mBackListener. It acts only while the
        // overlay is shown and a web view exists. When the page has history, it returns false and
        // leaves the key to the caller, without going back itself; otherwise it cancels the login
        // and consumes the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && mVisible && mWebView!=null) {
            if(mWebView.canGoBack()){
            } else {
                cancelOauthLogin();
                return true;
            }
        }
        return false;
    }

    @Override
    public void setVisible(boolean isVisible) {
        // Hiding ends both tracker events and removes every pending mHandler message, so a 305,
        // 306 or 307 still queued when the overlay closes is dropped. A LoginInfoThread that is
        // still running can still post afterwards.
        mVisible = isVisible;
        if (isVisible) {
            mRootLayout.setVisibility(View.VISIBLE);
        } else {
            showProgress(false);
            mRootLayout.setVisibility(View.GONE);
            EventTracker.tracker.endEvent("Sign");
            EventTracker.tracker.endEvent("playing_login");
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public interface OnOauthLoginSuccessListener {
        public void onOauthSuccess();
    }

    public interface OnOauthLoginFailedListener {
        public void onOauthFailed();
    }

    public interface OnOauthLoginCancelListener {
        public void onOauthCancel();
    }
    
    /**
     * isFinish decides whether UI that needs a live activity is shown: the SMS confirmation dialog
     * and the failure toast.
     */
    public interface OnActivityFinishListener{
    	public boolean isFinish();
    }

    /**
     * Reached from the cancel button, the back key and a denied error. It hides first, which ends
     * the tracker events and drops queued messages. It then detaches and stops the web view but
     * keeps it referenced until release or the next weiboLogin, and finally notifies the cancel
     * listener.
     */
    public void cancelOauthLogin()
    {
        setVisible(false);
        if (mWebView != null) {
            mRootLayout.removeView(mWebView);
            mWebView.stopLoading();
        }

        if (mLoginCancelListener != null) {
            mLoginCancelListener.onOauthCancel();
        }
    }

    private void showProgress(boolean isShow) {
        if (mProgressBar != null) {
            if (isShow) {
                mProgressBar.setVisibility(View.VISIBLE);
                // The web view is added after the spinner, so bringToFront keeps the spinner above
                // the page.
                mProgressBar.bringToFront();
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    public void weiboLogin(int platform){
        // Each login resets the callback guard, destroys the last login's WebView and builds a
        // fresh one.
        mLoginDone = false;
        mPlatform = platform;
        // Visibility is set before the new web view exists, so mVisible is already true when
        // LoadUrlTask checks it.
        setVisible(true);
        mRootLayout.removeView(mWebView);
        release();
        mWebView = new CustomWebView(mContext);
        mWebView.setOnPageStartedListener(mPageStartedListener);
        mWebView.setOnPageFinishedListener(mPageFinishedListener);
        mWebView.setShouldOverrideUrlLoading(mUrlOverrideListener);
        mWebView.setOnCloseWindowListener(mCloseWindowListener);
        // CookieManager is process-wide, so this clears the cookies of every WebView in the app.
        // The authorization page therefore opens with no earlier sign-in.
        CookieManager.getInstance().removeAllCookie();
        mWebView.setup();
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // ALIGN_PARENT_TOP together with ABOVE 100 makes the web view span from the top down to
        // the bottom bar.
        lp.addRule(RelativeLayout.ABOVE, 100);
        mRootLayout.addView(mWebView, lp);

        // Only platform 1 shows the SMS button, matching FetchCmccNumberTask, which reads session
        // 1.
        if(platform == 1){
            mSmsButton.setVisibility(View.VISIBLE);
        } else {
            mSmsButton.setVisibility(View.GONE);
        }

        try {
            showProgress(true);
            mLoadingText.setVisibility(View.VISIBLE);
            // For platform 5, LoadUrlTask.onPostExecute loads the URL, and a failed fetch is
            // reported from its doInBackground, not by this catch.
            if(platform == 5){
                // this platform builds its authorization url off the UI thread
                new LoadUrlTask().execute();
            } else {
                mOauthUrl = SessionManager.getInstance().getSession(platform).getAuthUrl();
                mWebView.loadUrl(mOauthUrl);
            }
        } catch (WeiboException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(307);
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private CustomWebView.OnCloseWindowListener mCloseWindowListener =
        new CustomWebView.OnCloseWindowListener() {
        // Closing the window always hides the overlay and detaches the web view. Only when a
        // cancel listener is set does it also end the "Share" event and notify that listener;
        // otherwise no callback fires.
        @Override
        public void onCloseWindow() {
            setVisible(false);
            if (mWebView != null) {
                mRootLayout.removeView(mWebView);
                mWebView.stopLoading();
            }
            if (mLoginCancelListener != null) {
                setVisible(false);
                EventTracker.tracker.endEvent("Share");
                if (mWebView != null) {
                    mRootLayout.removeView(mWebView);
                    mWebView.stopLoading();
                }
                mLoginCancelListener.onOauthCancel();
            }
        }
    };

    private CustomWebView.OnPageStartedListener mPageStartedListener =
        new CustomWebView.OnPageStartedListener() {
        @Override
        public void onPageStarted(String url) {
            // Take "...?error=access_denied": it contains both substrings, so the login is
            // cancelled. "...?error=invalid_request" posts 307 instead. Either way the early
            // return skips the loading-screen steps below.
            if (url != null) {
                if (url.contains("error=")) {
                    if (url.contains("denied")) {
                        cancelOauthLogin();
                    } else {
                        mHandler.sendEmptyMessage(307);
                    }
                    return;
                } else if(!mLoginDone) {
                    Weibo weibo = SessionManager.getInstance().getSession(mPlatform);
                    // mLoginDone stops a repeated callback URL from posting 305 twice and starting
                    // a second LoginInfoThread.
                    if (weibo.handleCallback(url)) {
                        mLoginDone = true;
                        mHandler.sendEmptyMessage(305);
                        // Loading stops so the callback page is not shown; the loading screen
                        // below stays up until 306 or 307 hides the overlay.
                        mWebView.stopLoading();
                    }
                }
            }
            // Every started page, including the first authorization page, is hidden behind the
            // loading text until onPageFinished reveals it. The soft keyboard is closed so it does
            // not stay up over the loading screen.
            mWebView.setVisibility(View.GONE);
            mLoadingText.setVisibility(View.VISIBLE);
            showProgress(true);
            ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow((mWebView.getWindowToken()), 0);
        }
    };

    private CustomWebView.OnPageFinishedListener mPageFinishedListener =
            new CustomWebView.OnPageFinishedListener() {
        @Override
        public void onPageFinished() {
            if (mWebView != null)
            {
                // Once a callback has been accepted, a finishing page is stopped and never
                // revealed.
                if (mLoginDone) {
                    mWebView.stopLoading();
                } else {
                    mLoadingText.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                    showProgress(false);
                    mWebView.requestFocus();
                }
            }
        }
    };

    private CustomWebView.ShouldOverrideUrlLoadingListener mUrlOverrideListener =
        new CustomWebView.ShouldOverrideUrlLoadingListener() {

    };

    private class LoadUrlTask extends AsyncTask<Void, Void, Void> {
        private LoadUrlTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs on a background thread and writes the shared mOauthUrl field, which
                // onPostExecute then reads on the UI thread.
                mOauthUrl = SessionManager.getInstance().getSession(mPlatform).getAuthUrl();
            } catch (WeiboException e) {
                e.printStackTrace();
                mOauthUrl = null;
                // Failure is reported only while the overlay is visible, so a login cancelled
                // during the fetch does not also report failure.
                if (mVisible) {
                    mHandler.sendEmptyMessage(307);
                }
            }

            return null;

        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mWebView != null && mOauthUrl != null) {
                // mWebView is checked because release() may have cleared it while the task ran,
                // and mOauthUrl because a failed fetch leaves none.
                mWebView.loadUrl(mOauthUrl);
            }
        }
    }

    private class FetchCmccNumberTask extends AsyncTask<Void, Void, Void> {
        private FetchCmccNumberTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            String resp = null;
            try {
                // The session for platform 1 is cast to SinaSession to get its XML response; a
                // null response leaves mCmccNumber as it was.
                resp = ((SinaSession)SessionManager.getInstance().
                    getSession(1)).getXmlResponse();

                if (resp != null) {
                    InputStream stream = new ByteArrayInputStream(resp.getBytes("UTF-8"));
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dbBuilder = dbFactory.newDocumentBuilder();
                    BufferedReader reader = 
                        new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                    InputSource is = new InputSource(reader);
                    Document doc = dbBuilder.parse(is);
                    // item(0) is null when there is no cmcc element, and an empty element has no
                    // first child. Both cases leave the field unchanged. For
                    // "<r><cmcc>N</cmcc></r>" the field becomes "N".
                    Node cmcc = doc.getElementsByTagName("cmcc").item(0);
                    if (cmcc != null && cmcc.getFirstChild() != null) {
                        mCmccNumber = cmcc.getFirstChild().getNodeValue();
                    }
                    reader.close();
                    stream.close();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }

            return null;

        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // This runs on the UI thread. A number opens the SMS composer; otherwise a dialog
            // offers a retry, which starts a new task, or a dismiss.
            if (mCmccNumber != null) {
                sendSms(mContext, mCmccNumber);
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setTitle(DrawableLoader.getText(15))
                    .setMessage(DrawableLoader.getText(19))
                    .setPositiveButton(DrawableLoader.getText(20), new CmccRetryListener(FetchCmccNumberTask.this))
                    .setNegativeButton(DrawableLoader.getText(12), new CmccDismissListener(FetchCmccNumberTask.this));

                dialog.create().show();
            }

        }
    }

    private class LoginInfoThread extends Thread
    {

        @Override
        public void run() {
            super.run();
            try {
                SessionManager.getInstance().getSession(mPlatform).prepare();
                LoginProfile lp = SessionManager.getInstance().getSession(mPlatform).profile;

                // Default avatars are set only when the profile has none: platforms 1 and 2 get
                // their own images, 3 to 5 stay null, and any other platform gets the generic
                // icon.
                if (lp.head == null) 
                {
                    switch (mPlatform) {
                        case 1: 
                            lp.head = DrawableLoader.loadDrawable("galmevel_sina_head.png");
                            break;

                        case 2: 
                            lp.head = DrawableLoader.loadDrawable("galmevel_qq_head.png");
                            break;

                        case 3:
                        case 4:
                        case 5:
                            break;

                        default:
                            lp.head = DrawableLoader.loadDrawable("galmevel_icon.png");
                            break;
                    }
                }

                SocialAccountManager.getInstance().saveAccount(mPlatform);
                // The user-info request runs only for platforms 1 and 2 when a network manager is
                // set, and openId is passed only for platform 2, read from its QqToken. Any other
                // case logs the warning and skips the request but still reports success.
                if((mPlatform == 1 || mPlatform == 2)
                        && mNetworkManager != null){
                    String openId = null;
                    if(mPlatform == 2){
                        openId = ((QqToken)SessionManager.getInstance().getSession(mPlatform).token).openId;
                    }
                    VideoApi.requestUserInfo(mNetworkManager, 
                            SessionManager.getInstance().getSession(mPlatform).appKey,
                            lp.name,
                            lp.headUrl,
                            mPlatform,
                            lp.uid,
                            SessionManager.getInstance().getSession(mPlatform).token.accessToken,
                            openId);
                } else {
                    Log.w("OAutnController", "missing network manager.");
                }
                mHandler.sendEmptyMessage(306);
                return;
            } catch (WeiboException e) {
                e.printStackTrace();
            }

            mHandler.sendEmptyMessage(307);
            return;
        }
    }

    // 305: authorization granted, 306: login finished, 307: login failed
    Handler mHandler = new Handler() {
        // Every case runs on the looper the handler was created on, even when a background thread
        // posted the message.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 305:
                    // A new thread per 305 keeps prepare() and the account save off the UI thread.
                    new LoginInfoThread().start();
                    break;
                case 307:
                    // Clearing the saved account means a failed login leaves no stored account.
                    // The listener runs before hiding, and the toast appears only while the
                    // activity is alive and text 30 exists.
                    mLoginDone = false;
                    SocialAccountManager.getInstance().clearAccount(mContext, mPlatform);
                    if (mLoginFailedListener != null) {
                        mLoginFailedListener.onOauthFailed();
                    }
                    setVisible(false);
                    if (mWebView != null) {
                        mRootLayout.removeView(mWebView);
                        mWebView.stopLoading();
                    }
                    if (mActivityFinishListener != null && !mActivityFinishListener.isFinish()) {
                        String message = DrawableLoader.getText(30);
                        if (message != null) {
                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 306:
                    // The success listener runs before setVisible(false), which removes any
                    // messages still queued.
                    mLoginDone = false;
                    if (mWebView != null) {
                        mRootLayout.removeView(mWebView);
                        mWebView.stopLoading();
                    }
                    if (mLoginSuccessListener != null) {
                        mLoginSuccessListener.onOauthSuccess();
                    }
                    setVisible(false);
                    break;
            }
        }
    };

    /**
     * Dismisses only; the task it holds is not used by onClick.
     */
    private class CmccDismissListener implements DialogInterface.OnClickListener {
        private FetchCmccNumberTask t;

        CmccDismissListener(final FetchCmccNumberTask task) {
            t = task;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    private class CmccRetryListener implements DialogInterface.OnClickListener {
        private FetchCmccNumberTask t;

        CmccRetryListener(final FetchCmccNumberTask task) {
            t = task;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A fresh task is needed because an AsyncTask instance can be executed only once.
            new FetchCmccNumberTask().execute();
            dialog.dismiss();
        }
    }

    /**
     * Any listener may be left null; every call site checks for null before calling it.
     */
    public void setOnOauthLoginSuccessListener(OnOauthLoginSuccessListener l) {
        mLoginSuccessListener = l;
    }

    public void setOnOauthLoginFailedListener(OnOauthLoginFailedListener l) {
        mLoginFailedListener = l;
    }

    public void setOnOauthLoginCancelListener(OnOauthLoginCancelListener l) {
        mLoginCancelListener = l;
    }

    public void setOnActivityFinishListener(OnActivityFinishListener l){
    	mActivityFinishListener = l;
    }
}
