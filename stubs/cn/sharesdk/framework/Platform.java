// Stand-in for the ShareSDK social sign-in SDK (cn.sharesdk), which no registry serves.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/** One sign-in platform; showUser authorises this device's account for it. */
public class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;
	private boolean ssoDisabled;

	Platform(Context context, String name) {
		this.name = name;
		db = new PlatformDb(context.getSharedPreferences("sharesdk", Context.MODE_PRIVATE), name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/** true: 不用客户端单点登录 (保存设置) */
	public void SSOSetting(boolean disable) {
		ssoDisabled = disable;
	}

	/** 授权后在子线程回调 onComplete */
	public void showUser(String account) {
		final PlatformActionListener l = listener;
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> res = new HashMap<String, Object>();
				try {
					db.authorize();
					res.put("id", db.getUserId());
					res.put("nickname", db.getUserName());
					res.put("icon", db.getUserIcon());
				} catch (Throwable t) {
					if (l != null)
						l.onError(Platform.this, ACTION_USER_INFOR, t);
					return;
				}
				if (l != null)
					l.onComplete(Platform.this, ACTION_USER_INFOR, res);
			}
		}.start();
	}

	public void removeAccount() {
		db.removeAccount();
	}
}
