/*
 * Subscription preferences in the store named dd-subscription. Each hidden module is a key equal
 * to its id, so getAll().keySet() gives the hidden set.
 */
package com.alsavo.ui.context;

import com.alsavo.context.DDSharePreference;

/** 订阅: 关掉的模块以其 id 为键保存(save/remove), 首页不显示这些模块 */
public class DDSubscriptionSharePreference extends DDSharePreference {
	private static DDSubscriptionSharePreference sharePreference;

	/**
	 * Created on the first call and shared afterwards.
	 */
	public static DDSubscriptionSharePreference getSp() {
		if (sharePreference == null) {
			sharePreference = new DDSubscriptionSharePreference();
		}
		return sharePreference;
	}

	public DDSubscriptionSharePreference() {
		NAME = "dd-subscription";
	}
}
