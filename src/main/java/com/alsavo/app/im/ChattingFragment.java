/*
 * Opens the conversation named by the host activity's intent data, once the base fragment has been
 * created.
 */
package com.alsavo.app.im;

import android.net.Uri;
import android.os.Bundle;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;

/**
 * 聊天界面：会话取自宿主的 rong:// URI，最后一段是会话类型，query 里是 targetId。
 */
public class ChattingFragment extends ConversationFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getActivity().getIntent().getData();
		// The path segment is upper-cased into an enum name, so "group" becomes GROUP; a segment
		// that matches no type makes valueOf throw.
		setConversation(RongIMClient.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase()), uri.getQueryParameter("targetId"));
	}
}
