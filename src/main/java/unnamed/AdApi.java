/*
 * Builds GET request URLs for an ad service and turns each reply into a JSONObject. Each public
 * call puts an action code ("a") and its own fields into a map. buildParams then adds app and
 * device fields and encodes the map as a query string. The finished URL is written into the one
 * shared static requestConfig before NetworkManager.executeRequest runs it. A null handler, a null
 * reply or a reply that is not a JSON object all give null to the caller. Every method overwrites
 * requestConfig.url right before its own request, so no call reuses the previous URL.
 */
package unnamed;

import galmevel.MediaPlay.GalmevelEnvironment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper to preform API request
 */

public final class AdApi {

    /**
     * One request object shared by every method in this class; only its url field changes per
     * call, and the constructor arguments stay as set here.
     */
    private static NetworkManager.NetRequest requestConfig = new NetworkManager.NetRequest(null, 1);

    /**
     * Check ad exists
     */
    public static JSONObject getAdExists(int videoId, NetworkManager requestHandler) {
        // Asks the "adexists" action about one video. The handler argument is only tested for null
        // and is not passed on, since the request goes through the static executeRequest with
        // requestConfig.
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("a", "adexists");
        postParams.put("videoid", "" + videoId);

        // The query comes from buildParams, which also adds the shared app and device fields to
        // this map. For video 42 it starts with "?" and holds a=adexists and videoid=42 in HashMap
        // order, or it is empty when app or device info is missing.
        requestConfig.url = ApiUrls.getAdApiUrl() + buildParams(postParams);
        String response = null;
        if (requestHandler != null) {
            response = NetworkManager.executeRequest(requestConfig, null, false);
        }
        // An empty reply also ends in null, either through this check or through the JSONException
        // the parser throws for it.
        if (response != null && response != "") {
            try {
                return new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Check the ad of a video
     */
    public static JSONObject checkAd(int videoId, NetworkManager requestHandler) {
        // Same request pattern with action "adcheck"; AdManager.getImageAd reads CODE and DATA
        // from the object returned here.
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("a", "adcheck");
        postParams.put("videoid", "" + videoId);

        requestConfig.url = ApiUrls.getAdApiUrl() + buildParams(postParams);
        String response = null;
        if (requestHandler != null) {
            response = NetworkManager.executeRequest(requestConfig, null, false);
        }
        if (response != null) {
            try {
                return new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Requests the given URL exactly as passed, without buildParams, so no app or device fields
     * are added; getImageAd uses it on an ad's LOCATION URL.
     */
    public static JSONObject fetchByUrl(String url, NetworkManager requestHandler) {
        JSONObject result = null;
        requestConfig.url = url;
        String response = null;
        if (requestHandler != null) {
            response = NetworkManager.executeRequest(requestConfig, null, false);
        }
        if (response != null) {
            try {
                result = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * @param action adexposure or adhit
     * @param cpId "0" is sent when null
     * @param videoId "0" is sent when null
     * @param thistime appended as is after the built parameters
     */
    static JSONObject sendStatistic(NetworkManager req, String action, String baseUrl, String cpId, String videoId, String icon, int time,
            String thistime) {
        // buildParams output starts with "?" and is appended straight to baseUrl, without checking
        // for an existing query the way appendVideoParams does.
        HashMap<String, String> postParams = new HashMap<String, String>();
        if (cpId == null) {
            cpId = "0";
        }
        if (videoId == null) {
            videoId = "0";
        }
        postParams.put("a", action);
        postParams.put("cpid", cpId);
        postParams.put("videoid", videoId);
        postParams.put("icon", icon);
        postParams.put("time", "" + time);
        StringBuilder b = new StringBuilder(baseUrl);
        // The "&" is added even when buildParams returns an empty string, so with no app or device
        // info the URL is baseUrl + "&" + thistime; a null thistime is appended as the text
        // "null".
        b.append(buildParams(postParams)).append("&").append(thistime);
        requestConfig.url = b.toString();
        String response = null;
        // The reply is parsed as in the other calls, but both AdManager report methods drop the
        // returned object.
        if (req != null) {
            response = NetworkManager.executeRequest(requestConfig, null, false);
        }
        if (response != null) {
            try {
                return new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Get all kinds of ads
     */
    public static JSONObject getAllAds(NetworkManager req) {
        // Sends only action "getallads" plus the shared fields. AdManager.loadAds expects a reply
        // with CODE and with DATA holding STATISTURL and the optional LOADING, ADIMAGE, FLOATING
        // and THIRDS sections.
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("a", "getallads");
        requestConfig.url = ApiUrls.getAdApiUrl() + buildParams(postParams);
        String response = null;
        if (req != null) {
            response = NetworkManager.executeRequest(requestConfig, null, false);
        }
        if (response != null) {
            try {
                return new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static JSONObject getLoading(String videoId, NetworkManager req) {
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("a", "getloading");
        // A null videoId is not replaced here, so buildParams sends it as videoid=UNKNOWN.
        postParams.put("videoid", videoId);
        requestConfig.url = ApiUrls.getAdApiUrl() + buildParams(postParams);
        String response = null;
        if (req != null) {
            response = NetworkManager.executeRequest(requestConfig, null, false);
        }
        if (response != null) {
            try {
                return new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static JSONObject getFloatHtml(int videoId, NetworkManager req) {
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("a", "getfloathtml");
        // The numeric id is sent as its decimal text under action "getfloathtml".
        postParams.put("videoid", "" + videoId);
        requestConfig.url = ApiUrls.getAdApiUrl() + buildParams(postParams);
        String response = null;
        if (req != null) {
            response = NetworkManager.executeRequest(requestConfig, null, false);
        }
        if (response != null) {
            try {
                return new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static JSONObject getFloating(String videoIds, NetworkManager req) {
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("a", "getfloating");
        // The ids string is sent as one URL-encoded value, so separators such as commas arrive as
        // %2C; type is always "2" for this action.
        postParams.put("ids", videoIds);
        postParams.put("type", "2");
        requestConfig.url = ApiUrls.getAdApiUrl() + buildParams(postParams);
        String response = null;
        if (req != null) {
            response = NetworkManager.executeRequest(requestConfig, null, false);
        }
        if (response != null) {
            try {
                return new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Adds the shared fields to the caller's map in place, overwriting any caller key with the
     * same name. It returns "?key=value&..." with values URL-encoded as UTF-8, or "" when
     * GalmevelEnvironment lacks app or device info.
     */
    static String buildParams(HashMap<String, String> postParams) {
        String params = "";
        HomeShortcutInfo appInfo = GalmevelEnvironment.getAppInfo();
        DeviceInfo deviceInfo = GalmevelEnvironment.getDeviceInfo();
        if (appInfo != null && deviceInfo != null) {
            // With an app token, deviceid is sent as "0" and app_key and app_ver are added.
            // Without one, deviceid carries UserUtils.getAppId() and neither app key field is
            // sent.
            if (UserUtils.getAppToken() != null) {
                postParams.put("deviceid", "0");
                postParams.put("app_key", UserUtils.getAppToken());
                postParams.put("app_ver", String.valueOf(appInfo.versionCode));
            } else {
                postParams.put("deviceid", "" + UserUtils.getAppId());
            }
            postParams.put("uuid", deviceInfo.uuid);
            postParams.put("dmodel", deviceInfo.model);
            // appver is sent in both branches, separate from app_ver, which is sent only in the
            // token branch.
            postParams.put("appver", appInfo.appVersion);
            postParams.put("osver", deviceInfo.osVersion);
            postParams.put("platform", "android");
            postParams.put("manufacturer", deviceInfo.manufacturer);
            postParams.put("resolution", deviceInfo.resolution);
            postParams.put("reslevel", deviceInfo.resLevel);
            StringBuilder sb = new StringBuilder("?");
            // HashMap iteration order is unspecified, so parameter order in the URL can differ
            // between calls; keys are appended without encoding.
            final Set<Map.Entry<String, String>> keys = postParams.entrySet();
            try {
                for (Map.Entry<String, String> e : keys) {
                    sb.append(e.getKey()).append("=");
                    // A null value is written as the literal UNKNOWN instead of being skipped, so
                    // every key in the map appears in the query.
                    if (e.getValue() != null) {
                        sb.append(URLEncoder.encode(e.getValue(), "UTF-8")).append("&");
                    } else {
                        sb.append("UNKNOWN&");
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The loop ends every pair with "&", and this removes the final one, so "?a=x&b=y&"
            // becomes "?a=x&b=y".
            sb.deleteCharAt(sb.length() - 1);
            params = sb.toString();
        }
        return params;
    }

}
