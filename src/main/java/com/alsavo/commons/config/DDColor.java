/*
 * Parses a config value once, in the constructor, into either a color int or a drawable name.
 * getDrawable resolves that name only when it is called.
 */
package com.alsavo.commons.config;

import java.io.Serializable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * 配置中的颜色或背景: "#RRGGBB"/"#AARRGGBB" 为颜色, 其它为应用包中的 drawable 名
 */
public class DDColor implements Serializable {
	public int color;
	public String image;

	public DDColor(String value) {
		// A null value throws here, and a malformed "#" value makes parseColor throw. For example,
		// "#FF0000" gives 0xFFFF0000.
		if (value.startsWith("#")) {
			color = Color.parseColor(value);
		} else {
			image = value;
		}
	}

	public int getColor() {
		return color;
	}

	public Drawable getDrawable(Context context) {
		if (image != null) {
			int id = context.getResources().getIdentifier(image, "drawable", context.getPackageName());
			if (id != 0) {
				return context.getResources().getDrawable(id);
			}
		}
		// Image values leave color at 0, so an unknown drawable name yields a fully transparent
		// drawable.
		return new ColorDrawable(color);
	}

	public Drawable getBackgroud(Context context) {
		return getDrawable(context);
	}
}
