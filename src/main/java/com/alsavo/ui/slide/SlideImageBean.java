/*
 * Immutable item held by SlideImagesWidget for each slide; click listeners get the whole bean
 * back, tag included.
 */
package com.alsavo.ui.slide;

/**
 * 幻灯片的一项：图片地址、标题，tag 带回原始数据（id、brief 不保存）。
 */
public class SlideImageBean {

	public final String title;
	public final String imageUrl;
	private final Object tag;

	public SlideImageBean(String id, String title, String brief, String imageUrl, Object tag) {
		this.title = title;
		this.imageUrl = imageUrl;
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}
}
