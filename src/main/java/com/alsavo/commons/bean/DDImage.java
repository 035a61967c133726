/*
 * Builds an image address from its parts. With host "H", dir "D/", filepath "P/" and filename
 * "f.jpg", getImageUrl(100) gives "HD/100x100/P/f.jpg". Without a host it falls back to url, or
 * else the plain joined parts.
 */
package com.alsavo.commons.bean;

import java.io.Serializable;

/**
 * 图片：host + dir + [宽x高/] + filepath + filename
 */
public class DDImage implements Serializable {
	public String host, dir, filepath, filename, url;

	public String getImageUrl(int size) {
		return getImageUrl(size, size);
	}

	public String getImageUrl(int width, int height) {
		if (host == null) {
			return toString();
		}
		return host + nz(dir) + width + "x" + height + "/" + nz(filepath) + nz(filename);
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	@Override
	public String toString() {
		return url != null ? url : nz(host) + nz(dir) + nz(filepath) + nz(filename);
	}
}
