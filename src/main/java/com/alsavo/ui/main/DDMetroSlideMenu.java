/*
 * Builds the home menu screen: a slide carousel at the top, a paged grid of modules with six per
 * page, and a bottom bar of shortcut icons. onCreateView inflates and wires the view only once per
 * fragment instance, injecting the named fields, sizing everything from screen metrics and
 * starting the slide load; later calls reuse the same root. onResume refreshes the avatar and
 * background and rebuilds the module pages, so subscription changes show up each time the screen
 * returns. Slides are shown from cache first and then replaced by the network result. Grid item
 * sizes are kept in static fields and exposed through static getters.
 */
package com.alsavo.ui.main;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.commons.bean.DDListItemBean;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.config.DDSlide;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.data.ArrayRCB;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.activity.DDBaseSimpleFragment;
import com.alsavo.ui.context.DDSettingSharePreference;
import com.alsavo.ui.context.DDSubscriptionSharePreference;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.listview.ViewHolderDelegate;
import com.alsavo.ui.slide.SlideImageBean;
import com.alsavo.ui.slide.SlideImagesWidget;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.view.DDViewPager;
import com.alsavo.ui.view.RoundImageView;
import com.alsavo.utils.DDJsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DDMetroSlideMenu extends DDBaseSimpleFragment {

	private View rootView;
	private List<View> pagerViews;
	/** 菜单图标的高度 **/
	private final int MENU_ICON_HEIGHT = 22;
	/** 用户头像图标的高度 **/
	private final int MENU_USER_HEIGHT = 39;
	/** 底部菜单的高度 **/
	private final int BOTTOM_MENU_HEIGHT = 66;
	/** ViewPager左右的间距 **/
	private final int PAGER_MIN_SPACING = 5;

	private List<DDModule> allModules = new ArrayList<DDModule>();

	/**
	 * Modules per grid page, which initViewData lays out as three columns by two rows.
	 */
	private final int PAGE_SIZE = 6;
	private int pageCount = 1;
	/**
	 * Current pager page, kept so that a rebuild in initModulePages returns to the same page.
	 */
	private int mPos;
	private int slideWidth;
	private int slideHeight;
	private int statusHeight = 0;

	private SlideImagesWidget slideImageWidget;

	@InjectByName
	private FrameLayout slide_layout;
	@InjectByName
	private DDViewPager pager_view;
	@InjectByName
	private ImageView bg_view;
	@InjectByName
	private TextView tv_index;
	@InjectByName
	private ImageView progressbar;
	@InjectByName
	private ImageView requestFail;
	@InjectByName
	private ImageView iv_favor;
	@InjectByName
	private ImageView iv_add;
	@InjectByName
	private ImageView iv_setting;
	@InjectByName
	private RoundImageView user_center_head_img;
	@InjectByName
	private LinearLayout ll_menu_layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView survives view recreation, so inflation, injection, listeners and the first
		// slide load run once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.metro_slide_layout, null);
			Injection.init(this, rootView);
			pagerViews = new ArrayList<View>();
			initView();
			setListener();
		}
		// Only the configured default is set here; a custom background path is applied by
		// initHomeBg in onResume.
		if (TextUtils.isEmpty(DDSettingSharePreference.getSp().getHomeBackground())) {
			bg_view.setImageDrawable(DDConfig.menu.homeBg.getBackgroud(mContext));
		}
		// A reused view can have only one parent, so it is detached from the old container before
		// being returned; otherwise adding it again would throw IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (DDUserSharePreference.getSp().isLogin()) {
			DDUserBean userBean = DDUserSharePreference.getSp().getUser();
			DDImageLoader.loadImage(userBean.avatar + "", user_center_head_img);
		} else {
			user_center_head_img.setImageResource(R.drawable.metro_default_icon);
		}
		// Module pages are rebuilt on every resume, which is why initModule clears allModules
		// first.
		initHomeBg();
		initModule();
	}

	/**
	 * 加载幻灯片的数据
	 */
	private void loadSlides() {
		// The full request URL, built from the site id and the configured slide count, is also the
		// cache key.
		DDUrlBuilder url = new DDUrlBuilder(DDConstants.API_HOST);
		url.add("site/" + DDConfig.appConfig.appInfo.siteId + "/slides?");
		url.add("size", DDConfig.menu.slide.count);
		String cacheStr = url.toString();
		// A cached list is shown at once, and the network response then replaces it.
		DDCacheBean cacheBean = DDCacheUtils.readCache(db, cacheStr);
		if (cacheBean != null) {
			List<DDListItemBean> items = DDJsonUtils.parseList(cacheBean.getData(), DDListItemBean.class);
			if (items != null && items.size() > 0) {
				initSlideImage(items);
			}
		}
		DDHttp.GET(url.toString(), new ArrayRCB<DDListItemBean>() {
			@Override
			public void onSuccess(ArrayList<DDListItemBean> items) {
				// The raw response is cached before the emptiness check, so an empty result is
				// cached too.
				DDCacheUtils.saveCache(db, new DDCacheBean(cacheStr, getData()));
				// On an empty result, the current slides stay and the progress and retry images
				// are left as they are.
				if (items != null && items.size() > 0) {
					initSlideImage(items);
					requestFail.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
				}
			}

			@Override
			protected void onFail(int errorCode, String errorMes) {
				DDToast.showToast(mContext, errorMes);
				requestFail.setVisibility(View.VISIBLE);
				progressbar.setVisibility(View.GONE);
			}

			@Override
			public void onError(NetCode netCode) {
				// Network errors go through onFail with code 0, which shows the toast and the
				// retry image.
				onFail(0, netCode.codeStr);
			}
		});
	}

	private void initSlideImage(List<DDListItemBean> items) {
		List<SlideImageBean> slideItems = new ArrayList<SlideImageBean>();
		for (int i = 0, size = items.size(); i < size; i++) {
			DDListItemBean item = items.get(i);
			// The original item rides along as the tag, so that a click can recover it.
			slideItems.add(new SlideImageBean(item.id, item.title, item.brief, "" + item.indexPic, item));
		}
		DDSlide slide = DDConfig.menu.slide;
		// An empty list keeps whatever widget is already showing.
		if (slideItems.size() > 0) {
			// The earlier widget (cache, or an earlier load) is removed, which stops its auto switch.
			slide_layout.removeView(slideImageWidget);
			slideImageWidget = new SlideImagesWidget(getActivity(), null);
			slideImageWidget.setSize(slideWidth, slideHeight);
			slideImageWidget.setTextColor(slide.textColor.getColor());
			slideImageWidget.setTextSize(slide.textSize);
			slideImageWidget.setIndexNorBg(slide.indexNorBg.color);
			slideImageWidget.setIndexSelBg(slide.indexCurBg.color);
			// rollTime is in seconds and is multiplied by 1000; for example, 3 becomes 3000. When
			// rolling is off, 0 is passed instead.
			slideImageWidget.setAutoSwitchTime(slide.isRoll ? slide.rollTime * 1000 : 0);
			slideImageWidget.setItemClickListener(new SlideImagesWidget.OnItemClickListener() {
				@Override
				public void onClick(SlideImageBean slideImageBean) {
					DDListItemBean bean = (DDListItemBean) slideImageBean.getTag();
					DDController.switchWidow(mContext, bean, null);
				}
			});
			slideImageWidget.setImages(slideItems);
			slide_layout.addView(slideImageWidget);
		}
	}

	/**
	 * Tapping the retry image hides it, shows the progress image and repeats the whole slide load.
	 */
	private void setListener() {
		requestFail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestFail.setVisibility(View.GONE);
				progressbar.setVisibility(View.VISIBLE);
				loadSlides();
			}
		});
		// 收藏
		iv_favor.setVisibility(DDConfig.appConfig.extras.favoritesInMenu ? View.VISIBLE : View.GONE);
		iv_favor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DDController.goToFavorite(mActivity);
			}
		});
		// 订阅
		iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DDController.goToSubscription(mActivity);
			}
		});
		iv_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DDController.goToSetting(mActivity);
			}
		});
		user_center_head_img.setVisibility(DDConfig.appConfig.extras.uCenterInMenu ? View.VISIBLE : View.GONE);
		user_center_head_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DDUserSharePreference.getSp().isLogin()) {
					DDController.goToUserCenter(mActivity);
				} else {
					DDController.goToLogin(mActivity);
				}
			}
		});
		// The indicator is one dot per page, white for the selected page and grey for the others;
		// for example, 3 pages at position 1 gives grey, white, grey. With one page or none, the
		// text is cleared.
		pager_view.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mPos = position;
				if (pagerViews.size() <= 1) {
					tv_index.setText("");
				} else {
					StringBuilder builder = new StringBuilder();
					for (int j = 0; j < pagerViews.size(); j++) {
						builder.append("<font color='" + (position == j ? "#FFFFFF" : "#cdcdcd") + "'>● </font>");
					}
					tv_index.setText(Html.fromHtml(builder.toString()));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
	}

	/**
	 * A module is shown only when its id is not a key in the subscription preferences; with no
	 * keys at all, every configured module is shown.
	 */
	private void initModule() {
		allModules.clear();
		Set<String> moduleSub = DDSubscriptionSharePreference.getSp().getAll().keySet();
		if (moduleSub.size() == 0) {
			allModules.addAll(DDConfig.moduleList);
		} else {
			List<DDModule> tempList = DDConfig.moduleList;
			for (int i = 0; i < tempList.size(); i++) {
				if (!moduleSub.contains(tempList.get(i).id)) {
					allModules.add(tempList.get(i));
				}
			}
		}
		// This is ceiling division: 13 modules give 2 plus a remainder of 1, so 3 pages; 12 give
		// 2; 0 give 0 pages.
		int i = allModules.size() / PAGE_SIZE;
		pageCount = i + (allModules.size() % PAGE_SIZE == 0 ? 0 : 1);
		initModulePages();
	}

	/**
	 * Each page gets the sublist from i*6 up to the smaller of (i+1)*6 and the module count. For
	 * example, with 13 modules the third page holds only index 12. Each sublist is a view backed
	 * by allModules.
	 */
	private void initModulePages() {
		pagerViews.clear();
		for (int i = 0; i < pageCount; i++) {
			View v = DDUIApplication.getView(R.layout.menu_layout);
			final GridView pagerView = ((GridView) v.findViewById(R.id.module_list_view));
			int end = (i + 1) * PAGE_SIZE;
			if (end > allModules.size()) {
				end = allModules.size();
			}
			final List<DDModule> pageModules = allModules.subList(i * PAGE_SIZE, end);
			initPagerView(pagerView, pageModules);
			pagerViews.add(v);
		}
		pager_view.setAdapter(new ViewPagerAdapter(pagerViews));
		// The page position is kept across rebuilds unless the page count shrank below it; for
		// example, mPos 2 with 2 pages falls back to 0.
		if (mPos >= pageCount) {
			mPos = 0;
		}
		// With no modules there are no pages, so setCurrentItem is skipped.
		if (pageCount > 0) {
			pager_view.setCurrentItem(mPos);
		}
		if (pagerViews.size() <= 1) {
			tv_index.setText("");
		} else {
			StringBuilder builder = new StringBuilder();
			if (pagerViews.size() > 1) {
				for (int i = 0; i < pagerViews.size(); i++) {
					builder.append("<font color='" + (mPos == i ? "#FFFFFF" : "#cdcdcd") + "'>● </font>");
				}
			}
			tv_index.setText(Html.fromHtml(builder.toString()));
		}
	}

	/**
	 * statusHeight must be read before initViewData, because layoutHeight subtracts it.
	 */
	private void initView() {
		statusHeight = DDScreenUtils.getStatusBarHeight(mContext);
		// 4.4及以上幻灯片需下移状态栏高度
		int statusOffset = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? statusHeight : 0;
		initViewData();
		// The slide area takes the size from initViewData, with configured margins scaled through
		// to320.
		LinearLayout.LayoutParams slideParam = (LinearLayout.LayoutParams) slide_layout.getLayoutParams();
		slideParam.width = slideWidth;
		slideParam.height = slideHeight;
		int slideLeft = DDScreenUtils.to320(DDConfig.menu.slide.marginLeft);
		int slideTop = DDScreenUtils.to320(DDConfig.menu.slide.marginTop) + statusOffset;
		int slideRight = DDScreenUtils.to320(DDConfig.menu.slide.marginRight);
		int slideBottom = DDScreenUtils.to320(DDConfig.menu.slide.marginBottom);
		slideParam.setMargins(slideLeft, slideTop, slideRight, slideBottom);
		slide_layout.setLayoutParams(slideParam);

		int iconHeight = DDScreenUtils.to320(MENU_ICON_HEIGHT);
		// One LayoutParams object is shared by the three icon views.
		LinearLayout.LayoutParams iconPara = new LinearLayout.LayoutParams(iconHeight, iconHeight);
		int marginTen = DDScreenUtils.to320(10);
		int marginTwenty = DDScreenUtils.to320(20);
		iconPara.setMargins(marginTwenty, marginTen, marginTwenty, marginTen);
		iv_favor.setLayoutParams(iconPara);
		iv_add.setLayoutParams(iconPara);
		iv_setting.setLayoutParams(iconPara);
		int userHeight = DDScreenUtils.to320(MENU_USER_HEIGHT);
		LinearLayout.LayoutParams userPara = new LinearLayout.LayoutParams(userHeight, userHeight);
		userPara.setMargins(marginTwenty, marginTen, marginTwenty, marginTen);
		user_center_head_img.setLayoutParams(userPara);

		FrameLayout.LayoutParams menuPara = (FrameLayout.LayoutParams) ll_menu_layout.getLayoutParams();
		menuPara.height = DDScreenUtils.to320(BOTTOM_MENU_HEIGHT);
		ll_menu_layout.setLayoutParams(menuPara);

		// The slide load starts only after sizing, because initSlideImage uses slideWidth and
		// slideHeight.
		loadSlides();
	}

	/**
	 * These are static, so the last computed sizes are shared across instances and read through
	 * the static getters.
	 */
	private static int itemWidth;
	private static int itemHeight;
	private int layoutWidth;
	private int layoutHeight;

	private void initViewData() {
		// The slide width is the screen width minus the scaled side margins, and the height is
		// width times whScale, capped at half the screen height. For example, a width of 720 with
		// whScale 0.5 gives 360, which a screen height of 600 caps to 300.
		slideWidth = DDScreenUtils.WIDTH - DDScreenUtils.to320(DDConfig.menu.slide.marginLeft) - DDScreenUtils.to320(DDConfig.menu.slide.marginRight);
		int tempSlideHeight = (int) (slideWidth * DDConfig.menu.slide.whScale);
		slideHeight = tempSlideHeight <= DDScreenUtils.HEIGHT * 0.5 ? tempSlideHeight : (int) (DDScreenUtils.HEIGHT * 0.5);

		int slideTop = DDScreenUtils.to320(DDConfig.menu.slide.marginTop);
		int slideBottom = DDScreenUtils.to320(DDConfig.menu.slide.marginBottom);
		int menuPaddingLeft = DDScreenUtils.to320(DDConfig.menu.paddingLeft);
		int menuPaddingRight = DDScreenUtils.to320(DDConfig.menu.paddingRight);
		int menuPaddingTop = DDScreenUtils.to320(DDConfig.menu.paddingTop);
		int menuPaddingBottom = DDScreenUtils.to320(DDConfig.menu.paddingBottom);

		// This is the height left for the module grid after the slide, its margins, the menu
		// padding, the bottom bar and the status bar.
		layoutHeight = DDScreenUtils.HEIGHT - slideHeight - slideTop - slideBottom - menuPaddingTop - menuPaddingBottom - DDScreenUtils.to320(BOTTOM_MENU_HEIGHT) - statusHeight;
		layoutWidth = DDScreenUtils.WIDTH - menuPaddingLeft - menuPaddingRight;

		// These are candidate cells for 3 columns and 2 rows separated by PAGER_MIN_SPACING
		// pixels. For example, a layoutWidth of 700 gives (700-10)/3 = 230, and a layoutHeight of
		// 500 gives (500-5)/2 = 247.
		int tempItemWidth = (layoutWidth - 2 * PAGER_MIN_SPACING) / 3;
		int tempItemHeight = (layoutHeight - PAGER_MIN_SPACING) / 2;

		int width = DDScreenUtils.to320(DDConfig.menu.itemWidth);
		int height = DDScreenUtils.to320(DDConfig.menu.itemHeight);
		// The configured size is used as it is when it fits; otherwise it shrinks to the cell
		// while keeping its ratio. For example, 300×200 (1.5) in a 230×247 cell (about 0.93) gives
		// a width of 230 and a height of 230/1.5 = 153.
		if (width > tempItemWidth || height > tempItemHeight) {
			double itemScale = width * 1.0 / height;
			double winScale = tempItemWidth * 1.0 / tempItemHeight;
			itemWidth = winScale < itemScale ? tempItemWidth : (int) (tempItemHeight * itemScale);
			itemHeight = winScale > itemScale ? tempItemHeight : (int) (tempItemWidth / itemScale);
		} else {
			itemWidth = width;
			itemHeight = height;
		}
	}

	/**
	 * A custom background is used only when its path is set and the file exists; otherwise the
	 * configured default is shown.
	 */
	private void initHomeBg() {
		String imgPath = DDSettingSharePreference.getSp().getHomeBackground();
		if (!TextUtils.isEmpty(imgPath)) {
			File file = new File(imgPath);
			if (file.exists()) {
				Drawable bgDrawable = BitmapDrawable.createFromPath(imgPath);
				bg_view.setImageDrawable(bgDrawable);
				return;
			}
		}
		bg_view.setImageDrawable(DDConfig.menu.homeBg.getBackgroud(mContext));
	}

	private void initPagerView(final GridView pagerView, final List<DDModule> pageModules) {
		// The grid fills the computed layout area, with the configured menu padding applied as
		// margins.
		FrameLayout.LayoutParams gridPara = (FrameLayout.LayoutParams) pagerView.getLayoutParams();
		gridPara.width = layoutWidth;
		gridPara.height = layoutHeight;
		gridPara.setMargins(DDScreenUtils.to320(DDConfig.menu.paddingLeft), DDScreenUtils.to320(DDConfig.menu.paddingTop), DDScreenUtils.to320(DDConfig.menu.paddingRight),
				DDScreenUtils.to320(DDConfig.menu.paddingBottom));
		pagerView.setLayoutParams(gridPara);

		// The horizontal spacing splits the leftover width into two gaps between three columns,
		// and the vertical spacing is the leftover height, capped at the horizontal spacing. For
		// example, a width of 700 with items of 230 gives 5, and a height of 500 with items of 153
		// gives 194, capped to 5.
		int verticalSpacing = gridPara.height - 2 * itemHeight;
		int horizonSpacing = (gridPara.width - 3 * itemWidth) / 2;
		verticalSpacing = verticalSpacing <= horizonSpacing ? verticalSpacing : horizonSpacing;
		pagerView.setHorizontalSpacing(horizonSpacing);
		pagerView.setVerticalSpacing(verticalSpacing);
		// The adapter builds an ItemView for each cell, and this page's modules are appended right
		// after.
		pagerView.setAdapter(new DataAdapter(new ViewHolderDelegate() {
			@Override
			public ViewHolder getItemView() {
				return new ItemView();
			}
		}));
		((DataAdapter) pagerView.getAdapter()).appendData(pageModules);
		// The click position indexes this page's sublist, and the cast requires the fragment to be
		// hosted by DDMainActivity.
		pagerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((DDMainActivity) getActivity()).switchModule(pageModules.get(position));
			}
		});
	}

	/**
	 * Returns the width from the most recent initViewData, or 0 before any has run.
	 */
	public static int getItemWidth() {
		return itemWidth;
	}

	public static int getItemHeight() {
		return itemHeight;
	}

}
