/*
 * Key-value store over SharedPreferences. Every call reopens the file named by NAME through
 * DDUIApplication.getApp(), so the application object must already exist.
 */
package com.alsavo.context;

import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsavo.ui.context.DDUIApplication;

/**
 * SharedPreferences 的封装; 子类在构造中设置 NAME, 文件在每次读写时按 NAME 通过应用上下文打开
 */
public class DDSharePreference {
	public String NAME = "dd-share";

	protected SharedPreferences getPreferences() {
		// Changing NAME sends every later call to a different file.
		return DDUIApplication.getApp().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String def) {
		return getPreferences().getString(key, def);
	}

	public long getLong(String key, long def) {
		// Android throws ClassCastException if the key holds a value that is not a long.
		return getPreferences().getLong(key, def);
	}

	public void save(String key, String value) {
		// commit writes synchronously on the calling thread before returning.
		getPreferences().edit().putString(key, value).commit();
	}

	public void save(String key, long value) {
		getPreferences().edit().putLong(key, value).commit();
	}

	public void remove(String key) {
		getPreferences().edit().remove(key).commit();
	}

	public Map<String, ?> getAll() {
		return getPreferences().getAll();
	}

	public void clear() {
		getPreferences().edit().clear().commit();
	}
}
