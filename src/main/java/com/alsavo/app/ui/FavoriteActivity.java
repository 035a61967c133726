/*
 * Shows the favourites saved in the local database in two swipeable tabs, one for articles and one
 * for photo sets. loadData builds one ListViewLayout per column, each with its own row type and
 * with the column bean as its tag, then attaches them to the pager and the tab strip. The activity
 * is registered as every list's load listener, and onLoadData reads the tag to choose which
 * content types to query. The first tab is loaded right after setup, and any other tab loads when
 * its page is selected.
 */
package com.alsavo.app.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alsavo.app.base.BaseActivity;
import com.alsavo.commons.bean.DDColumnBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.dbbean.DDFavouriteBean;
import com.alsavo.ui.context.DDFavouriteUtils;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.listview.ViewHolderDelegate;
import com.alsavo.ui.tab.DDPagerTabStrip;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.view.DDCoverLayer;
import com.alsavo.ui.view.DDViewPager;

import io.rong.imkit.demo.R;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends BaseActivity implements DataLoadListener<ListViewLayout> {
	@InjectByName
	private DDPagerTabStrip columns_view;
	@InjectByName
	private DDViewPager pager_view;
	@InjectByName
	private DDCoverLayer coverlayer_layout;
	protected ArrayList<ListViewLayout> itemViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dd_pager_list_layout);
		Injection.init(this);
		coverlayer_layout.setProgressBarColor(DDConfig.menu.getThemeColor());
		coverlayer_layout.hideAll();
		columns_view.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The pager position matches the itemViews index because both are built from the
				// same columns list in the same order.
				itemViews.get(position).firstLoad();
			}
		});
		columns_view.setBackgroundColor(Color.WHITE);
		FrameLayout.LayoutParams lpColumns = (FrameLayout.LayoutParams) columns_view.getLayoutParams();
		// The tab bar height is set from the shared column-bar dimension, overriding whatever the
		// layout gave it.
		lpColumns.height = DDScreenUtils.getDP(com.alsavo.base.R.dimen.columnbar_height);
		columns_view.setLayoutParams(lpColumns);
		// 底部指示器风格
		columns_view.setIndicatorStyle(1);
		// 底部指示器颜色
		columns_view.setIndicatorColor(DDConfig.menu.getThemeColor());
		// 底部指示器是否平均分布
		columns_view.setShouldExpand(true);
		columns_view.setTabTextColor(getTabTextColor());
		
		loadData();
	}
	
	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("收藏");
	}

	/**
	 * Pressed or checked tabs use the theme color and all others gray; the empty state set matches
	 * everything, so it must stay last. A null list is returned if building it throws.
	 */
	public ColorStateList getTabTextColor() {
		ColorStateList list = null;
		try {
			int[][] states = {
					{ android.R.attr.state_pressed }, { android.R.attr.state_checked }, {} };
			int[] color = { DDConfig.menu.getThemeColor(), DDConfig.menu.getThemeColor(), Color.GRAY };
			list = new ColorStateList(states, color);
		} catch (Exception e) {
		}
		return list;
	}

	private void loadData() {
		itemViews = new ArrayList<ListViewLayout>();
		final List<DDColumnBean> columns = new ArrayList<DDColumnBean>();
		columns.add(new DDColumnBean("1", "文章"));
		columns.add(new DDColumnBean("2", "图集"));
		int paddingTop = DDScreenUtils.to320(35);
		int paddingBottom = DDScreenUtils.to320(20);
		int size = columns.size();
		for (int i = 0; i < size; i++) {
			// A final copy of the loop index lets the row factory tell the tabs apart: index 0
			// makes FavorItem1 rows and every other tab makes FavorItem2 rows.
			final int index = i;
			ListViewLayout listViewLayout = new ListViewLayout(mContext, null);
			listViewLayout.setListLoadCall(this);
			// Paging is off because onLoadData fetches every matching favourite in one query.
			listViewLayout.getListView().setPullLoadEnable(false);
			listViewLayout.getListView().setAdapter(new DataAdapter(new ViewHolderDelegate() {
				@Override
				public ViewHolder getItemView() {
					return index == 0 ? new FavorItem1(mContext) : new FavorItem2(mContext);
				}
			}));
			listViewLayout.getListView().setPullLoadEnable(false);
			listViewLayout.getListView().setPadding(paddingTop, paddingBottom);
			// The column bean is stored as the tag so onLoadData can tell which tab is asking.
			listViewLayout.setTag(columns.get(i));
			listViewLayout.setProgressBarColor(DDConfig.menu.getThemeColor());
			itemViews.add(listViewLayout);
		}

		pager_view.setAdapter(new PagerAdapter() {

			@Override
			public CharSequence getPageTitle(int position) {
				return columns.get(position).name;
			}

			@Override
			public int getCount() {
				return columns.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Page views live in itemViews for the whole activity, so destroyItem only
				// detaches them and the same instance comes back here.
				View view = itemViews.get(position);
				// A view that still has a parent is not added again, because addView on a child
				// that already has a parent throws.
				if (view.getParent() == null) {
					container.addView(view, 0);
				}
				return view;
			}
		});
		columns_view.setViewPager(pager_view);
		// The first tab is loaded directly because the pager does not report a page selection for
		// its starting page.
		itemViews.get(0).firstLoad();
	}

	@Override
	public void onLoadData(ListViewLayout listView, boolean isRefresh) {
		DDColumnBean bean = (DDColumnBean) listView.getTag();
		DataAdapter adapter = listView.getListView().getAdapter();
		// Clearing first makes every load, refresh or not, replace the list with a full fresh
		// query.
		adapter.clearData();
		// Column id "1" queries the news, livmedia and vote types; any other id queries tuji only.
		List<DDFavouriteBean> items = DDFavouriteUtils.getFavorListByContentType(db, TextUtils.equals("1", bean.id) ? new String[] { "news", "livmedia", "vote" } : new String[] { "tuji" });
		adapter.appendData(items);
		listView.showData(true);
	}

	@Override
	protected void left2Right() {
		
	}
}
