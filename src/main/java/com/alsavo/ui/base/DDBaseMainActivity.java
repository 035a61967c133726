package com.alsavo.ui.base;

import android.support.v4.app.FragmentActivity;

/**
 * 主页面基类，模块 Fragment 放在其中。
 */
public class DDBaseMainActivity extends FragmentActivity {
}
