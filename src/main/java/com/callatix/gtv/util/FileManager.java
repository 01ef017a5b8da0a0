/*
 * Builds the image folder paths under the root that CommonUtil returns. The SD-card branch ends
 * each path with a slash and the other branch leaves it off.
 */
package com.callatix.gtv.util;

public class FileManager {

	///保存文件主目录
	public static String getSaveFilePath() {
		String path = "";
		if (CommonUtil.hasSDCard()) {
			path = CommonUtil.getRootFilePath() + "GTV/Imagefiles/";
		} else {
			path = CommonUtil.getRootFilePath() + "GTV/Imagefiles";
		}
		return path;
	}

	///首图文件目录
	public static String getFirstFilePath() {
		String path = "";
		if (CommonUtil.hasSDCard()) {
			path = CommonUtil.getRootFilePath()+"GTV/Imagefiles/FirstImage/";
		} else {
			path = CommonUtil.getRootFilePath()+"GTV/Imagefiles/FirstImage";
		}
		return path;
	}

}
