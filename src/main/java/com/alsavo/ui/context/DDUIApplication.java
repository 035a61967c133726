/*
 * Application that reads assets/config.json as UTF-8 into DDConfig on start, initialises screen
 * metrics and exposes itself statically for code without a context. It also opens the app database
 * dd_app.db on first use, creating the cache and favourites tables when the file is new.
 */
package com.alsavo.ui.context;

import java.io.IOException;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.LayoutInflater;
import android.view.View;

import com.alsavo.commons.config.DDConfig;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.utils.DDStorageUtils;
import com.alsavo.utils.DDSystemUtils;

/**
 * 应用: 启动时读入 assets/config.json, 持有应用数据库
 */
public class DDUIApplication extends Application {
	private static DDUIApplication app;
	private SQLiteDatabase db;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		try {
			// Runs before any screen can read DDConfig. An unreadable file stops startup with
			// IllegalStateException.
			DDConfig.init(new String(DDStorageUtils.readAll(getAssets().open("config.json")), "UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException("assets/config.json", e);
		}
		DDScreenUtils.init(this);
	}

	public static DDUIApplication getApp() {
		return app;
	}

	/** 用应用上下文加载布局(无父布局) */
	public static View getView(int layout) {
		// No parent, so the layout root's own params are not applied.
		return LayoutInflater.from(app).inflate(layout, null);
	}

	/** 推送令牌; 没有推送服务时以设备标识代替 */
	public String initPush() {
		return "push-" + DDSystemUtils.getDeviceToken();
	}

	/** 应用数据库(缓存、收藏), 首次使用时打开 */
	public static SQLiteDatabase getDB() {
		if (app.db == null) {
			// Version 1 with an empty onUpgrade, so tables are created only when the database file
			// is first created.
			app.db = new SQLiteOpenHelper(app, "dd_app.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL(DDCacheUtils.CREATE_SQL);
					db.execSQL(DDFavouriteUtils.CREATE_SQL);
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			}.getWritableDatabase();
		}
		return app.db;
	}
}
