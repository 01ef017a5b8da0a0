/*
 * Turns a program into a list of stream urls and launches the audio or video player for one of
 * them. resolvePlayUrls tries the cached json config, then the server through fetchServerUrls. In
 * mode 1 it uses a time-limited sign from getCachedSign, and retries unsigned if the signed
 * request yields nothing. Urls are tagged normal or test by how they were obtained, and
 * startPlayer uses that tag to choose the play mode and to decide whether the chosen url is
 * written back to the program. requestSign and refreshPrice fetch signs and prices, and every
 * server reply is checked with isErrorResponse before its DATA is read.
 */
package unnamed;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import galmevel.MediaPlay.AudioActivity;
import galmevel.MediaPlay.AudioService;
import galmevel.MediaPlay.GalmevelEnvironment;
import galmevel.MediaPlay.VideoActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves the play urls of a program and starts the matching player.
 */
public final class PlayUtils {

    /** Name: ECODE_SUCCESS
     * Explain: player started
     */
    public static final int ECODE_SUCCESS = 0;
    /** Name: ECODE_UNKNOWN_ERROR
     * explain: player could not be started
     */
    public static final int ECODE_UNKNOWN_ERROR = 1;
    // Code: ECODE_UNKNOWN_CHANNEL_TYPE
    // Explain: parameter unknown channel type
    public static final int ECODE_UNKNOWN_CHANNEL_TYPE = 2;
    // Code: ECODE_PLAYER_NOT_READY
    // Explain: parameter player not ready
    public static final int ECODE_PLAYER_NOT_READY = 3;
    
    // Code: ECODE_NO_URL
    // Explain: parameter channal url lost or illegal
    public static final int ECODE_NO_URL = 4;

    // Collects the play urls of a program: cached config first, then the server
    public static ChannelGroup resolvePlayUrls(ProgramInfo program) {
        // Never returns null. Mode 1 reads the cache only for live video and audio and otherwise
        // goes to the server. Other modes handle live video, audio and lunbo, and give any other
        // type an empty group.
        ChannelGroup group = null;
        if (program.getMode() == 1){
           if ((program.type == ProgramInfo.TYPE_LIVE_VIDEO)
                   || (program.type == ProgramInfo.TYPE_LIVE_AUDIO)) {
                group = parseCachedUrls(program.videoId, GalmevelEnvironment.getJsonConfig());
           }
            // Also reached for non-live types in mode 1, whose group is still null here. The app
            // status selects which cached sign applies, and is -1 when no app info is loaded.
            if ((group == null)  || (group.items.size() == 0)) {
                TimedRecord sign=getCachedSign(program, (GalmevelEnvironment.getAppInfo() != null) ? GalmevelEnvironment.getAppInfo().status : -1);
                group = fetchServerUrls(program,sign,GalmevelEnvironment.getAppInfo(), GalmevelEnvironment.getDeviceInfo(),  GalmevelEnvironment.getDataLoader());

                // a signed request gave nothing, retry without the sign
                if ((group.items.size() <= 0) && (sign != null)){
                    // fetchServerUrls never returns null, so reading size is safe. A sign the
                    // server reports as timed out comes back as an empty group, which also leads
                    // here.
                    group = fetchServerUrls(program,null,GalmevelEnvironment.getAppInfo(), GalmevelEnvironment.getDeviceInfo(),  GalmevelEnvironment.getDataLoader());
                }
            }
        }else {
               if ((program.type == ProgramInfo.TYPE_LIVE_VIDEO)
                       || (program.type == ProgramInfo.TYPE_LIVE_AUDIO)
                       ||(program.type == ProgramInfo.TYPE_LUNBO)) {
                   group = parseCachedUrls(program.videoId, GalmevelEnvironment.getJsonConfig());
                   if ((group == null)
                           || group.items.size()==0) {
                       // This fallback is always unsigned, so its urls are tagged test.
                       group = fetchServerUrls(program,null,GalmevelEnvironment.getAppInfo(), GalmevelEnvironment.getDeviceInfo(),  GalmevelEnvironment.getDataLoader());
                   }
               }
        }
        // Only null here for types the branch taken does not handle.
        if (group == null) {
            group = new ChannelGroup();
        }
        return group;
    }

    // Starts the audio or video player for the program with the given url
    public static int startPlayer(ProgramInfo program, StreamUrlInfo info,Context context) {
        if (program == null) {
            throw new IllegalArgumentException("channnel is null.");
        }
        // The copy carries the url change and the count parameter, so these stay out of the
        // caller's program apart from the write-back below.
        ProgramInfo copy = new ProgramInfo();
        copy.copyFrom(program);
        if(info!=null) {
            copy.streamInfo.url = info.url;
            copy.streamInfo.bitrate = info.bitrate;        }

        // Media type passed to the players: 4 for on-demand video, 2 for live video and lunbo, 1
        // for live audio. Any other type returns before the program or any service is touched.
        int mediaType = -1;

        if (copy.type == ProgramInfo.TYPE_VOD_VIDEO) {
            mediaType = 4;
        } else if (copy.type == ProgramInfo.TYPE_LIVE_VIDEO
                || copy.type == ProgramInfo.TYPE_LUNBO) {
            mediaType = 2;
        } else if (copy.type == ProgramInfo.TYPE_LIVE_AUDIO) {
            mediaType = 1;
        } else {
            return ECODE_UNKNOWN_CHANNEL_TYPE;
        }

        // A normal url, or no chosen url at all, plays in mode 1. When info is given with a normal
        // url, that url and bitrate become the program's own. A test url plays in mode 0 and
        // leaves the program unchanged.
        int mode = -1;
        if(info!=null) {
            if (info.urlType != StreamUrlInfo.URL_TYPE_TEST) {
                program.streamInfo.url = copy.streamInfo.url;
                program.streamInfo.bitrate = copy.streamInfo.bitrate;
                mode = 1;
            } else {
                mode = 0;
            }
        }else{
            mode = 1;

        }

        String countParam = "count=" + GalmevelEnvironment.nextRequestId();
        if ((copy.streamInfo.url != null)&& (copy.type == ProgramInfo.TYPE_LIVE_VIDEO||copy.type == ProgramInfo.TYPE_LIVE_AUDIO)) {
            if (copy.streamInfo.url.indexOf("?") == -1) {
                copy.streamInfo.url += "?" + countParam;
            } else {
                copy.streamInfo.url += "&" + countParam;
            }
        }
        if (copy.type == ProgramInfo.TYPE_LIVE_AUDIO) {
            Intent intent = new Intent(context, AudioActivity.class);
            intent.putExtra("media_type", mediaType);
            intent.putExtra("play_mode", mode);

            // The audio activity receives the stream url under "URL", whereas the video branch
            // uses "channel_url". Each receiving activity has to read the key its branch writes.
            intent.putExtra("URL", copy.streamInfo.url);
            intent.putExtra("referrer", copy.referrer);

            intent.putExtra("channel_recordduration", copy.recordDuration);
            intent.putExtra("channel_recordname", copy.recordName);
            intent.putExtra("channel_name", copy.name);

            intent.putExtra("channel_video_list", copy.streamUrl);
            intent.putExtra("channel_id", copy.videoId);
            intent.putExtra("channel_type", copy.type);
            intent.putExtra("channel_cpid", copy.cpId);
            intent.putExtra("channel_cpname", copy.cpName);
            intent.putExtra("channel_epg_date", copy.epgDate);

            intent.putExtra("channel_did", copy.adSlot);
            intent.putExtra("channel_publish_time", copy.version);
            intent.putExtra("channel_image_url", copy.imageUrl);
            intent.putExtra("channel_identify", copy.identifier);
            intent.putExtra("channel_outer", copy.hidden);

            String targetUrl = null;
            HomeShortcutInfo app = GalmevelEnvironment.getAppInfo();
            if (app != null) {
                targetUrl = app.shortcutTarget;
            }
            boolean isDifferent = true;
            if (targetUrl != null && copy.streamInfo.url != null) {
                int pos = copy.streamInfo.url.indexOf("?");
                String baseUrl = "";
                if (pos > 0) {
                    baseUrl = copy.streamInfo.url.substring(0, pos);
                }
                isDifferent = !targetUrl.equalsIgnoreCase(baseUrl);
            }
            intent.putExtra("is_different_url", isDifferent);

            // Request code 0 with FLAG_ONE_SHOT. The shortcut is marked selected only after a
            // successful send. A CanceledException falls through to the ECODE_UNKNOWN_ERROR
            // return.
            PendingIntent pending = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_ONE_SHOT);
            if (pending != null) {
                try {
                    pending.send(Activity.RESULT_OK);
                    HomeShortcutInfo appInfo =  GalmevelEnvironment.getAppInfo();
                    if ( appInfo != null) {
                        appInfo.selected = true;
                    }
                    return ECODE_SUCCESS;
                } catch (PendingIntent.CanceledException e) {
                }
            }
        } else {
            // Video types stop the audio service and cancel its notification first, so audio
            // playback has ended before the video activity starts.
            Intent serviceIntent = new Intent(context, AudioService.class);
            context.stopService(serviceIntent);
            // notification of the audio service
            ((NotificationManager)(context.getSystemService(Context.NOTIFICATION_SERVICE))).cancel(1337);

            Intent intent = new Intent(context, VideoActivity.class);
            intent.putExtra("media_type", mediaType);
            intent.putExtra("play_mode", mode);
            intent.putExtra("channel_url", copy.streamInfo.url);
            intent.putExtra("channel_url_level", copy.streamInfo.bitrate);
            intent.putExtra("channel_name", copy.name);
            intent.putExtra("channel_video_list", copy.streamUrl);
            intent.putExtra("channel_id", copy.videoId);
            intent.putExtra("channel_version", copy.version);
            intent.putExtra("chanel_bversion", copy.bigImageVersion);
            intent.putExtra("chanel_sversion", copy.smallImageVersion);
            intent.putExtra("channel_type", copy.type);
            intent.putExtra("channel_price", copy.price);
            intent.putExtra("channel_fav", copy.favorite);
            intent.putExtra("channel_cpid", copy.cpId);
            intent.putExtra("channel_cpname", copy.cpName);
            intent.putExtra("channel_epg_date", copy.epgDate);
            intent.putExtra("channel_share_image_url", copy.shareImageUrl);
            intent.putExtra("referrer", copy.referrer);

            intent.putExtra("channel_loadingurl", copy.loadingUrl);
            intent.putExtra("channel_loadingVersion", copy.loadingVersion);
            intent.putExtra("channel_loadingimgname", copy.loadingImageName);

            intent.putExtra("channel_recordname", copy.recordName);
            intent.putExtra("channel_recordduration", copy.recordDuration);

            intent.putExtra("channel_did", copy.adSlot);
            intent.putExtra("channel_publish_time", copy.version);
            intent.putExtra("channel_image_url", copy.imageUrl);
            intent.putExtra("channel_identify", copy.identifier);
            intent.putExtra("channel_outer", copy.hidden);

            // The request code here is the media type, unlike the 0 used in the audio branch.
            PendingIntent pending = PendingIntent.getActivity(context, mediaType, intent, PendingIntent.FLAG_ONE_SHOT);
            try {
                if (pending != null) {
                    pending.send(Activity.RESULT_OK);
                    return ECODE_SUCCESS;
                }
            }catch (PendingIntent.CanceledException e) {
            }
        }
        // Reached when getActivity returns null or the send is cancelled.
        return ECODE_UNKNOWN_ERROR;
    }

    /**
     * Reads the urls of a channel from the cached json config.
     */
    private static ChannelGroup parseCachedUrls(int channelCode,JSONObject cachedObject){
        // selectedIndex holds the channel code itself, not a position in items.
        ChannelGroup group = new ChannelGroup();
        group.selectedIndex = channelCode;
        try {
            if (null != cachedObject) {
                // Config keys are channel codes as strings, so 101 becomes "101". A missing key,
                // URLS array or TYPE throws, and the outer catch returns the group empty.
                JSONObject channelObject = cachedObject.getJSONObject(channelCode+"");
                JSONArray urls=null;
                if (null != channelObject)
                {
                    urls = channelObject.getJSONArray("URLS");
                    group.subtitle = channelObject.optString("SHAREIMG");
                    group.title=channelObject.getString("TYPE");
                }
                if (urls != null) {
                    JSONObject urlObject;
                    // An entry whose URLLEVEL is not an integer, or that lacks URL, is skipped on
                    // its own. An entry that is not an object, or that lacks URLLEVEL, ends the
                    // loop but keeps the urls already added. Cached urls are always tagged normal.
                    for (int i = 0; i < urls.length(); i++) {
                        urlObject = urls.getJSONObject(i);
                        String urlLevel = urlObject.getString("URLLEVEL");
                        if (urlLevel != null) {
                            StreamUrlInfo urlInfo = new StreamUrlInfo();
                            int bitrate = 0;
                            try {
                                bitrate = Integer.parseInt(urlLevel);
                                urlInfo.bitrate = bitrate;
                                urlInfo.url = urlObject.getString("URL");
                                urlInfo.urlType = StreamUrlInfo.URL_TYPE_NORMAL;
                            } catch (NumberFormatException | JSONException e) {
                                urlInfo = null;
                            }
                            if (urlInfo != null) {
                                group.items.add(urlInfo);
                            }
                        }
                    }
                }
            }
        }catch (JSONException e) {
        }
        return  group;
    }

    /**
     * Requests the urls of a program from the server, signed when a timed record is given.
     */
    private static ChannelGroup  fetchServerUrls(ProgramInfo program,  TimedRecord timedRecord, HomeShortcutInfo homeInfo,DeviceInfo deviceInfo,NetworkManager dataLoader) {
        // Values read from the environment default to status -1, an empty device id and client id
        // 0 when their sources are not loaded.
        ChannelGroup serverGroup = new ChannelGroup();
        int appStatus = -1;
        String deviceId = "";
        int clientId = 0;
        String userId = null;
        if (homeInfo != null) {
            appStatus = homeInfo.status;
        }
        deviceId  = deviceInfo != null ? deviceInfo.uuid : "";
        clientId = GalmevelEnvironment.getSdkConf() != null ? GalmevelEnvironment.getSdkConf().mAppId:0;
        userId = GalmevelEnvironment.getSdkConf() != null ? GalmevelEnvironment.getSdkConf().mAppToken :null;
        JSONObject response=null;
        // There are three request kinds. With a sign, the signed url request passes its expiry and
        // sign. Without one, the links request is used when the sdk config has an app token, and
        // the test url request otherwise.
        if(timedRecord!=null){
            response=VideoApi.requestVideoUrl(appStatus,program.type,program.videoId,clientId,timedRecord.expiry,
                    timedRecord.sign,deviceId,dataLoader);
        }else if(userId!=null){
            response = VideoApi.requestLinks(program.videoId, dataLoader);
        }else{
            response= VideoApi.requestTestUrl(appStatus,
                    program.videoId,clientId,deviceId,dataLoader);
        }
        if (response != null) {
            try {
                if (!isErrorResponse(response)) {
                JSONObject urlDataObject=response.getJSONObject("DATA");
                if(urlDataObject!=null){
                    // TIMEOUT is read only for signed requests. A value of 1 discards the reply,
                    // and a missing key throws; both leave the group empty. The condition below
                    // holds when there is no sign, or when the signed reply has not timed out.
                    boolean isTimeOut = (timedRecord != null&&urlDataObject.getInt("TIMEOUT") == 1);
                    if((timedRecord == null) || ((timedRecord != null )&& !isTimeOut)){
                        JSONArray urls = urlDataObject.getJSONArray("URLS");
                        JSONObject urlObject;
                        if (urls != null) {
                            // Same per-entry rules as parseCachedUrls: URLLEVEL "3" gives bitrate
                            // 3, while "hd" skips that entry. TITLE defaults to empty and POSITION
                            // to 0.
                            for (int i = 0; i < urls.length(); i++) {
                                urlObject = urls.getJSONObject(i);
                                String urlLevel = urlObject.getString("URLLEVEL");
                                if (urlLevel != null) {
                                    StreamUrlInfo urlInfo = new StreamUrlInfo();
                                    int bitrate = 0;
                                    try {
                                        bitrate = Integer.parseInt(urlLevel);
                                        urlInfo.bitrate = bitrate;
                                        urlInfo.url = urlObject.getString("URL");
                                        urlInfo.label = urlObject.optString("TITLE");
                                        urlInfo.level = urlObject.optInt("POSITION");
                                        // startPlayer relies on this tag. Signed urls play in mode
                                        // 1 and are written back to the program. Unsigned ones,
                                        // including those from the links request, play in mode 0.
                                        if(timedRecord!=null){
                                            urlInfo.urlType = StreamUrlInfo.URL_TYPE_NORMAL;
                                        }else{
                                            urlInfo.urlType = StreamUrlInfo.URL_TYPE_TEST;
                                        }

                                    } catch (NumberFormatException | JSONException e) {
                                        urlInfo = null;
                                    }
                                    if (urlInfo != null) {
                                        serverGroup.items.add(urlInfo);
                                    }
                                }
                            }
                        }
                    }
                }
                }
            } catch (JSONException e) {
            }
        }
        return serverGroup;
    }

    /**
     * Returns the cached sign of the program, dropping it when it has expired.
     */
    public static TimedRecord getCachedSign(ProgramInfo program, int appStatus) {
        TimedRecord sign = null;
        // Signs are kept per video id and app status, so the same program under another status has
        // its own record.
        TimedRecord cached = DeviceInfo2.getInstance().getSign(program.videoId, appStatus);
        if (cached != null) {
            // expiry is compared with the current time in whole seconds, and the sign is kept
            // while expiry is not below it. With expiry 1000, a time of 1000 s keeps it, while
            // 1001 s removes it from the store, so later calls miss as well.
            boolean isExceed = cached.expiry<System.currentTimeMillis()/1000;
            if (isExceed) {
                DeviceInfo2.getInstance().removeSign(program.videoId, appStatus);
            } else {
                sign = cached;
            }
        }
        return sign;
    }

    /**
     * Requests a new timed sign of the program from the server.
     */
    public static TimedRecord requestSign(ProgramInfo program,int  appStatus,int userStatus,NetworkManager dataLoader) {
        TimedRecord timedRecord = null;
        // The record is built from this reply alone and is not added to the DeviceInfo2 store by
        // this method.
        JSONObject response= VideoApi.requestVideoTickets(appStatus,program.videoId,program.cpId,"", userStatus, dataLoader);
        try {
            if (response != null) {
                if (!isErrorResponse(response)) {
                    JSONArray jsonArray = response.getJSONArray("DATA");
                    JSONObject signObject=null;
                    // Only the first DATA element is used. An empty array throws, and the method
                    // then returns null.
                    if (jsonArray != null && (signObject = jsonArray.getJSONObject(0)) != null) {
                        timedRecord = new TimedRecord();
                        timedRecord.sign = signObject.getString("SIGN");
                        // DURATION is kept as expiry, the value getCachedSign compares against the
                        // current epoch seconds.
                        timedRecord.expiry = signObject.getLong("DURATION");
                        if (timedRecord.sign != null) {
                            timedRecord.videoId = program.videoId;
                            timedRecord.appStatus = appStatus;
                            timedRecord.name = program.name;
                        }
                    }
                }
            }
        } catch (JSONException e) {

        }
        return timedRecord;
    }

    /**
     * Updates the price of the program and the sign from the server.
     */
    public static boolean refreshPrice(ProgramInfo program,TimedRecord timedRecord, HomeShortcutInfo appInfo,
            NetworkManager dataLoader) {
        // Both arguments are required, because the price and the sign are updated in place on the
        // objects passed in.
        if (program == null || (timedRecord == null)) {
            throw new IllegalArgumentException("playUtilsgetVideoPrice():sign is not allow to be null");
        }
        if(program!=null){
            JSONObject response=VideoApi.requestVideoPrice(appInfo != null ? appInfo.status : -1,
                    program.videoId, UserUtils.getAppId(),dataLoader);
            if(response!=null){
                try {
                    if (!isErrorResponse(response)) {
                        JSONObject jsonObject = response.getJSONObject("DATA");
                        if (jsonObject != null) {
                            // PRICE is written before SIGN is read, so a reply that has PRICE but
                            // no SIGN updates the price and still returns false.
                            program.price = jsonObject.getInt("PRICE");
                            timedRecord.sign = jsonObject.getString("SIGN");
                            return true;
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
        return false;
    }

    // true when the server answered with CODE "ERROR"
    private static boolean isErrorResponse(JSONObject object) throws JSONException {
        if (object != null) {
          // A missing CODE throws to the caller, whose catch treats the reply as failed. Any code
          // other than "ERROR", in any letter case, counts as success.
          String code = object.getString("CODE");
            return code!=null&&code.equalsIgnoreCase("ERROR");
        }
        return false;
    }
}
