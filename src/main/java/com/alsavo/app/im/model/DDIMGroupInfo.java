package com.alsavo.app.im.model;

import com.alsavo.commons.bean.DDImage;

/**
 * 群组（group/list 与 group/detail 的 group_info）；count、maxNum 是文字，直接 setText。
 */
public class DDIMGroupInfo {
	public String id;
	public String groupName;
	public DDImage avatar;
	public String count;
	public String maxNum;
	/** 当前用户是否已加入 */
	public boolean join;

	/**
	 * Same value as the public join field; false unless it is set.
	 */
	public boolean isJoin() {
		return join;
	}
}
