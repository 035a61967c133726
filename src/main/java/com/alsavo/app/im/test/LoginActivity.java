/*
 * A test login screen with two buttons. One button posts a fixed user name and password to the
 * member login endpoint. The other opens MainChatActivity. A successful response is saved to user
 * preferences and read back, then its access token and the login platform are stored and the
 * screen closes. If no user reads back, or the request errors or fails, a toast is shown instead.
 */
package com.alsavo.app.im.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ObjectRCB;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;

import io.rong.imkit.demo.R;

public class LoginActivity extends Activity {

	private Button bt_login;
	private Button bt_main;

	private Context mContext;
	private boolean mIsLoginSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Kept so the anonymous HTTP callback can show toasts against this activity.
		mContext = this;

		bt_login = (Button) findViewById(R.id.bt_login);
		bt_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginAlsavo();
			}
		});

		bt_main = (Button) findViewById(R.id.bt_main);
		bt_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,
						MainChatActivity.class));
			}
		});

	}

	public void loginAlsavo() {
		final String username = "demo_user";
		final String password = "YOUR_PASSWORD";
		DDUrlBuilder urlBuilder = new DDUrlBuilder(DDConstants.API_HOST);
		// The URL is the API host plus this path. The login fields are handed to POST separately
		// in params.
		urlBuilder.add("member/login?");
		RequestParams params = new RequestParams();
		params.put("platformType", "m2o");
		params.put("userName", username);
		params.put("password", password);
		params.put("identifier", 233);

		DDHttp.POST(urlBuilder.toString(), params, new ObjectRCB<DDUserBean>() {

			@Override
			protected void onSuccess(DDUserBean t) {
				// getResultData() is saved rather than the parsed t. The user is then read back
				// from preferences, so the null check and the stored token both come from the
				// saved copy.
				DDUserSharePreference.getSp().save(getResultData());
				DDUserBean bean = DDUserSharePreference.getSp().getUser();
				if (bean != null) {
					DDUserSharePreference.getSp().saveToken(bean.accessToken);
					DDUserSharePreference.getSp().saveLoginPlat("shouji");
					LoginActivity.this.finish();
				} else {
					DDToast.showToast(mContext, "登录失败");
				}
			}

			@Override
			public void onError(NetCode netCode) {
				// Network errors reuse onFail with code 0, so both paths end in the same toast,
				// here showing the NetCode text.
				onFail(0, netCode.codeStr);
			}

			@Override
			protected void onFail(int code, String msg) {
				DDToast.showToast(mContext, msg);
			}

		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mIsLoginSuccess)
			finish();
	}

}
