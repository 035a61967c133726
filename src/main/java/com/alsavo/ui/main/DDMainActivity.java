/*
 * Puts the home menu fragment in root_view, then swaps in a module's fragment on top of it. Each
 * swap goes onto the back stack under the module id, so the module's left action pops it and
 * brings the menu back. The right action does nothing.
 */
package com.alsavo.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alsavo.base.R;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.interfaces.DDHomeEvent;
import com.alsavo.ui.base.DDBaseMainActivity;

/**
 * 首页：菜单(DDMetroSlideMenu)，点击模块后在其上显示模块页，返回回到菜单
 */
public class DDMainActivity extends DDBaseMainActivity implements DDHomeEvent {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dd_main_layout);
		// Runs only on first creation; after a recreate the fragment manager restores the
		// fragment, and adding it again would stack a second menu.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.root_view, new DDMetroSlideMenu()).commit();
		}
	}

	/** 打开模块：按配置的类名创建模块页，模块放在参数"module"中 */
	public void switchModule(DDModule module) {
		Fragment fragment;
		try {
			// The named class must be a Fragment with a public no-argument constructor. Any
			// failure, whether the class is missing, cannot be created or has the wrong type,
			// becomes an IllegalStateException naming the class.
			fragment = (Fragment) Class.forName(module.fragment).newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("module fragment " + module.fragment, e);
		}
		Bundle args = new Bundle();
		// The target fragment reads its module back from the "module" argument.
		args.putSerializable("module", module);
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.root_view, fragment).addToBackStack(module.id).commit();
	}

	@Override
	public void moduleLeftClick() {
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void moduleRightClick() {
	}

}
