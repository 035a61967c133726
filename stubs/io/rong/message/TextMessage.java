// Stand-in for the IM cloud SDK (io.rong.message), which no registry serves: a text message.
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.RongIMClient;

/**
 * Text message whose list text is its content, so a null content gives null text.
 */
public class TextMessage extends RongIMClient.MessageContent {
	private String content;

	public TextMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String getObjectName() {
		return "RC:TxtMsg";
	}

	@Override
	public String toString() {
		return content;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
	}

	public static final Parcelable.Creator<TextMessage> CREATOR = new Parcelable.Creator<TextMessage>() {
		public TextMessage createFromParcel(Parcel in) {
			return new TextMessage(in.readString());
		}

		public TextMessage[] newArray(int size) {
			return new TextMessage[size];
		}
	};
}
