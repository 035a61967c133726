/*
 * Login state in the store named dd-user: the user JSON, token, IM token and login platform, each
 * under its own key. A user counts as logged in only when the stored JSON parses to a bean with a
 * non-empty memberId. The string getters return an empty string when their key is missing.
 */
package com.alsavo.ui.context;

import android.text.TextUtils;

import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.context.DDSharePreference;
import com.alsavo.utils.DDJsonUtils;

/**
 * 登录用户: 用户JSON、令牌、IM令牌、登录方式; clear() 即退出登录
 */
public class DDUserSharePreference extends DDSharePreference {
	private static DDUserSharePreference sharePreference;

	public static DDUserSharePreference getSp() {
		if (sharePreference == null) {
			sharePreference = new DDUserSharePreference();
		}
		return sharePreference;
	}

	public DDUserSharePreference() {
		NAME = "dd-user";
	}

	/** 保存接口返回的用户JSON */
	public void save(String userJson) {
		save("user", userJson);
	}

	/** 没有可用的用户(无 memberId)时为 null */
	public DDUserBean getUser() {
		try {
			// Empty stored text or bad JSON ends as null, through either the null check or the
			// catch.
			DDUserBean user = DDJsonUtils.parseBean(getString("user", ""), DDUserBean.class);
			return user == null || TextUtils.isEmpty(user.memberId) ? null : user;
		} catch (Exception e) {
			return null;
		}
	}

	public boolean isLogin() {
		// Parses the stored JSON again on every call.
		return getUser() != null;
	}

	public void saveToken(String token) {
		save("token", token);
	}

	public String getToken() {
		return getString("token", "");
	}

	public void saveIMToken(String token) {
		save("im-token", token);
	}

	public String getIMToken() {
		return getString("im-token", "");
	}

	public void clearIMToken() {
		// Removes only the IM token, while the user, token and login platform stay.
		remove("im-token");
	}

	public void saveLoginPlat(String plat) {
		save("login-plat", plat);
	}

	public String getLoginPlat() {
		return getString("login-plat", "");
	}
}
