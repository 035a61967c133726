/*
 * Package-private holder whose fields are set once in the constructor but remain writable.
 */
package com.alsavo.app.user;

/** 登录平台列表的一行: 图标和平台名 */
class LoginPlat {
	int icon;
	String platname;

	LoginPlat(int icon, String platname) {
		this.icon = icon;
		this.platname = platname;
	}
}
