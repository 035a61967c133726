/*
 * Shows a bitmap in an ImageView and fades it in over 300 ms, but only the first time its url is
 * displayed by that instance. getDefaultListener hands out one lazily created shared instance.
 * Through it, later displays of the same url appear at once in any view.
 */
package com.alsavo.image;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/** 显示图片; 每个地址第一次显示时淡入 */
public class DDFirstFadeInDisplay {
	private static DDFirstFadeInDisplay defaultListener;
	private final Set<String> shown = Collections.synchronizedSet(new HashSet<String>());

	public static DDFirstFadeInDisplay getDefaultListener() {
		if (defaultListener == null) {
			defaultListener = new DDFirstFadeInDisplay();
		}
		return defaultListener;
	}

	public void display(ImageView view, Bitmap bitmap, String url) {
		view.setImageBitmap(bitmap);
		// add returns false for a url already seen, null included, so a repeat skips the
		// animation.
		if (shown.add(url)) {
			AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
			fadeIn.setDuration(300);
			view.startAnimation(fadeIn);
		}
	}
}
