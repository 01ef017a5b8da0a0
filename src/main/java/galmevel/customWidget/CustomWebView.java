/*
 * Turns WebView's client callbacks into four optional listeners. The constructor installs one
 * WebViewClient and one WebChromeClient, and both read the listener fields at each callback. So
 * listeners can be set or swapped at any time, and a null one leaves the default behaviour.
 * Calling setWebViewClient or setWebChromeClient again would cut these listeners off.
 */
package galmevel.customWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that reports page starts, page finishes, url loads and window closes to the listeners
 * set on it. setup() turns JavaScript on for sign-in pages.
 */
public class CustomWebView extends WebView
{
  private OnPageStartedListener pageStartedListener;
  private OnPageFinishedListener pageFinishedListener;
  private ShouldOverrideUrlLoadingListener urlLoadingListener;
  private OnCloseWindowListener closeWindowListener;

  public CustomWebView(Context context)
  {
    super(context);
    setWebViewClient(new WebViewClient()
    {
      public void onPageStarted(WebView view, String url, Bitmap favicon)
      {
        // The base handling runs before the listener hears of the page start.
        super.onPageStarted(view, url, favicon);
        if (pageStartedListener != null)
          pageStartedListener.onPageStarted(url);
      }

      public void onPageFinished(WebView view, String url)
      {
        super.onPageFinished(view, url);
        if (pageFinishedListener != null)
          pageFinishedListener.onPageFinished();
      }

      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        if (urlLoadingListener != null)
          return urlLoadingListener.shouldOverrideUrlLoading(url);
        // With no listener, the url loads in this view.
        return false;
      }
    });
    setWebChromeClient(new WebChromeClient()
    {
      // Runs when page script asks to close the window, for example with window.close().
      public void onCloseWindow(WebView window)
      {
        super.onCloseWindow(window);
        if (closeWindowListener != null)
          closeWindowListener.onCloseWindow();
      }
    });
  }

  public void setup()
  {
    // JavaScript is off in a WebView by default, so call this before loading pages that need
    // script.
    getSettings().setJavaScriptEnabled(true);
  }

  public void setOnPageStartedListener(OnPageStartedListener listener)
  {
    this.pageStartedListener = listener;
  }

  public void setOnPageFinishedListener(OnPageFinishedListener listener)
  {
    this.pageFinishedListener = listener;
  }

  public void setShouldOverrideUrlLoading(ShouldOverrideUrlLoadingListener listener)
  {
    this.urlLoadingListener = listener;
  }

  public void setOnCloseWindowListener(OnCloseWindowListener listener)
  {
    this.closeWindowListener = listener;
  }

  public static abstract interface OnPageStartedListener
  {
    public abstract void onPageStarted(String url);
  }

  public static abstract interface OnPageFinishedListener
  {
    public abstract void onPageFinished();
  }

  public static abstract interface OnCloseWindowListener
  {
    public abstract void onCloseWindow();
  }

  /**
   * By default the web view loads every url itself; a subclass may take some over by returning
   * true.
   */
  public static abstract class ShouldOverrideUrlLoadingListener
  {
    public boolean shouldOverrideUrlLoading(String url)
    {
      return false;
    }
  }
}
