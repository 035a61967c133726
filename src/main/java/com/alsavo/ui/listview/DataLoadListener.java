package com.alsavo.ui.listview;

/**
 * 列表加载回调：isRefresh 为 true 是刷新，false 是加载更多。
 */
public interface DataLoadListener<T> {
	/**
	 * ListViewLayout passes true for the first load and pull refresh, false for footer load more.
	 */
	void onLoadData(T listView, boolean isRefresh);
}
