/*
 * Finds the app's storage directories, creating them as needed, and reads input streams fully into
 * byte arrays.
 */
package com.alsavo.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;

import com.alsavo.ui.context.DDUIApplication;

public class DDStorageUtils {

	/** 应用的存储目录(已创建), 以 "/" 结尾 */
	public static String getPath(Context context) {
		// External app storage can be unavailable and then gives null, in which case internal
		// files storage is used instead.
		File base = context.getExternalFilesDir(null);
		File dir = new File(base != null ? base : context.getFilesDir(), "dd");
		dir.mkdirs();
		// The trailing slash lets callers append a file name directly.
		return dir.getAbsolutePath() + "/";
	}

	/** 图片文件; create 为 true 时删除旧文件以便重新写入 */
	public static File getPicSaveFile(boolean create, String fileName) {
		// Pictures go in a "pic" subdirectory of the directory from getPath.
		File dir = new File(getPath(DDUIApplication.getApp()), "pic");
		dir.mkdirs();
		File file = new File(dir, fileName);
		if (create && file.exists()) {
			file.delete();
		}
		return file;
	}

	/** 读完并关闭输入流 */
	public static byte[] readAll(InputStream in) throws IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// The loop stops when read returns -1 at end of stream; buf is never empty, so a zero
			// read cannot end it early.
			for (int n; (n = input.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}
}
