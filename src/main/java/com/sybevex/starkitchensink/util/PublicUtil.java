package com.sybevex.starkitchensink.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.view.SelectPicPopupWindow;
import com.sybevex.starkitchensink.vo.FoodInfo;
import com.sybevex.starkitchensink.vo.ImgInfo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: device facts, the photo pick / camera / crop flow, list-row sizing and small
 * formatters, plus the values the picture and recipe screens hand to each other.
 */
public class PublicUtil {
	/** Request codes of the photo flow: album pick, camera shot, crop. */
	private static final int REQUEST_CODE_PICK = 0;
	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_CROP = 3;


	/** The picture being picked and cropped (origPath/origUri, then cropPath/cropUri). */
	public static ImgInfo curImgInfo;
	/** Camera output file, and its path below the external storage root without ".jpg". */
	public static File cerPath;
	public static String cerPathStr;

	/** Hand-off between UploadMenusActivity and UploadMenusDialogActivity. */
	public static FoodInfo curFoodInfo;
	/** "add" or "edit". */
	public static String curtype = "add";
	/** Index of the row being edited. */
	public static int edittag = 0;

	/** True when a network connection is up. */
	public static boolean NetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Age in whole years for a birthday "yyyy/MM/dd" (or "yyyy-MM-dd"), or null when there is no
	 * valid birthday (the profile then shows no age).
	 */
	public static String getAge(String birthday) {
		if (birthday == null || birthday.trim().length() == 0) {
			return null;
		}
		Date birth = null;
		for (String pattern : new String[] { "yyyy/MM/dd", "yyyy-MM-dd" }) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
				format.setLenient(false);
				birth = format.parse(birthday.trim());
				break;
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		if (birth == null) {
			return null;
		}
		Calendar now = Calendar.getInstance();
		Calendar born = Calendar.getInstance();
		born.setTime(birth);
		if (born.after(now)) {
			return null;
		}
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
				< born.get(Calendar.MONTH) * 100 + born.get(Calendar.DAY_OF_MONTH)) { // birthday not yet reached this year
			age--;
		}
		return String.valueOf(age);
	}

	/** The device's own phone number, or "" when it is unknown or not readable. */
	public static String getPhonenum(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm == null ? null : tm.getLine1Number();
			return number == null ? "" : number;
		} catch (RuntimeException e) { // no READ_PHONE_STATE permission
			return "";
		}
	}

	/** versionName of the installed app, or "" when it cannot be read. */
	public static String getVerName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** versionCode of the installed app, or 0 when it cannot be read. */
	@SuppressWarnings("deprecation")
	public static int getVerCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Formats a distance in metres given as text: "850" gives "850米", "1534.7" gives "1.5公里".
	 * A negative distance (none known) gives ""; text that is not a number is returned as is.
	 */
	public static String changeDistance(String distance) {
		if (distance == null) {
			return "";
		}
		double metres;
		try {
			metres = Double.parseDouble(distance.trim());
		} catch (NumberFormatException e) {
			return distance;
		}
		if (metres < 0) {
			return "";
		}
		if (metres < 1000) {
			return (int) metres + "米";
		}
		return String.format(Locale.US, "%.1f", metres / 1000) + "公里";
	}

	public static boolean fileIsExists(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		return new File(path).exists();
	}

	/** The bitmap cut to a circle (the centred square of its shorter side). */
	public static Bitmap toRoundCircle(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = Math.min(width, height);
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), paint);
		return output;
	}

	/**
	 * Shows a follow button's state: followed gives the gray style and tag "delete" (a tap
	 * unfollows), otherwise the red style and tag "add" (a tap follows).
	 */
	public static void setFollowBtn(boolean followed, int colorRed, int colorGray, Button button, String text) {
		button.setText(text);
		if (followed) {
			button.setTextColor(colorGray);
			button.setBackgroundResource(R.drawable.followcircle_gray);
			button.setTag("delete");
		} else {
			button.setTextColor(colorRed);
			button.setBackgroundResource(R.drawable.followcircle_default);
			button.setTag("add");
		}
	}

	// ---- Row sizing. Sizes follow the screen width from a 1080-px design. ----

	/** Theme / activity row: a 270x180 picture (the size loadParty asks for) beside its text. */
	public static void setThemelayout(int width, View row, ImageView bg, NetworkImageView img, RelativeLayout lv) {
		int imgW = width / 4;
		int imgH = width / 6;
		size(row, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		size(img, imgW, imgH);
		size(bg, imgW, imgH);
		size(lv, ViewGroup.LayoutParams.MATCH_PARENT, imgH);
	}

	/** Home topic row: a full-width 390-high banner (loadImage mode 13) with its overlay. */
	public static void setShowlayout(int width, View row, ImageView img, ImageView bg) {
		int h = width * 39 / 108;
		size(row, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		size(img, ViewGroup.LayoutParams.MATCH_PARENT, h);
		size(bg, ViewGroup.LayoutParams.MATCH_PARENT, h);
	}

	/** Home star-class card: half as high as it is wide, cover and dark overlay alike. */
	public static void setStarClasslayout(int width, RelativeLayout rl, ImageView img, ImageView bgBlack) {
		int h = width / 2;
		size(rl, ViewGroup.LayoutParams.MATCH_PARENT, h);
		size(img, ViewGroup.LayoutParams.MATCH_PARENT, h);
		size(bgBlack, ViewGroup.LayoutParams.MATCH_PARENT, h);
	}

	/**
	 * Grid cell of works or recipes. mode 1 (the only one used) is the two-column grid: a
	 * 500x455 picture (the 220:200 shape loadWorks asks for) over its text.
	 */
	public static void setGridNoPeoplelayout(int width, int mode, View row, LinearLayout lv, NetworkImageView img) {
		int cellW = width * 50 / 108;
		int imgH = cellW * 200 / 220;
		size(row, cellW, ViewGroup.LayoutParams.WRAP_CONTENT);
		size(lv, cellW, ViewGroup.LayoutParams.WRAP_CONTENT);
		size(img, cellW, imgH);
	}

	/**
	 * Restaurant row or header: a 250x190 photo box (lv holding bg and img) and the rating
	 * image. row may be null (the detail screen sizes its own header).
	 */
	public static void setDianPinglayout(int width, View row, ImageView bg, NetworkImageView img, RelativeLayout lv,
			NetworkImageView rating) {
		int imgW = width * 25 / 108;
		int imgH = width * 19 / 108;
		if (row != null) {
			size(row, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		size(lv, imgW, imgH);
		size(bg, imgW, imgH);
		size(img, imgW, imgH);
		// Rating images are 84x16 (about 5.25:1).
		int ratingH = width * 27 / 1080;
		size(rating, ratingH * 84 / 16, ratingH);
	}

	/** Retry row inside a horizontal strip: two thirds of the width, as high as a strip item. */
	public static void setRefreshlayout(int width, View row) {
		size(row, width * 2 / 3, width * 19 / 90);
	}

	/** Retry row across the full width. */
	public static void setRefreshlayoutAll(int width, View row) {
		size(row, width, width * 19 / 90);
	}

	/** Changes a view's size in place, keeping its parent-specific layout rules. */
	private static void size(View view, int w, int h) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(w, h);
		} else {
			params.width = w;
			params.height = h;
		}
		view.setLayoutParams(params);
	}

	// ---- Showing picked pictures ----

	/** Shows a picture at the view's height, its width following the picture's shape. */
	public static void showPicOnImgView(ImageView iv, String path) {
		iv.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams para = iv.getLayoutParams();
		Bitmap pic = ImageUtil.decodeSampledBitmap(path, 0, para.height);
		int picHeight = pic.getHeight();
		int picWidth = pic.getWidth();
		para.width = (int) (para.height * ((float) picWidth / picHeight));
		iv.setLayoutParams(para);
		iv.setImageBitmap(pic);
	}

	/** Shows a picture in a w x h box. */
	public static void showMenuOnImgView(ImageView iv, String path, int w, int h) {
		iv.setVisibility(View.VISIBLE);
		Bitmap pic = ImageUtil.decodeSampledBitmap(path, w, h);
		size(iv, w, h);
		iv.setImageBitmap(pic);
	}

	// ---- Photo pick / camera / crop. Results come back to the activity's onActivityResult:
	// 0 = album (data.getData()), 1 = camera (cerPath, curImgInfo.origUri), 3 = crop done
	// (curImgInfo.cropPath). ----

	/**
	 * Opens the camera / album / cancel menu at the bottom of the view anchorId. Choosing camera
	 * or album starts a fresh curImgInfo, so each picked picture is its own object.
	 */
	public static void showSelectPopup(int anchorId, int width, int height, final Activity activity) {
		final SelectPicPopupWindow menuWindow = new SelectPicPopupWindow(width, height, 0, 0, activity);
		menuWindow.camerabtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
				curImgInfo = new ImgInfo();
				startActionCamera(activity);
			}
		});
		menuWindow.albumbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
				curImgInfo = new ImgInfo();
				startImagePick(activity);
			}
		});
		menuWindow.cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
			}
		});
		menuWindow.showAtLocation((View) activity.findViewById(anchorId),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/** Crops a picture (request 3) into a new file recorded in curImgInfo.cropPath/cropUri. */
	public static void startActionCrop(Activity activity, Uri data, int aspectX, int aspectY) {
		Intent intent = cropIntent(activity, data, aspectX, aspectY, "sjw_crop_");
		intent.putExtra("noFaceDetection", true);
		activity.startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	/** The same crop for the avatar. */
	public static void startUserFileActionCrop(Activity activity, Uri data, int aspectX, int aspectY) {
		Intent intent = cropIntent(activity, data, aspectX, aspectY, "sjw_user_crop_");
		activity.startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	private static Intent cropIntent(Activity activity, Uri data, int aspectX, int aspectY, String prefix) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(activity, data, prefix));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		return intent;
	}

	/** Camera shot (request 1) into "dcim/Camera/<time>.jpg" under the external storage root. */
	private static void startActionCamera(Activity activity) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			DialogUtil.showToast(activity, "无法保存上传的头像，请检查SD卡是否挂载");
			return;
		}
		saveDir();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);
		cerPathStr = "dcim/Camera/" + formatter.format(new Date(System.currentTimeMillis()));
		cerPath = new File(Environment.getExternalStorageDirectory(), cerPathStr + ".jpg");
		File cameraDir = cerPath.getParentFile();
		if (cameraDir != null && !cameraDir.exists()) {
			cameraDir.mkdirs();
		}
		if (curImgInfo == null) {
			curImgInfo = new ImgInfo();
		}
		curImgInfo.setOrigPath(cerPath.getPath());
		curImgInfo.setOrigUri(Uri.fromFile(cerPath));

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cerPath));
		activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	/** The app's picture folder on external storage, created when missing. */
	private static File saveDir() {
		File savedir = new File(Environment.getExternalStorageDirectory(), "starkitchensink1.0");
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		return savedir;
	}

	/** Album pick (request 0). */
	private static void startImagePick(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_CODE_PICK);
	}

	/**
	 * Names the crop output file (same extension as the source, else jpg) and records it in
	 * curImgInfo. Null when external storage is not mounted.
	 */
	private static Uri getUploadTempFile(Activity activity, Uri uri, String prefix) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			DialogUtil.showToast(activity, "无法保存上传的头像，请检查SD卡是否挂载");
			return null;
		}
		File savedir = saveDir();
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		String thePath = ImageUtil.getAbsolutePathFromNoStandardUri(uri);
		if (ValidateHelper.isEmpty(thePath)) {
			thePath = ImageUtil.getAbsoluteImagePath(activity, uri);
		}
		String ext = FileUtil.getFileFormat(thePath);
		if (ValidateHelper.isEmpty(ext)) {
			ext = "jpg";
		}
		if (curImgInfo == null) {
			curImgInfo = new ImgInfo();
		}
		// Crops made within one second get their own files, or a later one would overwrite an earlier.
		File crop = new File(savedir, prefix + timeStamp + "." + ext);
		for (int n = 1; crop.exists(); n++) {
			crop = new File(savedir, prefix + timeStamp + "_" + n + "." + ext);
		}
		curImgInfo.setCropPath(crop.getPath());
		curImgInfo.setCropUri(Uri.fromFile(new File(curImgInfo.getCropPath())));
		return curImgInfo.getCropUri();
	}
}
