package com.android.volley;

import com.alsavo.http.NetCode;
import com.alsavo.http.data.ResultBean;

/**
 * 请求回调(主线程); 默认 onResponse 解析 code/msg/data 信封:
 * code 为 0 时 onSuccess, 否则 onFail; 解析不了时 onError(DATA_ERROR)
 */
public class RequestCallBack<T> {
	/** 成功响应的 data(JSON 文本) */
	protected String resultData;

	public void onResponse(T response) {
		// 子类自己解析并已取得 data 后再调用 super 时不再重复分发
		if (resultData != null) {
			return;
		}
		// A null response becomes the text "null" before parsing.
		ResultBean result = new ResultBean(String.valueOf(response));
		if (result.code == NetCode.RESULT_OK.code) {
			// Set before onSuccess, so this callback object dispatches success only once; later
			// onResponse calls return at once.
			resultData = result.data;
			onSuccess(result.code, result.msg, result.data);
		} else if (result.code == NetCode.DATA_ERROR.code) {
			onError(NetCode.DATA_ERROR);
		} else {
			onFail(result.code, result.msg);
		}
	}

	protected void onSuccess(int code, String msg, String data) {
	}

	/** 服务器返回的失败 */
	protected void onFail(int code, String msg) {
	}

	/** 网络失败或数据无法解析 */
	public void onError(NetCode netCode) {
	}
}
