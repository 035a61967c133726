/*
 * Robolectric tests that drive the app's instant-messaging screens against the stub server from
 * JobTestBase. Most tests register and store a fresh member, open the IM module from the home menu
 * grid, then click views by their shown text or id name. They assert on started intents, toasts,
 * dialogs, the local message store and the flattened screen text. The helpers build on each other:
 * find walks the view tree, screen flattens visible text, tap and dialogTap click and then settle
 * the main looper, and next takes the latest activity start. Server membership, the RongIM
 * singleton and static config are shared across tests, so memberships are arranged through post
 * calls before screens open.
 */
package com.hoge.android.app534;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavo.app.im.ChatGroupListActivity;
import com.alsavo.app.im.ChatSettingActivity;
import com.alsavo.app.im.ChattingActivity;
import com.alsavo.app.im.GroupUsersActivity;
import com.alsavo.app.im.IMContext;
import com.alsavo.app.im.LocationActivity;
import com.alsavo.app.im.test.LoginActivity;
import com.alsavo.app.im.test.MainChatActivity;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.ui.activity.DDImagePagerActivity;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.main.DDMainActivity;
import com.alsavo.ui.view.DDActionBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;
import io.rong.imkit.data.DBHelper;
import io.rong.imlib.RongIMClient;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import static io.rong.imlib.RongIMClient.ConversationType.GROUP;
import static io.rong.imlib.RongIMClient.ConversationType.PRIVATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ImJobsTest extends JobTestBase {

	/**
	 * Depth-first, pre-order search returning the first shown view of class c; a null text matches
	 * any such view, otherwise the view must be a TextView whose whole text equals text.
	 * Non-ViewGroups end the loop at once, and null is returned when nothing in the subtree
	 * matches.
	 */
	private static <T extends View> T find(View v, Class<T> c, String text) {
		if (c.isInstance(v) && v.isShown() && (text == null || v instanceof TextView && ((TextView) v).getText().toString().equals(text))) return c.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c, text);
			if (t != null) return t;
		}
		return null;
	}

	private static String screen(View v) {
		// Appends each shown TextView's text plus "|" in tree order, so a row with title 爱丽丝 and
		// preview 你好 yields "爱丽丝|你好|". Assertions can then match ordered fragments such as
		// "会话|群组|". Views inside a hidden parent are not shown, so they add nothing.
		StringBuilder s = new StringBuilder(v instanceof TextView && v.isShown() ? ((TextView) v).getText() + "|" : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(screen(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	private static String screen(Activity a) {
		return screen(a.getWindow().getDecorView());
	}

	private static boolean shown(Activity a, String id) {
		return view(a, id).isShown();
	}

	/** Taps the shown view with this text (a group row: its row). */
	private static void tap(View root, String text) {
		// When the matched label is not clickable and sits in a ViewGroup, the parent gets the
		// click, so a label inside a grid or list row fires the row's handler; the 100 ms settle
		// lets requests started by the click call back.
		View v = find(root, TextView.class, text);
		((View) (v.getParent() instanceof ViewGroup && !v.isClickable() ? v.getParent() : v)).performClick();
		settle(100);
	}

	/** Taps a button of the latest dialog. */
	private static void dialogTap(String label) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails if the latest dialog was already dismissed, rather than tapping into a closed
		// window.
		assertTrue(d.isShowing());
		tap(d.getWindow().getDecorView(), label);
	}

	private static Intent next() {
		// Each call removes the intent it returns from the queue, so successive calls give
		// successive starts and null once none are left; fullGroupRefusesTheJoin relies on that
		// null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Opens the screen and recreates it, as a rotation does: its restored fragment stands alone. */
	private static <T extends Activity> T startRecreated(Class<T> c, Intent i) {
		ActivityController<T> controller = Robolectric.buildActivity(c, i).setup();
		controller.recreate();
		// A count of one checks that recreation left only the restored fragment in root_view, not
		// that fragment beside a newly added one.
		assertEquals(1, ((ViewGroup) view(controller.get(), "root_view")).getChildCount());
		return controller.get();
	}

	/** The home menu, then the IM module; waits until a layer other than loading stays. */
	private static DDMainActivity openIm() {
		DDMainActivity a = Robolectric.buildActivity(DDMainActivity.class).setup().get();
		waitFor(() -> find(a.getWindow().getDecorView(), GridView.class, null) != null);
		// Position 1 of the first shown GridView is the IM module's cell; the id argument is also
		// passed as 1.
		find(a.getWindow().getDecorView(), GridView.class, null).performItemClick(null, 1, 1);
		// Waiting and settling twice gives a second load, started after the first completes, time
		// to finish too; a single check could pass between the two loads while the loading layer
		// is briefly hidden.
		for (int i = 0; i < 2; i++) {
			waitFor(() -> view(a, "coverlayer_layout") != null && !shown(a, "loading_progress"));
			settle(300);
		}
		return a;
	}

	private static DDMainActivity openImConnected() {
		DDMainActivity a = openIm();
		// main_layout is the layer shown once IM has connected, as against the login, empty or
		// failure layers.
		assertTrue(shown(a, "main_layout"));
		return a;
	}

	private static Intent chatIntent(String type, String id, String title) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.hoge.android.app534/conversation/" + type + "?targetId=" + id + "&title=" + title));
	}

	private static boolean member(String groupId, String id) throws Exception {
		// Asks the stub server for the group's detail and tests the raw response for the substring
		// "userId":"<id>", without parsing the JSON.
		return post("group/detail", "groupId", groupId).contains("\"userId\":\"" + id + "\"");
	}

	/** The action bar's right-hand menu items. */
	private static ViewGroup menus(Activity a) {
		return (ViewGroup) find(a.getWindow().getDecorView(), DDActionBar.class, null).getChildAt(2);
	}

	@Test
	public void imMainFetchesAgainARejectedTokenAndShowsTabs() throws Exception {
		JSONObject me = loginNewUser("im1");
		// Storing an invalid token first means the module must fetch a new one; the check below
		// expects the form rc:<memberId>:.
		DDUserSharePreference.getSp().saveIMToken("bad-token");
		DDMainActivity a = openImConnected();
		assertTrue(DDUserSharePreference.getSp().getIMToken().startsWith("rc:" + me.getString("memberId") + ":"));
		assertEquals(me.getString("memberId"), RongIM.getInstance().getCurrentUserId());
		assertTrue(screen(a).contains("会话|群组|"));
	}

	@Test
	public void loggedOutShowsLoginLayerAndNoAppKeyTheEmptyLayer() throws Exception {
		DDMainActivity a = openIm();
		assertTrue(shown(a, "login_layout"));
		view(a, "btn_login").performClick();
		assertEquals(com.alsavo.app.user.LoginActivity.class.getName(), next().getComponent().getClassName());

		loginNewUser("im1");
		String key = DDConfig.appConfig.appInfo.rcAppKey;
		// DDConfig.appConfig is static and outlives this test, so the finally restores the key for
		// every later test in the JVM.
		DDConfig.appConfig.appInfo.rcAppKey = "";
		try {
			a = openIm();
			assertTrue(shown(a, "empty_view"));
			assertFalse(shown(a, "main_layout") || shown(a, "login_layout"));
			assertEquals("IM服务未开启", ShadowToast.getTextOfLatestToast());
		} finally {
			DDConfig.appConfig.appInfo.rcAppKey = key;
		}
	}

	@Test
	public void failureLayerRetriesOnTap() throws Exception {
		String demo = new JSONObject(post("member/login", "userName", "demo_user", "password", "YOUR_PASSWORD")).getString("data");
		DDUserSharePreference.getSp().save(demo);
		// With the server down the module's requests fail and the failure layer shows. The finally
		// only restarts when the server is still stopped, because startServer does nothing while
		// one is running.
		stopServer();
		try {
			DDMainActivity a = openIm();
			assertTrue(shown(a, "failure_view"));
			startServer();
			view(a, "failure_view").performClick();
			waitFor(() -> shown(a, "main_layout"));
		} finally {
			startServer();
		}
	}

	@Test
	public void groupNotJoinedAsksJoinsAndOpensChatThenOpensDirectly() throws Exception {
		String id = loginNewUser("im2").getString("memberId");
		DDMainActivity a = openImConnected();
		tap(a.getWindow().getDecorView(), "邻里互助群");
		dialogTap("加入");
		waitFor(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(member("101", id));
		Uri chat = next().getData();
		assertEquals("101", chat.getQueryParameter("targetId"));
		assertEquals("group", chat.getLastPathSegment());
		settle(300);
		// Comparing the dialog count after the second tap proves that a group the member has
		// joined opens its chat without asking again.
		int dialogs = ShadowDialog.getShownDialogs().size();
		tap(a.getWindow().getDecorView(), "邻里互助群");
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals("邻里互助群", next().getData().getQueryParameter("title"));
	}

	@Test
	public void leavingImReleasesItsPagesAndReopeningShowsThem() throws Exception {
		loginNewUser("im2");
		DDMainActivity a = openImConnected();
		// Sending before leaving means the reopened list must show this preview, not only group
		// names.
		RongIM.getInstance().sendMessage(GROUP, "101", new TextMessage("群里好"));
		Intent quit = new Intent(IMContext.ACTION_GROUP_QUIT);
		// Exactly one group-quit receiver is registered while the module is open, and none after
		// moduleLeftClick releases its pages.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(quit).size());
		a.moduleLeftClick();
		settle(100);
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(quit).size());
		find(a.getWindow().getDecorView(), GridView.class, null).performItemClick(null, 1, 1);
		waitFor(() -> screen(a).contains("邻里互助群|群里好|") && screen(a).contains("周末活动群|"));
	}

	@Test
	public void fullGroupRefusesTheJoin() throws Exception {
		loginNewUser("im2");
		DDMainActivity a = openImConnected();
		tap(a.getWindow().getDecorView(), "管理员小群");
		dialogTap("加入");
		waitFor(() -> "加入失败".equals(ShadowToast.getTextOfLatestToast()));
		// No started activity means the refused join opened no chat.
		assertNull(next());
	}

	@Test
	public void chatSendsTypedTextAndGroupChatHasSettingsMenu() throws Exception {
		loginNewUser("im3");
		openImConnected();
		ChattingActivity chat = startRecreated(ChattingActivity.class, chatIntent("group", "102", "周末活动群"));
		EditText input = view(chat, "im_input");
		// Whitespace-only input sends nothing: after both clicks the store holds exactly one
		// message, and the box is emptied after the real send.
		input.setText("  ");
		view(chat, "im_send").performClick();
		input.setText("大家好");
		view(chat, "im_send").performClick();
		settle(100);
		assertTrue(screen(chat).contains("我|大家好|"));
		assertEquals(1, DBHelper.getInstance().getMessages(GROUP, "102").size());
		assertEquals("", input.getText().toString());
		menus(chat).getChildAt(0).performClick();
		Intent setting = next();
		assertEquals(ChatSettingActivity.class.getName(), setting.getComponent().getClassName());
		assertEquals("102", setting.getStringExtra("targetId"));
		ChattingActivity priv = start(ChattingActivity.class, chatIntent("private", "3", "爱丽丝"));
		// A private chat's action bar has no right-hand menu items, unlike the group chat's
		// settings entry.
		assertEquals(0, menus(priv).getChildCount());
	}

	@Test
	public void settingsPinMuteAndClearShowInChatListAndStore() throws Exception {
		loginNewUser("im4");
		DDMainActivity a = openImConnected();
		ChattingActivity chat = start(ChattingActivity.class, chatIntent("group", "102", "周末活动群"));
		RongIM.getInstance().sendMessage(GROUP, "102", new TextMessage("旧消息"));
		Intent i = new Intent().putExtra("targetId", "102").putExtra("type", "group");
		ChatSettingActivity set = start(ChatSettingActivity.class, i);
		settle(100);
		// Pin and mute apply at once, while clearing asks for confirmation. The checks cover the
		// store, the still-open chat's screen, and the chat list's [置顶] prefix.
		view(set, "cb_setting_top").performClick();
		view(set, "cb_message_notify").performClick();
		view(set, "rl_clear_messages").performClick();
		dialogTap("确定");
		assertTrue(DBHelper.getInstance().getConversation(GROUP, "102").isTop());
		assertEquals(RongIMClient.ConversationNotificationStatus.DO_NOT_DISTURB, DBHelper.getInstance().getNotificationStatus(GROUP, "102"));
		assertTrue(DBHelper.getInstance().getMessages(GROUP, "102").isEmpty());
		assertFalse(screen(chat).contains("旧消息"));
		assertTrue(screen(a).contains("[置顶] 周末活动群|"));
		// The recreated settings screen must read pin and mute back from the store: top checked,
		// notification unchecked.
		set = startRecreated(ChatSettingActivity.class, i);
		settle(100);
		assertTrue(((CheckBox) view(set, "cb_setting_top")).isChecked());
		assertFalse(((CheckBox) view(set, "cb_message_notify")).isChecked());
	}

	@Test
	public void quitGroupOnServerThenImClosesChatAndRefreshesGroups() throws Exception {
		String id = loginNewUser("im4").getString("memberId");
		// Joining on the server before the module opens makes 101 a group this member already
		// belongs to.
		post("group/join", "groupId", "101", "userId", id, "accessToken", DDUserSharePreference.getSp().getToken());
		DDMainActivity a = openImConnected();
		ChattingActivity chat = start(ChattingActivity.class, chatIntent("group", "101", "邻里互助群"));
		RongIM.getInstance().sendMessage(GROUP, "101", new TextMessage("再见"));
		menus(chat).getChildAt(0).performClick();
		Intent i = next();
		ChatSettingActivity set = start(ChatSettingActivity.class, i);
		view(set, "bt_exit_group").performClick();
		dialogTap("确定");
		waitFor(set::isFinishing);
		// A completed quit ends settings with RESULT_GROUP_QUIT after removing both the server
		// membership and the local conversation.
		assertEquals(IMContext.RESULT_GROUP_QUIT, shadowOf(set).getResultCode());
		assertFalse(member("101", id));
		assertNull(DBHelper.getInstance().getConversation(GROUP, "101"));
		// Hands the quit result to the chat as though settings had returned to it; the chat then
		// finishes itself.
		shadowOf(chat).receiveResult(i, IMContext.RESULT_GROUP_QUIT, null);
		assertTrue(chat.isFinishing());
		settle(500);
		// The refreshed group list treats 101 as not joined again, so tapping it shows the join
		// dialog.
		tap(a.getWindow().getDecorView(), "邻里互助群");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void quitRefusedByServerOrImKeepsSettingsOpen() throws Exception {
		JSONObject me = loginNewUser("im4");
		openImConnected();
		ChatSettingActivity set = start(ChatSettingActivity.class, new Intent().putExtra("targetId", "101").putExtra("type", "group"));
		view(set, "bt_exit_group").performClick();
		dialogTap("确定");
		waitFor(() -> "退出群组失败".equals(ShadowToast.getTextOfLatestToast()));
		// The member never joined 101, so the server refuses the quit and settings stays open.
		assertFalse(set.isFinishing());
		// Second round: the server membership exists but IM is disconnected. The server leave
		// succeeds while the IM step fails, giving the same toast with the dialog closed and
		// settings still open.
		post("group/join", "groupId", "101", "userId", me.getString("memberId"), "accessToken", me.getString("accessToken"));
		RongIM.getInstance().disconnect(false);
		// Clearing toasts keeps the wait below from passing on the first failure's text.
		ShadowToast.reset();
		view(set, "bt_exit_group").performClick();
		dialogTap("确定");
		waitFor(() -> "退出群组失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(member("101", me.getString("memberId")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(set.isFinishing());
	}

	@Test
	public void groupMembersWithoutMeOpenAPrivateChat() throws Exception {
		JSONObject me = loginNewUser("im5");
		post("group/join", "groupId", "101", "userId", me.getString("memberId"), "accessToken", me.getString("accessToken"));
		openImConnected();
		GroupUsersActivity g = start(GroupUsersActivity.class, new Intent().putExtra("groupId", "101"));
		waitFor(() -> screen(g).contains("爱丽丝|"));
		// The members list leaves out the logged-in member's own nickname.
		assertFalse(screen(g).contains(me.getString("nickName")));
		tap(g.getWindow().getDecorView(), "爱丽丝");
		Uri u = next().getData();
		assertEquals("private", u.getLastPathSegment());
		assertEquals(alice(), u.getQueryParameter("targetId"));
		assertEquals("爱丽丝", u.getQueryParameter("title"));
		// Picking a member starts a private chat titled with her name and closes the members
		// screen.
		assertTrue(g.isFinishing());
	}

	private static String alice() throws Exception {
		// Logs alice in on the server only to read her memberId; the app's stored user is
		// untouched, since post works outside the app.
		return new JSONObject(post("member/login", "userName", "alice", "password", "alice123")).getJSONObject("data").getString("memberId");
	}

	/**
	 * Checks only the rows currently attached to the list, matching any row whose shown text
	 * contains text. The adapter position is first visible plus child index, so with first visible
	 * 3 and a match at child 1 the listener gets position 4. Fails with the text when no row
	 * matches.
	 */
	private static void tapRow(Activity a, String listId, String text) {
		ListView l = view(a, listId);
		for (int i = 0; i < l.getChildCount(); i++) {
			if (screen(l.getChildAt(i)).contains(text)) {
				l.performItemClick(l.getChildAt(i), l.getFirstVisiblePosition() + i, 0);
				return;
			}
		}
		fail(text);
	}

	@Test
	public void conversationListAndMyGroupsOpenTheirChats() throws Exception {
		loginNewUser("im6");
		DDMainActivity a = openImConnected();
		settle(500);
		RongIM.getInstance().sendMessage(GROUP, "101", new TextMessage("群里好"));
		RongIM.getInstance().sendMessage(PRIVATE, alice(), new TextMessage("你好"));
		settle(100);
		// Sent after the group message, the private conversation with alice is listed above it.
		assertTrue(screen(a).contains("爱丽丝|你好|邻里互助群|群里好|"));
		tapRow(a, "im_conversation_list", "邻里互助群");
		assertEquals("101", next().getData().getQueryParameter("targetId"));
		ChatGroupListActivity g = startRecreated(ChatGroupListActivity.class, new Intent());
		assertTrue(screen(g).contains("我的群组|邻里互助群|群里好|"));
		// The my-groups list shows group conversations only, so the private chat with alice is
		// absent.
		assertFalse(screen(g).contains("爱丽丝"));
		tapRow(g, "im_conversation_list", "邻里互助群");
		assertEquals("邻里互助群", next().getData().getQueryParameter("title"));
	}

	private static void pickLocation(ChattingActivity chat) {
		// Starts the picker from the intent the chat launched, then waits until the picker
		// finishes on its own.
		view(chat, "im_location").performClick();
		LocationActivity pick = start(LocationActivity.class, next());
		waitFor(pick::isFinishing);
		settle(100);
	}

	@Test
	public void pickedLocationIsSentAndTappedOneShown() throws Exception {
		loginNewUser("im7");
		openImConnected();
		ChattingActivity chat = start(ChattingActivity.class, chatIntent("group", "102", "周末活动群"));
		pickLocation(chat);
		// Without a granted permission or a fix, picking fails and a toast says so.
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(31.25);
		l.setLongitude(121.5);
		l.setTime(1);
		// After granting fine location and simulating a GPS fix at 31.25, 121.5, the next pick
		// sends a message shown as "[位置] 31.25,121.5".
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) chat.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(l);
		pickLocation(chat);
		assertTrue(screen(chat).contains("[位置] 31.25,121.5|"));
		tapRow(chat, "im_message_list", "[位置]");
		LocationActivity shown = start(LocationActivity.class, next());
		assertTrue(screen(shown).contains("纬度：31.25"));
	}

	@Test
	public void tappedImageMessageOpensPicturePager() throws Exception {
		loginNewUser("im8");
		openImConnected();
		ChattingActivity chat = start(ChattingActivity.class, chatIntent("group", "102", "周末活动群"));
		String url = HOST.replace("api/", "files/data/group1.png");
		// Delivers an incoming image message from alice, as if it had been received, with no local
		// uri and the remote url.
		RongIM.getInstance().deliver(new RongIMClient.Message(GROUP, "102", alice(), new ImageMessage(null, Uri.parse(url))));
		settle(100);
		tapRow(chat, "im_message_list", "[图片]");
		Intent pager = next();
		assertEquals(DDImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		// The pager receives a one-element urls array holding the message's remote url.
		assertArrayEquals(new String[]{url}, pager.getStringArrayExtra("urls"));
	}

	@Test
	public void receivedMessageBroadcastsUnreadCount() throws Exception {
		loginNewUser("im9");
		DDMainActivity a = openImConnected();
		settle(500);
		// Two incoming private messages from alice should raise her unread count to 2, with the
		// latest preview 在吗1.
		for (int n = 0; n < 2; n++) RongIM.getInstance().deliver(new RongIMClient.Message(PRIVATE, alice(), alice(), new TextMessage("在吗" + n)));
		settle(100);
		Intent last = null;
		// Keeps the last send_noread_message broadcast, so an earlier one carrying count 1 is
		// ignored.
		for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) if ("send_noread_message".equals(b.getAction())) last = b;
		assertEquals(2, last.getIntExtra("rongCloud", 0));
		assertTrue(screen(a).contains("爱丽丝 (2)|在吗1|"));
	}

	@Test
	public void testLoginLogsInDemoAndMainOpensChat() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		view(login, "bt_login").performClick();
		// The test login screen logs in demo_user and finishes itself; bt_main then starts the
		// chat main screen.
		waitFor(login::isFinishing);
		assertEquals("demo_user", DDUserSharePreference.getSp().getUser().memberName);
		view(login, "bt_main").performClick();
		MainChatActivity main = start(MainChatActivity.class, next());
		waitFor(() -> shown(main, "main_layout") && screen(main).contains("周末活动群|"));
	}
}
