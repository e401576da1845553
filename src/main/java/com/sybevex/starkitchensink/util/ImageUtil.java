package com.sybevex.starkitchensink.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

/**
 * Bitmap decoding, image-path lookup and Volley image listeners.
 */
public class ImageUtil {

	/**
	 * Decodes a file, sampled down by powers of two while it stays at least reqWidth x
	 * reqHeight. A size of 0 leaves that side out, so (path, 0, h) is sized by height only.
	 */
	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (options.outWidth > 0 && options.outHeight > 0 && (reqWidth > 0 || reqHeight > 0)) {
			while ((reqHeight <= 0 || options.outHeight / (sample * 2) >= reqHeight)
					&& (reqWidth <= 0 || options.outWidth / (sample * 2) >= reqWidth)) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The file path of a "file://" Uri, or "" for any other kind (content:// and the like).
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri != null && "file".equals(uri.getScheme()) && uri.getPath() != null) {
			return uri.getPath();
		}
		return "";
	}

	/**
	 * The file path the media provider records for a content Uri, or "" when it has none.
	 */
	public static String getAbsoluteImagePath(Activity activity, Uri uri) {
		if (uri == null) {
			return "";
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0 && cursor.getString(index) != null) {
					return cursor.getString(index);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}

	/**
	 * Like Volley's ImageLoader.getImageListener, but the loaded bitmap is shown cut to a circle
	 * (PublicUtil.toRoundCircle). defaultImageResId shows while loading, errorImageResId on error.
	 */
	public static ImageListener getImageCirListener(final ImageView view, final int defaultImageResId,
			final int errorImageResId) {
		return new ImageListener() {
			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					view.setImageBitmap(PublicUtil.toRoundCircle(response.getBitmap()));
				} else if (defaultImageResId != 0) {
					view.setImageResource(defaultImageResId);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorImageResId != 0) {
					view.setImageResource(errorImageResId);
				}
			}
		};
	}

	/**
	 * Listener that shows the loaded bitmap as the view's background (the profile header);
	 * defaultImageResId is the background while loading and on error.
	 */
	public static ImageListener getImageCirBgListener(final Context context, final ImageView view,
			final int defaultImageResId) {
		return new ImageListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), response.getBitmap()));
				} else if (defaultImageResId != 0) {
					view.setBackgroundResource(defaultImageResId);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (defaultImageResId != 0) {
					view.setBackgroundResource(defaultImageResId);
				}
			}
		};
	}
}
