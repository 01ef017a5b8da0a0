/*
 * Builds the service urls the rest of the program reads, and keeps a cache of replacement api urls
 * in preferences. initUrls fills most fields by formatting host templates with hostSuffix and the
 * app id, then clears that cache. Until initUrls runs, the getters for the fields it sets return
 * null. resolveApiUrl maps an api url to its replacement, first from the "getapiurl" preferences
 * and otherwise from the server, and stores the answer there. Because initUrls wipes those
 * preferences, each call to it sends the next resolveApiUrl lookups back to the server.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import galmevel.MediaPlay.GalmevelEnvironment;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiUrls {

    /**
     * Inserted right after the "cms" or "passport" host prefix in the formatted urls. It is read
     * only when initUrls runs, so a later change has no effect until initUrls is called again.
     */
    private static String hostSuffix = "";

    private static String apiUrl = "http://cms.streamhost.example/apiv3/api.php";
    private static String passportApiUrl = "https://passport.streamhost.example/api.php";
    private static String videoEpgUrl = "http://cms.streamhost.example/apiv3/web/videoepg";
    private static String liveCastUrl = "http://cms.streamhost.example/apiv3/web/livecast";
    private static String channelsUrl = "https://api.streamhost.example/channels";
    private static String versionsUrl = "https://api.streamhost.example/versions/";

    /**
     * When non-null, getAdApiUrl returns this instead of adApiUrl.
     */
    private static String overrideApiUrl = null;     

    private static String aboutUsUrl;
    private static String adviceUrl;
    private static String confUrl;

    private static String cpListUrl;
    private static String allLiveListUrl;

    private static String epgUrl;

    private static String sApiUrl;
    private static String blogApiUrl;

    private static String cmsApiUrl;

    private static String internalApiUrl;
    private static String passportUrl;

    private static String adApiUrl;

    private static String thirdLoginUrl;
    private static String blankUrl;

    /**
     * Decimal string of UserUtils.getAppId(), taken when initUrls runs and used as the publish
     * path segment of the list and config urls.
     */
    private static String publishId;

    public static void initUrls(Context context) {
        publishId = String.valueOf(UserUtils.getAppId());

        // %1$s is the host suffix and %2$s the publish id, so an app id of 42 gives a path of
        // /publish/42/8/cn/cplist.xml.
        cpListUrl = String.format("http://cms%1$s.livehost.example/publish/%2$s/8/cn/cplist.xml", hostSuffix,publishId);
        confUrl = String.format("http://cms%1$s.livehost.example/publish/%2$s/8/cn/conf.xml", hostSuffix, publishId);
        allLiveListUrl = String.format("http://cms%1$s.livehost.example/publish/%2$s/8/cn/AllLiveList.xml", hostSuffix, publishId);
        aboutUsUrl = String.format("http://cms%1$s.livehost.example/portal/index.php/Guestbook/aboutus", hostSuffix);
        adviceUrl = String.format("http://cms%1$s.livehost.example/portal/index.php/Guestbook/advice", hostSuffix);
        epgUrl = String.format("http://cms%s.livehost.example/publish/epg/", hostSuffix);

        passportUrl = String.format("https://passport%s.streamhost.example/api.php", hostSuffix);
        cmsApiUrl = String.format("http://cms%s.livehost.example/portal/api.php", hostSuffix);
        sApiUrl = "http://s.streamhost.example/api.php";

        blogApiUrl = "http://s.streamhost.example/Blog/api.php";
        internalApiUrl = "http://172.17.1.13/cms/portal/api.php";
        adApiUrl = "http://ad.streamhost.example/ad/Adv/api.php";
        thirdLoginUrl = String.format("https://passport%s.streamhost.example/thirdlogin.php", hostSuffix);  
                                                             
        blankUrl = String.format("https://passport%s.streamhost.example/blank.html", hostSuffix);
        // drop the cached api url replacements
        SharedPreferences prefs = context.getSharedPreferences("getapiurl", Context.MODE_PRIVATE);
        // commit writes synchronously, so the cache is empty before initUrls returns and no
        // replacement resolved earlier survives a re-init.
        prefs.edit().clear().commit();
    }
    public static String getAllLiveListUrl() {
        return allLiveListUrl;
    }

    public static String getEpgUrl() {
        return epgUrl;
    }

    public static String getPassportUrl(){
        return passportUrl;
    }

    public static String getCmsApiUrl() {
        return cmsApiUrl;
    }

    public static String getBlogApiUrl() {
        return blogApiUrl;
    }

    public static String getAdApiUrl() {
        return overrideApiUrl != null ? overrideApiUrl : adApiUrl;
    }

    public static  String getChannelsUrl() {
        return channelsUrl;
    }

    // Returns the replacement of an api url, cached in the preferences or asked from the server
    public static String resolveApiUrl(
            String originalApi) {
        // The string form of the url is the preference key. When no context is available this copy
        // is never replaced, so the original url is returned without asking the server.
        String newApi = originalApi.toString();
        Context context = GalmevelEnvironment.getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(
                    "getapiurl", Context.MODE_PRIVATE);
            newApi = prefs.getString(newApi, null);
        }
        // Reached only on a cache miss. A null response, a ret other than "ok", a missing ret or
        // an empty newapi all fall back to the original url.
        if (newApi == null) {
            JSONObject object = VideoApi.requestApiUrl(originalApi.toString());
            if (object != null) {
                try {
                    String ret = object.getString("ret");
                    if (ret.equalsIgnoreCase("ok")) {
                        newApi = object.optString("newapi");
                        if (TextUtils.isEmpty(newApi)) {
                            newApi = originalApi;
                        }
                    } else {
                        newApi = originalApi;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    newApi = originalApi;
                }
            } else {
                newApi = originalApi;
            }
            // The fallback is stored as well, so a failed lookup is not retried until initUrls
            // clears the preferences.
            if (context != null) {
                String key = originalApi.toString();
                SharedPreferences prefs = context.getSharedPreferences(
                        "getapiurl", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(key, newApi);
                editor.commit();
            }
        }
        return newApi;
    }
}
