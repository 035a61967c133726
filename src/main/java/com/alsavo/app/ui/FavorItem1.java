/*
 * Binds a saved favourite of article type into a row inflated from favourite_item_1, with its
 * views filled by name through Injection. setData keeps the bean and fills title, content-type
 * label, saved time and index picture. A tap on the row opens that content by its type and data id
 * through DDController, using whichever bean was bound last.
 */
package com.alsavo.app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.dbbean.DDFavouriteBean;
import com.alsavo.image.DDFirstFadeInDisplay;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.widget.DDImageView;
import com.alsavo.utils.DDUtil;
import com.hoge.android.app534.R;

class FavorItem1 extends ViewHolder {
	@InjectByName
	private DDImageView iv_indexpic;
	@InjectByName
	private TextView tv_title;
	@InjectByName
	private TextView tv_tag;
	@InjectByName
	private TextView tv_time;
	@InjectByName
	private ImageView iv_playimg;
	private DDFavouriteBean bean;

	public FavorItem1(Context context) {
		super(context);
		holder = DDUIApplication.getView(R.layout.favourite_item_1);
		Injection.init(this, holder);
		holder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the bean from the latest setData, so a tap depends on setData having run
				// first.
				DDController.switchWindow(mContext, bean.getContentType(), "", bean.getDataId(), "");
			}
		});
	}

	@Override
	public void setData(int position, Object data) {
		bean = (DDFavouriteBean) data;
		tv_title.setText(bean.getTitle());
		// The play icon shows only for the content type "livmedia"; all other types hide it.
		if (TextUtils.equals("livmedia", bean.getContentType())) {
			iv_playimg.setVisibility(View.VISIBLE);
		} else {
			iv_playimg.setVisibility(View.GONE);
		}
		tv_tag.setText(DDConstants.getContentName(bean.getContentType()));
		String saveTime = bean.getSaveTime();
		// The saved time string is turned into display text by DDUtil.getRefrshTime.
		tv_time.setText(DDUtil.getRefrshTime(saveTime));
		DDImageLoader.loadImage(bean.getPic1(), iv_indexpic, DDFirstFadeInDisplay.getDefaultListener());
	}

}
