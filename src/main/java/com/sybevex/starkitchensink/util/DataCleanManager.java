package com.sybevex.starkitchensink.util;

import android.content.Context;

import java.io.File;

/**
 * Clears what the app has stored locally. Call it off the main thread.
 */
public class DataCleanManager {

	/** Empties the internal cache directory (image and request caches). */
	public static void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	/**
	 * Empties the app's caches (internal and external), its databases and its files directory.
	 * The shared preferences are kept, so the signed-in user and the stored location survive.
	 */
	public static void cleanApplicationData(Context context) {
		cleanInternalCache(context);
		deleteContents(context.getExternalCacheDir());
		File databases = context.getDatabasePath("x").getParentFile();
		deleteContents(databases);
		deleteContents(context.getFilesDir());
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				deleteContents(child);
			}
			child.delete();
		}
	}
}
