/*
 * Drives one ad placeholder: it requests ad matches over HTTP, parses the XML reply into AdMatch
 * objects, loads each ad's image and shows the ads in rotation in an MMPlaceHolderView. loadAds
 * sends the request on a background thread and, on success, calls updatePlaceHolderView. That
 * method picks the next index and, through AppUtil's handler, either shows an already loaded image
 * via updateImage or first loads it on another thread. updateImage then either starts a follow-up
 * loadAds after the first ad or starts a Timer that calls updatePlaceHolderView every
 * refreshInterval milliseconds. requestId acts as a token: a request whose id differs from the
 * controller's is ignored, and the flags requesting, requestDone, showingFirst and firstLoaded
 * choose each step.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;

import com.rlm.client.android.MMPlaceHolderView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class PlaceHolderController {

	public Context context = null;
	public ViewGroup.LayoutParams layoutParams = null;
	public String placeHolderName = null;
	public AdConfig adConfig = null;
	ViewGroup container = null;
	/**
	 * Extra keywords appended after the configured ones in each ad request.
	 */
	String[] keywords = null;
	public Intent intent = null;
	/**
	 * Number of ads wanted. After a reply it becomes the number of matches received, and the timer
	 * rotates only when it is above one.
	 */
	public int adCount = 1;
	/**
	 * Rotation period in milliseconds, used both as the first delay and as the repeat interval.
	 */
	public int refreshInterval = 5000; // 5 sec
	public Timer timer = null;
	public boolean timerStarted = false;
	/**
	 * requestDone means the ads list holds a completed reply. requesting is set while a request
	 * thread runs, so loadAds will not start a second one.
	 */
	boolean requestDone = false;
	boolean requesting = false;
	public boolean hasAds = false;
	public boolean placeHolderReady = false;
	/**
	 * showingFirst marks that the list begins with an initial ad shown before any request
	 * finishes; firstLoaded becomes true once that ad has been displayed.
	 */
	public boolean showingFirst = false;
	public boolean firstLoaded = false;
	public AdMatch listener = null;
	PlaceHolderEventListener eventListener = null;
	public MMPlaceHolderView placeHolderView = null;
	/**
	 * Index of the ad on screen, or -1 before the first one is shown.
	 */
	public int currentIndex = -1;
	/**
	 * Current request token. A PlaceHolderRequest must carry this value to be served, so the first
	 * request must carry -1.
	 */
	public int requestId = -1;
	public ArrayList<AdMatch> ads = new ArrayList<AdMatch>();

	public PlaceHolderController(String placeHolderName) {
		this.placeHolderName = placeHolderName;
	}

	final int getAdsCount() {
		logDebug("GetAdsCount called");
		return this.ads.size();
	}

	public final AdMatch getAd(int index) {
		logDebug("GetAd called");
		return this.ads.get(index);
	}

	final void updatePlaceHolderView(final PlaceHolderRequest request) {
		logDebug("UpdatePlaceHolderView called");
		// Calls for a request with a stale token are dropped, which stops an old timer or thread
		// from acting after a newer loadAds. Nothing happens either when a finished request
		// returned no ads.
		if (this.placeHolderReady && request.requestId == this.requestId) {
			if ((!this.requestDone || (getAdsCount() != 0))) {
				// Without a completed reply and without a first ad to show, the ads must be
				// fetched first.
				if ((!this.requestDone && !(this.showingFirst))) {
					loadAds(request);
				} else {
					try {
						// Cycles through the list: with three ads and currentIndex 2 the index
						// goes back to 0, and with currentIndex -1 it starts at 0.
						if (this.currentIndex >= (getAdsCount() - 1)) {
							request.index = 0;
						} else {
							request.index = currentIndex + 1;
						}
						// The choice between a loaded and a missing image runs on the handler's
						// thread. An ad with no image, no image source and a resource id of -1 is
						// skipped without any action.
						AppUtil.getHandler().post(new Runnable() {

							@Override
							public final void run() {
								if (ads.get(request.index).image != null) {
									updateImage(request);
								} else if ((ads.get(request.index).imageSource != null)
										|| (ads.get(request.index).resourceId != -1)) {
									new Thread() {
										@Override
										public final void run() {
											logDebug("GetImageThead "
														+Integer.toString(request.index)
														+ " called");
											if (eventListener != null) {
												AppUtil.getHandler().post(new Runnable() {
													@Override
													public final void run() {
														// the event listener is not called here
													}
												});
											}
											try {
												AdMatch ad = getAd(request.index);
												// Image sources are tried in this order: a resource
												// id of 0 or more, a file: URI outside the assets,
												// an asset path or bare name, and finally an http or
												// https URL opened with the configured timeout.
												if (ad.resourceId >= 0) {
													ad.image = BitmapFactory.decodeResource(AppUtil.getContext()
																	.getResources(), ad.resourceId);
												} else if ((ad.imageSource.indexOf("file:") == 0)
													&& (ad.imageSource.indexOf("file:///android_asset/") == -1)) {
													ad.image = BitmapFactory
																	.decodeFile(Uri.parse(ad.imageSource).getPath());
												} else if ((ad.imageSource
																.indexOf("http://") != 0)
													&& (ad.imageSource
																.indexOf("https://") != 0)) {
													String imageSource = ad.imageSource;
													if (imageSource
																	.indexOf("file:///android_asset/") == 0) {
														imageSource = imageSource
																	.substring(22);
													}
													InputStream asset = AppUtil.getContext()
																					.getAssets()
																					.open(imageSource);
													try {
														ad.image = BitmapFactory
																	.decodeStream(asset);
													} finally {
														asset.close();
													}
												} else {
													URL imageUrl = new URL(
																	ad.imageSource);
													URLConnection conn = imageUrl
																	.openConnection();
													conn.setConnectTimeout(adConfig
																	.getSettings()
																	.getTimeout());
													conn.setReadTimeout(adConfig
																	.getSettings()
																	.getTimeout());
													conn.connect();
													InputStream is = conn
																	.getInputStream();
													BufferedInputStream bis = new BufferedInputStream(
																	is);

													try {
														ad.image = BitmapFactory
																	.decodeStream(bis);
													} finally {
														bis.close();
													}
												}
												// The view is updated on the handler's thread once
												// the bitmap has been decoded.
												AppUtil.getHandler().post( new Runnable() {
														@Override
														public final void run() {
														updateImage(request);
														}
												} );
												if (eventListener != null) {
													AppUtil.getHandler().post( new Runnable() {
															@Override
															public final void run() {
															// the event listener is not called here
															}
													} );
												}
											} catch (Exception ex) {
												if (ex instanceof SocketTimeoutException) {
													notifyTimeout();
												} else if (eventListener != null) {
													AppUtil.getHandler().post(new Runnable() {
														@Override
														public final void run() {
																	// the event listener is not called here
														}
													});
												}
												PlaceHolderController.logException(ex);
												try {
													// The failed ad is dropped from the list. If it was
													// the first ad and had not yet been shown, a full
													// request replaces it; otherwise the next ad is
													// tried through updatePlaceHolderView.
													ads.remove(request.index);
													if (showingFirst && !firstLoaded) {
														firstLoaded = false;
														showingFirst = false;
														loadAds(request);
													} else {
														AppUtil.getHandler().post(new Runnable() {
															@Override
															public final void run() {
																updatePlaceHolderView(request);
															}
														});
													}
												} catch (Exception ex1) {
													PlaceHolderController.logException(ex1);
												}
											}
										}
									}.start();
								}
							}
						});
					} catch (Exception ex) {
						PlaceHolderController.logException(ex);
					}
				}
			}
		}
	}

	/**
	 * Starts a new request only when none is running and the token matches. The token is then
	 * advanced and written back into the request, so this same request object stays current for
	 * later callbacks, while other holders of the old token are ignored.
	 */
	public final void loadAds(final PlaceHolderRequest request) {
		if (!this.requesting && request.requestId == this.requestId) {
			logDebug("LoadAds called");
			this.requestId += 1;
			request.requestId = this.requestId;
			// With a completed reply, or with a first ad still to be displayed, the existing list
			// is shown instead of fetching new ads.
			if ((this.requestDone) || ((this.showingFirst) && (!this.firstLoaded))) {
				AppUtil.getHandler().post( new Runnable() {
					public final void run() {
						updatePlaceHolderView(request);
					}
				} );
			} else {
				new Thread() {
					@Override
					public final void run() {
						logDebug("SendAdRequest called");
						requesting = true;
						try {
							// Joins the configured keywords and then the controller's own with
							// commas, e.g. {"a","b"} and {"c"} give "a,b,c".
							String keyword = "";
							if (adConfig.getKeywords() != null) {
								String[] arrKeyword = adConfig.getKeywords();
								String key = "";
								for (int i = 0; i < arrKeyword.length; i++) {
									key = arrKeyword[i];
									if (keyword.length() > 0) {
										keyword += ",";
									}
									keyword += key;
								}
							}

							if (keywords != null) {
								String[] kws = keywords;
								String keywordStr = "";
								for (int i = 0; i < kws.length; i++) {
									keywordStr = kws[i];
									if (keyword.length() > 0) {
										keyword += ",";
									}
									keyword += keywordStr;
								}
							}

							int adContainerWidth = 0;
							// Width is taken from the layout params, then the container, then the
							// view, and from the screen resolution only when the result is still
							// 0.
							if (layoutParams != null) {
								adContainerWidth = layoutParams.width;
								// MATCH_PARENT and WRAP_CONTENT are markers, not
								// sizes, so the container's measured width is used when there is a
								// container.
								if ((adContainerWidth == ViewGroup.LayoutParams.MATCH_PARENT)
													|| (adContainerWidth == ViewGroup.LayoutParams.WRAP_CONTENT)) {
									if (container != null) {
											adContainerWidth = container
																	.getWidth();
									}
								}
							} else if (container != null) {
								adContainerWidth = container.getWidth();
							} else if (placeHolderView != null) {
								adContainerWidth = placeHolderView.getWidth();
							}

							// The screen resolution is read as width x height for portrait, so
							// landscape takes the second value as the width, e.g. "480x800" gives
							// 800 wide and 480 high.
							if (adContainerWidth == 0) {
								if ("landscape".equals(adConfig.getSettings().getOrientation())) {
									adContainerWidth = parseDimension(false);
								} else {
									adContainerWidth = parseDimension(true);
								}
							}

							int adContainerHeight = 0;
							if (layoutParams != null) {
								adContainerHeight = layoutParams.height;
								if ((adContainerHeight == ViewGroup.LayoutParams.MATCH_PARENT)
													|| (adContainerHeight == ViewGroup.LayoutParams.WRAP_CONTENT)) {
									if (container != null) {
										adContainerHeight = container
																	.getHeight();
									}
								}
							} else if (container != null) {
								adContainerHeight = container.getHeight();
							} else if (placeHolderView != null) {
								adContainerHeight = placeHolderView
																.getHeight();
							}
							if (adContainerHeight == 0) {
								if ("landscape".equals(adConfig.getSettings().getOrientation())) {
									adContainerHeight = parseDimension(true);
								} else {
									adContainerHeight = parseDimension(false);
								}
							}

							String adContainerResolution = Integer
															.toString(adContainerWidth)
															+ "x"
															+ Integer
																			.toString(adContainerHeight);
							// The first ad does not count as existing, because it is replaced when
							// the reply arrives.
							int existingAds = getAdsCount();
							if (showingFirst) {
								existingAds--;
							}

							// multiMatch is sent whenever the number still wanted is not 1, e.g.
							// adCount 3 with one existing ad sends multiMatch=2. The keyword
							// parameter is omitted when the keyword string is empty.
							String url = adConfig.getServiceUrl("AdRequest")
															+ "&placeHolderName="
															+ URLEncoder
																			.encode(placeHolderName)
															+ "&adContainerResolution="
															+ URLEncoder
																			.encode(adContainerResolution)
															+ ("".equals(keyword) ? ""
																			: ( "&keyword=" + URLEncoder
																											.encode(keyword) ))
															+ (adCount
																			- existingAds == 1 ? ""
																			: "&multiMatch="
																							+ URLEncoder
																											.encode(Integer
																															.toString(adCount
																																			- existingAds)))
															+ "&eventName=impression";
							logDebug("requestUrl=" + url);
							HttpGet httpGet = new HttpGet(url);
							httpGet.addHeader("mmbridge_api_version",
														"MMBridgeAndroidAPI / 1.2");

							BasicHttpParams params = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(params,
														adConfig.getSettings().getTimeout());
							HttpConnectionParams
														.setSoTimeout(params,
																	adConfig.getSettings()
																					.getTimeout());
							HttpClient client = new DefaultHttpClient(params);
							HttpResponse response = client.execute(httpGet);
							int statusCode = response.getStatusLine()
														.getStatusCode();
							// A non-OK status is only logged; the body is still read and parsed.
							if (statusCode != HttpStatus.SC_OK) {
								PlaceHolderController
																.logError("SendAdRequest error code: "
																				+ Integer.toString(statusCode));
							}
							InputStream is = response.getEntity().getContent();
							String result = "";
							BufferedReader reader = new BufferedReader(
															new InputStreamReader(is));

							// Lines are joined without separators, so line breaks in the reply are
							// lost.
							for (String line = reader.readLine(); line != null; line = reader
															.readLine()) {
								result += line;
							}
							logDebug("SendAdRequest result: " + result);
							// A body of exactly "false" means no match: requesting is cleared so a
							// later loadAds may request again. With no listener the view is hidden.
							if (result.equals("false")) {
								logDebug("No Match for Ad Request !!!");
								requesting = false;
								if (listener == null) {
									AppUtil.getHandler().post(new Runnable() {
										@Override
										public final void run() {
												placeHolderView
														.setVisibility(MMPlaceHolderView.INVISIBLE);
										}
									});
								}
							} else {
								ArrayList matchList = new ArrayList();
								AdXmlParser parser = new AdXmlParser();
								ByteArrayInputStream xml = new ByteArrayInputStream(
																result.getBytes());
								// AdXmlParser's handler fills matchList and receives this
								// controller as its adConfig.
								parser.matches = matchList;
								parser.adConfig = PlaceHolderController.this;
								try {
									SAXParserFactory spf = SAXParserFactory.newInstance();
									// the handler reads names through localName
									spf.setNamespaceAware(true);
									// external entities are not resolved
									spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
									spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
									SAXParser sp = spf.newSAXParser();
									sp.parse(xml, parser.new MatchHandler());
								} catch (Exception ex) {
									throw ex;
								}
								// If another loadAds advanced the token while this reply was in
								// flight, the reply is discarded and both flags are cleared.
								if (request.requestId != requestId) {
									requestDone = false;
									requesting = false;
								} else {
									// The loop walks backwards so that removals do not shift the
									// indices still to be visited. Ads already shown stay in the
									// list; unshown ones are replaced by the new matches.
									for (int i = getAdsCount() - 1; i >= 0; i--) {
										if (!getAd(i).shown) {
											logDebug("RemoveAd called");
											getAd(i).owner = null;
											ads.remove(i);
										}
									}
									Iterator iter = matchList.iterator();
									while( iter.hasNext() ) {
										AdMatch adMatch = (AdMatch) iter.next();
										logDebug("AddAd called");
										adMatch.owner = PlaceHolderController.this;
										ads.add(adMatch);
									}
									// adCount now reflects the reply, which decides whether
									// runTimer rotates.
									adCount = matchList.size();
									requestDone = true;
									requesting = false;
									updatePlaceHolderView(request);
								}
							}
						} catch (Exception ex) {
							// Any failure, including a parse error, hides the view when no
							// listener is set and clears both flags, so a later loadAds can retry.
							if (ex instanceof SocketTimeoutException) {
								notifyTimeout();
							}
							if (listener == null) {
								AppUtil.getHandler().post(new Runnable() {
									@Override
									public final void run() {
													placeHolderView
																	.setVisibility(MMPlaceHolderView.INVISIBLE);
									}
								});
							}
							requesting = false;
							requestDone = false;
							PlaceHolderController.logException(ex);
						}
					}
				}.start();
			}
		}
	}

	/**
	 * Reads one side of the configured screen resolution "WxH", e.g. "480x800" gives 480 for the
	 * width and 800 otherwise. A non-numeric part yields 0.
	 */
	final int parseDimension(boolean isWidth) {
		int result = 0;
		String sizeStr = adConfig.getSettings().getScreenResolution();
		StringTokenizer tokenizer = new StringTokenizer(sizeStr, "x");
		String strSize = null;
		if (tokenizer.hasMoreTokens()) {
			if (isWidth) {
				strSize = tokenizer.nextToken();
			} else {
				strSize = tokenizer.nextToken();
				strSize = tokenizer.nextToken();
			}
		}
		if (strSize != null) {
			try {
				result = Integer.parseInt(strSize);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	final void updateImage(PlaceHolderRequest request) {
		logDebug("UpdateImage " + Integer.toString(request.index) + " called");
		// Once the first ad has been shown and real ads have arrived, the first ad is removed from
		// position 0. The index shifts down so it still points at the same ad, e.g. 1 becomes 0.
		if (showingFirst && firstLoaded && (this.ads.size() > 1)) {
			firstLoaded = false;
			showingFirst = false;
			this.ads.remove(0);
			this.currentIndex = --request.index;
		} else {
			this.currentIndex = request.index;
		}
		try {
			// Showing is skipped only when the ad has no image and the view is not visible.
			if ((getAd(this.currentIndex).image != null)
							|| (placeHolderView.getVisibility() == MMPlaceHolderView.VISIBLE)) {
				int adCount = this.adCount;
				if (showingFirst) {
					// While the first ad is on screen, the view is told there is only one ad.
					adCount = 1;
				}
				placeHolderView.showAd(getAd(this.currentIndex), adCount);
			}
		} catch (Exception ex) {
			PlaceHolderController.logException(ex);
		}
		// After the first ad is displayed, the real ads are requested; in every other case
		// rotation starts.
		if (showingFirst && !firstLoaded) {
			firstLoaded = true;
			loadAds(request);
		} else {
			runTimer(request);
		}
	}

	/**
	 * Creates at most one Timer per controller, and only when more than one ad is available. The
	 * timer runs updatePlaceHolderView on its own thread, and that method posts view work to the
	 * handler.
	 */
	public final void runTimer(final PlaceHolderRequest request) {
		logDebug("RunTimer called");
		if (this.adCount > 1) {
			if (this.timer == null) {
				this.timer = new Timer();
				this.timer.schedule(new TimerTask() {

					@Override
					public final void run() {
						updatePlaceHolderView(request);
					}
				}, this.refreshInterval, this.refreshInterval);
			}
		}
	}

	final void notifyTimeout() {
		if (eventListener != null) {
			AppUtil.getHandler().post( new Runnable() {
				@Override
				public final void run() {
					// the event listener is not called here
				}
			} );
		}
	}

	public final void notifyEvent(final String eventName) {
		if (eventListener != null) {
			AppUtil.getHandler().post( new Runnable() {
				@Override
				public final void run() {
					// the event listener is not called here
				}
			} );
		}
	}

	/**
	 * Logs only when debugging is enabled in the settings. Any exception, such as one from a null
	 * adConfig, is swallowed.
	 */
	public final void logDebug(String message) {
		try {
			if (adConfig.getSettings().isDebugEnabled() && message != null) {
				Log.d("MMPlaceHolder", message);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Logs the exception's message, or its toString when the message is null.
	 */
	public static void logException(Exception ex) {
		try {
			PlaceHolderController.logError(ex.getMessage() == null ? ex
												.toString() : ex.getMessage());
		} catch (Exception ex1) {
		}
	}

	static void logError(String message) {
		try {
			Log.e("MMPlaceHolder", message);
		} catch (Exception ex) {
		}
	}
}
