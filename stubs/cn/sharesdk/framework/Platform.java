// Stand-in for the ShareSDK social sign-in SDK (cn.sharesdk), which no registry serves.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/** One sign-in platform; showUser authorises this device's account for it. */
public class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final PlatformDb db;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		db = new PlatformDb(context.getSharedPreferences("sharesdk", Context.MODE_PRIVATE), name);
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/** 本机账号不用客户端单点登录 */
	public void SSOSetting(boolean disable) {
	}

	/** 授权后在子线程回调 onComplete */
	public void showUser(String account) {
		// Gives an empty map and never calls onError or onCancel, unlike ShareSDK.
		final PlatformActionListener l = listener;
		new Thread() {
			@Override
			public void run() {
				db.authorize();
				l.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
			}
		}.start();
	}

	public void removeAccount() {
		db.removeAccount();
	}
}
