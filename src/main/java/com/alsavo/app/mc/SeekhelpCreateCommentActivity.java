/*
 * Shows a bottom-sliding form for writing a comment on the post whose id comes in as the "cid"
 * extra, and posts it to the configured comment endpoint. The submit button turns off while a
 * request is running and turns back on after the response, an error, a failure or an exception. On
 * a reply MCHelper does not rate as -1, it sets result code 400 before closing. A touch the form's
 * views do not take, or the close button, ends the activity without an exit animation.
 */
package com.alsavo.app.mc;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestCallBack;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.utils.DDUtil;

public class SeekhelpCreateCommentActivity extends Activity implements View.OnClickListener{
	private ImageView mCloseView;
	private ImageView mSubmitTv;
	private EditText mContent;
	private String cid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
		setContentView(R.layout.seekhelp_comment_create_layout);
		setFullScreen();
		initViews();
		// The id is read only when submitting, so reading it after the views are set up is enough.
		cid = getIntent().getStringExtra("cid");
	}
	
	/**
	 * Only the window width is set, to the screen width; the height stays as the window's
	 * attributes already had it.
	 */
	private void setFullScreen() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = DDScreenUtils.WIDTH;
		getWindow().setAttributes(lp);
	}

	private void initViews() {
		TextView title = (TextView)findViewById(R.id.share_title);
		title.setText("写跟帖");
		mSubmitTv = (ImageView) findViewById(R.id.comment_submit);
		mCloseView = (ImageView) findViewById(R.id.share_close_btn);
		mCloseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSubmitTv.setOnClickListener(this);
		mContent = (EditText) findViewById(R.id.comment_edit_input);
	}

	public void goBack() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish() so that closing plays no transition animation.
		overridePendingTransition(0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes close the form, and returning true marks them
		// handled.
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the submit button routes here; the close button has its own listener.
		if (id == R.id.comment_submit) {
			if (!DDUtil.isConnected()) {
				DDToast.showToast(this, R.string.tip_no_connection);
			} else {
				createComment(); 
			}
		}
	}
	
	private void createComment() {
		String content = mContent.getText().toString();
		// An empty field is rejected with a toast, but text made only of spaces is not empty and
		// is sent.
		if (TextUtils.isEmpty(content)) {
			DDToast.showToast(this, R.string.tip_no_content);
		} else {
			// Turned off before the request so repeated taps cannot post the same comment twice.
			mSubmitTv.setClickable(false);
			try {
				// appid and appkey go into the URL query, while cid, content and the stored access
				// token go into the POST body.
				DDUrlBuilder builder = new DDUrlBuilder(DDConfig.appConfig.api.seekHelp.createCommentUrl);
				RequestParams params = new RequestParams();
				params.put("cid", cid);
				params.put("content",content);
				params.put("access_token", DDUserSharePreference.getSp().getToken());
				builder.add("appid", DDConstants.APP_ID);
				builder.add("appkey", DDConstants.APP_KEY);
				String url = builder.toString();
				DDHttp.POST(url, params, new RequestCallBack<String>() {
					@Override
					public void onResponse(String t) {
						try {
							// Either toast is followed by finish, so the form closes on success
							// and on a rejected comment; result 400 is set only on success.
							if (MCHelper.getSeekhelpCommentState(t) != -1) {
								DDToast.showToast(SeekhelpCreateCommentActivity.this, "评论成功");
								SeekhelpCreateCommentActivity.this.setResult(400);
							}else{
								DDToast.showToast(SeekhelpCreateCommentActivity.this, "评论失败");
							}
							
							SeekhelpCreateCommentActivity.this.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							mSubmitTv.setClickable(true);
						}
					}
					
					@Override
					public void onError(NetCode netCode) {
						// Network errors and failures only turn submit back on: no message is
						// shown and the form stays open for a retry.
						mSubmitTv.setClickable(true);
					}
					
					@Override
					protected void onFail(int code, String msg) {
						mSubmitTv.setClickable(true);
					}
				});
			} catch (Exception e) {
				// Reached if building or sending the request throws before any callback, for
				// example while reading the configured URL.
				mSubmitTv.setClickable(true);
				DDToast.showToast(this, "评论失败");
			}
		}
	}
}
