package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds app, event and video-play records as key/value maps, encodes each one, and either posts
 * it to serverUrl or keeps it in DataStore to post later. None of the public int constants is read
 * in this class.
 */
public final class AnalyticsReporter {
  public static final int RECOMMENDED = 1;
  public static final int CHANNELLIST = 2;
  public static final int ALLCHANNELLIST = 3;
  public static final int EPG = 4;
  public static final int RECENTLY = 5;
  public static final int MYFAV = 6;
  public static final int PLAYINGFAV = 7;
  public static final int SEARCH = 8;
  public static final int PLAYINGALLCH = 10;
  public static final int SINAKANDIAN = 11;
  public static final int MYRESERVE = 12;
  public static final int CHDETAIL = 13;
  public static final int VIDO = 20;
  public static final int PLAY = 1;
  public static final int PAUSE = 3;
  public static final int STOP = 2;
  public static final int APPLICATION = 10;
  public static final int QUIT = 2;

  private HashMap pendingEvents;
  private String startTime;
  private String stopTime;
  private String duration;
  private Context context;
  private String userId;
  private String loginId;
  private WifiManager wifiManager = null;
  private WifiInfo wifiInfo = null;
  private String macAddress;
  private String startDate = null;
  private String imei;
  private String network;
  private String resolution;
  boolean canSendUnsent = true;
  private String appVersion;
  private String lastEventId = "none";
  public int playSeq = 0;
  private String playStopTime = null;
  /**
   * Keyed by the video_flag given to startVideo; stopVideo removes the entry again.
   */
  private ConcurrentHashMap playingEvents = new ConcurrentHashMap();
  String serverUrl = "http://analytics.example/index.php?m=Api&a=saveAction&e=android&data=";
  private static String appKey = "none";
  private WorkerPool worker;
  DataStore dataStore;
  public static boolean debugEnabled = false;
  /**
   * Last "doid" value, loaded from the "GalmevelAnalytics" preferences. -1 means none was stored
   * yet, so the first nextSequence returns "0".
   */
  int sequence = -1;
  String videoFlag = null;

  public AnalyticsReporter(Context paramContext){
    context = paramContext;
    userId = DeviceInfo.getDeviceId2(context);
    dataStore = DataStore.getInstance();
    dataStore.init(context);
    network = DeviceInfo.getNetworkType(paramContext);
    // The stored-row trim and the MAC read run off the calling thread. Until this finishes,
    // macAddress is null, and records built meanwhile have no "mac" entry because toJson drops
    // null values.
    Thread localThread = new Thread()
    {
      public final void run()
      {
         if (dataStore != null)
              dataStore.clearAll();
            wifiManager = ((WifiManager)context.getSystemService("wifi"));
          if (wifiManager != null)
          {
            wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null)
              macAddress = wifiInfo.getMacAddress();
          }        
      }
    };
    localThread.start();
    resolution = DeviceInfo.getScreenResolution(paramContext);
    imei = DeviceInfo.getImei(paramContext);
    sequence = paramContext.getSharedPreferences("GalmevelAnalytics", 0).getInt("doid", -1);

    // Runs before appVersion is set below, so fillCommonParams puts a null "app_v" here, which the
    // stored "CurrentVersion" then replaces.
    if (DeviceInfo.isVersionChanged(context)) {
        HashMap localHashMap = new HashMap();
        fillCommonParams(localHashMap, context);
        SharedPreferences localSharedPreferences = context.getSharedPreferences("GalmevelAnalytics", 0);
        String previousVersion = localSharedPreferences.getString("PreviousVersion", "");
        String currentVersion = localSharedPreferences.getString("CurrentVersion", "");
        localHashMap.put("ACTION_TYPE", "update");
        localHashMap.put("PreviousVersion", previousVersion);
        localHashMap.put("app_v", currentVersion);
        submit(localHashMap);
    }
    try{
    	appVersion = DeviceInfo.getVersionName(paramContext);
    }catch(PackageManager.NameNotFoundException e){
    	
    }
    
  }
  
  /**
   * Records the app start and keeps its time as startTime, which exit and reportCrash measure
   * the session length from.
   */
  public final void start2()
  {
    HashMap localHashMap = new HashMap();
    fillCommonParams(localHashMap, this.context);
    this.startTime = (String)localHashMap.get("STARTDT");
    localHashMap.put("ACTION_TYPE", "start");
    localHashMap.put("referer", lastEventId);
    if (debugEnabled) Log.i("ExampleAnalytics", "analyticStart");
    submit(localHashMap);
  }

  /**
   * Posts the "exit" record on its own thread, outside the worker and the store. Then it releases
   * the store and clears loginId, so the next getLoginId starts a new login id.
   */
  public final void exit()
  {
    HashMap localHashMap = new HashMap();
    fillCommonParams(localHashMap, this.context);

    this.stopTime = DateUtils.getCurrentTime();
	if(startTime != null) this.duration = DateUtils.getSecondsBetween(startTime, stopTime);

    localHashMap.put("ACTION_TYPE", "exit");
	if(startTime != null) localHashMap.put("STARTDT", startTime);
	localHashMap.put("STOPDT", stopTime);
    localHashMap.put("referer", lastEventId);
    localHashMap.put("length", duration);
    if(imei != null) localHashMap.put("imei", imei);
    else localHashMap.put("imei", "none");
    if (debugEnabled) Log.i("ExampleAnalytics", "analyticApp");
    final String localStringBuilder = encodeData(localHashMap, "utf-8");
    Thread localThread = new Thread()
    {
      public final void run()
      {
        HttpReporter.post(localStringBuilder , serverUrl);
      }
    };
    localThread.start();

    if (debugEnabled) Log.i("ExampleAnalytics", "analytic s  release ");
    dataStore.release();
    if(pendingEvents != null) pendingEvents.clear();
    loginId = null;
    startTime = null;
  }

  /**
   * Work goes to one WorkerPool, created on first use. The return value is always 0.
   */
  private int submit(final HashMap paramHashMap)
  {
    if (debugEnabled) Log.i("ExampleAnalytics", "connect_csm");
    if (this.worker == null)
      this.worker = new WorkerPool("analytics_csm");
    this.worker.submit(new SendTask(){
	  final void execute(){
 	    // Row key is Play_ID followed by the login id, e.g. "7" + login id.
 	    String str1 = (String)paramHashMap.get("Play_ID") + getLoginId();
    	String str2 = encodeData(paramHashMap, "utf-8");
    	int i = HttpReporter.post(str2, serverUrl);
    	if (dataStore != null) {
    		// A post result of 1001 keeps the record as a status-1001 row.
    		if (i == 1001) {
      			dataStore.saveData(str2, str1, i);
    		}
    		// Every status-1001 row is posted again. A result other than 1001 leads to
    		// deleteSentData.
    		ArrayList localArrayList2 = dataStore.getDataByStatus(1001);
    		Object localObject;
    		int j;
    		if ((localArrayList2 != null) && (localArrayList2.size() > 0)) {
      			j = 0;
      			while (j < localArrayList2.size()) {
      				i = HttpReporter.post(((String)((HashMap)localArrayList2.get(j)).get("datainfo")), serverUrl);
        			if(debugEnabled)Log.i("ExampleAnalytics", " HTTP_BAD" + "  data :" + (String)((HashMap)localArrayList2.get(j)).get("datainfo"));
        			if (i != 1001) {
          				// a sent row is marked sent (1000), which deleteSentData removes
          				dataStore.updateData((String)((HashMap)localArrayList2.get(j)).get("datainfo"), (String)((HashMap)localArrayList2.get(j)).get("dataid"), i);
          				dataStore.deleteSentData((String)((HashMap)localArrayList2.get(j)).get("dataid"));
          			}
          			j++;
      			}
    		}
    		// Status -2 rows (written by cacheEvent and reportCrash) are posted only on the first
    		// submit of this instance. The flag is then cleared.
    		if (canSendUnsent) {
      			localObject = dataStore.getDataByStatus(-2);
      			if ((localObject != null) && (((ArrayList)localObject).size() > 0))
        		for (int k = 0; k < ((ArrayList)localObject).size(); k++) {
          		i = HttpReporter.post(((String)((HashMap)((ArrayList)localObject).get(k)).get("datainfo")), serverUrl);
          		 if(debugEnabled)Log.i("ExampleAnalytics", "   UNSENT" + " data :" + (String)((HashMap)((ArrayList)localObject).get(k)).get("datainfo"));
          		if (i != 1001) {
            		dataStore.updateData((String)((HashMap)((ArrayList)localObject).get(k)).get("datainfo"), (String)((HashMap)((ArrayList)localObject).get(k)).get("dataid"), i);
            		dataStore.deleteSentData((String)((HashMap)((ArrayList)localObject).get(k)).get("dataid"));
          		}
        	}
      		canSendUnsent = false;
    	}

      }
    }
    });
    return 0;
  }

  /**
   * Sets the row under this key to status -2 with the new payload. With no row under that key,
   * nothing is written.
   */
  private void cacheEvent(HashMap paramHashMap)
  {
    String str1 = (String)paramHashMap.get("Play_ID") + getLoginId();
    String str2 = encodeData(paramHashMap, "utf-8");
    dataStore.updateData(str2, str1, -2);
  }

  /**
   * Decimal text of 0..9999 with no padding, e.g. 42 gives "42".
   */
  private static String randomSuffix()
  {
    return new StringBuffer().append(new Random().nextInt(10000)).toString();
  }

  /**
   * Built once and kept until exit clears it, so every record until then shares one Login_ID.
   */
  final String getLoginId()
  {
    if (this.loginId != null)
      return this.loginId;
    this.loginId = new StringBuffer().append(DateUtils.getCompactTime() + randomSuffix()).toString();
    return this.loginId;
  }
  
  /**
   * An id that is still pending is ignored until endEvent removes it. The record is only cached
   * here; endEvent sends it.
   */
  public final void trackEvent(String id,String ACTION_TYPE)
  {
    if (this.pendingEvents == null)
      this.pendingEvents = new HashMap();
    if (this.pendingEvents.get(id) == null)
    {
    	HashMap localHashMap = new HashMap();
    	fillCommonParams(localHashMap, this.context);
    	localHashMap.put("ACTION_TYPE", ACTION_TYPE);
    	localHashMap.put("EventId", id);
    	// playSeq is 1 only for the first record of this instance, because fillCommonParams has
    	// just drawn its Play_ID. So only that record gets "none" as its referer.
    	if(playSeq != 1){
    		localHashMap.put("referer", lastEventId);
    	}else{
    		localHashMap.put("referer", "none");
    	}
        lastEventId = id;
    	this.pendingEvents.put(id, localHashMap);
    	cacheEvent(localHashMap);
    }
  }
  
   public final void trackEventWithAttr(String id,String ACTION_TYPE,HashMap attr)
  {
  	String attribute = "none";
  	HashMap localHashMap = new HashMap();
    if (this.pendingEvents == null)
      this.pendingEvents = new HashMap();
    if (this.pendingEvents.get(id) == null)
    {
    	// For "View", attr must be non-null, because the new videoFlag is stored into it before
    	// serialization.
    	if(ACTION_TYPE.equals("View")){
    		videoFlag =new StringBuffer().append(DateUtils.getCompactTime() + randomSuffix()).toString();
    		attr.put("video_flag",videoFlag);
    	}
    	if(attr != null){
    		attribute = toJson(attr);
    	}
    	fillCommonParams(localHashMap, this.context);
    	localHashMap.put("ACTION_TYPE", ACTION_TYPE);
    	localHashMap.put("EventId", id);
    	localHashMap.put("attribute",attribute);
    	if(playSeq != 1){
    		localHashMap.put("referer", lastEventId);
    	}else{
    		localHashMap.put("referer", "none");
    	}
        lastEventId = id;
    	this.pendingEvents.put(id, localHashMap);
    	cacheEvent(localHashMap);    
    }
  }
  
  /**
   * Sends at once and keeps a copy of the record under video_flag for stopVideo, so the worker
   * encodes the one sent while stopVideo changes the copy. attr must be non-null.
   */
  public final void startVideo(HashMap attr,String video_flag)
  {
  	String attribute = "none";
  	HashMap localHashMap = new HashMap();
  	attr.put("video_flag",video_flag);
  	if(attr != null){
  		attribute = toJson(attr);
  	}
  	fillCommonParams(localHashMap, this.context);
  	localHashMap.put("ACTION_TYPE", "Custom_Event");
  	localHashMap.put("EventId", "View");
  	localHashMap.put("attribute",attribute);
  	if(playSeq != 1){
    		localHashMap.put("referer", lastEventId);
    	}else{
    		localHashMap.put("referer", "none");
    	}
  	lastEventId = "View";
  	playingEvents.put(video_flag,new HashMap(localHashMap));
    submit(localHashMap);
  }
  
  /**
   * Reuses the start record, so "length" is the seconds since its STARTDT. Play_ID and doid are
   * drawn fresh. An unknown flag sends nothing.
   */
  public final void stopVideo(String video_flag)
  {
  	HashMap localHashMap = new HashMap();
  	localHashMap = (HashMap)playingEvents.get(video_flag);
    playStopTime = DateUtils.getCurrentTime();
    if(localHashMap != null){
    	String VideoDuration = DateUtils.getSecondsBetween((String)localHashMap.get("STARTDT"), playStopTime.toString());
    	if(playStopTime != null) localHashMap.put("STOPDT", playStopTime.toString());
		// "none" unless the record carries a "url" key.
		if(localHashMap.get("url") == null) localHashMap.put("PRG_Content_Stopdt", "none");
    	else localHashMap.put("PRG_Content_Stopdt", playStopTime);
    	localHashMap.put("EventId", "player_stop");
    	localHashMap.put("length", VideoDuration);
    	localHashMap.put("Play_ID", nextPlayId());
    	localHashMap.put("doid", nextSequence());
    	localHashMap.put("video_flag", video_flag);
    	submit(localHashMap);
    }
    playingEvents.remove(video_flag);
  }
  
  /**
   * A null or empty id does nothing. A known id is removed whether or not a record was found.
   */
  public final void endEvent(String id)
  {
  	HashMap localHashMap = new HashMap();
  	if(id == null || id.length() == 0 || id.equals("")) return;
  	playStopTime = DateUtils.getCurrentTime();
   	if(pendingEvents != null){
 		localHashMap = (HashMap)pendingEvents.get(id);
  		if(localHashMap != null){
			String length = DateUtils.getSecondsBetween((String)localHashMap.get("STARTDT"), playStopTime.toString());
			if(playStopTime != null) localHashMap.put("STOPDT", playStopTime.toString());
			if(localHashMap.get("url") == null) localHashMap.put("PRG_Content_Stopdt", "none");
		    else localHashMap.put("PRG_Content_Stopdt", playStopTime);
			localHashMap.put("length", length);
			submit(localHashMap);
		}
		pendingEvents.remove(id);
	}
  }

  /**
   * Unlike trackEvent, the referer is never replaced by "none", even for the first record.
   */
  protected final void trackCustomEvent(Context paramContext, String paramString)
  {
    HashMap localHashMap = new HashMap();
    fillCommonParams(localHashMap, paramContext);
    localHashMap.put("EventId", paramString);
    localHashMap.put("referer", this.lastEventId);
    localHashMap.put("ACTION_TYPE", "Custom_Event");
    this.lastEventId = paramString;
    submit(localHashMap);
  }
  
  protected final void trackCustomEventWithAttr(Context paramContext, String paramString,HashMap attribute)
  {
    HashMap localHashMap = new HashMap();
    String attr = "none";
    if(attribute != null)
    attr = toJson(attribute);
    localHashMap.put("EventId", paramString);
    localHashMap.put("attribute", attr);
    fillCommonParams(localHashMap, paramContext);
    localHashMap.put("EventId", paramString);
    localHashMap.put("referer", this.lastEventId);
    localHashMap.put("ACTION_TYPE", "Custom_Event");
    this.lastEventId = paramString;
    submit(localHashMap);//实时发送
  }

  /**
   * Stored as status -2 instead of posted, so it goes out with the first submit of a later
   * instance. If a row already holds this key, insertData leaves it unchanged.
   */
  protected final void reportCrash(Context paramContext, String exMessage)
  {
    HashMap localHashMap = new HashMap();
    fillCommonParams(localHashMap, paramContext);
	this.stopTime = DateUtils.getCurrentTime();
	if(startTime != null) this.duration = DateUtils.getSecondsBetween(startTime, stopTime);
	localHashMap.put("ACTION_TYPE", "crashInfo");
	localHashMap.put("exceptionMessage",exMessage);
	localHashMap.put("STOPDT", stopTime);
    localHashMap.put("referer", lastEventId);
    localHashMap.put("length", duration);
    String str1 = (String)localHashMap.get("Play_ID") + getLoginId();
    String str2 = encodeData(localHashMap, "utf-8");
    dataStore.saveData(str2, str1, -2);
  }

  protected static void setAppKey(String appKey2) {
	appKey = appKey2;
  }
  
  protected final void reportException(Context paramContext, String exMessage)
  {
    HashMap localHashMap = new HashMap();
    fillCommonParams(localHashMap, paramContext);
    localHashMap.put("ACTION_TYPE", "crashInfo");
    localHashMap.put("exceptionMessage",exMessage);
    localHashMap.put("referer", lastEventId);
    submit(localHashMap);//实时发送
  }

  /**
   * Commits synchronously, so doid keeps counting across restarts, e.g. stored 5 returns "6".
   */
  private String nextSequence()
  {
    this.sequence++;
    String str = Integer.toString(this.sequence);
    int j = this.sequence;
    SharedPreferences.Editor localEditor = this.context.getSharedPreferences("GalmevelAnalytics", 0).edit();
    localEditor.putInt("doid", j);
    localEditor.commit();
    return str;
  }

  /**
   * Each call uses up one Play_ID and one doid, and sets STARTDT to the current time.
   */
  private void fillCommonParams(HashMap paramHashMap, Context context)
  {
  	startDate = DateUtils.getCurrentTime();
    paramHashMap.put("STARTDT", startDate.toString());
    paramHashMap.put("Play_ID", nextPlayId());
    paramHashMap.put("Access_Point", DeviceInfo.getNetworkExtraInfo(context));
    paramHashMap.put("Login_ID", getLoginId());
    paramHashMap.put("USERID", this.userId);
    paramHashMap.put("Operation_System", "Android");
    paramHashMap.put("os_version", Build.VERSION.RELEASE);
    paramHashMap.put("Device_Type", Build.MODEL);
    paramHashMap.put("Manufacturer", Build.BRAND);
    paramHashMap.put("imei", imei);
    paramHashMap.put("doid", nextSequence());
    paramHashMap.put("Resolution", resolution);
    paramHashMap.put("Network", network);
    paramHashMap.put("l",DeviceInfo.getCountry2());
    paramHashMap.put("app_v",appVersion);
    paramHashMap.put("marketid",DeviceInfo.getMarketId(this.context));
    paramHashMap.put("mac",macAddress);
    String channel =DeviceInfo.getChannel();
    // A channel other than null or "none" takes precedence over appKey.
    if(channel != null && !channel.equals("none")){
    	paramHashMap.put("appkey",channel);
    }else{
    	if(appKey == null) appKey = "none";
    	paramHashMap.put("appkey",appKey);
    }
    paramHashMap.put("ftime",DeviceInfo.getFirstTime(this.context));
  }

  private String nextPlayId()
  {
    this.playSeq++;
    String str = Integer.toString(this.playSeq);
    return str;
  }
    
  /**
   * Entries with a null key or value are skipped. Keys are cast to String.
   */
  private static String toJson(HashMap confMap){
 	JSONObject json = new JSONObject();
    Set<Map.Entry> entrySet = confMap.entrySet();
    for (Map.Entry entry : entrySet) {
  		if(entry.getKey() != null && entry.getValue() != null){
    		try {
    			json.put((String) entry.getKey(),entry.getValue());
    		}catch (JSONException e) {
      			e.printStackTrace();
    		}
  		}
    }
    return json.toString();
}

  /**
   * Gzips the UTF-8 bytes and passes the result to Base64.encode. After an IOException, whatever
   * was written is still encoded.
   */
  private static String compress(String paramString) {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    try {
      GZIPOutputStream localGZIPOutputStream = new GZIPOutputStream(localByteArrayOutputStream);
      byte[] arrayOfByte = paramString.getBytes("UTF-8");
      localGZIPOutputStream.write(arrayOfByte);
      localGZIPOutputStream.close();
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
    return String.valueOf(Base64.encode(localByteArrayOutputStream.toByteArray()));
  }

  /**
   * JSON, then gzip and Base64, then URL-encoded so it can follow "data=" in serverUrl. Returns
   * null if the encoding name is unsupported.
   */
  private static String encodeData(HashMap hashMap, String encode){
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append(toJson(hashMap));
    if (debugEnabled) Log.i("ExampleAnalytics", "data :" + localStringBuilder.toString());
    String str = compress(localStringBuilder.toString());
    try{
      return URLEncoder.encode(str, encode);
    }catch (UnsupportedEncodingException localUnsupportedEncodingException){
      localUnsupportedEncodingException.printStackTrace();
    }
    return null;
  }

  abstract class SendTask
    implements Runnable
  {
     abstract void execute();

    public void run()
    {
      execute();
    }
  }
}
