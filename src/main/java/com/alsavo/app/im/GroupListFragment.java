package com.alsavo.app.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestCallBack;
import com.alsavo.app.im.model.DDIMGroupInfo;
import com.alsavo.app.im.widget.GroupItemView;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ArrayRCB;
import com.alsavo.http.data.ResultBean;
import com.alsavo.ui.activity.DDBaseSimpleFragment;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDAlert;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.listview.ViewHolderDelegate;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.utils.DDJsonUtils;

import io.rong.imkit.demo.R;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;

public class GroupListFragment extends DDBaseSimpleFragment implements DataLoadListener<ListViewLayout> {
	@InjectByName
	private ListViewLayout group_list;
	private DataAdapter mGroupListAdapter;
	private View.OnClickListener clickListener;
	private DDAlert dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The item views capture clickListener when the adapter creates them, and the listener is
		// assigned only later in onCreateView, so rows built before that point hold whatever value
		// the field had then.
		mGroupListAdapter = new DataAdapter(new ViewHolderDelegate() {
			@Override
			public ViewHolder getItemView() {
				return new GroupItemView(clickListener);
			}
		});
		// Seeds the adapter with an empty list so it has a backing collection before the first
		// load replaces it.
		mGroupListAdapter.appendData(new ArrayList<DDIMGroupInfo>());
		// The receiver is registered on the activity, so a group quit broadcast refreshes this
		// list even when the quit happens on another screen.
		getActivity().registerReceiver(groupReceiver, new IntentFilter(IMContext.ACTION_GROUP_QUIT));
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(groupReceiver);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dd_im_group_list, null);
		Injection.init(this, rootView);
		group_list.setListLoadCall(this);
		group_list.setProgressBarColor(IMMainFragment.getThemeColor());
		group_list.getListView().setAdapter(mGroupListAdapter);
		group_list.getListView().setPullLoadEnable(false);
		// firstLoad runs before clickListener is assigned just below, so any row created during
		// this call gets the listener value from before that assignment.
		group_list.firstLoad();
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row's tag must be the DDIMGroupInfo it shows; the cast fails otherwise.
				final DDIMGroupInfo group = (DDIMGroupInfo) v.getTag();
				if (group.isJoin()) {
					enterGroup(group.id, group.groupName);
				} else {
					DDAlert joinDialog = new DDAlert(getActivity());
					joinDialog.setTitle("提示");
					joinDialog.setMessage("是否加入群组");
					joinDialog.addButton("加入", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DDUserBean user = DDUserSharePreference.getSp().getUser();
							// Only the member id of the stored user is sent; getUser must not
							// return null here.
							joinGroup(group, user.memberId);
						}
					});
					joinDialog.addButton("稍后", null);
					joinDialog.show();
				}
			}
		};
		return rootView;
	}

	/**
	 * Joins a group on the server, then refreshes the list and opens the group conversation. The
	 * progress dialog stays in a field so the callbacks can dismiss it.
	 */
	private void joinGroup(final DDIMGroupInfo group, String userId) {
		dialog = new DDAlert(mContext);
		dialog.setTitle("提示");
		dialog.setMessage("正在操作，请稍候...");
		dialog.showProgressDialog(false, null);
		String url = IMContext.URL_GROUP_JOIN;

		RequestParams params = new RequestParams();
		params.put("groupId", group.id);
		params.put("groupName", group.groupName);
		params.put("userId", userId);
		String token = DDUserSharePreference.getSp().getToken();
		params.put("accessToken", token);
		params.put("app_id", DDConfig.appConfig.appInfo.id);
		DDHttp.POST(url, params, new RequestCallBack<String>() {
			@Override
			public void onResponse(String data) {
				ResultBean result = new ResultBean(data);
				if (result.code == NetCode.RESULT_OK.code) {
					// Routed through onSuccess with code 0 so the success toast, reload and
					// navigation all happen in one place.
					onSuccess(0, "加入成功", "");
				} else {
					onFail(0, "加入失败");
				}
			}

			@Override
			public void onError(NetCode netCode) {
				// Network errors reuse onFail, so the dialog is dismissed on every path.
				onFail(netCode.code, netCode.codeStr);
			}

			@Override
			protected void onSuccess(int code, String msg, String data) {
				dialog.dismiss();
				DDToast.showToast(getActivity(), msg);
				loadData();
				enterGroup(group.id, group.groupName);
			}

			@Override
			protected void onFail(int code, String msg) {
				DDToast.showToast(getActivity(), msg);
				dialog.dismiss();
			}
		});
	}

	private void enterGroup(String groupId, String groupName) {
		Uri uri = Uri.parse("rong://" + getActivity().getPackageName()).buildUpon().appendPath("conversation")
				.appendPath(RongIMClient.ConversationType.GROUP.getName().toLowerCase()).appendQueryParameter("targetId", groupId)
				.appendQueryParameter("title", groupName).build();
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * Shows the cached group list at once, then always asks the server. A successful reply
	 * overwrites both the cache and the adapter, so the list can change twice in one load.
	 */
	private void loadData() {
		String token = DDUserSharePreference.getSp().getToken();
		final String url = IMContext.URL_GROUP_LIST;
		DDCacheBean cacheBean = DDCacheUtils.readCache(db, url);
		if (cacheBean != null) {
			ArrayList<DDIMGroupInfo> list = (ArrayList<DDIMGroupInfo>) DDJsonUtils.parseList(cacheBean.getData(),
					DDIMGroupInfo.class);
			if (list != null) {
				mGroupListAdapter.clearData();
				mGroupListAdapter.appendData(list);
				group_list.showData(false);
				group_list.updateRefreshTime(cacheBean.getSavetime());
			}
		}

		RequestParams params = new RequestParams();
		params.put("app_id", DDConfig.appConfig.appInfo.id);
		params.put("accessToken", token);
		DDHttp.POST(url, params, new ArrayRCB<DDIMGroupInfo>() {

			@Override
			public void onSuccess(ArrayList<DDIMGroupInfo> ts) {
				// Stores the raw response under the list URL, which is the same key read above, so
				// the next load starts from this data.
				DDCacheUtils.saveCache(db, new DDCacheBean(url, getData()));
				mGroupListAdapter.clearData();
				mGroupListAdapter.appendData(ts);
				group_list.showData(true);
				group_list.updateRefreshTime("" + System.currentTimeMillis());
				// Republishes the groups to RongIM so conversation headers can resolve names and
				// avatars.
				IMContext.setGroupInfoProvider(ts);
			}

			@Override
			public void onError(NetCode netCode) {
				group_list.showFailure();
			}

			@Override
			protected void onFail(int code, String msg) {
				DDToast.showToast(mContext, msg);
				group_list.showFailure();
			}
		});
	}

	@Override
	public void onLoadData(ListViewLayout listView, boolean isRefresh) {
		loadData();
	}

	private BroadcastReceiver groupReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), IMContext.ACTION_GROUP_QUIT)) {
				// Goes through the list's own refresh, which ends up calling onLoadData and
				// loadData.
				group_list.onRefresh();
			}	
		}
	};
}
