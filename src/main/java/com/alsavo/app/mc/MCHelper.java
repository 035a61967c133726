/*
 * Turns JSON array text into lists of seek-help posts, comments and joined members, and reads a
 * status code from an array's first element. Every field goes through parseJsonBykey, which turns
 * a missing key or a null object into an empty string. Each nested avatar, picture, video or audio
 * block is parsed in its own try, so a bad block leaves only that field unset. A failure at the
 * array level returns the items added before it, or an empty list.
 */
package com.alsavo.app.mc;

import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.bean.DDSeekHelpBean;
import com.alsavo.commons.bean.DDSeekhelpCommentBean;
import com.alsavo.commons.bean.DDSeekhelpJoinBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCHelper {
    /**
     * Returns "" rather than null when obj is null, the key is absent or getString throws, so
     * callers can store the result without null checks.
     */
    public static String parseJsonBykey(JSONObject obj, String key) {
        String content = "";
        if (obj != null && obj.has(key)) {
            try {
                content = obj.getString(key);
            } catch (JSONException e) {
            }
        }
        return content;
    }

    /**
     * Input that is not a JSON array yields an empty list. An element that is not an object ends
     * the loop, keeping the posts built before it.
     */
    public static ArrayList<DDSeekHelpBean> getSeekhelpBean(String info) {
        ArrayList<DDSeekHelpBean> bl = new ArrayList<DDSeekHelpBean>();
        try {
            JSONArray array = new JSONArray(info);
            for (int i = 0; i < array.length(); i++) {

                DDSeekHelpBean dbean = new DDSeekHelpBean();
                JSONObject jb = array.getJSONObject(i);
                dbean.setTitle(parseJsonBykey(jb, "title"));
                dbean.setId(parseJsonBykey(jb, "id"));
                dbean.setContent(parseJsonBykey(jb, "content"));
                dbean.setPass_time(parseJsonBykey(jb, "pass_time"));
                dbean.create_time = parseJsonBykey(jb, "create_time");
                dbean.member_id = parseJsonBykey(jb, "member_id");
                dbean.setMember_name(parseJsonBykey(jb, "member_name"));

                // Member Avatar
                try {
                    JSONObject obj = jb.getJSONObject("member_avatar");
                    DDImage data = new DDImage();
                    data.host = parseJsonBykey(obj, "host");
                    data.dir = parseJsonBykey(obj, "dir");
                    data.filepath = parseJsonBykey(obj, "filepath");
                    data.filename = parseJsonBykey(obj, "filename");
                    // url is derived from the object's toString only after host, dir, filepath and
                    // filename are set, so this line must stay after them.
                    data.url = data.toString();
                    dbean.setMember_avatar(data);
                } catch (Exception e) {
                }
                // pic
                try {
                    JSONArray pic = jb.getJSONArray("pic");
                    ArrayList<DDImage> al = new ArrayList<DDImage>();
                    // Each picture is tried on its own: three entries whose second is not an
                    // object give a list of two. If pic is missing, setPic is never called.
                    for (int j = 0, len = pic.length(); j < len; j++) {
                        try {
                            JSONObject obj = pic.getJSONObject(j);
                            DDImage data = new DDImage();
                            data.host = parseJsonBykey(obj, "host");
                            data.dir = parseJsonBykey(obj, "dir");
                            data.filepath = parseJsonBykey(obj, "filepath");
                            data.filename = parseJsonBykey(obj, "filename");
                            data.url = data.toString();
                            al.add(data);
                        } catch (Exception e) {
                        }
                    }
                    dbean.setPic(al);
                } catch (Exception e) {
                }
                // video
                try {
                    JSONArray video = jb.getJSONArray("video");
                    // Only the first video entry is read, and an empty array skips both the URL
                    // and the cover. If img is missing, the m3u8 URL set just before is still
                    // kept.
                    JSONObject vobj = video.getJSONObject(0);
                    dbean.setVideo_url(parseJsonBykey(vobj, "m3u8"));
                    JSONObject obj = vobj.getJSONObject("img");
                    DDImage data = new DDImage();
                    data.host = parseJsonBykey(obj, "host");
                    data.dir = parseJsonBykey(obj, "dir");
                    data.filepath = parseJsonBykey(obj, "filepath");
                    data.filename = parseJsonBykey(obj, "filename");
                    data.url = data.toString();
                    dbean.setVideo_pic(data);
                } catch (Exception e) {
                }
                // video_audio
                try {
                    // The key is read as "vodeo_audio". Only its first entry supplies the audio
                    // m3u8 URL and the duration, which is kept as a string.
                    JSONArray video = jb.getJSONArray("vodeo_audio");
                    JSONObject vobj = video.getJSONObject(0);
                    dbean.setAudio_url(parseJsonBykey(vobj, "m3u8"));
                    dbean.setDuration(parseJsonBykey(vobj, "duration"));
                } catch (Exception e) {
                }

                // These flags and counts stay strings, so a missing key stores "" rather than
                // zero.
                dbean.setIs_img(parseJsonBykey(jb, "is_img"));
                dbean.setIs_joint(parseJsonBykey(jb, "is_joint"));
                dbean.setIs_video(parseJsonBykey(jb, "is_video"));
                dbean.setComment_num(parseJsonBykey(jb, "comment_num"));
                dbean.setAttention_num(parseJsonBykey(jb, "attention_num"));
                dbean.setJoint_num(parseJsonBykey(jb, "joint_num"));

                bl.add(dbean);
            }
        } catch (Exception e) {
        }
        return bl;
    }

    /**
     * Follows the same pattern as getSeekhelpBean, with the avatar read from "avatar". A parse
     * failure prints the stack trace and returns the comments built so far.
     */
    public static ArrayList<DDSeekhelpCommentBean> getSeekHelpComments(String content) {
        ArrayList<DDSeekhelpCommentBean> list = new ArrayList<>();
        try {
            JSONArray jba = new JSONArray(content);
            for (int i = 0, len = jba.length(); i < len; i++) {
                DDSeekhelpCommentBean sc = new DDSeekhelpCommentBean();
                JSONObject jb = jba.getJSONObject(i);
                sc.setMember_id(parseJsonBykey(jb, "member_id"));

                sc.setContent(parseJsonBykey(jb, "content"));
                sc.setTitle(parseJsonBykey(jb, "title"));
                sc.setOrder_id(parseJsonBykey(jb, "order_id"));
                sc.setMember_name(parseJsonBykey(jb, "member_name"));
                sc.setPass_time(parseJsonBykey(jb, "pass_time"));
                sc.create_time = parseJsonBykey(jb, "create_time");

                // Member Avatar
                try {
                    JSONObject obj = jb.getJSONObject("avatar");
                    DDImage data = new DDImage();
                    data.host = parseJsonBykey(obj, "host");
                    data.dir = parseJsonBykey(obj, "dir");
                    data.filepath = parseJsonBykey(obj, "filepath");
                    data.filename = parseJsonBykey(obj, "filename");
                    data.url = data.toString();
                    sc.setAvatar(data);
                } catch (Exception e) {
                }

                list.add(sc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads the id, name and avatar of each joined member. A bad avatar only leaves it unset,
     * while a bad element ends the list at that point.
     */
    public static ArrayList<DDSeekhelpJoinBean> getSeekHelpJoin(String content) {
        ArrayList<DDSeekhelpJoinBean> list = new ArrayList<>();
        try {
            JSONArray jba = new JSONArray(content);
            for (int i = 0, len = jba.length(); i < len; i++) {
                DDSeekhelpJoinBean sc = new DDSeekhelpJoinBean();
                JSONObject jb = jba.getJSONObject(i);
                sc.setId(parseJsonBykey(jb, "id"));
                sc.setName(parseJsonBykey(jb, "name"));

                try {
                    JSONObject obj = jb.getJSONObject("avatar");
                    DDImage data = new DDImage();
                    data.host = parseJsonBykey(obj, "host");
                    data.dir = parseJsonBykey(obj, "dir");
                    data.filepath = parseJsonBykey(obj, "filepath");
                    data.filename = parseJsonBykey(obj, "filename");
                    data.url = data.toString();
                    sc.setAvatar(data);
                } catch (Exception e) {
                }

                list.add(sc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the integer status of the first element. It returns -1 when the text is not an
     * array, the array is empty or the status is not numeric. A missing status key gives "" from
     * parseJsonBykey, which parseInt rejects, so that case also ends as -1.
     */
    public static int getSeekhelpCommentState(String content) {
        int status = -1;
        try {
            JSONArray jba = new JSONArray(content);
            JSONObject jb = jba.getJSONObject(0);
            status = Integer.parseInt(parseJsonBykey(jb, "status"));
        } catch (Exception e) {
            status = -1;
            e.printStackTrace();
        }
        return status;
    }
}
