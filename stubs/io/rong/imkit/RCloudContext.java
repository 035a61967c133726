// Stand-in for the IM cloud SDK (io.rong.imkit), which no registry serves: the SDK's context singleton.
package io.rong.imkit;

public class RCloudContext {
	private static RCloudContext self;

	public static synchronized RCloudContext getInstance() {
		if (self == null)
			self = new RCloudContext();
		return self;
	}

	/** 初始化时给的 Context 的包名；还没初始化时为应用包名 */
	public String getPackageName() {
		return RongIM.sContext != null ? RongIM.sContext.getPackageName() : "com.hoge.android.app534";
	}

	/** 当前打开的会话：本地库不按它区分，不必记下 */
	public void setCurrentTargetId(String targetId) {
	}
}
