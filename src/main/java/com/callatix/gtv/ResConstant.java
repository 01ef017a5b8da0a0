/*
 * Static pool of shared state. It holds download lists and maps keyed by String, version fields,
 * and two sets of int codes. ActivityNo values index R.array.title_text_array and select the
 * navigation button in BaseActivity.setTitleAndNav, and ActionNo values are passed to
 * Presenter.SelectAction. Every field is static and mutable, and the collections are plain
 * ArrayList and HashMap shared by all components.
 */
package com.callatix.gtv;

import android.os.Build;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callatix.gtv.bean.DownLoadBigBean;
import com.callatix.gtv.bean.DownLoadMP4Bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 该类为资源池，用于存储各种统一使用的类，常量，变量等
 */
public class ResConstant {
	// List作用，用来存下载列表VideoUrl
	public static List<String> listUrl = new ArrayList<String>();
	// List作用，用来存APP更新下载的Url，防止重复下载安装
	public static List<String> AppUrl = new ArrayList<String>();
	// 用于保存下载完成的视频地址
	public static List<String> hasDownListUrl = new ArrayList<String>();
	// 保存进度条控件
	public static Map<String, ProgressBar> mapPbPercent = new HashMap<String, ProgressBar>();
	// 保存进度的文本框
	public static Map<String, TextView> mapTvProgress = new HashMap<String, TextView>();
	// 保存位置
	public static Map<String, Integer> mapPosition = new HashMap<String, Integer>();
	// 用于保存正在下载的任务
	public static Map<String, DownLoadBigBean> mapTask = new HashMap<String, DownLoadBigBean>();
	// 用于保存下载完成的任务，为了给下面一页面使用，保存与任务一样
	public static Map<String, DownLoadMP4Bean> mp4Task = new HashMap<String, DownLoadMP4Bean>();
	// 用于保存当前正在播放的视频(填视频文件名(不包括路径))
	public static Map<String, String> currentVideo = new HashMap<String, String>();
	//软件版本
	public static String softwareVersion = "";
	//系统版本
	public static String osVersion=android.os.Build.VERSION.RELEASE;
	//是否使用更新判断
	public static boolean isUpdate = false;
	//版本号
	public static int version = 0;

	/**
	 * Together these cover 0 to 20 with no gaps, with VIDEOTEACH (18) declared last. Each value
	 * doubles as an index into the title string array, so the array order must match. Only
	 * GAMECENTRE (15), not GAME (4), is treated as a top-level page in BaseActivity.
	 */
	public static class ActivityNo {
		/**
		 * @Description 首页
		 */
		public static final int HOME = 0;

		/**
		 * @Description 视频直播页面
		 */
		public static final int LIVE = 1;

		/**
		 * @Description 图片精粹页面
		 */
		public static final int PICTURE = 2;

		/**
		 * @Description 主持人汇页面
		 */
		public static final int ANCHOR = 3;
		/**
		 * @Description 游戏中心页面
		 */
		public static final int GAME = 4;

		/**
		 * @Description 设置页面
		 */
		public static final int SETTING = 5;

		/**
		 * @Description 装备库页面
		 */
		public static final int ITEM = 6;

		/**
		 * @Description 英雄类型页面
		 */
		public static final int HEROTYPE = 7;

		/**
		 * @Description 英雄资料页面
		 */
		public static final int HERODATA = 8;

		/**
		 * @Description LOL素材页面
		 */
		public static final int LOLMATERIAL = 9;

		/**
		 * @Description 视频分类列表页面
		 */
		public static final int VIDEOTYPE = 10;

		/**
		 * @Description LOL视频页面
		 */
		public static final int LOLVIDEO = 11;

		/**
		 * @Description 视频开始播放页面
		 */
		public static final int STARTVIDEO = 12;

		/**
		 * @Description 保存页面
		 */
		public static final int SAVE = 13;

		/**
		 * @Description 主持人详细页面
		 */
		public static final int ANCHORDEAULE = 14;


		/**
		 * @Description 游戏中心
		 */
		public static final int GAMECENTRE = 15;
		/**
		 * @Description 图片详情页面
		 */
		public static final int PICTUREDETAIL = 16;
		
		/**
		 * @Description游戏详情页面
		 */
		public static final int GAMEDETAIL = 17;
		
	
		/**
		 * @Description 视频筛选页面
		 */
		public static final int VIDEOSIFT = 19;
		/**
		 * @Description 比赛视频页面
		 */
		public static final int VIDEORACE = 20;
		/**
		 * @Description 教学视频页面
		 */
		public static final int VIDEOTEACH= 18;
	}

	/**
	 * The activities here pass only NETWORK as the second argument to Presenter.SelectAction.
	 */
	public static class ActionNo {
		/**
		 * @Description 无操作
		 */
		public static final int SKIP = 0;

		/**
		 * @Description 网络连接
		 */
		public static final int NETWORK = 1;

		/**
		 * @Description 搜索功能
		 */
		public static final int SEARCH = 2;
	}
}
