// Stand-in for the IM cloud SDK (io.rong.imkit.fragment), which no registry serves: base of the SDK's fragments, carrying out actions on the local store.
package io.rong.imkit.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import io.rong.imkit.RCloudContext;
import io.rong.imkit.common.RongConst;
import io.rong.imkit.data.DBHelper;
import io.rong.imlib.RongIMClient;

public class ActionBaseFrament extends Fragment {

	/** sendAction 的结果回调 */
	public interface ActionCallback {
		void callback(Intent result);
	}

	/**
	 * 执行设置/读取会话提醒状态的 action，结果（"intent_api_operation_status"、"intent_statue_value"）
	 * 稍后在主线程交给 callback。
	 */
	protected void sendAction(Intent action, final ActionCallback callback) {
		RongIMClient.ConversationType type = RongIMClient.ConversationType.setValue(action.getIntExtra("intent_conversation_type", 0));
		String targetId = action.getStringExtra("target_id");
		final Intent result = new Intent(action.getAction());
		boolean ok = true;
		if (RongConst.BROADCAST.ACTION_SET_BLOCK_PUSH_STATUS.equals(action.getAction())) {
			boolean block = action.getBooleanExtra("intent_new_message_block", false);
			DBHelper.getInstance().setNotificationStatus(type, targetId, block ? RongIMClient.ConversationNotificationStatus.DO_NOT_DISTURB
					: RongIMClient.ConversationNotificationStatus.NOTIFY);
		} else if (!RongConst.BROADCAST.ACTION_GET_BLOCK_PUSH_STATUS.equals(action.getAction())) {
			ok = false;
		}
		result.putExtra("intent_api_operation_status", ok);
		if (ok)
			result.putExtra("intent_statue_value", DBHelper.getInstance().getNotificationStatus(type, targetId).getValue());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.callback(result);
			}
		});
	}

	public void rongHandleMessage(android.os.Message msg) {
	}

	public void setCurrentCoversationTargetId(String targetId) {
		RCloudContext.getInstance().setCurrentTargetId(targetId);
	}

	/** 返回 true 表示已处理返回键 */
	public boolean onBackPressed() {
		return false;
	}
}
