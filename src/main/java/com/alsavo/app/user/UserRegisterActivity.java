/*
 * Creates an account from a username and a twice-entered password. register() checks the fields,
 * then posts them to "member/register" with the app identifier, platform "m2o", a push token and a
 * device token. On success, the returned data becomes the stored user and the screen closes.
 */
package com.alsavo.app.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alsavo.app.base.BaseActivity;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ObjectRCB;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.utils.DDSystemUtils;
import com.hoge.android.app534.R;

public class UserRegisterActivity extends BaseActivity {

	private EditText et_username;
	private EditText et_password;
	private EditText et_password_2;

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("注册");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register_layout);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password_2 = (EditText) findViewById(R.id.et_password_2);
	}

	/**
	 * Input is not trimmed, so leading or trailing spaces become part of the username and
	 * password. Checks stop at the first empty field, in order: username, password, confirmation.
	 */
	public void register(View v) {
		String username = et_username.getText().toString();
		String password = et_password.getText().toString();
		String password2 = et_password_2.getText().toString();
		if (TextUtils.isEmpty(username)) {
			DDToast.showToast(mContext, "请输入用户名");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			DDToast.showToast(mContext, "请输入密码");
			return;
		}
		if (TextUtils.isEmpty(password2)) {
			DDToast.showToast(mContext, "请输入确认密码");
			return;
		}
		// On a mismatch both password fields are cleared, so the user has to type both again.
		if (!TextUtils.equals(password, password2)) {
			DDToast.showToast(mContext, "密码输入不一致");
			et_password.setText("");
			et_password_2.setText("");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("identifier", DDConfig.appConfig.appInfo.id);
		params.put("userName", username);
		params.put("password", password);
		params.put("platformType", "m2o");
		// initPush() is called here and its return value is sent as the push token.
		params.put("pushToken", DDUIApplication.getApp().initPush());
		params.put("deviceToken", DDSystemUtils.getDeviceToken());
		final ProgressDialog dialog = ProgressDialog.show(mContext, "正在注册...", "请您稍候");
		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("member/register?");
		DDHttp.POST(builder.toString(), params, new ObjectRCB<DDUserBean>() {
			@Override
			protected void onSuccess(DDUserBean bean) {
				dialog.dismiss();
				// The raw response is saved and the user is read back from storage. If that
				// read-back is null, a failure toast is shown and the screen stays open; otherwise
				// the token and platform are saved and the activity finishes.
				DDUserSharePreference.getSp().save(getResultData());
				DDUserBean userInfo = DDUserSharePreference.getSp().getUser();
				if (userInfo != null) {
					DDUserSharePreference.getSp().saveToken(userInfo.accessToken);
					DDUserSharePreference.getSp().saveLoginPlat("m2o");
					finish();
				} else {
					DDToast.showToast(mContext, "注册失败");
				}
			}

			@Override
			public void onError(NetCode netCode) {
				onFail(0, netCode.codeStr);
			}


			@Override
			protected void onFail(int code, String msg) {
				dialog.dismiss();
				DDToast.showToast(mContext, msg);
			}
		});
	}

}
