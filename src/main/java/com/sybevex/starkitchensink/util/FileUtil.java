package com.sybevex.starkitchensink.util;

/**
 * File name helpers.
 */
public class FileUtil {

	/**
	 * The extension of a path without the dot ("a/b.jpg" gives "jpg"), or "" when there is none.
	 */
	public static String getFileFormat(String path) {
		if (path == null) {
			return "";
		}
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		int dot = path.lastIndexOf('.');
		if (dot <= slash || dot == path.length() - 1) {
			return "";
		}
		return path.substring(dot + 1);
	}
}
