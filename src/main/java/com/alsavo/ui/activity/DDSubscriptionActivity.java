/*
 * Builds one checkbox row per configured module, checked unless the module id is stored in the
 * subscription preferences. Unchecking stores the id with the title as value, and checking removes
 * it. Each change is written at once, so there is no separate save step.
 */
package com.alsavo.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.alsavo.base.R;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.ui.context.DDSubscriptionSharePreference;
import com.alsavo.ui.context.DDUIApplication;

import java.util.Set;

/**
 * 订阅：每个模块一个开关，关掉的模块id存入DDSubscriptionSharePreference，首页不再显示
 */
public class DDSubscriptionActivity extends DDBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nav_subscription_layout);
		LinearLayout list = (LinearLayout) findViewById(R.id.nav_module_list);
		// Read once when the screen opens, and after that each row keeps its own state.
		Set<String> hidden = DDSubscriptionSharePreference.getSp().getAll().keySet();
		for (final DDModule module : DDConfig.moduleList) {
			// Inflated without a parent, so the row root's own layout params are dropped and the
			// list's defaults apply.
			View row = DDUIApplication.getView(R.layout.nav_subscription_item);
			CheckBox cb = (CheckBox) row.findViewById(R.id.nav_module_check);
			cb.setText(module.title);
			cb.setTag(module.id);
			// The listener is attached after setChecked, so setting the initial state writes
			// nothing.
			cb.setChecked(!hidden.contains(module.id));
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						DDSubscriptionSharePreference.getSp().remove(module.id);
					} else {
						DDSubscriptionSharePreference.getSp().save(module.id, module.title);
					}
				}
			});
			list.addView(row);
		}
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle(getString(R.string.nav_subscription_title));
		actionBar.setActionView(getActionView(com.alsavo.ui.R.drawable.navbar_back_selector));
	}
}
