/*
 * Shows a two-page pager: page 0 is a public list of help posts, and page 1 holds three switchable
 * lists (own posts, own comments, liked posts) behind a login gate. All four ListViewLayouts call
 * back into onLoadData, which reads each list's tag to pick the endpoint and parser, shows a
 * cached page on a first empty refresh, then posts the request and replaces or appends the rows.
 * Row buttons go through operationListener, which remembers the tapped bean and row in cacheBean
 * and cacheView so onActivityResult can copy the detail screen's counts back onto that row. Like
 * toggles are applied to the bean and row at once and reversed if the request fails, and onResume
 * re-reads the stored user to switch the login gate.
 */
package com.alsavo.app.mc;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.RequestCallBack;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.bean.DDSeekHelpBean;
import com.alsavo.commons.bean.DDSeekhelpCommentBean;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.data.ResultBean;
import com.alsavo.ui.R;
import com.alsavo.ui.base.DDBaseModuleFragment;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDAlert;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.listview.ViewHolderDelegate;
import com.alsavo.ui.tab.DDPagerTabStrip;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.view.DDViewPager;
import com.alsavo.utils.DDConvertUtils;
import com.alsavo.utils.DDJsonUtils;
import com.alsavo.utils.DDUtil;

import java.util.ArrayList;
import java.util.List;

public class SeekhelpFragment extends DDBaseModuleFragment implements DataLoadListener<ListViewLayout> {

	/**
	 * The type constants double as each list's view tag; onLoadData reads the tag back to choose
	 * URL and parser, and the loop that builds the "my" lists runs over 1 to 3.
	 */
	private static final int TYPE_LIST = 0;// 列表
	private static final int TYPE_MY_HELP = 1;// 我的求助
	private static final int TYPE_MY_COMMONTS = 2;// 我的评论
	private static final int TYPE_MY_JOINT = 3;// 我的点赞

	@InjectByName
	private DDPagerTabStrip columns_view;
	@InjectByName
	private DDViewPager pager_view;

	private ListViewLayout helpListView;
	private DataAdapter helpListAdapter;// 最新求助列表适配器

	private FrameLayout list_container;
	private View login_layout;
	private Button btn_login;

	private List<View> views;

	private RadioGroup rg_type;
	private RadioButton rb_myhelp;
	private RadioButton rb_mycomments;
	private RadioButton rb_myjoint;

	private ListViewLayout myHelpListView;

	/**
	 * Set in the finally block of any response for any list; until then onStart keeps scheduling a
	 * delayed first load of the public list.
	 */
	private boolean dataIsInView = false;

	/**
	 * Theme color read in getContentView before the tabs and lists are built; getTabTextColor and
	 * the radio and login drawables all depend on it being set first.
	 */
	private int mColor;

	/**
	 * Pressed and checked tabs take the theme color and every other state gray; states match in
	 * order, so the empty default set must stay last. Returns null only if construction throws.
	 */
	public ColorStateList getTabTextColor() {
		ColorStateList csl = null;
		try {
			int[][] states = new int[][] { new int[] { android.R.attr.state_pressed }, // 按下
					new int[] { android.R.attr.state_checked }, // checked
					new int[] {} // 默认
			};
			int[] colors = new int[] { mColor, mColor, Color.GRAY };
			csl = new ColorStateList(states, colors);
		} catch (Exception e) {
		}
		return csl;
	}

	private DDUserBean userInfo;
	private Button btn_edit;

	@Override
	protected View getContentView(final LayoutInflater inflater) {

		// Snapshot of the logged-in user at view creation; it decides the initial login gate below
		// and is re-read by resetUserInfo on each resume.
		userInfo = DDUserSharePreference.getSp().getUser();

		View root = DDUIApplication.getView(R.layout.seekhelp_main);
		Injection.init(this, root);
		mColor = module.getThemeColor();

		// 设置选项卡
		columns_view.setBackgroundColor(Color.WHITE);
		FrameLayout.LayoutParams lpColumns = (FrameLayout.LayoutParams) columns_view.getLayoutParams();
		lpColumns.height = DDScreenUtils.to320(35);
		// The top margin moves the strip below the action bar, since isBelowActionBar returns
		// false and the content starts under the bar.
		lpColumns.topMargin = actionBar.getBarHeight();
		columns_view.setLayoutParams(lpColumns);
		columns_view.setIndicatorStyle(1);
		columns_view.setIndicatorColor(mColor);
		columns_view.setShouldExpand(true);
		columns_view.setTabTextColor(getTabTextColor());
		columns_view.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Entering page 1 with a user and no radio checked checks the first button, which
				// fires the radio listener that shows and first-loads the own-posts list.
				if (position == 1) {
					if (rg_type.getCheckedRadioButtonId() == -1 && userInfo != null) {
						rb_myhelp.setChecked(true);
					}
				}
			}
		});

		views = new ArrayList<View>();

		// 设置最新求助列表
		int actionBarHeight = actionBar.getBarHeight();
		int columnHeight = DDScreenUtils.getDP(R.dimen.columnbar_height);
		int paddingBottom = DDScreenUtils.to320(module.uiPaddingBottom);
		helpListView = new ListViewLayout(mActivity, null);
		helpListView.setListLoadCall(this);
		helpListView.setProgressBarColor(mColor);
		helpListAdapter = new DataAdapter(new ViewHolderDelegate() {
			@Override
			public ViewHolder getItemView() {
				return new SeekHelpItem(mActivity, SeekhelpFragment.this, operationListener, zanColor, unzanColor);
			}
		});
		// The first value adds the action bar and tab strip heights, matching the top padding
		// given to the "my" page below, so the first rows start under both overlays.
		helpListView.getListView().setPadding(actionBarHeight + columnHeight, paddingBottom);
		helpListView.getListView().setAdapter(helpListAdapter);
		// Load-more starts off; onLoadData turns it on only when a page returns at least 20 items.
		helpListView.getListView().setPullLoadEnable(false);
		helpListView.setTag(TYPE_LIST);
		views.add(helpListView);

		// 设置我的求助
		View myhelp = inflater.inflate(R.layout.seekhelp_my, null);
		list_container = (FrameLayout) myhelp.findViewById(R.id.list_container);
		myhelp.setPadding(0, actionBarHeight + columnHeight, 0, 0);
		rg_type = (RadioGroup) myhelp.findViewById(R.id.rg_type);
		rb_myhelp = (RadioButton) myhelp.findViewById(R.id.rb_myhelp);
		rb_mycomments = (RadioButton) myhelp.findViewById(R.id.rb_mycomments);
		rb_myjoint = (RadioButton) myhelp.findViewById(R.id.rb_myjoint);

		// 我的求助
		StateListDrawable helpState = new StateListDrawable();
		Drawable helpNormal = new ColorDrawable(Color.parseColor("#D8D8D8"));
		Drawable helpPress = new ColorDrawable(mColor);
		// The unchecked set uses the negated attribute, so the two entries exclude each other and
		// their order does not decide the match.
		helpState.addState(new int[] { -android.R.attr.state_checked }, helpNormal);
		helpState.addState(new int[] { android.R.attr.state_checked }, helpPress);
		rb_myhelp.setBackgroundDrawable(helpState);

		// 我的评论
		StateListDrawable commentsState = new StateListDrawable();
		Drawable commentsNormal = new ColorDrawable(Color.parseColor("#D8D8D8"));
		Drawable commentsPress = new ColorDrawable(mColor);
		commentsState.addState(new int[] { -android.R.attr.state_checked }, commentsNormal);
		commentsState.addState(new int[] { android.R.attr.state_checked }, commentsPress);
		rb_mycomments.setBackgroundDrawable(commentsState);

		// 我的点赞
		StateListDrawable jointState = new StateListDrawable();
		Drawable jointNormal = new ColorDrawable(Color.parseColor("#D8D8D8"));
		Drawable jointPress = new ColorDrawable(mColor);
		jointState.addState(new int[] { -android.R.attr.state_checked }, jointNormal);
		jointState.addState(new int[] { android.R.attr.state_checked }, jointPress);
		rb_myjoint.setBackgroundDrawable(jointState);

		// 未登录
		login_layout = myhelp.findViewById(R.id.login_layout);
		btn_login = (Button) myhelp.findViewById(R.id.btn_login);
		StateListDrawable loginState = new StateListDrawable();
		Drawable loginPress = new ColorDrawable(Color.parseColor("#D8D8D8"));
		Drawable loginNormal = new ColorDrawable(mColor);
		// Inverse of the radio buttons: theme color at rest, the fixed color while pressed.
		loginState.addState(new int[] { -android.R.attr.state_pressed }, loginNormal);
		loginState.addState(new int[] { android.R.attr.state_pressed }, loginPress);
		btn_login.setBackgroundDrawable(loginState);
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DDController.goToLogin(mActivity);
			}
		});

		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Relies on list_container holding exactly the three lists added by the loop
				// below, in that order; a missing child would make these calls throw.
				View helpView = list_container.getChildAt(0);
				View commentsView = list_container.getChildAt(1);
				View jointView = list_container.getChildAt(2);
				helpView.setVisibility(View.GONE);
				commentsView.setVisibility(View.GONE);
				jointView.setVisibility(View.GONE);
				int index = 0;

				// The checked id maps to child 0 or 1; any other id selects child 2.
				if (checkedId == R.id.rb_myhelp) {
					index = 0;
					helpView.setVisibility(View.VISIBLE);
				} else if (checkedId == R.id.rb_mycomments) {
					index = 1;
					commentsView.setVisibility(View.VISIBLE);
				} else {
					index = 2;
					jointView.setVisibility(View.VISIBLE);
				}

				// firstLoad errors are swallowed, including a child that is not a ListViewLayout.
				try {
					ListViewLayout lvl = (ListViewLayout) list_container.getChildAt(index);
					lvl.firstLoad();
				} catch (Exception e) {
				}
			}
		});

		// The insertion order fixes the child indexes used by the radio listener.
		for (int i = TYPE_MY_HELP; i <= TYPE_MY_JOINT; i++) {
			// Final copy so the anonymous delegate keeps this iteration's type rather than the
			// loop variable.
			final int index = i;
			ListViewLayout listView = new ListViewLayout(mActivity, null);
			if (i == TYPE_MY_HELP) {
				// Only the own-posts list is kept in a field, so delete, return from the edit
				// screen and resume can refresh it; the other two lists are not refreshed from
				// those paths.
				myHelpListView = listView;
			}
			listView.setProgressBarColor(mColor);
			listView.setListLoadCall(this);
			listView.getListView().setPadding(0, paddingBottom);
			listView.getListView().setAdapter(new DataAdapter(new ViewHolderDelegate() {
				@Override
				public ViewHolder getItemView() {

					ViewHolder holder;

					// The comments tab builds CommentItem rows bound to commentClickListener; the
					// other two reuse SeekHelpItem, and the own-posts tab hides the user info
					// block on each row.
					if (index == TYPE_MY_COMMONTS) {

						holder = new CommentItem(mActivity, commentClickListener);

					} else {
						SeekHelpItem item = new SeekHelpItem(mActivity, SeekhelpFragment.this, operationListener, zanColor, unzanColor);
						holder = item;
						if (index == TYPE_MY_HELP) {
							item.userinfo_layout.setVisibility(View.GONE);
						}
					}

					return holder;
				}
			}));
			listView.getListView().setPullLoadEnable(false);
			// Tag 1, 2 or 3 tells onLoadData which endpoint and parser this list uses.
			listView.setTag(i);
			list_container.addView(listView);
		}

		// Both branches keep list_container hidden; resetUserInfo on resume shows it for a
		// logged-in user, because it only acts while the container is GONE.
		if (userInfo != null) {
			rg_type.setVisibility(View.VISIBLE);
			login_layout.setVisibility(View.GONE);
			list_container.setVisibility(View.GONE);
		} else {
			rg_type.setVisibility(View.GONE);
			login_layout.setVisibility(View.VISIBLE);
			list_container.setVisibility(View.GONE);
		}

		views.add(myhelp);

		// 设置适配器
		pager_view.setAdapter(new PagerAdapter() {
			@Override
			public CharSequence getPageTitle(int position) {
				// Exactly two pages with fixed titles: page 0 for the public list, page 1 for the
				// "my" page.
				return position == 0 ? "最新动态" : "我的动态";
			}

			@Override
			public int getCount() {
				return 2;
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
				// Page views are built once and reused; the parent check avoids adding a view
				// twice, and destroyItem detaches them so they can be added again later.
				View view = views.get(position);
				if (view.getParent() == null) {
					container.addView(view, 0);
				}
				return view;
			}
		});
		columns_view.setViewPager(pager_view);

		// The floating edit button is created here but attached to contentLayout only in onStart.
		btn_edit = new Button(mContext);
		btn_edit.setBackgroundResource(R.drawable.seekhelp_btn_edit);

		FrameLayout.LayoutParams lpEdit = new FrameLayout.LayoutParams(DDScreenUtils.toDip(60), DDScreenUtils.toDip(60));
		lpEdit.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		lpEdit.rightMargin = DDScreenUtils.toDip(20);
		lpEdit.bottomMargin = DDScreenUtils.toDip(60);
		btn_edit.setLayoutParams(lpEdit);
		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (userInfo == null) {
					DDController.goToLogin(mActivity);
				} else {
					// onActivityResult does not check the request code; a FROM_EDIT result
					// refreshes both kept lists.
					startActivityForResult(new Intent(mActivity, SeekhelpEditActivity.class), 1);
				}
			}
		});

		// 返回界面
		return root;
	}

	public DDUserBean getUserInfo() {
		return userInfo;
	}

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	@Override
	public void onLoadData(final ListViewLayout listView, final boolean isRefresh) {

		final DataAdapter adapter = listView.getListView().getAdapter();
		// A refresh requests offset 0; load-more uses the current row count, so with 20 rows
		// loaded the next request asks for offset 20, count 20.
		int start = 0;

		if (!isRefresh) {
			start = adapter.getCount();
		}

		final int type = DDConvertUtils.toInt("" + listView.getTag());

		// If the tag matches none of the four types the base URL stays empty.
		String baseUrl = "";
		if (type == TYPE_LIST) {
			baseUrl = DDConfig.appConfig.api.seekHelp.listHelpUrl + "&sort_id=" + DDConfig.appConfig.appInfo.sortId;

		} else if (type == TYPE_MY_HELP) {
			// Filters by the stored user's member id, so userInfo must be non-null when this list
			// loads.
			baseUrl = DDConfig.appConfig.api.seekHelp.listHelpUrl + "&member_id=" + userInfo.memberId + "&sort_id=" + DDConfig.appConfig.appInfo.sortId;

		} else if (type == TYPE_MY_COMMONTS) {
			baseUrl = DDConfig.appConfig.api.seekHelp.myCommentsUrl;

		} else if (type == TYPE_MY_JOINT) {
			baseUrl = DDConfig.appConfig.api.seekHelp.listHelpUrl + "&joint=1" + "&sort_id=" + DDConfig.appConfig.appInfo.sortId;

		}

		DDUrlBuilder builder = new DDUrlBuilder(baseUrl);
		// 参数
		 String accessToken = DDUserSharePreference.getSp().getToken();
		 // The token is optional here; the request is sent without it when none is stored.
		 if (!TextUtils.isEmpty(accessToken)) {
		 builder.add("access_token", accessToken);
		 }
		// Page size 20 matches the load-more threshold applied after the response.
		builder.add("count", 20);
		builder.add("offset", start);

		builder.add("appid", DDConstants.APP_ID);
		builder.add("appkey", DDConstants.APP_KEY);
		final String url = builder.toString();

		// 如果需要读缓存, 并且是第一次加载
		if (isRefresh && adapter.getCount() == 0) {
			DDCacheBean bean = DDCacheUtils.readCache(db, url);
			if (bean != null) {

				// 添加新的条目
				adapter.clearData();

				// The comments tab parses into comment beans; every other type parses help posts.
				if (type != TYPE_MY_COMMONTS) {

					List<DDSeekHelpBean> newItems = MCHelper.getSeekhelpBean(bean.getData());
					adapter.appendData(newItems);

				} else {

					List<DDSeekhelpCommentBean> newItems = MCHelper.getSeekHelpComments(bean.getData());
					adapter.appendData(newItems);
				}

				// 设置刷新时间
				listView.getListView().setRefreshTime(bean.getSavetime());
				// Called with false for cached rows and with true after a network response.
				listView.showData(false);
			}
		}

		DDHttp.POST(url, new RequestCallBack<String>() {

			@Override
			public void onResponse(String result) {

				try {
					List<?> newItems;

					if (type != TYPE_MY_COMMONTS) {
						newItems = MCHelper.getSeekhelpBean(result);
					} else {
						newItems = MCHelper.getSeekHelpComments(result);
					}

					// An empty load-more page only shows a toast and leaves the rows; a refresh
					// always caches the raw response under its URL and clears the adapter, so an
					// empty refresh empties the list.
					if (!isRefresh && newItems.size() == 0) {
						DDToast.showToast(mContext, "没有更多数据");
					} else {
						// 保存缓存
						if (isRefresh) {
							DDCacheUtils.saveCache(db, new DDCacheBean(url, result));
							adapter.clearData();
						}
						adapter.appendData(newItems);
					}
					// 设置刷新时间
					listView.getListView().setRefreshTime("" + System.currentTimeMillis());

					// Load-more stays on only for a full page; a page of 13 items turns it off.
					listView.getListView().setPullLoadEnable(newItems.size() >= 20);

				} catch (Exception e) {

				} finally {
					// Runs even when parsing throws, so the list leaves its loading state and
					// onStart stops retrying.
					dataIsInView = true;
					listView.showData(true);
				}
			}

			@Override
			public void onError(NetCode netCode) {
				// Both failure callbacks only show the failure state; adapter data is kept and
				// dataIsInView stays unchanged.
				listView.showFailure();
			}

			@Override
			protected void onFail(int code, String msg) {
				listView.showFailure();
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs on every return to the fragment, so the parent check keeps the button from
		// being added twice.
		if (btn_edit.getParent() == null) {
			contentLayout.addView(btn_edit);
		}
		if (!dataIsInView) {
			// The handler is bound to the calling thread's looper; the public list's first load
			// runs 500 ms later unless a response has already arrived.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					helpListView.firstLoad();
				}
			}, 500);
		}

	}

	/**
	 * Each row button carries its bean as tag; the listener stores that bean and the button's
	 * parent in cacheBean and cacheView before dispatching, so onActivityResult can later update
	 * that row.
	 */
	private View.OnClickListener operationListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			cacheBean = (DDSeekHelpBean) v.getTag();
			cacheView = (View) v.getParent();

			int id = v.getId();
			// The comments button and the whole row both open the detail screen with request code
			// 200.
			if (id == R.id.btn_comments || id == R.id.item_layout) {
				Intent intent = new Intent(mActivity, SeekhelpDetailActivity.class);
				intent.putExtra("bean", cacheBean);
				startActivityForResult(intent, 200);
			} else if (id == R.id.btn_zan) {
				zan(cacheBean, v);
			} else if (id == R.id.btn_share) {
				DDImage img = cacheBean.getIndexPic();
				
				// Shares the post content as both title and text, with the index picture's URL
				// when the post has one and an empty string otherwise.
				DDController.share(mActivity,cacheBean.content,cacheBean.content,"",img!=null?img.url:"", "");
			} else if (id == R.id.btn_delete) {
				final DDAlert dialog = new DDAlert(getActivity());
				dialog.setTitle("提示");
				dialog.setMessage("确定要删除该帖子吗?");
				dialog.addButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The progress dialog opens before the request and is dismissed in both
						// callbacks.
						final DDAlert alert = new DDAlert(mContext).setMessage("正在删除...").showProgressDialog(true, null);
						// access_token
						String accessToken = DDUserSharePreference.getSp().getToken();

						DDUrlBuilder builder = new DDUrlBuilder(DDConfig.appConfig.api.seekHelp.deleteHelpUrl);
						builder.add("access_token", accessToken);
						builder.add("appid", DDConstants.APP_ID);
						builder.add("appkey", DDConstants.APP_KEY);
						// cacheBean is read when the user confirms, so it is the bean of the row
						// whose delete button was tapped last.
						builder.add("id", cacheBean.id);
						DDHttp.POST(builder.toString(), new RequestCallBack<String>() {

							@Override
							public void onResponse(String data) {
								alert.dismiss();
								try {
									ResultBean bean = DDJsonUtils.parseBean(data, ResultBean.class);
									// Success only when the parsed code equals RESULT_OK; it then
									// refreshes the public and own-posts lists.
									if (bean.code == NetCode.RESULT_OK.code) {
										DDToast.showToast(mContext, "删除成功");
										
										helpListView.onRefresh();
										if(myHelpListView != null){
											myHelpListView.onRefresh();
										}
									} else {
										DDToast.showToast(mContext, "删除失败");
									}
								} catch (Exception e) {
									DDToast.showToast(mContext, "删除失败");
								}
							}

							@Override
							public void onError(NetCode netCode) {
								alert.dismiss();
								DDToast.showToast(mContext, "删除失败");
							}
						});
					}
				});
				dialog.addButton("取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	};
	/**
	 * Last tapped row and its bean, written by operationListener and read by the delete dialog and
	 * onActivityResult.
	 */
	private View cacheView;
	private DDSeekHelpBean cacheBean;
	/**
	 * Like and unlike text colors, passed to every SeekHelpItem and reused when zan and
	 * onActivityResult repaint a row.
	 */
	private int zanColor = Color.parseColor("#BE0202");
	private int unzanColor = Color.parseColor("#5C5C5C");

	/**
	 * Needs a stored token and a network connection; otherwise it opens login or shows a toast and
	 * changes nothing. It flips the bean and row at once, then posts to the create or delete
	 * endpoint.
	 */
	protected void zan(final DDSeekHelpBean bean, View v) {

		// access_token
		String token = DDUserSharePreference.getSp().getToken();
		if (TextUtils.isEmpty(token)) {
			DDController.goToLogin(mActivity);
			return;
		}

		if (!DDUtil.isConnected()) {
			DDToast.showToast(mContext, "网络未连接, 请检查网络连接");
			return;
		}

		ImageView iv_zan = (ImageView) v.findViewById(R.id.iv_zan);
		TextView tv_zan = (TextView) v.findViewById(R.id.tv_zan);

		// Counts are stored on the bean as strings, so they are parsed here and written back as
		// strings.
		int joint_num = DDConvertUtils.toInt(bean.joint_num);
		DDUrlBuilder builder;
		if ("1".equals(bean.is_joint)) {// 已点赞
			builder = new DDUrlBuilder(DDConfig.appConfig.api.seekHelp.deleteJointUrl);
			bean.is_joint = "0";
			iv_zan.setImageResource(R.drawable.dd_sh_zan_2x);
			tv_zan.setTextColor(unzanColor);
			--joint_num;
			// An unlike never goes below zero: a count of "0" marked as liked becomes -1, is
			// clamped to 0 and shows the fallback text.
			if (joint_num < 0) {
				joint_num = 0;
			}
			tv_zan.setText(joint_num > 0 ? "" + joint_num : "赞");
		} else {// 未点赞
			builder = new DDUrlBuilder(DDConfig.appConfig.api.seekHelp.createJointUrl);
			bean.is_joint = "1";
			iv_zan.setImageResource(R.drawable.dd_sh_zaned_2x);
			tv_zan.setTextColor(zanColor);
			// Pre-increment, so a count of 4 becomes 5 and the label shows "5".
			tv_zan.setText(++joint_num > 0 ? "" + joint_num : "赞");

		}
		// Written back so later toggles, the rollback and the detail screen start from the new
		// count.
		bean.joint_num = "" + joint_num;

		String accessToken = DDUserSharePreference.getSp().getToken();
		if (!TextUtils.isEmpty(accessToken)) {
			builder.add("access_token", accessToken);
		}
		builder.add("appid", DDConstants.APP_ID);
		builder.add("appkey", DDConstants.APP_KEY);
		// The post id is sent as cid.
		builder.add("cid", bean.id);
		DDHttp.POST(builder.toString(), new RequestCallBack<String>() {

			@Override
			public void onError(NetCode netCode) {
				// Routes network errors into onFail with code 0 and the code's string, so both
				// paths share the rollback.
				onFail(0, netCode.codeStr);
			}

			@Override
			protected void onFail(int code, String msg) {

				DDToast.showToast(mContext, msg);
				// The rollback reads the bean's current, already toggled state, reverses it and
				// shows the row again from the bean.
				int joint_num = DDConvertUtils.toInt(bean.joint_num);

				// 请求失败, 恢复点赞状态和数量
				if ("1".equals(bean.is_joint)) {
					bean.is_joint = "0";
					--joint_num;
					if (joint_num < 0) {
						joint_num = 0;
					}
				} else {
					bean.is_joint = "1";
					// The re-like branch does not clamp; a failed unlike that went from 1 to 0 is
					// restored to 1.
					++joint_num;
				}
				bean.joint_num = "" + joint_num;
				boolean zaned = "1".equals(bean.is_joint);
				iv_zan.setImageResource(zaned ? R.drawable.dd_sh_zaned_2x : R.drawable.dd_sh_zan_2x);
				tv_zan.setTextColor(zaned ? zanColor : unzanColor);
				tv_zan.setText(joint_num > 0 ? "" + joint_num : "赞");
			}

		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			// FROM_DETAIL carries the updated post back from the detail screen. Its counts are copied
			// into the remembered bean and row.
			if (resultCode == SeekhelpDetailActivity.FROM_DETAIL && cacheBean != null && cacheView != null && data != null) {

				// 同步前一页数据
				// 1. 计数同步
				DDSeekHelpBean bean = (DDSeekHelpBean) data.getSerializableExtra("bean");
				// The like state and count are copied into the remembered bean so a later zan on
				// that row starts from the detail screen's values.
				cacheBean.joint_num = bean.joint_num;
				cacheBean.is_joint = bean.is_joint;

				// 点赞
				ImageView iv_zan = (ImageView) cacheView.findViewById(R.id.iv_zan);
				TextView tv_zan = (TextView) cacheView.findViewById(R.id.tv_zan);
				int joint_num = DDConvertUtils.toInt(bean.joint_num);
				if ("1".equals(bean.is_joint)) {
					iv_zan.setImageResource(R.drawable.dd_sh_zaned_2x);
					tv_zan.setTextColor(zanColor);
				} else {
					iv_zan.setImageResource(R.drawable.dd_sh_zan_2x);
					tv_zan.setTextColor(unzanColor);
				}
				tv_zan.setText(joint_num > 0 ? "" + joint_num : "赞");

				// 评论数量
				TextView tv_comments = (TextView) cacheView.findViewById(R.id.tv_comments);
				// The comment count comes from the returned bean; zero or an unparsable value
				// shows the fallback text.
				int comment_num = DDConvertUtils.toInt(bean.comment_num);
				tv_comments.setText(comment_num > 0 ? "" + comment_num : "跟帖");

			} else if (resultCode == SeekhelpEditActivity.FROM_EDIT) {
				// 刷新所有列表
				if (helpListView != null) {
					helpListView.onRefresh();
				}
				if (myHelpListView != null) {
					myHelpListView.onRefresh();
				}
			}
		} catch (Exception e) {
		}
		
	}

	private View.OnClickListener commentClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Comment rows carry the post id as a String tag, so the detail screen is opened by id
			// instead of by bean.
			String cid = (String)v.getTag();
			Intent intent = new Intent(mContext, SeekhelpDetailActivity.class);
			intent.putExtra("cid", cid);
			startActivityForResult(intent, 200);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the stored user so a login or logout on another screen updates the gate on
		// return.
		resetUserInfo();
	}

	/**
	 * Acts on only two transitions: logged out while the lists are visible shows the gate, and
	 * logged in while they are hidden shows the lists, checks the first tab and refreshes the own
	 * posts. Any other combination does nothing, so repeated resumes without a change leave the
	 * views as they are.
	 */
	private void resetUserInfo() {
		userInfo = DDUserSharePreference.getSp().getUser();
		if (userInfo == null && list_container.getVisibility() == View.VISIBLE) {
			list_container.setVisibility(View.GONE);
			login_layout.setVisibility(View.VISIBLE);
			rg_type.setVisibility(View.GONE);
			// Clears the selection so the next login re-checks the first tab through the check
			// below.
			rg_type.check(-1);
			if(helpListView != null){
				// Invalidates the public list's adapter so its rows are drawn again after the user
				// changes.
				helpListView.getListView().getAdapter().notifyDataSetInvalidated();
			}
		} else if (userInfo != null && list_container.getVisibility() == View.GONE) {
			list_container.setVisibility(View.VISIBLE);
			rg_type.setVisibility(View.VISIBLE);
			login_layout.setVisibility(View.GONE);
			if (rg_type.getCheckedRadioButtonId() == -1 && userInfo != null) {
				rb_myhelp.setChecked(true);
			}
			if (myHelpListView != null) {
				myHelpListView.onRefresh();
			}
			if(helpListView != null){
				helpListView.getListView().getAdapter().notifyDataSetInvalidated();
			}
		}
	}

}
