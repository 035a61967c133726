/*
 * Drives the home screen under Robolectric against the server started by the base class: the
 * slides and module grid, paging, menu icon settings, outage and retry, module navigation,
 * subscription, the background choice, login and avatar, and favourites opened from slides. The
 * controller stays in home so that backHome can pause and resume it, which is how a test returns
 * after finishing another screen. The helpers find views by id name and lay windows out at
 * 720×1280, so pager children and positions exist before they are read.
 */
package com.hoge.android.app534;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavo.app.im.IMMainFragment;
import com.alsavo.app.mc.SeekhelpFragment;
import com.alsavo.app.ui.FavoriteActivity;
import com.alsavo.app.user.LoginActivity;
import com.alsavo.app.user.UserCenterActivity;
import com.alsavo.commons.bean.DDListItemBean;
import com.alsavo.commons.bean.DDColumnBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.dbbean.DDFavouriteBean;
import com.alsavo.http.NetCode;
import com.alsavo.ui.activity.DDContentActivity;
import com.alsavo.ui.activity.DDSettingActivity;
import com.alsavo.ui.activity.DDSubscriptionActivity;
import com.alsavo.ui.context.DDFavouriteUtils;
import com.alsavo.ui.context.DDSettingSharePreference;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.main.DDMainActivity;
import com.alsavo.ui.main.DDMetroSlideMenu;
import com.alsavo.ui.slide.SlideImagesWidget;
import com.alsavo.ui.view.DDActionBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeJobsTest extends JobTestBase {
	/**
	 * Set by openHome and then used by backHome and by tests that need to resume the home screen.
	 */
	private ActivityController<DDMainActivity> home;

	private DDMainActivity openHome() {
		home = Robolectric.buildActivity(DDMainActivity.class).setup();
		return home.get();
	}

	/**
	 * Takes the next started intent from the queue, checks its class, and builds that activity
	 * from the same intent, so each call uses one started activity.
	 */
	private static <T extends Activity> T open(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Back on the home menu from another screen. */
	private void backHome(Activity other) {
		// Finishing the other screen and then pausing and resuming home runs home's resume work,
		// as a real return would.
		other.finish();
		home.pause().resume();
		layout(home.get());
	}

	private static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		// A fixed 720×1280 pass gives views real sizes and lets pagers attach their pages.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
	}

	private static SlideImagesWidget slides(Activity a) {
		ViewGroup layout = view(a, "slide_layout");
		SlideImagesWidget last = null;
		// The last SlideImagesWidget child is returned, or null while none has been added.
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof SlideImagesWidget) {
				last = (SlideImagesWidget) layout.getChildAt(i);
			}
		}
		return last;
	}

	private static GridView grid(Activity a) {
		// Layout comes first so that the pager has attached the child for its current page.
		layout(a);
		ViewPager pager = view(a, "pager_view");
		return view(pager.getChildAt(pager.getCurrentItem()), "module_list_view");
	}

	/** Texts of the visible text views under v, in order. */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// An invisible or GONE view is skipped with its whole subtree, so only the text a user
		// could see is collected.
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView) {
				out.add(((TextView) v).getText().toString());
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	private static String slideTitle(int index) throws Exception {
		// The expected title is fetched straight from the server with the same size of 5.
		return new JSONObject(post("site/1/slides", "size", "5")).getJSONArray("data").getJSONObject(index).getString("title");
	}

	@Test
	public void homeShowsBackgroundSlidesFromServerAndModuleGrid() throws Exception {
		DDMainActivity a = openHome();
		// The slides load asynchronously, so the widget appears later.
		waitFor(() -> slides(a) != null);
		TextView title = view(slides(a), "title");
		assertEquals(slideTitle(0), title.getText().toString());
		// Advancing the main looper by the configured roll time moves the widget to the second
		// slide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(DDConfig.menu.slide.rollTime));
		assertEquals(slideTitle(1), title.getText().toString());
		assertEquals(View.GONE, view(a, "progressbar").getVisibility());
		// With no chosen background, the default drawable resource is shown.
		assertEquals(R.drawable.core_home_bg, shadowOf(((ImageView) view(a, "bg_view")).getDrawable()).getCreatedFromResId());
		assertEquals("[求助, 聊天]", texts(grid(a)).toString());
		// A single page of modules shows no page dots.
		assertEquals("", ((TextView) view(a, "tv_index")).getText().toString());
	}

	@Test
	public void moreThanSixModulesArePagedWithDots() {
		for (int i = 0; i < 5; i++) {
			// Five extra entries are appended; the test expects two pages, six modules on the
			// first and one on the second.
			DDConfig.moduleList.add(DDConfig.moduleList.get(0));
		}
		DDMainActivity a = openHome();
		ViewPager pager = view(a, "pager_view");
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(6, grid(a).getAdapter().getCount());
		TextView dots = view(a, "tv_index");
		// One "● " per page.
		assertEquals("● ● ", dots.getText().toString());
		pager.setCurrentItem(1);
		assertEquals(1, grid(a).getAdapter().getCount());
		Spanned text = (Spanned) dots.getText();
		// On page 1 the second dot, characters 2 to 3, is coloured white.
		assertEquals(Color.WHITE, text.getSpans(2, 3, ForegroundColorSpan.class)[0].getForegroundColor());
	}

	@Test
	public void menuIconsFollowTheSettings() {
		// With both menu flags off, the favourites icon and the user icon are GONE.
		DDConfig.appConfig.extras.favoritesInMenu = false;
		DDConfig.appConfig.extras.uCenterInMenu = false;
		DDMainActivity a = openHome();
		assertEquals(View.GONE, view(a, "iv_favor").getVisibility());
		assertEquals(View.GONE, view(a, "user_center_head_img").getVisibility());
	}

	@Test
	public void serverDownShowsFailureIconWhoseTapRetriesAndTheSlidesAreCached() throws Exception {
		// The server restarts in finally, so a failed assertion does not leave it down for later
		// tests.
		stopServer();
		DDMainActivity a;
		ImageView fail;
		try {
			a = openHome();
			fail = view(a, "requestFail");
			waitFor(() -> fail.getVisibility() == View.VISIBLE);
			// The outage shows the network-error toast and no slides.
			assertEquals(NetCode.NET_ERROR.codeStr, ShadowToast.getTextOfLatestToast());
			assertNull(slides(a));
		} finally {
			startServer();
		}
		// Tapping the failure icon shows the progress bar and loads again, now that the server is
		// back.
		fail.performClick();
		assertEquals(View.VISIBLE, view(a, "progressbar").getVisibility());
		waitFor(() -> slides(a) != null);
		assertEquals(View.GONE, fail.getVisibility());
		// With the server down again, a new home screen still gets slides, so they must come from
		// the cache.
		stopServer();
		try {
			assertNotNull(slides(openHome()));
		} finally {
			startServer();
		}
	}

	@Test
	public void tappingModulesOpensThemAndBackReturnsToTheMenu() {
		DDMainActivity a = openHome();
		GridView g = grid(a);
		// The first grid item opens SeekhelpFragment in root_view, with its DDModule passed as the
		// "module" argument.
		g.performItemClick(g.getChildAt(0), 0, 0);
		settle(100);
		Fragment module = a.getSupportFragmentManager().findFragmentById(R.id.root_view);
		assertTrue(module instanceof SeekhelpFragment);
		assertEquals("seekhelp", ((DDModule) module.getArguments().getSerializable("module")).id);
		DDActionBar bar = findBar(module.getView());
		((ViewGroup) bar.getChildAt(1)).getChildAt(0).performClick();
		settle(100);
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.root_view) instanceof DDMetroSlideMenu);
		g = grid(a);
		g.performItemClick(g.getChildAt(1), 1, 1);
		settle(100);
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.root_view) instanceof IMMainFragment);
		// Back from the IM module also returns to the menu, with both modules in the grid.
		a.onBackPressed();
		settle(100);
		assertEquals("[求助, 聊天]", texts(grid(a)).toString());
	}

	private static DDActionBar findBar(View v) {
		// Depth-first search that returns the first DDActionBar found, or null.
		if (v instanceof DDActionBar) {
			return (DDActionBar) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			DDActionBar bar = findBar(((ViewGroup) v).getChildAt(i));
			if (bar != null) {
				return bar;
			}
		}
		return null;
	}

	@Test
	public void moduleSwitchedOffInSubscriptionIsLeftOutOnReturn() {
		DDMainActivity a = openHome();
		view(a, "iv_add").performClick();
		DDSubscriptionActivity sub = open(a, DDSubscriptionActivity.class);
		List<CheckBox> boxes = new ArrayList<CheckBox>();
		ViewGroup list = view(sub, "nav_module_list");
		for (int i = 0; i < list.getChildCount(); i++) {
			boxes.add(view(list.getChildAt(i), "nav_module_check"));
		}
		assertEquals("聊天", boxes.get(1).getText().toString());
		assertTrue(boxes.get(1).isChecked());
		// Unchecking the second module (chat) removes it from the grid on return; checking it
		// again puts it back.
		boxes.get(1).performClick();
		backHome(sub);
		assertEquals("[求助]", texts(grid(a)).toString());
		view(a, "iv_add").performClick();
		sub = open(a, DDSubscriptionActivity.class);
		CheckBox im = view(((ViewGroup) view(sub, "nav_module_list")).getChildAt(1), "nav_module_check");
		im.performClick();
		backHome(sub);
		assertEquals("[求助, 聊天]", texts(grid(a)).toString());
	}

	@Test
	public void backgroundChosenInSettingsShowsOnReturn() throws Exception {
		DDMainActivity a = openHome();
		view(a, "iv_setting").performClick();
		DDSettingActivity setting = open(a, DDSettingActivity.class);
		view(setting, "nav_bg_choose").performClick();
		// Choosing a background starts an ACTION_PICK for a result; the test writes a 40×30 PNG
		// and returns its file Uri.
		Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File file = new File(a.getFilesDir(), "bg.png");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals(file.getPath(), ((TextView) view(setting, "nav_bg_path")).getText().toString());
		backHome(setting);
		BitmapDrawable bg = (BitmapDrawable) ((ImageView) view(a, "bg_view")).getDrawable();
		// The width of 40 shows that home uses the picked file as its background.
		assertEquals(40, bg.getBitmap().getWidth());
		setting = Robolectric.buildActivity(DDSettingActivity.class).setup().get();
		// Clearing stores "" as the background and shows the none text; home then goes back to the
		// default resource.
		view(setting, "nav_bg_clear").performClick();
		assertEquals("", DDSettingSharePreference.getSp().getHomeBackground());
		assertEquals(setting.getString(com.alsavo.base.R.string.nav_bg_none), ((TextView) view(setting, "nav_bg_path")).getText().toString());
		backHome(setting);
		assertEquals(R.drawable.core_home_bg, shadowOf(((ImageView) view(a, "bg_view")).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void userIconOpensLoginOrUserCentreAndShowsTheAvatar() throws Exception {
		DDMainActivity a = openHome();
		ImageView icon = view(a, "user_center_head_img");
		icon.performClick();
		// While logged out, the icon opens login; after the login and a resume it shows the avatar
		// and opens the user centre.
		open(a, LoginActivity.class);
		JSONObject user = loginNewUser("home");
		home.pause().resume();
		waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
		Bitmap avatar;
		try (InputStream in = new URL(user.getJSONObject("avatar").getString("url")).openStream()) {
			avatar = BitmapFactory.decodeStream(in);
		}
		// The icon bitmap must have the same width as the avatar downloaded directly from its URL.
		assertEquals(avatar.getWidth(), ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		icon.performClick();
		open(a, UserCenterActivity.class);
	}

	@Test
	public void tappingSlideOpensItsContentWhichSavesAndRemovesTheFavourite() throws Exception {
		DDMainActivity a = openHome();
		waitFor(() -> slides(a) != null);
		tapSlide(a, 0);
		DDContentActivity content = open(a, DDContentActivity.class);
		String title = slideTitle(0);
		assertEquals(title, ((TextView) view(content, "nav_content_title")).getText().toString());
		DDListItemBean bean = (DDListItemBean) content.getIntent().getSerializableExtra("bean");
		Button favor = view(content, "nav_content_favor");
		// Each tap toggles the button text and the "news" row under the slide's bean id.
		favor.performClick();
		assertEquals("取消收藏", favor.getText().toString());
		assertEquals(title, DDFavouriteUtils.get(DDUIApplication.getDB(), "news", bean.id).getTitle());
		favor.performClick();
		assertEquals("收藏", favor.getText().toString());
		assertNull(DDFavouriteUtils.get(DDUIApplication.getDB(), "news", bean.id));
	}

	private static void saveFavourite(String type, String id, String title, String count) {
		DDFavouriteBean bean = new DDFavouriteBean();
		bean.setContentType(type);
		bean.setDataId(id);
		bean.setTitle(title);
		bean.setCount(count);
		DDFavouriteUtils.save(DDUIApplication.getDB(), bean);
	}

	/** Taps the slide at index on its shown page. */
	private static void tapSlide(Activity a, int index) {
		layout(a);
		ViewPager images = view(slides(a), "viewpager");
		images.setCurrentItem(index, false);
		layout(a);
		for (int i = 0; i < images.getChildCount(); i++) {
			if (images.getChildAt(i).getLeft() == images.getScrollX()) {
				images.getChildAt(i).performClick();
			}
		}
	}

	/**
	 * Clicks every row whose visible texts contain the given text.
	 */
	private static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				list.getChildAt(i).performClick();
			}
		}
	}

	@Test
	public void favouritesIconListsSavedItemsByTabAndOpensThem() throws Exception {
		saveFavourite("news", "n1", "新闻一", null);
		saveFavourite("livmedia", "v1", "视频一", null);
		DDMainActivity a = openHome();
		waitFor(() -> slides(a) != null);
		// The fourth slide is expected to be of type "tuji", which goes on the second favourites
		// tab.
		JSONObject set = new JSONObject(post("site/1/slides", "size", "5")).getJSONArray("data").getJSONObject(3);
		assertEquals("tuji", set.getString("content_type"));
		tapSlide(a, 3);
		DDContentActivity setContent = open(a, DDContentActivity.class);
		view(setContent, "nav_content_favor").performClick();
		setContent.finish();
		view(a, "iv_favor").performClick();
		FavoriteActivity fav = open(a, FavoriteActivity.class);
		ViewPager pager = view(fav, "pager_view");
		List<String> shown = texts(tab(fav, "1"));
		assertTrue(shown.toString(), shown.contains("新闻一") && shown.contains("视频一") && !shown.contains(set.getString("title")));
		pager.setCurrentItem(1);
		shown = texts(tab(fav, "2"));
		// The second tab shows the set's title and "3图" but not the news item; the first tab holds
		// the news and video items.
		assertTrue(shown.toString(), shown.contains(set.getString("title")) && shown.contains("3图") && !shown.contains("新闻一"));
		// The third picture URL of the set is stored as pic3 in the favourite row.
		assertEquals(set.getJSONArray("pic").getJSONObject(2).getString("url"), DDFavouriteUtils.get(DDUIApplication.getDB(), "tuji", set.getString("id")).getPic3());
		tapRow(tab(fav, "1").getListView(), "新闻一");
		DDContentActivity content = open(fav, DDContentActivity.class);
		assertEquals("新闻一", ((TextView) view(content, "nav_content_title")).getText().toString());
		// Content opened from favourites shows the button as already favoured.
		assertEquals("取消收藏", ((Button) view(content, "nav_content_favor")).getText().toString());
		tapRow(tab(fav, "2").getListView(), set.getString("title"));
		content = open(fav, DDContentActivity.class);
		assertEquals(set.getString("title"), ((TextView) view(content, "nav_content_title")).getText().toString());
	}

	private static ListViewLayout tab(Activity fav, String columnId) {
		layout(fav);
		ViewGroup pager = view(fav, "pager_view");
		// Matches a page by the id of the DDColumnBean in its tag; if no attached page matches, it
		// returns null.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (columnId.equals(((DDColumnBean) pager.getChildAt(i).getTag()).id)) {
				return (ListViewLayout) pager.getChildAt(i);
			}
		}
		return null;
	}
}
