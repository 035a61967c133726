// Stand-in for the IM cloud SDK (io.rong.imkit.fragment), which no registry serves: the conversation list.
package io.rong.imkit.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import io.rong.imkit.RongIM;
import io.rong.imkit.common.RongConst;
import io.rong.imkit.data.DBHelper;
import io.rong.imkit.demo.R;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationListFragment extends Fragment {
	private RongIMClient.ConversationType[] mTypes = {};
	private List<UIConversation> mList = new ArrayList<>();
	private final List<Map<String, String>> mRows = new ArrayList<>();
	private SimpleAdapter mAdapter;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload();
		}
	};

	/** 只列出这些类型的会话；不设时列出全部 */
	public void setConversationTypes(RongIMClient.ConversationType... types) {
		mTypes = types;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.im_conversation_list, container, false);
		ListView listView = (ListView) view.findViewById(R.id.im_conversation_list);
		listView.setEmptyView(view.findViewById(R.id.im_empty));
		mAdapter = new SimpleAdapter(getActivity(), mRows, android.R.layout.simple_list_item_2, new String[]{"name", "text"},
				new int[]{android.R.id.text1, android.R.id.text2});
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openConversation(mList.get(position));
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
		reload();
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	/** 打开会话：rong://<包名>/conversation/<类型>?targetId=&title= */
	private void openConversation(UIConversation c) {
		Uri uri = Uri.parse("rong://" + getActivity().getPackageName()).buildUpon().appendPath("conversation")
				.appendPath(c.getConversationType().getName().toLowerCase()).appendQueryParameter("targetId", c.getTargetId())
				.appendQueryParameter("title", RongIM.getConversationTitle(c.getConversationType(), c.getTargetId())).build();
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/** 按本地库的顺序（置顶在前，新的在前）列出会话：标题、未读数、最后一条消息 */
	protected void reload() {
		if (mAdapter == null)
			return;
		mList = DBHelper.getInstance().getConversationList(mTypes);
		mRows.clear();
		for (UIConversation c : mList) {
			Map<String, String> row = new HashMap<>();
			String name = RongIM.getConversationTitle(c.getConversationType(), c.getTargetId());
			row.put("name", (c.isTop() ? "[置顶] " : "") + name + (c.getUnreadCount() > 0 ? " (" + c.getUnreadCount() + ")" : ""));
			row.put("text", c.getLatestMessage() == null ? "" : String.valueOf(c.getLatestMessage().getContent()));
			mRows.add(row);
		}
		mAdapter.notifyDataSetChanged();
	}
}
