/*
 * API host and app credentials kept as mutable statics, which DDConfig.init replaces.
 */
package com.alsavo.commons.constants;

/**
 * 接口常量, 启动时由配置覆盖(DDConfig.init)
 */
public class DDConstants {
	/** 以 "/" 结尾 */
	public static String API_HOST = "http://127.0.0.1:8534/api/";
	public static String APP_ID = "534";
	public static String APP_KEY = "app534key";

	/** 内容类型的显示名 */
	public static CharSequence getContentName(String contentType) {
		// Calling equals on the literal handles a null argument. Null or any unlisted type gives
		// "".
		if ("news".equals(contentType)) {
			return "文章";
		} else if ("livmedia".equals(contentType)) {
			return "视频";
		} else if ("vote".equals(contentType)) {
			return "投票";
		} else if ("tuji".equals(contentType)) {
			return "图集";
		}
		return "";
	}
}
