/*
 * Builds on-disk paths for the two native libraries named by CpuLibUtil and reports whether both
 * files exist.
 */
package unnamed;

import galmevel.MediaPlay.GalmevelEnvironment;

import java.io.File;

public final class NativeLibChecker {
	/**
	 * For each name, prefers the lib directory beside the root path taken from shortcutLabel and
	 * otherwise uses a file inside the root; both entries stay null without app info or an
	 * existing root.
	 */
	public static String[] getLibPaths() {
		String[] libNames = CpuLibUtil.getLibNames();
		String[] libPaths = new String[2];
		HomeShortcutInfo info = GalmevelEnvironment.getAppInfo();
		if (info != null) {
			File rootPath = new File(info.shortcutLabel);
			if (rootPath.exists()) {
				int i = 0;
				for (String path : libNames) {
					String parentPath = rootPath.getParent();
					parentPath += "/lib/";
					String filePath = parentPath + path;
					File f = new File(filePath);
					if (f.exists())
						libPaths[i++] = filePath;
					else
						libPaths[i++] = rootPath.getAbsolutePath() + "/" + path;

				}
			}
		}
		return libPaths;
	}
	
	public static boolean isLibReady() {
		if(GalmevelEnvironment.getSdkConf().skipLibCheck) return true;
		
		String[] paths = getLibPaths();
		return (paths[1] != null && new File(paths[1]).exists() && paths[0] != null && new File(paths[0]).exists() );
	}
	
	public interface LoadListener {
		public void onLoad();
	}
	
	
}
