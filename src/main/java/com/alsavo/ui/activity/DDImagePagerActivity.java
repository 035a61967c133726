/*
 * Black pager of images from the urls extra, starting at index and titled position/total, so
 * position 2 of 10 shows 3/10. Each page is a new ImageView, loaded through DDImageLoader when
 * created and removed when the pager destroys it. The base screen's swipe-to-close is turned off,
 * so horizontal swipes only turn pages.
 */
package com.alsavo.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alsavo.image.DDImageLoader;

/**
 * 图片浏览：extras "urls"，从 "index" 开始，标题为 第几张/总数
 */
public class DDImagePagerActivity extends DDBaseActivity {
	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		urls = getIntent().getStringArrayExtra("urls");
		if (urls == null) {
			// A missing extra gives an empty pager titled 1/0.
			urls = new String[0];
		}
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		setContentView(pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is keyed by its own view, which instantiateItem returns.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(mContext);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				container.addView(iv);
				DDImageLoader.loadImage(urls[position], iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int index = getIntent().getIntExtra("index", 0);
		// The title is also set directly, because moving to the page already current, such as
		// index 0, reports no page change.
		pager.setCurrentItem(index);
		showIndex(index);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setActionView(getActionView(com.alsavo.ui.R.drawable.navbar_back_selector));
	}

	/** 左右滑动用于翻页，不关闭页面 */
	@Override
	protected void left2Right() {
	}

	private void showIndex(int position) {
		// position is zero-based, hence the +1.
		actionBar.setTitle((position + 1) + "/" + urls.length);
	}
}
