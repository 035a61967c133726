// Stand-in for the IM cloud SDK (io.rong.imkit.model), which no registry serves: one conversation of the local store.
package io.rong.imkit.model;

import io.rong.imlib.RongIMClient;

/**
 * Plain holder of one conversation's target, type, pin flag, last-message time, unread count and
 * latest message, with no other behavior.
 */
public class UIConversation {
	private String targetId;
	private RongIMClient.ConversationType conversationType;
	private boolean top;
	private long sentTime;
	private int unreadCount;
	private RongIMClient.Message latestMessage;

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public RongIMClient.ConversationType getConversationType() {
		return conversationType;
	}

	public void setConversationType(RongIMClient.ConversationType conversationType) {
		this.conversationType = conversationType;
	}

	public boolean isTop() {
		return top;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	/** 最后一条消息的时间（排序用） */
	public long getSentTime() {
		return sentTime;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	/** 最后一条消息，清空后为 null */
	public RongIMClient.Message getLatestMessage() {
		return latestMessage;
	}

	public void setLatestMessage(RongIMClient.Message latestMessage) {
		this.latestMessage = latestMessage;
	}
}
