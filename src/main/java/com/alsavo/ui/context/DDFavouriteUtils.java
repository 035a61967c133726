/*
 * Keeps favourite items in a SQLite table keyed by content type and data id, with every column
 * stored as text. save inserts or replaces and delete removes by key. Both lookups share one query
 * that maps the fixed column list back into beans, newest save time first.
 */
package com.alsavo.ui.context;

import java.util.ArrayList;
import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsavo.commons.dbbean.DDFavouriteBean;

/**
 * 本地收藏(表 dd_favourite)
 */
public class DDFavouriteUtils {
	/**
	 * The composite key allows one row per type and id, so saving the same pair again replaces the
	 * row.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS dd_favourite (content_type TEXT, data_id TEXT, title TEXT, brief TEXT,"
			+ " pic1 TEXT, pic2 TEXT, pic3 TEXT, count TEXT, save_time TEXT, PRIMARY KEY (content_type, data_id))";
	/**
	 * Order matters, because query reads the columns by these positions, 0 to 8.
	 */
	private static final String COLUMNS = "content_type, data_id, title, brief, pic1, pic2, pic3, count, save_time";

	/** 保存(同类型同id覆盖), 未设置时间时记为当前毫秒 */
	public static void save(SQLiteDatabase db, DDFavouriteBean bean) {
		// A null save time becomes the current time in milliseconds, written as a decimal string.
		String time = bean.getSaveTime() != null ? bean.getSaveTime() : "" + System.currentTimeMillis();
		// Values are bound as arguments rather than spliced into the SQL.
		db.execSQL("INSERT OR REPLACE INTO dd_favourite (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?)", new Object[] { bean.getContentType(),
				bean.getDataId(), bean.getTitle(), bean.getBrief(), bean.getPic1(), bean.getPic2(), bean.getPic3(), bean.getCount(), time });
	}

	public static void delete(SQLiteDatabase db, String contentType, String dataId) {
		db.execSQL("DELETE FROM dd_favourite WHERE content_type = ? AND data_id = ?", new Object[] { contentType, dataId });
	}

	/** 没有时为 null */
	public static DDFavouriteBean get(SQLiteDatabase db, String contentType, String dataId) {
		List<DDFavouriteBean> list = query(db, "content_type = ? AND data_id = ?", new String[] { contentType, dataId });
		// The key allows at most one row, and an empty result gives null.
		return list.isEmpty() ? null : list.get(0);
	}

	/** 这些内容类型的全部收藏, 新的在前 */
	public static List<DDFavouriteBean> getFavorListByContentType(SQLiteDatabase db, String[] contentTypes) {
		StringBuilder where = new StringBuilder("content_type IN (");
		// One placeholder per type, so three types give content_type IN (?,?,?), bound in order to
		// the same array.
		for (int i = 0; i < contentTypes.length; i++) {
			where.append(i == 0 ? "?" : ",?");
		}
		return query(db, where.append(")").toString(), contentTypes);
	}

	private static List<DDFavouriteBean> query(SQLiteDatabase db, String where, String[] args) {
		List<DDFavouriteBean> list = new ArrayList<DDFavouriteBean>();
		// save_time is text, so it is cast to sort numerically. As text, '900' would sort above
		// '1000' in descending order; the cast puts 1000 first.
		Cursor c = db.rawQuery("SELECT " + COLUMNS + " FROM dd_favourite WHERE " + where + " ORDER BY CAST(save_time AS INTEGER) DESC", args);
		while (c.moveToNext()) {
			DDFavouriteBean bean = new DDFavouriteBean();
			bean.setContentType(c.getString(0));
			bean.setDataId(c.getString(1));
			bean.setTitle(c.getString(2));
			bean.setBrief(c.getString(3));
			bean.setPic1(c.getString(4));
			bean.setPic2(c.getString(5));
			bean.setPic3(c.getString(6));
			bean.setCount(c.getString(7));
			bean.setSaveTime(c.getString(8));
			list.add(bean);
		}
		c.close();
		return list;
	}
}
