/*
 * Lets the user edit either one ingredient (page 0) or one recipe step with a picture (page 1), as
 * chosen by the "page" extra. Results are not returned through an intent. They are read from and
 * written to the static fields of PublicUtil: curtype, curFoodInfo and curImgInfo. setData picks
 * the layout and the model object and then calls initView, which binds the views and prefills them
 * in edit mode. The confirm button validates the input and stores it in the shared objects before
 * finishing. Cancel and back ask for confirmation and clear both shared objects. Picking an image
 * goes through a popup, and onActivityResult passes the picked image to cropping and then displays
 * the crop.
 */
package com.sybevex.starkitchensink.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.PublicUtil;
import com.sybevex.starkitchensink.vo.FoodInfo;
import com.sybevex.starkitchensink.vo.ImgInfo;

import java.util.List;

public class UploadMenusDialogActivity extends BaseActivity {
	/**
	 * Screen size in pixels, set in onCreate. initView derives every layout size on the step page
	 * from these values.
	 */
	public static int deviceWidth;
	public static int deviceHeight;

	public LinearLayout.LayoutParams relalpcoverbiao;
	public RelativeLayout.LayoutParams relalpcover;
	public RelativeLayout.LayoutParams relalpcontent;
	private TextView lefttv;
	private TextView righttv;
	private TextView titletv;
	/**
	 * 0 selects the ingredient page and 1 the step page; both setData and initView branch on this
	 * value.
	 */
	private int page = 0;
	/* 在第二页面时包含的参数 */
	private ImgInfo imageinfo = null;
	private ImageView step_img;
	private EditText step_content;
	private LinearLayout step_imglv;
	private ImageView step_imgbiao;
	private TextView step_id;
	/* 在第一页面时包含的参数 */
	private FoodInfo foodinfo = null;
	private EditText item_food;
	private EditText item_dosage;
	/**
	 * Step number from the "stepsize" extra, shown in step_id.
	 */
	private int stepsize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These must be set before setData, because initView sizes the views from them.
		deviceWidth = getResources().getDisplayMetrics().widthPixels;
		deviceHeight = getResources().getDisplayMetrics().heightPixels;

		setData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * In "add" mode the model is a new object; in "edit" mode it is the object already held in
	 * PublicUtil. The local foodinfo and imageinfo only prefill the fields, and confirming writes
	 * to the PublicUtil objects.
	 */
	public void setData() {
		Bundle bundle = getIntent().getExtras();
		page = bundle.getInt("page");
		if (page == 0) {
			setContentView(R.layout.activity_uploadmenusdialog_food);
			if (PublicUtil.curtype.equals("add")) {
				foodinfo = new FoodInfo();
			} else if (PublicUtil.curtype.equals("edit")) {
				foodinfo = PublicUtil.curFoodInfo;
			}
		} else if (page == 1) {
			setContentView(R.layout.activity_uploadmenusdialog_step);
			stepsize = bundle.getInt("stepsize");
			if (PublicUtil.curtype.equals("add")) {
				imageinfo = new ImgInfo();
			} else if (PublicUtil.curtype.equals("edit")) {
				imageinfo = PublicUtil.curImgInfo;
			}
		}
		initView();
	}

	public void initView() {
		lefttv = (TextView) findViewById(R.id.lefttv);
		righttv = (TextView) findViewById(R.id.righttv);
		titletv = (TextView) findViewById(R.id.titletv);
		/* 设置上方布局内容的可见性和内容 */
		lefttv.setVisibility(View.VISIBLE);
		righttv.setVisibility(View.VISIBLE);
		lefttv.setText(getString(R.string.cancel));
		righttv.setText(getString(R.string.surestr));
		// 设置上方左右按钮的监听事件
		lefttv.setOnClickListener(myClickListener);
		righttv.setOnClickListener(myClickListener);

		if (page == 0) {
			item_dosage = (EditText) findViewById(R.id.item_dosage);
			item_food = (EditText) findViewById(R.id.item_food);

			if (PublicUtil.curtype.equals("edit") && foodinfo != null) {
				item_dosage.setText(foodinfo.getDosage());
				item_food.setText(foodinfo.getFood());
			}
		} else if (page == 1) {
			step_content = (EditText) findViewById(R.id.step_content);
			step_img = (ImageView) findViewById(R.id.step_img);
			step_imglv = (LinearLayout) findViewById(R.id.step_imglv);
			step_imgbiao = (ImageView) findViewById(R.id.step_imgbiao);
			step_id = (TextView) findViewById(R.id.step_id);
			/* 按屏幕宽度设置图片区域和内容区域的尺寸 */
			relalpcover = new RelativeLayout.LayoutParams(deviceWidth, deviceWidth * 65 / 108);
			relalpcontent = new RelativeLayout.LayoutParams(deviceWidth, deviceHeight - deviceWidth * 65 / 108);
			relalpcontent.addRule(RelativeLayout.BELOW, R.id.topimg);
			// The icon is scaled from a 1080-wide design, so a width of 1080 gives 275 x 197 and a
			// width of 720 gives 183 x 131 with integer division.
			relalpcoverbiao = new LinearLayout.LayoutParams(deviceWidth * 275 / 1080, deviceWidth * 197 / 1080);

			// Concatenating with "" turns the int into text; setText(int) would instead treat the
			// number as a string resource id.
			step_id.setText(stepsize + "");
			step_img.setLayoutParams(relalpcover);
			step_imglv.setLayoutParams(relalpcover);
			step_imgbiao.setLayoutParams(relalpcoverbiao);
			step_content.setLayoutParams(relalpcontent);

			step_img.setOnClickListener(myClickListener);
			step_imglv.setOnClickListener(myClickListener);
			if (PublicUtil.curtype.equals("edit")) {
				// The placeholder layout is hidden only when the step already has a non-empty crop
				// path.
				if (imageinfo.getCropPath() != null && !imageinfo.getCropPath().equals("")) {
					PublicUtil.showMenuOnImgView(step_img, imageinfo.getCropPath(), deviceWidth, deviceWidth * 65 / 108);
					step_imglv.setVisibility(View.GONE);
				}
				step_content.setText(imageinfo.getImgcontent());
			}
		}
	}

	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.step_img:
				// The keyboard is hidden before the selection popup opens over the step_lv view;
				// the image and its placeholder behave the same.
				if (getCurrentFocus() != null) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				PublicUtil.showSelectPopup(R.id.step_lv, deviceWidth, deviceHeight, UploadMenusDialogActivity.this);
				break;
			case R.id.step_imglv:
				if (getCurrentFocus() != null) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				PublicUtil.showSelectPopup(R.id.step_lv, deviceWidth, deviceHeight, UploadMenusDialogActivity.this);
				break;
			case R.id.lefttv:
				// The returned list holds the dialog at index 0, the cancel view at index 1 and
				// the confirm view at index 2.
				final List<Object> list = DialogUtil.showTwoButtonDialog(
						UploadMenusDialogActivity.this, R.string.uploadmenustr18,
						R.string.cancle, R.string.sure);
				((View) list.get(1)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((AlertDialog) list.get(0)).cancel();
					}
				});
				((View) list.get(2)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((AlertDialog) list.get(0)).cancel();
						/* 当前公用的值清空以避免数据影响 */
						PublicUtil.curImgInfo = null;
						PublicUtil.curFoodInfo = null;
						finish();
					}
				});
				break;
			case R.id.righttv:
				if (page == 0) {
					// Only the food name is required, and dosage may be empty. Both values are
					// trimmed, so input made only of spaces counts as empty.
					String food = item_food.getText().toString().trim();
					String dosage = item_dosage.getText().toString().trim();
					if (food == null || food.equals("")) {
						DialogUtil.showToast(UploadMenusDialogActivity.this, getString(R.string.uploadmenustr20));
					} else {
						// An existing shared ingredient is updated in place; otherwise a new one
						// is created and filled.
						if (PublicUtil.curFoodInfo != null) {
							PublicUtil.curFoodInfo.setFood(food);
							PublicUtil.curFoodInfo.setDosage(dosage);
						} else {
							PublicUtil.curFoodInfo = new FoodInfo();
							PublicUtil.curFoodInfo.setFood(food);
							PublicUtil.curFoodInfo.setDosage(dosage);
						}
						finish();
					}
				} else if (page == 1) {
					String content = step_content.getText().toString().trim();
					// The step needs a cropped image, recorded in PublicUtil.curImgInfo by the
					// crop flow, and non-empty text. The image is checked first, so with both
					// missing only the image message appears.
					if (PublicUtil.curImgInfo == null || PublicUtil.curImgInfo.getCropPath() == null
							|| PublicUtil.curImgInfo.getCropPath().equals("")) {
						DialogUtil.showToast(UploadMenusDialogActivity.this, getString(R.string.uploadmenustr24));
					} else if (content == null || content.equals("")) {
						DialogUtil.showToast(UploadMenusDialogActivity.this, getString(R.string.uploadmenustr19));
					} else {
						// 设定当前写入内容的值
						if (PublicUtil.curImgInfo != null) {
							PublicUtil.curImgInfo.setImgcontent(content);
						} else {
							PublicUtil.curImgInfo = new ImgInfo();
							PublicUtil.curImgInfo.setImgcontent(content);
						}
						finish();
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 0 crops the URI carried by the returned intent. Request 1 crops the origUri
		// stored in curImgInfo. Request 3 shows the cropped file at the image-area size and hides
		// the placeholder. Other codes and any cancelled result are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				PublicUtil.startActionCrop(UploadMenusDialogActivity.this, data.getData(), 5, 5);
				break;
			case 1:
				PublicUtil.startActionCrop(UploadMenusDialogActivity.this, PublicUtil.curImgInfo.getOrigUri(), 5, 5);
				break;
			case 3:
				PublicUtil.showMenuOnImgView(step_img, PublicUtil.curImgInfo.getCropPath(), deviceWidth,
						deviceWidth * 65 / 108);
				step_imglv.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back event, with a repeat count of 0, opens the same discard dialog as
		// the cancel button. Returning true consumes the key, so the activity closes only when the
		// dialog is confirmed. Other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			final List<Object> list = DialogUtil.showTwoButtonDialog(
					UploadMenusDialogActivity.this, R.string.uploadmenustr18,
					R.string.cancle, R.string.sure);
			((View) list.get(1)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((AlertDialog) list.get(0)).cancel();
				}
			});
			((View) list.get(2)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((AlertDialog) list.get(0)).cancel();
					/* 当前公用的值清空以避免数据影响 */
					PublicUtil.curImgInfo = null;
					PublicUtil.curFoodInfo = null;
					UploadMenusDialogActivity.this.finish();
				}
			});
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
