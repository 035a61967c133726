/*
 * Loads bitmaps for ImageViews from http(s) urls or absolute file paths. On the main thread, a
 * call records the view's latest url and serves a memory-cache hit at once. Otherwise it shows the
 * loading drawable and hands the download to a three-thread pool. The result is posted back to the
 * main thread, cached, and shown only if the view still wants that url. The shared state is the
 * byte-limited cache and the view-to-url map.
 */
package com.alsavo.image;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 图片加载: 后台线程下载解码, 主线程显示; 先显示加载中图片, 失败(含无效地址如 "null")显示失败图片
 */
public class DDImageLoader {
	/**
	 * At most three downloads run at once and the rest wait in the queue. Daemon threads do not
	 * keep the process alive.
	 */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "DDImageLoader");
		t.setDaemon(true);
		return t;
	});
	/**
	 * The limit is 8 MiB of pixel bytes, not a count of images, because sizeOf returns bytes. For
	 * example, a 1000x1000 ARGB_8888 bitmap takes 4,000,000 of the 8,388,608.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** 每个 ImageView 最后请求的地址(只在主线程访问), 复用的行不会显示旧请求的图 */
	private static final Map<ImageView, String> REQUESTS = new WeakHashMap<ImageView, String>();

	public static void loadImage(String url, ImageView view) {
		loadImage(url, view, null, null, null);
	}

	public static void loadImage(String url, ImageView view, DDFirstFadeInDisplay display) {
		loadImage(url, view, null, display, null);
	}

	public static void loadImage(final String url, final ImageView view, final DDImageConfig config, final DDFirstFadeInDisplay display,
			Object progressListener) {
		// Recorded before any return, so an earlier slower request for this view is dropped when
		// it finishes, even if this call ends on a cache hit or failure.
		REQUESTS.put(view, url);
		Bitmap cached = url == null ? null : CACHE.get(url);
		if (cached != null) {
			show(view, cached, url, display);
			return;
		}
		// Anything else, such as a relative path or the text null, shows the failure drawable
		// without any download.
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("/"))) {
			setRes(view, config == null ? 0 : config.failRes);
			return;
		}
		setRes(view, config == null ? 0 : config.loadingRes);
		// Bound to the main looper, so the result is handled on the main thread whichever thread
		// called loadImage.
		final Handler handler = new Handler(Looper.getMainLooper());
		POOL.execute(() -> {
			Bitmap bitmap = null;
			// Exceptions and undecodable data both leave a null bitmap, which leads to the failure
			// drawable.
			try {
				bitmap = download(url);
			} catch (Exception e) {
			}
			final Bitmap result = bitmap;
			handler.post(() -> {
				// Drops the result if the view has since been given another url, so a reused row
				// never shows a stale image.
				if (!url.equals(REQUESTS.get(view))) {
					return;
				}
				if (result == null) {
					setRes(view, config == null ? 0 : config.failRes);
				} else {
					CACHE.put(url, result);
					show(view, result, url, display);
				}
			});
		});
	}

	private static Bitmap download(String url) throws Exception {
		// Paths starting with / are decoded from local storage.
		if (url.startsWith("/")) {
			return BitmapFactory.decodeFile(url);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 15 s to connect and 30 s to read before the attempt fails with an exception.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try (InputStream in = conn.getInputStream()) {
			return BitmapFactory.decodeStream(in);
		} finally {
			// Runs after try-with-resources has already closed the stream.
			conn.disconnect();
		}
	}

	private static void show(ImageView view, Bitmap bitmap, String url, DDFirstFadeInDisplay display) {
		if (display != null) {
			display.display(view, bitmap, url);
		} else {
			view.setImageBitmap(bitmap);
		}
	}

	private static void setRes(ImageView view, int res) {
		// Zero means no drawable was configured, and the view keeps whatever it showed before.
		if (res != 0) {
			view.setImageResource(res);
		}
	}
}
