/*
 * Builds a URL string step by step. Path pieces are appended raw, while query pairs are
 * URL-encoded.
 */
package com.alsavo.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 拼接地址: add(path) 直接追加; add(key, value) 按需加 "?" 或 "&" (地址已以它们结尾时不加)
 */
public class DDUrlBuilder {
	private final StringBuilder url;

	public DDUrlBuilder(String base) {
		url = new StringBuilder(base == null ? "" : base);
	}

	public DDUrlBuilder add(String path) {
		url.append(path);
		return this;
	}

	/** 键为空时不加 */
	public DDUrlBuilder add(String key, String value) {
		if (key == null || key.length() == 0) {
			return this;
		}
		// A builder started from null or "" has no last char. For example, "B/list" gets "?id=7"
		// and then "&p=2".
		char last = url.length() == 0 ? 0 : url.charAt(url.length() - 1);
		if (last != '?' && last != '&') {
			url.append(url.indexOf("?") < 0 ? '?' : '&');
		}
		url.append(encode(key)).append('=').append(encode(value));
		return this;
	}

	public DDUrlBuilder add(String key, int value) {
		return add(key, String.valueOf(value));
	}

	static String encode(String s) {
		try {
			// A null becomes "", so add("k", null) yields "k=". UTF-8 is always available, so the
			// catch does not fire in practice.
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return url.toString();
	}
}
