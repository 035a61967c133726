package com.alsavo.commons.config;

import java.io.Serializable;

/**
 * 首页模块: icon 为 drawable 名, fragment 为模块页(DDBaseModuleFragment)的完整类名
 */
public class DDModule implements Serializable {
	public String id, title, icon, fragment;
	public DDColor themeColor, uiBg;
	/** 320 基准 */
	public int uiPaddingBottom;

	/** 未配置时用全局主色 */
	public int getThemeColor() {
		// Falls back to the menu's mainColor, so DDConfig.init must have run first.
		return themeColor != null ? themeColor.getColor() : DDConfig.menu.getThemeColor();
	}
}
