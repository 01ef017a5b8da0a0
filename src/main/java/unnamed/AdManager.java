/*
 * Turns the ad service's JSON replies into ad model objects. loadAds fetches every ad kind at once
 * through AdApi.getAllAds and hands each DATA section to a parser. Each parser walks the section's
 * keys to build LoadingAd, ImageAd, FloatingAd or ThirdPlatform items, and loadAds stamps every
 * loading, image and floating ad with the reply's statistic URL. getImageAd builds one ImageAd for
 * a video through AdApi.checkAd and may follow its LOCATION URL for contact details. The report
 * methods send hit and exposure events through AdApi.sendStatistic, and appendVideoParams adds a
 * video id and the shared device fields to an existing URL.
 */
package unnamed;

import android.net.Uri;
import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdManager {
	public static ImageAd getImageAd(ProgramInfo adRequest,
			NetworkManager requestHandler) throws JSONException, AdException {
		ImageAd imageAd = null;

		// No reply gives AdException(null), and a CODE other than SUCCESS gives an AdException
		// carrying the whole reply text. A missing CODE or DATA key throws JSONException to the
		// caller.
		final JSONObject response = AdApi.checkAd(adRequest.videoId,
				requestHandler);
		if (response == null) {
			throw new AdException(null);
		}
		if (!response.getString("CODE").equals("SUCCESS")) {
			throw new AdException(response.toString());
		}
		final JSONObject dataObject = response.getJSONObject("DATA");
		if (dataObject != null) {
			imageAd = new ImageAd();
			// Each of these keys is required: getInt, getString, getDouble and getLong throw
			// JSONException when the key is missing or cannot be converted, and that aborts the
			// method.
			imageAd.position = dataObject.getInt("POSITION");
			imageAd.type = dataObject.getString("TYPE");
			imageAd.iconUrl = dataObject.getString("ICON");
			imageAd.zoom = dataObject.getDouble("ZOOM");
			imageAd.location = dataObject.getString("LOCATION");
			imageAd.showTime = dataObject.getLong("SHOWTIME");
			imageAd.duration = dataObject.getInt("DURATION");

			// THIRDSTA and THIRDCLICK are optional and leave their fields unset when absent.
			if (dataObject.has("THIRDSTA")) {
				imageAd.thirdStat = dataObject.getString("THIRDSTA");
			}
			if (dataObject.has("THIRDCLICK")) {
				imageAd.thirdClick = dataObject.getString("THIRDCLICK");
			}

			try {
				// BUYTYPE arrives as a string. If it is missing, the JSONException leaves the
				// method; non-numeric text is only logged and leaves buyType as it was.
				imageAd.buyType = Integer.parseInt(dataObject
						.getString("BUYTYPE"));

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			try {
				// The test for "icon=" ignores case but getQueryParameter does not. So
				// "...?icon=a.png" gives the name "a.png", while "...?ICON=a.png" yields null here
				// and ends in the fallback name.
				if (imageAd.iconUrl != null
						&& imageAd.iconUrl.toLowerCase().contains("icon=")) {
					final Uri uri = Uri.parse(imageAd.iconUrl);
					imageAd.name = uri.getQueryParameter("icon"); // icon
				}
				// For buyType 1 the follow-up reply's DATA.ad_tel becomes phoneNum; for 2,
				// ad_mcode becomes phoneNum and ad_mcon becomes messageDef. A null reply or a CODE
				// other than SUCCESS leaves them unset.
				if (imageAd.buyType > 0 && imageAd.location != null) {
					final JSONObject adObject = AdApi.fetchByUrl(
							imageAd.location, requestHandler);
					if (imageAd.buyType == 1) {
						if (adObject != null
								&& adObject.getString("CODE").equals("SUCCESS")) {
							final JSONObject messageObject = adObject
									.getJSONObject("DATA");
							if (messageObject != null) {
								imageAd.phoneNum = messageObject
										.getString("ad_tel");
							}
						}
					} else if (imageAd.buyType == 2) {
						if (adObject != null
								&& adObject.getString("CODE").equals("SUCCESS")) {
							final JSONObject messageObject = adObject
									.getJSONObject("DATA");
							if (messageObject != null) {
								imageAd.phoneNum = messageObject
										.getString("ad_mcode");
								imageAd.messageDef = messageObject
										.getString("ad_mcon");
							}
						}
					}
				}

				// Any exception in this block lands in the catch below, including a JSON error
				// from the LOCATION reply. In that case a name already taken from the icon
				// parameter is replaced by the fallback as well.
				if (imageAd.name == null || imageAd.name.length() <= 0) {
					throw new Exception("can get adname");
				}
			} catch (Exception e) {
				// Fallback name is the last five characters of iconUrl (all of a shorter one)
				// plus ".jpg", so ".../ad/12345" gives "12345.jpg".
				if (imageAd.iconUrl != null)
					imageAd.name = imageAd.iconUrl.substring(Math.max(0, imageAd.iconUrl
							.length() - 5)) + ".jpg";
			}
		}
		return imageAd;
	}

	public static void reportAdHit(NetworkManager requestHandler,
			String statisticUrl, String cpId, String videoId, String icon,
			int time, String thistime) {
		// The parsed reply from sendStatistic is discarded, so the caller never learns whether the
		// report succeeded.
		AdApi.sendStatistic(requestHandler, "adhit", statisticUrl, cpId,
				videoId, icon, time, thistime);
	}

	public static void reportExposure(NetworkManager requestHandler,
			String statisticUrl, String cpId, String videoId, String icon,
			int time, String thistime) {
		// Works like reportAdHit but with action "adexposure".
		AdApi.sendStatistic(requestHandler, "adexposure", statisticUrl, cpId,
				videoId, icon, time, thistime);
	}

	public static AdResponse loadAds(NetworkManager requestHandler)
			throws AdException {
		JSONObject responseObject = null;
		String statisticUrl = null;
		// Any exception from the request, not only a JSON one, is logged and then handled as the
		// null-reply case below.
		try {
			responseObject = AdApi.getAllAds(requestHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (responseObject == null) {
			throw new AdException(null);
		}
		AdResponse model = null;
		try {
			// This AdException is not caught by the JSONException handler, so it reaches the
			// caller; a missing CODE key is caught instead and gives null.
			if (!responseObject.getString("CODE").equals("SUCCESS")) {
				throw new AdException(responseObject.toString());
			}
			model = new AdResponse();
			final JSONObject dataObject = responseObject.getJSONObject("DATA");
			if (dataObject != null) {
				// STATISTURL is required; without it the JSONException handler makes loadAds
				// return null rather than throw.
				statisticUrl = dataObject.getString("STATISTURL");
				model.statisticUrl = statisticUrl;
				// Each section is optional. A section whose parser returns null leaves that list
				// field null while the other sections still load.
				if (dataObject.has("LOADING")) {
					final JSONObject loadingObject = dataObject
							.getJSONObject("LOADING");
					if (loadingObject != null) {
						final ArrayList<LoadingAd> loadingAds = parseLoading(loadingObject);
						if (loadingAds != null) {
							for (LoadingAd loadingAd : loadingAds) {
								loadingAd.statisticUrl = statisticUrl;
							}

							model.loadingAds = loadingAds;
						}
					}
				}
				if (dataObject.has("ADIMAGE")) {
					final JSONObject imageObject = dataObject
							.getJSONObject("ADIMAGE");
					if (imageObject != null) {
						final ArrayList<ImageAd> imageAds = parseImageAds(imageObject);
						if (imageAds != null) {
							for (ImageAd imageAd : imageAds) {
								imageAd.statisticUrl = statisticUrl;
							}
							model.imageAds = imageAds;
						}
					}
				}
				if (dataObject.has("FLOATING")) {
					final JSONObject floatingObject = dataObject
							.getJSONObject("FLOATING");
					if (floatingObject != null) {
						final ArrayList<FloatingAd> floatingAds = parseFloatingAds(floatingObject);
						if (floatingAds != null) {
							for (FloatingAd floatingAd : floatingAds) {
								floatingAd.statisticUrl = statisticUrl;
							}
							model.floatingAds = floatingAds;
						}
					}
				}
				if (dataObject.has("THIRDS")) {
					final JSONObject thirdObject = dataObject
							.getJSONObject("THIRDS");
					if (thirdObject != null) {
						// Third platform entries do not receive the statistic URL.
						final ArrayList<ThirdPlatform> thirdPlatforms = parseThirdPlatforms(thirdObject);
						if (thirdPlatforms != null) {
							model.thirdPlatforms = thirdPlatforms;
						}
					}
				}

			}
		} catch (JSONException e) {
			// A JSON error anywhere in DATA discards the partly filled model, so the caller gets
			// null, not an exception.
			model = null;
		}
		return model;
	}

	private static ArrayList<LoadingAd> parseLoading(JSONObject loadingObject) {
		// Every key of the LOADING object must map to a complete ad object. Any failure on one
		// entry, from a missing key to a bad number, turns the whole result into null.
		ArrayList<LoadingAd> results = null;
		try {
			results = new ArrayList<LoadingAd>();
			final Iterator<String> keys = loadingObject.keys();
			while (keys.hasNext()) {
				JSONObject jsonObject = loadingObject
						.getJSONObject(keys.next());
				if (jsonObject != null) {
					LoadingAd loadingAd = new LoadingAd();
					loadingAd.iconUrl = jsonObject.getString("ICON"); // icon
																		// url
					loadingAd.name = URLUtil.guessFileName(loadingAd.iconUrl,
							null, null); // icon name
					loadingAd.locationUrl = jsonObject.getString("LOCATION"); // locatin
																				// url
					final String endt = jsonObject.getString("ENDTIME"); // ad
																			// end
																			// time
					long nowTime = System.currentTimeMillis();
					// ENDTIME is a count of seconds from now, so "3600" read at time T gives an
					// absolute endTime of T + 3,600,000 milliseconds.
					nowTime += Long.parseLong(endt) * 1000;
					loadingAd.endTime = nowTime;
					loadingAd.position = jsonObject.getInt("POSITION");
					loadingAd.params = jsonObject.getString("PARAMS");
					if (jsonObject.has("THIRDCLICK")) {
						loadingAd.thirdClick = jsonObject
								.getString("THIRDCLICK");
					}
					if (jsonObject.has("THIRDSTA")) {
						loadingAd.thirdStat = jsonObject.getString("THIRDSTA");
					}
					loadingAd.videoIds = jsonObject.getString("VIDEOIDS");
					// DURATION is a string in the reply and is parsed to int here; non-numeric
					// text discards the whole list.
					loadingAd.duration = Integer.parseInt(jsonObject
							.getString("DURATION"));

					results.add(loadingAd);
				}
			}
		} catch (Exception e) {
			results = null;
		}
		return results;
	}

	private static ArrayList<ImageAd> parseImageAds(JSONObject imageObject) {
		// Builds one ImageAd per ADIMAGE key with the same required fields as getImageAd, but
		// reads no BUYTYPE and does no LOCATION fetch. As in parseLoading, one bad entry makes the
		// result null.
		ArrayList<ImageAd> resultImageAd = null;
		try {
			resultImageAd = new ArrayList<ImageAd>();
			final Iterator<String> keys = imageObject.keys();
			while (keys.hasNext()) {
				JSONObject json = imageObject.getJSONObject(keys.next());
				if (json != null) {
					ImageAd imageAd = new ImageAd();
					imageAd.position = json.getInt("POSITION");
					imageAd.type = json.getString("TYPE");
					imageAd.iconUrl = json.getString("ICON"); // icon url
					imageAd.zoom = json.getDouble("ZOOM");
					imageAd.location = json.getString("LOCATION");
					imageAd.showTime = json.getLong("SHOWTIME");
					imageAd.duration = json.getInt("DURATION");

					if (json.has("THIRDCLICK")) {
						imageAd.thirdClick = json.getString("THIRDCLICK");
					}
					if (json.has("THIRDSTA")) {
						imageAd.thirdStat = json.getString("THIRDSTA");
					}
					try {
						if (imageAd.iconUrl != null
								&& imageAd.iconUrl.toLowerCase().contains(
										"icon=")) {
							final Uri uri = Uri.parse(imageAd.iconUrl);
							imageAd.name = uri.getQueryParameter("icon"); // icon
																			// name
						}
						// A missing or empty icon parameter falls through to the catch. There the
						// name becomes the last five characters of iconUrl plus ".jpg", as in
						// getImageAd.
						if (imageAd.name == null || imageAd.name.length() <= 0) {
							throw new Exception("can get adname");
						}
					} catch (Exception e) {
						if (imageAd.iconUrl != null)
							imageAd.name = imageAd.iconUrl
									.substring(Math.max(0, imageAd.iconUrl.length() - 5))
									+ ".jpg";
					}
					// VIDEOIDS is read only after the name step, and its absence still makes the
					// whole list null.
					imageAd.videoIds = json.getString("VIDEOIDS");// videoids
					resultImageAd.add(imageAd);
				}
			}
		} catch (Exception e) {
			resultImageAd = null;
		}
		return resultImageAd;
	}

	private static ArrayList<FloatingAd> parseFloatingAds(
			JSONObject floatingObject) {
		// Uses the same all-or-nothing rule as the other parsers. One FLOATING entry missing ICON,
		// LOCATION, ENDTIME, PARAMS, FREQUENCY or VIDEOIDS makes the result null.
		ArrayList<FloatingAd> resultFloatingAd = null;
		try {
			resultFloatingAd = new ArrayList<FloatingAd>();
			final Iterator<String> keys = floatingObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// The loop stops at the first key the object does not contain.
				if (!floatingObject.has(key)) {
					break;
				}
				JSONObject json = floatingObject.getJSONObject(key);
				if (json != null) {
					FloatingAd floatingAd = new FloatingAd();
					floatingAd.adUrl = json.getString("ICON"); // icon url
					if (floatingAd.adUrl != null) {
						floatingAd.name = URLUtil.guessFileName(
								floatingAd.adUrl, null, null); // icon name
					}
					floatingAd.locationUrl = json.getString("LOCATION"); // locatin
																			// url
					final String endt = json.getString("ENDTIME"); // ad end time
					long nowTime = System.currentTimeMillis();
					// Uses the same seconds-from-now rule as parseLoading: ENDTIME "60" gives now
					// plus 60,000 ms.
					nowTime += Long.parseLong(endt) * 1000;
					floatingAd.endTime = nowTime;
					// Every parsed floating ad gets TYPE_CHANNEL.
					floatingAd.type = AdManager.TYPE_CHANNEL;

					if (json.has("THIRDCLICK")) {
						floatingAd.thirdClick = json.getString("THIRDCLICK");
					}
					if (json.has("THIRDSTA")) {
						floatingAd.thirdStat = json.getString("THIRDSTA");
					}
					floatingAd.params = json.getString("PARAMS");
					String frequency = json.getString("FREQUENCY");
					if (frequency != null) {
						// FREQUENCY has the form "count:time", so "3:600" gives frequencyMaxSize 3
						// and frequencyTime 600. Any other number of parts leaves both at 0, and
						// non-numeric parts discard the whole list.
						String[] strings = frequency.split(":");
						if (strings != null && strings.length == 2) {
							floatingAd.frequencyMaxSize = Integer
									.parseInt(strings[0]);
							floatingAd.frequencyTime = Long
									.parseLong(strings[1]);
						}
					}

					floatingAd.videoIds = json.getString("VIDEOIDS");// videoids
					resultFloatingAd.add(floatingAd);
				}
			}
		} catch (Exception e) {
			resultFloatingAd = null;
		}
		return resultFloatingAd;
	}

	private static ArrayList<ThirdPlatform> parseThirdPlatforms(
			JSONObject thirdObject) {
		// Each THIRDS key becomes cpId and its value, read as a string, becomes adPlatform. An
		// entry whose value cannot be read is logged and skipped instead of failing the list, so
		// this never returns null.
		ArrayList<ThirdPlatform> resultAdThirdPlatforms = new ArrayList<ThirdPlatform>();
		final Iterator<String> keys = thirdObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (!thirdObject.has(key)) {
				break;
			}
			final ThirdPlatform thirdPlatform = new ThirdPlatform();
			try {
				thirdPlatform.cpId = key; // adid
				thirdPlatform.adPlatform = thirdObject.getString(key); // ad
																				// platform
				resultAdThirdPlatforms.add(thirdPlatform);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultAdThirdPlatforms;
	}

	/**
	 * Result holder of loadAds, which fills only loadingAds, imageAds, floatingAds, thirdPlatforms
	 * and statisticUrl. A list stays null when its section is absent or fails to parse.
	 */
	public static final class AdResponse {
		public ArrayList<LoadingAd> loadingAds;

		public ArrayList<ImageAd> imageAds;

		public ArrayList<FloatingAd> cornerAds;

		public ArrayList<FloatingAd> floatingAds;

		public ArrayList<FloatingAd> bottomAds;

		public ArrayList<FloatingAd> pauseAds;

		public ArrayList<FloatingAd> tabAds;

		public ArrayList<FloatingAd> pageAds;

		public ArrayList<ThirdPlatform> thirdPlatforms;

		public ArrayList<BannerAd> banners;

		public ArrayList<CoupletAd> couplets;

		public ArrayList<PopupAd> endings;

		public ArrayList<ContentAd> titles;

		public ArrayList<IconAd> logos;

		/**
		 * Package-private copy of DATA.STATISTURL, also stamped on each loading, image and
		 * floating ad.
		 */
		String statisticUrl;
	}

	public static final int TYPE_CP = 1;

	/**
	 * This is the value parseFloatingAds stores in FloatingAd.type.
	 */
	public static final int TYPE_CHANNEL = 2;

	public static String appendVideoParams(String url, int videoId) {
		// Adds videoid plus the shared fields from buildParams to url; url must not be null, since
		// lastIndexOf is called on it.
		HashMap<String, String> appendParams = new HashMap<String, String>();
		appendParams.put("videoid", "" + videoId);
		String params = AdApi.buildParams(appendParams);

		String result = url;
		// When url already has a query, the leading "?" of params becomes "&": "page?x=1" plus
		// "?videoid=7&..." gives "page?x=1&videoid=7&...". Encoded values cannot hold a raw "?",
		// so only that one changes. If buildParams returned "", url comes back unchanged.
		if (url.lastIndexOf('?') != -1) {
			params = params.replace('?', '&');
		}
		result += params;

		return result;
	}

}
