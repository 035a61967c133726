package com.hoge.android.app534;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.alsavo.stub.server.ApiServer;
import com.alsavo.ui.context.DDUserSharePreference;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the jobs against the stub API server, started once for the whole test JVM. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class JobTestBase {
	protected static final String HOST = "http://127.0.0.1:8534/api/";
	protected static ApiServer server;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			try {
				// The port must match HOST.
				server = ApiServer.start(8534);
			} catch (UncheckedIOException e) {
				// A test in the other graphics mode runs in its own sandbox, whose server is already up.
			}
		}
	}

	/** Stops the stub server; startServer starts a fresh one. */
	protected static void stopServer() {
		server.stop();
		// Cleared so that the next startServer starts a new server.
		server = null;
	}

	/** Runs the main looper until the condition holds (the app's requests call back on it). */
	protected static void waitFor(BooleanSupplier condition) {
		// Gives up after 10 s. Each pass runs the main looper's due tasks, then sleeps 20 ms so
		// the HTTP threads can post their callbacks.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets pending requests and callbacks run for a while. */
	protected static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// A last pass runs callbacks posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view whose id name is given, as the app's Injection finds it. */
	protected static <T extends View> T view(Activity activity, String idName) {
		return view(activity.getWindow().getDecorView(), idName);
	}

	@SuppressWarnings("unchecked")
	protected static <T extends View> T view(View root, String idName) {
		// The unchecked cast fails only at the caller's assignment if the view is of another type.
		int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
		return (T) root.findViewById(id);
	}

	/** A name no other test has used on this server. */
	protected static String uniqueName(String prefix) {
		// Keeps the last 8 digits of nanoTime: "im1" becomes, for example, "im112345678".
		return prefix + System.nanoTime() % 100000000L;
	}

	/** Posts form fields to the stub server, outside the app. */
	protected static String post(String path, String... keyValues) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			// Values are URL-encoded and keys are not. For example, ("a","1","b","x y") gives
			// "a=1&b=x+y". An odd count throws ArrayIndexOutOfBoundsException.
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// Statuses of 400 and above are read from the error stream, so the server's error body is
		// returned rather than thrown.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString("UTF-8");
	}

	/** Registers a new member (password pw123456) on the server: its user JSON. */
	protected static JSONObject newUser(String prefix) throws Exception {
		return new JSONObject(post("member/register", "userName", uniqueName(prefix), "password", "pw123456", "platformType", "m2o")).getJSONObject("data");
	}

	/** Registers a new member and stores it as the logged-in user, as the login screens do. */
	protected static JSONObject loginNewUser(String prefix) throws Exception {
		JSONObject user = newUser(prefix);
		DDUserSharePreference.getSp().save(user.toString());
		DDUserSharePreference.getSp().saveToken(user.getString("accessToken"));
		// "m2o" matches the platformType given at registration.
		DDUserSharePreference.getSp().saveLoginPlat("m2o");
		return user;
	}
}
