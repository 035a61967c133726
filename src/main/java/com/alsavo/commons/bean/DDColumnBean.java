/*
 * Column id and name pair, set by the constructor.
 */
package com.alsavo.commons.bean;

public class DDColumnBean {
	public String id, name;

	public DDColumnBean(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
