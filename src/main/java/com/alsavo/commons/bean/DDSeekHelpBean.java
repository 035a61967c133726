/*
 * A help post as received, with every flag and count held as text. It is Serializable so it can
 * travel whole. The setters fill fields by their underscore names, and getIndexPic picks one
 * picture to represent the post.
 */
package com.alsavo.commons.bean;

import java.io.Serializable;
import java.util.List;

/** 求助帖; 标志位 "1" 为真, 计数为数字文本 */
public class DDSeekHelpBean implements Serializable {
	public String id, title, content, member_id, member_name, pass_time, duration;
	/** 秒 */
	public String create_time;
	public String video_url, audio_url, is_video, is_img, is_joint;
	public String joint_num, comment_num, attention_num;
	public DDImage member_avatar, video_pic;
	public List<DDImage> pic;

	/** 视频帖取视频截图, 否则取第一张图; 没有时为 null */
	public DDImage getIndexPic() {
		// Only the exact text "1" counts as a video. A video post without a screenshot falls
		// through to the picture list.
		if ("1".equals(is_video) && video_pic != null) {
			return video_pic;
		}
		// Returns null for a missing or empty list; otherwise the first picture, so three pictures
		// give pic.get(0).
		return pic != null && pic.size() > 0 ? pic.get(0) : null;
	}

	/**
	 * create_time has no setter and can only be set through its public field.
	 */
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public void setTitle(String title) { this.title = title; }
	public void setContent(String content) { this.content = content; }
	public void setPass_time(String pass_time) { this.pass_time = pass_time; }
	public void setMember_name(String member_name) { this.member_name = member_name; }
	public void setMember_avatar(DDImage member_avatar) { this.member_avatar = member_avatar; }
	public void setPic(List<DDImage> pic) { this.pic = pic; }
	public void setVideo_url(String video_url) { this.video_url = video_url; }
	public void setVideo_pic(DDImage video_pic) { this.video_pic = video_pic; }
	public void setAudio_url(String audio_url) { this.audio_url = audio_url; }
	public void setDuration(String duration) { this.duration = duration; }
	public void setIs_img(String is_img) { this.is_img = is_img; }
	public void setIs_joint(String is_joint) { this.is_joint = is_joint; }
	public void setIs_video(String is_video) { this.is_video = is_video; }
	public void setComment_num(String comment_num) { this.comment_num = comment_num; }
	public void setAttention_num(String attention_num) { this.attention_num = attention_num; }
	public void setJoint_num(String joint_num) { this.joint_num = joint_num; }
}
