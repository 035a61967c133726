/*
 * A scrollable row of radio-button tabs bound to a ViewPager. setViewPager sets its own
 * page-change listener on the pager and builds one tab per page from the adapter. It forwards
 * every event to the listener given to setOnPageChangeListener, so that listener belongs here and
 * not on the pager. Scroll events store the page and offset for dispatchDraw, which slides the
 * indicator between tabs. Selecting a page or tapping a tab checks that tab and scrolls it into
 * view. updateTabs reapplies the width mode and text color to tabs that already exist.
 */
package com.alsavo.ui.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.alsavo.ui.R;

/**
 * ViewPager 的选项卡条：每页一个可选中的按钮（标题取 getPageTitle），当前页按钮为选中状态，
 * 底部画横条指示器；翻页事件转给 setOnPageChangeListener 设置的监听。
 */
public class DDPagerTabStrip extends HorizontalScrollView {

	private final LinearLayout mTabs;
	private final Paint mPaint = new Paint();
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegate;
	private ColorStateList mTextColor;
	private boolean mShouldExpand;
	private int mCurrent;
	private float mOffset;

	public DDPagerTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill-viewport stretches the tab row to the strip's width when the tabs are narrower, so
		// expanded tabs fill the whole bar.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Default indicator color until setIndicatorColor changes it.
		mPaint.setColor(0xFF3F9FE0);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegate = listener;
	}

	/** 只有底部横条一种风格（调用者都传 1） */
	public void setIndicatorStyle(int style) {
	}

	public void setIndicatorColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	/** 选项卡是否平分宽度 */
	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
		updateTabs();
	}

	public void setTabTextColor(ColorStateList color) {
		mTextColor = color;
		updateTabs();
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// Replaces any listener set on the pager directly.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				mCurrent = position;
				mOffset = offset;
				invalidate();
				if (mDelegate != null) {
					mDelegate.onPageScrolled(position, offset, offsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				select(position);
				if (mDelegate != null) {
					mDelegate.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mDelegate != null) {
					mDelegate.onPageScrollStateChanged(state);
				}
			}
		});
		mTabs.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// With no adapter there are no tabs, so the pager's adapter must be set before this call.
		for (int i = 0, n = adapter == null ? 0 : adapter.getCount(); i < n; i++) {
			final int index = i;
			View item = LayoutInflater.from(getContext()).inflate(R.layout.dd_tab_item, mTabs, false);
			RadioButton tab = (RadioButton) item.findViewById(R.id.radio_btn);
			tab.setText(adapter.getPageTitle(i));
			// Checks the tab at once; when the page changes, setCurrentItem then fires
			// onPageSelected, which selects it again.
			tab.setOnClickListener(v -> {
				select(index);
				mPager.setCurrentItem(index);
			});
			mTabs.addView(item);
		}
		updateTabs();
		// Starts the indicator exactly under the current tab, with no slide toward the next one.
		mOffset = 0;
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		mCurrent = position;
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			tab(i).setChecked(i == position);
		}
		View current = mTabs.getChildAt(position);
		if (current != null) {
			// Leaves one tab width of space to the left of the selected tab: a tab at left 300
			// with width 100 scrolls to 200, and early tabs clamp to 0.
			smoothScrollTo(Math.max(0, current.getLeft() - current.getWidth()), 0);
		}
		invalidate();
	}

	private void updateTabs() {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			View item = mTabs.getChildAt(i);
			// Width 0 with weight 1 gives every tab an equal share; otherwise each tab wraps its
			// text.
			item.setLayoutParams(mShouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			if (mTextColor != null) {
				tab(i).setTextColor(mTextColor);
			}
		}
	}

	private RadioButton tab(int i) {
		return (RadioButton) mTabs.getChildAt(i).findViewById(R.id.radio_btn);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// getChildAt returns null for an index out of range, for example when there are no tabs,
		// so nothing is drawn.
		View current = mTabs.getChildAt(mCurrent);
		if (current == null) {
			return;
		}
		float left = current.getLeft();
		float right = current.getRight();
		View next = mTabs.getChildAt(mCurrent + 1);
		// Slides toward the next tab by the scroll fraction: with offset 0.25 from a tab at 0–100
		// to one at 100–300, the bar spans 25–150.
		if (next != null && mOffset > 0) {
			left += mOffset * (next.getLeft() - left);
			right += mOffset * (next.getRight() - right);
		}
		// Tab edges are relative to the tab row, so the row's own left edge is added to get strip
		// coordinates.
		left += mTabs.getLeft();
		right += mTabs.getLeft();
		// The bar is 3 dp high, drawn at the very bottom of the strip.
		float h = 3 * getResources().getDisplayMetrics().density;
		canvas.drawRect(left, getHeight() - h, right, getHeight(), mPaint);
	}
}
