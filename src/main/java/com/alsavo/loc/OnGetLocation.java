/*
 * Callback for GPS.request, called once on the main thread with the result.
 */
package com.alsavo.loc;

import com.baidu.location.BDLocation;

/** 定位结果(主线程) */
public interface OnGetLocation {
	void getLocation(BDLocation info);
}
