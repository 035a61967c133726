/*
 * Request result codes: 0 for success, -1 for network failure and -2 for unparsable data, each
 * with text shown to the user.
 */
package com.alsavo.http;

/** 请求结果码; codeStr 为给用户看的说明 */
public enum NetCode {
	RESULT_OK(0, "成功"), DATA_ERROR(-2, "数据解析失败"), NET_ERROR(-1, "网络连接失败,请检查网络");

	public final int code;
	public final String codeStr;

	NetCode(int code, String codeStr) {
		this.code = code;
		this.codeStr = codeStr;
	}
}
