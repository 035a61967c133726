/*
 * Shows one help-request post with its likers and a paged list of comments, and lets the user like
 * or unlike, comment on or share it. onCreate takes the post from the intent, or a post id that
 * loadDetail turns into a post. It builds a list whose header holds the post and adds a footer bar
 * pinned to the bottom. setData then fills the header, refreshes the like row through setZans and
 * loadZans, and calls firstLoad, which leads into onLoadData for the comments. The post object
 * `bean` is shared by every step: zan and onActivityResult change it, and finish hands it back to
 * the caller.
 */
package com.alsavo.app.mc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestCallBack;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.bean.DDSeekHelpBean;
import com.alsavo.commons.bean.DDSeekhelpCommentBean;
import com.alsavo.commons.bean.DDSeekhelpJoinBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ObjectRCB;
import com.alsavo.image.DDFirstFadeInDisplay;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.activity.DDBaseActivity;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.listview.ViewHolderDelegate;
import com.alsavo.ui.plugins.VideoPlayerActivity;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.view.HorizontalListView;
import com.alsavo.utils.DDConvertUtils;
import com.alsavo.utils.DDJsonUtils;
import com.alsavo.utils.DDUtil;

import java.util.ArrayList;
import java.util.List;

public class SeekhelpDetailActivity extends DDBaseActivity implements DataLoadListener<ListViewLayout> {
    /**
     * Text colours for the like count in the footer and in the header like row: zanColor when the
     * user has liked the post, unzanColor otherwise.
     */
    int zanColor = Color.parseColor("#BE0202");
    int unzanColor = Color.parseColor("#5C5C5C");
    String url = "";
    /**
     * setData, zan, setZans, loadZans and onLoadData all read this without a null check, so it
     * must be set before any of them run.
     */
    private DDSeekHelpBean bean; // 由前一个页面传递
    private View headerView;
    private View footer;
    private ListViewLayout listView;

    private ImageView iv_avatar;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_content;
    private TextView tv_toplevel;
    private View zan_layout;
    private HorizontalListView zan_layout_list_zan;
    private ImageView zan_layout_iv_zan;
    private TextView zan_layout_tv_zan;
    private View video_layout;
    private ImageView iv_pic;
    private ImageView iv_play;
    private ImageView iv_pic1;
    private ImageView iv_pic2;
    private ImageView iv_pic3;
    private AudioPlayerView audio_layout;
    private ImageView iv_zan;
    private TextView tv_zan;
    /**
     * Theme colour read in initHeader and used for the header's tv_toplevel text.
     */
    private int acBg;
    private DataAdapter jointAdapter;

    /**
     * Result code that finish passes to the calling screen along with the current post, so the
     * caller can pick up like and comment-count changes made here.
     */
    public final static int FROM_DETAIL = 0x800;

    @Override
    protected void initActionBar() {
        actionBar.setTitle("帖子详情");
        actionBar.setBackgroundDrawable(DDConfig.menu.navBar.bg.getDrawable(mContext));
        actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init data
        bean = (DDSeekHelpBean) getIntent().getSerializableExtra("bean");
        cid = getIntent().getStringExtra("cid");
        // The screen needs either a post object or a post id to load one; with neither it closes
        // at once, before any view is built.
        if (bean == null && TextUtils.isEmpty(cid)) {
            finish();
        } else {
            // init view
            listView = new ListViewLayout(mActivity, null);
            listView.getListView().setPadding(0, DDScreenUtils.toDip(45));
            listView.setListLoadCall(this);
            listView.setProgressBarColor(DDConfig.menu.getThemeColor());
            listView.setBackgroundColor(Color.WHITE);
            headerView = LayoutInflater.from(mContext).inflate(R.layout.seekhelp_detail_header, null);
            listView.setHeaderView(headerView);
            // Comment list adapter; each row is a CommentItem that onLoadData fills from the
            // comment API.
            listView.getListView().setAdapter(new DataAdapter(new ViewHolderDelegate() {
                @Override
                public ViewHolder getItemView() {
                    return new CommentItem(mActivity);
                }
            }) {

                // Always reports non-empty, even with zero comments, so an empty check on the
                // adapter never hides the header that holds the post itself.
                @Override
                public boolean isEmpty() {
                    return false;
                }
            });
            listView.setEmptyImage(R.drawable.favor_nodata_2x);
            // Paging stays off until onLoadData sees a full page of 20 comments.
            listView.getListView().setPullLoadEnable(false);
            setContentView(listView);
            // init footer view
            url = new DDUrlBuilder(DDConstants.API_HOST).toString();
            footer = LayoutInflater.from(mContext).inflate(R.layout.seekhelp_detail_footer, null);
            // The footer is added to the base activity's content layout, not to the list, so it
            // stays pinned to the bottom while the comments scroll.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            footer.setLayoutParams(params);
            contentLayout.addView(footer);
            // Both init methods must run before setData or loadDetail, because those methods write
            // into the view fields that the init methods look up.
            initHeader();
            initFooter();
            // A passed-in post is shown at once. Otherwise the screen stays blank until loadDetail
            // delivers one, or shows why it could not.
            if (bean != null) {
                setData();
            } else {
                loadDetail();
            }
        }
    }

    /**
     * Fetches the post by cid when no post object was passed in. A cached response for the same
     * full URL (id, token, appid, appkey) is used instead of the network. With a cache hit nothing
     * is requested, and an empty cached list leaves the screen unfilled.
     */
    private void loadDetail() {
        DDUrlBuilder builder = new DDUrlBuilder(DDConfig.appConfig.api.seekHelp.helpDetailUrl);
        builder.add("id", cid);
        builder.add("access_token", DDUserSharePreference.getSp().getToken());
        builder.add("appid", DDConstants.APP_ID);
        builder.add("appkey", DDConstants.APP_KEY);
        final String url = builder.toString();
        DDCacheBean cacheBean = DDCacheUtils.readCache(db, url);
        if (cacheBean != null) {
            // Cached JSON is parsed with DDJsonUtils here, while network responses go through
            // MCHelper.getSeekhelpBean below.
            List<DDSeekHelpBean> newItems = DDJsonUtils.parseList(cacheBean.getData(),
                    DDSeekHelpBean.class);
            if (newItems.size() > 0) {
                bean = newItems.get(0);
                setData();
            }
        } else {
            DDHttp.GET(url, new RequestCallBack<String>() {

                @Override
                public void onResponse(String t) {
                    ArrayList<DDSeekHelpBean> newItems = MCHelper.getSeekhelpBean(t);
                    if (newItems.size() == 0) {
                        DDToast.showToast(mContext, "未获取到数据");
                    } else {
                        // The response is cached only when it held at least one post, so an empty
                        // answer is fetched again next time.
                        DDCacheUtils.saveCache(db, new DDCacheBean(url, t));
                        bean = newItems.get(0);
                        setData();
                    }
                }

                @Override
                protected void onFail(int code, String msg) {
                    DDToast.showToast(mContext, msg);
                }

                @Override
                public void onError(NetCode netCode) {
                    // Network errors reuse onFail, so both paths show the server or network
                    // message as a toast.
                    onFail(netCode.code, netCode.codeStr);
                }

            });
        }

    };

    private void initFooter() {
        footer.findViewById(R.id.btn_zan).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                zan();
            }
        });
        // Commenting needs a login. A logged-in user goes to the create-comment screen with
        // request code 1. A result code of 400 from that screen is handled in onActivityResult.
        footer.findViewById(R.id.btn_comments).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bean != null) {
                    String token = DDUserSharePreference.getSp().getToken();
                    if (TextUtils.isEmpty(token)) {
                        DDController.goToLogin(mActivity);
                    } else {
                        Intent intent = new Intent(mActivity, SeekhelpCreateCommentActivity.class);
                        intent.putExtra("cid", bean.id);
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });
        footer.findViewById(R.id.btn_share).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bean != null) {
                    DDImage img = bean.getIndexPic();
                    // The post content is used as both share title and text; the image is the
                    // post's index picture, or an empty string when it has none.
                    DDController.share(mActivity, bean.content, bean.content, "",
                            img != null ? img.url : "", "");
                }
            }
        });
        iv_zan = (ImageView) footer.findViewById(R.id.iv_zan);
        tv_zan = (TextView) footer.findViewById(R.id.tv_zan);
    }

    private void initHeader() {
        // init views
        iv_avatar = (ImageView) headerView.findViewById(R.id.iv_avatar);
        tv_name = (TextView) headerView.findViewById(R.id.tv_name);
        tv_time = (TextView) headerView.findViewById(R.id.tv_time);
        tv_content = (TextView) headerView.findViewById(R.id.tv_content);
        tv_toplevel = (TextView) headerView.findViewById(R.id.tv_toplevel);
        acBg = DDConfig.menu.getThemeColor();
        tv_toplevel.setTextColor(acBg);
        zan_layout = headerView.findViewById(R.id.zan_layout);
        zan_layout_list_zan = (HorizontalListView) headerView.findViewById(R.id.zan_layout_list_zan);
        zan_layout_iv_zan = (ImageView) headerView.findViewById(R.id.zan_layout_iv_zan);
        zan_layout_tv_zan = (TextView) headerView.findViewById(R.id.zan_layout_tv_zan);
        zan_layout_list_zan.setDividerWidth(DDScreenUtils.toDip(4));
        video_layout = headerView.findViewById(R.id.video_layout);
        iv_pic = (ImageView) headerView.findViewById(R.id.iv_pic);
        iv_play = (ImageView) headerView.findViewById(R.id.iv_play);
        audio_layout = (AudioPlayerView) headerView.findViewById(R.id.audio_layout);
        iv_pic1 = (ImageView) headerView.findViewById(R.id.iv_pic1);
        iv_pic2 = (ImageView) headerView.findViewById(R.id.iv_pic2);
        iv_pic3 = (ImageView) headerView.findViewById(R.id.iv_pic3);

        // The three picture slots open the image pager at indices 0 to 2, which match the first
        // three entries of pics, since setData fills slot n from bean.pic[n].
        iv_pic1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toViewPhotos(0);
            }
        });
        iv_pic2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toViewPhotos(1);
            }
        });
        iv_pic3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toViewPhotos(2);
            }
        });
        // The video slot is visible only when setData found a video, so bean.title and
        // bean.video_url are set by the time it can be clicked.
        video_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, VideoPlayerActivity.class);
                intent.putExtra("title", bean.title);
                intent.putExtra("url", bean.video_url);
                startActivity(intent);
            }
        });

    }

    /**
     * Opens the full-size pager at index i over every picture URL of the post, not just the three
     * shown in the header.
     */
    private void toViewPhotos(int i) {
        DDController.goToImagePager(mActivity, i, pics);
    }

    /**
     * URLs of all of the post's pictures, rebuilt by setData only when the post has at least one
     * picture.
     */
    private String[] pics;
    /**
     * Post id from the intent, used by loadDetail when no post object was passed in.
     */
    private String cid;

    /**
     * Fills the header and footer from bean, then starts the like and comment loads. It runs once
     * on open, either from onCreate or after loadDetail returns.
     */
    public void setData() {
        // Media slots are the screen width less 40 units from toDip, at a 0.51 aspect. For
        // example, with WIDTH 1080 and toDip(40) returning 120, the width is 960 and the height is
        // (int) 489.6 = 489.
        int imgWidth = DDScreenUtils.WIDTH - DDScreenUtils.toDip(40);
        int imgHeight = (int) (imgWidth * 0.51);
        tv_name.setText(bean.member_name);
        tv_content.setText(bean.content);
        // create_time holds seconds and is scaled to milliseconds. A missing or non-numeric value
        // shows no time.
        tv_time.setText(DDUtil.convertSeconds(bean.create_time));
        DDImage avatar = bean.member_avatar;
        if (avatar != null) {
            DDImageLoader.loadImage(avatar.getImageUrl(50, 50), iv_avatar,
                    DDFirstFadeInDisplay.getDefaultListener());
        } else {
            iv_avatar.setImageResource(R.drawable.default_logo_50);
        }
        // Every optional block is hidden first; the checks below show only what this post has.
        video_layout.setVisibility(View.GONE);
        audio_layout.setVisibility(View.GONE);
        iv_pic1.setVisibility(View.GONE);
        iv_pic2.setVisibility(View.GONE);
        iv_pic3.setVisibility(View.GONE);
        zan_layout.setVisibility(View.GONE);
        // Copies every picture URL for the pager, even though at most three thumbnails are shown.
        List<DDImage> imgUrls = bean.pic;
        if (imgUrls != null && imgUrls.size() > 0) {
            int len = imgUrls.size();
            pics = new String[len];
            for (int i = 0; i < len; i++) {
                pics[i] = imgUrls.get(i).url;
            }
        }
        // setZans sets the like count and icon from the post's own fields; loadZans then fetches
        // the avatars of the users who liked it.
        setZans();
        loadZans();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth, imgHeight);
        params.topMargin = DDScreenUtils.toDip(10);
        // The video block needs both a non-empty URL and is_video equal to "1"; without a
        // video_pic it falls back to the default image.
        if (!TextUtils.isEmpty(bean.video_url) && "1".equals(bean.is_video)) {
            video_layout.setVisibility(View.VISIBLE);
            video_layout.setLayoutParams(params);
            DDImage img = bean.video_pic;
            if (img != null) {
                DDImageLoader.loadImage(img.getImageUrl(imgWidth, imgHeight), iv_pic,
                        DDFirstFadeInDisplay.getDefaultListener());
            } else {
                iv_pic.setImageResource(R.drawable.default_logo_50);
            }
            iv_play.setVisibility(View.VISIBLE);
        }
        // Audio is independent of video and pictures; a post can show all of them at once.
        if (!TextUtils.isEmpty(bean.audio_url)) {
            audio_layout.setVisibility(View.VISIBLE);
            audio_layout.setAudioFile(bean.audio_url);
        }
        List<DDImage> imgs = bean.pic;
        DDImage img;
        // Each slot checks the list size on its own. For example, two pictures fill iv_pic1 and
        // iv_pic2 and leave iv_pic3 hidden.
        if (imgs != null && imgs.size() > 0) {
            img = imgs.get(0);
            iv_pic1.setVisibility(View.VISIBLE);
            iv_pic1.setLayoutParams(params);
            DDImageLoader.loadImage(img.getImageUrl(imgWidth, imgHeight), iv_pic1,
                    DDFirstFadeInDisplay.getDefaultListener());
        }

        if (imgs != null && imgs.size() > 1) {
            img = imgs.get(1);
            iv_pic2.setVisibility(View.VISIBLE);
            iv_pic2.setLayoutParams(params);
            DDImageLoader.loadImage(img.getImageUrl(imgWidth, imgHeight), iv_pic2,
                    DDFirstFadeInDisplay.getDefaultListener());
        }

        if (imgs != null && imgs.size() > 2) {
            img = imgs.get(2);
            iv_pic3.setVisibility(View.VISIBLE);
            iv_pic3.setLayoutParams(params);
            DDImageLoader.loadImage(img.getImageUrl(imgWidth, imgHeight), iv_pic3,
                    DDFirstFadeInDisplay.getDefaultListener());
        }
        // Footer like count: a count of 0 or a value that toInt turns into 0 shows the word "赞"
        // instead of a number. For example, "12" shows 12 and "0" shows 赞.
        int joint_num = DDConvertUtils.toInt(bean.joint_num);
        tv_zan.setText(joint_num > 0 ? joint_num + "" : "赞");
        if ("1".equals(bean.is_joint)) {
            iv_zan.setImageResource(R.drawable.dd_sh_zaned_2x);
            tv_zan.setTextColor(zanColor);
        } else {
            iv_zan.setImageResource(R.drawable.dd_sh_zan_2x);
            tv_zan.setTextColor(unzanColor);
        }
        // Showing the data and then calling firstLoad starts the first comment request through
        // onLoadData, which needs bean set, as it is by now.
        listView.showData(true);
        listView.firstLoad();
    }

    /**
     * Toggles the user's like on the post. The change is applied to bean and the UI at once,
     * before the request is sent, and undone if the request fails. It needs a login and a network
     * connection.
     */
    protected void zan() {
        if (bean != null) {
            String token = DDUserSharePreference.getSp().getToken();
            if (TextUtils.isEmpty(token)) {
                DDController.goToLogin(mActivity);
            } else {
                if (!DDUtil.isConnected()) {
                    DDToast.showToast(mContext, "网络未连接, 请检查网络连接");
                } else {
                    // The endpoint is chosen from the state before the toggle: a liked post calls
                    // delete, an unliked one calls create.
                    DDUrlBuilder builder = new DDUrlBuilder("1".equals(bean.is_joint) ? DDConfig.appConfig.api.seekHelp.deleteJointUrl : DDConfig.appConfig.api.seekHelp.createJointUrl);
                    int joint_num = DDConvertUtils.toInt(bean.joint_num);
                    // For example, is_joint "1" with joint_num "3" becomes "0" and "2". The clamp
                    // keeps an unlike on a count of 0 at 0 instead of -1.
                    if ("1".equals(bean.is_joint)) {
                        bean.is_joint = "0";
                        joint_num--;
                        if (joint_num < 0) {
                            joint_num = 0;
                        }
                    } else {
                        bean.is_joint = "1";
                        joint_num++;
                    }
                    bean.joint_num = joint_num + "";
                    setZans();
                    builder.add("appid", DDConstants.APP_ID);
                    builder.add("appkey", DDConstants.APP_KEY);
                    builder.add("access_token", token);
                    builder.add("cid", bean.id);
                    RequestParams params = new RequestParams();
                    // The request sends its parameters in the URL query; the RequestParams body is
                    // empty.
                    DDHttp.POST(builder.toString(), params, new ObjectRCB<String>() {
                        @Override
                        public void onError(NetCode netCode) {
                            onFail(0, "");
                        }

                        @Override
                        protected void onFail(int code, String msg) {
                            DDToast.showToast(mContext, "操作失败,请检查网络连接情况");
                            int joint_num = DDConvertUtils.toInt(bean.joint_num);
                            if ("1".equals(bean.is_joint)) {
                                bean.is_joint = "0";
                                joint_num--;
                                if (joint_num < 0) {
                                    joint_num = 0;
                                }
                            } else {
                                bean.is_joint = "1";
                                joint_num++;
                            }
                            bean.joint_num = joint_num + "";
                            setZans();
                        }
                    });
                }
            }
        }
    }

    /**
     * Draws the like state in two places, the footer button and the header like row. It reads only
     * bean.joint_num and bean.is_joint, so zan and its failure path call it after each change.
     */
    public void setZans() {
        int joint_num = DDConvertUtils.toInt(bean.joint_num);
        tv_zan.setText(joint_num > 0 ? joint_num + "" : "赞");
        tv_zan.setTextColor("1".equals(bean.is_joint) ? zanColor : unzanColor);
        iv_zan.setImageResource("1".equals(bean.is_joint) ? R.drawable.dd_sh_zaned_2x
                : R.drawable.dd_sh_zan_2x);
        // The header like row is shown only for a positive count; loadZans may also show it when
        // the liker list is non-empty.
        if (joint_num > 0) {
            zan_layout.setVisibility(View.VISIBLE);
            zan_layout_tv_zan.setText(joint_num > 0 ? joint_num + "" : "赞");
            zan_layout_tv_zan.setTextColor("1".equals(bean.is_joint) ? zanColor
                    : unzanColor);
            zan_layout_iv_zan.setImageResource("1".equals(bean.is_joint) ? R.drawable.dd_sh_zaned_2x
                    : R.drawable.dd_sh_zan_2x);
        } else {
            zan_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new liker adapter each call and fills it in two steps: cached likers for this exact
     * URL first, then the network list, which replaces them. A failed request is ignored, so any
     * cached avatars stay.
     */
    private void loadZans() {
        jointAdapter = new DataAdapter(new ViewHolderDelegate() {
            @Override
            public ViewHolder getItemView() {
                return new ZanItem(mContext);
            }
        });
        zan_layout_list_zan.setAdapter(jointAdapter);
        DDUrlBuilder builder = new DDUrlBuilder(DDConfig.appConfig.api.seekHelp.listJointUrl);
        builder.add("appid", DDConstants.APP_ID);
        builder.add("cid", bean.getId());
        builder.add("appkey", DDConstants.APP_KEY);
        String token = DDUserSharePreference.getSp().getToken();
        // The token is added only when present, so the cache key differs between logged-in and
        // logged-out views.
        if (!TextUtils.isEmpty(token)) {
            builder.add("access_token", token);
        }
        DDCacheBean cacheBean = DDCacheUtils.readCache(db, builder.toString());
        if (cacheBean != null) {
            List<DDSeekhelpJoinBean> newItems = MCHelper.getSeekHelpJoin(cacheBean.getData());
            jointAdapter.clearData();
            jointAdapter.appendData(newItems);
        }
        final String url = builder.toString();
        DDHttp.GET(url, new RequestCallBack<String>() {

            @Override
            public void onResponse(String t) {
                try {
                    // The raw response is cached before it is parsed, so even an empty liker list
                    // overwrites the old cache entry.
                    DDCacheUtils.saveCache(db, new DDCacheBean(url, t));
                    ArrayList<DDSeekhelpJoinBean> newItems = MCHelper.getSeekHelpJoin(t);
                    if (newItems.size() > 0) {
                        zan_layout.setVisibility(View.VISIBLE);
                    }
                    jointAdapter.clearData();
                    jointAdapter.appendData(newItems);
                } catch (Exception e) {
                }
            }

            @Override
            protected void onFail(int code, String msg) {

            }

            @Override
            public void onError(NetCode netCode) {

            }
        });
    }

    /**
     * Loads one page of up to 20 comments. A refresh starts at offset 0 and replaces the list. A
     * load-more starts at the current row count and appends.
     */
    @Override
    public void onLoadData(ListViewLayout listView, boolean isRefresh) {
        final DataAdapter adapter = listView.getListView().getAdapter();
        // For example, after two full pages the adapter holds 40 rows, so a load-more asks for
        // offset 40.
        int offset = 0;
        if (!isRefresh) {
            offset = adapter.getCount();
        }
        DDUrlBuilder builder = new DDUrlBuilder(DDConfig.appConfig.api.seekHelp.listCommnetsUrl);
        builder.add("cid", bean.id);
        builder.add("access_token", DDUserSharePreference.getSp().getToken());
        builder.add("count", 20);
        builder.add("offset", offset);
        builder.add("appid", DDConstants.APP_ID);
        builder.add("appkey", DDConstants.APP_KEY);
        final String url = builder.toString();
        // The cache is read only on a refresh of an empty list, so the first open shows cached
        // comments at once while the network request below still runs.
        if (isRefresh && adapter.getCount() == 0) {
            // 读Cache，刷新，上拉分页不读
            DDCacheBean cacheBean = DDCacheUtils.readCache(db, url);
            if (cacheBean != null) {
                List<DDSeekhelpCommentBean> newItems = MCHelper.getSeekHelpComments(cacheBean.getData());
                adapter.clearData();
                adapter.appendData(newItems);
                listView.updateRefreshTime(cacheBean.getSavetime());
                listView.showData(false);
            }
        }
        DDHttp.GET(url, new RequestCallBack<String>() {
            @Override
            public void onResponse(String t) {
                try {
                    // Only first-page results are cached, which keeps the cache key with offset 0
                    // matching what the refresh reads.
                    if (isRefresh) {
                        DDCacheUtils.saveCache(db, new DDCacheBean(url, t));
                    }
                    ArrayList<DDSeekhelpCommentBean> newItems = MCHelper.getSeekHelpComments(t);
                    // An empty load-more shows a toast and leaves the rows as they are; an empty
                    // refresh clears them.
                    if (!isRefresh && newItems.size() == 0) {
                        DDToast.showToast(mContext, "没有更多数据");
                    } else {
                        if (isRefresh) {
                            adapter.clearData();
                        }
                        adapter.appendData(newItems);
                    }
                    listView.getListView().setRefreshTime(System.currentTimeMillis() + "");
                    // Paging stays on only after a full page. For example, a page of 7 means the
                    // end has been reached and pull-load turns off.
                    listView.getListView().setPullLoadEnable(newItems.size() >= 20);
                } catch (Exception e) {
                } finally {
                    // Runs even when parsing throws, so the loading state always ends.
                    listView.showData(true);
                }
            }

            @Override
            public void onError(NetCode netCode) {
                listView.showData(true);
            }

            @Override
            protected void onFail(int code, String msg) {
                listView.showData(true);
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The comment screen is recognised by result code 400, not by request code 1. The list is
        // reloaded from offset 0, and the local comment count is raised so finish returns it to
        // the caller.
        if (resultCode == 400) {
            listView.onRefresh();
            int comNum = DDConvertUtils.toInt(bean.comment_num);
            comNum++;
            bean.comment_num = comNum + "";
        }
    }

    /**
     * One comment row: avatar or default logo, name, time, floor number and text.
     */
    private class CommentItem extends ViewHolder {
        public ImageView iv_avatar;
        public TextView tv_name;
        public TextView tv_time;
        public TextView tv_level;
        public TextView tv_content;

        public CommentItem(Context context) {
            super(context);
            holder = LayoutInflater.from(context).inflate(R.layout.seekhelp_comment_item, null);
            iv_avatar = (ImageView) holder.findViewById(R.id.iv_avatar);
            tv_name = (TextView) holder.findViewById(R.id.tv_name);
            tv_time = (TextView) holder.findViewById(R.id.tv_time);
            tv_level = (TextView) holder.findViewById(R.id.tv_level);
            tv_content = (TextView) holder.findViewById(R.id.tv_content);
        }

        @Override
        public void setData(int position, Object data) {
            DDSeekhelpCommentBean bean = (DDSeekhelpCommentBean) data;
            DDImage avatar = bean.avatar;
            if (avatar != null) {
                DDImageLoader.loadImage(avatar.getImageUrl(50, 50), iv_avatar, DDFirstFadeInDisplay
                        .getDefaultListener());
            } else {
                iv_avatar.setImageResource(R.drawable.default_logo_50);
            }
            tv_name.setText(bean.member_name);
            tv_content.setText(bean.content);
            tv_time.setText(DDUtil.convertSeconds(bean.create_time));
            // The floor number comes from the row position, so the row at position 0 shows "1楼".
            tv_level.setText((position + 1) + "楼");
        }
    }

    /**
     * One liker avatar in the horizontal like row; the view holder is just the image itself.
     */
    private class ZanItem extends ViewHolder {

        public ImageView iv_avatar = new ImageView(mContext);

        public ZanItem(Context context) {
            super(context);
            // Each avatar is shown in a 35-unit square from toDip, while the image is requested at
            // 50 by 50.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DDScreenUtils.toDip(35), DDScreenUtils.toDip(35));
            iv_avatar.setLayoutParams(params);
            holder = iv_avatar;
        }

        @Override
        public void setData(int position, Object data) {
            DDSeekhelpJoinBean bean = (DDSeekhelpJoinBean) data;
            DDImage avatar = bean.avatar;
            if (avatar != null) {
                String url = avatar.getImageUrl(50, 50);
                DDImageLoader.loadImage(url, iv_avatar, DDFirstFadeInDisplay
                        .getDefaultListener());
            } else {
                iv_avatar.setImageResource(R.drawable.default_logo_50);
            }
        }

    }

    /**
     * Empty overrides, so nothing from these base-class hooks runs on this screen.
     */
    @Override
    protected void left2Right() {
    }

    @Override
    protected void right2Left() {
    }

    /**
     * Always returns the current post, with any like or comment-count changes, under FROM_DETAIL.
     * A screen closed from onCreate with no post returns a null bean.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("bean", bean);
        setResult(FROM_DETAIL, data);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the audio player when the screen goes away; a screen closed in onCreate has none.
        if (audio_layout != null)
            audio_layout.destory();
    }

}
