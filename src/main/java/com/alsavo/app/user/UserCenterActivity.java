/*
 * Shows the stored user's profile and offers profile editing, phone rebinding and logout. setData
 * reloads the user from shared preferences on every resume and closes the screen when no user is
 * stored. The user's type string selects the login label and icon. Logout removes the ShareSDK
 * account for the saved login platform, then clears the stored user data and closes the screen.
 */
package com.alsavo.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.alsavo.app.base.BaseActivity;
import com.alsavo.app.share.ShareUtils;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDAlert;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.hoge.android.app534.R;

public class UserCenterActivity extends BaseActivity {
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle("用户中心");
    }

    private DDUserBean user;
    @InjectByName
    private ImageView user_center_head_img, user_center_mark_img;
    /**
     * These views are filled by Injection.init(this) in onCreate, after the layout is set.
     */
    @InjectByName
    private TextView user_center_name_tv, user_center_mark_tv, user_center_bind_tel_tv, tv_memberid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_layout);
        Injection.init(this);
        ShareUtils.initShare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes changes saved on screens opened from here, such as the
        // edit or rebind screens, appear when the user returns.
        setData();
    }

    private void setData() {
        user = DDUserSharePreference.getSp().getUser();
        // With no stored user, for example after logout, there is nothing to show, so the screen
        // closes.
        if (user == null) {
            finish();
        } else {
            if (user.avatar != null)
                DDImageLoader.loadImage("" + user.avatar, user_center_head_img);
            user_center_name_tv.setText(user.nickName);
            tv_memberid.setText("(ID: " + user.memberName + " )");

            if (TextUtils.equals(user.type, "sina")) {// 新浪微博
                user_center_mark_tv.setText("通过新浪微博登录");
                user_center_mark_img.setImageResource(com.alsavo.ui.R.drawable.user_icon_info_weibo_2x);
            } else if (TextUtils.equals(user.type, "txweibo")) {// 腾讯微博
                user_center_mark_tv.setText("通过腾讯微博登录");
                user_center_mark_img.setImageResource(com.alsavo.ui.R.drawable.user_icon_info_tencent_2x);
            } else if (TextUtils.equals(user.type, "qq")) {// QQ
                user_center_mark_tv.setText("通过QQ登录");
                user_center_mark_img.setImageResource(com.alsavo.ui.R.drawable.user_icon_info_qq_2x);
            } else if (TextUtils.equals(user.type, "m2o")) {
                user_center_mark_tv.setText("普通注册登录");
                user_center_mark_img.setImageResource(com.alsavo.ui.R.color.transparent);
            } else {
                user_center_mark_tv.setText("通过手机号码登录");
                user_center_mark_img.setImageResource(com.alsavo.ui.R.color.transparent);
            }
            // The phone number is shown only when it is non-empty; otherwise the view keeps its
            // layout text.
            if (!TextUtils.isEmpty(user.mobile))
                user_center_bind_tel_tv.setText(user.mobile);
        }
    }

    public void modifyInfo(View v) {
        startActivity(new Intent(mActivity, UserInfoEditActivity.class));
    }

    public void bindPhone(View v) {
        Intent intent = new Intent(mActivity, PhoneInputActivity.class);
        // Sends rebind=true so the phone input screen is opened as a rebind rather than a first
        // binding.
        intent.putExtra("rebind", true);
        startActivity(intent);
    }

    public void logOff(View v) {
        DDAlert dialog = new DDAlert(mContext);
        dialog.setTitle("退出登录");
        dialog.setMessage("是否退出登录?");
        dialog.addButton("退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The platform lookup uses the name saved at login. Any exception is caught, so
                // the local clear and finish still run.
                try {
                    String platName = DDUserSharePreference.getSp().getLoginPlat();
                    Platform p = ShareSDK.getPlatform(mContext, platName);
                    if (p != null)
                        p.removeAccount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing stored user data means setData will close this screen again if it is
                // reopened without a new login.
                DDUserSharePreference.getSp().clear();
                DDToast.showToast(mContext, "退出成功");
                finish();
            }
        });
        dialog.addButton("取消", null);
        dialog.show();
    }
}
