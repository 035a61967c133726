/*
 * An ImageView subclass with no added behaviour; its only constructor passes the XML arguments
 * through.
 */
package com.alsavo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 列表中加载网络图片用的 ImageView。
 */
public class DDImageView extends ImageView {

	public DDImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
