package com.alsavo.app.base;

import com.alsavo.ui.R;
import com.alsavo.ui.activity.DDBaseActivity;

/**
 * Base of the user screens and FavoriteActivity: a back button; subclasses set the title.
 */
public class BaseActivity extends DDBaseActivity {

	/**
	 * Subclasses call super first, then set their own title.
	 */
	@Override
	protected void initActionBar() {
		actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
	}
}
