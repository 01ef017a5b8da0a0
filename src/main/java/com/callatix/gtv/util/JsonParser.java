/*
 * Fetches JSON over HTTP and turns it into lists of the app's bean objects. A caller gets the
 * shared instance from getJsonParserInterface. It fetches a JSONObject or JSONArray with the
 * static getJSON or getJSONArray, which read the body through getRequest and retrieveInputStream,
 * or builds one from text with getJsonObjectForString or getJsonArrayForString. It then passes
 * that value, with one of the integer type codes, to the matching ParseJsonString overload, which
 * switches to a private parser that reads fixed keys into beans. On bad input some parsers return
 * null and others return what they built before the error, so callers must handle both.
 */
package com.callatix.gtv.util;

import android.util.Log;

import com.callatix.gtv.bean.AbilityBean;
import com.callatix.gtv.bean.AddSkillBean;
import com.callatix.gtv.bean.AttributeBean;
import com.callatix.gtv.bean.ChampionBean;
import com.callatix.gtv.bean.GameBean;
import com.callatix.gtv.bean.GameBroadcastBean;
import com.callatix.gtv.bean.GameCenterBean;
import com.callatix.gtv.bean.GameInfoBean;
import com.callatix.gtv.bean.GamePushBean;
import com.callatix.gtv.bean.HeroTypeBean;
import com.callatix.gtv.bean.HeroVideoBean;
import com.callatix.gtv.bean.IconsBean;
import com.callatix.gtv.bean.ItemBean;
import com.callatix.gtv.bean.ItemListBean;
import com.callatix.gtv.bean.MasteryBean;
import com.callatix.gtv.bean.PhotoDetailBean;
import com.callatix.gtv.bean.PresenterBean;
import com.callatix.gtv.bean.PresenterTypeBean;
import com.callatix.gtv.bean.RecommendBean;
import com.callatix.gtv.bean.RuneBean;
import com.callatix.gtv.bean.SingleVideoBean;
import com.callatix.gtv.bean.StartegyBean;
import com.callatix.gtv.bean.TVLiveBean;
import com.callatix.gtv.bean.VersionBean;
import com.callatix.gtv.bean.VideoSearchBean;
import com.callatix.gtv.bean.VideosTypeBean;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Has no instance fields, so each parser builds its result only from the argument it is given, and
 * repeated calls on the shared instance do not affect each other.
 */
public class JsonParser {
	private final static String JSON = "{\"id\":1 , \"base\":{\"name\":\"牛头人酋长\" , \"Attack\":3 , \"spells\":7 , \"health\":4 , \"difficulty\":8},"
			+ "\"skill\":[{\"id\":1 , \"name\":\"技能1\" , \"key\":\"e1\"} , {\"id\":2 , \"name\":\"技能2\" , \"key\":\"e2\"} , {\"id\":3 , \"name\":\"技能3\" , \"key\":\"e3\"} , {\"id\":4 , \"name\":\"技能4\" , \"key\":\"e4\"} , {\"id\":5 , \"name\":\"技能5\" , \"key\":\"e5\"} , {\"id\":6 , \"name\":\"技能6\" , \"key\":\"e6\"} , {\"id\":7 , \"name\":\"技能7\" , \"key\":\"e7\"} , {\"id\":8 , \"name\":\"技能8\" , \"key\":\"e8\"} , {\"id\":9 , \"name\":\"技能9\" , \"key\":\"e9\"} , {\"id\":10 , \"name\":\"技能10\" , \"key\":\"e10\"}],"
			+ "\"equip\": [{\"name\":\"出门装1\" , \"depict\":\"出描述1\" , \"item\":[{\"id\":11 , \"name\":\"出装1\" , \"num\":311 , \"profile\":\"出装描述1\"} , {\"id\":22 , \"name\":\"出装2\" , \"num\":322 , \"profile\":\"出装描述2\"}]} ,"
			+ "{\"name\":\"前期装1\" , \"depict\":\"前描述1\" , \"item\":[{\"id\":11 , \"name\":\"前装1\" , \"num\":411 , \"profile\":\"前装描述1\"} , {\"id\":22 , \"name\":\"前装2\" , \"num\":422 , \"profile\":\"前装描述2\"}]}]}";
    private final static String JSONSkill = "{\"id\":11, \"base\":{\"name\":\"牛头人酋长\" , \"Attack\":3 , \"spells\":7 , \"health\":4 , \"difficulty\":8},"
            + "\"skill\":[{\"id\":123123,\"name\":\"技能一\",\"profile\":\"技能描述一二三\",\"cd\":\"冷却时间一\",\"range\":\"技能射程一\",\"cost\":\"技能耗蓝一\"}]}";
    
    // 主播信息
    private final static String JSONPresenter = "{\"presenter\":[{\"name\":\"XY\",\"icon\":\"http://xxx.xxx.xxx/icon_124.jpg\",\"url\":\"http://xxx.xxx.xxx/xy.html\",\"details\":[\"中文昵称\",\"拼音名\",\"英文名\",\"真实姓名\"]}]}";
	/**
	 * Set on the first call to getJsonParserInterface and returned unchanged by every later call.
	 */
	private static JsonParser jsonParser = null;

	/**
	 * Type codes that choose a parser in ParseJsonString. COMPERETYPE, COMPEREDEATIL, ICONS,
	 * SERCHVIDEO, RECOMMEND and GAMELIST have cases only in the JSONArray overload. ABILITY has a
	 * case in neither overload. Every other code has a case only in the JSONObject overload.
	 */
	public static final int CHAMPION = 1;
	public static final int ITEM = 2;
	public static final int ABILITY = 3;
	public static final int SKILL = 4;
	public static final int RUNES = 5;
	public static final int TV = 6;
	public static final int HEROTYPE = 7;
	public static final int STARTEGY = 8;
	public static final int MASTERY = 9;
	public static final int HEROVIDEO = 10;
	public static final int COMPERETYPE = 11;
	public static final int ITEMLIST = 12;
	public static final int ADDSKILL = 13;
	public static final int ICONS = 14;
	public static final int VIDEOTYPE = 15;
	public static final int COMPEREDEATIL = 16;
	/**
	 * PHOTODETAIL is 18 and SERCHVIDEO is 17, so the values do not follow declaration order. A new
	 * code must differ from every existing value, or two switch cases share a label and the class
	 * no longer compiles.
	 */
	public static final int PHOTODETAIL = 18;
	public static final int SERCHVIDEO = 17;
	public static final int RECOMMEND = 19;
	public static final int GAMECENTER = 20;
	public static final int GAMEINFO = 21;
	public static final int GAMELIST = 22;
	public static final int SETTING = 23;

	/**
	 * Creates the instance on the first call and returns that same object afterwards; there is no
	 * locking around the null check.
	 */
	public static JsonParser getJsonParserInterface() {
		if (jsonParser == null) {
			jsonParser = new JsonParser();
		}
		return jsonParser;
	}

	/**
	 * Hands a single JSON object to the parser chosen by type. A code handled only by the
	 * JSONArray overload, or ABILITY, matches no case and returns null. So does any parser below
	 * that sets its list to null on error.
	 */
	public List<?> ParseJsonString(int type, JSONObject jj) {
		List<?> result = null;
		switch (type) {
		case CHAMPION:
			result = jsonChampionInfo(jj);
			break;
		case ITEM:
			result = jsonItemInfo(jj);
			break;
		case SKILL:
			result = jsonSkillInfo(jj);
			break;
		case RUNES:
			result = jsonRuneInfo(jj);
			break;
		case MASTERY:
			result = jsonMasterInfo(jj);
			break;
		case TV:
			result = jsonTVInfo(jj);
			break;
		case HEROTYPE:
			result = jsonHeroTypeInfo(jj);
			break;
		case STARTEGY:
			result = jsonHeroStartegy(jj);
			break;
		case HEROVIDEO:
			result = jsonHeroVideoInfo(jj);
			break;
		case ITEMLIST:
			result = jsonItemListInfo(jj);
			break;
		case ADDSKILL:
			result = jsonAddSkill(jj);
			break;
		case VIDEOTYPE:
			result = jsonVideoTypeInfo(jj);
			break;
		case PHOTODETAIL:
			result = jsonPhotoDetailInfo(jj);
			break;
		case GAMECENTER:
			result = jsonGameCenterInfo(jj);
			break;
		case GAMEINFO:
			result = jsonGameInfo(jj);
			break;
		case SETTING:
			result = jsonUpdate(jj);
			break;
		}
		return result;
	}

	/**
	 * Array counterpart of the method above. Any code without a case here, including every
	 * object-only code, returns null.
	 */
	public List<?> ParseJsonString(int type, JSONArray jList) {
		List<?> result = null;
		switch (type) {
		case COMPERETYPE:
			result = jsonComperetype(jList);
			break;
		case COMPEREDEATIL:
			result = jsonPresenterInfo(jList);
			break;
		case ICONS:
			result = jsonIconInfo(jList);
			break;
		case SERCHVIDEO:
			result = jsonSearchVideoInfo(jList);
			break;
		case RECOMMEND:
			result = jsonRecommendInfo(jList);
			break;
		case GAMELIST:
			result = jsonGameListInfo(jList);
			break;
		}
		return result;
	}

	/**
	 * Builds one GameBean per array entry, leaving author, system, type and set_img null. A
	 * missing key or a non-object entry throws, and the whole list is discarded and null returned,
	 * with nothing logged.
	 */
	private List<?> jsonGameListInfo(JSONArray jList) {
		List<GameBean> list = new ArrayList<GameBean>();
		try {
		    for (int i = 0; i < jList.length(); i++) {
		        JSONObject gameObject = jList.getJSONObject(i);
		        String id_game = gameObject.getString("id_game");
                String big_img = gameObject.getString("big_img");
                String small_img = gameObject.getString("small_img");
                String name = gameObject.getString("name");
                String size = gameObject.getString("size");
                String download = gameObject.getString("download");
                String language = gameObject.getString("language");
                String version = gameObject.getString("version");
                String comment = gameObject.getString("comment");
                // Arguments follow the GameBean constructor order (download, version, comment,
                // size, language), which differs from the order the values were read above.
                list.add(new GameBean(id_game, big_img, small_img, name, download, version, comment, size, language, null, null, null, null));
            }
		} catch (Exception e) {
		    list = null;
		}
	        return list;
	}

	/**
	 * Builds one RecommendBean per entry with five string fields. Any failing entry logs the
	 * exception and turns the whole result into null rather than a partial list.
	 */
	private List<?> jsonRecommendInfo(JSONArray jList) {
		List<RecommendBean> list = new ArrayList<RecommendBean>();
		JSONArray mJeson = jList;
		try {
			for (int i = 0; i < mJeson.length(); i++) {
				JSONObject object = mJeson.getJSONObject(i);
				String title = object.getString("title");
                String type = object.getString("type");
                String data = object.getString("data");
                String img = object.getString("img");
                // The key is literally "tag_ame" and must match the server field exactly as
                // spelled.
                String tag_ame = object.getString("tag_ame");
                list.add(new RecommendBean(title, type, data, img, tag_ame));
			}
		} catch (Exception e) {
			Log.e("----->", e.toString());
			list = null;
		}
		return list;
	}

    // 主播信息
    private List<PresenterBean> jsonPresenterInfo(JSONArray jj) {
        
        // Returns a list of at most one PresenterBean, because only the first array element is
        // read.
        List<PresenterBean> list = new ArrayList<PresenterBean>();
        JSONArray mJeson = jj;
        
        //json解析

        try {
			// An empty array makes getJSONObject(0) throw, so the method logs and returns null.
			// Elements after index 0 are never looked at.
			JSONObject singleJson = mJeson.getJSONObject(0);
			String id = singleJson.getString("id");
			String title = singleJson.getString("title");
			String icon = singleJson.getString("icon");
			String name = singleJson.getString("name");
			String content = singleJson.getString("content");

			list.add(new PresenterBean(id, title, icon, name, content));
		} catch (Exception e) {
			Log.e("----->", e.toString());
			list = null;
		}
        return list;
    }

    // 搜索信息
    private List<?> jsonSearchVideoInfo(JSONArray jList) {

        // Builds one VideoSearchBean per entry with seven string fields. A missing key in any
        // entry logs and returns null for the whole search.
        List<VideoSearchBean> list = new ArrayList<VideoSearchBean>();
        JSONArray mJeson = jList;
        // json解析
        try {
            for (int i = 0; i < mJeson.length(); i++) {
                JSONObject bean = mJeson.getJSONObject(i);
                String id = bean.getString("id");
                String title = bean.getString("title");
                String content = bean.getString("content");
                String datetime = bean.getString("datetime");
                String icon = bean.getString("icon");
                String url = bean.getString("url");
                String hot = bean.getString("hot");
                list.add(new VideoSearchBean(id, title, content, datetime, icon, url, hot));
            }
        } catch (Exception e) {
            Log.e("----->", e.toString());
            list = null;
        }
        return list;
    }

    /**
     * Builds one PresenterTypeBean per entry. Only JSONException is caught, which covers every
     * call in the loop: a missing key or non-object entry prints the stack trace and yields null.
     */
    private List<?> jsonComperetype(JSONArray jj) {
        List<PresenterTypeBean> list = new ArrayList<PresenterTypeBean>();
        JSONArray mJeson = jj;
        try {
            for (int i = 0; i < mJeson.length(); i++) {
                JSONObject date = mJeson.getJSONObject(i);
                String id = date.getString("id");
                String title = date.getString("title");
                String icon = date.getString("icon");
                String name = date.getString("name");
                list.add(new PresenterTypeBean(id, title, icon, name));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }
    
    /**
     * Wraps the six update fields of one object in a single VersionBean. If any of the six keys is
     * missing the method logs and returns null instead of a one-element list.
     */
    private List<?> jsonUpdate(JSONObject jj) {
        List<VersionBean> list = new ArrayList<VersionBean>();
        JSONObject mJson = jj;
        try {
            String version = mJson.getString("version");
            String url = mJson.getString("url");
            String size = mJson.getString("size");
            String date = mJson.getString("date");
            String upcontent = mJson.getString("upcontent");
            String dlcontent = mJson.getString("dlcontent");
            list.add(new VersionBean(version, url, size, date, upcontent, dlcontent));
        } catch (Exception e) {
            Log.e("----->", e.toString());
            list = null;
        }
        return list;
        
        
        
    }
	/**
	 * Builds one PhotoDetailBean whose icons array has one slot per element of "icons". Each slot
	 * is filled from index 2 of that element's "url" array.
	 */
	private List<?> jsonPhotoDetailInfo(JSONObject jj) {
		List<PhotoDetailBean> list = new ArrayList<PhotoDetailBean>();
		try {
			JSONObject mJson = jj;
			String id = mJson.getString("id");
			String title = mJson.getString("title");
			String description = mJson.getString("description");
			String updatetime = mJson.getString("updatetime");

			JSONArray iconList = mJson.getJSONArray("icons");
			String[] icons = new String[iconList.length()];
			for (int i = 0; i < iconList.length(); i++) {
				JSONArray urlList = iconList.getJSONObject(i).getJSONArray(
						"url");
				for (int j = 0; j < urlList.length(); j++) {
					// A "url" array with fewer than three entries makes getString(2) throw. The
					// catch below then returns null, with nothing logged.
					icons[i] = urlList.getString(2);
				}
			}

			list.add(new PhotoDetailBean(id, title, icons, updatetime,
					description));
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	/**
	 * Returns a one-element list holding a GameInfoBean built from the "game" and "broadcast"
	 * arrays. Any missing key in either section discards everything and returns null.
	 */
	private List<?> jsonGameInfo(JSONObject jj) {
		List<GameInfoBean> list = new ArrayList<GameInfoBean>();
		List<GameBroadcastBean> gameBroadBean = new ArrayList<GameBroadcastBean>();
		try {
			JSONObject mJson = jj;
			// 先把game部分json字符串转化成JsonArray
			JSONArray gamelist = mJson.getJSONArray("game");
			// 准备把json里面的数据赋给对应的bean--gameBean
			GameBean[] gamebean = new GameBean[gamelist.length()];
			// 逐条解析
			for (int i = 0; i < gamelist.length(); i++) {
				JSONObject gameObject = gamelist.getJSONObject(i);
				String id_game = gameObject.getString("id_game");
				String big_img = gameObject.getString("big_img");
				String small_img = gameObject.getString("small_img");
				String name = gameObject.getString("name");
				String size = gameObject.getString("size");
				String download = gameObject.getString("download");
				String language = gameObject.getString("language");
				String version = gameObject.getString("version");
				String comment = gameObject.getString("comment");
				String author = gameObject.getString("author");
				String system = gameObject.getString("system");
				String type = gameObject.getString("type");
				// 准备解析set_img
				JSONArray set_imgList = gameObject.getJSONArray("set_img");
				// 准备把json里面的数据赋给对应的bean
				String[] set_img = new String[set_imgList.length()];
				// Copies each "set_img" string by position, so set_img keeps the server's
				// ordering.
				for (int j = 0; j < set_imgList.length(); j++) {
					set_img[j] = set_imgList.getString(j);
				}
				// Unlike the game-list parsers above, this fills author, system, type and set_img
				// as well.
				gamebean[i] = new GameBean(id_game, big_img, small_img, name,
						download, version, comment, size,
						language, author, system, type, set_img);
			}
			// 解析broadcast部分
			// 先把中间的broadcastarray部分json字符串转化成JsonArray
			JSONArray broadArray = mJson.getJSONArray("broadcast");
			// 解析broadcastarray部分发布
			for (int i = 0; i < broadArray.length(); i++) {
				JSONObject bean = broadArray.getJSONObject(i);
				String title = bean.getString("title");
				String content = bean.getString("content");
				String datetime = bean.getString("datetime");
				gameBroadBean.add(new GameBroadcastBean(title, content,
						datetime));
			}

			// The second GameInfoBean argument is always null here.
			list.add(new GameInfoBean(gamebean, null, gameBroadBean));
		} catch (Exception e) {
			list = null;
		}

		return list;
	}

	/**
	 * Returns a one-element list with a GameCenterBean built from three arrays, read in order:
	 * "recommend", then "push", then "game". A missing key in any of them returns null.
	 */
	private List<?> jsonGameCenterInfo(JSONObject jj) {
		List<GameCenterBean> list = new ArrayList<GameCenterBean>();
		try {
			JSONObject mJson = jj;
			// 先把recommend部分json字符串转化成JsonArray
			JSONArray recommendlist = mJson.getJSONArray("recommend");
			// 解析recommend
			List<RecommendBean> recommendbean = new ArrayList<RecommendBean>();
			// 准备把json里面的数据赋给对应的bean
			for (int i = 0; i < recommendlist.length(); i++) {
				JSONObject recommendObject = recommendlist.getJSONObject(i);
				String title = recommendObject.getString("title");
				String img = recommendObject.getString("img");
				// Every recommendation built here gets type "3" and uses the game's id_game as its
				// data, with a null tag. This marks it as a game entry for whatever reads
				// RecommendBean.type.
				String type = "3";
				String data = recommendObject.getString("id_game");
				recommendbean.add(new RecommendBean(title, type, data, img,
						null));
			}

			// 解析push部分
			// 先把后面的pushlist部分json字符串转化成JsonArray
			JSONArray pushlistJson = mJson.getJSONArray("push");
			// 准备把json里面的数据赋给对应的bean
			GamePushBean[] pushBeans = new GamePushBean[pushlistJson.length()];
			// Bounded by pushBeans.length, which was sized from pushlistJson.length(), so this is
			// the same as looping over the JSON array.
			for (int i = 0; i < pushBeans.length; i++) {
				JSONObject pushObject = pushlistJson.getJSONObject(i);
				String id_game = pushObject.getString("id_game");
				String big_img = pushObject.getString("big_img");
				String small_img = pushObject.getString("small_img");
				String name = pushObject.getString("name");
				pushBeans[i] = new GamePushBean(id_game, big_img, small_img,
						name);
			}

			// 解析game部分
			// 先把后面的gamelist部分json字符串转化成JsonArray
			JSONArray gamelist = mJson.getJSONArray("game");
			// 准备把json里面的数据赋给对应的bean
			GameBean[] gamebean = new GameBean[gamelist.length()];
			for (int i = 0; i < gamelist.length(); i++) {
				JSONObject gameObject = gamelist.getJSONObject(i);
				String id_game = gameObject.getString("id_game");
				String big_img = gameObject.getString("big_img");
				String small_img = gameObject.getString("small_img");
				String name = gameObject.getString("name");
				String download = gameObject.getString("download");
				String version = gameObject.getString("version");
				String comment = gameObject.getString("comment");
				String size = gameObject.getString("size");
				String language = gameObject.getString("language");
				gamebean[i] = new GameBean(id_game, big_img, small_img, name,
						download, version, comment, size, language, null, null,
						null, null);
			}

			list.add(new GameCenterBean(recommendbean, gamebean, pushBeans));
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	/**
	 * Builds one VideosTypeBean from three sections, "jieshuo", "jijin" and "bisai", each an array
	 * of tag/title/img objects. A missing section key throws, and the whole result becomes null.
	 */
	private List<?> jsonVideoTypeInfo(JSONObject jj) {
		List<VideosTypeBean> list = new ArrayList<VideosTypeBean>();

		try {
			JSONObject mJson = jj;
			SingleVideoBean[] jieshuo = null;
			SingleVideoBean[] jinji = null;
			SingleVideoBean[] bisai = null;
			// 先把jieshuo部分json字符串转化成JsonArray
			JSONArray jieshuoList = mJson.getJSONArray("jieshuo");
			if (jieshuoList != null) {
				jieshuo = new SingleVideoBean[jieshuoList.length()];
				for (int i = 0; i < jieshuoList.length(); i++) {
					JSONObject _jieshuo = jieshuoList.getJSONObject(i);
					String tag = _jieshuo.getString("tag");
					String title = _jieshuo.getString("title");
					String img = _jieshuo.getString("img");
					jieshuo[i] = new SingleVideoBean(tag, title, img);
				}
			}
			// 先把jijin部分json字符串转化成JsonArray
			JSONArray jijinList = mJson.getJSONArray("jijin");
			if (jijinList != null) {
				jinji = new SingleVideoBean[jijinList.length()];
				for (int i = 0; i < jijinList.length(); i++) {
					JSONObject _jinji = jijinList.getJSONObject(i);
					String tag = _jinji.getString("tag");
					String title = _jinji.getString("title");
					String img = _jinji.getString("img");
					jinji[i] = new SingleVideoBean(tag, title, img);
				}
			}
			// 先把bisai部分json字符串转化成JsonArray
			JSONArray bisaiList = mJson.getJSONArray("bisai");
			if (bisaiList != null) {
				bisai = new SingleVideoBean[bisaiList.length()];
				for (int i = 0; i < bisaiList.length(); i++) {
					JSONObject _bisai = bisaiList.getJSONObject(i);
					String tag = _bisai.getString("tag");
					String title = _bisai.getString("title");
					String img = _bisai.getString("img");
					bisai[i] = new SingleVideoBean(tag, title, img);
				}
			}
			// The bean receives the arrays in the order jieshuo, jijin, bisai.
			list.add(new VideosTypeBean(jieshuo, jinji, bisai));
		} catch (Exception e) {
			list = null;
		}

		return list;
	}

	/**
	 * Returns a one-element list with an ItemBean holding the numeric id, a label line and the
	 * optional build-into (child) and build-from (parent) item arrays. Failure of the id or
	 * "label" part logs and returns null.
	 */
	private List<?> jsonItemInfo(JSONObject jj) {
		List<ItemBean> list = new ArrayList<ItemBean>();
		try {
			JSONObject mJeson = jj;
			String id = mJeson.getString("id");
			JSONArray labelList = mJeson.getJSONArray("label");
			String labels = "物品标签：";
			for (int i = 0; i < labelList.length(); i++) {
				JSONObject labelObject = labelList.getJSONObject(i);
				String label = labelObject.getString("name");
				// Each label is appended after a space. For example, labels named "A" and "B" give
				// "物品标签： A B". With no labels only the prefix remains.
				labels += " " + label;
			}
			
			// 物品合成分支
			ItemListBean[] child;
			// Kept in its own try so that a missing or malformed "child" array only sets child to
			// null instead of failing the whole item. A bad entry midway also discards the entries
			// already parsed.
			try {
				JSONArray childList = mJeson.getJSONArray("child");
				child = new ItemListBean[childList.length()];
				for (int i = 0; i < childList.length(); i++) {
					JSONObject singleChild = childList.getJSONObject(i);
					// The id is read as a string and parsed. A non-numeric value throws
					// NumberFormatException, which this inner catch turns into a null child array.
					int childID = Integer.parseInt(singleChild.getString("id")
							.toString());
					String name = singleChild.getString("name");
					String price = singleChild.getString("price");
					String note = singleChild.getString("note");
					String sum_price = singleChild.getString("sum_price");
					String img = singleChild.getString("img");
					child[i] = new ItemListBean(childID, name, price, note,
							sum_price, img);
				}
			} catch (Exception e1) {
				child = null;

			}
			 
			ItemListBean[] parent = null;
			// 物品来源分支
			try {
				JSONArray parentList = mJeson.getJSONArray("parent");
				parent = new ItemListBean[parentList.length()];
				for (int i = 0; i < parentList.length(); i++) {
					JSONObject singleParent = parentList.getJSONObject(i);
					int childID = Integer.parseInt(singleParent.getString("id")
							.toString());
					String name = singleParent.getString("name");
					String price = singleParent.getString("price");
					String note = singleParent.getString("note");
					String sum_price = singleParent.getString("sum_price");
					String img = singleParent.getString("img");
					parent[i] = new ItemListBean(childID, name, price, note,
							sum_price, img);
				}
			} catch (Exception e2) {
				parent = null;
			}
			 

			// Integer.parseInt on the top-level id can throw; the outer catch then returns null
			// even though label, child and parent parsed.
			list.add(new ItemBean(Integer.parseInt(id), labels, child, parent));
		} catch (Exception e) {
			Log.e("----->", "出错了吧");
			Log.e("----->", e.toString());
			list = null;
		}
		return list;
	}

	/**
	 * Builds one IconsBean per entry. Unlike most parsers here, an error does not null the list:
	 * it logs and returns the beans added before the failing entry.
	 */
	private List<?> jsonIconInfo(JSONArray jj) {
		List<IconsBean> list = new ArrayList<IconsBean>();
		JSONArray mJeson = jj;
		try {
			for (int i = 0; i < mJeson.length(); i++) {
				JSONObject bean = mJeson.getJSONObject(i);
				String title = bean.getString("title");
				String content = bean.getString("content");
				String id = bean.getString("id");

				JSONArray icons = bean.getJSONArray("icons");
				// Each array has exactly three slots. An entry with more than three icons throws
				// ArrayIndexOutOfBoundsException at index 3, ending the loop with only the earlier
				// beans returned. Unused slots stay null.
				String[] rawUrl = new String[3];
				String[] bigUrl = new String[3];
				String[] smallUrl = new String[3];
				for (int j = 0; j < icons.length(); j++) {
					JSONArray urls = icons.getJSONObject(j).getJSONArray("url");
					// Each icon's "url" array is read by position: 0 goes to the raw list, 1 to
					// the small list and 2 to the big list. The IconsBean constructor below takes
					// big before small.
					rawUrl[j] = urls.getString(0);
					smallUrl[j] = urls.getString(1);
					bigUrl[j] = urls.getString(2);

				}

				// The "title" read above is not passed to the bean.
				list.add(new IconsBean(id, content, rawUrl, bigUrl, smallUrl));
			}
		} catch (Exception e) {
			Log.e("----->", e.toString());
		}

		return list;
	}

	/**
	 * Collects the "img" strings from "skill_ex" and "skillorder" into two arrays. The arrays are
	 * passed to AddSkillBean in the opposite order: skill order first, extra skills second. Any
	 * error logs and returns null.
	 */
	private List<?> jsonAddSkill(JSONObject jj) {
		List<AddSkillBean> list = new ArrayList<AddSkillBean>();
		try {
			JSONArray skill_exList = jj.getJSONArray("skill_ex");
			String[] exSkill = new String[skill_exList.length()];
			for (int i = 0; i < skill_exList.length(); i++) {
				JSONObject date = skill_exList.getJSONObject(i);
				String img = date.getString("img");
				exSkill[i] = img;
			}

			JSONArray skillorder = jj.getJSONArray("skillorder");
			String[] totleSkill = new String[skillorder.length()];
			for (int i = 0; i < skillorder.length(); i++) {
				JSONObject order = skillorder.getJSONObject(i);
				String img = order.getString("img");
				totleSkill[i] = img;
			}

			list.add(new AddSkillBean(totleSkill, exSkill));
		} catch (Exception e) {
			Log.e("----->", e.toString());
			list = null;
		}
		return list;
	}

	/**
	 * Builds one ItemListBean per entry of "base". A non-numeric id makes Integer.parseInt throw,
	 * and like any missing key it discards the whole list and returns null, with nothing logged.
	 */
	private List<?> jsonItemListInfo(JSONObject jj) {
		List<ItemListBean> list = new ArrayList<ItemListBean>();
		try {
			JSONObject mJeson = jj;
			JSONArray dateList = mJeson.getJSONArray("base");
			for (int i = 0; i < dateList.length(); i++) {
				JSONObject date = dateList.getJSONObject(i);
				String id = date.getString("id");
				String name = date.getString("name");
				String price = date.getString("price");
				String note = date.getString("note");
				String sum_price = date.getString("sum_price");
				String img = date.getString("img");
				list.add(new ItemListBean(Integer.parseInt(id), name, price,
						note, sum_price, img));
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	/**
	 * Builds one HeroVideoBean per entry of "video". Only JSONException is caught, which is all
	 * these calls throw; on it the stack trace is printed and null returned.
	 */
	private List<?> jsonHeroVideoInfo(JSONObject jj) {
		List<HeroVideoBean> list = new ArrayList<HeroVideoBean>();
		try {
			JSONObject mJeson = jj;
			JSONArray dateList = mJeson.getJSONArray("video");
			for (int i = 0; i < dateList.length(); i++) {
				JSONObject date = dateList.getJSONObject(i);
				String id = date.getString("id");
				String title = date.getString("title");
				String content = date.getString("content");
				String datetime = date.getString("datetime");
				String icon = date.getString("icon");
				String url = date.getString("url");
				String hot = date.getString("hot");
				list.add(new HeroVideoBean(id, title, content, datetime, icon,
						url, hot));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * Builds one StartegyBean per entry of "startegy". On error it logs and keeps the list, so the
	 * caller gets the entries before the failing one, never null.
	 */
	private List<?> jsonHeroStartegy(JSONObject jj) {
		List<StartegyBean> list = new ArrayList<StartegyBean>();
		try {
			JSONObject mJeson = jj;
			JSONArray dateList = mJeson.getJSONArray("startegy");
			for (int i = 0; i < dateList.length(); i++) {
				JSONObject date = dateList.getJSONObject(i);
				String title = date.getString("title");
				// The key is "updattime" as spelled, not "updatetime" as in the photo parser.
				String updattime = date.getString("updattime");
				String icon = date.getString("icon");
				String content = date.getString("content");
				list.add(new StartegyBean(title, updattime, icon, content));
			}
		} catch (Exception e) {
			Log.e("----->", e.toString());
		}

		return list;
	}

	/**
	 * Builds one HeroTypeBean per entry of "heros". Errors, including a non-numeric id, are
	 * swallowed silently, and the entries parsed so far are returned.
	 */
	private List<?> jsonHeroTypeInfo(JSONObject jj) {
		List<HeroTypeBean> list = new ArrayList<HeroTypeBean>();

		try {
			JSONObject mJeson = jj;
			JSONArray dateList = mJeson.getJSONArray("heros");
			for (int i = 0; i < dateList.length(); i++) {
				JSONObject date = dateList.getJSONObject(i);
				int id = Integer.parseInt(date.getString("id"));
				String name = date.getString("name");
				String note = date.getString("note");
				String place = date.getString("place");
				String img = date.getString("img");
				list.add(new HeroTypeBean(id, name, note, place, img));
			}

		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Builds one TVLiveBean per entry of the "list" array. Errors are swallowed without logging
	 * and a possibly partial list is returned.
	 */
	private List<TVLiveBean> jsonTVInfo(JSONObject jj) {
		List<TVLiveBean> list = new ArrayList<TVLiveBean>();

		try {
			JSONObject mJeson = jj;
			JSONArray dateList = mJeson.getJSONArray("list");
			for (int i = 0; i < dateList.length(); i++) {
				JSONObject date = dateList.getJSONObject(i);

				String title = date.getString("title");
				String time = date.getString("time");
				String simgleDate = date.getString("date");
				list.add(new TVLiveBean(title, time, simgleDate));
			}

		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * 解析英雄人物信息
	 */
	private List<ChampionBean> jsonChampionInfo(JSONObject jj) {
		// Returns a list holding at most one ChampionBean. If any key is missing the JSONException
		// is logged and the list is returned empty rather than null.
		List<ChampionBean> list = new ArrayList<ChampionBean>();

		JSONObject mJeson = jj;
		int id;
		String name;
		int Attack;
		int spells;
		int health;
		int difficulty;
		String dot;
		String note;
		String img;
		try {
			id = mJeson.getInt("id");
			JSONObject championInfo = mJeson.getJSONObject("base");
			name = championInfo.getString("name");
			// The keys are "attac" and "diffculty" exactly as spelled. getInt also accepts numeric
			// strings, but a non-numeric value throws JSONException.
			Attack = championInfo.getInt("attac");
			spells = championInfo.getInt("spells");
			health = championInfo.getInt("health");
			difficulty = championInfo.getInt("diffculty");
			dot = championInfo.getString("dot");
			note = championInfo.getString("note");
			img = championInfo.getString("img");
			list.add(new ChampionBean(id, name, Attack, spells, health,
					difficulty, dot, note, img));
		} catch (JSONException e) {
			Log.d("----->", e.toString());
		}

		return list;
	}

	/**
	 * Builds one AbilityBean per entry of "skills", reading the id with getInt. On error it logs
	 * and returns the abilities parsed before the failing one.
	 */
	private List<AbilityBean> jsonSkillInfo(JSONObject jj) {
		List<AbilityBean> list = new ArrayList<AbilityBean>();

		try {
			JSONObject mJeson = jj;
			JSONArray killInfo = mJeson.getJSONArray("skills");

			for (int i = 0; i < killInfo.length(); i++) {

				JSONObject singleAbility = killInfo.getJSONObject(i);

				int id = singleAbility.getInt("id");
				String name = singleAbility.getString("name");
				String cd = singleAbility.getString("cd");
				String range = singleAbility.getString("range");
				String cost = singleAbility.getString("cost");
				String key = singleAbility.getString("key");
				String profile = singleAbility.getString("profile");
				String img = singleAbility.getString("img");

				// The constructor takes key third, after name, although key is read later than cd,
				// range and cost.
				list.add(new AbilityBean(id, name, key, cd, range, cost,
						profile, img));
			}

		} catch (JSONException e) {
			Log.d("----->", e.toString());
		}
		return list;
	}

	/**
	 * Builds one MasteryBean per entry of "masteries" from its name and img. A JSONException
	 * prints the trace and leaves the earlier entries in the returned list.
	 */
	private List<MasteryBean> jsonMasterInfo(JSONObject jj) {
		List<MasteryBean> list = new ArrayList<MasteryBean>();

		try {
			JSONObject mJson = jj;
			JSONArray masters = mJson.getJSONArray("masteries");
			for (int i = 0; i < masters.length(); i++) {
				JSONObject singleMaster = masters.getJSONObject(i);
				String name = singleMaster.getString("name");
				String img = singleMaster.getString("img");
				list.add(new MasteryBean(name, img));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds one RuneBean per entry of "runes", each with its own list of AttributeBean. Errors
	 * print the trace and return the runes completed so far.
	 */
	private List<RuneBean> jsonRuneInfo(JSONObject jj) {
		List<RuneBean> list = new ArrayList<RuneBean>();
		JSONObject mJson = jj;
		try {
			JSONArray runnes = mJson.getJSONArray("runes");
			for (int i = 0; i < runnes.length(); i++) {
				JSONObject singleRunne = runnes.getJSONObject(i);

				List<AttributeBean> listBean = new ArrayList<AttributeBean>();
				// Attributes are parsed before the rune's own id, name, num and img. A bad
				// attribute therefore drops the whole rune even when its top-level fields are
				// fine.
				JSONArray attributeArry = singleRunne.getJSONArray("attribute");
				for (int j = 0; j < attributeArry.length(); j++) {
					JSONObject attributeBean = attributeArry.getJSONObject(j);

					String name = attributeBean.getString("name");
					String attribute = attributeBean.getString("attribute");
					String max_attribute = attributeBean
							.getString("max_attribute");

					listBean.add(new AttributeBean(name, attribute,
							max_attribute));
				}
				int id = singleRunne.getInt("id");
				String name = singleRunne.getString("name");
				String num = singleRunne.getString("num");
				String img = singleRunne.getString("img");

				list.add(new RuneBean(id, name, num, img, listBean));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Fetches the URL and parses the body as a JSON object. A body that is not an object,
	 * including an empty body after a swallowed read error, makes the constructor throw
	 * JSONException.
	 */
	public static JSONObject getJSON(String url) throws JSONException,
			Exception {
		return new JSONObject(getRequest(url));
	}

	/**
	 * Same as getJSON but expects the body to be a JSON array.
	 */
	public static JSONArray getJSONArray(String url) throws JSONException,
			Exception {
		return new JSONArray(getRequest(url));
	}

	/**
	 * Uses a new DefaultHttpClient with default parameters for every request, so no connection or
	 * cookie state carries over between calls.
	 */
	protected static String getRequest(String url) throws Exception {
		return getRequest(url, new DefaultHttpClient(new BasicHttpParams()));
	}

	/**
	 * Sends a GET and returns the response body decoded as UTF-8. Any failure in execute or
	 * reading is rethrown wrapped in a plain Exception.
	 */
	protected static String getRequest(String url, DefaultHttpClient client)
			throws Exception {
		HttpGet getMethod = new HttpGet(url);
		String result = null;
		try {
			// Response from server
			HttpResponse httpResponse = client.execute(getMethod);
			// The status code is read but not checked, so the body of an error response is
			// returned just like a success body.
			int ServerResponseCode = httpResponse.getStatusLine()
					.getStatusCode();
			result = retrieveInputStream(httpResponse.getEntity());
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			// Aborting in finally releases the request's connection whether the call succeeded or
			// threw. By this point the body has already been read into result.
			getMethod.abort();
		}
		return result;
	}

	/**
	 * Reads the whole entity body into a String. I/O errors are swallowed, so the caller may get a
	 * truncated or empty string rather than an exception.
	 */
	protected static String retrieveInputStream(HttpEntity httpEntity) {
		// Content length only sets the buffer's starting capacity, capped at 10000. For example
		// 2500 gives 2500, 50000 gives 10000, and an unknown length of -1 falls to 10000 through
		// the check below. Longer bodies still grow the buffer.
		int length = (int) Math.min(httpEntity.getContentLength(), 10000);

		if (length < 0)
			length = 10000;
		StringBuffer stringBuffer = new StringBuffer(length);
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(
					httpEntity.getContent(), "UTF-8");
			char buffer[] = new char[10000];
			int count;
			// Reads in chunks of up to 10000 chars until read reports end of stream (-1); each
			// chunk is appended at its actual count.
			while ((count = inputStreamReader.read(buffer, 0, buffer.length)) > 0)
				stringBuffer.append(buffer, 0, count);
		} catch (IllegalStateException | IOException e) {
		}
		return stringBuffer.toString();
	}

	/**
	 * Parses text into a JSONObject, returning null after logging if the text is not valid JSON.
	 * Text that parses to an array or another value throws ClassCastException, which is not caught
	 * here.
	 */
	public JSONObject getJsonObjectForString(String content) {
		JSONObject object = null;
		try {
			object = (JSONObject) new JSONTokener(content).nextValue();

		} catch (JSONException e) {
			Log.e("----->", "有字符串转换成JsonObject时出错了");
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Parses text into a JSONArray. Because every Exception is caught, text that is invalid or
	 * that parses to a non-array value returns null after logging.
	 */
	public JSONArray getJsonArrayForString(String content) {
		JSONArray array = null;
		try {
			array = (JSONArray) new JSONTokener(content).nextValue();
		} catch (Exception e) {
			Log.e("----->", "有字符串转换成JsonArray时出错了");
			e.printStackTrace();
		}
		return array;
	}

}
