/*
 * Immutable cache record; the two-argument constructor stamps the current time.
 */
package com.alsavo.commons.dbbean;

/** 网络数据缓存: key 为完整URL, savetime 为毫秒文本 */
public class DDCacheBean {
	private String key, data, savetime;

	public DDCacheBean(String key, String data) {
		// The stamp is System.currentTimeMillis written as decimal text.
		this(key, data, "" + System.currentTimeMillis());
	}

	public DDCacheBean(String key, String data, String savetime) {
		this.key = key;
		this.data = data;
		this.savetime = savetime;
	}

	public String getKey() { return key; }
	public String getData() { return data; }
	public String getSavetime() { return savetime; }
}
