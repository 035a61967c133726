// Stands in for the app's API server (accounts, IM groups, slides, help posts) that cannot be had here.
package com.alsavo.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/** In-memory API server: members, tokens, IM groups, slides, help posts, comments, likes and files. */
public class ApiServer {
	private static final String DATA_DIR = "stubs/com/alsavo/stub/server/";

	static final class Member {
		String id, name, pwd, nick, type, mobile = "", platId;
		Map<String, Object> avatar;
		boolean postDel;
	}

	static final class Group {
		String id, name;
		int max;
		Map<String, Object> avatar;
		List<String> members = new ArrayList<>();
	}

	static final class Post {
		String id, memberId, title, content, sortId, lat, lng;
		long time;
		List<Object> pics = new ArrayList<>(), video = new ArrayList<>(), audio = new ArrayList<>();
		Set<String> likers = new LinkedHashSet<>();
	}

	static final class Comment {
		String id, postId, memberId, content;
		long time;
	}

	private final HttpServer mServer;
	private final String mHost;
	private final Random mRandom = new Random();
	private final Map<String, byte[]> mFiles = new HashMap<>();
	private final Map<String, Member> mMembers = new LinkedHashMap<>();
	private final Map<String, String> mTokens = new HashMap<>();
	private final Map<String, String> mSent = new HashMap<>(), mPending = new HashMap<>();
	private final Map<String, Group> mGroups = new LinkedHashMap<>();
	private final List<String[]> mSlides = new ArrayList<>();
	private final Map<String, Post> mPosts = new LinkedHashMap<>();
	private final List<Comment> mComments = new ArrayList<>();
	private int mNext = 1;

	public static ApiServer start(int port) {
		try {
			return new ApiServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8534);
		System.out.println("API server at " + s.mHost + "api/");
	}

	private ApiServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mHost = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
		load();
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The last verify code sent to the mobile (null when none). */
	public synchronized String verifyCode(String mobile) {
		return mSent.get(mobile);
	}

	// ---- starting data ----

	private void load() throws IOException {
		for (String line : new String(res("data.txt"), StandardCharsets.UTF_8).split("\r?\n")) {
			String[] f = line.split("\\|", -1);
			if (line.startsWith("#") || f.length < 5) continue;
			if (f[0].equals("member")) {
				Member m = addMember(f[1], f[2], "m2o");
				m.nick = f[3];
				m.postDel = f[4].equals("1");
			} else if (f[0].equals("group")) {
				Group g = new Group();
				g.id = f[1];
				g.name = f[2];
				g.max = Integer.parseInt(f[3]);
				g.avatar = picture(f[4]);
				for (String n : f[5].split(",")) {
					Member m = findLogin(n);
					if (m != null) g.members.add(m.id);
				}
				mGroups.put(g.id, g);
			} else if (f[0].equals("slide")) {
				picture(f[5]);
				for (String p : f[7].split(",")) if (!p.isEmpty()) picture(p);
				mSlides.add(f);
			}
		}
		picture("avatar.png");
		picture("video.png");
	}

	private static byte[] res(String name) throws IOException {
		return Files.readAllBytes(Paths.get(DATA_DIR + name));
	}

	private Map<String, Object> picture(String name) throws IOException {
		mFiles.put("data/" + name, res(name));
		return img("data/", name);
	}

	// ---- HTTP ----

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(ex);
			if (r.path.startsWith("/files/")) {
				String key = r.path.substring(7).replaceFirst("^\\d+x\\d+/", "");
				byte[] b = mFiles.get(key);
				if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, type(key), b);
				return;
			}
			Object out = route(r.path.replaceFirst("^/api/", "").replaceFirst("/$", ""), r);
			send(ex, out == null ? 404 : 200, "application/json; charset=utf-8",
					Json.str(out == null ? fail("未知接口 " + r.path) : out).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", Json.str(fail("服务器错误")).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	private static String type(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "png": return "image/png";
		case "jpg": case "jpeg": return "image/jpeg";
		case "gif": return "image/gif";
		case "mp4": return "video/mp4";
		case "3gp": return "video/3gpp";
		case "amr": return "audio/amr";
		case "mp3": return "audio/mpeg";
		case "m4a": return "audio/mp4";
		case "aac": return "audio/aac";
		default: return "application/octet-stream";
		}
	}

	private Object route(String route, Req r) {
		if (route.matches("site/[^/]+/slides")) return slides(route.split("/")[1], r);
		switch (route) {
		case "member/register": return register(r);
		case "member/login": return login(r);
		case "member/edit": return edit(r);
		case "member/verifycode": return sendCode(r);
		case "member/bind": return bind(r);
		case "member/resetpassword": return resetPassword(r);
		case "group/getToken": return imToken(r);
		case "group/list": return groupList(r);
		case "group/detail": return groupDetail(r);
		case "group/join": return groupJoin(r, true);
		case "group/quit": return groupJoin(r, false);
		case "seekhelp/list": return postList(r);
		case "seekhelp/mycomments": return myComments(r);
		case "seekhelp/detail": return postDetail(r);
		case "seekhelp/create": return postCreate(r);
		case "seekhelp/delete": return postDelete(r);
		case "seekhelp/comment/create": return commentCreate(r);
		case "seekhelp/comment/list": return commentList(r);
		case "seekhelp/joint/list": return jointList(r);
		case "seekhelp/joint/create": return joint(r, true);
		case "seekhelp/joint/delete": return joint(r, false);
		default: return null;
		}
	}

	// ---- helpers ----

	private static Map<String, Object> ok(Object data) {
		return Json.obj("code", 0, "msg", "成功", "data", data);
	}

	private static Map<String, Object> fail(String msg) {
		return Json.obj("code", 1, "msg", msg, "data", "");
	}

	private static Map<String, Object> legacyError(String msg) {
		return Json.obj("ErrorCode", "", "ErrorText", msg);
	}

	private Map<String, Object> img(String path, String name) {
		return Json.obj("host", mHost, "dir", "files/", "filepath", path, "filename", name,
				"url", mHost + "files/" + path + name);
	}

	/** Image object for an outside URL (platform avatars). */
	private static Map<String, Object> urlImg(String url) {
		int i = url.lastIndexOf('/') + 1;
		return Json.obj("host", url.substring(0, i), "dir", "", "filepath", "", "filename", url.substring(i), "url", url);
	}

	private Map<String, Object> store(String path, Req.Part f) {
		String name = (mNext++) + "_" + f.filename.replaceAll("[^A-Za-z0-9._-]", "_");
		mFiles.put(path + name, f.data);
		return img(path, name);
	}

	private String next() {
		return String.valueOf(mNext++);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String date(long sec) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(sec * 1000));
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static <T> List<T> page(List<T> l, Req r) {
		int off = Math.max(0, num(r.get("offset"), 0)), count = Math.max(0, num(r.get("count"), 20));
		return new ArrayList<>(l.subList(Math.min(off, l.size()), Math.min(off + count, l.size())));
	}

	private Member addMember(String name, String pwd, String type) {
		Member m = new Member();
		m.id = next();
		m.name = name;
		m.nick = name;
		m.pwd = pwd;
		m.type = type.isEmpty() ? "m2o" : type;
		mMembers.put(m.id, m);
		return m;
	}

	/** A member with a password, by name or else by bound mobile. */
	private Member findLogin(String name) {
		for (Member m : mMembers.values())
			if (m.pwd != null && m.name.equals(name)) return m;
		for (Member m : mMembers.values())
			if (m.pwd != null && m.mobile.equals(name)) return m;
		return null;
	}

	private Member caller(Req r) {
		String id = mTokens.get(r.get("accessToken", "access_token"));
		return id == null ? null : mMembers.get(id);
	}

	private String newToken(Member m) {
		String t = UUID.randomUUID().toString().replace("-", "");
		mTokens.put(t, m.id);
		return t;
	}

	private Map<String, Object> avatar(Member m) {
		return m.avatar != null ? m.avatar : img("data/", "avatar.png");
	}

	private Map<String, Object> user(Member m, String token) {
		return Json.obj("memberId", m.id, "memberName", m.name, "nickName", m.nick, "accessToken", token,
				"avatar", avatar(m), "type", m.type, "mobile", m.mobile, "members_post_del", m.postDel);
	}

	private boolean checkCode(String mobile, String code) {
		if (code.isEmpty() || !code.equals(mPending.get(mobile))) return false;
		mPending.remove(mobile);
		return true;
	}

	// ---- members ----

	private Object register(Req r) {
		String name = r.get("userName", "member_name"), pwd = r.get("password"), code = r.get("mobile_verifycode");
		String type = r.get("platformType", "type");
		if (name.isEmpty() || pwd.isEmpty()) return fail("用户名和密码不能为空");
		if (findLogin(name) != null) return fail("用户名已存在");
		if (code.isEmpty() && type.equals("shouji")) return fail("请输入验证码");
		if (!code.isEmpty() && !checkCode(name, code)) return fail("验证码错误");
		Member m = addMember(name, pwd, type);
		if (!code.isEmpty()) m.mobile = name;
		return ok(user(m, newToken(m)));
	}

	private Object login(Req r) {
		String name = r.get("userName", "member_name"), pid = r.get("platformReturnId");
		Member m = null;
		if (!pid.isEmpty()) {
			String type = r.get("platformType");
			for (Member x : mMembers.values())
				if (pid.equals(x.platId) && x.type.equals(type)) m = x;
			if (m == null) {
				m = addMember(name.isEmpty() ? type + pid : name, null, type);
				m.platId = pid;
				if (!r.get("avatarUrl").isEmpty()) m.avatar = urlImg(r.get("avatarUrl"));
			}
		} else {
			if (name.isEmpty() || r.get("password").isEmpty()) return fail("用户名和密码不能为空");
			m = findLogin(name);
			if (m == null) return fail("用户不存在");
			if (!m.pwd.equals(r.get("password"))) return fail("密码错误");
		}
		return ok(user(m, newToken(m)));
	}

	private Object edit(Req r) {
		Member m = caller(r);
		if (m == null) return fail("请先登录");
		String nick = r.get("nickName"), pwd = r.get("password");
		if (!pwd.isEmpty() && (m.pwd == null || !m.pwd.equals(r.get("oldPassword")))) return fail("原密码错误");
		if (!nick.isEmpty()) m.nick = nick;
		if (!pwd.isEmpty()) m.pwd = pwd;
		Req.Part a = r.file("avatar");
		if (a != null) m.avatar = store("avatar/" + m.id + "/", a);
		return ok(user(m, r.get("accessToken", "access_token")));
	}

	private Object sendCode(Req r) {
		String mobile = r.get("mobile");
		if (!mobile.matches("\\d{6,15}")) return fail("手机号格式不正确");
		String code = String.format("%06d", mRandom.nextInt(1000000));
		mSent.put(mobile, code);
		mPending.put(mobile, code);
		// The code is only kept in memory and printed to standard output here, and no text message
		// goes out, whereas the app's server must get the code to the phone for the user to type
		// it in; to register, bind or reset a password against this class, read the code from the
		// console line or call verifyCode with the same mobile.
		System.out.println("[sms] " + mobile + " " + code);
		return ok(Json.obj("mobile", mobile));
	}

	private Object bind(Req r) {
		Member m = caller(r);
		String mobile = r.get("mobile");
		if (m == null) return fail("请先登录");
		Member other = findLogin(mobile);
		if (other != null && other != m) return fail("该手机号已被其他账号使用");
		if (!checkCode(mobile, r.get("mobile_verifycode"))) return fail("验证码错误");
		m.mobile = mobile;
		return ok(user(m, r.get("accessToken", "access_token")));
	}

	private Object resetPassword(Req r) {
		String name = r.get("member_name"), pwd = r.get("password");
		Member m = findLogin(name);
		if (m == null) return fail("该手机号未注册");
		if (pwd.isEmpty()) return fail("密码不能为空");
		if (!checkCode(name, r.get("verifycode"))) return fail("验证码错误");
		m.pwd = pwd;
		return ok(user(m, newToken(m)));
	}

	// ---- IM groups ----

	private Object imToken(Req r) {
		String id = r.get("userId");
		if (!mMembers.containsKey(id)) return fail("用户不存在");
		return ok(Json.obj("token", "rc:" + id + ":" + UUID.randomUUID().toString().substring(0, 8)));
	}

	private Map<String, Object> groupJson(Group g, Member m) {
		return Json.obj("id", g.id, "groupName", g.name, "avatar", g.avatar, "count", String.valueOf(g.members.size()),
				"maxNum", String.valueOf(g.max), "join", m != null && g.members.contains(m.id));
	}

	private Object groupList(Req r) {
		Member m = caller(r);
		List<Object> l = new ArrayList<>();
		for (Group g : mGroups.values())
			l.add(groupJson(g, m));
		return ok(l);
	}

	private Object groupDetail(Req r) {
		Group g = mGroups.get(r.get("groupId"));
		if (g == null) return fail("群组不存在");
		List<Object> users = new ArrayList<>();
		for (String id : g.members) {
			Member u = mMembers.get(id);
			users.add(Json.obj("userId", id, "userName", u.nick, "userAvatar", avatar(u)));
		}
		return ok(Json.obj("group_info", groupJson(g, caller(r)), "users", users));
	}

	private Object groupJoin(Req r, boolean join) {
		Member m = caller(r);
		Group g = mGroups.get(r.get("groupId"));
		if (m == null) return fail("请先登录");
		if (g == null) return fail("群组不存在");
		if (join && !g.members.contains(m.id)) {
			if (g.members.size() >= g.max) return fail("群组已满");
			g.members.add(m.id);
		} else if (!join && !g.members.remove(m.id)) {
			return fail("您不在该群组中");
		}
		return ok(groupJson(g, m));
	}

	// ---- slides ----

	private Object slides(String site, Req r) {
		List<Object> l = new ArrayList<>();
		for (String[] s : mSlides)
			if (s[1].equals(site)) {
				Map<String, Object> o = Json.obj("id", s[2], "title", s[3], "brief", s[4], "content_type", s[6],
						"indexPic", img("data/", s[5]));
				if (!s[7].isEmpty()) {
					List<Object> pics = new ArrayList<>();
					for (String p : s[7].split(",")) pics.add(img("data/", p));
					o.put("pic", pics);
					o.put("count", String.valueOf(pics.size()));
				}
				l.add(o);
			}
		int size = num(r.get("size"), l.size());
		return ok(l.subList(0, Math.max(0, Math.min(size, l.size()))));
	}

	// ---- help posts ----

	private static String flag(boolean b) {
		return b ? "1" : "0";
	}

	private Map<String, Object> postJson(Post p, Member me) {
		Member a = mMembers.get(p.memberId);
		int comments = 0;
		for (Comment c : mComments)
			if (c.postId.equals(p.id)) comments++;
		return Json.obj("id", p.id, "title", p.title, "content", p.content, "create_time", String.valueOf(p.time),
				"pass_time", date(p.time), "member_id", p.memberId, "member_name", a.nick, "member_avatar", avatar(a),
				"pic", p.pics, "video", p.video, "vodeo_audio", p.audio, "is_img", flag(!p.pics.isEmpty()),
				"is_video", flag(!p.video.isEmpty()), "is_joint", flag(me != null && p.likers.contains(me.id)),
				"comment_num", String.valueOf(comments), "attention_num", "0", "joint_num", String.valueOf(p.likers.size()),
				"sort_id", p.sortId, "latitude", p.lat, "longitude", p.lng);
	}

	private Map<String, Object> commentJson(Comment c) {
		Member a = mMembers.get(c.memberId);
		return Json.obj("id", c.id, "member_id", c.memberId, "content", c.content, "title", mPosts.get(c.postId).title,
				"order_id", c.postId, "member_name", a.nick, "pass_time", date(c.time),
				"create_time", String.valueOf(c.time), "avatar", avatar(a));
	}

	private List<Post> newestPosts() {
		List<Post> l = new ArrayList<>(mPosts.values());
		Collections.reverse(l);
		return l;
	}

	private Object postList(Req r) {
		Member me = caller(r);
		String mid = r.get("member_id"), sort = r.get("sort_id");
		boolean joint = r.get("joint").equals("1");
		List<Post> l = new ArrayList<>();
		for (Post p : newestPosts())
			if ((mid.isEmpty() || mid.equals(p.memberId)) && (sort.isEmpty() || sort.equals(p.sortId))
					&& (!joint || me != null && p.likers.contains(me.id))) l.add(p);
		List<Object> out = new ArrayList<>();
		for (Post p : page(l, r))
			out.add(postJson(p, me));
		return out;
	}

	private Object myComments(Req r) {
		Member me = caller(r);
		List<Comment> l = new ArrayList<>();
		for (Comment c : mComments)
			if (me != null && c.memberId.equals(me.id)) l.add(0, c);
		List<Object> out = new ArrayList<>();
		for (Comment c : page(l, r))
			out.add(commentJson(c));
		return out;
	}

	private Object postDetail(Req r) {
		Post p = mPosts.get(r.get("id"));
		return p == null ? List.of() : List.of(postJson(p, caller(r)));
	}

	private Object postCreate(Req r) {
		Member me = caller(r);
		String content = r.get("content").trim();
		if (me == null) return legacyError("请先登录");
		if (content.isEmpty()) return legacyError("内容不能为空");
		Post p = new Post();
		p.id = next();
		p.memberId = me.id;
		p.content = content;
		p.title = r.get("title").isEmpty() ? content.substring(0, Math.min(20, content.length())) : r.get("title");
		p.sortId = r.get("sort_id");
		p.lat = r.get("latitude");
		p.lng = r.get("longitude");
		p.time = now();
		for (Req.Part f : r.files) {
			Map<String, Object> im = store("seekhelp/" + p.id + "/", f);
			if (f.name.startsWith("photos")) p.pics.add(im);
			else if (f.filename.toLowerCase().matches(".*\\.(amr|mp3|m4a|aac|3gp)"))
				p.audio.add(Json.obj("m3u8", im.get("url"), "duration", ""));
			else p.video.add(Json.obj("m3u8", im.get("url"), "img", img("data/", "video.png")));
		}
		mPosts.put(p.id, p);
		return Json.obj("id", p.id);
	}

	private Object postDelete(Req r) {
		Member me = caller(r);
		Post p = mPosts.get(r.get("id"));
		if (me == null) return fail("请先登录");
		if (p == null) return fail("帖子不存在");
		if (!p.memberId.equals(me.id) && !me.postDel) return fail("无权删除该帖子");
		mPosts.remove(p.id);
		mComments.removeIf(c -> c.postId.equals(p.id));
		return ok(Json.obj("id", p.id));
	}

	private Object commentCreate(Req r) {
		Member me = caller(r);
		Post p = mPosts.get(r.get("cid"));
		String content = r.get("content").trim();
		if (me == null || p == null || content.isEmpty()) return List.of();
		Comment c = new Comment();
		c.id = next();
		c.postId = p.id;
		c.memberId = me.id;
		c.content = content;
		c.time = now();
		mComments.add(c);
		return List.of(Json.obj("status", 1, "id", c.id));
	}

	private Object commentList(Req r) {
		List<Comment> l = new ArrayList<>();
		for (Comment c : mComments)
			if (c.postId.equals(r.get("cid"))) l.add(c);
		List<Object> out = new ArrayList<>();
		for (Comment c : page(l, r))
			out.add(commentJson(c));
		return out;
	}

	private Object jointList(Req r) {
		Post p = mPosts.get(r.get("cid"));
		List<Object> out = new ArrayList<>();
		if (p != null) for (String id : p.likers) {
			Member m = mMembers.get(id);
			out.add(Json.obj("id", id, "name", m.nick, "avatar", avatar(m)));
		}
		return out;
	}

	private Object joint(Req r, boolean like) {
		Member me = caller(r);
		Post p = mPosts.get(r.get("cid"));
		if (me == null) return fail("请先登录");
		if (p == null) return fail("帖子不存在");
		if (like ? !p.likers.add(me.id) : !p.likers.remove(me.id)) return fail(like ? "已经赞过了" : "还没有赞过");
		return ok(Json.obj("is_joint", flag(like), "joint_num", String.valueOf(p.likers.size())));
	}
}
