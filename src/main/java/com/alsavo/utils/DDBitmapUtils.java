/*
 * Writes bitmaps to files and decodes image files at a reduced power-of-two sample size.
 */
package com.alsavo.utils;

import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class DDBitmapUtils {
	private static final int SMALL_SIZE = 480;

	/** 写入文件(.png 为 PNG, 其它为 JPEG); bitmap 为 null 时什么都不做 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		// The stream is closed on every path; a write failure is printed rather than thrown, so
		// callers cannot tell that it failed.
		try (FileOutputStream out = new FileOutputStream(path)) {
			// The choice depends only on the path suffix, and a PNG ignores the quality of 90
			// because the format is lossless.
			bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 按2的倍数缩小到短边不小于 480 的图 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the width and height into options, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// For a 2000×1500 image, 1500/2 = 750 ≥ 480 gives a sample of 2, then 1500/4 = 375 stops
		// the loop, so the decode is about 1000×750; an image whose short side is already under
		// 960 keeps sample 1.
		while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= SMALL_SIZE) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
