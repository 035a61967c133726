/*
 * Puts three layers in a frame: a centered title across the full width, a left slot and a right
 * row of menus. Each view added to a slot gets a click listener that reports its menu id to the
 * single OnMenuClickListener, with BACK used for the left slot. Slot views are squares with sides
 * equal to the bar height.
 */
package com.alsavo.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏：左侧返回位、居中标题、右侧菜单；点击都交给 OnMenuClickListener。
 */
public class DDActionBar extends FrameLayout {

	/** 左侧返回位的菜单 id */
	public static final int BACK = -1;

	public interface OnMenuClickListener {
		void onMenuClick(int mid, View v);
	}

	private final int mBarHeight;
	private final FrameLayout mLeft;
	private final TextView mTitle;
	private final LinearLayout mMenus;
	private OnMenuClickListener mListener;

	public DDActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 48 dp rounded to the nearest pixel: at density 1.5, 72 + 0.5 truncates to 72.
		mBarHeight = (int) (48 * getResources().getDisplayMetrics().density + 0.5f);
		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTextSize(18);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setSingleLine(true);
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		// Padding of two bar heights on each side leaves room for two square icons per side and
		// keeps the title centered on the bar.
		mTitle.setPadding(mBarHeight * 2, 0, mBarHeight * 2, 0);
		// Added first, so the left slot and the menus draw above the title.
		addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mLeft = new FrameLayout(context);
		addView(mLeft, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		mMenus = new LinearLayout(context);
		addView(mMenus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/** 左侧返回位，点击回调 BACK */
	public void setActionView(View v) {
		// The slot holds one view at most; a new view replaces the old one, and null just clears
		// it.
		mLeft.removeAllViews();
		if (v != null) {
			// Replaces any click listener the view already had.
			v.setOnClickListener(x -> click(BACK, x));
			mLeft.addView(v, new LayoutParams(mBarHeight, mBarHeight));
		}
	}

	/** 右侧菜单，点击回调 mid */
	public void addMenu(final int mid, View v) {
		// Replaces the view's own click listener; taps report mid, and nothing stops two menus
		// from sharing one id.
		v.setOnClickListener(x -> click(mid, x));
		mMenus.addView(v, new LinearLayout.LayoutParams(mBarHeight, mBarHeight));
	}

	/** 放在返回位或菜单中的图标 */
	public ImageView newActionView(int drawableRes) {
		ImageView view = new ImageView(getContext());
		view.setImageResource(drawableRes);
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Quarter-height padding: on a 72 px bar the icon is inset 18 px on each side, leaving a
		// 36 px area.
		int p = mBarHeight / 4;
		view.setPadding(p, p, p, p);
		return view;
	}

	public int getBarHeight() {
		return mBarHeight;
	}

	public void setOnMenuClickListener(OnMenuClickListener listener) {
		mListener = listener;
	}

	private void click(int mid, View v) {
		if (mListener != null) {
			mListener.onMenuClick(mid, v);
		}
	}
}
