/*
 * A ListView with a collapsible header for pull-to-refresh and a tappable footer for load-more.
 * Dragging down at the top grows the header by a damped distance. Releasing it past its natural
 * height calls startRefresh; any other end of the drag collapses it. The mRefreshing and
 * mLoadingMore flags block repeat requests until the owner calls stopRefresh or stopLoadMore.
 * getAdapter unwraps the header wrapper and casts the result to DataAdapter, so the adapter set on
 * this list must be a DataAdapter.
 */
package com.alsavo.ui.listview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsavo.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新列表：顶部下拉超过头部高度后松开即刷新；底部“加载更多”点击即加载。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private final View mHeaderContent;
	private final View mHeaderArrow;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private final View mFooterContent;
	private final ProgressBar mFooterProgress;
	private final TextView mFooterHint;
	/**
	 * Natural header height: the pull target, and the height the header keeps while refreshing.
	 */
	private final int mHeaderHeight;
	/**
	 * -1 means no DOWN was seen in this gesture, so the first MOVE counts as a distance of zero.
	 */
	private float mLastY = -1;
	private boolean mRefreshing;
	private boolean mLoadingMore;
	private boolean mPullLoadEnable = true;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.x_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = header.findViewById(R.id.xlistview_header_img);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(com.alsavo.base.R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(com.alsavo.base.R.id.xlistview_header_time);
		// Read before setHeaderHeight(0) overwrites these same layout params. The layout must give
		// a fixed pixel height here, because wrap or match values read as negative constants.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeaderHeight(0);
		// Passing false makes the header and footer rows unselectable.
		addHeaderView(header, null, false);
		View footer = inflater.inflate(R.layout.x_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		// Only the footer content takes taps; startLoadMore ignores them when load-more is off or
		// already running.
		mFooterContent.setOnClickListener(v -> startLoadMore());
		addFooterView(footer, null, false);
		// getAdapter() 不含头尾，数据变化时基类记下的行数因此少了头尾；不取焦点，免得在下次测量前按这个行数布局
		setFocusable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 返回调用者设置的适配器（不含头尾包装） */
	@Override
	public DataAdapter getAdapter() {
		ListAdapter adapter = super.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// Returns null when no adapter is set; any adapter that is not a DataAdapter fails the
		// cast.
		return (DataAdapter) adapter;
	}

	/** 上下内边距，内容可滚到边距之下 */
	public void setPadding(int top, int bottom) {
		setPadding(0, top, 0, bottom);
		// Without clipping, rows scroll under the padding instead of being cut off at its edge.
		setClipToPadding(false);
	}

	/** 是否显示“加载更多” */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// GONE also removes the footer's space, and turning it off ends any load-more in progress.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			stopLoadMore();
		}
	}

	/** millis 为毫秒数的文本 */
	public void setRefreshTime(String millis) {
		try {
			// Parses the text as epoch milliseconds and formats it as month-day hour:minute. Null
			// or non-numeric text throws NumberFormatException, which is caught here and leaves
			// the label unchanged.
			String time = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(millis)));
			mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
		} catch (NumberFormatException e) {
		}
	}

	public void setProgressBarColor(int color) {
		mHeaderProgress.setIndeterminateTintList(ColorStateList.valueOf(color));
		mFooterProgress.setIndeterminateTintList(ColorStateList.valueOf(color));
	}

	/** 显示刷新状态并回调 onRefresh */
	public void startRefresh() {
		// A second pull or call while refreshing does not call onRefresh again.
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mHeaderArrow.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		// Holds the header open at its natural height until stopRefresh collapses it.
		setHeaderHeight(mHeaderHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderArrow.setVisibility(View.VISIBLE);
		// Resets the arrow and the hint to the plain pull state for the next drag.
		setHeaderState(false);
		setHeaderHeight(0);
	}

	/** 底部点击：显示加载状态并回调 onLoadMore */
	public void startLoadMore() {
		// Blocked while load-more is off, and while a load is running until stopLoadMore.
		if (!mPullLoadEnable || mLoadingMore) {
			return;
		}
		mLoadingMore = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setVisibility(View.GONE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	public void stopLoadMore() {
		mLoadingMore = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// Raw screen Y does not move as the list shifts under a growing header, so the
			// distance stays true.
			mLastY = ev.getRawY();
		} else if (action == MotionEvent.ACTION_MOVE) {
			// Distance since the last event, not since DOWN, so each MOVE adds only its own step.
			float dy = mLastY < 0 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int visible = mHeaderContent.getLayoutParams().height;
			// Grows the header while pulling down at the first row, and also shrinks it when
			// pushing back up while it is partly open.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (visible > 0 || dy > 0)) {
				// Damped by 1.8: a 90 px finger move grows the header by 50 px. A negative dy
				// shrinks it, and setHeaderHeight clamps the result at 0.
				setHeaderHeight(visible + (int) (dy / 1.8f));
				setHeaderState(mHeaderContent.getLayoutParams().height > mHeaderHeight);
				// Pins the list to its first row, so the growing header stays in view instead of
				// scrolling away.
				setSelection(0);
			}
		} else {
			// UP, CANCEL and every other non-move action, including extra pointers, end the drag.
			mLastY = -1;
			if (!mRefreshing && mHeaderContent.getLayoutParams().height > 0) {
				// Only UP can start a refresh; CANCEL collapses the header even when it was pulled
				// past the target.
				if (action == MotionEvent.ACTION_UP && mHeaderContent.getLayoutParams().height > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
		}
		// Still passed to ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	/** ready：已拉过头部高度，松开即刷新 */
	private void setHeaderState(boolean ready) {
		// Turns the arrow upside down once a release would refresh.
		mHeaderArrow.setRotation(ready ? 180 : 0);
		mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Clamped at 0, so pushing up can never give a negative height.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}
}
