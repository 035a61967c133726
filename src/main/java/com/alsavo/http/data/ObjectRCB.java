/*
 * Turns the data text of a successful response into one object whose type comes from the
 * subclass's generic argument. A String argument passes the text through unparsed, and other types
 * go through Gson. A parse failure is reported as DATA_ERROR through onError, and onSuccess(T) is
 * then skipped.
 */
package com.alsavo.http.data;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.alsavo.http.NetCode;
import com.alsavo.utils.DDJsonUtils;
import com.android.volley.RequestCallBack;

/**
 * data 解析为 T(取自匿名子类的泛型参数); T 为 String 时原样传递
 */
public class ObjectRCB<T> extends RequestCallBack<String> {

	@SuppressWarnings("unchecked")
	@Override
	protected void onSuccess(int code, String msg, String data) {
		T t;
		try {
			// Needs a subclass with a concrete argument, such as new ObjectRCB<User>() {...}.
			Type target = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
			// The String check skips Gson, so plain text data that is not valid JSON still arrives
			// unchanged.
			t = target == String.class ? (T) data : (T) DDJsonUtils.GSON.fromJson(data, target);
		} catch (Exception e) {
			onError(NetCode.DATA_ERROR);
			return;
		}
		onSuccess(t);
	}

	protected void onSuccess(T t) {
	}

	/** 原始 data(JSON 文本) */
	public String getResultData() {
		return resultData;
	}
}
