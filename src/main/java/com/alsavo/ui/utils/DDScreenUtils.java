/*
 * Static screen metrics filled by init. Until init runs, WIDTH and HEIGHT are 0 and DENSITY is 1,
 * so to320 returns 0 and toDip returns its input unchanged.
 */
package com.alsavo.ui.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.alsavo.ui.context.DDUIApplication;

/**
 * 屏幕尺寸与换算; to320 把 320 宽基准的设计尺寸换成像素
 */
public class DDScreenUtils {
	public static int WIDTH, HEIGHT;
	public static float DENSITY = 1;

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
		DENSITY = dm.density;
	}

	/** dp 转像素 */
	public static int toDip(int dp) {
		return Math.round(dp * DENSITY);
	}

	public static int to320(int value) {
		// Scales by screen width: on a 720 px wide screen, 100 becomes 100 * 720 / 320 = 225.
		return Math.round(value * WIDTH / 320f);
	}

	/** dimen 资源的像素值 */
	public static int getDP(int dimenRes) {
		return DDUIApplication.getApp().getResources().getDimensionPixelSize(dimenRes);
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Falls back to 25 dp when the platform has no such dimen.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : toDip(25);
	}
}
