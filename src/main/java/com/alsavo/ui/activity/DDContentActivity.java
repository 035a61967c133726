/*
 * Shows one item's title, brief and picture and toggles whether it is saved as a favourite. The
 * item is copied from a serialized list bean in the intent, or else loaded from the favourites
 * table by content type and id. With neither, the none title is shown and the button hidden.
 * Favourite state is always read back from the database, so the button matches what is stored.
 */
package com.alsavo.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavo.base.R;
import com.alsavo.commons.bean.DDListItemBean;
import com.alsavo.commons.dbbean.DDFavouriteBean;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.context.DDFavouriteUtils;

/**
 * 内容页：显示标题、摘要和图片，可收藏或取消收藏。
 * extras "bean"（DDListItemBean），或收藏的 "content_type" + "id"
 */
public class DDContentActivity extends DDBaseActivity {
	private DDFavouriteBean item;
	private Button btn_favor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs right after super.onCreate, so initActionBar has run and the views exist before
		// findViewById.
		setContentView(R.layout.nav_content_layout);
		DDListItemBean bean = (DDListItemBean) getIntent().getSerializableExtra("bean");
		if (bean != null) {
			item = new DDFavouriteBean();
			item.setContentType(bean.content_type);
			item.setDataId(bean.id);
			item.setTitle(bean.title);
			item.setBrief(bean.brief);
			// Stored as text, with an empty string when there is no index picture.
			item.setPic1(bean.indexPic == null ? "" : bean.indexPic.toString());
			// 图集：收藏行另显示第二、三张图和张数
			if (bean.pic != null && bean.pic.size() > 2) {
				// With two or fewer pictures, pic2 and pic3 stay unset, and index 0 is not copied
				// here.
				item.setPic2(bean.pic.get(1).toString());
				item.setPic3(bean.pic.get(2).toString());
			}
			item.setCount(bean.count);
		} else {
			// Opened from the favourites list. The result is the stored row, or null if it has
			// since been removed.
			item = DDFavouriteUtils.get(db, getIntent().getStringExtra("content_type"), getIntent().getStringExtra("id"));
		}
		btn_favor = (Button) findViewById(R.id.nav_content_favor);
		if (item == null) {
			((TextView) findViewById(R.id.nav_content_title)).setText(R.string.nav_content_none);
			btn_favor.setVisibility(View.GONE);
			return;
		}
		((TextView) findViewById(R.id.nav_content_title)).setText(item.getTitle());
		((TextView) findViewById(R.id.nav_content_brief)).setText(item.getBrief());
		ImageView iv_pic = (ImageView) findViewById(R.id.nav_content_pic);
		if (TextUtils.isEmpty(item.getPic1())) {
			// An empty picture hides the view instead of starting a load.
			iv_pic.setVisibility(View.GONE);
		} else {
			DDImageLoader.loadImage(item.getPic1(), iv_pic);
		}
		btn_favor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the database at click time rather than a cached flag.
				if (isFavor()) {
					DDFavouriteUtils.delete(db, item.getContentType(), item.getDataId());
				} else {
					// A fresh save time puts this item first in favourites lists, which sort by it
					// descending.
					item.setSaveTime(String.valueOf(System.currentTimeMillis()));
					DDFavouriteUtils.save(db, item);
				}
				// Reads the database again, so the button shows what was actually stored.
				showFavor();
			}
		});
		showFavor();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle(getString(R.string.nav_content_title));
		actionBar.setActionView(getActionView(com.alsavo.ui.R.drawable.navbar_back_selector));
	}

	private boolean isFavor() {
		return DDFavouriteUtils.get(db, item.getContentType(), item.getDataId()) != null;
	}

	private void showFavor() {
		boolean favor = isFavor();
		btn_favor.setSelected(favor);
		btn_favor.setText(favor ? R.string.nav_favor_remove : R.string.nav_favor_add);
	}
}
