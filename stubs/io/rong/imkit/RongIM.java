// Stand-in for the IM cloud SDK (io.rong.imkit), which no registry serves: entry point, providers and the local message flow.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imkit.common.RongConst;
import io.rong.imkit.data.DBHelper;
import io.rong.imlib.RongIMClient;
import io.rong.message.LocationMessage;

public class RongIM {
	static Context sContext;
	private static RongIM self;
	private static GetGroupInfoProvider sGroupInfoProvider;
	private static GetUserInfoProvider sUserInfoProvider;
	private static LocationProvider sLocationProvider;
	private static ConversationBehaviorListener sBehaviorListener;
	private OnReceiveMessageListener mReceiveListener;
	private String mUserId;

	/** 保存 Context；换了应用（新的进程）时从空的本地库开始 */
	public static void init(Context context, String appKey, int notificationIconRes) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (self == null || sContext != app) {
			self = new RongIM();
			DBHelper.reset();
		}
		sContext = app;
	}

	/** 未 init 时为 null */
	public static RongIM getInstance() {
		return self;
	}

	/** token 形如 "rc:<memberId>:<random>"；在主线程回调 onSuccess(memberId)，读不出时 TOKEN_INCORRECT */
	public static void connect(String token, final RongIMClient.ConnectCallback callback) {
		String[] parts = token == null ? new String[0] : token.split(":");
		final String userId = parts.length >= 3 && "rc".equals(parts[0]) && parts[1].length() > 0 ? parts[1] : null;
		if (userId != null && self != null)
			self.mUserId = userId;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (userId != null)
					callback.onSuccess(userId);
				else
					callback.onError(RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT);
			}
		});
	}

	public static void setGetGroupInfoProvider(GetGroupInfoProvider provider) {
		sGroupInfoProvider = provider;
	}

	public static void setGetUserInfoProvider(GetUserInfoProvider provider, boolean isCacheUserInfo) {
		sUserInfoProvider = provider;
	}

	public static void setLocationProvider(LocationProvider provider) {
		sLocationProvider = provider;
	}

	public static LocationProvider getLocationProvider() {
		return sLocationProvider;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		sBehaviorListener = listener;
	}

	public static ConversationBehaviorListener getConversationBehaviorListener() {
		return sBehaviorListener;
	}

	/** 用户名（用户信息提供者给出），没有时为 id */
	public static String getUserName(String userId) {
		RongIMClient.UserInfo user = sUserInfoProvider == null ? null : sUserInfoProvider.getUserInfo(userId);
		return user == null || TextUtils.isEmpty(user.getName()) ? userId : user.getName();
	}

	/** 会话标题：群组名或用户名，没有时为 id */
	public static String getConversationTitle(RongIMClient.ConversationType type, String targetId) {
		if (type == RongIMClient.ConversationType.PRIVATE)
			return getUserName(targetId);
		RongIMClient.Group group = sGroupInfoProvider == null ? null : sGroupInfoProvider.getGroupInfo(targetId);
		return group == null || TextUtils.isEmpty(group.getName()) ? targetId : group.getName();
	}

	public void setReceiveMessageListener(OnReceiveMessageListener listener) {
		mReceiveListener = listener;
	}

	/** connect 得到的用户 id，断开后为 null */
	public String getCurrentUserId() {
		return mUserId;
	}

	public int getTotalUnreadCount() {
		return DBHelper.getInstance().getTotalUnreadCount();
	}

	public void disconnect(boolean isReceivePush) {
		mUserId = null;
	}

	/** 退出群组：删掉该群组的会话；未连接时报错 */
	public void quitGroup(String groupId, OperationCallback callback) {
		if (mUserId == null) {
			callback.onError(OperationCallback.ErrorCode.UNKNOWN);
			return;
		}
		DBHelper.getInstance().removeConversation(RongIMClient.ConversationType.GROUP, groupId);
		changed();
		callback.onSuccess();
	}

	/** 发出一条消息：以已读存入本地库，会话移到最前 */
	public RongIMClient.Message sendMessage(RongIMClient.ConversationType type, String targetId, RongIMClient.MessageContent content) {
		RongIMClient.Message msg = DBHelper.getInstance().insertMessage(new RongIMClient.Message(type, targetId, mUserId, content), true);
		changed();
		return msg;
	}

	/** 收到消息的唯一入口：以未读存入本地库，再交给接收监听器 */
	public void deliver(RongIMClient.Message message) {
		DBHelper.getInstance().insertMessage(message, false);
		if (mReceiveListener != null)
			mReceiveListener.onReceived(message, 0);
		changed();
	}

	private void changed() {
		sContext.sendBroadcast(new Intent(RongConst.BROADCAST.ACTION_MESSAGE_CHANGED));
	}

	public interface GetGroupInfoProvider {
		RongIMClient.Group getGroupInfo(String groupId);
	}

	public interface GetUserInfoProvider {
		RongIMClient.UserInfo getUserInfo(String userId);
	}

	public interface LocationProvider {
		void onStartLocation(Context context, LocationCallback callback);

		interface LocationCallback {
			void onSuccess(LocationMessage message);

			void onFailure(String msg);
		}
	}

	public interface OnReceiveMessageListener {
		void onReceived(RongIMClient.Message message, int left);
	}

	/** 返回 true 表示已处理 */
	public interface ConversationBehaviorListener {
		boolean onClickUserPortrait(Context context, RongIMClient.ConversationType conversationType, RongIMClient.UserInfo user);

		boolean onClickMessage(Context context, RongIMClient.Message message);
	}

	public static abstract class OperationCallback {
		public enum ErrorCode {
			UNKNOWN
		}

		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}
}
