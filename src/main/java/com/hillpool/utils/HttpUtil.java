/*
 * Builds a POST body fully in memory, either URL-encoded or multipart, sends it with a fixed
 * length through a connection from openPost, and reads the reply with readBody. Any exception,
 * including a 15 s connect or read timeout, gives null, as does any status other than 200. Once a
 * connection is opened, it is disconnected in finally.
 */
package com.hillpool.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import android.content.Context;

/**
 * 与服务器通信：表单提交和文件上传，失败时返回null
 */
public class HttpUtil {

	private static final int timeout = 15000;

	/**
	 * 以表单方式(UTF-8)提交，返回服务器的内容，无法通信时返回null
	 */
	public static String postUrl(Context context, String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Entries with a null key or value are skipped.
					if (e.getKey() == null || e.getValue() == null) {
						continue;
					}
					if (sb.length() > 0) {
						sb.append('&');
					}
					// Both sides are percent-encoded as UTF-8, e.g. {"a": "x y", "b": "1"} gives
					// "a=x+y&b=1" in the map's iteration order.
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
			byte[] body = sb.toString().getBytes("UTF-8");
			conn = openPost(url);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The length is known in advance, so it is sent as Content-Length without chunking.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return readBody(conn, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 以multipart/form-data提交参数和文件，files为 字段名-本地文件路径，失败时返回null
	 */
	public static String postMultipartUrl(String url, Map<String, String> params,
			Map<String, String> files, String charset) {
		String boundary = "----hlp" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Null values are skipped; names and values are written as they are, without
					// escaping.
					if (e.getValue() == null) {
						continue;
					}
					// Each field part is "--boundary", a Content-Disposition header, a blank line,
					// the value and CRLF.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes(charset));
				}
			}
			if (files != null) {
				for (Map.Entry<String, String> e : files.entrySet()) {
					File f = new File(e.getValue());
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ e.getKey() + "\"; filename=\"" + f.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
					// The whole file is read into memory; a missing file throws, and the call
					// returns null.
					InputStream in = new FileInputStream(f);
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
					} finally {
						in.close();
					}
					// CRLF ends the file data before the next boundary line.
					out.write("\r\n".getBytes(charset));
				}
			}
			// The closing delimiter is the boundary followed by "--".
			out.write(("--" + boundary + "--\r\n").getBytes(charset));
			byte[] body = out.toByteArray();
			conn = openPost(url);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			return readBody(conn, charset);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection openPost(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		return conn;
	}

	/** 只接受200的应答 */
	private static String readBody(HttpURLConnection conn, String charset) throws Exception {
		// Any other code, e.g. 201 or 500, gives null without reading the body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			// Decoded with the given charset; postUrl always passes UTF-8.
			return new String(bos.toByteArray(), charset);
		} finally {
			in.close();
		}
	}
}
