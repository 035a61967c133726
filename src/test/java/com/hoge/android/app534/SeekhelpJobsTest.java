/*
 * Drives the help-post module end to end under Robolectric against a running server. Each test
 * creates users, posts, comments and likes directly over HTTP, opens the home menu and the module,
 * finds rows by the visible text of their TextViews, and then checks both the screens and the
 * server's state. The helpers build on each other: all flattens a view tree, text joins the shown
 * texts with '|' separators, list picks a ListViewLayout by its Integer tag, row and waitRow find
 * a row inside that list, and start turns a started Intent into a built activity. The home
 * controller is set only by openModule, so it must run before list, row, openDetail or backToList.
 */
package com.hoge.android.app534;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.alsavo.app.mc.MCHelper;
import com.alsavo.app.mc.RecordButton;
import com.alsavo.app.mc.SeekhelpCreateCommentActivity;
import com.alsavo.app.mc.SeekhelpDetailActivity;
import com.alsavo.app.mc.SeekhelpEditActivity;
import com.alsavo.app.user.LoginActivity;
import com.alsavo.commons.bean.DDSeekHelpBean;
import com.alsavo.commons.bean.DDSeekhelpCommentBean;
import com.alsavo.ui.activity.DDImagePagerActivity;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.listview.XListView;
import com.alsavo.ui.main.DDMainActivity;
import com.alsavo.ui.plugins.VideoPlayerActivity;
import com.alsavo.ui.view.DDActionBar;
import com.alsavo.ui.view.HorizontalListView;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help posts, from the home menu's help-post module against the stub server. */
public class SeekhelpJobsTest extends JobTestBase {
	/**
	 * Every file uploaded by newPost is a copy of this one image, whatever its name, so "v.mp4"
	 * and "a.amr" uploads also carry PNG bytes.
	 */
	private static final String PNG = "stubs/com/alsavo/stub/server/slide1.png";
	/**
	 * Replaced on each openModule call; null until the first one.
	 */
	private ActivityController<DDMainActivity> home;
	/**
	 * Set only by login; tests that never call it leave these null and stay logged out.
	 */
	private String token, memberId, nick;

	private void login() throws Exception {
		// The later row assertions compare against nick, so it has to come from the same user
		// whose token creates the posts.
		JSONObject u = loginNewUser("sh");
		token = u.getString("accessToken");
		memberId = u.getString("memberId");
		nick = u.getString("nickName");
	}

	/** A member other than the logged-in one: its token. */
	private static String other() throws Exception {
		// Unlike login, the new member is not stored in fields, so the app stays logged in as
		// before.
		return newUser("sho").getString("accessToken");
	}

	/** A post made on the server; files *.png go up as photos, others as video[] (audio by extension). */
	private static String newPost(String tok, String content, String... files) throws Exception {
		MultipartEntity e = new MultipartEntity();
		e.addPart("content", new StringBody(content, StandardCharsets.UTF_8));
		e.addPart("sort_id", new StringBody("1"));
		for (String f : files) {
			// Each name becomes a file in the app cache directory and is overwritten on every
			// call, so tests can reuse names such as "1.png".
			File file = new File(DDUIApplication.getApp().getCacheDir(), f);
			Files.copy(Paths.get(PNG), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// Only names ending in "png" go as photos[]; "v.mp4" and "a.amr" both go as video[]
			// and keep their extension in the file name, which is all that separates them here.
			e.addPart(f.endsWith("png") ? "photos[]" : "video[]", new FileBody(file));
		}
		// The token travels in the query string, not as a multipart part.
		HttpPost p = new HttpPost(HOST + "seekhelp/create?fmt=json&access_token=" + tok);
		p.setEntity(e);
		// Reads the whole response body; getString throws if the answer has no "id", which fails
		// the calling test.
		return new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(p).getEntity())).getString("id");
	}

	private static JSONObject serverPost(String id) throws Exception {
		// The detail endpoint answers with a JSON array; getJSONObject(0) throws on an empty
		// array, such as the "[]" returned for a deleted post.
		return new JSONArray(post("seekhelp/detail?fmt=json", "id", id)).getJSONObject(0);
	}

	private static int likers(String id) {
		try {
			// Any checked exception is rethrown as AssertionError, so a server failure fails the
			// test instead of looking like a count.
			return new JSONArray(post("seekhelp/joint/list?fmt=json", "cid", id)).length();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Depth-first pre-order list of v and all its descendants; for a non-ViewGroup the loop
	 * condition is false at once and only v is returned.
	 */
	private static List<View> all(View v) {
		List<View> l = new ArrayList<>();
		l.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			l.addAll(all(((ViewGroup) v).getChildAt(i)));
		}
		return l;
	}

	/**
	 * The leading '|' lets callers match a whole field with contains("|" + content + "|"). For
	 * example, a row showing "page-20" gives "|...|page-20|...", which does not contain
	 * "|page-2|". isShown skips views hidden anywhere up the tree, and an empty TextView still
	 * adds "||", as the cached row without a time shows.
	 */
	private static String text(View root) {
		StringBuilder s = new StringBuilder("|");
		for (View v : all(root)) {
			if (v instanceof TextView && v.isShown()) s.append(((TextView) v).getText()).append('|');
		}
		return s.toString();
	}

	private static String text(Activity a) {
		return text(a.getWindow().getDecorView());
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Home menu, then the help-post module (first in the grid); lets its delayed first load start. */
	private void openModule() {
		// setup runs create, start and resume; a fresh controller each time, so a second call
		// replaces home with a new activity.
		home = Robolectric.buildActivity(DDMainActivity.class).setup();
		GridView grid = view(home.get(), "module_list_view");
		grid.performItemClick(null, 0, 0);
		// Advances the main looper clock by 600 ms and runs every task due by then; the load
		// itself waits on the server, so callers still use waitRow.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** The list whose tag is type: 0 latest, 1 my posts, 2 my comments, 3 my likes. */
	private ListViewLayout list(int type) {
		for (View v : all(home.get().getWindow().getDecorView())) {
			// The tag must equal an Integer, so a tag of another type never matches; null comes
			// back when no list has that tag, and row would then throw.
			if (v instanceof ListViewLayout && Integer.valueOf(type).equals(v.getTag())) return (ListViewLayout) v;
		}
		return null;
	}

	/** The shown row of that list holding the text, or null. */
	private View row(int type, String content) {
		// Only the ListView's current child views are searched, so an item that is in the adapter
		// but not laid out on screen is not found.
		ViewGroup lv = list(type).getListView();
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (text(lv.getChildAt(i)).contains("|" + content + "|")) return lv.getChildAt(i);
		}
		return null;
	}

	private View waitRow(int type, String content) {
		// The lookup runs again after the wait because the lambda cannot hand back the view it
		// found.
		waitFor(() -> row(type, content) != null);
		return row(type, content);
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		// Fails on a wrong target class before any activity is built.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Taps the row of the latest list and opens the detail screen it starts. */
	private SeekhelpDetailActivity openDetail(String content) {
		view(waitRow(0, content), "item_layout").performClick();
		// The click starts the detail from home, so the intent is taken from the home activity's
		// shadow.
		return start(SeekhelpDetailActivity.class, shadowOf(home.get()).getNextStartedActivity());
	}

	/** Closes the detail screen and hands its result back to the list. */
	private void backToList(SeekhelpDetailActivity d) {
		d.finish();
		// receiveResult matches the request by the intent home started, which is the detail's own
		// launch intent; this reaches the list's result handling as it would after a real finish.
		shadowOf(home.get()).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
	}

	private static void clickDialogButton(String label) {
		for (View v : all(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
			// Clicks every TextView whose text equals label, so a repeated label is clicked more
			// than once; no match clicks nothing and does not fail.
			if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) v.performClick();
		}
	}

	@Test
	public void latestListPagesCachesAndRefreshes() throws Exception {
		login();
		String c = uniqueName("page");
		// 21 posts numbered 0 to 20, newest last; the first page holds 20 of them, "-20" down to
		// "-1", so "-0" shows up only after the next page loads, at adapter index 20.
		for (int i = 0; i <= 20; i++) newPost(token, c + "-" + i);
		openModule();
		View r = waitRow(0, c + "-20");
		assertEquals("|" + nick + "|刚刚|" + c + "-20|赞|跟帖|分享|删除|", text(r));
		ListViewLayout l = list(0);
		assertEquals(20, l.getListView().getAdapter().getCount());
		view(l, "xlistview_footer_content").performClick();
		waitFor(() -> l.getListView().getAdapter().getCount() > 20);
		assertEquals(c + "-0", ((DDSeekHelpBean) l.getListView().getAdapter().getItem(20)).content);
		// Exactly one cache row whose key lacks member_id may hold the first page's data.
		assertEquals(1, DatabaseUtils.longForQuery(DDUIApplication.getDB(), "SELECT count(*) FROM dd_cache WHERE cache_key NOT LIKE '%member_id%' AND data LIKE ?", new String[] { "%" + c + "-20%" }));
		newPost(token, c + "-new");
		// A drag from y=100 to y=800 pulls the list down 700 pixels to start a refresh, after
		// which the new post must be item 0.
		l.getListView().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		l.getListView().onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 800, 0));
		l.getListView().onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 800, 0));
		waitRow(0, c + "-new");
		assertEquals(c + "-new", ((DDSeekHelpBean) l.getListView().getAdapter().getItem(0)).content);
		// With the server down, the next openModule can show only what dd_cache holds.
		stopServer();
		try {
			// Renames the time key in the cached JSON, so the cached row renders with an empty
			// time field, the "||" asserted below.
			DDUIApplication.getDB().execSQL("UPDATE dd_cache SET data = replace(data, '\"create_time\"', '\"created\"') WHERE data LIKE ?", new Object[] { "%" + c + "-new%" });
			openModule();
			assertEquals("|" + nick + "||" + c + "-new|赞|跟帖|分享|删除|", text(waitRow(0, c + "-new")));
			settle(1000);
			// A failed refresh while cached rows are shown must not show the failure view.
			assertEquals(View.GONE, view(list(0), "failure_view").getVisibility());
			assertTrue(text(openDetail(c + "-new")).contains("|" + c + "-new|"));
		} finally {
			// Restarts the server even when an assertion above fails, so later tests can reach it.
			startServer();
		}
	}

	@Test
	public void minePageAsksForLoginThenListsMyPostsCommentsAndLikes() throws Exception {
		// The other member's post gets this user's comment and like later, so each of the three
		// "my" lists has exactly one expected entry.
		String theirs = uniqueName("theirs"), id = newPost(other(), theirs);
		openModule();
		// Logged out, the page shows the login prompt and hides the type switch.
		assertEquals(View.VISIBLE, view(home.get(), "login_layout").getVisibility());
		assertEquals(View.GONE, view(home.get(), "rg_type").getVisibility());
		view(home.get(), "btn_login").performClick();
		// The login screen is built only to check that the button targets it; login() then signs
		// in through the server helper, not its form.
		start(LoginActivity.class, shadowOf(home.get()).getNextStartedActivity());
		login();
		String mine = uniqueName("mine");
		newPost(token, mine);
		post("seekhelp/comment/create?fmt=json", "access_token", token, "cid", id, "content", "re" + mine);
		post("seekhelp/joint/create?fmt=json", "access_token", token, "cid", id);
		// Pausing and resuming makes the module pick up the new login and load the lists.
		home.pause().resume();
		waitRow(1, mine);
		// The my-posts list must not show other members' posts.
		assertNull(row(1, theirs));
		view(home.get(), "rb_mycomments").performClick();
		waitRow(2, "re" + mine);
		view(home.get(), "rb_myjoint").performClick();
		waitRow(3, theirs);
		assertNull(row(3, mine));
	}

	@Test
	public void likeFromRowReachesServerAndFailedLikeRollsBack() throws Exception {
		// gone has content c + "x"; thanks to the '|' separators, row(0, c) still matches only the
		// first post.
		String author = other(), c = uniqueName("like"), id = newPost(author, c), gone = newPost(author, c + "x");
		login();
		openModule();
		View zan = view(waitRow(0, c), "btn_zan");
		zan.performClick();
		// The count label changes on the click itself, before the server answers; the wait below
		// checks the server.
		assertEquals("1", ((TextView) view(zan, "tv_zan")).getText().toString());
		waitFor(() -> likers(id) == 1);
		zan.performClick();
		// When the count drops back to zero the label shows the word again, not "0".
		assertEquals("赞", ((TextView) view(zan, "tv_zan")).getText().toString());
		waitFor(() -> likers(id) == 0);
		// Deleted on the server while the row is still on screen, so the like on it fails.
		post("seekhelp/delete?fmt=json", "access_token", author, "id", gone);
		View failing = view(row(0, c + "x"), "btn_zan");
		TextView count = view(failing, "tv_zan");
		int color = count.getCurrentTextColor();
		failing.performClick();
		waitFor(() -> "帖子不存在".equals(toast()));
		// The row's tag is the bean; after the failure the flag, count, label, color and icon must
		// all be back to their values before the click.
		DDSeekHelpBean bean = (DDSeekHelpBean) failing.getTag();
		assertEquals("0", bean.is_joint);
		assertEquals("0", bean.joint_num);
		assertEquals("赞", count.getText().toString());
		assertEquals(color, count.getCurrentTextColor());
		assertEquals(R.drawable.dd_sh_zan_2x, shadowOf(((ImageView) view(failing, "iv_zan")).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void shareSendsPostTextWithItsPicture() throws Exception {
		login();
		String c = uniqueName("share"), id = newPost(token, c, "s.png");
		openModule();
		View r = waitRow(0, c);
		assertEquals(View.VISIBLE, view(r, "pic_layout").getVisibility());
		view(r, "btn_share").performClick();
		// The share click starts a chooser whose EXTRA_INTENT extra holds the send intent.
		Intent send = shadowOf(home.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String url = serverPost(id).getJSONArray("pic").getJSONObject(0).getString("url");
		// The shared text is the content, one space, then the URL the server gave the first
		// picture.
		assertEquals(c + " " + url, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void deletingOwnPostAfterConfirmRemovesItEverywhere() throws Exception {
		login();
		String c = uniqueName("del"), id = newPost(token, c);
		openModule();
		// Waits for the my-posts row first, so both lists hold the post before the delete.
		waitRow(1, c);
		view(waitRow(0, c), "btn_delete").performClick();
		clickDialogButton("确定");
		waitFor(() -> "删除成功".equals(toast()));
		waitFor(() -> row(0, c) == null && row(1, c) == null);
		// After the delete the server answers "[]" for the post.
		assertEquals("[]", post("seekhelp/detail?fmt=json", "id", id));
	}

	@Test
	public void detailShowsMediaLikersAndFloorsAndHandsCountsBack() throws Exception {
		String liker = other();
		login();
		// Three photos, one video and one audio file.
		String c = uniqueName("media"), id = newPost(token, c, "1.png", "2.png", "3.png", "v.mp4", "a.amr");
		post("seekhelp/joint/create?fmt=json", "access_token", liker, "cid", id);
		for (String t : new String[] { "first", "second" }) {
			post("seekhelp/comment/create?fmt=json", "access_token", token, "cid", id, "content", t);
		}
		openModule();
		View r = waitRow(0, c);
		// In the list row of this post the audio bar is shown while the picture strip stays
		// hidden.
		assertEquals(View.VISIBLE, view(r, "audio_layout").getVisibility());
		assertEquals(View.GONE, view(r, "pic_layout").getVisibility());
		SeekhelpDetailActivity d = openDetail(c);
		// The first XListView in the detail window holds the comments.
		XListView comments = (XListView) all(d.getWindow().getDecorView()).stream().filter(v -> v instanceof XListView).findFirst().get();
		waitFor(() -> comments.getAdapter().getCount() == 2);
		assertTrue(text(d).contains("|" + c + "|"));
		for (String v : new String[] { "iv_pic1", "iv_pic2", "iv_pic3", "video_layout", "audio_layout", "zan_layout" }) {
			assertEquals(v, View.VISIBLE, view(d, v).getVisibility());
		}
		HorizontalListView avatars = view(d, "zan_layout_list_zan");
		waitFor(() -> avatars.getAdapter().getCount() == 1);
		// Scrolls past the header views so the comment rows are laid out and their texts become
		// visible.
		comments.setSelection(comments.getHeaderViewsCount());
		waitFor(() -> text(d).contains("|1楼|刚刚|first|") && text(d).contains("|2楼|刚刚|second|"));
		view(d, "btn_zan").performClick();
		// Two likers: the other member and now this user.
		waitFor(() -> likers(id) == 2);
		backToList(d);
		// After the result comes back, the row shows 2 likes and 2 comments side by side.
		assertTrue(text(r).contains("|2|2|"));
	}

	@Test
	public void myCommentOpensItsPostById() throws Exception {
		String c = uniqueName("byid"), id = newPost(other(), c);
		login();
		post("seekhelp/comment/create?fmt=json", "access_token", token, "cid", id, "content", "re" + c);
		openModule();
		view(home.get(), "rb_mycomments").performClick();
		view(waitRow(2, "re" + c), "item_layout").performClick();
		Intent i = shadowOf(home.get()).getNextStartedActivity();
		// A row in the my-comments list opens its post by id, passed as the "cid" extra.
		assertEquals(id, i.getStringExtra("cid"));
		SeekhelpDetailActivity d = start(SeekhelpDetailActivity.class, i);
		waitFor(() -> text(d).contains("|" + c + "|") && text(d).contains("|1楼|刚刚|re" + c + "|"));
		// A detail screen started with an empty intent finishes at once.
		ActivityController<SeekhelpDetailActivity> none = Robolectric.buildActivity(SeekhelpDetailActivity.class, new Intent()).setup();
		assertTrue(none.get().isFinishing());
		none.destroy();
	}

	@Test
	public void commentNeedsTextThenReloadsDetailAndRaisesCount() throws Exception {
		login();
		String c = uniqueName("cmt"), id = newPost(token, c);
		openModule();
		SeekhelpDetailActivity d = openDetail(c);
		view(d, "btn_comments").performClick();
		Intent ci = shadowOf(d).getNextStartedActivity();
		SeekhelpCreateCommentActivity w = start(SeekhelpCreateCommentActivity.class, ci);
		// Submitting with empty input only shows the tip and stays open.
		view(w, "comment_submit").performClick();
		assertEquals(w.getString(com.alsavo.ui.R.string.tip_no_content), toast());
		((EditText) view(w, "comment_edit_input")).setText("well said");
		view(w, "comment_submit").performClick();
		waitFor(w::isFinishing);
		assertEquals("评论成功", toast());
		// The result goes back with null data; the detail must reload its comments anyway.
		shadowOf(d).receiveResult(ci, shadowOf(w).getResultCode(), null);
		waitFor(() -> text(d).contains("|1楼|刚刚|well said|"));
		assertEquals(1, new JSONArray(post("seekhelp/comment/list?fmt=json", "cid", id)).length());
		backToList(d);
		// The count reaches the list row only through the result that backToList delivers.
		assertEquals("1", ((TextView) view(row(0, c), "tv_comments")).getText().toString());
	}

	@Test
	public void footerLikeReachesServerAndFailedLikeRollsBack() throws Exception {
		String author = other(), c = uniqueName("flike"), id = newPost(author, c);
		login();
		openModule();
		SeekhelpDetailActivity d = openDetail(c);
		TextView count = view(d, "tv_zan");
		view(d, "btn_zan").performClick();
		assertEquals("1", count.getText().toString());
		waitFor(() -> likers(id) == 1);
		view(d, "btn_zan").performClick();
		waitFor(() -> likers(id) == 0);
		// The post itself is deleted here, so the third tap fails and the label must return to the
		// word.
		post("seekhelp/delete?fmt=json", "access_token", author, "id", id);
		view(d, "btn_zan").performClick();
		waitFor(() -> "操作失败,请检查网络连接情况".equals(toast()));
		assertEquals("赞", count.getText().toString());
	}

	@Test
	public void audioPlaysWithProgressAndPauses() throws Exception {
		login();
		String c = uniqueName("audio"), id = newPost(token, c, "a.amr");
		String url = serverPost(id).getJSONArray("vodeo_audio").getJSONObject(0).getString("m3u8");
		// Registers a 10000 ms duration and a 1000 ms preparation delay for that URL with the
		// media player shadow.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 1000));
		openModule();
		SeekhelpDetailActivity d = openDetail(c);
		SeekBar bar = view(d, "audio_play_seekbar");
		// The tap and the tasks due at once must not move the looper clock past the 1000 ms
		// preparation delay.
		long tapped = SystemClock.uptimeMillis();
		view(d, "iv_audio_play").performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(SystemClock.uptimeMillis() - tapped < 1000);
		// Prepared after 1 s, then about 3 s of a 10 s track: around 30 on a 100-step bar, and the
		// 20 to 40 range leaves room for the update interval.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(bar.getProgress() >= 20 && bar.getProgress() <= 40);
		view(d, "iv_audio_play").performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A second tap stops playback and puts the bar back to 0.
		assertEquals(0, bar.getProgress());
	}

	@Test
	public void videoOpensThePlayerWithItsUrlAndTitle() throws Exception {
		login();
		String c = uniqueName("video"), id = newPost(token, c, "v.mp4");
		openModule();
		SeekhelpDetailActivity d = openDetail(c);
		view(d, "video_layout").performClick();
		VideoPlayerActivity p = start(VideoPlayerActivity.class, shadowOf(d).getNextStartedActivity());
		assertEquals(c, ((TextView) view(p, "misc_video_title")).getText().toString());
		// The player must receive the m3u8 URL that the server stored for the video.
		String url = serverPost(id).getJSONArray("video").getJSONObject(0).getString("m3u8");
		assertEquals(url, shadowOf((VideoView) view(p, "misc_video_view")).getVideoURIString());
	}

	@Test
	public void pictureOpensThePagerAtTheTappedOne() throws Exception {
		login();
		String c = uniqueName("pics"), id = newPost(token, c, "1.png", "2.png", "3.png");
		openModule();
		SeekhelpDetailActivity d = openDetail(c);
		view(d, "iv_pic2").performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(DDImagePagerActivity.class.getName(), i.getComponent().getClassName());
		// The index is zero-based: the second picture gives 1, and urls keep the server's order.
		assertEquals(1, i.getIntExtra("index", -1));
		JSONArray pics = serverPost(id).getJSONArray("pic");
		assertArrayEquals(new String[] { pics.getJSONObject(0).getString("url"), pics.getJSONObject(1).getString("url"),
				pics.getJSONObject(2).getString("url") }, i.getStringArrayExtra("urls"));
	}

	/** Adds a photo through the picture button: item 0 the camera (writes its output file), 1 the album. */
	private static void addPhoto(SeekhelpEditActivity e, int source) throws Exception {
		view(e, "submit_send_camera_img").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		// data stays null for the camera, which writes to the output file and returns no intent.
		Intent pick = shadowOf(e).getNextStartedActivity(), data = null;
		File file = new File(e.getCacheDir(), uniqueName("album") + ".png");
		if (source == 0) {
			// The camera branch writes to the path the app put in EXTRA_OUTPUT, not to the album
			// file.
			file = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		} else {
			String path = file.getPath();
			data = new Intent().setData(Uri.parse("content://album/" + file.getName()));
			// The cursor answers moveToFirst, every column index and every string with the file
			// path, so the app resolves the content URI to that file.
			shadowOf(e.getContentResolver()).setCursor(data.getData(), new BaseCursor() {
				public boolean moveToFirst() { return true; }
				public int getColumnIndex(String column) { return 0; }
				public String getString(int column) { return path; }
				public void close() { }
			});
		}
		// The image is written before the result arrives, because the app reads the file when it
		// handles the result.
		Files.copy(Paths.get(PNG), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		long shown = photos(e);
		// Counts the shown slots first, then waits until exactly one more is shown.
		shadowOf(e).receiveResult(pick, Activity.RESULT_OK, data);
		waitFor(() -> photos(e) == shown + 1);
	}

	private static void confirm() {
		// Clicks the positive button, then idles so the work it posts runs before the caller
		// asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static long photos(Activity e) {
		// Counts the three picture slots that are VISIBLE, 0 to 3.
		return Stream.of("submit_send_pic_1", "submit_send_pic_2", "submit_send_pic_3").filter(n -> view(e, n).getVisibility() == View.VISIBLE).count();
	}

	@Test
	public void newPostNeedsTextTakesThreePhotosLocationAndAudioThenUploads() throws Exception {
		login();
		openModule();
		// The button that starts a new post is found as the first plain Button with no id in the
		// home window.
		all(home.get().getWindow().getDecorView()).stream().filter(v -> v.getClass() == android.widget.Button.class && v.getId() == View.NO_ID).findFirst().get().performClick();
		Intent i = shadowOf(home.get()).getNextStartedActivity();
		SeekhelpEditActivity e = start(SeekhelpEditActivity.class, i);
		DDActionBar bar = (DDActionBar) all(e.getWindow().getDecorView()).stream().filter(v -> v instanceof DDActionBar).findFirst().get();
		// The submit control is the first child of the action bar's third child, the same lookup
		// submit uses in UserJobsTest.
		View submit = ((ViewGroup) bar.getChildAt(2)).getChildAt(0);
		submit.performClick();
		assertEquals("请输入报料内容", toast());
		addPhoto(e, 0);
		addPhoto(e, 1);
		addPhoto(e, 1);
		// A fourth photo is refused with a toast before any source dialog.
		view(e, "submit_send_camera_img").performClick();
		assertEquals("为保证上传效率，每次提交仅限3张图片", toast());
		// Tapping a shown photo asks to remove it; confirming leaves two.
		view(e, "submit_send_pic_2").performClick();
		confirm();
		assertEquals(2, photos(e));
		view(e, "submit_send_camera_img").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// No cursor is set for this URI, so resolving it fails, a toast shows and the count stays
		// at 2.
		shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album/gone.png")));
		waitFor(() -> "处理失败".equals(toast()));
		assertEquals(2, photos(e));
		addPhoto(e, 1);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.5);
		here.setLongitude(114.25);
		// The location button reads the last known GPS location, shown as "lat,lng".
		shadowOf((LocationManager) e.getSystemService(Activity.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		TextView place = view(e, "submit_send_location_btn");
		place.performClick();
		waitFor(() -> place.getText().toString().equals("30.5,114.25"));
		// Tapping a set location asks to remove it; confirming brings back the button's default
		// label.
		place.performClick();
		confirm();
		assertEquals("插入位置", place.getText().toString());
		place.performClick();
		waitFor(() -> place.getText().toString().equals("30.5,114.25"));
		RecordButton record = view(e, "submit_send_record_btn");
		// Touch down starts recording; the save path is read by reflection so a few bytes can be
		// written there before touch up ends it.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Field path = RecordButton.class.getDeclaredField("mSavePath");
		path.setAccessible(true);
		Files.write(Paths.get((String) path.get(record)), new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
		record.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// After the recording stops, the audio block is shown.
		assertEquals(View.VISIBLE, view(e, "submit_send_video_layout").getVisibility());
		String c = uniqueName("new");
		((EditText) view(e, "submit_send_content_tv")).setText(" " + c + " ");
		submit.performClick();
		waitFor(e::isFinishing);
		assertEquals("上传成功", toast());
		// The upload bar must end at 100 when the upload succeeds.
		assertEquals(100, ((ProgressBar) view(e, "send_upload_bar")).getProgress());
		// The result goes back to home, which must then reload the list with the new post.
		shadowOf(home.get()).receiveResult(i, shadowOf(e).getResultCode(), null);
		waitRow(0, c);
		// The member's newest post is the first element of the list.
		JSONObject p = new JSONArray(post("seekhelp/list?fmt=json", "member_id", memberId)).getJSONObject(0);
		assertEquals(c, p.getString("content"));
		assertEquals(3, p.getJSONArray("pic").length());
		assertTrue(p.getJSONArray("vodeo_audio").getJSONObject(0).getString("m3u8").endsWith(".amr"));
		assertEquals("30.5/114.25", p.getString("latitude") + "/" + p.getString("longitude"));
	}

	@Test
	public void mcHelperParseRules() {
		// Image objects join host, dir, filepath and filename into one URL: "h/", "d/", "p/" and
		// "f.png" give "h/d/p/f.png".
		String img = "{'host':'h/','dir':'d/','filepath':'p/','filename':'f.png'}";
		// Four entries (a full post, a post with an empty video list, the number 7 and a bare
		// post) give two beans.
		List<DDSeekHelpBean> posts = MCHelper.getSeekhelpBean(("[{'id':1,'member_avatar':" + img + ",'pic':[" + img + ",5," + img
				+ "],'video':[{'m3u8':'v1','img':" + img + "},{'m3u8':'v2'}],'vodeo_audio':[{'m3u8':'a1','duration':'3'}]},"
				+ "{'id':'2','video':[]},7,{'id':'4'}]"));
		assertEquals(2, posts.size());
		DDSeekHelpBean first = posts.get(0);
		// The numeric id 1 reads as "1", and a missing content reads as an empty string.
		assertEquals("1|", first.id + "|" + first.content);
		assertEquals("h/d/p/f.png", first.member_avatar.url);
		// Three pic entries, one of them the non-object 5, give two pictures, and the second one
		// holds the URL.
		assertEquals(2, first.pic.size());
		assertEquals("h/d/p/f.png", first.pic.get(1).url);
		// Only the first video gives video_url and video_pic, and the audio URL and duration come
		// from the first vodeo_audio entry.
		assertEquals("v1|h/d/p/f.png|a1|3", first.video_url + "|" + first.video_pic.url + "|" + first.audio_url + "|" + first.duration);
		assertNull(posts.get(1).video_url);
		// A JSON object instead of an array gives an empty list.
		assertTrue(MCHelper.getSeekhelpBean("{}").isEmpty());
		DDSeekhelpCommentBean comment = MCHelper.getSeekHelpComments("[{'order_id':'9','avatar':" + img + "}]").get(0);
		assertEquals("9|h/d/p/f.png", comment.order_id + "|" + comment.avatar.url);
		// The status of the first entry comes back as an int; an empty array or a non-numeric
		// status gives -1.
		assertEquals(1, MCHelper.getSeekhelpCommentState("[{'status':1}]"));
		assertEquals(-1, MCHelper.getSeekhelpCommentState("[]"));
		assertEquals(-1, MCHelper.getSeekhelpCommentState("[{'status':'ok'}]"));
	}
}
