package com.alsavo.app.mc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** 上传前缩小图片 */
public class HandlerImage {
	private static final int MAX_WIDTH = 480, MAX_HEIGHT = 800;

	/** 按 2 的幂缩小到不超过 480x800 解码, 失败返回 null */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		while (options.outWidth / sample > MAX_WIDTH || options.outHeight / sample > MAX_HEIGHT)
			sample *= 2;
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
