/*
 * Placeholder drawable ids that DDImageLoader shows while loading and after a failure.
 */
package com.alsavo.image;

/** 加载中和加载失败时显示的图片资源(0 为不设置) */
public class DDImageConfig {
	public final int loadingRes, failRes;

	public DDImageConfig(int loadingRes, int failRes) {
		this.loadingRes = loadingRes;
		this.failRes = failRes;
	}
}
