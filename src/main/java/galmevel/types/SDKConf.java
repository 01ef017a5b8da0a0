package galmevel.types;

import unnamed.EventListener;

/**
 * Host-supplied configuration. The resource ids and mPlayerType start at -1 and mLanguage starts
 * at LANGUAGE_ZH until the host sets them.
 */
public class SDKConf {

    public int mAppId;
    public String mAppToken;
    public int mVideoLoadingResourceId = -1;
    public int mVideoControlIconResourceId = -1;
    public int mVideoPlayIconResourceId = -1;
    public int mVideoSeekIconResourceId = -1;
    public boolean mShowFavIconInVODPlayView = false;
    public boolean mShowFavIconInLivePlayView = false;
    public String mAppSecret = null;
    public String mLanguage = LANGUAGE_ZH;
    public static final String LANGUAGE_ZH = "zh";
    public static final String LANGUAGE_EN = "en";
    public EventListener mEventListener = null;
    public int mPlayerType = -1;
    /**
     * 调试信息是否显示，默认是不显示
     */
    public boolean mShowDebugInfo = false;
    /**
     * When set, NativeLibChecker and CpuLibUtil report the native player libraries as ready and
     * supported without looking at the device.
     */
    public boolean skipLibCheck = false;
}
