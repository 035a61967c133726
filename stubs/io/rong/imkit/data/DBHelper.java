// Stand-in for the IM cloud SDK (io.rong.imkit.data), which no registry serves: the local store of conversations and messages, in memory.
package io.rong.imkit.data;

import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class DBHelper {
	private static DBHelper self;
	private final LinkedHashMap<String, UIConversation> conversations = new LinkedHashMap<>();
	private final HashMap<String, List<RongIMClient.Message>> messages = new HashMap<>();
	private final HashMap<String, RongIMClient.ConversationNotificationStatus> notifyStatus = new HashMap<>();
	private int lastId;
	private long lastTime;

	public static synchronized DBHelper getInstance() {
		if (self == null)
			self = new DBHelper();
		return self;
	}

	/** 换一个空的库（RongIM.init 在新的应用进程里调用） */
	public static synchronized void reset() {
		self = new DBHelper();
	}

	private static String key(RongIMClient.ConversationType type, String targetId) {
		return type + ":" + targetId;
	}

	/** 没有该会话时返回 null */
	public synchronized UIConversation getConversation(RongIMClient.ConversationType type, String targetId) {
		return conversations.get(key(type, targetId));
	}

	private UIConversation obtain(RongIMClient.ConversationType type, String targetId) {
		UIConversation c = conversations.get(key(type, targetId));
		if (c == null) {
			c = new UIConversation();
			c.setConversationType(type);
			c.setTargetId(targetId);
			conversations.put(key(type, targetId), c);
		}
		return c;
	}

	/** 所有会话（types 为空时）或指定类型的会话：置顶在前，新的在前 */
	public synchronized List<UIConversation> getConversationList(RongIMClient.ConversationType... types) {
		List<UIConversation> list = new ArrayList<>();
		for (UIConversation c : conversations.values()) {
			if (types == null || types.length == 0 || Arrays.asList(types).contains(c.getConversationType()))
				list.add(c);
		}
		Collections.sort(list, new Comparator<UIConversation>() {
			@Override
			public int compare(UIConversation a, UIConversation b) {
				if (a.isTop() != b.isTop())
					return a.isTop() ? -1 : 1;
				return Long.compare(b.getSentTime(), a.getSentTime());
			}
		});
		return list;
	}

	/** 会话的消息，旧的在前 */
	public synchronized List<RongIMClient.Message> getMessages(RongIMClient.ConversationType type, String targetId) {
		List<RongIMClient.Message> list = messages.get(key(type, targetId));
		return list == null ? new ArrayList<RongIMClient.Message>() : new ArrayList<>(list);
	}

	/** 存入一条消息（read 为 false 时算未读），并建立或更新它的会话 */
	public synchronized RongIMClient.Message insertMessage(RongIMClient.Message msg, boolean read) {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		msg.setMessageId(++lastId);
		String k = key(msg.getConversationType(), msg.getTargetId());
		if (!messages.containsKey(k))
			messages.put(k, new ArrayList<RongIMClient.Message>());
		messages.get(k).add(msg);
		UIConversation c = obtain(msg.getConversationType(), msg.getTargetId());
		c.setLatestMessage(msg);
		c.setSentTime(lastTime);
		if (!read)
			c.setUnreadCount(c.getUnreadCount() + 1);
		return msg;
	}

	public synchronized void markRead(RongIMClient.ConversationType type, String targetId) {
		UIConversation c = getConversation(type, targetId);
		if (c != null)
			c.setUnreadCount(0);
	}

	public synchronized int getTotalUnreadCount() {
		int n = 0;
		for (UIConversation c : conversations.values())
			n += c.getUnreadCount();
		return n;
	}

	public synchronized boolean clearMessages(RongIMClient.ConversationType type, String targetId) {
		messages.remove(key(type, targetId));
		UIConversation c = getConversation(type, targetId);
		if (c != null) {
			c.setLatestMessage(null);
			c.setUnreadCount(0);
		}
		return true;
	}

	/** 置顶或取消置顶；会话不存在时先建立 */
	public synchronized boolean setTop(RongIMClient.ConversationType type, String targetId, boolean top) {
		obtain(type, targetId).setTop(top);
		return true;
	}

	public synchronized void removeConversation(RongIMClient.ConversationType type, String targetId) {
		conversations.remove(key(type, targetId));
		messages.remove(key(type, targetId));
	}

	public synchronized RongIMClient.ConversationNotificationStatus getNotificationStatus(RongIMClient.ConversationType type, String targetId) {
		RongIMClient.ConversationNotificationStatus s = notifyStatus.get(key(type, targetId));
		return s == null ? RongIMClient.ConversationNotificationStatus.NOTIFY : s;
	}

	public synchronized void setNotificationStatus(RongIMClient.ConversationType type, String targetId, RongIMClient.ConversationNotificationStatus status) {
		notifyStatus.put(key(type, targetId), status);
	}
}
