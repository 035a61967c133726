/*
 * Group list screen: it loads the shared main layout, adds a DDConversationGroupListFragment into
 * root_view when there is no saved state, and gives the action bar the IM theme colour, the fixed
 * title 我的群组 and a back action view.
 */
package com.alsavo.app.im;

import android.os.Bundle;

import com.alsavo.ui.activity.DDBaseActivity;

import io.rong.imkit.demo.R;

public class ChatGroupListActivity extends DDBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dd_main_layout);
        // The fragment is added on the first create only; a recreated activity gets it restored.
        if (savedInstanceState == null) {
            DDConversationGroupListFragment chatGroupFragment=new DDConversationGroupListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.root_view, chatGroupFragment).commit();
        }
    }

    @Override
    protected void initActionBar() {
        actionBar.setBackgroundColor(IMMainFragment.getThemeColor());
        actionBar.setTitle("我的群组");
        actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
    }
}
