/*
 * Conversation list whose type filter is set to groups in the constructor, so it shows only group
 * conversations.
 */
package com.alsavo.app.im;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;

/**
 * “我的群组”：只列出群组会话。
 */
public class DDConversationGroupListFragment extends ConversationListFragment {

	public DDConversationGroupListFragment() {
		setConversationTypes(RongIMClient.ConversationType.GROUP);
	}
}
