package com.sybevex.starkitchensink.view;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Memory cache for Volley's ImageLoader: keeps the most recently used bitmaps, up to a
 * sixteenth of the heap per cache (each adapter makes its own).
 */
public class BitmapCache implements ImageCache {

	private final LruCache<String, Bitmap> mCache;

	public BitmapCache() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 16);
		mCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024 + 1;
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
