/*
 * Returns a stable device identifier: the system ANDROID_ID when present, otherwise a random value
 * that is kept in private preferences.
 */
package com.alsavo.utils;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.alsavo.ui.context.DDUIApplication;

public class DDSystemUtils {

	/** 设备标识: ANDROID_ID, 没有时为首次生成并保存的随机值 */
	public static String getDeviceToken() {
		Context app = DDUIApplication.getApp();
		String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences sp = app.getSharedPreferences("dd-device", Context.MODE_PRIVATE);
		id = sp.getString("device-token", "");
		// The random value is made only once; later calls read it back from the "dd-device"
		// preferences, and commit writes it before returning.
		if (id.isEmpty()) {
			// Removing the dashes from a UUID leaves 32 hex characters.
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("device-token", id).commit();
		}
		return id;
	}
}
