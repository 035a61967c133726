/*
 * Base screen that builds its own layout: a vertical root with a styled action bar above a frame
 * that receives whatever subclasses pass to setContentView. The first setContentView call runs
 * initActionBar once, so subclasses set up the bar after their content exists. Every touch is also
 * fed to a gesture detector. A mostly horizontal fling of at least 100 dp calls left2Right, which
 * finishes the screen by default, or right2Left.
 */
package com.alsavo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alsavo.commons.config.DDConfig;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.view.DDActionBar;

/**
 * 页面基类：标题栏在上，内容放在 contentLayout 中；左滑到右关闭页面。
 */
public class DDBaseActivity extends FragmentActivity {

	protected Context mContext;
	protected Activity mActivity;
	protected SQLiteDatabase db;
	protected DDActionBar actionBar;
	protected FrameLayout contentLayout;
	private boolean mBarInited;
	private GestureDetector mGesture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so code that runs during it already sees these fields.
		mContext = this;
		mActivity = this;
		db = DDUIApplication.getDB();
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		actionBar = new DDActionBar(this, null);
		actionBar.setBackgroundDrawable(DDConfig.menu.navBar.bg.getDrawable(this));
		// Bar clicks go through onMenuClick, which subclasses can override.
		actionBar.setOnMenuClickListener(this::onMenuClick);
		root.addView(actionBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, actionBar.getBarHeight()));
		contentLayout = new FrameLayout(this);
		// Zero height with weight 1 makes the content fill whatever height the bar leaves.
		root.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		// Calls super because this class's own setContentView puts views inside contentLayout
		// instead of setting the root.
		super.setContentView(root);
		// 100 dp in pixels, for example 300 px at density 3.
		final float minDistance = 100 * getResources().getDisplayMetrics().density;
		mGesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The down event can be missing for a fling, and such gestures are ignored.
				if (e1 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// Needs at least minDistance sideways and twice as much horizontal as vertical
				// travel. At 300 px minimum, dx=400 with dy=150 passes, while dx=400 with dy=250
				// fails.
				if (Math.abs(dx) < minDistance || Math.abs(dx) < 2 * Math.abs(dy)) {
					return false;
				}
				if (dx > 0) {
					left2Right();
				} else {
					right2Left();
				}
				return true;
			}
		});
	}

	@Override
	public void setContentView(int layoutResID) {
		// contentLayout as parent gives the inflated root its layout params, and false leaves the
		// adding to the View overload.
		setContentView(LayoutInflater.from(this).inflate(layoutResID, contentLayout, false));
	}

	@Override
	public void setContentView(View view) {
		// Replaces any earlier content, and only the first call triggers initActionBar.
		contentLayout.removeAllViews();
		contentLayout.addView(view);
		if (!mBarInited) {
			mBarInited = true;
			initActionBar();
		}
	}

	/** 子类在此设置标题栏 */
	protected void initActionBar() {
	}

	/** 标题栏上可点击的图标 */
	public View getActionView(int drawableRes) {
		return actionBar.newActionView(drawableRes);
	}

	/** 标题栏点击：返回位关闭页面 */
	public void onMenuClick(int mid, View v) {
		if (mid == DDActionBar.BACK) {
			finish();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector only observes, and the event still goes through normal dispatch, so child
		// views keep receiving touches.
		mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/** 从左向右滑动：默认关闭页面 */
	protected void left2Right() {
		finish();
	}

	/** 从右向左滑动：默认无操作 */
	protected void right2Left() {
	}
}
