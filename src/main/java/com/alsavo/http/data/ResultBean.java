/*
 * Splits a response envelope into its code, msg and data text.
 */
package com.alsavo.http.data;

import org.json.JSONObject;

import com.alsavo.http.NetCode;

/**
 * 响应信封 {"code":0,"msg":"...","data":...}; data 为其 JSON 文本; 不是信封时 code 为 DATA_ERROR
 */
public class ResultBean {
	public int code;
	public String msg;
	public String data;

	public ResultBean() {
	}

	public ResultBean(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// A valid JSON object without code does not count as an envelope, so it takes the same
			// DATA_ERROR path as unparsable text.
			if (!obj.has("code")) {
				throw new IllegalArgumentException("no code");
			}
			code = obj.getInt("code");
			msg = obj.optString("msg");
			Object value = obj.opt("data");
			// Objects and arrays keep their JSON text, so {"id":1} stays that text. JSON null and
			// a missing key both give null data.
			data = value == null || value == JSONObject.NULL ? null : value.toString();
		} catch (Exception e) {
			code = NetCode.DATA_ERROR.code;
			msg = NetCode.DATA_ERROR.codeStr;
		}
	}
}
