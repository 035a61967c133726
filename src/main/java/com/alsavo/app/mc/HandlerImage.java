/*
 * Thin wrapper whose only method passes the path straight to DDBitmapUtils.getSmallBitmap.
 */
package com.alsavo.app.mc;

import android.graphics.Bitmap;

import com.alsavo.utils.DDBitmapUtils;

/** 上传前缩小图片 */
public class HandlerImage {

	/** 同 DDBitmapUtils.getSmallBitmap */
	public static Bitmap getSmallBitmap(String filePath) {
		return DDBitmapUtils.getSmallBitmap(filePath);
	}
}
