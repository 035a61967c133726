// Stand-in for the IM cloud SDK (io.rong.imlib), which no registry serves: the types the app uses.
package io.rong.imlib;

import android.os.Parcelable;

/**
 * Nests the conversation, notification, group, user, message and connection types the app uses,
 * each with only the members the app reads.
 */
public class RongIMClient {

	/** 会话类型；getName().toLowerCase() 是会话 URI 的最后一段 */
	public enum ConversationType {
		PRIVATE(1), GROUP(3);

		private final int value;

		ConversationType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name();
		}

		public static ConversationType setValue(int value) {
			for (ConversationType t : values()) {
				if (t.value == value)
					return t;
			}
			return PRIVATE;
		}
	}

	/** 会话的新消息提醒状态 */
	public enum ConversationNotificationStatus {
		DO_NOT_DISTURB(0), NOTIFY(1);

		private final int value;

		ConversationNotificationStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static ConversationNotificationStatus setValue(int value) {
			for (ConversationNotificationStatus s : values()) {
				if (s.value == value)
					return s;
			}
			return NOTIFY;
		}
	}

	/** 群组信息：列表只显示名字 */
	public static class Group {
		private final String name;

		/**
		 * Only the name is kept, and id and portraitUrl are dropped, unlike the SDK's Group, which
		 * stores them.
		 */
		public Group(String id, String name, String portraitUrl) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/** 用户信息：列表只显示名字 */
	public static class UserInfo {
		private final String name;

		public UserInfo(String userId, String name, String portraitUrl) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/** 消息内容的基类；toString() 是列表里显示的文字 */
	public static abstract class MessageContent implements Parcelable {
		public abstract String getObjectName();

		@Override
		public int describeContents() {
			return 0;
		}
	}

	/** 一条消息：会话、发送者、内容；id 由本地库写入时给出 */
	public static class Message {
		private ConversationType conversationType;
		private String targetId, senderUserId;
		private MessageContent content;
		private int messageId;

		public Message(ConversationType conversationType, String targetId, String senderUserId, MessageContent content) {
			this.conversationType = conversationType;
			this.targetId = targetId;
			this.senderUserId = senderUserId;
			this.content = content;
		}

		public String getObjectName() {
			return content == null ? null : content.getObjectName();
		}

		public MessageContent getContent() {
			return content;
		}

		public int getMessageId() {
			return messageId;
		}

		public void setMessageId(int messageId) {
			this.messageId = messageId;
		}

		public ConversationType getConversationType() {
			return conversationType;
		}

		public String getTargetId() {
			return targetId;
		}

		public String getSenderUserId() {
			return senderUserId;
		}
	}

	public interface ConnectCallback {
		enum ErrorCode {
			TOKEN_INCORRECT
		}

		void onSuccess(String userId);

		void onError(ErrorCode errorCode);
	}

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			CONNECTED
		}
	}

	/** 本包内的入口（DDRonListener）；应用不监听连接状态，无事可做 */
	static void onConnectionStatus(ConnectionStatusListener.ConnectionStatus status) {
	}
}
