package com.alsavo.commons.bean;

import java.io.Serializable;

public class DDListItemBean implements Serializable {
	public String id, title, brief, content_type;
	public DDImage indexPic;
}
