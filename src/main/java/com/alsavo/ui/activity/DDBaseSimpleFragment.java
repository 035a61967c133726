/*
 * Fragment base that sets mContext, mActivity and the shared application database when attached,
 * so they can be used from onAttach onward.
 */
package com.alsavo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;

import com.alsavo.ui.context.DDUIApplication;

/**
 * 简单 Fragment 基类：挂到页面时准备 mContext、mActivity 和 db。
 */
public class DDBaseSimpleFragment extends Fragment {

	protected Context mContext;
	protected Activity mActivity;
	protected SQLiteDatabase db;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mContext = activity;
		db = DDUIApplication.getDB();
	}
}
