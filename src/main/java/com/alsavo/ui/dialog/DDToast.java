/*
 * Shows short toasts from a string or a string resource; each static call builds a new toast and
 * shows it.
 */
package com.alsavo.ui.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示，文字原样显示。
 */
public class DDToast extends Toast {

	public DDToast(Context context) {
		super(context);
	}

	public static void showToast(Context context, String text) {
		makeText(context, text, LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int stringRes) {
		makeText(context, stringRes, LENGTH_SHORT).show();
	}
}
