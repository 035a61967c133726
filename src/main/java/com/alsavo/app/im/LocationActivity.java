/*
 * Shows a received location, or fetches the device location for a message being composed. The
 * sending path depends on IMContext holding a callback stored beforehand. The activity reads that
 * callback once, clears it, answers it with success or failure, and then closes.
 */
package com.alsavo.app.im;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.alsavo.loc.GPS;
import com.alsavo.loc.OnGetLocation;
import com.alsavo.ui.activity.DDBaseActivity;
import com.baidu.location.BDLocation;

import io.rong.imkit.RongIM;
import io.rong.imkit.demo.R;
import io.rong.message.LocationMessage;

/**
 * 带 "location"（LocationMessage）打开时显示该位置；不带时取设备位置，经 IMContext 保存的回调交给聊天界面后关闭。
 */
public class LocationActivity extends DDBaseActivity {
	private TextView im_location_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_location);
		im_location_text = (TextView) findViewById(R.id.im_location_text);
		LocationMessage location = getIntent().getParcelableExtra("location");
		// A message to display means no GPS request is made, and any stored callback is left
		// untouched.
		if (location != null) {
			im_location_text.setText(location.getPoi() + "\n纬度：" + location.getLat() + "\n经度：" + location.getLng());
			return;
		}
		GPS.request(new OnGetLocation() {
			@Override
			public void getLocation(BDLocation info) {
				RongIM.LocationProvider.LocationCallback callback = IMContext.getInstance().getLastLocationCallback();
				// 回调只用一次，再次打开不会重复发送
				IMContext.getInstance().setLastLocationCallback(null);
				if (callback != null) {
					// GPS 没有位置时地址为空
					if (info == null || TextUtils.isEmpty(info.getAddrStr()))
						callback.onFailure(getString(R.string.im_location_fail));
					else
						callback.onSuccess(new LocationMessage(info.getLatitude(), info.getLongitude(), info.getAddrStr()));
				}
				// Finishes after any location result, even when no callback was waiting.
				finish();
			}
		});
	}

	@Override
	protected void initActionBar() {
		// The bar takes the IM module's theme color.
		actionBar.setBackgroundColor(IMMainFragment.getThemeColor());
		actionBar.setTitle("位置");
		actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
	}
}
