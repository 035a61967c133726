// Stand-in for the IM cloud SDK (io.rong.message), which no registry serves: a picture message.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.RongIMClient;

/**
 * Picture message carrying local and remote URIs, which the parcel writes in the same order that
 * CREATOR reads them back.
 */
public class ImageMessage extends RongIMClient.MessageContent {
	private Uri localUri, remoteUri;

	public ImageMessage(Uri localUri, Uri remoteUri) {
		this.localUri = localUri;
		this.remoteUri = remoteUri;
	}

	public Uri getLocalUri() {
		return localUri;
	}

	public Uri getRemoteUri() {
		return remoteUri;
	}

	@Override
	public String getObjectName() {
		return "RC:ImgMsg";
	}

	@Override
	public String toString() {
		return "[图片]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(localUri, flags);
		dest.writeParcelable(remoteUri, flags);
	}

	public static final Parcelable.Creator<ImageMessage> CREATOR = new Parcelable.Creator<ImageMessage>() {
		public ImageMessage createFromParcel(Parcel in) {
			return new ImageMessage((Uri) in.readParcelable(Uri.class.getClassLoader()), (Uri) in.readParcelable(Uri.class.getClassLoader()));
		}

		public ImageMessage[] newArray(int size) {
			return new ImageMessage[size];
		}
	};
}
