/*
 * Runs a login screen where the user either enters a username and password or picks a third-party
 * platform from a list, then stores the returned user and access token. onCreate sets up the
 * views, wires list taps, initialises sharing and calls loadData, which fills DataAdapter with the
 * platforms ShareUtils reports. A password login posts the form to member/login. A platform tap
 * asks ShareSDK for the user; onComplete then swaps in a second listener and asks again, posting
 * the platform's user name, id and avatar to the same endpoint. Both paths save the response,
 * token and login mark in DDUserSharePreference before closing; selectedPlat links the tap to the
 * later callbacks.
 */
package com.alsavo.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.alsavo.app.base.BaseActivity;
import com.alsavo.app.share.ShareUtils;
import com.alsavo.commons.bean.DDLoginPlatBean;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ObjectRCB;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDAlert;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.view.DDCoverLayer;
import com.alsavo.utils.DDSystemUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Listens for the first ShareSDK authorisation step itself; onCancel is empty, so a cancelled
 * first step leaves the screen unchanged.
 */
public class LoginActivity extends BaseActivity implements PlatformActionListener {

	@InjectByName
	private EditText et_username, et_password;

	@InjectByName
	private ListView list_view;
	@InjectByName
	private Button btn_login, btn_register;

	private DataAdapter adapter;
	@InjectByName
	private DDCoverLayer coverlayer_layout;
	/**
	 * Created on the main thread in onCreate; the platform callbacks post their toasts and dialogs
	 * through it.
	 */
	private Handler mHandler;
	/**
	 * Set on each list tap and read later by onComplete, whose mark becomes the platformType sent
	 * to the server.
	 */
	private DDLoginPlatBean selectedPlat;
	/**
	 * Maps a list mark to its icon and ShareSDK platform name. A mark missing here shows the
	 * default logo and is rejected when tapped; "shouji" has an empty name because it opens
	 * PhoneInputActivity instead of ShareSDK.
	 */
	private HashMap<String, LoginPlat> platIcons = new HashMap<String, LoginPlat>() {
		{
			put("qq", new LoginPlat(R.drawable.user_icon_qq_2x, QZone.NAME));
			put("sina", new LoginPlat(R.drawable.user_icon_weibo_2x, SinaWeibo.NAME));
			put("txweibo", new LoginPlat(R.drawable.user_icon_tencent_2x, TencentWeibo.NAME));
			put("shouji", new LoginPlat(R.drawable.user_icon_phone_2x, ""));
		}
	};
	@InjectByName
	private View line;

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("登录");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		setContentView(com.hoge.android.app534.R.layout.user_login_plats);
		// Injection runs first, then three fields are looked up again explicitly from the layout
		// ids.
		Injection.init(this);

		et_username = (EditText) findViewById(com.hoge.android.app534.R.id.et_username);
		et_password = (EditText) findViewById(com.hoge.android.app534.R.id.et_password);
		list_view = (ListView) findViewById(com.alsavo.base.R.id.list_view);

		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					selectedPlat = adapter.getItem(position);
					// A null result means the server-side mark is unknown to this build, so the
					// tap only shows a toast.
					LoginPlat loginPlat = platIcons.get(selectedPlat.mark);
					if (loginPlat == null) {
						DDToast.showToast(mContext, "当前版本不支持此平台登录,请升级到最新版本");
						return;
					} else if (TextUtils.equals("shouji", selectedPlat.mark)) {
						Intent intent = new Intent(mContext, PhoneInputActivity.class);
						startActivityForResult(intent, 1);
						finish();
					} else {
						Platform platform = ShareUtils.getPlatform(mContext, loginPlat.platname);
						if (platform != null) {
							platform.setPlatformActionListener(LoginActivity.this);
							// For the "qq" mark only, single sign-on is turned off before the
							// request.
							if ("qq".equals(selectedPlat.mark)) {
								platform.SSOSetting(false);
							}
							// Starts authorisation; the result arrives in this activity's
							// onComplete, onError or onCancel.
							platform.showUser(null);

						} else {
							DDToast.showToast(mContext, "此平台无法授权");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DDToast.showToast(mContext, "授权出错:" + e.getMessage());
				}

			}
		});
		// loadData runs after initShare and queries ShareUtils.containsPlatform for each
		// candidate.
		ShareUtils.initShare();
		loadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are ignored; only a stored non-empty token opens the user
		// centre and closes this screen.
		if (!TextUtils.isEmpty(DDUserSharePreference.getSp().getToken())) {
			startActivity(new Intent(mActivity, UserCenterActivity.class));
			finish();
		}
	}

	/**
	 * Returns false for ten named platform strings and true for any other value, including null,
	 * since the literal's equals returns false for null; for example "QQ" gives true and "Wechat"
	 * gives false.
	 */
	public static boolean canAuthorize(String platform) {
		if ("Wechat".equals(platform))
			return false;
		else if ("WechatMoments".equals(platform))
			return false;
		else if ("WechatFavorite".equals(platform))
			return false;
		else if ("ShortMessage".equals(platform))
			return false;
		else if ("Email".equals(platform))
			return false;
		else if ("GooglePlus".equals(platform))
			return false;
		else if ("Pinterest".equals(platform))
			return false;
		else if ("Yixin".equals(platform))
			return false;
		else if ("YixinMoments".equals(platform))
			return false;
		else if ("Line".equals(platform))
			return false;
		return true;
	}

	/**
	 * Builds at most two entries, "sina" then "qq", each only when its ShareSDK platform is
	 * present. The "qq" entry is checked with QQ.NAME, while its tap uses QZone.NAME from
	 * platIcons.
	 */
	private void loadData() {
		ArrayList<DDLoginPlatBean> items = new ArrayList<DDLoginPlatBean>();
		if (ShareUtils.containsPlatform(SinaWeibo.NAME)) {
			items.add(new DDLoginPlatBean("1", "新浪微博", "sina"));
		}
		if (ShareUtils.containsPlatform(QQ.NAME)) {
			items.add(new DDLoginPlatBean("2", "QQ", "qq"));
		}
		coverlayer_layout.hideAll();
		adapter = new DataAdapter(items);
		list_view.setAdapter(adapter);
		// The separator is hidden when no platform is available.
		line.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
	}

	public void register(View v) {
		Intent intent = new Intent(mContext, UserRegisterActivity.class);
		startActivityForResult(intent, 1);
		finish();
	}

	/**
	 * 登陆接口
	 * 
	 */
	public void login(View v) {
		String username = et_username.getText().toString();
		String password = et_password.getText().toString();
		// Username is checked before password, so at most one toast appears and no request is
		// sent.
		if (TextUtils.isEmpty(username)) {
			DDToast.showToast(mContext, "请输入用户名");
			return;
		} else if (TextUtils.isEmpty(password)) {
			DDToast.showToast(mContext, "请输入密码");
			return;
		}
		final DDAlert loading = new DDAlert(mContext);
		loading.setTitle("登录");
		loading.setMessage("正在登录..");
		loading.showProgressDialog(false, null);

		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("member/login?");
		RequestParams params = new RequestParams();
		params.put("platformType", "m2o");
		params.put("userName", username);
		params.put("password", password);
		// Besides the credentials, the request carries the push token, the device token and the
		// configured app id.
		params.put("pushToken", DDUIApplication.getApp().initPush());
		params.put("deviceToken", DDSystemUtils.getDeviceToken());
		params.put("identifier", DDConfig.appConfig.appInfo.id);
		DDHttp.POST(builder.toString(), params, new ObjectRCB<DDUserBean>() {

			@Override
			protected void onSuccess(DDUserBean user) {
				loading.dismiss();
				// The raw response is saved, then the user is read back from preferences rather
				// than taken from the callback argument. Token and mark are stored and the screen
				// closes only if that read returns a user.
				DDUserSharePreference.getSp().save(getResultData());
				DDUserBean userInfo = DDUserSharePreference.getSp().getUser();
				if (userInfo != null) {
					DDUserSharePreference.getSp().saveToken(userInfo.accessToken);
					DDUserSharePreference.getSp().saveLoginPlat("shouji");
					finish();
				} else {
					DDToast.showToast(mContext, "登录失败");
				}
			}

			@Override
			public void onError(NetCode netCode) {
				// Network errors go through onFail with code 0, so the dialog is dismissed and the
				// error text shown.
				onFail(0, netCode.codeStr);
			}

			@Override
			protected void onFail(int code, String msg) {
				loading.dismiss();
				DDToast.showToast(mContext, msg);
			}

		});
	}

	@Override
	public void onCancel(Platform platform, int action) {

	}

	@Override
	public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
		// Results are ignored while selectedPlat is null, which is true only before any list tap.
		if (selectedPlat != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					DDToast.showToast(mContext, "认证成功");

					final DDAlert loading = new DDAlert(mContext);
					loading.setTitle("注册");
					loading.setMessage("正在注册..");
					loading.showProgressDialog(false, null);
					// Replacing the listener sends the second showUser call to this inner listener
					// rather than the activity. The first round confirms authorisation; the second
					// supplies the getDb values posted below.
					platform.setPlatformActionListener(new PlatformActionListener() {

						@Override
						public void onError(Platform resultPlatform, int action, final Throwable t) {
							loading.dismiss();
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									DDToast.showToast(mContext, "认证失败:" + t.getMessage());
								}
							});
							try {
								// Looks up a platform by the login value saved at an earlier login
								// and removes its account if found; any exception is printed and
								// ignored.
								String platName = DDUserSharePreference.getSp().getLoginPlat();
								Platform p = ShareSDK.getPlatform(mContext, platName);
								if (p != null) {
									p.removeAccount();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onComplete(final Platform resultPlatform, int action,
								HashMap<String, Object> res) {
							DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
							builder.add("member/login");
							RequestParams params = new RequestParams();
							// platformType is the list mark, such as "sina", where the password
							// login sends "m2o".
							params.put("platformType", selectedPlat.mark);
							params.put("userName", resultPlatform.getDb().getUserName());
							params.put("platformReturnId", resultPlatform.getDb().getUserId());
							params.put("avatarUrl", resultPlatform.getDb().getUserIcon());
							params.put("pushToken", DDUIApplication.getApp().initPush());
							params.put("deviceToken", DDSystemUtils.getDeviceToken());
							params.put("identifier", DDConfig.appConfig.appInfo.id);
							DDHttp.POST(builder.toString(), params, new ObjectRCB<DDUserBean>() {

								@Override
								protected void onSuccess(DDUserBean user) {
									// 登录成功
									loading.dismiss();
									DDUserSharePreference.getSp().save(getResultData());
									DDUserBean userInfo = DDUserSharePreference.getSp().getUser();
									if (userInfo != null) {
										DDUserSharePreference.getSp().saveToken(userInfo.accessToken);
										// Storing the mark here lets later error handling look up
										// this platform by name.
										DDUserSharePreference.getSp().saveLoginPlat(selectedPlat.mark);
										finish();
									} else {
										DDToast.showToast(mContext, "登录失败");
									}
								}

								@Override
								public void onError(NetCode netCode) {
									onFail(0, netCode.codeStr);
								}

								@Override
								protected void onFail(int code, String msg) {
									loading.dismiss();
									DDToast.showToast(mContext, msg);
								}

							});
						}

						@Override
						public void onCancel(Platform resultPlatform, int action) {
							// Cancelling the second round only closes the progress dialog.
							loading.dismiss();
						}
					});
					platform.showUser(null);
				}
			});

		}
	}

	@Override
	public void onError(Platform platform, int action, final Throwable t) {
		// Posted to the handler so the toast and cleanup run on the main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				DDToast.showToast(mContext, "认证失败:" + t.getMessage());
				try {
					String platName = DDUserSharePreference.getSp().getLoginPlat();
					Platform p = ShareSDK.getPlatform(mContext, platName);
					if (p != null) {
						p.removeAccount();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * View holder kept in each row's tag so recycled rows skip findViewById.
	 */
	private class Item {
		public ImageView iv_icon;
		public TextView tv_name;
	}

	private class DataAdapter extends BaseAdapter {

		private ArrayList<DDLoginPlatBean> items;

		public DataAdapter(ArrayList<DDLoginPlatBean> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, but getItem and getView still index it directly.
			return items == null ? 0 : items.size();
		}

		@Override
		public DDLoginPlatBean getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are always 0; the click handler relies on position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item;
			if (convertView == null) {
				// Rows are inflated without a parent and tagged with their holder for reuse.
				convertView = getLayoutInflater().inflate(com.hoge.android.app534.R.layout.user_login_plats_item, null);
				item = new Item();
				item.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				item.tv_name = (TextView) convertView.findViewById(com.alsavo.base.R.id.tv_name);
				convertView.setTag(item);
			} else {
				item = (Item) convertView.getTag();
			}
			String mark = items.get(position).mark;
			// Marks missing from platIcons fall back to the default logo.
			if (platIcons.containsKey(mark)) {
				item.iv_icon.setImageResource(platIcons.get(mark).icon);
			} else {
				item.iv_icon.setImageResource(com.alsavo.base.R.drawable.default_logo_50);
			}
			item.tv_name.setText(items.get(position).name);
			return convertView;
		}
	}

}
