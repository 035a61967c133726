/*
 * Turns the data text of a successful response into a typed list. The element type is read from
 * the subclass's generic argument at runtime, and Gson parses the JSON array with it. The list
 * goes to onSuccess(ArrayList), and any parse failure goes to onError with DATA_ERROR instead.
 */
package com.alsavo.http.data;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

import com.alsavo.http.NetCode;
import com.alsavo.utils.DDJsonUtils;
import com.android.volley.RequestCallBack;
import com.google.gson.reflect.TypeToken;

/**
 * data(JSON 数组)解析为 ArrayList<T>(T 取自匿名子类的泛型参数)
 */
public class ArrayRCB<T> extends RequestCallBack<String> {

	@Override
	protected void onSuccess(int code, String msg, String data) {
		ArrayList<T> list;
		try {
			// Reads the type argument of the direct superclass, so the callback must be a subclass
			// such as new ArrayRCB<News>() {...}. On a plain ArrayRCB instance it would find the
			// String of RequestCallBack<String> instead.
			Type item = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
			list = DDJsonUtils.GSON.fromJson(data, TypeToken.getParameterized(ArrayList.class, item).getType());
		} catch (Exception e) {
			// Returning here means onSuccess(list) is never called after a parse failure.
			onError(NetCode.DATA_ERROR);
			return;
		}
		onSuccess(list);
	}

	public void onSuccess(ArrayList<T> list) {
	}

	/** 原始 data(JSON 数组文本) */
	public String getData() {
		return resultData;
	}
}
