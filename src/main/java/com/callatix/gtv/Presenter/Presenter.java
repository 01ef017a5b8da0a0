/*
 * Routes every screen request through one shared object: given the calling Context and an action
 * code, it either starts the next Activity, opens the video search screen, or loads remote JSON
 * for the calling screen. LoadData picks an endpoint by the runtime type of the Context, builds
 * the URL with setNetWorkUrl, and fetches the JSON. Some screens read through CacheDBUtil, which
 * may also store or refresh the cached copy; others call Network directly. JsonParser turns the
 * JSON into beans, which are pushed into the Activity through its static methods or left in fields
 * read back through getters such as getArry and getAddSkillBean. SelectAction must run first for
 * each request, because it sets the context, id, parser and cache handle that the other methods
 * read.
 */
package com.callatix.gtv.Presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.callatix.gtv.Activity.ChildActivity.HeroAddSpotActivity;
import com.callatix.gtv.Activity.ChildActivity.HeroSkillActivity;
import com.callatix.gtv.Activity.ChildActivity.HeroStrategyActivity;
import com.callatix.gtv.Activity.ChildActivity.HeroTalentActivity;
import com.callatix.gtv.Activity.ChildActivity.HeroVideoStrategyActivity;
import com.callatix.gtv.Activity.CompereDetailActivity;
import com.callatix.gtv.Activity.CompereTypeActivity;
import com.callatix.gtv.Activity.CompereTypeNewActivity;
import com.callatix.gtv.Activity.GameCentreActivity;
import com.callatix.gtv.Activity.GameDetailActivity;
import com.callatix.gtv.Activity.GameRecommendActivity;
import com.callatix.gtv.Activity.HeroDataActivity;
import com.callatix.gtv.Activity.HeroTypeActivity;
import com.callatix.gtv.Activity.HomeActivity;
import com.callatix.gtv.Activity.ItemDetailActivity;
import com.callatix.gtv.Activity.ItemListActivity;
import com.callatix.gtv.Activity.ItemTypeActivity;
import com.callatix.gtv.Activity.LolMaterialActivity;
import com.callatix.gtv.Activity.PictureActivity;
import com.callatix.gtv.Activity.PictureDetailActivity;
import com.callatix.gtv.Activity.PictureSingleActivity;
import com.callatix.gtv.Activity.SearchVideoActivity;
import com.callatix.gtv.Activity.SettingActivity;
import com.callatix.gtv.Activity.TVLiveActivity;
import com.callatix.gtv.Activity.VideoTypeActivity;
import com.callatix.gtv.Activity.WelcomeActivity;
import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant;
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
import com.callatix.gtv.database.CacheDBUtil;
import com.callatix.gtv.util.DateString;
import com.callatix.gtv.util.JsonParser;
import com.callatix.gtv.util.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 1、存取问题 2、缓存问题 3、网络问题
 */
public class Presenter {
	/**
	 * When non-null, SwitchView attaches this as the "title" extra on the jump from
	 * VideoTypeActivity to SearchVideoActivity.
	 */
	public static String Title;
	private static Presenter mPresenter = null;
	/**
	 * Lazily created on the first call and reused afterwards. All per-request state lives in this
	 * one instance, so each SelectAction call replaces the context, id and cache handle left by
	 * the previous caller.
	 */
	public static Presenter sharePresenter() {
		if (mPresenter == null) {
			mPresenter = new Presenter();
		}
		return mPresenter;
	}
	private Context context = null;
	private Intent activityIntent = null;
	private String papgType = null;
	private JsonParser jsonParser = null;
	/**
	 * Filled by getDate and read only by the TVLiveActivity branch of LoadData when id is "1", to
	 * build the yyyy-MM-dd string it matches against.
	 */
	private int year = 0, month, day;// 得到界面传递过来的时间
	/**
	 * Used only by the paged URL form in setNetWorkUrl (the tag and keyword queries with
	 * perpage=10); other URL forms hard-code page=1.
	 */
	private int page = 1;// 网络中json数据解析的参数page
	/**
	 * Set by SwitchView: true when the id coming from VideoTypeActivity is not numeric, or when
	 * leaving HeroVideoStrategyActivity. LoadData for SearchVideoActivity then queries by
	 * "keyword"; otherwise it queries by "tag".
	 */
	private boolean isSearch = false;// 判断是否是精确搜索还是模糊搜索
	/**
	 * Recreated by SelectAction on every call. returnList and several LoadData branches close it
	 * with DestroyDB, and some also set it to null, so it must not be reused after those points.
	 */
	private CacheDBUtil cacheDB = null;// 主要用于数据的缓存
	/**
	 * Holds whatever string array the last LoadData branch produced: skill images, mastery images,
	 * item images, or presenter name/title/content/icon. Callers must read it right after the
	 * matching load.
	 */
	private String[] arry;
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public String[] getPictureTextImg() {
		return pictureTextImg;
	}
	public void setPictureTextImg(String[] pictureTextImg) {
		this.pictureTextImg = pictureTextImg;
	}
	public String[][] getPictureImg() {
		return pictureImg;
	}
	public void setPictureImg(String[][] pictureImg) {
		this.pictureImg = pictureImg;
	}
	public AddSkillBean getAddSkillBean() {
		return addSkillBean;
	}
	public void setAddSkillBean(AddSkillBean addSkillBean) {
		this.addSkillBean = addSkillBean;
	}
	/**
	 * In this class these are only read and written through the accessors above.
	 */
	private String[] pictureTextImg;
	private String[][] pictureImg;
	/**
	 * Filled by the HeroAddSpotActivity branch of LoadData with the first parsed ADDSKILL element.
	 */
	private AddSkillBean addSkillBean;
	/**
	 * Compares the version number from the server with the one stored in the cache database. A
	 * zero from Network skips the database and returns false. If the two are equal, it returns
	 * false. If the database holds 0, the server value is inserted and the result is false.
	 * Otherwise the stored value is replaced and the result is true. For example, net 5 and DB 4
	 * give updateVersion(5, 4) and true; net 5 and DB 0 give addVersion(5) and false. Each path
	 * closes its local cache handle before returning.
	 */
	public boolean isUpdate(Context context, String netAddress) {
		int netVersion = Network.getVersion(netAddress, context);
		Log.e("----->", "网页中的Version：" + netVersion);
		if (netVersion != 0) {
			CacheDBUtil cacheDB = new CacheDBUtil(context);
			int DBVersion = cacheDB.SelectVersion();
			Log.e("----->", "数据库里的DBVersion是：" + DBVersion);
			if (netVersion == DBVersion) {
				if (cacheDB != null) {
					cacheDB.DestroyDB();
				}
				return false;
			} else {
				if (DBVersion == 0) {
					cacheDB.addVersion(netVersion);
					if (cacheDB != null) {
						cacheDB.DestroyDB();
					}
					return false;
				}
				cacheDB.updateVersion(netVersion, DBVersion);
				if (cacheDB != null) {
					cacheDB.DestroyDB();
				}
				return true;
			}
		}
		return false;
	}public void setItemContent(String name, String content, String single_moeny, String img,
			String composeMoney) {
		// Stores the item fields that SwitchView copies into the ItemDetailActivity intent extras.
		// It must be called before a SKIP from ItemListActivity or ItemDetailActivity; otherwise
		// the extras carry the previous item's values, or null.
		ItemContent = content;
		ItemSingleMonry = single_moeny;
		ItemImg = img;
		ItemComposeMoney = composeMoney;
		ItemName = name;
	}
	private String ItemContent, ItemSingleMonry, ItemImg, ItemComposeMoney,
			ItemName;
	private GTVApplication gtvApplication;
	/**
	 * Entry point for every screen. It rebinds context, opens a fresh CacheDBUtil, fetches the
	 * parser and stores id before dispatching, because LoadData and SwitchView read these fields
	 * rather than parameters. Only the NETWORK action can return a list; SKIP, SEARCH and unknown
	 * action codes return null.
	 */
	public List<?> SelectAction(Context context, int action, String id) {
		this.context = context;
		this.cacheDB = new CacheDBUtil(context);
		List<?> itemList = null;
		jsonParser = JsonParser.getJsonParserInterface();
		this.id = id;
		switch (action) {
		case ResConstant.ActionNo.SKIP:// 页面切换
			SkipView(id);
			break;
		case ResConstant.ActionNo.NETWORK:// 网络Json数据传递到页面上，数据加载
			itemList = LoadData();
			break;
		case ResConstant.ActionNo.SEARCH:// 搜索管理器SearchManage
			SearchManage(id);
			break;
		default:
			break;
		}
		return itemList;
	}
	private String id;
	/**
	 * Only a VideoTypeActivity caller starts SearchVideoActivity, with id passed as the "HeroId"
	 * extra; for any other Context nothing happens. The method always returns null.
	 */
	private List<?> SearchManage(String id) {
		Intent intent = null;
		if (context instanceof VideoTypeActivity) {
			intent = new Intent(
					context,
					SearchVideoActivity.class);
			intent.putExtra("HeroId", id);
		}
		if (intent != null) {
			// The cast requires the Context to be an Activity. overridePendingTransition(0, 0)
			// suppresses the transition animation.
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(0, 0);
		}
		return null;
	}
	/**
	 * 获取电视直播页面传递过来的date
	 */
	public void getDate(int year, int month, int day) {
		// Stores the date picked on the TV schedule screen. LoadData later zero-pads month and day
		// through formatTime, so month 3 and day 7 become year + "-03-07".
		this.year = year;
		this.month = month;
		this.day = day;
	}
	public String[] getArry() {
		return arry;
	}
	public void setArry(String[] arry) {
		this.arry = arry;
	}
	/**
	 * Tests the Context against each screen type in turn and runs the matching branch. Because of
	 * the else chains and the reset near the end, a non-null list is returned only for HeroSkill,
	 * HeroAddSpot, HeroTalent, HeroStrategy, Home, PictureDetail and SearchVideo screens. Every
	 * other screen, including HeroType, TVLive and Setting, gets null back and receives its data
	 * only through static Activity methods or fields.
	 */
	private List<?> LoadData() {
		List<?> itemList = null;
		/*
		 * 在LoadData界面中主要用于控制JSON数据的解析，将解析的数据正确的传递到指定的Activity
		 * 界面上，主要是调用JsonParser中的接口
		 */
		String requestUrl = null;
		JSONObject jsonObject = null;
		// Skill screen. The JSON comes through the cache. When isSave reports the URL is not
		// stored yet, the JSON is inserted. When the global ResConstant.isUpdate flag is set, the
		// stored copy is overwritten. The first CHAMPION bean fills the hero header, and the SKILL
		// list fills the skill rows.
		if (context instanceof HeroSkillActivity) {
			papgType = "heroinfo";
			requestUrl = setNetWorkUrl(papgType, id, "id");
			jsonObject = cacheDB.getJsonObject(requestUrl, jsonParser);
			if (jsonObject != null) {
				if (cacheDB != null) {
					if (cacheDB.isSave()) {
						Log.e("----->", "进入到了存储数据的阶段");
						cacheDB.addItem(requestUrl, jsonObject.toString());
					}
				}
				if (ResConstant.isUpdate) {
					Log.e("----->", "进入到更新数据阶段");
					cacheDB.updateDate(requestUrl, jsonObject.toString());
				}
				itemList = jsonParser.ParseJsonString(JsonParser.CHAMPION, jsonObject);
				ChampionBean championBean = (ChampionBean) itemList.get(0);
				HeroDataActivity.setBase(championBean.getName(),
						championBean.getAttack(), championBean.getSpells(),
						championBean.getHealth(), championBean.getDifficulty(),
						championBean.getImg());
				itemList = jsonParser.ParseJsonString(JsonParser.SKILL, jsonObject);
				// Sized to the skill count, so arry[i] holds the image of the i-th skill passed to
				// addNewSkill. This local array shadows the field until setArry publishes it.
				String[] arry = new String[itemList.size()];
				for (int i = 0; i < itemList.size(); i++) {
					AbilityBean abilityBean = (AbilityBean) itemList.get(i);
					HeroSkillActivity.addNewSkill(abilityBean.getName(), null,
							abilityBean.getProfile(), abilityBean.getCd(),
							abilityBean.getRange(), abilityBean.getCost());
					arry[i] = abilityBean.getImg();
				}
				setArry(arry);
				if (cacheDB != null) {
					cacheDB.DestroyDB();
					cacheDB = null;
				}
				// Returns early after closing the cache, so the skill list is not cleared by the
				// later branches.
				return itemList;
			}
		}
		// Hero list. A numeric id is sent as a type filter, and anything else as a keyword. For
		// example, id "3" gives "?op=search_hero&page=1&perpage=200&type=3", while id "abc" gives
		// "...&keyword=abc" through the "itemkeyword" form. This branch has no else, so control
		// continues into the checks below.
		if (context instanceof HeroTypeActivity) {
			papgType = "search_hero";
			String type = "itemkeyword";
			try {
				Integer.parseInt(id);
				type = "type";
			} catch (Exception e) {
				type = "itemkeyword";
			}
			requestUrl = setNetWorkUrl(papgType, id, type);
			jsonObject = cacheDB.getJsonObject(requestUrl, jsonParser);
			if (jsonObject != null) {
				if (cacheDB.isSave()) {// 判断是否是第一次访问
					// 如果第一次访问(DB中没有该地址)，则说明需要缓存数据时的数据，调用cacheDB中addItem(url,json)方法
					Log.e("----->", "进入到了存储数据的阶段");
					cacheDB.addItem(requestUrl, jsonObject.toString());
				}
				if (ResConstant.isUpdate) {// 如果数据需要更新的话，则将更新的内容进行修改
					Log.e("----->", "进入到更新数据阶段");
					// 首先判断Version是否发生变化，变化的话调用cacheDB中的updateDate()方法，更新数据
					cacheDB.updateDate(requestUrl, jsonObject.toString());
				}
				itemList = jsonParser
						.ParseJsonString(JsonParser.HEROTYPE, jsonObject);
				for (int i = 0; i < itemList.size(); i++) {
					HeroTypeBean heroTypeBean = (HeroTypeBean) itemList.get(i);
					HeroTypeActivity.addItem(heroTypeBean.getName(),
							heroTypeBean.getImg(), heroTypeBean.getId() + "");
				}
			}
		}
		// Growth screen. The first ADDSKILL bean is kept for getAddSkillBean. returnList then
		// closes the cache and passes the list through, or null when no JSON came back. The else
		// below keeps this screen out of all later branches.
		if (context instanceof HeroAddSpotActivity) {
			papgType = "grow";
			requestUrl = setNetWorkUrl(papgType, id, "id");
			jsonObject = cacheDB.getJsonObject(requestUrl, jsonParser);
			itemList = null;
			if (jsonObject != null) {
				if (cacheDB.isSave()) {// 判断是否是第一次访问
					// 如果第一次访问(DB中没有该地址)，则说明需要缓存数据时的数据，调用cacheDB中addItem(url,json)方法
					Log.e("----->", "进入到了存储数据的阶段");
					cacheDB.addItem(requestUrl, jsonObject.toString());
				}
				if (ResConstant.isUpdate) {// 如果数据需要更新的话，则将更新的内容进行修改
					Log.e("----->", "进入到更新数据阶段");
					// 首先判断Version是否发生变化，变化的话调用cacheDB中的updateDate()方法，更新数据
					cacheDB.updateDate(requestUrl, jsonObject.toString());
				}
				itemList = jsonParser.ParseJsonString(JsonParser.ADDSKILL,
						jsonObject);
				AddSkillBean addSkillBean = (AddSkillBean) itemList.get(0);
				setAddSkillBean(addSkillBean);
			}
			itemList = returnList(itemList);
		} else {
			// Rune and mastery screen. Each rune row is shaped by its attribute count. With one
			// attribute, name, value and max are joined with no separator into the first line, and
			// the second line is empty. With two attributes, each line holds value plus max,
			// without the names. Any other count, including zero, shows the "暂无数据" placeholder on
			// both lines.
			if (context instanceof HeroTalentActivity) {// 天赋模块
				papgType = "runes";
				requestUrl = setNetWorkUrl(papgType, id, "id");
				jsonObject = cacheDB.getJsonObject(requestUrl, jsonParser);
				itemList = null;
				if (jsonObject != null) {
					if (cacheDB.isSave()) {// 判断是否是第一次访问
						// 如果第一次访问(DB中没有该地址)，则说明需要缓存数据时的数据，调用cacheDB中addItem(url,json)方法
						Log.e("----->", "进入到了存储数据的阶段");
						cacheDB.addItem(requestUrl, jsonObject.toString());
					}
					if (ResConstant.isUpdate) {// 如果数据需要更新的话，则将更新的内容进行修改
						Log.e("----->", "进入到更新数据阶段");
						// 首先判断Version是否发生变化，变化的话调用cacheDB中的updateDate()方法，更新数据
						cacheDB.updateDate(requestUrl, jsonObject.toString());
					}
					itemList = jsonParser.ParseJsonString(JsonParser.RUNES, jsonObject);
					for (int i = 0; i < itemList.size(); i++) {
						RuneBean runeBean = (RuneBean) itemList.get(i);
						List<AttributeBean> attributes = runeBean.getList();
						int attributeCount = runeBean.getList().size();
						if (attributeCount == 1) {
							HeroTalentActivity.addItem(runeBean.getName(),
									attributes.get(0).getName() + ""
											+ attributes.get(0).getAttribute()
											+ "" + attributes.get(0).getMax_attribute()
									, "", runeBean.getNum(), runeBean.getImg());
						} else if (attributeCount == 2) {
							HeroTalentActivity.addItem(
									runeBean.getName(),
									attributes.get(0).getAttribute()
											+ ""
											+ attributes.get(0).getMax_attribute(),
									attributes.get(1).getAttribute() + ""
											+ attributes.get(1).getMax_attribute(),
									runeBean.getNum(), runeBean.getImg());
						} else
							HeroTalentActivity.addItem(runeBean.getName(),
									"暂无数据", "暂无数据", runeBean.getNum(),
									runeBean.getImg());
					}
					// Mastery images go into a new array that is published through setArry. If the
					// mastery list is empty, setArry is never reached and the field keeps the
					// array from the previous load.
					List<?> masteryList = jsonParser.ParseJsonString(JsonParser.MASTERY, jsonObject);
					String[] arry = new String[masteryList.size()];
					for (int i = 0; i < masteryList.size(); i++) {
						MasteryBean masteryBean = (MasteryBean) masteryList.get(i);
						arry[i] = masteryBean.getImg();
						setArry(arry);
					}
				}
				itemList = returnList(itemList);
			} else {
				// Version check for the settings screen. It reads a fixed URL directly from
				// Network with no cache, and the first VersionBean is published to
				// ResConstant.softwareVersion and SettingActivity.versionBean.
				if (context instanceof SettingActivity) {
					requestUrl = "http://www.tvportal.example/push/client_version.txt";
					jsonObject = Network
							.getResponseForGet(requestUrl, context);
					if (jsonObject != null) {
						itemList = jsonParser.ParseJsonString(JsonParser.SETTING,
								jsonObject);
						VersionBean versionBean = (VersionBean) itemList.get(0);
						ResConstant.softwareVersion = versionBean.getVersion();
						SettingActivity.versionBean = versionBean;
					}
				}
				// TV schedule. The URL is just "?op=live", because a null source drops id. Here id
				// only picks the mode: an id ending in "0" lists today, and an id equal to "1"
				// lists the date stored by getDate.
				if (context instanceof TVLiveActivity) {
					papgType = "live";
					requestUrl = setNetWorkUrl(papgType, id, null);
					jsonObject = Network.getResponseForGet(requestUrl, context);
					// Entries match today only when bean.getDate() equals this string exactly, so
					// both must use the same format.
					String currentDate = new DateString().getStringDate();
					// The first pass decides whether any of today's entries is airing now. An
					// entry counts when the current time lies between its start and start + 100
					// and its title is not "节目重播". For example, start 1200 and current time 1250
					// fall in [1200, 1300], so isChongBo becomes false.
					boolean isChongBo = true;
					if (jsonObject != null) {
						itemList = jsonParser.ParseJsonString(JsonParser.TV, jsonObject);
						if (id.endsWith("0")) {
							for (int i = 0; i < itemList.size(); i++) {
								TVLiveBean tvLiveBean = (TVLiveBean) itemList
										.get(i);
								if (tvLiveBean.getDate().equals(currentDate)) {
									if ((new DateString().getTime() <= tvLiveBean
											.getIntDate() + 100)
											&& (new DateString().getTime() >= tvLiveBean
													.getIntDate())
											&& !"节目重播".equals(tvLiveBean.getTitle())) {
										isChongBo = false;
									}
								}
							}
							// The second pass sets each entry's flag. If nothing is airing,
							// entries titled "节目重播" get 0 and the rest get 1. Otherwise, entries
							// that pass the same live test get 0 and all others get 1.
							for (int i = 0; i < itemList.size(); i++) {
								TVLiveBean tvLiveBean = (TVLiveBean) itemList
										.get(i);
								if (tvLiveBean.getDate().equals(currentDate)) {
									if (isChongBo) {
										if (tvLiveBean.getTitle().equals(
												"节目重播")) {
											TVLiveActivity.addItem(tvLiveBean
													.getTime(), tvLiveBean
													.getTitle(), 0);
										} else {
											TVLiveActivity.addItem(tvLiveBean
													.getTime(), tvLiveBean
													.getTitle(), 1);
										}
									} else {
										if ((new DateString().getTime() <= tvLiveBean
												.getIntDate() + 100)
												&& (new DateString().getTime() >= tvLiveBean
														.getIntDate())
												&& !"节目重播".equals(tvLiveBean.getTitle())) {
											TVLiveActivity.addItem(tvLiveBean
													.getTime(), tvLiveBean
													.getTitle(), 0);
										} else
											TVLiveActivity.addItem(tvLiveBean
													.getTime(), tvLiveBean
													.getTitle(), 1);
									}
								}
							}
						} else if (id.equals("1")) {
							// Every entry whose date equals the chosen yyyy-MM-dd string is added
							// with flag 1; no live check is done for a chosen date.
							String chosenDate = year + "-" + formatTime(month) + "-"
									+ formatTime(day);
							for (int i = 0; i < itemList.size(); i++) {
								TVLiveBean tvLiveBean = (TVLiveBean) itemList
										.get(i);
								if (tvLiveBean.getDate().equals(chosenDate)) {
									Log.e("----->", "有相等的日期");
									TVLiveActivity.addItem(
											tvLiveBean.getTime(),
											tvLiveBean.getTitle(), 1);
								}
							}
						}
					}
				}
				// Strategy articles. They are read through the cache like the branches above, and
				// each row is added with "gone" and the down-arrow drawable as its initial values.
				// The else keeps this screen out of the remaining branches, and returnList closes
				// the cache.
				if (context instanceof HeroStrategyActivity) {
					papgType = "startegy";
					requestUrl = setNetWorkUrl(papgType, id, "id");
					jsonObject = cacheDB.getJsonObject(requestUrl, jsonParser);
					itemList = null;
					if (jsonObject != null) {
						if (cacheDB.isSave()) {// 判断是否是第一次访问
							// 如果第一次访问(DB中没有该地址)，则说明需要缓存数据时的数据，调用cacheDB中addItem(url,json)方法
							Log.e("----->", "进入到了存储数据的阶段");
							cacheDB.addItem(requestUrl, jsonObject.toString());
						}
						if (ResConstant.isUpdate) {// 如果数据需要更新的话，则将更新的内容进行修改
							Log.e("----->", "进入到更新数据阶段");
							// 首先判断Version是否发生变化，变化的话调用cacheDB中的updateDate()方法，更新数据
							cacheDB.updateDate(requestUrl, jsonObject.toString());
						}
						itemList = jsonParser.ParseJsonString(JsonParser.STARTEGY, jsonObject);
						for (int i = 0; i < itemList.size(); i++) {
							StartegyBean startegyBean = (StartegyBean) itemList
									.get(i);
							HeroStrategyActivity.addItem(startegyBean.getIcon(),
									startegyBean.getTitle(),
									startegyBean.getUpdattime(),
									startegyBean.getContent(), "gone",
									R.drawable.jiantou_down);
						}
					}
					itemList = returnList(itemList);
				} else {
					// Hero video list. It is fetched directly from Network with no caching, and
					// each HeroVideoBean becomes one row.
					if (context instanceof HeroVideoStrategyActivity) {
						papgType = "herovideo";
						requestUrl = setNetWorkUrl(papgType, id, "id");
						jsonObject = Network
								.getResponseForGet(requestUrl, context);
						if (jsonObject != null) {
							itemList = jsonParser
									.ParseJsonString(JsonParser.HEROVIDEO, jsonObject);
							if (itemList != null) {
								for (int i = 0; i < itemList.size(); i++) {
									HeroVideoBean herovideoBean = (HeroVideoBean) itemList
											.get(i);
									HeroVideoStrategyActivity.addItem(herovideoBean
											.getIcon(), herovideoBean.getTitle(),
											herovideoBean.getContent(),
											herovideoBean.getDatetime(),
											herovideoBean.getUrl());
								}
							}
						}
					}

					// Item list. It uses the same numeric-type or keyword rule as the hero list,
					// so both use the page=1&perpage=200 URL forms.
					if (context instanceof ItemListActivity) {
						papgType = "search_item";// 访问接口的类型
						String type = "itemkeyword";
						try {
							Integer.parseInt(id);
							type = "type";
						} catch (Exception e) {
							type = "itemkeyword";
						}
						// Closes the handle opened by SelectAction and opens a fresh one before
						// the lookup. The new handle is closed again after the rows are added.
						cacheDB.DestroyDB();
						this.cacheDB = new CacheDBUtil(context);
						requestUrl = setNetWorkUrl(papgType, id, type);
						jsonObject = cacheDB.getJsonObject(requestUrl,
								jsonParser);
						if (jsonObject != null) {
							if (cacheDB.isSave()) {// 判断是否是第一次访问
								// 如果第一次访问(DB中没有该地址)，则说明需要缓存数据时的数据，调用cacheDB中addItem(url,json)方法
								Log.e("----->", "进入到了存储数据的阶段");
								cacheDB.addItem(requestUrl, jsonObject.toString());
							}
							if (ResConstant.isUpdate) {// 如果数据需要更新的话，则将更新的内容进行修改
								Log.e("----->", "进入到更新数据阶段");
								// 首先判断Version是否发生变化，变化的话调用cacheDB中的updateDate()方法，更新数据
								cacheDB.updateDate(requestUrl, jsonObject.toString());
							}
							itemList = jsonParser.ParseJsonString(JsonParser.ITEMLIST, jsonObject);
							if (itemList != null) {
								// Image URLs are indexed in step with the rows passed to
								// addListItem, then published through setArry.
								String[] arry = new String[itemList.size()];
								for (int i = 0; i < itemList.size(); i++) {
									ItemListBean itemBean = (ItemListBean) itemList
											.get(i);
									ItemListActivity.addListItem(itemBean.getId(),
											itemBean.getNote(), itemBean.getImg(),
											itemBean.getName(), itemBean.getPrice(),
											itemBean.getSum_price());
									arry[i] = itemBean.getImg();
								}
								setArry(arry);
							}
						}
						cacheDB.DestroyDB();
					}
					// Picture detail. The old URLs are cleared as soon as a response arrives, so a
					// failed parse leaves the screen empty rather than stale. The first bean's
					// icons become the new URL set, and the early return keeps the list from being
					// cleared later.
					if (context instanceof PictureDetailActivity) {
						papgType = "pics";
						requestUrl = setNetWorkUrl(papgType, id, "id");
						jsonObject = Network
								.getResponseForGet(requestUrl, context);
						if (jsonObject != null) {
							itemList = jsonParser
									.ParseJsonString(JsonParser.PHOTODETAIL, jsonObject);
							PictureDetailActivity.clearUrls();
							if (itemList != null) {
								PhotoDetailBean detailBean = (PhotoDetailBean) itemList
										.get(0);
								String[] urls = detailBean.getIcons();
								PictureDetailActivity.setUrls(urls);
							}
							return itemList;
						}
					}
					// Game centre. The first GameCenterBean supplies the first game, the
					// recommendation list and the push array, all handed to GameCentreActivity at
					// once. The loop only logs the push names.
					if (context instanceof GameCentreActivity) {// 游戏中心页面接口
						papgType = "gamecenter";
						requestUrl = setNetWorkUrl(papgType, null, null);
						jsonObject = Network
								.getResponseForGet(requestUrl, context);
						if (jsonObject != null) {
							itemList = jsonParser.ParseJsonString(JsonParser.GAMECENTER, jsonObject);
							if (itemList != null) {
								GameCenterBean gameCenterBean = (GameCenterBean) itemList
										.get(0);
								GameBean gameBean = gameCenterBean.getGame()[0];
								List<RecommendBean> recommendBeans = gameCenterBean
										.getRecommends();
								GamePushBean[] pushBeans = gameCenterBean
										.getPushs();
								for (int i = 0; i < pushBeans.length; i++) {
									Log.e("----->", "name is "
											+ pushBeans[i].getName());
								}
								GameCentreActivity.setGameBean(recommendBeans,
										gameBean, pushBeans);
							}
						}
					}
					// Game detail. It is queried as "?op=gameinfo&id_game=<id>". Any exception
					// while taking the first bean or its first game is logged as a warning, and
					// the screen then receives nothing.
					if (context instanceof GameDetailActivity) {
						papgType = "gameinfo";
						requestUrl = setNetWorkUrl(papgType, id, "id_game");
						jsonObject = Network
								.getResponseForGet(requestUrl, context);
						if (jsonObject != null) {
							itemList = jsonParser.ParseJsonString(JsonParser.GAMEINFO, jsonObject);
							if (itemList != null) {
								try {
									GameInfoBean gameInfoBean = (GameInfoBean) itemList
											.get(0);
									GameBean gameBean = gameInfoBean
											.getGameBeans()[0];
									List<GameBroadcastBean> informationBeans = gameInfoBean
											.getGameBroadcastBeans();
									GameDetailActivity.setGameBean(gameBean,
											informationBeans);
								} catch (Exception e) {
									Log.w("----->", "接口出错了");
								}
							}
						}
					}
					// Recommended games. They come as a JSON array, and each game becomes a row
					// with the fixed string "公司" as its third value.
					if (context instanceof GameRecommendActivity) {
						papgType = "gamelist";
						requestUrl = setNetWorkUrl(papgType, null, null);
						JSONArray jsonArray = Network.getResponseArrayForGet(
								requestUrl, context);
						if (jsonArray != null) {
							itemList = jsonParser.ParseJsonString(JsonParser.GAMELIST, jsonArray);
							if (itemList != null) {
								List<GameBean> beans = new ArrayList<GameBean>();
								for (int i = 0; i < itemList.size(); i++) {
									GameBean gameBean = (GameBean) itemList.get(i);
									GameRecommendActivity
											.addItem(gameBean.getBig_img(),
													gameBean.getName(), "公司",
													gameBean.getDownload(),
													gameBean.getId_game());
								}

							}
						}
					}
					// Picture list. Each IconsBean becomes a map with the keys title, img_one,
					// img_two, img_three and id. This needs at least three big URLs per bean. The
					// finished list replaces PictureActivity.dataList.
					if (context instanceof PictureActivity) {
						papgType = "piclist";
						requestUrl = setNetWorkUrl(papgType, id, "type");
						JSONArray jsonArray = Network.getResponseArrayForGet(
								requestUrl, context);
						if (jsonArray != null) {
							itemList = jsonParser
									.ParseJsonString(JsonParser.ICONS, jsonArray);
							if (itemList != null) {
								List<Map<String, Object>> beans = new ArrayList<Map<String, Object>>();
								for (int i = 0; i < itemList.size(); i++) {
									IconsBean iconsBean = (IconsBean) itemList
											.get(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("title", iconsBean.getContent());
									map.put("img_one", iconsBean.getBigUrl()[0]);
									map.put("img_two", iconsBean.getBigUrl()[1]);
									map.put("img_three", iconsBean.getBigUrl()[2]);
									map.put("id", iconsBean.getId());
									beans.add(map);
								}
								PictureActivity.dataList = beans;
							}
						}
					}
					// Home recommendations. It reads the array through a new cache handle. Unlike
					// the object branches, the cache is written only after parsing succeeds. Being
					// the if part of this if/else, it keeps its list from the reset at the end.
					if (context instanceof HomeActivity) {
						papgType = "recommend";
						requestUrl = setNetWorkUrl(papgType, null, null);
						this.cacheDB = new CacheDBUtil(context);
						JSONArray jsonArray = cacheDB
								.getJsonArray(requestUrl, jsonParser);
						itemList = null;
						if (jsonArray != null) {
							itemList = jsonParser
									.ParseJsonString(JsonParser.RECOMMEND, jsonArray);
							if (itemList != null) {
									if (cacheDB.isSave()) {// 判断是否是第一次访问
										// 如果第一次访问(DB中没有该地址)，则说明需要缓存数据时的数据，调用cacheDB中addItem(url,json)方法
										Log.e("----->", "进入到了存储数据的阶段");
										cacheDB.addItem(requestUrl,
												jsonArray.toString());
									}
									if (ResConstant.isUpdate) {// 如果数据需要更新的话，则将更新的内容进行修改
										Log.e("----->", "进入到更新数据阶段");
										// 首先判断Version是否发生变化，变化的话调用cacheDB中的updateDate()方法，更新数据
										cacheDB.updateDate(requestUrl,
												jsonArray.toString());
									}
							}
						}
					} else {
						// Presenter categories. A null source makes the URL "?op=presenter"
						// without the id, and each bean becomes one row.
						if (context instanceof CompereTypeActivity) {
							papgType = "presenter";
							requestUrl = setNetWorkUrl(papgType, id, null);
							JSONArray jsonArray = Network.getResponseArrayForGet(
									requestUrl, context);
							if (jsonArray != null) {
								itemList = jsonParser
										.ParseJsonString(JsonParser.COMPERETYPE, jsonArray);
								if (itemList != null) {
									for (int i = 0; i < itemList.size(); i++) {
										PresenterTypeBean presenterTypeBean = (PresenterTypeBean) itemList
												.get(i);
										CompereTypeActivity.addItem(
												presenterTypeBean.getIcon(),
												presenterTypeBean.getName(),
												presenterTypeBean.getId());
									}
								}
							}
						}
						if (context instanceof CompereTypeNewActivity) {
							papgType = "presenter";
							requestUrl = setNetWorkUrl(papgType, id, null);
							JSONArray jsonArray = Network.getResponseArrayForGet(
									requestUrl, context);
							if (jsonArray != null) {
								itemList = jsonParser
										.ParseJsonString(JsonParser.COMPERETYPE, jsonArray);
								if (itemList != null) {
									for (int i = 0; i < itemList.size(); i++) {
										PresenterTypeBean presenterTypeBean = (PresenterTypeBean) itemList
												.get(i);
										CompereTypeNewActivity.addItem(
												presenterTypeBean.getIcon(),
												presenterTypeBean.getName(),
												presenterTypeBean.getId());
									}
								}
							}
						}
						// Presenter detail, queried as "?op=presenter&id=<id>". The first bean is
						// published as a four-element array in the fixed order name, title,
						// content, icon; readers of getArry rely on this order.
						if (context instanceof CompereDetailActivity) {
							papgType = "presenter";
							requestUrl = setNetWorkUrl(papgType, id, "id");
							JSONArray jsonArray = Network.getResponseArrayForGet(
									requestUrl, context);
							if (jsonArray != null) {
								itemList = jsonParser
										.ParseJsonString(JsonParser.COMPEREDEATIL, jsonArray);
								if (itemList != null) {
									PresenterBean presenterBean = (PresenterBean) itemList
											.get(0);
									String[] arry = {
											presenterBean.getName(),
											presenterBean.getTitle(),
											presenterBean.getContent(),
											presenterBean.getIcon() };
									this.arry = arry;
									setArry(arry);
								}
							}
						}
						// Video search. With page 2 and id "v1" in tag mode, the URL is
						// "?op=search_video&page=2&perpage=10&tag=v1". The list is returned early
						// only when parsing succeeds.
						if (context instanceof SearchVideoActivity) {
							papgType = "search_video";// 访问接口的类型
							// keyword查询视频，tag通过视频的关键词进行查询
							String requestType = isSearch ? "keyword" : "tag";
							requestUrl = setNetWorkUrl(papgType, id, requestType);
							Log.e("----->", requestUrl);
							JSONArray jsonArray = Network.getResponseArrayForGet(
									requestUrl, context);
							if (jsonArray != null) {
								itemList = jsonParser
										.ParseJsonString(JsonParser.SERCHVIDEO, jsonArray);
								if (itemList != null) {
									for (int i = 0; i < itemList.size(); i++) {
										VideoSearchBean videoSearchBean = (VideoSearchBean) itemList
												.get(i);
										SearchVideoActivity
												.addItem(videoSearchBean.getIcon(),
														videoSearchBean.getTitle(),
														videoSearchBean.getContent(),
														videoSearchBean.getHot(),
														videoSearchBean.getUrl());
									}
									return itemList;
								}
							}
						}
						// Video categories, fetched without a Context argument. The three arrays
						// are added in the order jieshuo, jinji, bisai, each row tagged with its
						// category name, and any null array is skipped.
						if (context instanceof VideoTypeActivity) {
							papgType = "videos";
							jsonObject = Network.getResponseForGet(setNetWorkUrl(
									papgType, id, null));
							if (jsonObject != null) {
								itemList = jsonParser
										.ParseJsonString(JsonParser.VIDEOTYPE, jsonObject);
								if (itemList != null) {
									VideosTypeBean videosTypeBean = (VideosTypeBean) itemList
											.get(0);
									SingleVideoBean[] jieshuoBean = videosTypeBean
											.getJieshuo();
									SingleVideoBean[] jinjiBean = videosTypeBean
											.getJinji();
									SingleVideoBean[] bisaiBean = videosTypeBean
											.getBisai();
									if (jieshuoBean != null) {
										for (int i = 0; i < jieshuoBean.length; i++) {
											VideoTypeActivity
													.addItem(jieshuoBean[i]
															.getTitle(),
															jieshuoBean[i].getImg(),
															jieshuoBean[i].getTag(),
															"jieshuo");
										}
									}
									if (jinjiBean != null) {
										for (int i = 0; i < jinjiBean.length; i++) {
											VideoTypeActivity.addItem(
													jinjiBean[i].getTitle(),
													jinjiBean[i].getImg(),
													jinjiBean[i].getTag(), "jinji");
										}
									}
									if (bisaiBean != null) {
										for (int i = 0; i < bisaiBean.length; i++) {
											VideoTypeActivity.addItem(
													bisaiBean[i].getTitle(),
													bisaiBean[i].getImg(),
													bisaiBean[i].getTag(), "bisai");
										}
									}
								}
							}
						}
						// Item detail. Child items are added with the flag true and parent items
						// with false. When either array is null, a single placeholder row with id
						// -1, price "0" and the text "无需求" or "无合成" is added instead.
						if (context instanceof ItemDetailActivity) {
							papgType = "item";
							requestUrl = setNetWorkUrl(papgType, id, "id");
							jsonObject = Network
									.getResponseForGet(requestUrl, context);
							if (jsonObject != null) {
								itemList = jsonParser.ParseJsonString(JsonParser.ITEM, jsonObject);
								if (itemList != null) {
									ItemBean itemBean = (ItemBean) itemList.get(0);
									ItemListBean[] childBeans = itemBean.getChild();
									if (childBeans != null) {
										for (int i = 0; i < childBeans.length; i++) {
											ItemDetailActivity.addNeedsComposeGoods(
													childBeans[i].getId(),
													childBeans[i].getImg(),
													childBeans[i].getName(),
													childBeans[i].getSum_price(),
													childBeans[i].getPrice(),
													childBeans[i].getNote(), true);
										}
									} else {
										ItemDetailActivity.addNeedsComposeGoods(-1,
												null, "无需求", "0", null, null, true);
									}
									ItemListBean[] parentBeans = itemBean
											.getParent();
									if (parentBeans != null) {
										for (int i = 0; i < parentBeans.length; i++) {
											ItemDetailActivity.addNeedsComposeGoods(
													parentBeans[i].getId(),
													parentBeans[i].getImg(),
													parentBeans[i].getName(),
													parentBeans[i].getSum_price(),
													parentBeans[i].getPrice(),
													parentBeans[i].getNote(), false);
										}
									} else {
										ItemDetailActivity.addNeedsComposeGoods(-1,
												null, "无合成", "0", null, null, false);
									}
								}
							}
						}
						// Clears the list for every screen that reaches this block, so their
						// callers get null and must read their data from the Activity's static
						// state.
						itemList = null;
					}
				}
			}
		}
		return itemList;
	}
	/**
	 * Returns false when no Context has been bound; otherwise it returns whether SwitchView
	 * started an Activity.
	 */
	private boolean SkipView(String id) {
		if (context != null) {
			return SwitchView(id);
		}
		return false;
	}
	/**
	 * Each matching check replaces activityIntent, so if more than one matched, the last one would
	 * win. For the Home and material screens, id must be "0", which means no jump, or a numeric
	 * view id; any other text makes Integer.parseInt throw.
	 */
	private boolean SwitchView(String id) {/*
											 * 跳转管理器，用来管理页面跳转和数据传递
											 * 页面跳转，会有一个前提，那就是在什么页面跳到什么页面
											 * ，这里的页面跳转只涉及到由哪个页面跳转到下一个页面
											 * ，下级页面在这个管理器里不便于进行管理
											 */
		activityIntent = null;
		if (context instanceof WelcomeActivity) {// 判断当前窗口
			activityIntent = new Intent(context, HomeActivity.class);
		}
		if (context instanceof HomeActivity) {
			if (!id.equals("0")) {
				int swID = Integer.parseInt(id);
				switch (swID) {
				case R.id.img_tv:
					activityIntent = new Intent(context, TVLiveActivity.class);
					break;
				case R.id.img_video:
					activityIntent = new Intent(context, VideoTypeActivity.class);
					break;
				case R.id.img_data:
					activityIntent = new Intent(context, LolMaterialActivity.class);
					break;
				default:
					break;
				}
			}
		}
		if (context instanceof LolMaterialActivity) {
			if (!id.equals("0")) {
				int swID = Integer.parseInt(id);
				switch (swID) {
				case R.id.imageView1:
					activityIntent = new Intent(context, HeroTypeActivity.class);
					break;
				case R.id.imageView2:
					activityIntent = new Intent(context, ItemTypeActivity.class);
					break;
				default:
					break;
				}
			}
		}
		if (context instanceof HeroTypeActivity) {
			activityIntent = new Intent(context, HeroDataActivity.class);
			activityIntent.putExtra("HeroId", id);
		}
		if (context instanceof ItemTypeActivity) {
			activityIntent = new Intent(context, ItemListActivity.class);
			activityIntent.putExtra("HeroId", id);
		}
		if (context instanceof CompereTypeNewActivity) {
			activityIntent = new Intent(context, CompereDetailActivity.class);
			activityIntent.putExtra("HeroId", id);
		}
		if (context instanceof PictureActivity) {
			activityIntent = new Intent(context, PictureDetailActivity.class);
			activityIntent.putExtra("HeroId", id);
		}
		if (context instanceof GameCentreActivity) {
			activityIntent = new Intent(context, GameDetailActivity.class);
			activityIntent.putExtra("HeroId", id);
		}
		if (context instanceof GameRecommendActivity) {
			activityIntent = new Intent(context, GameDetailActivity.class);
			activityIntent.putExtra("HeroId", id);
		}
		// A numeric id is treated as a clicked view id. The three known views become the tags
		// "v1", "v2" and "v3", and any other number is passed unchanged. A non-numeric id is a
		// typed keyword: it sets isSearch and shows a toast. In both cases the finally block
		// attaches the resulting id.
		if (context instanceof VideoTypeActivity) {
			activityIntent = new Intent(context, SearchVideoActivity.class);
			try {
				int swID = Integer.parseInt(id);
				isSearch = false;
				switch (swID) {
				case R.id.rl_video_study:
					id = "v1";
					break;
				case R.id.rl_video_jinji:
					id = "v2";
					break;
				case R.id.rl_video_bisai:
					id = "v3";
					break;
				default:
					break;
				}
			} catch (Exception e) {
				isSearch = true;
				Toast.makeText(context, "视频搜索", Toast.LENGTH_SHORT).show();
			} finally {
				activityIntent.putExtra("HeroId", id);
				if (Title != null) {
					activityIntent.putExtra("title", Title);
					Log.e("----->", "跳转过程中Title的值为：" + Title);
				}
			}
		}
		// Search opened from a hero's video list always queries by keyword.
		if (context instanceof HeroVideoStrategyActivity) {
			activityIntent = new Intent(context, SearchVideoActivity.class);
			activityIntent.putExtra("HeroId", id);
			isSearch = true;
		}
		// The item fields come from the last setItemContent call, not from this id.
		if (context instanceof ItemListActivity
				|| context instanceof ItemDetailActivity) {
			activityIntent = new Intent(context, ItemDetailActivity.class);
			activityIntent.putExtra("ItemId", id);
			activityIntent.putExtra("ItemContent", ItemContent);
			activityIntent.putExtra("ItemSingleMoney", ItemSingleMonry);
			activityIntent.putExtra("ItemImg", ItemImg);
			activityIntent.putExtra("ItemComposeMoney", ItemComposeMoney);
			activityIntent.putExtra("ItemName", ItemName);
		}
		// Here id carries an image URL rather than a numeric id.
		if (context instanceof PictureDetailActivity) {
			activityIntent = new Intent(context, PictureSingleActivity.class);
			activityIntent.putExtra("url", id);
		}
		// Starts the chosen screen without an animation and reports true; it returns false when no
		// rule matched.
		if (activityIntent != null) {// 启动新的Activity
			context.startActivity(activityIntent);
			((Activity) context).overridePendingTransition(0, 0);
			return true;
		}
		return false;
	}
	/**
	 * Also records papgType in the field. The order of the tests matters: "itemkeyword" is caught
	 * before endsWith("keyword"), so hero and item searches get page=1&perpage=200 with the key
	 * "keyword". A plain "keyword" or "tag" gets the paged perpage=10 form. Other sources become a
	 * single pair, such as "?op=item&id=42". A null source ignores did entirely.
	 */
	private String setNetWorkUrl(String papgType, String did, String soucre) {
		String requestUrl = null;
		this.papgType = papgType;
		if (soucre != null) {
			String type = soucre;
			if (type.equals("type")) {
				requestUrl = "http://interface.tvportal.example/?op=" + papgType
						+ "&page=1&perpage=200" + "&" + type + "=" + did;
			} else if (type.equals("itemkeyword")) {
				requestUrl = "http://interface.tvportal.example/?op=" + papgType
						+ "&page=1&perpage=200" + "&" + "keyword" + "=" + did;
			} else if (type.equals("tag") || type.endsWith("keyword")) {
				requestUrl = "http://interface.tvportal.example/?op=" + papgType
						+ "&page=" + page + "&perpage=10" + "&" + type + "="
						+ did;
			} else {
				requestUrl = "http://interface.tvportal.example/?op=" + papgType + "&"
						+ type + "=" + did;// 字符叠加，最后拼接成新的URL访问连接
			}
		} else {
			requestUrl = "http://interface.tvportal.example/?op=" + papgType;
		}
		return requestUrl;
	}
	/**
	 * Closes and clears the cache handle, then returns the list unchanged; a null list stays null.
	 */
	private List returnList(List list) { // 对游走的list进行统一处理
		if (cacheDB != null) {
			cacheDB.DestroyDB();
			cacheDB = null;
		}
		if (list == null) {// 空数据处理机制
			return null;
		}
		return list;
	}
	/**
	 * Pads to two digits for the yyyy-MM-dd comparison: 7 becomes "07", and 12 stays "12".
	 */
	private String formatTime(int i) {
		if (i >= 10) {
			return "" + i;
		} else {
			return "0" + i;
		}
	}
}
