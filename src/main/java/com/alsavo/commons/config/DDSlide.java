package com.alsavo.commons.config;

/** 首页幻灯片; 边距为 320 基准, rollTime 为秒, whScale 为高宽比 */
public class DDSlide {
	public int count, textSize, rollTime;
	public DDColor textColor, indexNorBg, indexCurBg;
	public boolean isRoll;
	public int marginLeft, marginTop, marginRight, marginBottom;
	/**
	 * Height over width: 0.5 on a width of 320 gives a height of 160.
	 */
	public float whScale;
}
