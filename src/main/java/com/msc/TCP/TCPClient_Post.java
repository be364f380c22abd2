/*
 * Sends a form-encoded POST on a new thread and hands the UTF-8 response body to a Handler as the
 * "res" string of a message carrying the caller's what code. The URL first goes through encodeUrl,
 * so spaces and non-ASCII characters are percent-escaped. Any exception leaves "res" empty, so the
 * receiver cannot tell a failed request from an empty reply. The handler's own looper decides
 * which thread handles the message.
 */
package com.msc.TCP;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 在后台线程中向服务器发送POST请求，返回的数据（UTF-8文本）放在消息的"res"中交给handler，
 * 请求失败时"res"为""
 */
public class TCPClient_Post {

	public static void Post(final String url, final Handler handler,
			final Map<String, String> params, final int what) {
		new Thread() {
			public void run() {
				String res = "";
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					StringBuilder form = new StringBuilder();
					// Null params send an empty body; entries are joined as key=value with '&',
					// both sides URL-encoded as UTF-8. A null value throws inside the try, so the
					// whole request then reports an empty result.
					if (params != null) {
						for (Map.Entry<String, String> entry : params.entrySet()) {
							if (form.length() > 0) {
								form.append('&');
							}
							form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
									.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
						}
					}
					OutputStream os = conn.getOutputStream();
					os.write(form.toString().getBytes(StandardCharsets.UTF_8));
					os.close();
					// getInputStream throws on an HTTP error status; that lands in the catch and
					// leaves the result empty.
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int len;
					while ((len = is.read(buf)) != -1) {
						bos.write(buf, 0, len);
					}
					is.close();
					conn.disconnect();
					res = new String(bos.toByteArray(), StandardCharsets.UTF_8);
				} catch (Exception e) {
					Log.e("TCPClient_Post", url, e);
				}
				Message msg = handler.obtainMessage(what);
				Bundle data = new Bundle();
				data.putString("res", res);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 地址中的空格和非ASCII字符按UTF-8转成%XX，其余不变 */
	static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c > ' ' && c < 0x7f) {
				sb.append(c);
				continue;
			}
			// A high surrogate followed by another char takes two chars, so the pair encodes as
			// one four-byte UTF-8 sequence. For example, a space becomes %20 and 'é' becomes
			// %C3%A9. '%' is printable ASCII and is kept, so existing escapes are not escaped
			// again.
			int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
			for (byte b : url.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
				sb.append(String.format("%%%02X", b & 0xff));
			}
			// Skips the consumed low surrogate; the loop's i++ then moves on to end.
			i = end - 1;
		}
		return sb.toString();
	}
}
