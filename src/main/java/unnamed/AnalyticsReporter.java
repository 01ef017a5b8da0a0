/*
 * Builds analytics records for app start, exit and update, timed and custom events, video play and
 * stop, crashes and exceptions. Each record is encoded as JSON, then gzipped, Base64-encoded and
 * URL-encoded, and handed with serverUrl to HttpReporter.post. fillCommonParams stamps each record
 * built here with device fields, a time, a per-instance Play_ID counter and a persisted doid
 * counter. Immediate sends go through submit, which runs on a WorkerPool thread, stores a failed
 * payload in DataStore, retries stored failures and, once per instance, posts rows kept with
 * status -2. trackEvent and trackEventWithAttr hold a record in pendingEvents until endEvent
 * completes and submits it, while startVideo and stopVideo pair up through playingEvents.
 */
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

  /**
   * Records started by trackEvent or trackEventWithAttr, keyed by event id and waiting for
   * endEvent; created on first use and cleared by exit.
   */
  private HashMap<String, HashMap> pendingEvents;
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
  /**
   * Lets submit post rows with status -2 only on the first send task this instance runs; that task
   * sets it false.
   */
  boolean canSendUnsent = true;
  private String appVersion;
  /**
   * Id of the last tracked event, sent as the next record's referer; start, exit and crash records
   * read it without changing it.
   */
  private String lastEventId = "none";
  /**
   * Counter behind Play_ID, bumped by nextPlayId in each fillCommonParams call and never stored.
   */
  public int playSeq = 0;
  private String playStopTime = null;
  /**
   * Copies of started video records keyed by video flag; startVideo adds them and stopVideo
   * removes them.
   */
  private ConcurrentHashMap<String, HashMap> playingEvents = new ConcurrentHashMap<String, HashMap>();
  String serverUrl = "http://analytics.example/index.php?m=Api&a=saveAction&e=android&data=";
  /**
   * Fallback appkey, used when DeviceInfo.getChannel gives null or "none"; changed through
   * setAppKey.
   */
  private static String appKey = "none";
  /**
   * Created by the first submit and reused for every later send.
   */
  private WorkerPool worker;
  DataStore dataStore;
  public static boolean debugEnabled = false;
  /**
   * Last "doid" value, loaded from the "GalmevelAnalytics" preferences. -1 means none was stored
   * yet, so the first nextSequence returns "0".
   */
  int sequence = -1;
  /**
   * Last flag made by trackEventWithAttr for a View event: compact time followed by a random
   * number from 0 to 9999.
   */
  String videoFlag = null;

  public AnalyticsReporter(Context context){
    this.context = context;
    userId = DeviceInfo.getDeviceUuid(context);
    dataStore = DataStore.getInstance();
    // init must run before any save or query: DataStore returns -1, false or null while it has no
    // open database.
    dataStore.init(context);
    network = DeviceInfo.getNetworkType(context);
    // Trims the store and reads the MAC address on a separate thread; until it finishes,
    // macAddress is null and toJson leaves mac out of records.
    Thread thread = new Thread()
    {
      public final void run()
      {
         // clearAll empties the table only when it holds more than 200 rows.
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
    thread.start();
    resolution = DeviceInfo.getScreenResolution(context);
    imei = DeviceInfo.getImei(context);
    sequence = context.getSharedPreferences("GalmevelAnalytics", Context.MODE_PRIVATE).getInt("doid", -1);

    // On a version change, sends an update record; app_v is set here by hand because appVersion is
    // read only further down and is still null at this point.
    if (DeviceInfo.isVersionChanged(context)) {
        HashMap record = new HashMap();
        fillCommonParams(record, context);
        SharedPreferences prefs = context.getSharedPreferences("GalmevelAnalytics", Context.MODE_PRIVATE);
        String previousVersion = prefs.getString("PreviousVersion", "");
        String currentVersion = prefs.getString("CurrentVersion", "");
        record.put("ACTION_TYPE", "update");
        record.put("PreviousVersion", previousVersion);
        record.put("app_v", currentVersion);
        submit(record);
    }
    // A missing package leaves appVersion null, and because toJson drops null values, records then
    // carry no app_v.
    try{
    	appVersion = DeviceInfo.getVersionName(context);
    }catch(PackageManager.NameNotFoundException e){
    	
    }
    
  }
  
  /**
   * Records the app start and keeps its time as startTime, which exit and reportCrash measure
   * the session length from.
   */
  public final void start()
  {
    HashMap record = new HashMap();
    fillCommonParams(record, this.context);
    this.startTime = (String)record.get("STARTDT");
    record.put("ACTION_TYPE", "start");
    record.put("referer", lastEventId);
    if (debugEnabled) Log.i("ExampleAnalytics", "analyticStart");
    submit(record);
  }

  /**
   * Posts the exit record on a new thread, not through submit, so a failed post is not stored for
   * retry; it then releases the store and resets the session fields.
   */
  public final void exit()
  {
    HashMap record = new HashMap();
    fillCommonParams(record, this.context);

    this.stopTime = DateUtils.getCurrentTime();
	if(startTime != null) this.duration = DateUtils.getSecondsBetween(startTime, stopTime);

    record.put("ACTION_TYPE", "exit");
	if(startTime != null) record.put("STARTDT", startTime);
	record.put("STOPDT", stopTime);
    record.put("referer", lastEventId);
    // duration is null if no start ever ran, and toJson then omits length.
    record.put("length", duration);
    if(imei != null) record.put("imei", imei);
    else record.put("imei", "none");
    if (debugEnabled) Log.i("ExampleAnalytics", "analyticApp");
    final String data = encodeData(record, "utf-8");
    Thread thread = new Thread()
    {
      public final void run()
      {
        HttpReporter.post(data , serverUrl);
      }
    };
    thread.start();

    if (debugEnabled) Log.i("ExampleAnalytics", "analytic s  release ");
    // After release the store has no database, so a send still queued on the worker can neither
    // save nor fetch rows until init runs again.
    dataStore.release();
    if(pendingEvents != null) pendingEvents.clear();
    // A null loginId makes the next record build a fresh Login_ID.
    loginId = null;
    startTime = null;
  }

  /**
   * Queues the send and returns 0 at once; posting, storing and retrying all happen later on the
   * worker thread.
   */
  private int submit(final HashMap record)
  {
    if (debugEnabled) Log.i("ExampleAnalytics", "connect_csm");
    if (this.worker == null)
      this.worker = new WorkerPool("analytics_csm");
    this.worker.submit(new SendTask(){
	  final void execute(){
 	    // dataId joins Play_ID and Login_ID, for example Play_ID "5" and login "X123" give
 	    // "5X123".
 	    String dataId = (String)record.get("Play_ID") + getLoginId();
    	String data = encodeData(record, "utf-8");
    	int code = HttpReporter.post(data, serverUrl);
    	if (dataStore != null) {
    		// Only a post that returned HTTP_BAD is saved, with that code as its status, so the
    		// loop below posts it again in this same task.
    		if (code == HttpReporter.HTTP_BAD) {
      			dataStore.saveData(data, dataId, code);
    		}
    		// Each stored failure is posted again; a row that fails once more stays for a later
    		// submit.
    		ArrayList<HashMap<String, String>> failedRows = dataStore.getDataByStatus(HttpReporter.HTTP_BAD);
    		ArrayList<HashMap<String, String>> unsentRows;
    		int j;
    		if ((failedRows != null) && (failedRows.size() > 0)) {
      			j = 0;
      			while (j < failedRows.size()) {
      				code = HttpReporter.post(failedRows.get(j).get("datainfo"), serverUrl);
        			if(debugEnabled)Log.i("ExampleAnalytics", " HTTP_BAD" + "  data :" + failedRows.get(j).get("datainfo"));
        			if (code != HttpReporter.HTTP_BAD) {
          				// a sent row is marked sent (1000), which deleteSentData removes
          				dataStore.updateData(failedRows.get(j).get("datainfo"), failedRows.get(j).get("dataid"), code);
          				dataStore.deleteSentData(failedRows.get(j).get("dataid"));
          			}
          			j++;
      			}
    		}
    		// Rows with status -2 include crash records stored by reportCrash, so a crash from an
    		// earlier process goes out with the first send of a new instance.
    		if (canSendUnsent) {
      			unsentRows = dataStore.getDataByStatus(-2);
      			if ((unsentRows != null) && (unsentRows.size() > 0))
        		for (int k = 0; k < unsentRows.size(); k++) {
          		code = HttpReporter.post(unsentRows.get(k).get("datainfo"), serverUrl);
          		 if(debugEnabled)Log.i("ExampleAnalytics", "   UNSENT" + " data :" + unsentRows.get(k).get("datainfo"));
          		if (code != HttpReporter.HTTP_BAD) {
            		dataStore.updateData(unsentRows.get(k).get("datainfo"), unsentRows.get(k).get("dataid"), code);
            		dataStore.deleteSentData(unsentRows.get(k).get("dataid"));
          		}
        	}
      		// Set false even when some posts failed, so those rows wait for a new
      		// AnalyticsReporter.
      		canSendUnsent = false;
    	}

      }
    }
    });
    return 0;
  }

  /**
   * Writes the encoded record with status -2 under Play_ID plus Login_ID; updateData changes only
   * a row that already has that dataid and adds none.
   */
  private void cacheEvent(HashMap record)
  {
    String dataId = (String)record.get("Play_ID") + getLoginId();
    String data = encodeData(record, "utf-8");
    dataStore.updateData(data, dataId, -2);
  }

  /**
   * Decimal text of a random int from 0 to 9999, without padding.
   */
  private static String randomSuffix()
  {
    return new StringBuffer().append(new Random().nextInt(10000)).toString();
  }

  /**
   * Makes one id per session from compact time plus a random suffix; it stays until exit clears
   * it, so every record in between shares it.
   */
  final String getLoginId()
  {
    if (this.loginId != null)
      return this.loginId;
    this.loginId = new StringBuffer().append(DateUtils.getCompactTime() + randomSuffix()).toString();
    return this.loginId;
  }
  
  /**
   * Starts a timed event; a call with an id that is still pending is ignored, so endEvent measures
   * from the first start.
   */
  public final void trackEvent(String id,String actionType)
  {
    if (this.pendingEvents == null)
      this.pendingEvents = new HashMap<String, HashMap>();
    if (this.pendingEvents.get(id) == null)
    {
    	HashMap record = new HashMap();
    	fillCommonParams(record, this.context);
    	record.put("ACTION_TYPE", actionType);
    	record.put("EventId", id);
    	// fillCommonParams has already bumped playSeq, so it is 1 only when this is the first
    	// record this instance built; that record gets referer "none".
    	if(playSeq != 1){
    		record.put("referer", lastEventId);
    	}else{
    		record.put("referer", "none");
    	}
        lastEventId = id;
    	this.pendingEvents.put(id, record);
    	cacheEvent(record);
    }
  }
  
   /**
    * Like trackEvent, but attr is stored as a JSON string under attribute; a View event also gets
    * a fresh video_flag written into attr and kept in videoFlag.
    */
   public final void trackEventWithAttr(String id,String actionType,HashMap attr)
  {
  	String attribute = "none";
  	HashMap record = new HashMap();
    if (this.pendingEvents == null)
      this.pendingEvents = new HashMap<String, HashMap>();
    if (this.pendingEvents.get(id) == null)
    {
    	if(actionType.equals("View")){
    		videoFlag =new StringBuffer().append(DateUtils.getCompactTime() + randomSuffix()).toString();
    		attr.put("video_flag",videoFlag);
    	}
    	// With attr null, attribute stays the string "none".
    	if(attr != null){
    		attribute = toJson(attr);
    	}
    	fillCommonParams(record, this.context);
    	record.put("ACTION_TYPE", actionType);
    	record.put("EventId", id);
    	record.put("attribute",attribute);
    	if(playSeq != 1){
    		record.put("referer", lastEventId);
    	}else{
    		record.put("referer", "none");
    	}
        lastEventId = id;
    	this.pendingEvents.put(id, record);
    	cacheEvent(record);    
    }
  }
  
  /**
   * Sends at once and keeps a copy of the record under video_flag for stopVideo, so the worker
   * encodes the one sent while stopVideo changes the copy. attr must be non-null.
   */
  public final void startVideo(HashMap attr,String video_flag)
  {
  	String attribute = "none";
  	HashMap record = new HashMap();
  	attr.put("video_flag",video_flag);
  	if(attr != null){
  		attribute = toJson(attr);
  	}
  	fillCommonParams(record, this.context);
  	record.put("ACTION_TYPE", "Custom_Event");
  	record.put("EventId", "View");
  	record.put("attribute",attribute);
  	if(playSeq != 1){
    		record.put("referer", lastEventId);
    	}else{
    		record.put("referer", "none");
    	}
  	lastEventId = "View";
  	playingEvents.put(video_flag,new HashMap(record));
    submit(record);
  }
  
  /**
   * Turns the copy saved by startVideo into a player_stop record and submits it; an unknown flag
   * sends nothing, and the entry is removed either way, so a second stop for the same flag does
   * nothing.
   */
  public final void stopVideo(String video_flag)
  {
  	HashMap record = new HashMap();
  	record = playingEvents.get(video_flag);
    playStopTime = DateUtils.getCurrentTime();
    if(record != null){
    	// length runs from the STARTDT set when the video started to now.
    	String videoDuration = DateUtils.getSecondsBetween((String)record.get("STARTDT"), playStopTime);
    	if(playStopTime != null) record.put("STOPDT", playStopTime);
		// PRG_Content_Stopdt is "none" unless the record has a url key.
		if(record.get("url") == null) record.put("PRG_Content_Stopdt", "none");
    	else record.put("PRG_Content_Stopdt", playStopTime);
    	record.put("EventId", "player_stop");
    	record.put("length", videoDuration);
    	// A new Play_ID and doid set the stop record apart from the start record, so its dataid
    	// differs if it is stored.
    	record.put("Play_ID", nextPlayId());
    	record.put("doid", nextSequence());
    	record.put("video_flag", video_flag);
    	submit(record);
    }
    playingEvents.remove(video_flag);
  }
  
  /**
   * Completes a record held in pendingEvents with stop time and length and submits it; unlike
   * stopVideo, it keeps the Play_ID and doid from the start.
   */
  public final void endEvent(String id)
  {
  	HashMap record = new HashMap();
  	// A null or empty id returns before anything changes.
  	if(id == null || id.length() == 0 || id.equals("")) return;
  	playStopTime = DateUtils.getCurrentTime();
   	if(pendingEvents != null){
 		record = pendingEvents.get(id);
  		if(record != null){
			String length = DateUtils.getSecondsBetween((String)record.get("STARTDT"), playStopTime);
			if(playStopTime != null) record.put("STOPDT", playStopTime);
			if(record.get("url") == null) record.put("PRG_Content_Stopdt", "none");
		    else record.put("PRG_Content_Stopdt", playStopTime);
			record.put("length", length);
			submit(record);
		}
		pendingEvents.remove(id);
	}
  }

  /**
   * Sends an untimed event at once and makes it the referer for the next record.
   */
  protected final void trackCustomEvent(Context context, String eventId)
  {
    HashMap record = new HashMap();
    fillCommonParams(record, context);
    record.put("EventId", eventId);
    record.put("referer", this.lastEventId);
    record.put("ACTION_TYPE", "Custom_Event");
    this.lastEventId = eventId;
    submit(record);
  }
  
  protected final void trackCustomEventWithAttr(Context context, String eventId,HashMap attr)
  {
    HashMap record = new HashMap();
    String attribute = "none";
    if(attr != null)
    attribute = toJson(attr);
    record.put("EventId", eventId);
    record.put("attribute", attribute);
    fillCommonParams(record, context);
    record.put("EventId", eventId);
    record.put("referer", this.lastEventId);
    record.put("ACTION_TYPE", "Custom_Event");
    this.lastEventId = eventId;
    submit(record);//实时发送
  }

  /**
   * Stores the crash record with status -2 instead of posting it; the first submit of a later
   * AnalyticsReporter posts rows with that status.
   */
  protected final void reportCrash(Context context, String exMessage)
  {
    HashMap record = new HashMap();
    fillCommonParams(record, context);
	this.stopTime = DateUtils.getCurrentTime();
	if(startTime != null) this.duration = DateUtils.getSecondsBetween(startTime, stopTime);
	record.put("ACTION_TYPE", "crashInfo");
	record.put("exceptionMessage",exMessage);
	record.put("STOPDT", stopTime);
    record.put("referer", lastEventId);
    record.put("length", duration);
    String dataId = (String)record.get("Play_ID") + getLoginId();
    String data = encodeData(record, "utf-8");
    dataStore.saveData(data, dataId, -2);
  }

  protected static void setAppKey(String key) {
	appKey = key;
  }
  
  /**
   * Same crashInfo type as reportCrash, but posted at once through submit and without STOPDT or
   * length.
   */
  protected final void reportException(Context context, String exMessage)
  {
    HashMap record = new HashMap();
    fillCommonParams(record, context);
    record.put("ACTION_TYPE", "crashInfo");
    record.put("exceptionMessage",exMessage);
    record.put("referer", lastEventId);
    submit(record);//实时发送
  }

  /**
   * Bumps doid and saves it with a blocking commit for each record, so numbering goes on across
   * launches; a stored 41 gives "42" and writes 42.
   */
  private String nextSequence()
  {
    this.sequence++;
    String doid = Integer.toString(this.sequence);
    SharedPreferences.Editor editor = this.context.getSharedPreferences("GalmevelAnalytics", Context.MODE_PRIVATE).edit();
    editor.putInt("doid", this.sequence);
    editor.commit();
    return doid;
  }

  /**
   * Each call advances both Play_ID and doid and resets startDate, so every record built gets new
   * numbers and a new start time.
   */
  private void fillCommonParams(HashMap record, Context context)
  {
  	startDate = DateUtils.getCurrentTime();
    record.put("STARTDT", startDate);
    record.put("Play_ID", nextPlayId());
    record.put("Access_Point", DeviceInfo.getNetworkExtraInfo(context));
    record.put("Login_ID", getLoginId());
    record.put("USERID", this.userId);
    record.put("Operation_System", "Android");
    record.put("os_version", Build.VERSION.RELEASE);
    record.put("Device_Type", Build.MODEL);
    record.put("Manufacturer", Build.BRAND);
    record.put("imei", imei);
    record.put("doid", nextSequence());
    record.put("Resolution", resolution);
    record.put("Network", network);
    record.put("l",DeviceInfo.getCountry());
    record.put("app_v",appVersion);
    record.put("marketid",DeviceInfo.getMarketId(this.context));
    record.put("mac",macAddress);
    String channel =DeviceInfo.getChannel();
    // A channel other than null or "none" takes the place of appKey.
    if(channel != null && !channel.equals("none")){
    	record.put("appkey",channel);
    }else{
    	if(appKey == null) appKey = "none";
    	record.put("appkey",appKey);
    }
    record.put("ftime",DeviceInfo.getFirstTime(this.context));
  }

  private String nextPlayId()
  {
    this.playSeq++;
    return Integer.toString(this.playSeq);
  }
    
  /**
   * Entries with a null key or value are left out; a key that is not a String makes the cast throw
   * ClassCastException.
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
   * gzips the UTF-8 bytes and passes them to Base64.encode; on an IOException, whatever bytes were
   * written are still encoded.
   */
  private static String compress(String text) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      GZIPOutputStream gzip = new GZIPOutputStream(bytes);
      gzip.write(text.getBytes("UTF-8"));
      gzip.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return String.valueOf(Base64.encode(bytes.toByteArray()));
  }

  /**
   * Applies JSON, gzip, Base64 and then URL encoding with the given charset; returns null if that
   * charset is unsupported.
   */
  private static String encodeData(HashMap hashMap, String encode){
    StringBuilder builder = new StringBuilder();
    builder.append(toJson(hashMap));
    if (debugEnabled) Log.i("ExampleAnalytics", "data :" + builder.toString());
    String compressed = compress(builder.toString());
    try{
      return URLEncoder.encode(compressed, encode);
    }catch (UnsupportedEncodingException e){
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Runnable wrapper that lets the worker run a send task; run only calls execute.
   */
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
