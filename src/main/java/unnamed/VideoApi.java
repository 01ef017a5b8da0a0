/*
 * Builds and sends requests to the passport, CMS, blog and channel services through NetworkManager
 * and parses the replies into JSONObject. POST calls send a body of the form {"a": action, "p":
 * [parameters by position]} to a base URL from ApiUrls. GET calls build a path plus an appKey
 * query taken from the SDK app token. In every method that takes a dataLoader, that argument only
 * decides whether the request is sent; the static NetworkManager.executeRequest performs it.
 * parseImageList decodes an image-list JSON string into a RawDataPacket.
 */
package unnamed;

import galmevel.MediaPlay.GalmevelEnvironment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//******************************************************************************
/**
 * <p>
 * Title:VideoApi
 * <p>
 * Description:Some api & api parameters for video.
 */
//******************************************************************************
public final class VideoApi
{
	//**************************************************************************
	/**
	 * Get test url.
	 * @param appStatus
	 * @param videoId
	 * @param clientId
	 * @param deviceId
	 * @param dataLoader
	 * @return the response, or null
	 */
	//**************************************************************************
	public static JSONObject requestTestUrl(int appStatus, int videoId, int clientId, String deviceId, NetworkManager dataLoader){
		// Sends {"a":"getTestUrl","p":[appStatus,videoId,clientId,deviceId]} to the passport URL.
		// Returns null when dataLoader is null, when there is no response, or when the response is
		// not valid JSON.
		JSONObject retObj = new JSONObject();
		JSONArray plist = new JSONArray();
		try{
			plist.put(appStatus);
			plist.put(videoId);
			plist.put(clientId);
			plist.put(deviceId);
			// The server reads the parameters by position, so the order of the put calls above is
			// part of the request format.
			retObj.put("a", "getTestUrl");
			retObj.put("p", plist);
			NetworkManager.NetRequest request = new NetworkManager.NetRequest(ApiUrls.getPassportUrl(), NetworkManager.METHOD_POST);
			String result = null;
			if(dataLoader != null)
				result = NetworkManager.executeRequest(request,retObj, false);
			if(result != null){
				return new JSONObject(result);
			}
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	//**************************************************************************
	/**
	 * Get video tickets.
	 * @param videoId
	 * @param playType
	 * @param platForm
	 * @param mac
	 * @param sellerId
	 * @param dataLoader
	 * @return the response, or null
	 */
	//**************************************************************************
	public static JSONObject requestVideoTickets(int videoId, int playType, int platForm, String mac, int sellerId, NetworkManager dataLoader){
		// Sends five parameters in the order videoId, playType, platForm, mac, sellerId to the
		// passport URL; null is returned on no dataLoader, no response or invalid JSON.
		JSONObject retObj = new JSONObject();
		JSONArray plist = new JSONArray();
		try{
			retObj.put("a", "getVideoTickets");
			plist.put(videoId);
			plist.put(playType);
			plist.put(platForm);
			plist.put(mac);
			plist.put(sellerId);
			retObj.put("p", plist);
			NetworkManager.NetRequest request = new NetworkManager.NetRequest(ApiUrls.getPassportUrl(), NetworkManager.METHOD_POST);
			String result = null;
			if(dataLoader != null)
				result = NetworkManager.executeRequest(request,retObj, false);
			if(result != null){
				return new JSONObject(result);
			}
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	//**************************************************************************
	/**
	 * Get video price.
	 * @param videoId
	 * @param playType
	 * @param host
	 * @param dataLoader
	 * @return the response, or null
	 */
	//**************************************************************************
	public static JSONObject requestVideoPrice(int videoId, int playType, int host, NetworkManager dataLoader){
		// Unlike the ticket and URL calls, the price query goes to the CMS API URL.
		JSONObject retObj = new JSONObject();
		try{
			retObj.put("a", "getVideoPrice");
			JSONArray jsonVals = new JSONArray();
			jsonVals.put(videoId);
			jsonVals.put(playType);
			jsonVals.put(host);
			retObj.put("p", jsonVals);
			NetworkManager.NetRequest request = new NetworkManager.NetRequest(ApiUrls.getCmsApiUrl(), NetworkManager.METHOD_POST);
			String result = null;
			if(dataLoader != null)
				result = NetworkManager.executeRequest(request,retObj, false);
			if(result != null){
				return new JSONObject(result);
			}
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	//**************************************************************************
	/**
	 * Get video url.
	 * @param videoId
	 * @param playType
	 * @param platForm
	 * @param version
	 * @param channelEpgId
	 * @param token
	 * @param macValid
	 * @param dataLoader 
	 * @return the response, or null
	 */
	//**************************************************************************
	public static JSONObject requestVideoUrl(int videoId, int playType, int platForm, int version, long channelEpgId,
			String token, String macValid, NetworkManager dataLoader)
	{
		// Sends eight parameters to the passport URL, with a fixed 0 in the second slot. The
		// JSONException is swallowed without logging, so an unparsable reply looks the same to the
		// caller as no reply: null.
		JSONObject retObj = new JSONObject();
		JSONArray plist = new JSONArray();
		JSONObject jsonret = null;
		try{
			retObj.put("a", "getVideoUrl");
			plist.put(videoId);
			plist.put(0);	//p1 is always 0.
			plist.put(playType);
			plist.put(platForm);
			plist.put(version);
			plist.put(channelEpgId);
			plist.put(token);
			plist.put(macValid);
			retObj.put("p", plist);
			NetworkManager.NetRequest request = new NetworkManager.NetRequest(ApiUrls.getPassportUrl(), NetworkManager.METHOD_POST);
			String result = null;
			if(dataLoader != null)
				result = NetworkManager.executeRequest(request,retObj, false);
			if(result != null)
				jsonret = new JSONObject(result);
		}catch(JSONException e)
		{
		}
		return jsonret;
	}
	//**************************************************************************
	/**
	 * Get video weibo info.
	 * @param videoId
	 * @param channelEpgId
	 * @param dataLoader 
	 * @return the raw response, or null
	 */
	//**************************************************************************
	public static String requestVideoWeiboInfo(int videoId, int channelEpgId, NetworkManager dataLoader)
	{
		// Returns the unparsed response string from the CMS API; UserUtils.getShareInfo parses it
		// and reads its "DATA" object.
		String strRet = null;
		JSONObject jsonRet = new JSONObject();
		JSONArray plist = new JSONArray();
		try{
			jsonRet.put("a", "getVideoWeiboInfo");
			plist.put(videoId);
			plist.put(channelEpgId);
			jsonRet.put("p", plist);
			NetworkManager.NetRequest request = new NetworkManager.NetRequest(ApiUrls.getCmsApiUrl(), NetworkManager.METHOD_POST);
			if(dataLoader != null)
				strRet = NetworkManager.executeRequest(request,jsonRet,false);
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		return strRet;
	}
	// Without a response the request object itself is returned.
	public static JSONObject requestUserInfo(NetworkManager dataLoader, String userName,
			String passWord, String nickName, int sex,
			String birthDay, String address, String email) {
		// Posts seven profile fields, in this order, to the blog API. Because the request object
		// is returned when nothing comes back, callers cannot use a null check to detect failure.
		JSONObject retObj = new JSONObject();
		JSONArray plist = new JSONArray();
		try {
			retObj.put("a", "userInfo");
			plist.put(userName);
			plist.put(passWord);
			plist.put(nickName);
			plist.put(sex);
			plist.put(birthDay);
			plist.put(address);
			plist.put(email);
			retObj.put("p", plist);
			NetworkManager.NetRequest request = new NetworkManager.NetRequest(ApiUrls.getBlogApiUrl(), NetworkManager.METHOD_POST);
			String result = null;
			if (dataLoader != null) {
				result = NetworkManager.executeRequest(request, retObj, false);
			}
			if (result != null) {
				// A valid JSON reply replaces retObj; an invalid one raises JSONException before
				// the assignment, so the request object is returned.
				retObj = new JSONObject(result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retObj;
	}
	// Without a response the request object itself is returned.
	public static JSONObject requestAddPost(NetworkManager dataLoader, String userName, String passWord,
			String title, String tags, String cableid, String vid, String content,
			String sendTime, int type, String address, String userIp) {
		// Posts eleven fields, in this order, to the blog API, with the same fallback to the
		// request object as requestUserInfo.
		JSONObject jobj = new JSONObject();
		JSONArray p = new JSONArray();
		try {
			jobj.put("a", "addPost");
			p.put(userName);
			p.put(passWord);
			p.put(title);
			p.put(tags);
			p.put(cableid);
			p.put(vid);
			p.put(content);
			p.put(sendTime);
			p.put(type);
			p.put(address);
			p.put(userIp);
			jobj.put("p", p);
			NetworkManager.NetRequest request = new NetworkManager.NetRequest(ApiUrls.getBlogApiUrl(), NetworkManager.METHOD_POST);
			String result = null;
			if (dataLoader != null) {
				result = NetworkManager.executeRequest(request, jobj, false);
			}
			if (result != null) {
				jobj = new JSONObject(result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}
	// Without a response the request object itself is returned.
	public static JSONObject requestCutVideo(String videoUrl, JSONArray sdbids,
			NetworkManager dataLoader) {
		// A null or empty URL returns null before any request is built.
		if (videoUrl == null || videoUrl.length() == 0) {
			return null;
		}
		JSONObject jobj = new JSONObject();
		JSONArray p = new JSONArray();
		try {
			// Drops the query string: "a/v.mp4?t=1" becomes "a/v.mp4", and a URL without '?' is
			// sent unchanged.
			int endIdx = videoUrl.indexOf('?');
			if (endIdx != -1) {
				videoUrl = videoUrl.substring(0, endIdx);
			}
			jobj.put("a", "cutVideo");
			p.put(videoUrl);
			jobj.put("p", p);
			// The array is already held by jobj, so appending sdbids after the put still places it
			// in the sent body as the second parameter.
			if (sdbids != null) {
				p.put(sdbids);
			}
			NetworkManager.NetRequest request = new NetworkManager.NetRequest(ApiUrls.getBlogApiUrl(), NetworkManager.METHOD_POST);
			String result = null;
			if (dataLoader != null) {
				result = NetworkManager.executeRequest(request, jobj, false);
			}
			if (result != null) {
				jobj = new JSONObject(result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Unlike requestUserInfo and requestAddPost, a JSONException here returns null rather
			// than the request object.
			jobj = null;
		}
		return jobj;
	}

	/**
	 * Returns null for invalid JSON, a missing key, an imageCount or imageLen of 0 or below, or an
	 * "imageList" shorter than imageCount. For example, imageCount 3 reads entries 0 to 2 with
	 * getLong, and any extra entries are ignored.
	 */
	public static RawDataPacket parseImageList(String json) {
		RawDataPacket result = null;
		try {
			JSONObject imageList = new JSONObject(json);
			result = new RawDataPacket();
			result.imageCount = imageList.getInt("imageCount");
			result.imageLength = imageList.getInt("imageLen");
			if (result.imageCount <= 0 || result.imageLength <= 0) {
				return null;
			}
			JSONArray list = imageList.getJSONArray("imageList");
			result.rawData = new long[result.imageCount];
			// The guard above ensures imageCount is positive, so the != test stops exactly at the
			// array length.
			for (int i = 0; i != result.imageCount; ++i) {
				result.rawData[i] = list.getLong(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Requests the links of a channel.
	 * @param typecode
	 * @return
	 */
	public static JSONObject requestLinks(int typecode, NetworkManager dataLoader) {
		// The URL is the resolved channels URL plus "/" + typecode + "/links?appKey=" + token, so
		// typecode 5 gives ".../5/links?appKey=T". A null token is appended as the text "null".
		StringBuilder linksUrl = new StringBuilder(ApiUrls.resolveApiUrl(ApiUrls.getChannelsUrl()));
		linksUrl.append("/")
			.append(typecode)
			.append("/links?appKey=")
			.append(getAppToken());
		String url = linksUrl.toString();
		NetworkManager.NetRequest request = new NetworkManager.NetRequest(url , NetworkManager.METHOD_GET);
		String result = null;
		if(dataLoader != null){
			// GET requests send no body and pass true as the last argument.
			result = NetworkManager.executeRequest(request, null, true);
		}
		JSONObject jobj = null;
		if(result != null){
			try {
				jobj = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Null is returned both when nothing is received and when the reply is not valid JSON.
		if(jobj != null) return jobj;
		return null;
	}
	
	/**
	 * 和上面的 requestLinks不同
	 * @return
	 */
	public static JSONObject requestAppLinks(NetworkManager dataLoader) {
		// Uses the channels URL itself with only the appKey query and no type-code path;
		// UserUtils.getVideoList reads the "rows" array of this reply.
		StringBuilder linksUrl = new StringBuilder(ApiUrls.resolveApiUrl(ApiUrls.getChannelsUrl()));
		linksUrl.append("?appKey=")
			.append(getAppToken());
		String url = linksUrl.toString();
		NetworkManager.NetRequest request = new NetworkManager.NetRequest(url , NetworkManager.METHOD_GET);
		String result = null;
		if(dataLoader != null){
			result = NetworkManager.executeRequest(request, null, true);
		}
		JSONObject jobj = null;
		if(result != null){
			try {
				jobj = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(jobj != null) return jobj;
		return null;
	}
	
	protected static String getAppToken(){
	    // Null when no SDK configuration is loaded; the URL builders then append the text "null"
	    // as the appKey.
	    return (GalmevelEnvironment.getSdkConf()==null ? null : GalmevelEnvironment.getSdkConf().mAppToken);
	}
	
	/**
	 * 获取api地址
	 * @param url
	 * @return
	 */
	public static JSONObject requestApiUrl(String url)
	{
		// The given url is appended as the apiurl query value as is, without URL encoding.
		StringBuilder stringBuilder = new StringBuilder("https://udp.media.example/dns/getapi?apiurl=");
		stringBuilder.append(url);
		NetworkManager.NetRequest request = new NetworkManager.NetRequest(stringBuilder.toString(), NetworkManager.METHOD_GET);
		String result = null;
		// This method takes no dataLoader, so the environment's data loader decides whether the
		// request is sent.
		if(GalmevelEnvironment.getDataLoader() != null){
			result = NetworkManager.executeRequest(request, null, true);
		}
		JSONObject jobj = null;
		if(result != null){
			try {
				jobj = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(jobj != null) return jobj;
		return null;
	}
	
	public static JSONObject requestVideoLink(int videoId, NetworkManager dataLoader) {
		// Builds the resolved base plus "videolink/" + videoId + "?appKey=" + token, so id 42
		// gives ".../videolink/42?appKey=T". An unparsable reply is dropped silently and null is
		// returned; UserUtils.getLinkInfo reads "location" and "linkTitle" from the result.
		StringBuilder linksUrl = new StringBuilder(ApiUrls.resolveApiUrl("https://api.media.example/"));
		linksUrl.append("videolink/")
			.append(videoId)
			.append("?appKey=")
			.append(getAppToken());
		String url = linksUrl.toString();
		NetworkManager.NetRequest request = new NetworkManager.NetRequest(url , NetworkManager.METHOD_GET);
		String result = null;
		JSONObject jobj = null;
		if(dataLoader != null){
			result = NetworkManager.executeRequest(request, null, true);
		}
		if(result != null){
			try {
				jobj = new JSONObject(result);
			} catch (JSONException e) {
			}
		}
		return jobj;
	}
}
