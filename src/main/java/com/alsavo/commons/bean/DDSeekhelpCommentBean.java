/*
 * A comment row, filled through its setters or its public fields. avatar is an image object, and
 * create_time has no setter, so it is only set directly.
 */
package com.alsavo.commons.bean;

/** 求助的评论 */
public class DDSeekhelpCommentBean {
	public String member_id, content, title, order_id, member_name, pass_time;
	/** 秒 */
	public String create_time;
	public DDImage avatar;

	public void setMember_id(String member_id) { this.member_id = member_id; }
	public void setContent(String content) { this.content = content; }
	public void setTitle(String title) { this.title = title; }
	public void setOrder_id(String order_id) { this.order_id = order_id; }
	public void setMember_name(String member_name) { this.member_name = member_name; }
	public void setPass_time(String pass_time) { this.pass_time = pass_time; }
	public void setAvatar(DDImage avatar) { this.avatar = avatar; }
}
