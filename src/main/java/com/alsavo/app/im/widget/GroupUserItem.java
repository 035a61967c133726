/*
 * A row holder for a user list, built like the group row. The constructor inflates the item
 * layout, binds the annotated views by field name and keeps the click listener. setData shows the
 * user name and loads the avatar.
 */
package com.alsavo.app.im.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.app.im.model.DDIMUserInfo;
import com.alsavo.image.DDFirstFadeInDisplay;
import com.alsavo.image.DDImageConfig;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;

import io.rong.imkit.demo.R;

public class GroupUserItem extends ViewHolder {
	@InjectByName
	private LinearLayout ll_item_layout;
	@InjectByName
	private ImageView iv_user_icon;
	@InjectByName
	private TextView tv_user_name;
	private View.OnClickListener clickListener;

	public GroupUserItem(View.OnClickListener click) {
		holder = DDUIApplication.getView(R.layout.dd_item_user_list);
		Injection.init(this, holder);
		clickListener = click;
	}

	@Override
	public void setData(int position, Object data) {
		DDIMUserInfo userInfo = (DDIMUserInfo) data;
		tv_user_name.setText(userInfo.userName);
		// Tagging the row with its DDIMUserInfo lets the shared listener find the tapped user.
		ll_item_layout.setTag(userInfo);
		ll_item_layout.setOnClickListener(clickListener);

		DDImageConfig config = new DDImageConfig(R.drawable.rc_default_portrait,
				R.drawable.rc_default_portrait);
		// Requests the size-80 avatar URL, with the default portrait drawable filling both config
		// slots.
		DDImageLoader.loadImage(userInfo.userAvatar.getImageUrl(80),
				iv_user_icon, config, DDFirstFadeInDisplay.getDefaultListener(),
				null);
		
	}
}
