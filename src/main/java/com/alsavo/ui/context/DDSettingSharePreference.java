/*
 * Settings preferences in the store named dd-setting, holding the home background file path under
 * home-bg with an empty default.
 */
package com.alsavo.ui.context;

import com.alsavo.context.DDSharePreference;

/** 设置: 首页背景图片路径(空为使用配置的背景) */
public class DDSettingSharePreference extends DDSharePreference {
	private static DDSettingSharePreference sharePreference;

	public static DDSettingSharePreference getSp() {
		if (sharePreference == null) {
			sharePreference = new DDSettingSharePreference();
		}
		return sharePreference;
	}

	public DDSettingSharePreference() {
		// NAME selects the store, and setting it in the constructor makes every instance use
		// dd-setting.
		NAME = "dd-setting";
	}

	public String getHomeBackground() {
		return getString("home-bg", "");
	}

	public void setHomeBackground(String path) {
		save("home-bg", path);
	}
}
