/*
 * Base for module fragments. It reads the module from the arguments, then builds a frame where the
 * subclass content sits under an action bar overlaid at the top. The bar takes the module title
 * and theme colour. When the host activity implements DDHomeEvent, the bar also gets a back icon
 * whose click calls moduleLeftClick. Context, activity and database are set in onCreate, before
 * the view is built.
 */
package com.alsavo.ui.base;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.interfaces.DDHomeEvent;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.view.DDActionBar;

/**
 * 模块 Fragment 基类：参数 "module" 给出模块；标题栏盖在 contentLayout 顶部，内容来自 getContentView。
 */
public abstract class DDBaseModuleFragment extends Fragment {

	protected DDModule module;
	protected DDActionBar actionBar;
	protected FrameLayout contentLayout;
	protected Context mContext;
	protected Activity mActivity;
	protected SQLiteDatabase db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		mContext = mActivity;
		db = DDUIApplication.getDB();
		Bundle args = getArguments();
		if (args != null) {
			// Without arguments or this key, module stays null and the bar keeps its defaults.
			module = (DDModule) args.getSerializable("module");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentLayout = new FrameLayout(mContext);
		actionBar = new DDActionBar(mContext, null);
		if (module != null) {
			actionBar.setTitle(module.title);
			actionBar.setBackgroundColor(module.getThemeColor());
		}
		if (getActivity() instanceof DDHomeEvent) {
			actionBar.setActionView(actionBar.newActionView(R.drawable.navbar_back_selector));
			actionBar.setOnMenuClickListener((mid, v) -> {
				// The host is checked again at click time, and a detached fragment with no
				// activity fails the instanceof test.
				if (mid == DDActionBar.BACK && getActivity() instanceof DDHomeEvent) {
					((DDHomeEvent) getActivity()).moduleLeftClick();
				}
			});
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		if (isBelowActionBar()) {
			// Content starts below the bar. Returning false from isBelowActionBar lets it run
			// underneath the overlaid bar.
			lp.topMargin = actionBar.getBarHeight();
		}
		// Content is added first, so the bar added after it draws on top.
		contentLayout.addView(getContentView(inflater), lp);
		contentLayout.addView(actionBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				actionBar.getBarHeight(), Gravity.TOP));
		return contentLayout;
	}

	/** 模块内容 */
	protected abstract View getContentView(LayoutInflater inflater);

	/** 内容是否从标题栏下方开始 */
	protected boolean isBelowActionBar() {
		return true;
	}
}
