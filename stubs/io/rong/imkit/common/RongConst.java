// Stand-in for the IM cloud SDK (io.rong.imkit.common), which no registry serves: broadcast and action names.
package io.rong.imkit.common;

import io.rong.imkit.RCloudContext;

public class RongConst {

	public static class BROADCAST {
		/** 会话设置（置顶、清空）改变；与 ChatSettingFragment 的同名常量取值相同 */
		public static final String ACTION_BUNDLE_IO_RONG_IMKIT_CONVERSATION_SETTING = RCloudContext.getInstance().getPackageName() + ".action.bundle.io.rong.imkit.conversation.setting";
		/** 收到或发出消息后本地库改变 */
		public static final String ACTION_MESSAGE_CHANGED = "io.rong.imkit.action.message_changed";
		public static final String ACTION_SET_BLOCK_PUSH_STATUS = "io.rong.imkit.action.set_block_push_status";
		public static final String ACTION_GET_BLOCK_PUSH_STATUS = "io.rong.imkit.action.get_block_push_status";
	}
}
