/*
 * Hosts ChatSettingFragment in the shared main layout: it passes itself to IMContext.addActivity,
 * adds the fragment when there is no saved state, and gives the action bar the IM theme colour and
 * a back action view. The fragment reads the targetId and type extras from this activity's intent,
 * so callers must supply both.
 */
package com.alsavo.app.im;

import android.os.Bundle;

import com.alsavo.ui.activity.DDBaseActivity;

import io.rong.imkit.demo.R;

public class ChatSettingActivity extends DDBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dd_main_layout);
        IMContext.addActivity(this);
        // Like ChattingActivity, the fragment is added on the first create only; a recreated
        // activity gets it restored.
        if (savedInstanceState == null) {
            ChatSettingFragment chatSetting=new ChatSettingFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.root_view, chatSetting).commit();
        }
    }

    @Override
    protected void initActionBar() {
        actionBar.setBackgroundColor(IMMainFragment.getThemeColor());
        actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
    }
}
