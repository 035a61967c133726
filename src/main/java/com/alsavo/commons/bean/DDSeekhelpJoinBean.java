/*
 * One joining user's id, name and avatar, filled through the setters.
 */
package com.alsavo.commons.bean;

/** 求助的点赞(参与)用户 */
public class DDSeekhelpJoinBean {
	public String id, name;
	public DDImage avatar;

	public void setId(String id) { this.id = id; }
	public void setName(String name) { this.name = name; }
	public void setAvatar(DDImage avatar) { this.avatar = avatar; }
}
