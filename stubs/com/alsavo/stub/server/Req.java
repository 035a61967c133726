// Stands in for the app's API server that cannot be had here: one request, query and body merged.
package com.alsavo.stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
	/** An uploaded file part. */
	static final class Part {
		String name, filename;
		byte[] data;
	}

	private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

	final String path;
	final Map<String, String> params = new HashMap<>();
	final List<Part> files = new ArrayList<>();

	Req(HttpExchange ex) throws IOException {
		path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		form(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.toLowerCase().startsWith("multipart/")) multipart(body, ct);
		else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8));
	}

	/** The first non-empty value among the keys, else "". */
	String get(String... keys) {
		for (String k : keys) {
			String v = params.get(k);
			if (v != null && !v.isEmpty()) return v;
		}
		return "";
	}

	Part file(String name) {
		for (Part f : files)
			if (f.name.equals(name)) return f;
		return null;
	}

	private void form(String s) {
		if (s == null) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = decode(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : decode(kv.substring(i + 1));
			if (!k.isEmpty()) params.put(k, v);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private void multipart(byte[] b, String ct) {
		String bd = ct.replaceFirst("(?i).*boundary=", "").replaceFirst(";.*", "").replace("\"", "").trim();
		byte[] delim = ("--" + bd).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2; // skip the delimiter and its CRLF (or "--" at the end)
			int next = indexOf(b, delim, start);
			if (next < 0) break;
			int head = indexOf(b, crlf2, start);
			if (head >= 0 && head < next) {
				String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
				byte[] data = Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2));
				Matcher n = NAME.matcher(headers), f = FILENAME.matcher(headers);
				String name = n.find() ? n.group(1) : "";
				if (!f.find()) {
					params.put(name, new String(data, StandardCharsets.UTF_8));
				} else if (!f.group(1).isEmpty()) {
					Part p = new Part();
					p.name = name;
					p.filename = f.group(1).replaceFirst(".*[/\\\\]", "");
					p.data = data;
					files.add(p);
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] b, byte[] pat, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++)
				if (b[i + j] != pat[j]) continue outer;
			return i;
		}
		return -1;
	}
}
