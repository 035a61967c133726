/*
 * A test host screen that inflates the main layout and adds one IMMainFragment to root_view,
 * passing it the DDConfig.menu.more module as a serializable "module" argument. Both DDHomeEvent
 * callbacks are empty, so left and right module clicks do nothing here.
 */
package com.alsavo.app.im.test;

import android.os.Bundle;

import com.alsavo.app.im.IMMainFragment;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.interfaces.DDHomeEvent;
import com.alsavo.ui.base.DDBaseMainActivity;

import io.rong.imkit.demo.R;

public class MainChatActivity extends DDBaseMainActivity implements
		DDHomeEvent {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dd_main_layout);
		IMMainFragment chatMainFragment = new IMMainFragment();
		DDModule module = DDConfig.menu.more;
		Bundle args = new Bundle();
		args.putSerializable("module", module);
		chatMainFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.root_view, chatMainFragment).commit();
	}

	@Override
	public void moduleLeftClick() {
	}

	@Override
	public void moduleRightClick() {

	}

}
