/*
 * Collects request parameters in insertion order, with text values stored as strings and files as
 * File objects. hasFile tells the sender whether any File is present, so it can choose a multipart
 * body.
 */
package com.alsavo.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/** 请求参数; 含文件时以 multipart/form-data 提交 */
public class RequestParams {
	/**
	 * Insertion order is the order parameters go out in. Putting a repeated key replaces the
	 * earlier value but keeps its original position.
	 */
	final Map<String, Object> params = new LinkedHashMap<String, Object>();

	/** 值为文本(null 记为 "") */
	public void put(String key, Object value) {
		params.put(key, value == null ? "" : value.toString());
	}

	public void put(String key, File file) throws FileNotFoundException {
		// Null, missing paths and directories are rejected here, so a bad file fails at put time
		// rather than during upload.
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		params.put(key, file);
	}

	boolean hasFile() {
		for (Object value : params.values()) {
			if (value instanceof File) {
				return true;
			}
		}
		return false;
	}
}
