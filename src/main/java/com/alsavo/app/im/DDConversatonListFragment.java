/*
 * Lists all conversations and, on creation, starts message receiving through IMContext, but only
 * when a RongIM instance already exists.
 */
package com.alsavo.app.im;

import android.os.Bundle;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;

/**
 * IM 首页的“会话”页：列出所有会话，点击打开聊天。
 */
public class DDConversatonListFragment extends ConversationListFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// IMMainFragment 已初始化 RongIM；在这里挂上接收监听，收到消息即广播未读数
		if (RongIM.getInstance() != null)
			IMContext.getInstance().receiveMessage();
	}
}
