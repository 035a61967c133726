package com.alsavo.app.im;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.RequestCallBack;
import com.alsavo.app.im.model.DDIMGroupDetail;
import com.alsavo.app.im.model.DDIMUserInfo;
import com.alsavo.app.im.widget.GroupUserItem;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ResultBean;
import com.alsavo.ui.activity.DDBaseActivity;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.listview.ViewHolderDelegate;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;

import io.rong.imkit.demo.R;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;

public class GroupUsersActivity extends DDBaseActivity implements DataLoadListener<ListViewLayout> {
	@InjectByName
	private ListViewLayout lv_group_users;
	private DataAdapter listAdapter;
	private String groupId;
	private View.OnClickListener clickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dd_group_user_list);
		Injection.init(this);
		// groupId comes from the launching intent and is also used to build the cache key, so each
		// group keeps its own cached member list.
		groupId = getIntent().getStringExtra("groupId");
		listAdapter = new DataAdapter(new ViewHolderDelegate() {
			@Override
			public ViewHolder getItemView() {
				return new GroupUserItem(clickListener);
			}
		});
		lv_group_users.setListLoadCall(this);
		lv_group_users.setProgressBarColor(IMMainFragment.getThemeColor());
		lv_group_users.getListView().setAdapter(listAdapter);
		lv_group_users.getListView().setPullLoadEnable(false);
		lv_group_users.firstLoad();
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final DDIMUserInfo user = (DDIMUserInfo) v.getTag();
				Uri uri = Uri.parse("rong://" + getPackageName()).buildUpon().appendPath("conversation")
						.appendPath(RongIMClient.ConversationType.PRIVATE.getName().toLowerCase()).appendQueryParameter("targetId", user.userId)
						.appendQueryParameter("title", user.userName).build();
				// Finishes every activity registered with IMContext before opening the private
				// chat, then this screen, so the new conversation is not stacked on the old ones.
				IMContext.finishAll();
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				GroupUsersActivity.this.finish();
			}
		};
	}

	@Override
	protected void initActionBar() {
		actionBar.setBackgroundColor(IMMainFragment.getThemeColor());
		actionBar.setTitle("群组成员");
		actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
	}

	@Override
	public void onLoadData(ListViewLayout listView, boolean isRefresh) {
		String url = IMContext.URL_GROUP_DETAIL;
		// The cache key is the detail URL with groupId appended, so members of different groups
		// never overwrite each other.
		final String dbUrl = url + groupId;
		final String myId = DDUserSharePreference.getSp().getUser().memberId;
		DDCacheBean cacheBean = DDCacheUtils.readCache(db, dbUrl);
		if (cacheBean != null) {
			DDIMGroupDetail detail = IMContext.parseGroupDetail(cacheBean.getData());
			if (detail != null && detail.getUserList() != null) {
				listAdapter.clearData();
				listAdapter.appendData(checkGroupUser(detail.getUserList(), myId));
				lv_group_users.updateRefreshTime(cacheBean.getSavetime());
				lv_group_users.showData(false);
			}
		}

		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		DDHttp.POST(url, params, new RequestCallBack<String>() {

			@Override
			public void onResponse(String data) {
				ResultBean result = new ResultBean(data);
				if (result.code == NetCode.RESULT_OK.code) {
					// The response is cached only when the code is OK, so a failed request keeps
					// the previous member list.
					DDCacheUtils.saveCache(db, new DDCacheBean(dbUrl, result.data));
					DDIMGroupDetail detail = IMContext.parseGroupDetail(result.data);
					onSuccess(detail);
				} else {
					onFail(0, "获取群组成员失败");
				}
			}

			@Override
			public void onError(NetCode netCode) {
				lv_group_users.showFailure();
			}

			private void onSuccess(DDIMGroupDetail groupDetail) {
				if (groupDetail != null && groupDetail.getUserList() != null) {
					listAdapter.clearData();
					listAdapter.appendData(checkGroupUser(groupDetail.getUserList(), myId));
					lv_group_users.updateRefreshTime("" + System.currentTimeMillis());
					// Registers the members so RongIM can show their names and avatars in chats.
					IMContext.addUserInfo(groupDetail.getUserList());
				}
				// Called even when the detail has no users, so the loading state still ends.
				lv_group_users.showData(true);
			}

			@Override
			protected void onFail(int code, String msg) {
				DDToast.showToast(mContext, msg);
				lv_group_users.showFailure();
			}
		});
	}

	/**
	 * 从成员列表中移除当前用户
	 */
	private ArrayList<DDIMUserInfo> checkGroupUser(ArrayList<DDIMUserInfo> list, String myId) {
		// Removes only the first entry matching myId and changes the passed list in place; later
		// duplicates stay. A null myId matches only a null userId.
		for (int i = 0; i < list.size(); i++) {
			if (TextUtils.equals(myId, list.get(i).userId)) {
				 list.remove(i);
				 break;
			 }
		}
		return list;
	}
}
