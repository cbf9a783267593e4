package com.alsavik.json;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs one request to the web server and hands the reply, read as UTF-8 text, to the handler as
 * one Message whose data holds it under "result" ("" when the server can't be reached).
 * A JSON string goes as the body; a map, or the process form, goes as form fields.
 */
public class PostThread extends Thread {

	private final String body;
	private final String contentType;
	private final String url;
	private final Handler handler;
	private final int what;
	private final int port;

	public PostThread(String json, String url, Handler handler, int what, int port) {
		this(json, "application/json; charset=UTF-8", url, handler, what, port);
	}

	public PostThread(HashMap<String, String> params, String url, Handler handler, int what, int port) {
		this(form(params), "application/x-www-form-urlencoded; charset=UTF-8", url, handler, what, port);
	}

	/** The address search form: key1 = process, key2 = spam key, param1 and param2 the two values. */
	public PostThread(String process, String spamKey, String param1, String param2, String url, Handler handler, int what, int port) {
		this(processForm(process, spamKey, param1, param2), url, handler, what, port);
	}

	private PostThread(String body, String contentType, String url, Handler handler, int what, int port) {
		this.body = body;
		this.contentType = contentType;
		this.url = url;
		this.handler = handler;
		this.what = what;
		this.port = port;
	}

	private static HashMap<String, String> processForm(String process, String spamKey, String param1, String param2) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("key1", process);
		hm.put("key2", spamKey);
		hm.put("param1", param1);
		hm.put("param2", param2);
		return hm;
	}

	private static String form(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	@Override
	public void run() {
		String result = "";
		HttpURLConnection conn = null;
		try {
			URL u = new URL(url);
			// A port given apart from a URL that names none is used for that URL.
			if (port > 0 && u.getPort() < 0) u = new URL(u.getProtocol(), u.getHost(), port, u.getFile());
			conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes(StandardCharsets.UTF_8));
			os.close();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) bos.write(buf, 0, n);
			is.close();
			result = new String(bos.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) conn.disconnect();
		}
		Message msg = handler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putString("result", result);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
