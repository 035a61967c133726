/*
 * Reports one location to the listener on the main thread. A new thread picks the newest
 * last-known fix from the GPS and network providers. It fills a BDLocation with that fix's
 * coordinates and, when Geocoder finds an address, its first address line, then posts the result.
 * With no fix, only the empty address is set.
 */
package com.alsavo.loc;

import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.alsavo.ui.context.DDUIApplication;
import com.baidu.location.BDLocation;

/**
 * 一次定位: 取系统 GPS/网络 的最近位置, 地址取自 Geocoder(没有时为经纬度); 没有位置时地址为空
 */
public class GPS {

	public static void request(final OnGetLocation listener) {
		// Uses the application instance, so DDUIApplication must already have been created.
		final Context context = DDUIApplication.getApp();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			final BDLocation info = new BDLocation();
			info.setAddrStr("");
			Location location = lastKnown((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
			if (location != null) {
				info.setLatitude(location.getLatitude());
				info.setLongitude(location.getLongitude());
				// Fallback address text such as 31.2,121.4, kept if geocoding throws or finds
				// nothing.
				info.setAddrStr(location.getLatitude() + "," + location.getLongitude());
				try {
					// Geocoder lookups block and may use the network, and here that happens on the
					// worker thread.
					List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (list != null && list.size() > 0 && list.get(0).getMaxAddressLineIndex() >= 0) {
						info.setAddrStr(list.get(0).getAddressLine(0));
					}
				} catch (Exception e) {
				}
			}
			handler.post(() -> listener.getLocation(info));
		}).start();
	}

	private static Location lastKnown(LocationManager manager) {
		Location best = null;
		// Time alone decides, so a network fix newer than the GPS fix wins.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				// A missing permission or an unknown provider skips that provider instead of
				// failing the request.
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException | IllegalArgumentException e) {
			}
		}
		return best;
	}
}
