// Stand-in for the ShareSDK social sign-in SDK (cn.sharesdk), which no registry serves.
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
