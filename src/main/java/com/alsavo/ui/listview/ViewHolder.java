/*
 * Base for a list row: a subclass sets holder to the row's root view, and DataAdapter calls
 * setData each time the row is bound.
 */
package com.alsavo.ui.listview;

import android.content.Context;
import android.view.View;

/**
 * 列表行：holder 为行的根视图，setData 每次绑定都会调用。
 */
public abstract class ViewHolder {

	protected Context mContext;
	protected View holder;

	public ViewHolder() {
	}

	public ViewHolder(Context context) {
		mContext = context;
	}

	/** position 从 0 开始 */
	public abstract void setData(int position, Object data);
}
