/*
 * Checks framework rules under Robolectric: how RequestCallBack and its typed subclasses dispatch
 * server envelopes, DDUrlBuilder joins, stored user and weather settings, the cache and favourite
 * tables, field injection by id name, the cover states and load calls of ListViewLayout, and
 * whether library and app resource ids agree. Network tests share got: each callback appends
 * exactly one entry, and call clears the list, sends a request, waits and then expects that single
 * entry.
 */
package com.hoge.android.app534;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavo.app.im.widget.GroupUserItem;
import com.alsavo.app.ui.FavoriteActivity;
import com.alsavo.commons.bean.DDListItemBean;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.commons.dbbean.DDFavouriteBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ArrayRCB;
import com.alsavo.http.data.ObjectRCB;
import com.alsavo.test.VideoPlayActivity;
import com.alsavo.ui.context.DDFavouriteUtils;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dweather.DDWeatherHelper;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.InjectByName;
import com.android.volley.RequestCallBack;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadow.api.Shadow.extract;

public class FrameworkRulesTest extends JobTestBase {
	/**
	 * Filled by the callbacks of whichever request call started last.
	 */
	private final List<Object> got = new ArrayList<>();

	/** Records what the envelope dispatch calls. */
	private class Rec extends RequestCallBack<String> {
		protected void onSuccess(int code, String msg, String data) {
			got.add("ok " + data);
		}

		protected void onFail(int code, String msg) {
			got.add("fail " + code + " " + msg);
		}

		public void onError(NetCode netCode) {
			got.add("error " + netCode.codeStr);
		}
	}

	/**
	 * Null params means GET, anything else means POST. After the first entry arrives, the extra
	 * 100 ms lets a second dispatch appear and fail the size check.
	 */
	private Object call(String url, RequestParams params, RequestCallBack<String> cb) {
		got.clear();
		if (params == null) {
			DDHttp.GET(url, cb);
		} else {
			DDHttp.POST(url, params, cb);
		}
		waitFor(() -> !got.isEmpty());
		settle(100);
		assertEquals(1, got.size());
		return got.get(0);
	}

	private static RequestParams params(String... kv) {
		RequestParams p = new RequestParams();
		// Arguments are key/value pairs; an odd count throws ArrayIndexOutOfBoundsException at the
		// last key.
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return p;
	}

	@Test
	public void envelopeDispatchesSuccessFailAndErrors() throws Exception {
		String name = uniqueName("env");
		// Registration succeeds with code 0, so onSuccess receives the data text, which must name
		// the new member.
		assertTrue(((String) call(HOST + "member/register", params("userName", name, "password", "pw1", "platformType", "m2o"), new Rec()))
				.contains("\"memberName\":\"" + name + "\""));
		// A wrong password comes back as code 1 with its message and is routed to onFail, not
		// onError.
		assertEquals("fail 1 密码错误", call(HOST + "member/login", params("userName", name, "password", "bad"), new Rec()));
		// This listing response must end in onError with DATA_ERROR, not in onFail.
		assertEquals("error " + NetCode.DATA_ERROR.codeStr, call(HOST + "seekhelp/list?fmt=json", null, new Rec()));
		// Nothing is expected to listen on loopback port 1, so the request fails and onError
		// carries the network-failure text.
		assertEquals("error 网络连接失败,请检查网络", call("http://127.0.0.1:1/api/member/login", params(), new Rec()));
	}

	@Test
	public void typedCallbacksParseDataAndKeepIt() throws Exception {
		String name = uniqueName("typed");
		ObjectRCB<DDUserBean> user = new ObjectRCB<DDUserBean>() {
			protected void onSuccess(DDUserBean u) {
				got.add(u);
			}
		};
		DDUserBean u = (DDUserBean) call(HOST + "member/register", params("userName", name, "password", "pw1"), user);
		assertEquals(name, u.memberName);
		assertTrue(u.avatar.toString().startsWith("http://"));
		// getResultData keeps the raw data JSON next to the parsed bean, and its token matches the
		// bean's.
		assertEquals(u.accessToken, new JSONObject(user.getResultData()).getString("accessToken"));
		ArrayRCB<DDListItemBean> slides = new ArrayRCB<DDListItemBean>() {
			public void onSuccess(ArrayList<DDListItemBean> list) {
				got.add(list);
			}
		};
		// The builder adds size=2 to the query, so exactly two slides come back.
		List<?> list = (List<?>) call(new DDUrlBuilder(HOST).add("site/1/slides?").add("size", 2).toString(), null, slides);
		assertEquals(2, list.size());
		// The second parsed item has the title of the second raw element, so parsing keeps the
		// array order.
		assertEquals(new org.json.JSONArray(slides.getData()).getJSONObject(1).getString("title"), ((DDListItemBean) list.get(1)).title);
		// The slides data is an array, so parsing it as a single user object must report
		// DATA_ERROR.
		assertEquals("error " + NetCode.DATA_ERROR.codeStr, call(HOST + "site/1/slides", null, new ObjectRCB<DDUserBean>() {
			public void onError(NetCode netCode) {
				got.add("error " + netCode.codeStr);
			}
		}));
	}

	@Test
	public void urlBuilderJoinsPathsAndQueries() {
		// The path is appended after "h/", the space is encoded as "+", the int becomes "3", and
		// the pairs are joined with "&".
		assertEquals("h/member/login?userName=a+b&n=3", new DDUrlBuilder("h/").add("member/login?").add("userName", "a b").add("n", 3).toString());
		// A pair with an empty key and value adds nothing, and the next pair joins the existing
		// query with "&".
		assertEquals("h/list?fmt=json&id=7", new DDUrlBuilder("h/list?fmt=json").add("", "").add("id", "7").toString());
		// With no "?" in the base, one is added; a null value becomes empty, and "&" is encoded as
		// %26.
		assertEquals("h/x?a=&b=%26", new DDUrlBuilder("h/x").add("a", (String) null).add("b", "&").toString());
	}

	@Test
	public void userPreferencesRoundTripAndLogout() throws Exception {
		JSONObject me = loginNewUser("pref");
		// The IM token is stored separately from the login data, through the shared instance.
		DDUserSharePreference.getSp().saveIMToken("rc:1:x");
		// A new instance must read back the values stored through the shared one.
		DDUserSharePreference sp = new DDUserSharePreference();
		assertEquals(me.getString("memberId"), sp.getUser().memberId);
		assertEquals(me.getJSONObject("avatar").getString("url"), sp.getUser().avatar.toString());
		assertEquals(me.getString("accessToken"), sp.getToken());
		assertEquals("rc:1:x", sp.getIMToken());
		assertEquals("m2o", sp.getLoginPlat());
		// After clear, the token getters return "" and not null.
		sp.clear();
		assertFalse(DDUserSharePreference.getSp().isLogin());
		assertNull(DDUserSharePreference.getSp().getUser());
		assertEquals("", DDUserSharePreference.getSp().getToken());
		assertEquals("", DDUserSharePreference.getSp().getIMToken());
	}

	@Test
	public void cacheAndFavouritesReads() {
		SQLiteDatabase db = DDUIApplication.getDB();
		// A missing key reads as null.
		assertNull(DDCacheUtils.readCache(db, "k"));
		DDCacheUtils.saveCache(db, new DDCacheBean("k", "[1]"));
		// Saving under the same key replaces the first row, and quote characters in the data come
		// back unchanged.
		DDCacheUtils.saveCache(db, new DDCacheBean("k", "[2]', '3"));
		assertEquals("[2]', '3", DDCacheUtils.readCache(db, "k").getData());
		favourite(db, "news", "1", "a", "100");
		favourite(db, "tuji", "1", "b", "200");
		favourite(db, "vote", "2", "c", "300");
		// Saving the same type and id again leaves one row with the newer title.
		favourite(db, "news", "1", "a2", "400");
		// Only the listed types are returned, so "tuji" is left out; the test expects a2 (save
		// time 400) before c (300).
		List<DDFavouriteBean> articles = DDFavouriteUtils.getFavorListByContentType(db, new String[] { "news", "livmedia", "vote" });
		assertEquals(2, articles.size());
		assertEquals("a2", articles.get(0).getTitle());
		assertEquals("c", articles.get(1).getTitle());
		assertEquals("b", DDFavouriteUtils.get(db, "tuji", "1").getTitle());
		DDFavouriteUtils.delete(db, "news", "1");
		assertNull(DDFavouriteUtils.get(db, "news", "1"));
	}

	private static void favourite(SQLiteDatabase db, String type, String id, String title, String time) {
		DDFavouriteBean b = new DDFavouriteBean();
		b.setContentType(type);
		b.setDataId(id);
		b.setTitle(title);
		b.setSaveTime(time);
		DDFavouriteUtils.save(db, b);
	}

	@Test
	public void injectionBindsFieldsByIdName() throws Exception {
		// setup runs the full create cycle, so the injection in onCreate has happened before the
		// fields are read.
		Activity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		assertInjected(activity, activity.getWindow().getDecorView());
		// ViewHolder keeps its root view in the private holder field, which is read here by
		// reflection.
		GroupUserItem item = new GroupUserItem(null);
		Field holder = ViewHolder.class.getDeclaredField("holder");
		holder.setAccessible(true);
		assertInjected(item, (View) holder.get(item));
	}

	private static void assertInjected(Object target, View root) throws Exception {
		int n = 0;
		for (Field f : target.getClass().getDeclaredFields()) {
			if (f.isAnnotationPresent(InjectByName.class)) {
				f.setAccessible(true);
				assertNotNull(f.getName(), f.get(target));
				assertSame(f.getName(), view(root, f.getName()), f.get(target));
				n++;
			}
		}
		assertTrue(n >= 3);
	}

	@Test
	public void listRefreshAndLoadMore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListViewLayout layout = new ListViewLayout(activity, null);
		activity.setContentView(layout);
		List<Boolean> loads = new ArrayList<>();
		// Each load call records only whether it was a refresh (true) or a load-more (false).
		layout.setListLoadCall((l, isRefresh) -> loads.add(isRefresh));
		// Each row's holder is a TextView that shows its string item.
		DataAdapter adapter = new DataAdapter(() -> new ViewHolder(activity) {
			{
				holder = new TextView(mContext);
			}

			public void setData(int position, Object data) {
				((TextView) holder).setText((String) data);
			}
		});
		layout.getListView().setAdapter(adapter);
		// The first load shows the loading layer and makes the first refresh call.
		layout.firstLoad();
		assertCover(layout, "loading_progress");
		// Data ends with nothing in the adapter, so the empty layer is shown.
		layout.showData(true);
		assertCover(layout, "empty_view");
		layout.showFailure();
		assertCover(layout, "failure_view");
		// Tapping the failure layer shows loading again and makes the second refresh call.
		view(layout, "failure_view").performClick();
		assertCover(layout, "loading_progress");
		adapter.appendData(Arrays.asList("a", "b"));
		layout.showData(true);
		// With rows present, the whole cover is hidden; it is checked through the parent of the
		// loading layer.
		assertEquals(View.GONE, ((View) view(layout, "loading_progress").getParent()).getVisibility());
		settle(50);
		// The downward drag makes the third refresh call.
		pull(layout.getListView());
		View more = view(layout, "xlistview_footer_content");
		more.performClick();
		// The expected list has a single false for these two taps, so a tap while a load-more is
		// running makes no call.
		more.performClick();
		layout.showData(true);
		// After showData ends that load, a new tap makes the second load-more call.
		more.performClick();
		assertEquals(Arrays.asList(true, true, true, false, false), loads);
	}

	/**
	 * Exactly the named layer must be VISIBLE and the other two GONE.
	 */
	private static void assertCover(View layout, String shown) {
		for (String layer : new String[] { "loading_progress", "empty_view", "failure_view" }) {
			assertEquals(layer, layer.equals(shown) ? View.VISIBLE : View.GONE, view(layout, layer).getVisibility());
		}
	}

	/**
	 * Sends down, two moves and up, 20 ms apart, with the finger moving 400 px down to 20 px above
	 * the list bottom.
	 */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() - 20;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x, y - 400 + Math.min(i, 2) * 200, 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void givenAndGeneratedRIdsAgree() throws Exception {
		// The header is inflated from the library layout, and its ids are looked up through two
		// other R classes.
		View header = DDUIApplication.getView(com.alsavo.ui.R.layout.x_header);
		assertTrue(header.findViewById(R.id.xlistview_header_img) instanceof android.widget.ImageView);
		assertTrue(header.findViewById(io.rong.imkit.demo.R.id.xlistview_header_time) instanceof TextView);
		int checked = 0;
		// Each nested class of the library R that also exists in the app R is compared field by
		// field for every int name found in both; more than 100 matches are required so that a
		// missed lookup cannot pass.
		for (Class<?> given : com.alsavo.ui.R.class.getClasses()) {
			Class<?> generated;
			try {
				generated = Class.forName(R.class.getName() + "$" + given.getSimpleName());
			} catch (ClassNotFoundException e) {
				// Resource types that the app R does not have are skipped.
				continue;
			}
			for (Field f : given.getFields()) {
				if (f.getType() == int.class && Arrays.stream(generated.getFields()).anyMatch(g -> g.getName().equals(f.getName()))) {
					assertEquals(given.getSimpleName() + "." + f.getName(), f.getInt(null), generated.getField(f.getName()).getInt(null));
					checked++;
				}
			}
		}
		assertTrue(checked > 100);
	}

	@Test
	public void videoPlayActivitySetsItsVideo() {
		VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
		settle(100);
		// The shadow records the URI that the activity gave its video view.
		ShadowVideoView video = extract(view(activity, "video"));
		assertEquals("http://devimages.apple.com/iphone/samples/bipbop/gear1/prog_index.m3u8", video.getVideoURIString());
	}

	@Test
	public void weatherHelperKeepsItsSettings() {
		DDWeatherHelper sp = DDWeatherHelper.getSp();
		// A fresh install has an empty default city and an update time of 0.
		assertEquals("", sp.getDefaultCity());
		assertEquals(0, sp.getUpdateTime());
		sp.saveDefaultCity("杭州");
		sp.setUpdateTime(1700000000000L);
		sp.saveCacheWeather("{\"t\":21}");
		// A new instance must read the values that were saved through the shared one.
		DDWeatherHelper again = new DDWeatherHelper();
		assertEquals("杭州", again.getDefaultCity());
		assertEquals(1700000000000L, again.getUpdateTime());
		assertEquals("{\"t\":21}", again.getCacheWeather());
		// The city is stored under "def-city" in the "dd-weather" preferences.
		assertEquals("杭州", RuntimeEnvironment.getApplication().getSharedPreferences("dd-weather", Context.MODE_PRIVATE).getString("def-city", null));
	}
}
