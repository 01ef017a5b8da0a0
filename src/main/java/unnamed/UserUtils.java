/*
 * Static helpers that turn VideoApi responses into model objects: ProgramInfo lists, ShareInfo,
 * NamedValue EPG entries and StreamUrlInfo. They also show a one-button modal alert and pass
 * viewing-record operations to the DeviceInfo2 singleton. The network helpers take a
 * NetworkManager and report a failed request or parse by returning an empty or null result instead
 * of throwing. addRecord calls hasRecord first, so a video is added only when no record for it is
 * found.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import galmevel.MediaPlay.GalmevelEnvironment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//******************************************************************************
/**
 * <p>
 * Title:UserUtils
 * <p>
 * Description:
 */
//******************************************************************************
public final class UserUtils
{
    public static final int USERNAME = 0;
    public static final int USERCREDIT = 1;

    public static final int CODE_LOCALCP = 304; // for cp need play local
                                                // resource

    public static final int EPG_TYPE_CURRENT = 1;
    public static final int EPG_TYPE_NEXT = 2;

    // maximum of the video count
    public static final int MAX_VIDEO_COUNT = 10;
    
    //**********************************************************************
    /**
     * Constructor
     */
    //**********************************************************************
    private UserUtils()
    {

    }
    /**
     * Fetches the app's link list through VideoApi.requestAppLinks and turns each entry of its
     * "rows" array into a ProgramInfo. The result is empty when there is no response, no "rows"
     * key or an empty array. If a row fails to parse, the exception is caught and the list
     * returned holds only the rows read before it.
     */
    public static ArrayList getVideoList(NetworkManager dataLoader)
    {

        ArrayList videos = new ArrayList();


        JSONObject jsonObj=VideoApi.requestAppLinks(dataLoader);
	    if(jsonObj !=null)
        {
            try
            {
                if(jsonObj.has("rows"))
                {
                    JSONArray videoArr = jsonObj.getJSONArray("rows");
                    if(videoArr != null && videoArr.length() > 0)
                    {
                        for(int i = 0; i < videoArr.length(); i++)
                        {
                            ProgramInfo record=new ProgramInfo();
                            JSONObject obj = (JSONObject)videoArr.get(i);
                            // getInt throws when videoId or playType is missing or not numeric,
                            // which ends the loop, while the optString fields fall back to an
                            // empty string.
                            record.videoId = obj.getInt("videoId");
                            record.name = obj.optString("videoName");
                            record.imageUrl=obj.optString("image");
                            record.type=obj.getInt("playType");
                            record.identifier=obj.optString("videoIdentifying");
                            // The server value is in seconds and is scaled to milliseconds; the
                            // long literal keeps the multiplication in long, so 1500000000 becomes
                            // 1500000000000 without int overflow. A missing key gives 0.
                            record.createTime=obj.optLong("createTime")*1000L;
                            videos.add(record);
                        }
                        return videos;
                    }
                }
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }

        }

        return videos;
    }
    
    

    //**********************************************************************
    /**
     * Get the share information of a video.
     * 
     * @param videoId
     * @param channelEpgId
     * @param dataloader
     * @return
     */
    //**********************************************************************
    public static ShareInfo getShareInfo(int videoId, int channelEpgId,
            NetworkManager dataloader)
    {
        // The raw response string is parsed here, not in VideoApi, and only its "DATA" object is
        // used.
        String response = VideoApi.requestVideoWeiboInfo(videoId, channelEpgId,
                dataloader);
        JSONObject jsonObj = null;
        if (response != null)
        {
            try
            {
                // Invalid JSON or a missing "DATA" key leaves jsonObj null, so the method returns
                // null.
                jsonObj = new JSONObject(response).getJSONObject("DATA");
            }
            catch (JSONException e)
            {

            }
        }

        ShareInfo currentInfo = null;
        if (jsonObj != null)
        {
            try
            {
                // The ShareInfo is created before the fields are read, so if a later key such as
                // SIGNTEXT_QQ is missing, the caller gets an object whose remaining fields are
                // unset rather than null.
                currentInfo = new ShareInfo();
                currentInfo.shareMsg = jsonObj.getString("SHAREMSG");
                currentInfo.signUrl = jsonObj.getString("SIGNURL");
                currentInfo.signText = jsonObj.getString("SIGNTEXT");
                
                currentInfo.shareMsgQq = jsonObj.getString("SHAREMSG_QQ");
                currentInfo.signUrlQq = jsonObj.getString("SIGNURL_QQ");
                currentInfo.signTextQq = jsonObj.getString("SIGNTEXT_QQ");
            }
            catch (JSONException e)
            {
                Log.e("UserUtils", "getCurrPlayingFromObj: json parse error");
            }

        }
        return currentInfo;
    }

    //**********************************************************************
    /**
     * Get the EPG information.
     * 
     * @param channelId
     * @param channelObj
     * @return
     */
    //**********************************************************************
    public static NamedValue getCurrentEpg(int channelId, JSONObject channelObj)
    {
        // Looks up the channel by its id as a string key (channelId 12 reads key "12"), then that
        // entry's "CURRENT" object, with STARTTIME going into value and EPG_NAME into name. A null
        // channelObj or any missing key returns null.
        JSONObject tempObj = null;
        NamedValue epg = null;
        try
        {
            if (channelObj != null)
            {
                tempObj = channelObj.getJSONObject(String
                        .valueOf(channelId));
                if (tempObj != null)
                {
                    tempObj = tempObj.getJSONObject("CURRENT");
                    if (tempObj != null)
                    {
                        epg = new NamedValue();
                        epg.value = tempObj.getString("STARTTIME");
                        epg.name = tempObj.getString("EPG_NAME");
                    }
                }
            }
        }
        catch (JSONException e)
        {

        }
        return epg;
    }

    //**********************************************************************
    /**
     * Get Device ID
     * 
     * @param context
     * @return
     */
    //**********************************************************************
    public static String getDeviceId(Context context)
    {
        // Returns "0" when the context has no telephony service, so callers always get a non-null
        // fallback in that case.
        TelephonyManager tm = (TelephonyManager)context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getDeviceId() : "0";
    }

    public static void setGalmevelChanged(Context context)
    {
        // Sets a boolean flag in the app's private "galmevel.player" preferences; commit writes
        // synchronously on the calling thread and its result is not checked.
        SharedPreferences preference = context.getSharedPreferences(
                "galmevel.player", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("mydopoolchanged", true);
        editor.commit();
    }

    /**
     * Passes a null title so createMessageDialog fills in its default title text.
     */
    public static Dialog createDialog(Context context, String alertMessage)
    {
        return createMessageDialog(context, null, alertMessage);
    }

    //**********************************************************************
    /**
     * Create and show a message dialog.
     * 
     * @param context
     * @param title
     * @param message
     * @return
     */
    //**********************************************************************
    public static Dialog createMessageDialog(Context context, String title,
            String message)
    {
        // Builds, shows and returns the dialog in one call, so it must run on the UI thread with a
        // context that can host a window.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Dialog dialog = null;
        if (title == null)
        {
            // A null title is replaced by a text from DrawableLoader, so the dialog always has a
            // title; the button label also comes from DrawableLoader.
            title = DrawableLoader.getText(15);
        }
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(DrawableLoader.getText(13),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface ifc, int which)
                            {
                                ifc.dismiss();
                            }
                        });
        // With cancel disabled, the back key and outside touches do not close the dialog; only the
        // positive button dismisses it.
        builder.setCancelable(false);
        dialog = builder.create();
        // The dialog is already visible when returned; callers keep the reference only to dismiss
        // it later.
        dialog.show();
        return dialog;
    }

    //************************************************************
    /**
     * By using video's ID as record key.
     * 
     * @param video
     * @return
     */
    //************************************************************
    public static synchronized boolean addRecord(ProgramInfo video)
    {
    	// Synchronized on the class so that the hasRecord check and the add happen together with
    	// respect to other addRecord calls; removeRecord and hasRecord are not synchronized.
    	// Returns false for null input, for a video already recorded, or when an exception is
    	// logged.
    	boolean result = false;
    	if(video != null)
    	{
    		try{
	    		// The current time in milliseconds is stored as the record's timestamp.
	    		if(!UserUtils.hasRecord(video))
	    		{
	    			result = DeviceInfo2.getInstance().addRecord(video, System.currentTimeMillis());
	    		}
    		}catch(Exception e)
    		{
    			Log.e("UserUtils", e.toString());
    		}
    	}
    	return result;
    }
    /**
     * Unlike addRecord and hasRecord, this does not catch exceptions from DeviceInfo2.
     */
    public static boolean removeRecord(ProgramInfo video)
    {
    	if(video == null)
    		return false;
    	else
    		return DeviceInfo2.getInstance().removeViewed(video);
    }
    /**
     * A failed lookup is logged and reported as false, so addRecord goes on to attempt the add.
     */
    public static boolean hasRecord(ProgramInfo video)
    {
    	boolean has = false;
    	try{
    		has = DeviceInfo2.getInstance().hasRecord(video);
    	}catch(Exception e)
    	{
			Log.e("UserUtils", e.toString());			
    	}
    	return has;
    }
	private static UserUtils instance = new UserUtils();
	
	/**
	 * Requests the link info of a video.
	 * @param videoId
	 * @param dataLoader
	 * @return the link info, empty if there is none
	 */
	public final static StreamUrlInfo getLinkInfo(int videoId, NetworkManager dataLoader) {
		// Always returns a non-null StreamUrlInfo; url and label are set only when "location" is
		// non-empty. If "linkTitle" is missing, url is already set when getString throws, so the
		// result has a url but no label.
		StreamUrlInfo streamUrlInfo = new StreamUrlInfo();
		JSONObject jobj = VideoApi.requestVideoLink(videoId, dataLoader);
		if (jobj != null) {
			try {
				String url = jobj.getString("location");
				if (url != null && url.length() > 0) {
					streamUrlInfo.url = url;
					streamUrlInfo.label = jobj.getString("linkTitle");
				}
			} catch (JSONException e) {
			}
		}
		return streamUrlInfo;
	}
	
	 public static String getAppToken(){
	        // Exposes VideoApi's protected token getter to callers outside the package.
	        return VideoApi.getAppToken();
	    }
	 
	 public static int getAppId(){
	        // Returns 0 when no SDK configuration is loaded.
	        return (GalmevelEnvironment.getSdkConf()==null ? 0 : GalmevelEnvironment.getSdkConf().mAppId);
	    }
	 
	 public static int getPlayType(){
	        // Returns -1 when no app info is loaded.
	        return GalmevelEnvironment.getAppInfo()==null ? -1 : GalmevelEnvironment.getAppInfo().playType;
	    }
}
