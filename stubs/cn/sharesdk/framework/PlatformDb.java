// Stand-in for the ShareSDK social sign-in SDK (cn.sharesdk), which no registry serves.
package cn.sharesdk.framework;

import android.content.SharedPreferences;

import java.util.UUID;

/** The authorised account of one platform, kept in SharedPreferences. */
public class PlatformDb {
	private final SharedPreferences sp;
	private final String name;

	PlatformDb(SharedPreferences sp, String name) {
		this.sp = sp;
		this.name = name;
	}

	/** 本机账号: 每个平台一个固定的 id (平台名 + 本机生成的 id) */
	void authorize() {
		String device = sp.getString("device", null);
		if (device == null) {
			device = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
			sp.edit().putString("device", device).commit();
		}
		sp.edit().putString(name + ".id", name + "-" + device).putString(name + ".name", name + "_" + device.substring(0, 6)).commit();
	}

	public String getUserId() {
		return sp.getString(name + ".id", null);
	}

	public String getUserName() {
		return sp.getString(name + ".name", null);
	}

	/** 本机账号没有头像 */
	public String getUserIcon() {
		// Always empty here; ShareSDK returns the account's avatar URL.
		return "";
	}

	void removeAccount() {
		sp.edit().remove(name + ".id").remove(name + ".name").commit();
	}
}
