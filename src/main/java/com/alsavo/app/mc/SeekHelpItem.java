/*
 * Builds and binds one list row for a seek-help post from a DDSeekHelpBean. The constructor
 * inflates the row once, caches its child views, fixes the media area's size and gives every
 * clickable control the same operation listener. setData then stores the bean as each control's
 * tag, so that one listener can tell which post and which control was tapped. setData also picks
 * what the row shows: the delete button depends on the user the fragment returns, and an audio
 * link takes the place of any picture or video preview.
 */
package com.alsavo.app.mc;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.bean.DDSeekHelpBean;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.image.DDFirstFadeInDisplay;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.utils.DDConvertUtils;
import com.alsavo.utils.DDUtil;

/**
 * Each visibility choice in setData sets both shown and hidden, so nothing from an earlier bind on
 * this holder is left visible.
 */
public class SeekHelpItem extends ViewHolder {
	private SeekhelpFragment fragment;
	/**
	 * Text colors for the like count, passed in by the caller: zanColor when the post is marked
	 * joined and unzanColor when it is not.
	 */
	private int zanColor;
	private int unzanColor;
	public ImageView iv_avatar;
	public ImageView iv_zan;
	public TextView tv_zan;
	public TextView tv_name;
	public TextView tv_time;
	public TextView tv_content;
	public TextView tv_comments;
	public View btn_zan;
	public View btn_comments;
	public View btn_share;
	public View pic_layout;
	private ImageView audio_layout;
	public ImageView iv_pic;
	public ImageView iv_play;
	public View btn_delete;
	public View item_layout;
	public View userinfo_layout;
	private int imgWidth;
	private int imgHeight;

	public SeekHelpItem(Context context, SeekhelpFragment fragment, View.OnClickListener operationListener, int zanColor, int unZanColor) {
		super(context);
		this.fragment = fragment;
		this.zanColor = zanColor;
		this.unzanColor = unZanColor;
		holder = LayoutInflater.from(mContext).inflate(R.layout.seekhelp_item, null);
		// The media area is the screen width less 40 scaled units, with height at 0.51 of that
		// width; for example, if the width is 720 and toDip(40) gives 80, the area is 640 by 326,
		// since 640 times 0.51 is 326.4 and the int cast drops the fraction.
		imgWidth = DDScreenUtils.WIDTH - DDScreenUtils.toDip(40);
		imgHeight = (int) (imgWidth * 0.51);
		iv_avatar = (ImageView) holder.findViewById(R.id.iv_avatar);
		iv_zan = (ImageView) holder.findViewById(R.id.iv_zan);
		tv_zan = (TextView) holder.findViewById(R.id.tv_zan);
		tv_name = (TextView) holder.findViewById(R.id.tv_name);
		tv_time = (TextView) holder.findViewById(R.id.tv_time);
		tv_content = (TextView) holder.findViewById(R.id.tv_content);
		tv_comments = (TextView) holder.findViewById(R.id.tv_comments);
		btn_zan = holder.findViewById(R.id.btn_zan);
		btn_comments = holder.findViewById(R.id.btn_comments);
		btn_share = holder.findViewById(R.id.btn_share);
		pic_layout = holder.findViewById(R.id.pic_layout);
		audio_layout = (ImageView) holder.findViewById(R.id.audio_layout);
		iv_pic = (ImageView) holder.findViewById(R.id.iv_pic);
		iv_play = (ImageView) holder.findViewById(R.id.iv_play);
		btn_delete = holder.findViewById(R.id.btn_delete);
		item_layout = holder.findViewById(R.id.item_layout);
		userinfo_layout = holder.findViewById(R.id.userinfo_layout);
		pic_layout.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgHeight));
		btn_zan.setOnClickListener(operationListener);
		btn_comments.setOnClickListener(operationListener);
		btn_share.setOnClickListener(operationListener);
		item_layout.setOnClickListener(operationListener);
		btn_delete.setOnClickListener(operationListener);
	}

	@Override
	public void setData(int position, Object data) {
		final DDSeekHelpBean bean = (DDSeekHelpBean) data;
		// The bean is set as the tag on all five clickable views because they share the single
		// listener from the constructor.
		btn_zan.setTag(data);
		btn_comments.setTag(data);
		btn_share.setTag(data);
		btn_delete.setTag(data);
		item_layout.setTag(data);
		DDUserBean userBean = fragment.getUserInfo();
		// Delete shows only when a user is present and either holds the members_post_del right or
		// is the post's author by member id; a null user always hides it.
		if (userBean != null
				&& (userBean.members_post_del || TextUtils.equals(bean.member_id,
																	userBean.memberId))) {
			btn_delete.setVisibility(View.VISIBLE);
		} else
			btn_delete.setVisibility(View.GONE);

		DDImage avatar = bean.member_avatar;
		if (avatar != null) {
			// The avatar is requested at 50 by 50; a post with no avatar gets the bundled default
			// image instead.
			DDImageLoader.loadImage(avatar.getImageUrl(50, 50), iv_avatar, DDFirstFadeInDisplay.getDefaultListener());
		} else {
			iv_avatar.setImageResource(R.drawable.default_logo_50);
		}
		// A non-empty audio_url wins: the audio view shows and the picture area is hidden,
		// whatever is_img or is_video say.
		if (!TextUtils.isEmpty(bean.audio_url)) {
			audio_layout.setVisibility(View.VISIBLE);
			pic_layout.setVisibility(View.GONE);
		} else {
			audio_layout.setVisibility(View.GONE);
			// Flags are compared with "1".equals, so a null flag counts as off; a video needs both
			// is_video set and a non-empty video_url, while is_img alone is enough.
			if ((!TextUtils.isEmpty(bean.video_url) && "1".equals(bean.is_video)) || "1".equals(bean.is_img)) {
				pic_layout.setVisibility(View.VISIBLE);
				DDImage img = bean.getIndexPic();
				if (img != null) {
					// The preview is requested at the same width and height given to the media
					// area in the constructor.
					DDImageLoader.loadImage(img.getImageUrl(imgWidth, imgHeight), iv_pic, DDFirstFadeInDisplay.getDefaultListener());
				} else {
					iv_pic.setImageResource(R.drawable.default_logo_50);
				}
				// The play overlay follows is_video only, so a row shown because of is_img gets no
				// overlay.
				if ("1".equals(bean.is_video)) {
					iv_play.setVisibility(View.VISIBLE);
				} else {
					iv_play.setVisibility(View.GONE);
				}
			} else {
				pic_layout.setVisibility(View.GONE);
			}
		}
		tv_name.setText(bean.member_name);
		tv_content.setText(bean.content);
		int joint_num = DDConvertUtils.toInt(bean.joint_num);
		// A count above zero is shown as a number, for example "12" shows 12; zero or less shows
		// the fixed label instead.
		tv_zan.setText(joint_num > 0 ? joint_num + "" : "赞");
		if ("1".equals(bean.is_joint)) {
			iv_zan.setImageResource(R.drawable.dd_sh_zaned_2x);
			tv_zan.setTextColor(zanColor);
		} else {
			iv_zan.setImageResource(R.drawable.dd_sh_zan_2x);
			tv_zan.setTextColor(unzanColor);
		}
		int comment_num = DDConvertUtils.toInt(bean.comment_num);
		// Same rule as the like count: a positive number, otherwise the fixed label.
		tv_comments.setText(comment_num > 0 ? comment_num + "" : "跟帖");
		// create_time is in seconds; the millisecond conversion multiplies by 1000, and a missing or
		// non-numeric value shows no time.
		tv_time.setText(DDUtil.convertSeconds(bean.create_time));
	}
}
