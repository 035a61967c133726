package com.alsavo.app.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alsavo.app.im.model.DDIMGroupDetail;
import com.alsavo.app.im.model.DDIMGroupInfo;
import com.alsavo.app.im.model.DDIMUserInfo;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.utils.DDJsonUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.RongIM;
import io.rong.imkit.demo.R;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IMContext {

	public static final String URL_IM_TOKEN = DDConstants.API_HOST + "group/getToken";
	public static final String URL_GROUP_LIST = DDConstants.API_HOST + "group/list";
	public static final String URL_GROUP_QUIT = DDConstants.API_HOST + "group/quit";
	public static final String URL_GROUP_JOIN = DDConstants.API_HOST + "group/join";
	public static final String URL_GROUP_DETAIL = DDConstants.API_HOST + "group/detail";

	public static final String TYPE_GROUP = "group";
	public static final int REQUEST_GROUP = 1000;
	public static final int RESULT_GROUP_QUIT = 1001;
	public static final String ACTION_GROUP_QUIT = "com.hoge.android.group.quit";
	private Context mContext;
	private RongIM.LocationProvider.LocationCallback mLastLocationCallback;
	private static IMContext self;
	/**
	 * Static maps that RongIM providers read from; they are shared across the process and replaced
	 * or extended by the list and detail screens.
	 */
	private static HashMap<String, RongIMClient.Group> groupInfoMap;
	private static RongIM.GetGroupInfoProvider groupInfoProvider;
	private static HashMap<String, RongIMClient.UserInfo> userInfoMap;
	private static ArrayList<Activity> activityList;

	public IMContext() {
	}

	public IMContext(Context context) {
		mContext = context;
		// This constructor also becomes the singleton returned by getInstance.
		self = this;
	}

	public static IMContext getInstance() {
		// Lazily creates an instance without a Context; init must run before any method that uses
		// mContext.
		if (self == null) {
			self = new IMContext();
		}
		return self;
	}

	public void init(Context context, String appKey) {
		mContext = context;
		initImKit(context, appKey);
	}

	/**
	 * 初始化RongIM
	 * 
	 * @param appKey
	 *            RongIM的appKey
	 */
	private void initImKit(Context context, String appKey) {
		RongIM.init(context, appKey, R.drawable.ic_launcher);
		setLocationProvider();
		setUserInfoProvider();
	}

	public static void setGroupInfoProvider(ArrayList<DDIMGroupInfo> list) {
		// Replaces the whole map on each call, so groups missing from the latest list become
		// unknown to RongIM. Avatar URLs are built with the size argument 80.
		groupInfoMap = new HashMap<>(list.size());
		for (int i = 0; i < list.size(); i++) {
			DDIMGroupInfo info = list.get(i);
			RongIMClient.Group g = new RongIMClient.Group(info.id, info.groupName, info.avatar.getImageUrl(80));
			groupInfoMap.put(info.id, g);
		}
		groupInfoProvider = new RongIM.GetGroupInfoProvider() {

			@Override
			public RongIMClient.Group getGroupInfo(String groupId) {
				return groupInfoMap.get(groupId);
			}
		};
		RongIM.setGetGroupInfoProvider(groupInfoProvider);
	}

	public static void addUserInfo(List<DDIMUserInfo> list) {
		// Entries are added or overwritten by userId and never removed, so the map grows across
		// groups.
		if (userInfoMap == null) {
			userInfoMap = new HashMap<>();
		}
		for (int i = 0; i < list.size(); i++) {
			DDIMUserInfo info = list.get(i);
			RongIMClient.UserInfo user = new RongIMClient.UserInfo(info.userId, info.userName, info.userAvatar.getImageUrl(80));
			userInfoMap.put(info.userId, user);
		}
	}

	public static void addActivity(Activity activity) {
		if (activityList == null) {
			activityList = new ArrayList<>();
		}
		activityList.add(activity);
	}

	public static void finishAll() {
		if (activityList != null) {
			for (int i = 0; i < activityList.size(); i++) {
				activityList.get(i).finish();
			}
			// Clears the list after finishing, so activities must register again through
			// addActivity.
			activityList = null;
		}
	}

	/**
	 * 设置用户信息的提供者，供RongIM调用获取用户名称和头像信息。
	 * 
	 */
	private void setUserInfoProvider() {
		// Creates the map before the provider is registered, so the lookup below never runs on a
		// null map, even before any members are added.
		if (userInfoMap == null) {
			userInfoMap = new HashMap<>();
		}
		RongIM.setGetUserInfoProvider(new RongIM.GetUserInfoProvider() {

			@Override
			public RongIMClient.UserInfo getUserInfo(String userId) {
				return userInfoMap.get(userId);
			}
		}, false);
	}

	public static ArrayList<DDIMUserInfo> parseUserList(String data) {
		DDIMGroupDetail detail = parseGroupDetail(data);
		if (detail != null && detail.getUserList() != null) {
			return detail.getUserList();
		}
		// Returns null when there is no detail or the user list is empty.
		return null;
	}

	public static DDIMGroupDetail parseGroupDetail(String data) {
		// Each key is read separately from the JSON, so a response missing one key still fills the
		// other field; a missing key leaves that field as Gson returns it.
		DDIMGroupDetail detail = new DDIMGroupDetail();
		Gson gson = new GsonBuilder().create();
		detail.groupInfo = gson.fromJson(DDJsonUtils.parseJsonBykey(data, "group_info"), DDIMGroupInfo.class);
		detail.users = gson.fromJson(DDJsonUtils.parseJsonBykey(data, "users"), new TypeToken<List<DDIMUserInfo>>() {
		}.getType());
		return detail;
	}

	/**
	 * 设置地理位置提供者。
	 * 
	 */
	public void setLocationProvider() {
		RongIM.setLocationProvider(new RongIM.LocationProvider() {

			@Override
			public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback callback) {
				// Keeps the callback so LocationActivity can fetch it through
				// getLastLocationCallback and report the picked location.
				setLastLocationCallback(callback);
				context.startActivity(new Intent(context, LocationActivity.class));
			}
		});
	}

	public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
		return mLastLocationCallback;
	}

	public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback lastLocationCallback) {
		this.mLastLocationCallback = lastLocationCallback;
	}

	/**
	 * 设置接收消息的监听器。
	 *
	 */
	public void receiveMessage() {
		// Fails fast if RongIM was never initialised, instead of failing later inside the
		// listener.
		if (RongIM.getInstance() == null) {
			throw new RuntimeException("初始化异常");
		}
		RongIM.getInstance().setReceiveMessageListener(new RongIM.OnReceiveMessageListener() {

			@Override
			public void onReceived(RongIMClient.Message message, int left) {
				Log.d("DemoContext", "receviceMessage------------>:" + message.getObjectName());
                int unReadCount = RongIM.getInstance().getTotalUnreadCount();
                Log.d("DemoContext", "receviceMessage-----------getTotalUnreadCount->:" + unReadCount);

                Intent in = new Intent();
                in.setAction("send_noread_message");
                // Broadcasts the total unread count on the send_noread_message action so the other
                // screens can update their badges; this needs mContext set by init or the Context
                // constructor.
                in.putExtra("rongCloud", RongIM.getInstance().getTotalUnreadCount());
                mContext.sendBroadcast(in);
			}
		});
	}
}
