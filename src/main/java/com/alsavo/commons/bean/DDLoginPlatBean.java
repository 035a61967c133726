/*
 * Login platform entry with id, name and mark, set by the constructor.
 */
package com.alsavo.commons.bean;

public class DDLoginPlatBean {
	public String id, name, mark;

	public DDLoginPlatBean(String id, String name, String mark) {
		this.id = id;
		this.name = name;
		this.mark = mark;
	}
}
