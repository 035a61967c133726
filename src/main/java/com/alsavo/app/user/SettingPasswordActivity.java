/*
 * Collects a new password twice and either registers a phone account or resets the password and
 * then logs in, depending on a boolean intent extra. The phone number and verification code come
 * from intent extras and are sent with each request. ok validates the input and picks the path. On
 * the reset path the request chains into login. One progress dialog field is shown by the first
 * request and dismissed by whichever callback ends the chain. A successful register or login
 * stores the raw response, saves the token and the login platform, and finishes the activity.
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
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.utils.DDJsonUtils;
import com.alsavo.utils.DDSystemUtils;
import com.alsavo.utils.DDUtil;
import com.hoge.android.app534.R;

import org.json.JSONObject;

public class SettingPasswordActivity extends BaseActivity {
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("设置密码");
	}

	/**
	 * Intent extra key; when the caller sets it to true, ok takes the reset-password path instead
	 * of registration.
	 */
	public static final String FLAG_FORGET = "forget";

	private EditText set_pwd_et, set_pwd_again_et;
	/**
	 * Read once in onCreate from the "tel" and "code" extras; tel is sent as member_name in every
	 * request, and code as the verification code.
	 */
	private String tel, code;
	// 如果是忘记密码就是true
	private boolean isForget;
	/**
	 * Shared across chained requests: in the reset flow it is opened by onResetPwdAction and
	 * dismissed by login's callbacks.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_password_setting);
		code = getIntent().getStringExtra("code");
		tel = getIntent().getStringExtra("tel");
		isForget = getIntent().getBooleanExtra(FLAG_FORGET, false);
		set_pwd_et = (EditText) findViewById(R.id.set_pwd_et);
		set_pwd_again_et = (EditText) findViewById(R.id.set_pwd_again_et);
	}

	/**
	 * Checks run in order (connectivity, empty fields, mismatch), and only input passing all three
	 * is sent. Both fields are trimmed first, so " abc " and "abc" count as equal and the trimmed
	 * value becomes the password.
	 */
	public void ok(View v) {
		String pwd = set_pwd_et.getText().toString().trim();
		String repwd = set_pwd_again_et.getText().toString().trim();

		if (!DDUtil.isConnected())
			DDToast.showToast(mContext, com.alsavo.base.R.string.tip_no_connection);
		else if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(repwd))
			DDToast.showToast(mContext, "密码输入不能为空");
		else if (!pwd.equals(repwd)) {
			DDToast.showToast(mContext, "两次密码没输入不一致，请重新输入");
			// Both fields are cleared after a mismatch, so the user must retype the password and
			// its confirmation.
			set_pwd_et.setText("");
			set_pwd_again_et.setText("");
		} else if (isForget)
			onResetPwdAction(pwd);
		else
			onRegistAction(pwd);

	}

	// ////////////////////////////////////////////////// 请求

	private void onRegistAction(final String pwd) {
		// The registration request sends the verification code under mobile_verifycode, with an
		// empty avatar and signature.
		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		RequestParams params = new RequestParams();
		params.put("identifier", DDConfig.appConfig.appInfo.id);
		params.put("member_name", tel);
		params.put("password", pwd);
		params.put("type", "shouji");
		params.put("type_name", "手机");
		params.put("mobile_verifycode", code);
		params.put("avatar", "");
		params.put("signature", "");
		builder.add("member/register");
		dialog = ProgressDialog.show(mContext, "提示", "正在提交...");
		DDHttp.POST(builder.toString(), params, new ObjectRCB<String>() {
			@Override
			protected void onSuccess(String t) {
				dialog.dismiss();
				try {
					// Errors are detected by substring only: a body containing both ErrorCode and
					// ErrorText is treated as an error, and any other body as user data.
					if (t.contains("ErrorCode") && t.contains("ErrorText")) {
						JSONObject obj = new JSONObject(t);
						String error = DDJsonUtils.parseJsonBykey(obj, "ErrorCode");
						// When ErrorCode is empty, the literal "null", or starts with "0x" (for
						// example "0x0012"), the readable ErrorText is shown instead of the code.
						if (TextUtils.isEmpty(error) || "null".equals(error) || error.startsWith("0x"))
							error = DDJsonUtils.parseJsonBykey(obj, "ErrorText");
						DDToast.showToast(mContext, error);
					} else {
						// The body is saved first and then read back as a user. A null result
						// means no user could be built from it, which is reported as a
						// registration failure.
						DDUserSharePreference.getSp().save(t);
						final DDUserBean userInfo = DDUserSharePreference.getSp().getUser();
						if (userInfo != null) {
							DDUserSharePreference.getSp().saveToken(userInfo.accessToken);
							// UserCenterActivity.logOff reads this saved platform name back when
							// signing out.
							DDUserSharePreference.getSp().saveLoginPlat("shouji");
							finish();
						} else {
							DDToast.showToast(mContext, "注册失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(NetCode netCode) {
				dialog.dismiss();
				DDToast.showToast(mContext, netCode.codeStr);
			}

			@Override
			protected void onFail(int code, String msg) {
				dialog.dismiss();
				DDToast.showToast(mContext, msg);
			}
		});
	}

	/**
	 * The reset request sends the code under verifycode rather than mobile_verifycode, and sends
	 * no type fields.
	 */
	private void onResetPwdAction(final String pwd) {
		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		RequestParams params = new RequestParams();
		params.put("identifier", DDConfig.appConfig.appInfo.id);
		params.put("member_name", tel);
		params.put("password", pwd);
		params.put("verifycode", code);
		builder.add("member/resetpassword");
		dialog = ProgressDialog.show(mContext, "提示", "正在提交...");
		DDHttp.POST(builder.toString(), params, new ObjectRCB<String>() {
			@Override
			protected void onSuccess(String t) {
				try {
					if (t.contains("ErrorCode") && t.contains("ErrorText")) {
						// The dialog is dismissed only on this error branch, because on success it
						// stays up while the follow-up login runs.
						dialog.dismiss();
						JSONObject obj = new JSONObject(t);
						String error = DDJsonUtils.parseJsonBykey(obj, "ErrorCode");
						if (TextUtils.isEmpty(error) || "null".equals(error) || error.startsWith("0x"))
							error = DDJsonUtils.parseJsonBykey(obj, "ErrorText");
						DDToast.showToast(mContext, error);
					} else {
						// After a successful reset, the user is logged in automatically with the
						// same password.
						login(pwd);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(NetCode netCode) {
				dialog.dismiss();
				DDToast.showToast(mContext, netCode.codeStr);
			}

			@Override
			protected void onFail(int code, String msg) {
				dialog.dismiss();
				DDToast.showToast(mContext, msg);
			}
		});
	}

	/**
	 * Logs in with the stored phone number, which also serves as nick_name, and sends this
	 * device's token. It closes the dialog opened by onResetPwdAction.
	 */
	private void login(String pwd) {
		if (TextUtils.isEmpty(pwd)) {
			DDToast.showToast(mContext, "请输入密码");
		} else {
			DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
			RequestParams params = new RequestParams();
			params.put("identifier", DDConfig.appConfig.appInfo.id);
			params.put("member_name", tel);
			params.put("password", pwd);
			params.put("type", "shouji");
			params.put("type_name", "手机");
			params.put("nick_name", tel);
			params.put("device_token", DDSystemUtils.getDeviceToken());
			builder.add("member/login");
			DDHttp.POST(builder.toString(), params, new ObjectRCB<String>() {
				@Override
				protected void onSuccess(String t) {
					dialog.dismiss();
					try {
						if (t.contains("ErrorCode") && t.contains("ErrorText")) {
							JSONObject obj = new JSONObject(t);
							String error = DDJsonUtils.parseJsonBykey(obj, "ErrorCode");
							if (TextUtils.isEmpty(error) || "null".equals(error) || error.startsWith("0x"))
								error = DDJsonUtils.parseJsonBykey(obj, "ErrorText");
							DDToast.showToast(mContext, error);
						} else {
							// Success is handled as in registration: the response, token and
							// "shouji" platform are saved, and the screen closes.
							DDUserSharePreference.getSp().save(t);
							final DDUserBean userInfo = DDUserSharePreference.getSp().getUser();
							if (userInfo != null) {
								DDUserSharePreference.getSp().saveToken(userInfo.accessToken);
								DDUserSharePreference.getSp().saveLoginPlat("shouji");
								finish();
							} else {
								DDToast.showToast(mContext, "登录失败");
							}
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onError(NetCode netCode) {
					dialog.dismiss();
					DDToast.showToast(mContext, netCode.codeStr);
				}

				@Override
				protected void onFail(int code, String msg) {
					dialog.dismiss();
					DDToast.showToast(mContext, msg);
				}
			});
		}
	}
}
