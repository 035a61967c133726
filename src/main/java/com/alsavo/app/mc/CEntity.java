package com.alsavo.app.mc;

/** 上传进度与完成的回调 (CustomMultipartEntity, CThread 用) */
public class CEntity {

	public interface ProgressListener {
		/** num: 已发送的总字节数 */
		void transferred(long num);
	}

	/**
	 * A single no-argument method, so it can be written as a lambda.
	 */
	public interface CompleteListener {
		void complete();
	}
}
