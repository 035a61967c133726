/*
 * Helpers for network state, relative time labels and MD5 hex digests.
 */
package com.alsavo.utils;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alsavo.ui.context.DDUIApplication;

public class DDUtil {

	public static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) DDUIApplication.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which reads as not connected.
		return info != null && info.isConnected();
	}

	/** 毫秒时间的显示: 刚刚 / n分钟前 / n小时前 / 月-日 时:分 / 年-月-日 */
	public static CharSequence convertTime(long millis) {
		long diff = System.currentTimeMillis() - millis;
		// A negative difference, i.e. a time in the future, also counts as "just now".
		if (diff < 60 * 1000L) {
			return "刚刚";
		} else if (diff < 3600 * 1000L) {
			// Integer division rounds down: 150,000 ms gives "2 minutes ago", and 3,599,999 ms
			// gives 59.
			return diff / 60000 + "分钟前";
		} else if (diff < 24 * 3600 * 1000L) {
			return diff / 3600000 + "小时前";
		}
		// The year is compared as formatted text in the default time zone; older items from this
		// year show month-day and time, and items from other years show the full date.
		boolean sameYear = new SimpleDateFormat("yyyy").format(new Date()).equals(new SimpleDateFormat("yyyy").format(new Date(millis)));
		return new SimpleDateFormat(sameYear ? "MM-dd HH:mm" : "yyyy-MM-dd").format(new Date(millis));
	}

	/** 毫秒文本的显示, 不是数字时为空 */
	public static CharSequence getRefrshTime(String saveTime) {
		try {
			return convertTime(Long.parseLong(saveTime.trim()));
		} catch (Exception e) {
			return "";
		}
	}

	/** 秒数文本的显示, 不是正数时为空 */
	public static CharSequence convertSeconds(String seconds) {
		long time = DDConvertUtils.toLong(seconds);
		// Seconds are scaled to milliseconds; zero, negative or unparseable text gives an empty
		// label.
		return time > 0 ? convertTime(time * 1000) : "";
	}

	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Each byte is masked to 0–255 and printed as two lower-case hex digits, so the
				// result is always 32 characters long.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// The checked exceptions are wrapped, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}
}
