/*
 * Static navigation helpers that build Intents and start screens. Content screens open through
 * start, which accepts any Context. The other helpers require an Activity.
 */
package com.alsavo.commons.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alsavo.app.ui.FavoriteActivity;
import com.alsavo.app.user.LoginActivity;
import com.alsavo.app.user.UserCenterActivity;
import com.alsavo.commons.bean.DDListItemBean;
import com.alsavo.ui.activity.DDContentActivity;
import com.alsavo.ui.activity.DDImagePagerActivity;
import com.alsavo.ui.activity.DDSettingActivity;
import com.alsavo.ui.activity.DDSubscriptionActivity;

/**
 * 页面跳转
 */
public class DDController {

	/** 打开列表项的内容页 */
	public static void switchWidow(Context context, DDListItemBean bean, Object extra) {
		Intent intent = new Intent(context, DDContentActivity.class);
		// The bean travels as a Serializable extra under "bean".
		intent.putExtra("bean", bean);
		start(context, intent);
	}

	/** 按内容类型和id打开内容页（收藏） */
	public static void switchWindow(Context context, String contentType, String module, String dataId, String extra) {
		Intent intent = new Intent(context, DDContentActivity.class);
		// Only the type and id travel here; unlike switchWidow, no bean is attached.
		intent.putExtra("content_type", contentType);
		intent.putExtra("id", dataId);
		start(context, intent);
	}

	public static void goToFavorite(Activity activity) {
		activity.startActivity(new Intent(activity, FavoriteActivity.class));
	}

	public static void goToSubscription(Activity activity) {
		activity.startActivity(new Intent(activity, DDSubscriptionActivity.class));
	}

	public static void goToSetting(Activity activity) {
		activity.startActivity(new Intent(activity, DDSettingActivity.class));
	}

	public static void goToUserCenter(Activity activity) {
		activity.startActivity(new Intent(activity, UserCenterActivity.class));
	}

	public static void goToLogin(Activity activity) {
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	/** 图片浏览，从第index张开始 */
	public static void goToImagePager(Activity activity, int index, String[] urls) {
		Intent intent = new Intent(activity, DDImagePagerActivity.class);
		intent.putExtra("index", index);
		intent.putExtra("urls", urls);
		activity.startActivity(intent);
	}

	/** 系统分享：标题作主题，正文后接图片地址 */
	public static void share(Activity activity, String title, String text, String link, String imageUrl, String extra) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// With an image, the text becomes the text, a space, then the address, so "Hi" and "U"
		// give "Hi U".
		intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(imageUrl) ? text : text + " " + imageUrl);
		// A chooser titled with the nav_share string lets the user pick the target app each time.
		activity.startActivity(Intent.createChooser(intent, activity.getString(com.alsavo.base.R.string.nav_share)));
	}

	private static void start(Context context, Intent intent) {
		// Starting an Activity from a non-Activity Context requires FLAG_ACTIVITY_NEW_TASK,
		// otherwise Android throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
