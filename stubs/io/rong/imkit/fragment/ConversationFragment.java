// Stand-in for the IM cloud SDK (io.rong.imkit.fragment), which no registry serves: the conversation screen (messages, text input, location).
package io.rong.imkit.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imkit.common.RongConst;
import io.rong.imkit.data.DBHelper;
import io.rong.imkit.demo.R;
import io.rong.imlib.RongIMClient;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationFragment extends ActionBaseFrament {
	protected RongIMClient.ConversationType mConversationType;
	protected String mTargetId;
	private List<RongIMClient.Message> mMessages = new ArrayList<>();
	private final List<Map<String, String>> mRows = new ArrayList<>();
	private SimpleAdapter mAdapter;
	private ListView mListView;
	private EditText mInput;

	/** 设置清空、收到或发出消息后重新读出 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload();
		}
	};

	/** 要显示的会话，在 onCreateView 之前设置 */
	public void setConversation(RongIMClient.ConversationType type, String targetId) {
		mConversationType = type;
		mTargetId = targetId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.im_conversation, container, false);
		mListView = (ListView) view.findViewById(R.id.im_message_list);
		mInput = (EditText) view.findViewById(R.id.im_input);
		mAdapter = new SimpleAdapter(getActivity(), mRows, android.R.layout.simple_list_item_2, new String[]{"name", "text"},
				new int[]{android.R.id.text1, android.R.id.text2});
		mListView.setAdapter(mAdapter);
		// 点击消息交给会话行为监听器
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
				if (listener != null)
					listener.onClickMessage(getActivity(), mMessages.get(position));
			}
		});
		view.findViewById(R.id.im_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mInput.getText().toString().trim();
				if (!TextUtils.isEmpty(text)) {
					mInput.setText("");
					send(new TextMessage(text));
				}
			}
		});
		View location = view.findViewById(R.id.im_location);
		location.setVisibility(RongIM.getLocationProvider() == null ? View.GONE : View.VISIBLE);
		location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RongIM.getLocationProvider().onStartLocation(getActivity(), new RongIM.LocationProvider.LocationCallback() {
					@Override
					public void onSuccess(LocationMessage message) {
						send(message);
					}

					@Override
					public void onFailure(String msg) {
						Toast.makeText(v.getContext(), msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		IntentFilter filter = new IntentFilter(RongConst.BROADCAST.ACTION_MESSAGE_CHANGED);
		filter.addAction(RongConst.BROADCAST.ACTION_BUNDLE_IO_RONG_IMKIT_CONVERSATION_SETTING);
		getActivity().registerReceiver(mReceiver, filter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setCurrentCoversationTargetId(mTargetId);
		reload();
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	private void send(RongIMClient.MessageContent content) {
		RongIM.getInstance().sendMessage(mConversationType, mTargetId, content);
		reload();
	}

	/** 读出会话的消息（旧的在前）并标为已读 */
	protected void reload() {
		if (mListView == null)
			return;
		DBHelper.getInstance().markRead(mConversationType, mTargetId);
		mMessages = DBHelper.getInstance().getMessages(mConversationType, mTargetId);
		String myId = RongIM.getInstance() == null ? null : RongIM.getInstance().getCurrentUserId();
		mRows.clear();
		for (RongIMClient.Message msg : mMessages) {
			Map<String, String> row = new HashMap<>();
			row.put("name", TextUtils.equals(myId, msg.getSenderUserId()) ? "我" : RongIM.getUserName(msg.getSenderUserId()));
			row.put("text", String.valueOf(msg.getContent()));
			mRows.add(row);
		}
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mRows.size() - 1);
	}
}
