/*
 * Chat screen whose conversation comes from the intent's data URI rather than extras: title and
 * targetId are query parameters and the conversation type is the last path segment. It adds a
 * ChattingFragment when there is no saved state and shows a settings menu only for group
 * conversations. It opens ChatSettingActivity for a result with targetId and type, and closes
 * itself when that screen reports that the group was quit.
 */
package com.alsavo.app.im;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alsavo.ui.activity.DDBaseActivity;

import io.rong.imkit.demo.R;

public class ChattingActivity extends DDBaseActivity {
    private String title;
    private String targetId;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dd_main_layout);
        // The intent must carry a data URI; e.g. a path ending in the segment "x" with query
        // "?title=A&targetId=7" yields title "A", targetId "7" and type "x".
        Uri uri = getIntent().getData();
        title = uri.getQueryParameter("title");
        targetId = uri.getQueryParameter("targetId");
        type = uri.getLastPathSegment();
        actionBar.setTitle(title);
        if (TextUtils.equals(type, IMContext.TYPE_GROUP)) {
            // Menu id 2 is the one onMenuClick handles to open the settings screen.
            actionBar.addMenu(2, getActionView(R.drawable.navbar_setting_selector));
        }
        IMContext.addActivity(this);
        if (savedInstanceState == null) {
            ChattingFragment chatting = new ChattingFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.root_view, chatting).commit();
        }
    }

    @Override
    protected void initActionBar() {
        actionBar.setBackgroundColor(IMMainFragment.getThemeColor());
        actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
    }

    @Override
    public void onMenuClick(int mid, View v) {
        super.onMenuClick(mid, v);
        switch (mid) {
            case 2:
                Intent chatSetting = new Intent(this, ChatSettingActivity.class);
                chatSetting.putExtra("targetId", targetId);
                // ChatSettingFragment upper-cases type for ConversationType.valueOf, so the path
                // segment has to name a conversation type.
                chatSetting.putExtra("type", type);
                // ChatSettingFragment sets RESULT_GROUP_QUIT after leaving a group.
                startActivityForResult(chatSetting, IMContext.REQUEST_GROUP);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a plain back press from settings, keeps the chat open.
        if (requestCode == IMContext.REQUEST_GROUP && resultCode == IMContext.RESULT_GROUP_QUIT) {
            finish();
        }
    }
}
