package com.sybevex.starkitchensink.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;

/**
 * Blocking HTTP calls to the app's server and its image server. Run them off the main thread.
 */
public class HttpUtil {
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/** Status code and body text of one request. */
	public static class HttpResult {
		private final int statusCode;
		private final String respString;

		public HttpResult(int statusCode, String respString) {
			this.statusCode = statusCode;
			this.respString = respString;
		}

		public int getStatusCode() {
			return statusCode;
		}

		public String getRespString() {
			return respString;
		}
	}

	/** GET; the result carries the status and the body (the error body for a non-2xx reply). */
	public static HttpResult doGet(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("GET");
			return read(conn);
		} finally {
			conn.disconnect();
		}
	}

	/** POST of the map as an application/x-www-form-urlencoded UTF-8 body. */
	public static HttpResult doPost(String url, Map<?, ?> params) throws IOException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<?, ?> entry : params.entrySet()) {
				if (entry.getKey() == null) {
					continue;
				}
				if (body.length() > 0) {
					body.append('&');
				}
				Object value = entry.getValue();
				body.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
			}
		}
		return post(url, "application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes("UTF-8"));
	}

	/** POST of the bytes as one body; the result carries the status and the body. */
	private static HttpResult post(String url, String contentType, byte[] bytes) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			return read(conn);
		} finally {
			conn.disconnect();
		}
	}

	/** GET that returns the body; a non-2xx reply throws. */
	public static String getRequest(String url) throws IOException {
		HttpResult result = doGet(url);
		if (result.getStatusCode() / 100 != 2) {
			throw new IOException("HTTP " + result.getStatusCode() + " for " + url);
		}
		return result.getRespString();
	}

	/**
	 * Fetches an image from the image server. conf holds the server's options (w, h, p, g, r, x,
	 * y, q, f).
	 */
	public static Bitmap getZimg(String md5, Map<String, String> conf) throws IOException {
		StringBuilder url = new StringBuilder(Constants.URL_USER_IMG_GET).append(md5);
		if (conf != null && !conf.isEmpty()) {
			char sep = '?';
			for (Map.Entry<String, String> entry : conf.entrySet()) {
				url.append(sep).append(entry.getKey()).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				sep = '&';
			}
		}
		HttpURLConnection conn = open(url.toString());
		try {
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Uploads the file's bytes to the image server (raw body, Content-Type from the extension).
	 * Returns the server's reply (it holds "MD5: <md5>" and "Image upload successfully!" on
	 * success), or null when the upload fails.
	 */
	public static String uploadZimg(File file) {
		try {
			byte[] bytes = readAll(new FileInputStream(file));
			HttpResult result = post(Constants.URL_USER_IMG_UPLOAD, contentType(file.getName()), bytes);
			if (result.getStatusCode() / 100 != 2) {
				return null;
			}
			return result.getRespString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Text filter for user input: true when the text holds no emoji or other symbol outside the
	 * Basic Multilingual Plane (which the server cannot store), false otherwise.
	 */
	public static boolean ishaveface(String text) {
		if (text == null) {
			return true;
		}
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			if (cp > 0xFFFF // emoji and other supplementary characters
					|| (cp >= 0x2600 && cp <= 0x27BF) // miscellaneous symbols, dingbats
					|| (cp >= 0x2300 && cp <= 0x23FF) // technical symbols (watch, hourglass...)
					|| (cp >= 0x2B00 && cp <= 0x2BFF) // arrows and stars used as emoji
					|| cp == 0x200D || cp == 0x20E3 || cp == 0xFE0F) { // emoji joiners/selectors
				return false;
			}
			i += Character.charCount(cp);
		}
		return true;
	}

	/**
	 * Percent-encodes (as UTF-8) the characters a URL may not carry raw: non-ASCII, spaces,
	 * controls and {@code "<>\^`{|}}. Existing %XX escapes are left alone.
	 */
	public static String encodeUrl(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = null;
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			boolean unsafe = c <= 0x20 || c >= 0x7F || "\"<>\\^`{|}".indexOf(c) >= 0;
			if (!unsafe) {
				if (sb != null) {
					sb.append(c);
				}
				continue;
			}
			if (sb == null) {
				sb = new StringBuilder(url.length() + 16).append(url, 0, i);
			}
			int end = i + 1;
			if (Character.isHighSurrogate(c) && end < url.length() && Character.isLowSurrogate(url.charAt(end))) {
				end++;
			}
			for (byte b : url.substring(i, end).getBytes(Charset.forName("UTF-8"))) {
				sb.append('%').append(String.format(Locale.US, "%02X", b & 0xFF));
			}
			i = end - 1;
		}
		return sb == null ? url : sb.toString();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	private static HttpResult read(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		String body = "";
		if (in != null) {
			body = new String(readAll(in), charsetOf(conn.getContentType()));
		}
		return new HttpResult(code, body);
	}

	private static Charset charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase(Locale.US).startsWith("charset=")) {
					try {
						return Charset.forName(part.substring(8).replace("\"", "").trim());
					} catch (RuntimeException e) {
						break;
					}
				}
			}
		}
		return Charset.forName("UTF-8");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static String contentType(String name) {
		String ext = FileUtil.getFileFormat(name).toLowerCase(Locale.US);
		if (ext.equals("jpg") || ext.equals("jpeg")) {
			return "image/jpeg";
		} else if (ext.equals("png")) {
			return "image/png";
		} else if (ext.equals("gif")) {
			return "image/gif";
		} else if (ext.equals("webp")) {
			return "image/webp";
		} else if (ext.equals("bmp")) {
			return "image/bmp";
		}
		return "application/octet-stream";
	}
}
