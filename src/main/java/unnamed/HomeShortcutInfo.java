/*
 * Holds one home-screen shortcut's position, type, label, target, icon and app package details.
 */
package unnamed;

public final class HomeShortcutInfo {
	public int position = -1;
	public int shortcutType;
	public String shortcutTitle;
	public String shortcutLabel;
	public String shortcutTarget;
	public String version = "1.0";
	public String shortcutIcon;
	public String description = "";
	public int status = -1;
	public int count = 0;
	public boolean selected = false;
	public ProgramInfo channel;
	public int versionCode;
	public String appVersion;
	public String appName;
	public String packageName;
	public int playType = -1;
	
	/**
	 * Shortcut type codes; NONE uses -1, the same value position, status and playType start at.
	 */
	public static final int HOME_SHORTCUT_NONE = -1;
	public static final int HOME_SHORTCUT_MY_CHANNEL = 1;
	public static final int HOME_SHORTCUT_PROGRAMME = 2;
	public static final int HOME_SHORTCUT_RESERVATION = 3;
	
	public static final int PACKAGE_CNTV_NEEDED_VERSION_CODE = 3;
}
