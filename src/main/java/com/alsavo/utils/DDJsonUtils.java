/*
 * Holds one shared Gson instance whose String adapter turns any JSON value into text, plus helpers
 * that read lists, beans and single keys.
 */
package com.alsavo.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * JSON 工具; gson 把对象或数组值读进 String 字段时保留其 JSON 文本
 */
public class DDJsonUtils {
	/**
	 * Numbers come back as their text through nextString, and booleans as "true" or "false", so a
	 * String field accepts any JSON value type.
	 */
	public static final Gson GSON = new GsonBuilder().registerTypeAdapter(String.class, new TypeAdapter<String>() {
		@Override
		public void write(JsonWriter out, String value) throws IOException {
			out.value(value);
		}

		@Override
		public String read(JsonReader in) throws IOException {
			JsonToken token = in.peek();
			if (token == JsonToken.NULL) {
				in.nextNull();
				return null;
			} else if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
				// A nested object or array is read whole and written back as compact JSON text.
				return JsonParser.parseReader(in).toString();
			}
			return token == JsonToken.BOOLEAN ? Boolean.toString(in.nextBoolean()) : in.nextString();
		}
	}).create();

	/** JSON 数组转列表; 总是返回 ArrayList, 解析不了时为空 */
	public static <T> List<T> parseList(String json, Class<T> clazz) {
		ArrayList<T> list = new ArrayList<T>();
		try {
			// The list type is built at runtime from clazz, so elements are parsed as clazz and
			// not as generic maps.
			List<T> parsed = GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
			// Gson gives null for empty input or a JSON null, which leaves the list empty instead
			// of failing.
			if (parsed != null) {
				list.addAll(parsed);
			}
		} catch (Exception e) {
		}
		return list;
	}

	public static <T> T parseBean(String json, Class<T> clazz) {
		// Unlike parseList, a bad input is not caught here, so a syntax error reaches the caller
		// as a Gson exception.
		return GSON.fromJson(json, clazz);
	}

	/** 键的值; 对象或数组为其 JSON 文本, 没有或不是对象时为 "" */
	public static String parseJsonBykey(String json, String key) {
		try {
			Object value = new JSONObject(json).opt(key);
			// A JSON null value is treated like a missing key and also gives "".
			return value == null || value == JSONObject.NULL ? "" : value.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** 键的值, 没有时为 "" */
	public static String parseJsonBykey(JSONObject obj, String key) throws JSONException {
		return obj.has(key) ? obj.getString(key) : "";
	}
}
