/*
 * Collects a phone number and a verify code, then either binds them to the current account or
 * hands them on to password setup. Both network calls post to paths under API_HOST through DDHttp.
 * Server errors and transport errors are shown the same way, as a toast. The forget flag is read
 * from the intent and passed on unchanged.
 */
package com.alsavo.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alsavo.app.base.BaseActivity;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ObjectRCB;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.hoge.android.app534.R;

/**
 * Phone number and the verify code the server sends. With "rebind" it binds the number to the
 * logged-in member; otherwise it leads to SettingPasswordActivity with "tel" and "code".
 */
public class PhoneInputActivity extends BaseActivity {

	private EditText mPhoneEt, mCodeEt;
	/**
	 * Both flags are read from the launching intent in onCreate. They decide the title, the button
	 * text and which branch next takes.
	 */
	private boolean rebind, forget;

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle(rebind ? "绑定手机" : "手机号码");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rebind = getIntent().getBooleanExtra("rebind", false);
		forget = getIntent().getBooleanExtra(SettingPasswordActivity.FLAG_FORGET, false);
		setContentView(R.layout.misc_phone_input);
		mPhoneEt = (EditText) findViewById(R.id.misc_phone_et);
		mCodeEt = (EditText) findViewById(R.id.misc_code_et);
		((Button) findViewById(R.id.misc_next_btn)).setText(rebind ? R.string.misc_bind : R.string.misc_next);
	}

	/** 获取验证码 */
	public void getCode(View v) {
		String phone = mPhoneEt.getText().toString().trim();
		// The number is trimmed first, so an all-blank entry counts as empty and no request is
		// sent.
		if (TextUtils.isEmpty(phone)) {
			DDToast.showToast(mContext, "请输入手机号码");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("member/verifycode");
		DDHttp.POST(builder.toString(), params, new ObjectRCB<String>() {
			@Override
			protected void onSuccess(String t) {
				DDToast.showToast(mContext, "验证码已发送");
			}

			@Override
			public void onError(NetCode netCode) {
				// Transport errors are routed through onFail with code 0, so the user sees codeStr
				// just like a server message.
				onFail(0, netCode.codeStr);
			}

			@Override
			protected void onFail(int code, String msg) {
				DDToast.showToast(mContext, msg);
			}
		});
	}

	/** 绑定, 或进入设置密码 */
	public void next(View v) {
		String phone = mPhoneEt.getText().toString().trim();
		String code = mCodeEt.getText().toString().trim();
		// Fields are checked in order, phone first and then code, and only the first missing one
		// is reported.
		if (TextUtils.isEmpty(phone)) {
			DDToast.showToast(mContext, "请输入手机号码");
		} else if (TextUtils.isEmpty(code)) {
			DDToast.showToast(mContext, "请输入验证码");
		} else if (rebind) {
			bind(phone, code);
		} else {
			Intent intent = new Intent(mContext, SettingPasswordActivity.class);
			intent.putExtra("tel", phone);
			intent.putExtra("code", code);
			intent.putExtra(SettingPasswordActivity.FLAG_FORGET, forget);
			startActivity(intent);
			// The activity finishes, so going back from password setup does not return here.
			finish();
		}
	}

	private void bind(String phone, String code) {
		RequestParams params = new RequestParams();
		// Requires a logged-in user, whose stored accessToken identifies the account the number is
		// bound to.
		params.put("accessToken", DDUserSharePreference.getSp().getToken());
		params.put("mobile", phone);
		params.put("mobile_verifycode", code);
		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("member/bind");
		DDHttp.POST(builder.toString(), params, new ObjectRCB<DDUserBean>() {
			@Override
			protected void onSuccess(DDUserBean user) {
				// Stores getResultData(), not the parsed user argument, into the user preferences.
				DDUserSharePreference.getSp().save(getResultData());
				DDToast.showToast(mContext, "绑定成功");
				finish();
			}

			@Override
			public void onError(NetCode netCode) {
				onFail(0, netCode.codeStr);
			}

			@Override
			protected void onFail(int code, String msg) {
				DDToast.showToast(mContext, msg);
			}
		});
	}
}
