/*
 * Builds a themed dialog from a layout and fills its title, message and buttons through chained
 * setters. The message text goes to both the plain message view and the progress text, so
 * showProgressDialog shows whatever setMessage gave it. Each added button runs its own listener
 * first and then dismisses the dialog.
 */
package com.alsavo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.ui.R;

/**
 * 对话框：标题、内容、一排按钮；也可显示为进度框。点任何按钮都会关闭对话框。
 */
public class DDAlert extends Dialog {

	private final TextView mTitle;
	private final TextView mMessage;
	private final View mProgressRow;
	private final TextView mProgressMsg;
	private final LinearLayout mButtons;

	public DDAlert(Context context) {
		super(context, R.style.DDAlertStyle);
		setContentView(R.layout.dd_widget_dialog);
		mTitle = (TextView) findViewById(R.id.title);
		mMessage = (TextView) findViewById(R.id.message);
		mProgressMsg = (TextView) findViewById(R.id.tv_msg);
		// Keeps the progress bar's parent rather than the bar itself, so the bar and the text
		// beside it are shown together.
		mProgressRow = (View) findViewById(R.id.progressbar).getParent();
		mButtons = (LinearLayout) findViewById(R.id.btn_layout);
	}

	public DDAlert setTitle(String title) {
		mTitle.setText(title);
		// A null or empty title hides the view, so no blank line is left above the message.
		mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		return this;
	}

	public DDAlert setMessage(String message) {
		mMessage.setText(message);
		// Writing both views keeps the text ready for either layout, whether or not
		// showProgressDialog is called later.
		mProgressMsg.setText(message);
		return this;
	}

	/** 加一个按钮；listener 可为 null，只关闭对话框 */
	public DDAlert addButton(String label, final View.OnClickListener listener) {
		Button btn = new Button(getContext());
		btn.setText(label);
		btn.setBackgroundResource(R.drawable.widget_alert_btn_bg);
		btn.setOnClickListener(v -> {
			if (listener != null) {
				listener.onClick(v);
			}
			dismiss();
		});
		// Width 0 with weight 1 shares the row evenly, so three buttons each get a third of the
		// width, less the 8 px margins.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(8, 8, 8, 8);
		mButtons.addView(btn, lp);
		// Makes the row visible once it holds at least one button.
		mButtons.setVisibility(View.VISIBLE);
		return this;
	}

	/** 立即显示为进度框，文字为 setMessage 的内容 */
	public DDAlert showProgressDialog(boolean cancelable, DialogInterface.OnCancelListener listener) {
		mMessage.setVisibility(View.GONE);
		mButtons.setVisibility(View.GONE);
		mProgressRow.setVisibility(View.VISIBLE);
		// With cancelable false, the back key and outside touches no longer close the progress
		// dialog.
		setCancelable(cancelable);
		setOnCancelListener(listener);
		show();
		return this;
	}
}
