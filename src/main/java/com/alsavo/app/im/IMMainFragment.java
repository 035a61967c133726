/*
 * Shows an instant-messaging module as a fragment that switches between a login prompt, a loading,
 * failure or empty cover layer, and a two-page pager of conversation and group lists. When an IM
 * app key is configured and a user is stored, initRong reads the saved IM token, fetching a new
 * one through getRongToken when it is missing or rejected, then connects the IM client. After a
 * successful connect, initUserList loads the group list and getUserList loads each group's
 * members, caching the responses and registering them with IMContext. onResume re-checks the
 * stored user every time, and the isConnectRong flag decides whether to connect or disconnect.
 */
package com.alsavo.app.im;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.RequestCallBack;
import com.alsavo.app.im.model.DDIMGroupDetail;
import com.alsavo.app.im.model.DDIMGroupInfo;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ArrayRCB;
import com.alsavo.http.data.ResultBean;
import com.alsavo.ui.base.DDBaseModuleFragment;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.tab.DDPagerTabStrip;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.view.DDCoverLayer;
import com.alsavo.ui.view.DDViewPager;
import com.alsavo.utils.DDJsonUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.demo.R;
import io.rong.imlib.DDRonListener;
import io.rong.imlib.RongIMClient;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;

import java.util.ArrayList;

public class IMMainFragment extends DDBaseModuleFragment {

	@InjectByName
	private LinearLayout login_layout;

	@InjectByName
	private LinearLayout main_layout;

	@InjectByName
	private DDCoverLayer coverlayer_layout;

	@InjectByName
	private Button btn_login;

	@InjectByName
	private DDPagerTabStrip columns_view;

	@InjectByName
	private DDViewPager pager_view;
    /**
     * Logged-in user read from shared preferences; null means nobody is logged in, which selects
     * the login layer.
     */
    private DDUserBean userInfo;
    private ArrayList<Fragment> fragmentList;
	/**
	 * Tab titles indexed by pager position, so their order must match fragmentList: conversations
	 * at 0, groups at 1.
	 */
	private String[] title = {"会话", "群组"};
	/**
	 * Set true only by a successful connect callback, and false on a connect error or logout;
	 * resetUserInfo reads it to choose between connecting and disconnecting.
	 */
	private boolean isConnectRong = false;
	/**
	 * Static so getThemeColor works without an instance; it holds the value from the latest
	 * getContentView, and 0 before any view has been built.
	 */
	private static int themeColor;

	/**
	 * Layer codes for showLayer; each code makes either the login layout, the main layout or one
	 * cover-layer state the visible one.
	 */
	private static final int LAYER_USER_LOGIN = 1000;
	private static final int LAYER_IM_LAYOUT = 1001;
	private static final int LAYER_INIT_LOADING = 1002;
	private static final int LAYER_INIT_FAILE = 1003;
	private static final int LAYER_INIT_EMPTY = 1004;
    private GroupListFragment groupListFragment;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The IM client and its click behavior are set up only when an app key is configured;
		// without a key, getContentView shows the empty layer instead.
		String appKey = DDConfig.appConfig.appInfo.rcAppKey;
		if (!TextUtils.isEmpty(appKey)) {
			IMContext im = new IMContext(mContext);
			im.init(mContext, appKey);
			RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
				@Override
				public boolean onClickUserPortrait(Context context, RongIMClient.ConversationType conversationType, RongIMClient.UserInfo userInfo) {
					Log.d("Begavior", conversationType.getName() + ":" + userInfo.getName());
					// Every portrait click returns true after only being logged.
					return true;
				}

				@Override
				public boolean onClickMessage(Context context, RongIMClient.Message message) {
					// isPerform stays true only for image messages; every other type ends with
					// false, including location messages after their activity has been started.
					boolean isPerform = true;
					if (message.getContent() instanceof ImageMessage) {
						ImageMessage imageMessage = (ImageMessage) message.getContent();
						if (imageMessage != null) {
							Uri uri;
							// Prefers the local copy of the image over the remote one; if both are
							// null, nothing opens.
							if (imageMessage.getLocalUri() != null) {
								uri = imageMessage.getLocalUri();
							} else {
								uri = imageMessage.getRemoteUri();
							}
							if (uri != null) {
								// The image pager gets a one-element path array and starts at
								// index 0.
								String[] paths = {uri.toString()};
								DDController.goToImagePager(getActivity(), 0, paths);
							}
						}
					} else {
						if (message.getContent() instanceof LocationMessage) {
							Intent intent = new Intent(context, LocationActivity.class);
							intent.putExtra("location", message.getContent());
							context.startActivity(intent);
						}
						Log.d("Begavior", message.getObjectName() + ":" + message.getMessageId());
						isPerform = false;
					}
					return isPerform;
				}
			});
		}
        // Read once here; resetUserInfo reads it again on each resume before deciding whether to
        // connect.
        userInfo = DDUserSharePreference.getSp().getUser();
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// The @InjectByName widget fields are used only after Injection.init has run on this view,
		// so setListener and all widget calls must follow it.
		View contentView = DDUIApplication.getView(R.layout.dd_im_layout);
		Injection.init(this, contentView);
		setListener();
		themeColor = module.getThemeColor();
		btn_login.setBackgroundColor(module.getThemeColor());
		if (TextUtils.isEmpty(DDConfig.appConfig.appInfo.rcAppKey)) {
			DDToast.showToast(mContext, "IM服务未开启");
			showLayer(LAYER_INIT_EMPTY);
		} else {
			coverlayer_layout.setProgressBarColor(module.getThemeColor());
			// Tapping the failure state retries the whole sequence, starting again from the stored
			// token.
			coverlayer_layout.setFailureClickLisntener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initRong();
				}
			});

            columns_view.setBackgroundDrawable(module.uiBg.getDrawable(mContext));
			columns_view.setIndicatorStyle(1);
			columns_view.setIndicatorColor(module.getThemeColor());
			columns_view.setShouldExpand(true);
			columns_view.setTabTextColor(getTabTextColor());
			
			// The order of adds fixes which title each page gets, through the shared position
			// index.
			fragmentList = new ArrayList<Fragment>();
            groupListFragment = new GroupListFragment();
			fragmentList.add(new DDConversatonListFragment());
			fragmentList.add(groupListFragment);

            FPagerAdapter fPagerAdapter = new FPagerAdapter(getActivity().getSupportFragmentManager());
            pager_view.setAdapter(fPagerAdapter);
            columns_view.setViewPager(pager_view);

            int paddingBottom = DDScreenUtils.to320(module.uiPaddingBottom);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) main_layout.getLayoutParams();
            main_layout.setPadding(0, 0, 0, paddingBottom);
            main_layout.setLayoutParams(layoutParams);

            // A stored user connects right away; without one the login layer shows, and onResume
            // connects once a user appears.
            if (userInfo != null){
                if (!TextUtils.isEmpty(DDConfig.appConfig.appInfo.rcAppKey)) {
                    initRong();
                }
            } else {
                showLayer(LAYER_USER_LOGIN);
            }
		}
		return contentView;
	}

    @Override
    public void onResume() {
        super.onResume();
        resetUserInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pages sit in the activity's fragment manager (this support library has no child
        // manager), so they leave with the module; opening it again adds new pages.
        if (fragmentList != null && isRemoving()) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            for (Fragment page : fragmentList)
                transaction.remove(page);
            transaction.commit();
        }
    }

    private void setListener() {
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DDController.goToLogin(getActivity());
			}
		});

	}

	/**
	 * Requests an IM token with the stored user's id, name and avatar URL plus the app id; a user
	 * must be stored, since its fields are read directly.
	 */
	public void getRongToken() {
		String url = IMContext.URL_IM_TOKEN;
		DDUserBean user = DDUserSharePreference.getSp().getUser();
		RequestParams params = new RequestParams();
		params.put("userId", user.memberId);
		params.put("userName", user.memberName);
		params.put("avatarUrl", user.avatar.url);
		params.put("app_id", DDConfig.appConfig.appInfo.id);

		DDHttp.POST(url, params, new RequestCallBack<String>() {

			@Override
			protected void onSuccess(int code, String msg, String data) {
				initRong();
			}

			@Override
			public void onError(NetCode netCode) {
				onFail(netCode.code, netCode.codeStr);
			}

			@Override
			protected void onFail(int code, String msg) {
				DDToast.showToast(mContext, msg);
				showLayer(LAYER_INIT_FAILE);
			}

			@Override
			public void onResponse(String json) {
				// Parses the response itself: an OK result saves the token and calls onSuccess,
				// which reruns initRong, and that run now finds the stored token.
				try {
					ResultBean resultBean = new ResultBean(json);
					if (resultBean.code == NetCode.RESULT_OK.code) {
						resultData = resultBean.data;
						String token = DDJsonUtils.parseJsonBykey(resultData, "token");
						DDUserSharePreference.getSp().saveIMToken(token);
						onSuccess(resultBean.code, resultBean.msg, token);
					} else {
						onFail(resultBean.code, resultBean.msg);
					}
				} catch (Exception e) {
					// Any exception while parsing or saving is reported as DATA_ERROR, which goes
					// through onFail to a toast and the failure layer.
					onError(NetCode.DATA_ERROR);
				}
				super.onResponse(json);
			}
		});
	}

	/**
	 * Shows loading first; each path then replaces it with the IM layout, the failure layer, or a
	 * token request that leads back here.
	 */
	public void initRong() {
		showLayer(LAYER_INIT_LOADING);
		String token = DDUserSharePreference.getSp().getIMToken();
		if (TextUtils.isEmpty(token)) {
			getRongToken();
		} else {
			try {
				RongIM.connect(token, new RongIMClient.ConnectCallback() {
					@Override
					public void onSuccess(String s) {
						isConnectRong = true;
						DDRonListener.onChange(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
						showLayer(LAYER_IM_LAYOUT);
						initUserList();
					}

					@Override
					public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
						isConnectRong = false;
						// A rejected token is cleared and a fresh one is requested, which calls
						// initRong again; any other error stops at the failure layer.
						if (errorCode == RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT) {
							DDUserSharePreference.getSp().clearIMToken();
							getRongToken();
						} else {
							showLayer(LAYER_INIT_FAILE);
						}
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Sends the user's access token, not the IM token, along with the app id to fetch the group
	 * list.
	 */
	private void initUserList() {
		final String token = DDUserSharePreference.getSp().getToken();
		final String url = IMContext.URL_GROUP_LIST;
		RequestParams params = new RequestParams();
		params.put("app_id", DDConfig.appConfig.appInfo.id);
		params.put("accessToken", token);

		DDHttp.POST(url, params, new ArrayRCB<DDIMGroupInfo>() {
			@Override
			public void onSuccess(ArrayList<DDIMGroupInfo> groupInfoArr) {
				// The group provider is set even for a null list; caching and the member requests
				// run only when the list is non-null.
				IMContext.setGroupInfoProvider(groupInfoArr);
				if (groupInfoArr != null) {
					DDCacheBean cacheBean = new DDCacheBean(url, getData());
					DDCacheUtils.saveCache(db, cacheBean);
					// One detail request per group; for example, three groups make three POSTs,
					// and each one caches and registers its members on its own.
					for (int i=0; i<groupInfoArr.size(); i++){
						getUserList(groupInfoArr.get(i).id);
					}
				}
			}
		});
	}

	private void getUserList(final String groupId) {
		final String url = IMContext.URL_GROUP_DETAIL;
		// Appending the group id to the detail URL gives each group's detail its own cache key.
		final String dbUrl = url + groupId;
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		DDHttp.POST(url, params, new RequestCallBack<String>() {

			@Override
			public void onResponse(String json) {
				ResultBean resultBean = new ResultBean(json);
				// A non-OK result is ignored, so nothing is cached and no users are added.
				if (resultBean.code == NetCode.RESULT_OK.code) {
					DDCacheBean cacheBean = new DDCacheBean(dbUrl, resultBean.data);
					DDCacheUtils.saveCache(db, cacheBean);
					DDIMGroupDetail groupDetail = IMContext.parseGroupDetail(resultBean.data);
					onSuccess(groupDetail);
				}
			}

			private void onSuccess(DDIMGroupDetail groupDetail) {
				// Users are added only when both the parsed detail and its user list are present.
				if (groupDetail != null && groupDetail.getUserList() != null){
                    IMContext.addUserInfo(groupDetail.getUserList());
				}
			}
		});
	}

	/**
	 * Serves pages from fragmentList and titles from title, both looked up by the same position.
	 */
	private class FPagerAdapter extends FragmentPagerAdapter {

		public FPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title[position];
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			// fragmentList is built only when an app key exists, so the count falls back to 0
			// without one.
			return fragmentList != null ? fragmentList.size() : 0;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		} // 回收View
	}

	public ColorStateList getTabTextColor() {
		ColorStateList colorList = null;
		try {
			// States are matched in order: pressed, then checked, both get the theme color, and
			// the empty set matches everything else, which gets gray.
			int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_checked}, new int[]{}};
			int[] colors = new int[]{module.getThemeColor(), module.getThemeColor(), Color.GRAY};
			colorList = new ColorStateList(states, colors);

		} catch (Exception e) {
		}
		return colorList;
	}


	public static int getThemeColor() {
		return themeColor;
	}
	/**
	 * Clears the flag before disconnecting, so the next resume with a stored user connects again;
	 * disconnect runs only when an IM instance exists.
	 */
	private void logoutRong() {
		isConnectRong = false;
		if (RongIM.getInstance() != null) {
			RongIM.getInstance().disconnect(false);
		}
	}
    /**
     * With no user, shows login and drops any live connection; with a user and a key, connects
     * only when not yet connected, so repeated resumes do not reconnect.
     */
    private void resetUserInfo() {
        userInfo = DDUserSharePreference.getSp().getUser();
        if (userInfo == null){
            showLayer(LAYER_USER_LOGIN);
            if (isConnectRong) {
                logoutRong();
            }
        } else {
            if (!TextUtils.isEmpty(DDConfig.appConfig.appInfo.rcAppKey)) {
                if (!isConnectRong){
                    initRong();
                }
            } else {
                showLayer(LAYER_INIT_EMPTY);
            }
        }
    }

	/**
	 * A code outside the five layer constants matches no case and leaves every view unchanged.
	 */
	private void showLayer(int layer) {
		switch (layer) {
			case LAYER_USER_LOGIN:
				login_layout.setVisibility(View.VISIBLE);
				coverlayer_layout.hideAll();
				main_layout.setVisibility(View.GONE);
				break;
			case LAYER_IM_LAYOUT:
				main_layout.setVisibility(View.VISIBLE);
				login_layout.setVisibility(View.GONE);
				coverlayer_layout.hideAll();
				break;
			case LAYER_INIT_LOADING:
				coverlayer_layout.showLoading();
				login_layout.setVisibility(View.GONE);
				main_layout.setVisibility(View.GONE);
				break;
			case LAYER_INIT_FAILE:
				coverlayer_layout.showFailure();
				login_layout.setVisibility(View.GONE);
				main_layout.setVisibility(View.GONE);
				break;
			case LAYER_INIT_EMPTY:
				coverlayer_layout.showEmpty();
				login_layout.setVisibility(View.GONE);
				main_layout.setVisibility(View.GONE);
				break;
		}
	}

}
