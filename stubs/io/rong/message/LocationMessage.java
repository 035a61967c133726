// Stand-in for the IM cloud SDK (io.rong.message), which no registry serves: a location message.
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.RongIMClient;

/**
 * Location message of latitude, longitude and address text, which the parcel writes in the same
 * order that CREATOR reads them.
 */
public class LocationMessage extends RongIMClient.MessageContent {
	private double lat, lng;
	private String poi;

	public LocationMessage(double lat, double lng, String poi) {
		this.lat = lat;
		this.lng = lng;
		this.poi = poi;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	/** 地址文字 */
	public String getPoi() {
		return poi;
	}

	@Override
	public String getObjectName() {
		return "RC:LBSMsg";
	}

	@Override
	public String toString() {
		return "[位置] " + poi;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		dest.writeString(poi);
	}

	public static final Parcelable.Creator<LocationMessage> CREATOR = new Parcelable.Creator<LocationMessage>() {
		public LocationMessage createFromParcel(Parcel in) {
			return new LocationMessage(in.readDouble(), in.readDouble(), in.readString());
		}

		public LocationMessage[] newArray(int size) {
			return new LocationMessage[size];
		}
	};
}
