package com.sybevex.starkitchensink.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signed calls to the restaurant (Dianping-style) API.
 */
public class DianpingApiTool {

	/**
	 * GETs url?params&appkey=..&sign=.., where sign is the upper-case hex SHA-1 of appKey, then
	 * each parameter's name and value in name order, then secret. Returns the JSON reply, or null
	 * when the request fails. Blocks: call it from a background thread.
	 */
	public static String requestApi(String url, String appKey, String secret, Map<String, String> params) {
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() != null) {
					sorted.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
				}
			}
		}
		try {
			StringBuilder signSource = new StringBuilder(appKey);
			StringBuilder query = new StringBuilder();
			for (Map.Entry<String, String> entry : sorted.entrySet()) {
				signSource.append(entry.getKey()).append(entry.getValue());
				query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
			}
			signSource.append(secret);
			query.append("appkey=").append(URLEncoder.encode(appKey, "UTF-8"))
					.append("&sign=").append(sha1Hex(signSource.toString()));
			return HttpUtil.getRequest(url + "?" + query);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String sha1Hex(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			hex.append(String.format("%02X", b & 0xFF));
		}
		return hex.toString();
	}
}
