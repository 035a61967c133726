/*
 * Reads and writes rows of dd_cache, keyed by the full URL, with data and save time stored as
 * text. CREATE_SQL must have run on the database before either call.
 */
package com.alsavo.ui.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsavo.commons.dbbean.DDCacheBean;

/**
 * 网络数据缓存(表 dd_cache), 以完整URL为键
 */
public class DDCacheUtils {
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS dd_cache (cache_key TEXT PRIMARY KEY, data TEXT, savetime TEXT)";

	/** 没有时为 null */
	public static DDCacheBean readCache(SQLiteDatabase db, String key) {
		Cursor c = db.rawQuery("SELECT data, savetime FROM dd_cache WHERE cache_key = ?", new String[] { key });
		// The key is the primary key, so there is at most one row and only the first is read.
		DDCacheBean bean = c.moveToFirst() ? new DDCacheBean(key, c.getString(0), c.getString(1)) : null;
		c.close();
		return bean;
	}

	/** 同键覆盖 */
	public static void saveCache(SQLiteDatabase db, DDCacheBean bean) {
		// INSERT OR REPLACE swaps out the whole row that has the same key, so a save always leaves
		// a single row for it.
		db.execSQL("INSERT OR REPLACE INTO dd_cache (cache_key, data, savetime) VALUES (?,?,?)",
				new Object[] { bean.getKey(), bean.getData(), bean.getSavetime() });
	}
}
