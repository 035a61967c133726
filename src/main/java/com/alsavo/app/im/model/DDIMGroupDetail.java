/*
 * Group detail response. getUserList returns the users list itself, which stays null if the
 * response never filled it.
 */
package com.alsavo.app.im.model;

import java.util.ArrayList;

/**
 * 群组详情：群组信息与成员列表。
 */
public class DDIMGroupDetail {
	public DDIMGroupInfo groupInfo;
	public ArrayList<DDIMUserInfo> users;

	public ArrayList<DDIMUserInfo> getUserList() {
		return users;
	}
}
