/*
 * Shows at most one of three inflated layers (loading, failure, empty) and hides the whole
 * container when none is chosen. Every public show or hide method goes through show, which sets
 * all three layers and the container in a single pass, so no two layers can be visible at once.
 */
package com.alsavo.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alsavo.ui.R;

/**
 * 覆盖层：加载中、失败（点击重试）、空，每次只显示一层；hideAll 全部隐藏。
 */
public class DDCoverLayer extends FrameLayout {

	private final View mLoading;
	private final View mFailure;
	private final View mEmpty;
	private final ProgressBar mProgress;
	private final ImageView mEmptyImage;
	/**
	 * Read only when the failure layer is tapped, so it may be set or replaced after construction;
	 * if it is null, the tap does nothing.
	 */
	private View.OnClickListener mFailureListener;

	public DDCoverLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.dd_widget_coverlayer, this);
		mLoading = findViewById(R.id.loading_progress);
		mProgress = (ProgressBar) findViewById(R.id.progress_bar);
		mFailure = findViewById(R.id.failure_view);
		mEmpty = findViewById(R.id.empty_view);
		mEmptyImage = (ImageView) findViewById(R.id.iv_icon);
		// The click handler is attached once, here, and forwards to whatever listener is current
		// at tap time.
		mFailure.setOnClickListener(v -> {
			if (mFailureListener != null) {
				mFailureListener.onClick(v);
			}
		});
		// The layer starts hidden, so an XML-placed cover takes no space until a show method is
		// called.
		hideAll();
	}

	public void showLoading() {
		show(mLoading);
	}

	public void showFailure() {
		show(mFailure);
	}

	public void showEmpty() {
		show(mEmpty);
	}

	public void hideAll() {
		show(null);
	}

	public void setFailureClickLisntener(View.OnClickListener listener) {
		mFailureListener = listener;
	}

	public void setProgressBarColor(int color) {
		mProgress.setIndeterminateTintList(ColorStateList.valueOf(color));
	}

	public void setEmptyImage(int drawableRes) {
		mEmptyImage.setImageResource(drawableRes);
	}

	/**
	 * A null layer matches none of the three, so all children and the container itself become
	 * GONE.
	 */
	private void show(View layer) {
		mLoading.setVisibility(layer == mLoading ? View.VISIBLE : View.GONE);
		mFailure.setVisibility(layer == mFailure ? View.VISIBLE : View.GONE);
		mEmpty.setVisibility(layer == mEmpty ? View.VISIBLE : View.GONE);
		setVisibility(layer == null ? View.GONE : View.VISIBLE);
	}
}
