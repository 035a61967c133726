/*
 * Builds one cell of the home grid, sized from DDMetroSlideMenu, and binds a DDModule's icon and
 * title to it.
 */
package com.alsavo.ui.main;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavo.base.R;
import com.alsavo.commons.config.DDModule;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.listview.ViewHolder;

/**
 * 首页模块格子：图标和标题，点击由GridView处理
 */
public class ItemView extends ViewHolder {
	private ImageView iv_icon;
	private TextView tv_title;

	public ItemView() {
		holder = DDUIApplication.getView(R.layout.nav_menu_item);
		// AbsListView params, because the cell sits directly in a grid; every cell gets the same
		// width and height from DDMetroSlideMenu.
		holder.setLayoutParams(new AbsListView.LayoutParams(DDMetroSlideMenu.getItemWidth(), DDMetroSlideMenu.getItemHeight()));
		iv_icon = (ImageView) holder.findViewById(R.id.nav_item_icon);
		tv_title = (TextView) holder.findViewById(R.id.nav_item_title);
	}

	@Override
	public void setData(int position, Object data) {
		// Items bound here must be DDModule objects, or the cast throws.
		DDModule module = (DDModule) data;
		Context context = holder.getContext();
		// 图标是应用包中的drawable名
		iv_icon.setImageResource(context.getResources().getIdentifier(module.icon, "drawable", context.getPackageName()));
		tv_title.setText(module.title);
	}

}
