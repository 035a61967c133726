/*
 * Starts the server, launches the main activity under Robolectric, waits for it to load, prints
 * every visible non-empty text and draws the screen into a PNG file. The server is stopped in a
 * finally block, so it goes down even when launching or drawing fails.
 */
package com.hoge.android.app534;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavo.stub.server.ApiServer;
import com.alsavo.ui.main.DDMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): starts the stub API server, launches the launcher activity under
 * Robolectric, lets it load, prints the visible texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		ApiServer server = ApiServer.start(8534);
		try {
			ActivityController<DDMainActivity> controller = Robolectric.buildActivity(DDMainActivity.class).setup();
			// 40 rounds of main-looper idle plus a real 100 ms sleep, about 4 seconds in all, so
			// work done off the main thread can post its results for the next idle to run.
			for (int i = 0; i < 40; i++) {
				shadowOf(android.os.Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			View root = controller.get().getWindow().getDecorView();
			printTexts(root);
			int w = root.getResources().getDisplayMetrics().widthPixels;
			int h = root.getResources().getDisplayMetrics().heightPixels;
			// The decor view is measured and laid out at exactly the display size before drawing,
			// so the bitmap has the screen's width and height.
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen written to target/start.png");
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View v) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("[" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
