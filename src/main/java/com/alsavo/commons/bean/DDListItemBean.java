/*
 * Serializable so DDController can put it in an Intent as the "bean" extra.
 */
package com.alsavo.commons.bean;

import java.io.Serializable;
import java.util.List;

public class DDListItemBean implements Serializable {
	public String id, title, brief, content_type, count;
	public DDImage indexPic;
	/** 图集的图片，count 为其张数 */
	public List<DDImage> pic;
}
