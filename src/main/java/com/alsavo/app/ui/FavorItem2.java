/*
 * Binds a saved photo-set favourite into a row inflated from favourite_item_2, with its views
 * filled by name through Injection. setData keeps the bean and fills the title, saved time, three
 * thumbnails and picture count. A tap on the row opens the content by its type and data id through
 * DDController, using the bean from the last setData.
 */
package com.alsavo.app.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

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

class FavorItem2 extends ViewHolder {
	@InjectByName
	private DDImageView iv_pic1;
	@InjectByName
	private DDImageView iv_pic2;
	@InjectByName
	private DDImageView iv_pic3;
	@InjectByName
	private TextView tv_pic_count;
	@InjectByName
	private TextView tv_title;
	@InjectByName
	private TextView tv_time;
	private DDFavouriteBean bean;

	public FavorItem2(Context context) {
		super(context);
		holder = DDUIApplication.getView(R.layout.favourite_item_2);
		Injection.init(this, holder);
		holder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bean comes from the most recent setData, so the row must be bound before a
				// click can open anything.
				DDController.switchWindow(mContext, bean.getContentType(), "", bean.getDataId(), "");
			}
		});

	}

	@Override
	public void setData(int position, Object data) {
		bean = (DDFavouriteBean) data;
		tv_title.setText(bean.getTitle());
		String saveTime = bean.getSaveTime();
		tv_time.setText(DDUtil.getRefrshTime(saveTime));
		// Each of the three slots loads its own picture field; the number of slots does not follow
		// the count.
		DDImageLoader.loadImage(bean.getPic1(), iv_pic1, DDFirstFadeInDisplay.getDefaultListener());
		DDImageLoader.loadImage(bean.getPic2(), iv_pic2, DDFirstFadeInDisplay.getDefaultListener());
		DDImageLoader.loadImage(bean.getPic3(), iv_pic3, DDFirstFadeInDisplay.getDefaultListener());
		// The count gets a fixed one-character suffix, for example a count of 5 shows as "5图".
		tv_pic_count.setText(bean.getCount() + "图");
	}

}
