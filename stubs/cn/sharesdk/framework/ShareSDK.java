// Stand-in for the ShareSDK social sign-in SDK (cn.sharesdk), which no registry serves.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ShareSDK {
	/** 应用配置的平台名 (由 ShareUtils.initShare 填写) */
	public static final List<String> PLATFORMS = new ArrayList<String>();

	/** 配置过的平台返回 Platform, 其它名字 (如 "shouji") 返回 null */
	public static Platform getPlatform(Context context, String name) {
		return name != null && PLATFORMS.contains(name) ? new Platform(context.getApplicationContext(), name) : null;
	}
}
