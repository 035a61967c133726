/*
 * Runs each request on a shared cached pool of daemon threads and delivers the outcome on the main
 * thread through the caller's RequestCallBack. execute does the blocking work with
 * HttpURLConnection: a GET when params is null, otherwise a form-encoded or multipart POST. Any
 * exception, including a non-2xx status, collapses into onError(NET_ERROR). A 2xx body, even an
 * empty one, goes to onResponse.
 */
package com.alsavo.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

import com.alsavo.utils.DDStorageUtils;
import com.android.volley.RequestCallBack;

/**
 * 异步 HTTP: 在后台线程请求, 在主线程回调 onResponse(响应体) 或 onError(NET_ERROR)
 */
public class DDHttp {
	private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "DDHttp");
		// Daemon threads do not keep the process alive.
		t.setDaemon(true);
		return t;
	});

	public static void GET(String url, RequestCallBack<String> cb) {
		request(url, null, cb);
	}

	public static void POST(String url, RequestParams params, RequestCallBack<String> cb) {
		// A null params still produces an empty POST. Only GET passes null, which is what selects
		// GET in execute.
		request(url, params != null ? params : new RequestParams(), cb);
	}

	public static void POST(String url, RequestCallBack<String> cb) {
		request(url, new RequestParams(), cb);
	}

	private static void request(final String url, final RequestParams params, final RequestCallBack<String> cb) {
		// Bound to the main looper, so callbacks can touch views whichever thread made the call.
		final Handler handler = new Handler(Looper.getMainLooper());
		POOL.execute(() -> {
			String body;
			try {
				body = execute(url, params);
			} catch (Exception e) {
				body = null;
			}
			final String result = body;
			handler.post(() -> {
				if (result == null) {
					cb.onError(NetCode.NET_ERROR);
				} else {
					cb.onResponse(result);
				}
			});
		});
	}

	/** params 为 null 时 GET; 非 2xx 抛出 IOException */
	private static String execute(String url, RequestParams params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			if (params != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				byte[] body;
				if (params.hasFile()) {
					String boundary = "----DDHttp" + System.nanoTime();
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					body = multipart(params, boundary);
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					StringBuilder sb = new StringBuilder();
					// Each value is cast to String and encoded, so {a: "x y"} becomes "a=x+y".
					for (Map.Entry<String, Object> e : params.params.entrySet()) {
						sb.append(sb.length() > 0 ? "&" : "").append(DDUrlBuilder.encode(e.getKey())).append('=')
								.append(DDUrlBuilder.encode((String) e.getValue()));
					}
					body = sb.toString().getBytes("UTF-8");
				}
				// The body is built in full first, so its exact length is known and sent as the
				// content length.
				conn.setFixedLengthStreamingMode(body.length);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body);
				}
			}
			int code = conn.getResponseCode();
			// Integer division keeps 200 to 299. For example, 404 / 100 = 4, which throws.
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + " " + url);
			}
			return new String(DDStorageUtils.readAll(conn.getInputStream()), "UTF-8");
		} finally {
			// Runs after success and failure alike, so the connection is always released.
			conn.disconnect();
		}
	}

	private static byte[] multipart(RequestParams params, String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> e : params.params.entrySet()) {
			// Each part opens with "--", the boundary and its form field name.
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(e.getKey()).append('"');
			if (e.getValue() instanceof File) {
				File file = (File) e.getValue();
				head.append("; filename=\"").append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				out.write(head.toString().getBytes("UTF-8"));
				// The whole file is read into memory before anything is sent.
				out.write(DDStorageUtils.readAll(new FileInputStream(file)));
			} else {
				head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append(e.getValue());
				out.write(head.toString().getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing boundary has "--" after it, which marks the end of the form.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
