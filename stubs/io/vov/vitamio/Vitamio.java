// Stand-in for the Vitamio video library (io.vov.vitamio), which no registry serves; the platform player does the work.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
	/** 平台播放器无需解压解码库 */
	public static boolean isInitialized(Context context) {
		return true;
	}

	public static boolean initialize(Context context) {
		return true;
	}
}
