/*
 * Keeps a growing list of items and binds each one to a row that the delegate creates. The row's
 * holder is stored in a keyed tag on the row view, so a recycled view is bound again without being
 * rebuilt. Every change to the list notifies the list view.
 */
package com.alsavo.ui.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用适配器：行由 ViewHolderDelegate 创建并复用，ViewHolder 存在行根视图的带键 tag 中。
 */
public class DataAdapter extends BaseAdapter {

	/**
	 * A keyed tag leaves the row's plain tag free for other uses.
	 */
	private static final int KEY_HOLDER = com.alsavo.base.R.id.views_holder_tag;
	private final ViewHolderDelegate mDelegate;
	private final List<Object> mItems = new ArrayList<Object>();

	public DataAdapter(ViewHolderDelegate delegate) {
		mDelegate = delegate;
	}

	public void appendData(List<?> items) {
		if (items != null) {
			mItems.addAll(items);
		}
		// The list view is notified even when items is null and nothing was added.
		notifyDataSetChanged();
	}

	public void clearData() {
		mItems.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view with no holder under this key gets a fresh row from the delegate, just
		// as a null convertView does.
		ViewHolder vh = convertView == null ? null : (ViewHolder) convertView.getTag(KEY_HOLDER);
		if (vh == null) {
			vh = mDelegate.getItemView();
			convertView = vh.holder;
			convertView.setTag(KEY_HOLDER, vh);
		}
		vh.setData(position, mItems.get(position));
		return convertView;
	}
}
