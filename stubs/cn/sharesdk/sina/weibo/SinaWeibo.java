// Stand-in for the ShareSDK social sign-in SDK (cn.sharesdk), which no registry serves.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
