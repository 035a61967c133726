/*
 * Stacks an XListView under a cover layer and turns the list's refresh and load-more events into
 * onLoadData calls, with isRefresh true or false. The caller loads rows into the list's adapter
 * and then reports back with showData or showFailure. Both stop the list's indicators and choose
 * the cover state by whether the adapter has rows. firstLoad shows the loading cover and starts a
 * refresh, and tapping the failure cover calls firstLoad again.
 */
package com.alsavo.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.alsavo.ui.view.DDCoverLayer;

/**
 * 下拉列表加覆盖层（加载中、失败、空）；刷新与加载更多都回调 DataLoadListener.onLoadData。
 */
public class ListViewLayout extends FrameLayout implements XListView.IXListViewListener {

	private final XListView mListView;
	private final DDCoverLayer mCoverLayer;
	private DataLoadListener<ListViewLayout> mLoadListener;

	public ListViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListView = new XListView(context, null);
		mListView.setXListViewListener(this);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mCoverLayer = new DDCoverLayer(context, null);
		// A retry goes through firstLoad, so the loading cover is shown again before the new
		// request starts.
		mCoverLayer.setFailureClickLisntener(v -> firstLoad());
		// Added after the list, so the cover draws on top of it and hides it while shown.
		addView(mCoverLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setListLoadCall(DataLoadListener<ListViewLayout> listener) {
		mLoadListener = listener;
	}

	public XListView getListView() {
		return mListView;
	}

	public void setProgressBarColor(int color) {
		mCoverLayer.setProgressBarColor(color);
		mListView.setProgressBarColor(color);
	}

	/** 显示加载中并立即加载第一页 */
	public void firstLoad() {
		mCoverLayer.showLoading();
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// With no listener set, refresh and load-more requests do nothing here.
		if (mLoadListener != null) {
			mLoadListener.onLoadData(this, true);
		}
	}

	@Override
	public void onLoadMore() {
		if (mLoadListener != null) {
			mLoadListener.onLoadData(this, false);
		}
	}

	/**
	 * 显示数据。done 为 true 表示本次加载结束：收起刷新与加载更多，列表为空时显示空图；
	 * false（如先显示缓存）只在有数据时去掉加载层。
	 */
	public void showData(boolean done) {
		if (done) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
		// With done false and no rows, the cover is left as it is, for example still showing
		// loading.
		if (hasRows()) {
			mCoverLayer.hideAll();
		} else if (done) {
			mCoverLayer.showEmpty();
		}
	}

	/** 收起刷新与加载更多；列表为空时显示失败层，点击重新加载，已有数据时保留数据 */
	public void showFailure() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		if (hasRows()) {
			mCoverLayer.hideAll();
		} else {
			mCoverLayer.showFailure();
		}
	}

	private boolean hasRows() {
		// getAdapter unwraps the header and footer, so a list holding only those counts as having
		// no rows.
		DataAdapter adapter = mListView.getAdapter();
		return adapter != null && !adapter.isEmpty();
	}

	public void updateRefreshTime(String millis) {
		mListView.setRefreshTime(millis);
	}

	public void setHeaderView(View view) {
		mListView.addHeaderView(view);
	}

	public void setEmptyImage(int drawableRes) {
		mCoverLayer.setEmptyImage(drawableRes);
	}
}
