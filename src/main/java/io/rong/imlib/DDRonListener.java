package io.rong.imlib;

/**
 * 连接状态的转发：放在 IM 库的包里，以调用 RongIMClient 的包内入口。
 */
public class DDRonListener {

	/**
	 * Must stay in io.rong.imlib, or it loses access to RongIMClient.onConnectionStatus.
	 */
	public static void onChange(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
		RongIMClient.onConnectionStatus(status);
	}
}
