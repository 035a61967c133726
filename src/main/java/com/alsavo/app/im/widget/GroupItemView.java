/*
 * A row holder for a group list. The constructor inflates the item layout, binds each
 * @InjectByName field to its view through Injection.init, and keeps the shared click listener.
 * setData then fills the row from a DDIMGroupInfo and loads its avatar.
 */
package com.alsavo.app.im.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.app.im.model.DDIMGroupInfo;
import com.alsavo.image.DDFirstFadeInDisplay;
import com.alsavo.image.DDImageConfig;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;

import io.rong.imkit.demo.R;

public class GroupItemView extends ViewHolder {
	@InjectByName
	private LinearLayout ll_item_layout;
	@InjectByName
	private ImageView iv_group_icon;
	@InjectByName
	private TextView tv_group_name;
	@InjectByName
	private TextView tv_group_now;
	@InjectByName
	private TextView tv_group_max;

	private View.OnClickListener clickListener;

	public GroupItemView(View.OnClickListener click) {
		holder = DDUIApplication.getView(R.layout.dd_item_group_list);
		Injection.init(this, holder);
		clickListener = click;
	}

	@Override
	public void setData(int position, Object data) {
		// The data must be a DDIMGroupInfo; any other object fails this cast.
		DDIMGroupInfo groupInfo = (DDIMGroupInfo) data;
		tv_group_name.setText(groupInfo.groupName);
		tv_group_now.setText(groupInfo.count);
		tv_group_max.setText(groupInfo.maxNum);
		// The tag carries the group, so the one listener shared by every row can tell which group
		// was tapped.
		ll_item_layout.setTag(groupInfo);
		ll_item_layout.setOnClickListener(clickListener);
		DDImageConfig config = new DDImageConfig(
				R.drawable.rc_default_discussion_portrait,
				R.drawable.rc_default_discussion_portrait);
		// The avatar is requested at size 80, with the discussion portrait drawable given for both
		// config slots.
		DDImageLoader.loadImage(
				groupInfo.avatar.getImageUrl(80),
				iv_group_icon, config,
				DDFirstFadeInDisplay.getDefaultListener(), null);
	}

}
