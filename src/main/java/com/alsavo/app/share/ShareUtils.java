/*
 * Holds the app's list of login platforms and registers them in ShareSDK's platform list.
 */
package com.alsavo.app.share;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

/** 第三方登录平台 */
public class ShareUtils {
	/** 应用配置的平台 */
	private static final List<String> PLATFORMS = Arrays.asList(SinaWeibo.NAME, QQ.NAME, QZone.NAME, TencentWeibo.NAME);

	public static void initShare() {
		// Names already present are skipped, so repeated calls add no duplicates.
		for (String name : PLATFORMS) {
			if (!ShareSDK.PLATFORMS.contains(name))
				ShareSDK.PLATFORMS.add(name);
		}
	}

	public static boolean containsPlatform(String name) {
		// Checks only the app's own list, not what ShareSDK has registered.
		return PLATFORMS.contains(name);
	}

	/** 未配置的平台返回 null */
	public static Platform getPlatform(Context context, String name) {
		return ShareSDK.getPlatform(context, name);
	}
}
