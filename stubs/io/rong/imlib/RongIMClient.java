// Stand-in for the IM cloud SDK (io.rong.imlib), which no registry serves: the types the app uses.
package io.rong.imlib;

import android.os.Parcelable;

public class RongIMClient {

	private static ConnectionStatusListener sStatusListener;
	private static ConnectionStatusListener.ConnectionStatus sStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;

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

	public static class Group {
		private String id, name, portraitUrl;

		public Group(String id, String name, String portraitUrl) {
			this.id = id;
			this.name = name;
			this.portraitUrl = portraitUrl;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPortraitUrl() {
			return portraitUrl;
		}
	}

	public static class UserInfo {
		private String userId, name, portraitUrl;

		public UserInfo(String userId, String name, String portraitUrl) {
			this.userId = userId;
			this.name = name;
			this.portraitUrl = portraitUrl;
		}

		public String getUserId() {
			return userId;
		}

		public String getName() {
			return name;
		}

		public String getPortraitUrl() {
			return portraitUrl;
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

	/** 一条消息：会话、发送者、内容；id 与时间由本地库写入时给出 */
	public static class Message {
		private ConversationType conversationType;
		private String targetId, senderUserId;
		private MessageContent content;
		private int messageId;
		private long sentTime;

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

		public long getSentTime() {
			return sentTime;
		}

		public void setSentTime(long sentTime) {
			this.sentTime = sentTime;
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
			TOKEN_INCORRECT, UNKNOWN
		}

		void onSuccess(String userId);

		void onError(ErrorCode errorCode);
	}

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			CONNECTED, DISCONNECTED
		}

		void onChanged(ConnectionStatus status);
	}

	public static void setConnectionStatusListener(ConnectionStatusListener listener) {
		sStatusListener = listener;
	}

	public static ConnectionStatusListener.ConnectionStatus getConnectionStatus() {
		return sStatus;
	}

	/** 本包内的入口（DDRonListener）：记下连接状态并通知监听器 */
	static void onConnectionStatus(ConnectionStatusListener.ConnectionStatus status) {
		sStatus = status;
		if (sStatusListener != null)
			sStatusListener.onChanged(status);
	}
}
