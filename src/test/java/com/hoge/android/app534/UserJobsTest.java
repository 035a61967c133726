/*
 * Exercises the user-account screens under Robolectric against the server: register, password
 * login, platform login, phone binding and sign-up, password reset, the user centre with logout,
 * profile editing and avatar upload. Tests drive screens by visible labels: click finds a TextView
 * by its text, climbs to a clickable ancestor, clicks and idles the main looper, follow builds the
 * activity from the next started intent, and toastAfter runs an action and waits for a new toast.
 * Outcomes are checked against the user stored in DDUserSharePreference and by logging in on the
 * server directly.
 */
package com.hoge.android.app534;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavo.app.user.LoginActivity;
import com.alsavo.app.user.PhoneInputActivity;
import com.alsavo.app.user.SettingPasswordActivity;
import com.alsavo.app.user.UserCenterActivity;
import com.alsavo.app.user.UserInfoEditActivity;
import com.alsavo.app.user.UserRegisterActivity;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDAlert;
import com.alsavo.ui.main.DDMainActivity;
import com.alsavo.ui.view.DDActionBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Register, login, platform login, phone, user centre, edit info, avatar. */
public class UserJobsTest extends JobTestBase {

	@Test
	public void registerFromHomeMenu() throws Exception {
		LoginActivity login = fromHomeUserIcon();
		click(login, "注册");
		UserRegisterActivity reg = follow(login, UserRegisterActivity.class);
		String name = uniqueName("reg");
		type(reg, "et_username", name, "et_password", "pw1", "et_password_2", "pw2");
		// Mismatched passwords show a toast and clear the first password field.
		assertEquals("密码输入不一致", toastAfter(() -> click(reg, "注册")));
		assertEquals("", text(reg, "et_password"));
		type(reg, "et_password", "pw1", "et_password_2", "pw1");
		click(reg, "注册");
		waitFor(reg::isFinishing);
		DDUserBean user = sp().getUser();
		assertEquals(name, user.memberName);
		assertEquals(user.accessToken, sp().getToken());
		// The stored member id must match the one the server returns for a login with the new
		// name.
		assertEquals(user.memberId, serverLogin(name, "pw1").getJSONObject("data").getString("memberId"));
	}

	@Test
	public void registerRulesEmptyFieldsAndTakenName() throws Exception {
		String taken = newUser("taken").getString("memberName");
		UserRegisterActivity reg = open(UserRegisterActivity.class, null);
		assertEquals("请输入用户名", toastAfter(() -> click(reg, "注册")));
		type(reg, "et_username", taken);
		assertEquals("请输入密码", toastAfter(() -> click(reg, "注册")));
		type(reg, "et_password", "x1");
		assertEquals("请输入确认密码", toastAfter(() -> click(reg, "注册")));
		type(reg, "et_password_2", "x1");
		// Only after all three fields are filled does the taken name reach the server check.
		assertEquals("用户名已存在", toastAfter(() -> click(reg, "注册")));
		assertFalse(reg.isFinishing());
		assertNull(sp().getUser());
	}

	@Test
	public void loginFromHomeMenu() throws Exception {
		String name = newUser("login").getString("memberName");
		LoginActivity login = fromHomeUserIcon();
		type(login, "et_username", name, "et_password", "bad");
		assertEquals("密码错误", toastAfter(() -> click(login, "登录")));
		assertNull(sp().getUser());
		// The password the helper-made users are logged in with throughout these tests.
		type(login, "et_password", "pw123456");
		click(login, "登录");
		waitFor(login::isFinishing);
		assertEquals(name, sp().getUser().memberName);
		assertEquals(sp().getUser().accessToken, sp().getToken());
	}

	@Test
	public void loginRulesEmptyFields() {
		LoginActivity login = open(LoginActivity.class, null);
		assertEquals("请输入用户名", toastAfter(() -> click(login, "登录")));
		type(login, "et_username", "someone");
		assertEquals("请输入密码", toastAfter(() -> click(login, "登录")));
		assertFalse(login.isFinishing());
	}

	@Test
	public void platformLoginThroughSignInStandIn() {
		String first = null;
		// Logs in twice through list item 1; the second run must give the same memberId as the
		// first.
		for (int i = 0; i < 2; i++) {
			LoginActivity login = open(LoginActivity.class, null);
			ListView list = view(login, "list_view");
			assertEquals("QQ", ((TextView) view(list.getAdapter().getView(1, null, list), "tv_name")).getText().toString());
			list.performItemClick(null, 1, 0);
			waitFor(login::isFinishing);
			DDUserBean user = sp().getUser();
			assertEquals("qq", user.type);
			// The stored name is the user name held by the platform's database.
			assertEquals(ShareSDK.getPlatform(login, "QZone").getDb().getUserName(), user.memberName);
			assertTrue(first == null || first.equals(user.memberId));
			first = user.memberId;
		}
		assertEquals("通过QQ登录", text(open(UserCenterActivity.class, null), "user_center_mark_tv"));
	}

	@Test
	public void bindPhoneFromUserCenter() throws Exception {
		loginNewUser("bind");
		ActivityController<UserCenterActivity> centre = Robolectric.buildActivity(UserCenterActivity.class).setup();
		click(centre.get(), "绑定手机");
		PhoneInputActivity in = follow(centre.get(), PhoneInputActivity.class);
		String phone = sendCode(in);
		type(in, "misc_code_et", "12345");
		assertEquals("验证码错误", toastAfter(() -> click(in, "绑定")));
		// The code the server issued for this phone number.
		type(in, "misc_code_et", server.verifyCode(phone));
		click(in, "绑定");
		waitFor(in::isFinishing);
		assertEquals(phone, sp().getUser().mobile);
		// Pausing and resuming makes the centre read the stored user again.
		centre.pause().resume();
		assertEquals(phone, text(centre.get(), "user_center_bind_tel_tv"));
	}

	@Test
	public void phoneSignUpSetsPasswordAndRegisters() throws Exception {
		PhoneInputActivity in = open(PhoneInputActivity.class, null);
		assertEquals("请输入手机号码", toastAfter(() -> click(in, "获取验证码")));
		String phone = sendCode(in);
		type(in, "misc_code_et", server.verifyCode(phone));
		click(in, "下一步");
		SettingPasswordActivity set = follow(in, SettingPasswordActivity.class);
		type(set, "set_pwd_et", "a1", "set_pwd_again_et", "a2");
		assertEquals("两次密码没输入不一致，请重新输入", toastAfter(() -> click(set, "确定")));
		type(set, "set_pwd_et", "a1", "set_pwd_again_et", "a1");
		click(set, "确定");
		waitFor(set::isFinishing);
		DDUserBean user = sp().getUser();
		assertEquals(phone, user.mobile);
		assertEquals("shouji", user.type);
		assertEquals(0, serverLogin(phone, "a1").getInt("code"));
	}

	@Test
	public void resetPasswordByIntentLogsIn() throws Exception {
		// "139" plus eight digits from nanoTime, zero-padded: a nanoTime ending in 123456789 gives
		// 23456789, so the number is "13923456789".
		String phone = String.format("139%08d", System.nanoTime() % 100000000L);
		post("member/verifycode", "mobile", phone);
		post("member/register", "member_name", phone, "password", "old1", "type", "shouji", "mobile_verifycode", server.verifyCode(phone));
		// A second request issues a fresh code for the reset, separate from the one used to
		// register.
		post("member/verifycode", "mobile", phone);
		Intent intent = new Intent().putExtra("tel", phone).putExtra("code", server.verifyCode(phone))
				.putExtra(SettingPasswordActivity.FLAG_FORGET, true);
		SettingPasswordActivity set = open(SettingPasswordActivity.class, intent);
		assertEquals("密码输入不能为空", toastAfter(() -> click(set, "确定")));
		type(set, "set_pwd_et", "new1", "set_pwd_again_et", "new1");
		click(set, "确定");
		waitFor(set::isFinishing);
		assertEquals(phone, sp().getUser().mobile);
		assertEquals(0, serverLogin(phone, "new1").getInt("code"));
		// The old password must now be rejected.
		assertEquals("密码错误", serverLogin(phone, "old1").getString("msg"));
	}

	@Test
	public void userCentreShowsUserAndLogsOffOnConfirm() throws Exception {
		JSONObject user = loginNewUser("centre");
		UserCenterActivity centre = open(UserCenterActivity.class, null);
		assertEquals(user.getString("nickName"), text(centre, "user_center_name_tv"));
		assertEquals("(ID: " + user.getString("memberName") + " )", text(centre, "tv_memberid"));
		assertEquals("普通注册登录", text(centre, "user_center_mark_tv"));
		assertEquals("未绑定", text(centre, "user_center_bind_tel_tv"));
		click(centre, "退出登录");
		// Cancelling the logout dialog keeps the user stored.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
		assertNotNull(sp().getUser());
		click(centre, "退出登录");
		assertEquals("退出成功", toastAfter(() -> click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出")));
		assertNull(sp().getUser());
		assertTrue(centre.isFinishing());
	}

	@Test
	public void editInfoChangesNickAndPassword() throws Exception {
		String name = loginNewUser("edit").getString("memberName");
		UserCenterActivity centre = open(UserCenterActivity.class, null);
		click(centre, "修改资料");
		UserInfoEditActivity edit = follow(centre, UserInfoEditActivity.class);
		type(edit, "update_nick_et", "新昵称", "update_old_pwd_et", "wrong", "update_pwd_et", "pw2", "update_repwd_et", "pw2");
		// A wrong old password rejects the whole change, nickname included.
		assertEquals("原密码错误", toastAfter(() -> submit(edit)));
		type(edit, "update_old_pwd_et", "pw123456");
		submit(edit);
		waitFor(edit::isFinishing);
		assertEquals("新昵称", sp().getUser().nickName);
		assertEquals("新昵称", serverLogin(name, "pw2").getJSONObject("data").getString("nickName"));
	}

	@Test
	public void editInfoRulesNickAndPasswords() throws Exception {
		String name = loginNewUser("rules").getString("memberName");
		UserInfoEditActivity edit = open(UserInfoEditActivity.class, null);
		// Each row holds nick, old password, new password and repeat, then the toast expected;
		// rows are typed over one another in order.
		String[][] cases = {{"", "", "", "", "昵称不可为空"}, {"n", "", "p", "p", "请输入你的原密码"},
				{"n", "o", "", "p", "请输入要修改的密码"}, {"n", "o", "p", "", "请再输入一次你要修改的密码"},
				{"n", "o", "p", "q", "两次输入的密码不一致"}};
		for (String[] c : cases) {
			type(edit, "update_nick_et", c[0], "update_old_pwd_et", c[1], "update_pwd_et", c[2], "update_repwd_et", c[3]);
			assertEquals(c[4], toastAfter(() -> submit(edit)));
		}
		// A nickname alone, with every password field empty, is accepted and saved.
		type(edit, "update_nick_et", "仅昵称", "update_old_pwd_et", "", "update_pwd_et", "", "update_repwd_et", "");
		submit(edit);
		waitFor(edit::isFinishing);
		assertEquals("仅昵称", serverLogin(name, "pw123456").getJSONObject("data").getString("nickName"));
	}

	/** In the start's graphics mode (README), where picture files decode through the platform's own code. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarFromAlbumOrCameraIsCroppedAndUploaded() throws Exception {
		String id = loginNewUser("avatar").getString("memberId");
		UserInfoEditActivity edit = open(UserInfoEditActivity.class, null);
		File photo = new File(edit.getCacheDir(), "photo.png");
		writeImage(photo);
		// Item 0 of the source dialog picks from the album.
		Intent pick = chooseSource(edit, 0);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals(Uri.fromFile(photo), crop.getData());
		// A cancelled crop must not open the upload alert.
		shadowOf(edit).receiveResult(crop, Activity.RESULT_CANCELED, null);
		assertFalse(ShadowDialog.getLatestDialog() instanceof DDAlert);
		// A 320 by 320 bitmap is returned as the crop's "data" extra, and the same instance must
		// be shown.
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(photo.getPath()), 320, 320, true);
		assertEquals("修改成功", toastAfter(() -> shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped))));
		assertSame(cropped, ((BitmapDrawable) ((ImageView) view(edit, "update_head_img")).getDrawable()).getBitmap());
		String url = sp().getUser().avatar.toString();
		// The stored avatar URL path holds the member id.
		assertTrue(url, url.contains("files/avatar/" + id + "/"));
		try (InputStream in = new URL(url).openStream()) {
			// The uploaded file is downloaded and must still be red, the color writeImage fills
			// with.
			assertEquals(Color.RED, BitmapFactory.decodeStream(in).getPixel(10, 10));
		}
		Intent capture = chooseSource(edit, 1);
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeImage(new File(output.getPath()));
		shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
		// The camera result carries no data, so the crop must start on the EXTRA_OUTPUT URI.
		assertEquals(output, shadowOf(edit).getNextStartedActivity().getData());
	}

	// ---- helpers ----

	private static DDUserSharePreference sp() {
		return DDUserSharePreference.getSp();
	}

	private static LoginActivity fromHomeUserIcon() {
		DDMainActivity home = open(DDMainActivity.class, null);
		// Tapping the head image while logged out leads to the login screen.
		view(home, "user_center_head_img").performClick();
		return follow(home, LoginActivity.class);
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static <T extends Activity> T follow(Activity from, Class<T> c) {
		// Fails on a wrong target before any activity is built.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		return open(c, next);
	}

	private static void type(Activity a, String... idValues) {
		// Arguments come as id and value pairs; an odd count throws on the missing value.
		for (int i = 0; i < idValues.length; i += 2) {
			((TextView) view(a, idValues[i])).setText(idValues[i + 1]);
		}
	}

	private static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	private static void click(Activity a, String label) {
		click(a.getWindow().getDecorView(), label);
	}

	/** Taps the clickable view holding the text (or its clickable parent). */
	private static void click(View root, String label) {
		View v = find(root, label);
		assertNotNull(label, v);
		// find returns only views that are clickable or have a clickable ancestor, so this climb
		// ends inside the tree.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
		// Idles so the work the click posts runs before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static View find(View v, String label) {
		// The first depth-first match whose own view or an ancestor is clickable; a non-tappable
		// text with the same label is passed over.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString()) && tappable(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), label);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private static boolean tappable(View v) {
		// Climbs until a clickable view is found or the parent is no longer a View.
		return v.isClickable() || v.getParent() instanceof View && tappable((View) v.getParent());
	}

	private static View find(View v, Class<?> c) {
		// The first view of class c in depth-first order, or null.
		if (c.isInstance(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), c);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** The action bar's submit menu. */
	private static void submit(Activity a) {
		ViewGroup bar = (ViewGroup) find(a.getWindow().getDecorView(), DDActionBar.class);
		((ViewGroup) bar.getChildAt(2)).getChildAt(0).performClick();
	}

	/** The text of the toast that the action leads to. */
	private static String toastAfter(Runnable action) {
		// Counting toasts before the action lets the same text shown twice in a row still be
		// detected.
		int n = ShadowToast.shownToastCount();
		action.run();
		waitFor(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String sendCode(PhoneInputActivity in) {
		// A "138" number with eight zero-padded digits from nanoTime, the same scheme as the reset
		// test.
		String phone = String.format("138%08d", System.nanoTime() % 100000000L);
		type(in, "misc_phone_et", phone);
		assertEquals("验证码已发送", toastAfter(() -> click(in, "获取验证码")));
		return phone;
	}

	private static JSONObject serverLogin(String name, String pwd) throws Exception {
		// Returns the raw login answer, whose code, msg and data fields the tests read.
		return new JSONObject(post("member/login", "userName", name, "password", pwd));
	}

	private static Intent chooseSource(Activity a, int item) {
		click(a, "更换头像");
		// Item 0 picks from the album and item 1 starts the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void writeImage(File f) throws Exception {
		// A 600 by 400 PNG filled red, larger than the 320 square crop.
		Bitmap b = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
