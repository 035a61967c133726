/*
 * Builds a pager, a title and a row of dots from a layout. setImages rebuilds one ImageView and
 * one dot per bean, starts loading each image and installs a new ViewPagerAdapter. Page selection,
 * from a swipe or the timer, updates the title and dot colors through showIndex. Auto-switch posts
 * mSwitch on a main-thread Handler, and mSwitch moves to the next page, wraps to the first and
 * reposts itself. restartSwitch cancels any pending post first, and detaching from the window
 * cancels it too.
 */
package com.alsavo.ui.slide;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.main.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 幻灯片：图片翻页、当前标题、位置圆点，可定时自动切换，点击回调 OnItemClickListener。
 */
public class SlideImagesWidget extends FrameLayout {

	public interface OnItemClickListener {
		void onClick(SlideImageBean bean);
	}

	private final ViewPager mPager;
	private final TextView mTitle;
	private final LinearLayout mDots;
	private final List<SlideImageBean> mBeans = new ArrayList<SlideImageBean>();
	private final List<View> mImages = new ArrayList<View>();
	/**
	 * Bound to the main looper, so mSwitch always runs on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mSwitch = new Runnable() {
		@Override
		public void run() {
			// Wraps around: with 3 images on page 2, (2 + 1) % 3 = 0. restartSwitch posts this
			// only when there are at least 2 images.
			mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mImages.size());
			restartSwitch();
		}
	};
	private OnItemClickListener mListener;
	/**
	 * 0x88 alpha makes unselected dots half-transparent white, while selected dots are opaque
	 * white.
	 */
	private int mNorColor = 0x88FFFFFF;
	private int mSelColor = 0xFFFFFFFF;
	private int mSwitchTime;

	public SlideImagesWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.dd_widget_slideimages, this);
		mPager = (ViewPager) findViewById(R.id.viewpager);
		mTitle = (TextView) findViewById(R.id.title);
		mDots = (LinearLayout) findViewById(R.id.cursor_point);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
	}

	public void setSize(int width, int height) {
		setLayoutParams(new ViewGroup.LayoutParams(width, height));
	}

	public void setTextColor(int color) {
		mTitle.setTextColor(color);
	}

	public void setTextSize(float size) {
		mTitle.setTextSize(size);
	}

	public void setIndexNorBg(int color) {
		mNorColor = color;
		// Repaints the dots at once with the new color.
		showIndex(mPager.getCurrentItem());
	}

	public void setIndexSelBg(int color) {
		mSelColor = color;
		showIndex(mPager.getCurrentItem());
	}

	/** 自动切换间隔（毫秒），0 为不切换 */
	public void setAutoSwitchTime(int millis) {
		mSwitchTime = millis;
		restartSwitch();
	}

	public void setItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	public void setImages(List<SlideImageBean> beans) {
		mBeans.clear();
		// beans must not be null; the list is copied into mBeans, so later changes to it have no
		// effect here.
		mBeans.addAll(beans);
		mImages.clear();
		mDots.removeAllViews();
		// 6 dp in pixels: at density 2, each dot is 12 px with a 6 px gap on its left.
		int dot = (int) (6 * getResources().getDisplayMetrics().density);
		for (final SlideImageBean bean : mBeans) {
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each listener captures its own bean, so a tap reports the slide that was tapped.
			iv.setOnClickListener(v -> {
				if (mListener != null) {
					mListener.onClick(bean);
				}
			});
			DDImageLoader.loadImage(bean.imageUrl, iv);
			mImages.add(iv);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dot, dot);
			lp.leftMargin = dot / 2;
			mDots.addView(new View(getContext()), lp);
		}
		// A new adapter makes the pager read the new page count.
		mPager.setAdapter(new ViewPagerAdapter(mImages));
		// Shows the first title and dot directly instead of waiting for a page event.
		showIndex(0);
		restartSwitch();
	}

	private void showIndex(int position) {
		// Guards against an empty list, where the old title is kept.
		if (position < mBeans.size()) {
			mTitle.setText(mBeans.get(position).title);
		}
		for (int i = 0; i < mDots.getChildCount(); i++) {
			// Each dot gets a drawable of its own, because each one needs its own color.
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(i == position ? mSelColor : mNorColor);
			mDots.getChildAt(i).setBackground(d);
		}
	}

	private void restartSwitch() {
		// Removing first keeps at most one switch pending, so repeated calls never shorten the
		// interval.
		mHandler.removeCallbacks(mSwitch);
		if (mSwitchTime > 0 && mImages.size() > 1) {
			mHandler.postDelayed(mSwitch, mSwitchTime);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the timer that onDetachedFromWindow stopped.
		restartSwitch();
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mSwitch);
		super.onDetachedFromWindow();
	}
}
