/*
 * One group member: id, display name and avatar image.
 */
package com.alsavo.app.im.model;

import com.alsavo.commons.bean.DDImage;

/**
 * 群组成员（group/detail 的 users）。
 */
public class DDIMUserInfo {
	public String userId;
	public String userName;
	public DDImage userAvatar;
}
