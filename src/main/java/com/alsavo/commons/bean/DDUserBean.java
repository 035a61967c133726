/*
 * Member record, used as the result type of the member/bind request in PhoneInputActivity.
 */
package com.alsavo.commons.bean;

import java.io.Serializable;

public class DDUserBean implements Serializable {
	public String memberId, memberName, nickName, accessToken, mobile;
	/** 登录方式, 如 m2o、shouji */
	public String type;
	public DDImage avatar;
	public boolean members_post_del;
}
