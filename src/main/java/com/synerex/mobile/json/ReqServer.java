/*
 * Sends HTTP requests with HttpURLConnection and returns the response body as UTF-8 text. Both
 * public methods open a connection with 15-second connect and read timeouts, the POST method first
 * writes a JSON body, and a shared reader turns status 400 or above into an IOException.
 */
package com.synerex.mobile.json;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 服务器请求 */
public class ReqServer {
	private static final int TIMEOUT = 15000;

	/** POST JSON，返回应答文本 */
	public static String _postJson(String url, JSONObject json) throws Exception {
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		OutputStream os = conn.getOutputStream();
		try {
			// The body is encoded as UTF-8 to match the charset declared in the Content-Type
			// header, and a null json throws here.
			os.write(json.toString().getBytes("UTF-8"));
		} finally {
			os.close();
		}
		return read(conn);
	}

	/** GET，返回应答文本 */
	public static String _getJson(String url) throws Exception {
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("GET");
		return read(conn);
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		try {
			int code = conn.getResponseCode();
			// For error statuses the body is on the error stream; getErrorStream may return null
			// when there is no body, which yields an IOException carrying only the status.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null)
				throw new java.io.IOException("HTTP " + code);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				bos.write(buf, 0, n);
			in.close();
			if (code >= 400)
				throw new java.io.IOException("HTTP " + code + ": " + bos.toString("UTF-8"));
			return bos.toString("UTF-8");
		} finally {
			// Disconnecting in finally releases the connection on success and on every exception.
			conn.disconnect();
		}
	}
}
