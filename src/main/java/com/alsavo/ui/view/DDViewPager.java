/*
 * A ViewPager subclass with no added behaviour; its only constructor passes the XML arguments
 * through.
 */
package com.alsavo.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 项目中使用的 ViewPager。
 */
public class DDViewPager extends ViewPager {

	public DDViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
