/*
 * Collects a recipe over two pages of one screen and uploads it: page 0 holds the title, intro,
 * tips and ingredient rows, and page 1 holds a cover image and the step rows. Adding or editing a
 * row opens UploadMenusDialogActivity. Its result comes back through static PublicUtil fields
 * (curtype, edittag, curFoodInfo, curImgInfo), which onResume applies according to page and
 * jumptag. Publishing starts one AddUserImgTask for the cover and one for each step with a cropped
 * image; each task stores the returned MD5 on its ImgInfo. The success that brings returnsize up
 * to uploadsize starts UploadMenusTask, which posts the form with those hashes. Every task goes
 * into taskList so that pausing, Back or cancelling the progress dialog can cancel them together,
 * and uplaodtag lets onResume restart the image uploads after a pause.
 */
package com.sybevex.starkitchensink.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.HttpUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.PublicUtil;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.BaseSwipeListViewListener;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.view.SwipeListView;
import com.sybevex.starkitchensink.vo.FoodInfo;
import com.sybevex.starkitchensink.vo.ImgInfo;
import com.sybevex.starkitchensink.vo.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadMenusActivity extends BaseActivity {
	private TextView titletv;
	private TextView cancletv;
	private TextView righttv;
	private ImageView backbtn;
	protected CustomProgressDialog mProgressDialog;
	/**
	 * Current page: 0 shows stepone (title and ingredients) and 1 shows steptwo (cover and steps);
	 * onResume, onDismiss, Back and the title-bar buttons all branch on it.
	 */
	private int page=0;
	private EditText menu_title;
	private EditText menu_intro;
	private EditText menu_tips;
	private SwipeListView menu_foodlist;
	private SwipeListView menu_steplist;
	private LinearLayout addmenu;
	private ImageView menu_cover;
	private ImageView menu_coverimg;
	private LinearLayout menu_coverlv;
	private LinearLayout addstep;
	private ScrollView stepone;
	private ScrollView steptwo;
	/**
	 * Every AsyncTask started here, both image uploads and the final post; it is only ever
	 * appended to, so the cancelling loops also reach tasks that have already finished.
	 */
	private ArrayList<AsyncTask> taskList = null;
	private List<FoodInfo> moreFoodInfoList;
	private List<ImgInfo> moreImgInfoList;
	private LayoutInflater myInflater;
	/**
	 * Set to 1 by onPause and cleared by onResume, so onResume does its work only when returning
	 * from a pause and not on the first resume after onCreate.
	 */
	private int pause=0;
	/**
	 * Records what was last launched from page 1: 2 for the step dialog, whose result onResume
	 * applies; 1 for the cover popup or a crop result, which onResume just clears; 0 otherwise,
	 * which lets onResume restart a pending upload.
	 */
	private int jumptag=0;
	private FoodAdapter mfoodAdapter=null;
	private StepAdapter mstepAdapter=null;
	private int colorwhite=0;
	/**
	 * Successful image uploads so far in the current publish attempt, compared against uploadsize
	 * in AddUserImgTask.onPostExecute.
	 */
	private int returnsize=0;
	/**
	 * Images expected in a publish attempt: 1 for the cover plus 1 for each step with a non-empty
	 * crop path.
	 */
	private int uploadsize=0;
	/**
	 * Set to 1 when a publish attempt starts its uploads and cleared only when the server confirms
	 * the recipe; while it is 1, returning to page 1 from a pause re-runs every image upload.
	 */
	private int uplaodtag=0;
	/**
	 * Cover image; replaced by PublicUtil.curImgInfo when a crop result arrives, and its MD5 is
	 * set by the cover's AddUserImgTask before UploadMenusTask reads it.
	 */
	private ImgInfo coverInfo;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploadmenus);
		colorwhite = getResources().getColor(R.color.white);
		// Global image-loader setup: at most 100 * 1024 * 1024 = 104857600 bytes and 300 files on
		// disk, file names hashed with MD5, and the newest requests served first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).threadPriority(Thread.NORM_PRIORITY-2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(100 * 1024 * 1024).diskCacheFileCount(300)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
		// deviceWidth must be set before setData, because initParam sizes every layout from it.
		deviceWidth = getResources().getDisplayMetrics().widthPixels;
		deviceHeight = getResources().getDisplayMetrics().heightPixels;
		myInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		PublicUtil.cerPath = null;
		PublicUtil.cerPathStr = null;
		pause=0;
		jumptag=0;
		coverInfo = new ImgInfo();
		uplaodtag=0;
		setData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pause==1) {
			pause=0;
			// Page 0: apply an ingredient returned by the dialog, if there is one.
			if (page==0) {
				if (PublicUtil.curFoodInfo!=null) {
					if (PublicUtil.curtype.equals("add")) {
						// initData starts the list with one empty row; while that first row has no
						// food name, an added ingredient fills it (tag 1) instead of being
						// appended, so the first ingredient never sits below a blank row.
						if (moreFoodInfoList.size()>0&&(moreFoodInfoList.get(0).getFood()==null||moreFoodInfoList.get(0).getFood().equals(""))) {
							addFood(1,PublicUtil.curFoodInfo);
						}else{
							addFood(0,PublicUtil.curFoodInfo);
						}
					}else{
						editFood(PublicUtil.curFoodInfo);
					}
					// Cleared so that a later resume without a new dialog result does not apply
					// the same ingredient again.
					PublicUtil.curFoodInfo=null;
				}
			}else if (page==1) {
				// onPause cancelled the uploads of an unfinished publish, so they are started
				// again with fresh counters; for example, a cover plus 4 steps of which 3 have
				// images gives uploadsize 4.
				if (jumptag==0&&uplaodtag==1) {
					returnsize=0;
					uploadsize=1;
					for (int i = 0; i < moreImgInfoList.size(); i++) {
						if (moreImgInfoList.get(i).getCropPath() != null&& !moreImgInfoList.get(i).getCropPath().equals("")) {
							uploadsize=uploadsize+1;
						}
					}
					showAlasProgress(R.string.uploadstr);
					AddUserImgTask tst = new AddUserImgTask();
					tst.execute(coverInfo);
					taskList.add(tst);
					for (int i = 0; i <moreImgInfoList.size(); i++) {
						if (moreImgInfoList.get(i).getCropPath() != null&& !moreImgInfoList.get(i).getCropPath().equals("")) {
							AddUserImgTask tst2 = new AddUserImgTask();
							tst2.execute(moreImgInfoList.get(i));
							taskList.add(tst2);
						}
					}
				}
				// The step dialog returned: apply its ImgInfo as a new step, or as an edit of the
				// row at PublicUtil.edittag, then clear the marker.
				if (jumptag==2) {
					if (PublicUtil.curImgInfo!=null) {
						if (PublicUtil.curtype.equals("add")) {
							addStep(PublicUtil.curImgInfo);
						}else{
							editStep(PublicUtil.curImgInfo);
						}
					}
					jumptag=0;
				}
				if (jumptag==1) {
					jumptag=0;
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling every task here is why onResume may need to restart a publish that was in
		// progress.
		if (taskList!=null) {
			for (int i = 0; i < taskList.size(); i++) {
				taskList.get(i).cancel(true);
			}
		}
		pause=1;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Checks the orientation of the screen
		int orientation = newConfig.orientation;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The step list is kept in a static field, not in the Bundle, and onRestoreInstanceState
		// reads it back from there.
		Constants.moreImgInfoList = moreImgInfoList;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			moreImgInfoList=Constants.moreImgInfoList;
			// Falls back to an empty list when nothing was kept, and makes sure
			// PublicUtil.curImgInfo is not null, because onActivityResult reads it for request
			// codes 1 and 3.
			if (moreImgInfoList!=null&&moreImgInfoList.size()>0) {
				for (int i = 0; i < moreImgInfoList.size(); i++) {
					ImgInfo info = moreImgInfoList.get(i);
				}
			}else{
				moreImgInfoList = new ArrayList<ImgInfo>();	
			}
			if (PublicUtil.curImgInfo==null) {
				PublicUtil.curImgInfo = new ImgInfo();
			}
		}
	}
	/**
	 * Builds the screen in a fixed order: initParam computes the layout params that initView
	 * applies, and initData builds the first ingredient row, which needs menu_foodlist from
	 * initView. The saved user is read first because UploadMenusTask sends its id.
	 */
	public void setData(){
		userInfo=PersistHelper.readUserInfo(this);
		page=0;
		initParam();
		initView();
		initListener();
		initData();	
	}
	public void initParam(){
		// Sizes scale with screen width; on a 1080 px wide screen the cover is 1080 x 650 and its
		// placeholder icon is 275 x 197.
		relalpcover= new LinearLayout.LayoutParams(deviceWidth, deviceWidth*65/108);
		relalpcoverimg= new LinearLayout.LayoutParams(deviceWidth*275/1080, deviceWidth*197/1080);

		// The step thumbnail is deviceWidth*9/30 by deviceWidth*3/15, for example 324 x 216 at
		// 1080 px; StepAdapter passes the same numbers when it loads an image.
		relalpstepimg= new RelativeLayout.LayoutParams(deviceWidth*9/(3*10), deviceWidth*3/(3*5));
		relalpstepimg.addRule(RelativeLayout.CENTER_IN_PARENT);
		relalpsteprow= new RelativeLayout.LayoutParams(deviceWidth, deviceWidth*1/3);
		relalpstep= new RelativeLayout.LayoutParams(deviceWidth, deviceWidth*1/5);
		relalpstep.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// Delete buttons take one eighth of the width, 135 px at 1080 px, which is the share
		// initView leaves by setting each list's left offset to 7/8 of the width.
		int btnwidth=deviceWidth*1/8;
		relalpFoodDelete =new RelativeLayout.LayoutParams(btnwidth, ViewGroup.LayoutParams.MATCH_PARENT);
		relalpFoodDelete.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relalpFoodDelete.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		// Ingredient rows are deviceWidth*14/108 high, 140 px at 1080 px, and the food delete area
		// has the same height.
		relalpfoodrow= new RelativeLayout.LayoutParams(deviceWidth, deviceWidth*14/108);
		relalpFoodLvDelete =new FrameLayout.LayoutParams(btnwidth, deviceWidth*14/108);
		relalpFoodLvDelete.gravity=Gravity.RIGHT;
		
		// Step delete areas match the step row height, which is a third of the width.
		relalpStepDelete =new RelativeLayout.LayoutParams(btnwidth, deviceWidth/3);
		relalpStepDelete.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relalpStepDelete.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		relalpStepLvDelete =new FrameLayout.LayoutParams(btnwidth, deviceWidth/3);
		relalpStepLvDelete.gravity=Gravity.RIGHT;
	}
	private void initView() {
		titletv = findViewById(R.id.titletv);
		titletv.setText(getString(R.string.uploadmenutitle));
		cancletv = findViewById(R.id.lefttv);
		cancletv.setText(getString(R.string.cancel));
		righttv = findViewById(R.id.righttv);
		backbtn = (ImageButton) findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		righttv.setText(getString(R.string.uploadmenustr));
		cancletv.setVisibility(View.VISIBLE);
		righttv.setVisibility(View.VISIBLE);
		stepone =  findViewById(R.id.stepone);
		steptwo =  findViewById(R.id.steptwo);
		menu_title = findViewById(R.id.menu_title);
		menu_intro = findViewById(R.id.menu_intro);
		menu_tips = findViewById(R.id.menu_tips);
		menu_foodlist = findViewById(R.id.menu_foodlist);
		addmenu = findViewById(R.id.addmenu);
		// The same swipe settings are applied to menu_steplist below, so the two lists behave
		// alike.
		menu_foodlist.setSwipeMode(3);
		menu_foodlist.setSwipeActionLeft(0);
		menu_foodlist.setOffsetLeft(deviceWidth*7/8);
		menu_foodlist.setAnimationTime(0);
		menu_foodlist.setSwipeOpenOnLongPress(false);
		
		menu_coverimg = findViewById(R.id.menu_coverimg);
		menu_coverlv = findViewById(R.id.menu_coverlv);
		menu_cover = findViewById(R.id.menu_cover);
		menu_steplist = findViewById(R.id.menu_steplist);
		addstep = findViewById(R.id.addstep);
		menu_cover.setLayoutParams(relalpcover);
		menu_coverlv.setLayoutParams(relalpcover);
		menu_coverimg.setLayoutParams(relalpcoverimg);
		menu_steplist.setSwipeMode(3);
		menu_steplist.setSwipeActionLeft(0);
		menu_steplist.setOffsetLeft(deviceWidth*7/8);
		menu_steplist.setAnimationTime(0);
		menu_steplist.setSwipeOpenOnLongPress(false);
	}

	private void initListener() {
		cancletv.setOnClickListener(myClickListener);
		righttv.setOnClickListener(myClickListener);
		addmenu.setOnClickListener(myClickListener);
		backbtn.setOnClickListener(myClickListener);
		menu_cover.setOnClickListener(myClickListener);
		menu_coverlv.setOnClickListener(myClickListener);
		addstep.setOnClickListener(myClickListener);
	}

	/**
	 * Creates fresh lists and adds one empty ingredient row, which also creates mfoodAdapter
	 * through addFood; page-0 validation and onDismiss both rely on that first row existing.
	 */
	private void initData() {
		taskList = new ArrayList<AsyncTask>();
		moreImgInfoList = new ArrayList<ImgInfo>();
		moreFoodInfoList = new ArrayList<FoodInfo>();
		addFood(0,null);
	}
	public static int deviceWidth;
	public static int deviceHeight;
	public LinearLayout.LayoutParams relalpcover;
	public LinearLayout.LayoutParams relalpcoverimg;
	public RelativeLayout.LayoutParams relalpstep;
	public RelativeLayout.LayoutParams relalpstepimg;
	public RelativeLayout.LayoutParams relalpsteprow;
	public RelativeLayout.LayoutParams relalpfoodrow;
	public RelativeLayout.LayoutParams relalpFoodDelete;
	public FrameLayout.LayoutParams relalpFoodLvDelete;
	public RelativeLayout.LayoutParams relalpStepDelete;
	public FrameLayout.LayoutParams relalpStepLvDelete;
	/**
	 * Shared by both adapters: FoodAdapter fills the food, dosage, button and row fields, and
	 * StepAdapter fills the id, image, content, background, button and row fields; item_row is
	 * filled by neither.
	 */
	class ViewHolder {
		View item_row;
		LinearLayout item_lv;
		RelativeLayout steplv;
		RelativeLayout item_btn;
		TextView item_content;
		TextView item_id;
		ImageView item_img;
		ImageView item_imgnull;
		ImageView item_bg;
		RelativeLayout item_btnlv;
		EditText item_food;
		EditText item_dosage;
	}
	private int dp2px(int dp) {  
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp, getResources().getDisplayMetrics());  
	}  
	OnClickListener myClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// jumptag 2 makes onResume apply the step the dialog leaves in PublicUtil.curImgInfo;
			// stepsize gives the dialog the number the new step will get, for example 4 when 3
			// steps exist.
			case R.id.addstep:{
				jumptag=2;
				menu_steplist.closeOpenedItems();
				PublicUtil.curImgInfo = null;
				PublicUtil.curtype = "add";
				Intent intent = new Intent();
				intent.putExtra("page", page);
				intent.putExtra("stepsize", moreImgInfoList.size()+1);
				intent.setClass(UploadMenusActivity.this, UploadMenusDialogActivity.class);
				startActivity(intent);
			}
				break;
			// jumptag 1 keeps onResume from restarting an upload or applying a step when the popup
			// or crop screen returns; the keyboard is hidden before the popup opens.
			case R.id.menu_cover:
				jumptag=1;
				if (getCurrentFocus() != null) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
				PublicUtil.showSelectPopup(R.id.menus_lv,deviceWidth,deviceHeight,UploadMenusActivity.this);
				break;
			case R.id.menu_coverlv:
				jumptag=1;
				if (getCurrentFocus() != null) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
				PublicUtil.showSelectPopup(R.id.menus_lv,deviceWidth,deviceHeight,UploadMenusActivity.this);
				break;
			// No jumptag change is needed here, because on page 0 onResume applies results from
			// curFoodInfo alone, and clearing it first means only a new dialog result is applied.
			case R.id.addmenu:{
				menu_foodlist.closeOpenedItems();
				PublicUtil.curFoodInfo = null;
				PublicUtil.curtype = "add";
				Intent intent = new Intent();
				intent.putExtra("page", page);
				intent.setClass(UploadMenusActivity.this, UploadMenusDialogActivity.class);
				startActivity(intent);
			}
				break;
			case R.id.righttv: {
				// Page 0 moves on to page 1 only with a non-empty title and a food name in the
				// first ingredient row; the break inside each branch leaves the whole switch.
				if (page==0) {
					menu_foodlist.closeOpenedItems();
					String titlestr  = menu_title.getText().toString().trim();
					if (titlestr==null||titlestr.equals("")) {
						DialogUtil.showToast(UploadMenusActivity.this, getString(R.string.uploadmenustr11));
						break;
					}
					if (moreFoodInfoList.size()==0||moreFoodInfoList.get(0).getFood()==null||moreFoodInfoList.get(0).getFood().equals("")) {
						DialogUtil.showToast(UploadMenusActivity.this, getString(R.string.uploadmenustr25));
						break;
					}else{
						if (getCurrentFocus() != null) {
							((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
						}
						stepone.setVisibility(View.GONE);
						steptwo.setVisibility(View.VISIBLE);
						backbtn.setVisibility(View.VISIBLE);
						cancletv.setVisibility(View.GONE);
						righttv.setText(getString(R.string.star_str14));
						page=1;
						break;
					}
				}else if (page==1) {
					// Page 1 needs a cropped cover, and more than 2 steps (so at least 3), before
					// uploading starts; uploadsize counts the cover plus each step with an image,
					// so a cover and 3 steps of which 2 have images gives 3.
					if (coverInfo==null||coverInfo.getCropPath()==null||coverInfo.getCropPath().equals("")) {
						DialogUtil.showToast(UploadMenusActivity.this, getString(R.string.uploadmenustr22));
						break;
					}
					returnsize=0;
					uploadsize=1;
					for (int i = 0; i < moreImgInfoList.size(); i++) {
						if (moreImgInfoList.get(i).getCropPath() != null&& !moreImgInfoList.get(i).getCropPath().equals("")) {
							uploadsize=uploadsize+1;
						}
					}
					if (moreImgInfoList.size()>2) {
						// uplaodtag stays 1 until UploadMenusTask succeeds, so onResume can
						// restart these uploads after a pause.
						uplaodtag=1;
						showAlasProgress(R.string.uploadstr);
						AddUserImgTask tst = new AddUserImgTask();
						tst.execute(coverInfo);
						taskList.add(tst);
						for (int i = 0; i <moreImgInfoList.size(); i++) {
							if (moreImgInfoList.get(i).getCropPath() != null&& !moreImgInfoList.get(i).getCropPath().equals("")) {
								AddUserImgTask tst2 = new AddUserImgTask();
								tst2.execute(moreImgInfoList.get(i));
								taskList.add(tst2);
							}
						}
						break;
					}else{
						DialogUtil.showToast(UploadMenusActivity.this, getString(R.string.uploadmenustr23));
						break;
					}
				}
			}
				break;
			// The left text finishes the screen on page 0 and returns to page 0 from page 1;
			// leftbtn below always returns to page 0.
			case R.id.lefttv:
				if (page==0) {
					finish();
					break;
				}else if (page==1) {
					menu_steplist.closeOpenedItems();
					stepone.setVisibility(View.VISIBLE);
					steptwo.setVisibility(View.GONE);
					backbtn.setVisibility(View.GONE);
					cancletv.setVisibility(View.VISIBLE);
					righttv.setText(getString(R.string.uploadmenustr));
					page=0;
				}
				break;
			case R.id.leftbtn:
				menu_steplist.closeOpenedItems();
				stepone.setVisibility(View.VISIBLE);
				steptwo.setVisibility(View.GONE);
				backbtn.setVisibility(View.GONE);
				cancletv.setVisibility(View.VISIBLE);
				righttv.setText(getString(R.string.uploadmenustr));
				page=0;
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, and other results are ignored; jumptag 1 then keeps onResume
		// from treating the return as a step result or an upload restart.
		if (resultCode == -1) {
			jumptag=1;
			switch (requestCode) {
			// Codes 0 and 1 both lead to a crop screen, using either the returned Intent's URI or
			// the URI kept in PublicUtil.curImgInfo; code 3 takes the crop result in
			// PublicUtil.curImgInfo as the cover, shows it at the cover size and hides the
			// placeholder.
			case 0:
	            PublicUtil.startActionCrop(this, data.getData(),5,5);
				break;
			case 1:
	            PublicUtil.startActionCrop(this, PublicUtil.curImgInfo.getOrigUri(),5,5);
				break;
			case 3:
				coverInfo = PublicUtil.curImgInfo;
				PublicUtil.showMenuOnImgView(menu_cover, PublicUtil.curImgInfo.getCropPath(),deviceWidth,deviceWidth*65/108);
				menu_coverlv.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * tag 1 overwrites row 0 with the given food and dosage; any other tag appends a new FoodInfo
	 * copied from foodinfo, or an empty one when foodinfo is null. The first call, from initData,
	 * creates the adapter and the swipe listener, and later calls just refresh it.
	 */
	public void addFood(int tag,FoodInfo foodinfo){
		if (tag==1) {
			if (foodinfo!=null) {
				moreFoodInfoList.get(0).setDosage(foodinfo.getDosage());
				moreFoodInfoList.get(0).setFood(foodinfo.getFood());
			}
		}else{
			if (foodinfo!=null) {
				FoodInfo foodinfotemp = new FoodInfo();
				foodinfotemp.setDosage(foodinfo.getDosage());
				foodinfotemp.setFood(foodinfo.getFood());
				moreFoodInfoList.add(foodinfotemp);
			}else{
				FoodInfo foodinfotemp = new FoodInfo();
				moreFoodInfoList.add(foodinfotemp);
			}
		}
		if (mfoodAdapter!=null) {
			mfoodAdapter.notifyDataSetChanged();
		}else{
			mfoodAdapter = new FoodAdapter(moreFoodInfoList, myInflater);
			menu_foodlist.setAdapter(mfoodAdapter);
			menu_foodlist.setSwipeListViewListener(new TestBaseSwipeListViewListener());
		}
	}
	/**
	 * Overwrites the row at PublicUtil.edittag, which the row's click handler set along with
	 * curFoodInfo when the dialog opened; an empty list instead gets a new row and a new adapter.
	 */
	public void editFood(FoodInfo foodinfo){
		if (moreFoodInfoList.size()==0) {
			FoodInfo foodinfotemp = new FoodInfo();
			foodinfotemp.setDosage(foodinfo.getDosage());
			foodinfotemp.setFood(foodinfo.getFood());
			moreFoodInfoList.add(foodinfotemp);
			mfoodAdapter = new FoodAdapter(moreFoodInfoList, myInflater);
			menu_foodlist.setAdapter(mfoodAdapter);
			menu_foodlist.setSwipeListViewListener(new TestBaseSwipeListViewListener());
		}else{
			moreFoodInfoList.get(PublicUtil.edittag).setDosage(foodinfo.getDosage());
			moreFoodInfoList.get(PublicUtil.edittag).setFood(foodinfo.getFood());
			if (mfoodAdapter!=null) {
				mfoodAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Binds the list it was given, which is moreFoodInfoList itself, so notifyDataSetChanged after
	 * changing that list is enough to refresh the rows.
	 */
	public class FoodAdapter extends BaseAdapter {
		private List<FoodInfo> list;
		private LayoutInflater myInflater;
		private ImageView curDel_btn;
		private float x;
		private float ux;
		public FoodAdapter(List<FoodInfo> liste, LayoutInflater mInflater) {
			list = liste;
			myInflater = mInflater;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Listeners are set again on every bind, so a recycled row always edits or deletes the
			// position it currently shows.
			View row = convertView;
			final FoodInfo device = list.get(position);
			ViewHolder viewHolder = null;
			if (row == null) {
				row = myInflater.inflate(R.layout.menu_addfood_contentitem, null);
				viewHolder = new ViewHolder();
				viewHolder.item_food = row.findViewById(R.id.item_food);
				viewHolder.item_dosage = row.findViewById(R.id.item_dosage);
				viewHolder.item_btn = row.findViewById(R.id.item_btn);
				viewHolder.item_btnlv = row.findViewById(R.id.back2);
				viewHolder.item_lv = row.findViewById(R.id.item_lv);
				row.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) row.getTag();
			}
			viewHolder.item_lv.setLayoutParams(relalpfoodrow);
			viewHolder.item_btnlv.setLayoutParams(relalpFoodLvDelete);
			viewHolder.item_food.setText(device.getFood());
			viewHolder.item_dosage.setText(device.getDosage());
			viewHolder.item_btn.setLayoutParams(relalpFoodDelete);
			// Tapping the food or the dosage opens the dialog in edit mode for this position, with
			// the list's own FoodInfo in PublicUtil.curFoodInfo; onResume then routes the result
			// to editFood.
			viewHolder.item_food.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PublicUtil.curtype = "edit";
					PublicUtil.edittag = position;
					PublicUtil.curFoodInfo=moreFoodInfoList.get(position);
					Intent intent = new Intent();
					intent.putExtra("page", page);
					intent.setClass(UploadMenusActivity.this, UploadMenusDialogActivity.class);
					startActivity(intent);
				}
			});
			viewHolder.item_dosage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PublicUtil.curtype = "edit";
					PublicUtil.edittag = position;
					PublicUtil.curFoodInfo=moreFoodInfoList.get(position);
					Intent intent = new Intent();
					intent.putExtra("page", page);
					intent.setClass(UploadMenusActivity.this, UploadMenusDialogActivity.class);
					startActivity(intent);
				}
			});
			// Delete closes the swiped row and passes its single position to the list's onDismiss,
			// in the int-array form that TestBaseSwipeListViewListener.onDismiss takes.
			viewHolder.item_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					menu_foodlist.closeAnimate(position);
                    int[] tempstr = new int[]{position};
                    menu_foodlist.onDismiss(tempstr);
				}
			});
			return row;
		}
	}
	/**
	 * Appends a new ImgInfo copied field by field: crop path and URI, content, and original path
	 * and URI, but not the MD5. The step adapter is created when the list reaches one item,
	 * because initData creates none; later additions just refresh it.
	 */
	public void addStep(ImgInfo imgInfo){
		ImgInfo imgInfotemp = new ImgInfo();
		imgInfotemp.setCropPath(imgInfo.getCropPath());
		imgInfotemp.setCropUri(imgInfo.getCropUri());
		imgInfotemp.setImgcontent(imgInfo.getImgcontent());
		imgInfotemp.setOrigPath(imgInfo.getOrigPath());
		imgInfotemp.setOrigUri(imgInfo.getOrigUri());
		moreImgInfoList.add(imgInfotemp);
		if (moreImgInfoList.size()==1) {
			mstepAdapter = new StepAdapter(moreImgInfoList, myInflater);
			menu_steplist.setAdapter(mstepAdapter);
			menu_steplist.setSwipeListViewListener(new TestBaseSwipeListViewListener());
		}else{
			if (mstepAdapter!=null) {
				mstepAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Overwrites the step at PublicUtil.edittag with the returned fields, leaving its MD5
	 * untouched.
	 */
	public void editStep(ImgInfo imgInfo){
		moreImgInfoList.get(PublicUtil.edittag).setCropPath(imgInfo.getCropPath());
		moreImgInfoList.get(PublicUtil.edittag).setCropUri(imgInfo.getCropUri());
		moreImgInfoList.get(PublicUtil.edittag).setImgcontent(imgInfo.getImgcontent());
		moreImgInfoList.get(PublicUtil.edittag).setOrigPath(imgInfo.getOrigPath());
		moreImgInfoList.get(PublicUtil.edittag).setOrigUri(imgInfo.getOrigUri());
		if (mstepAdapter!=null) {
			mstepAdapter.notifyDataSetChanged();
		}
	}
	public class StepAdapter extends BaseAdapter {
		private List<ImgInfo> list;
		private LayoutInflater myInflater;
		public StepAdapter(List<ImgInfo> liste, LayoutInflater mInflater) {
			list = liste;
			myInflater = mInflater;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			final ImgInfo device = list.get(position);
			ViewHolder viewHolder = null;
			if (row == null) {
				row = myInflater.inflate(R.layout.menu_addstep_contentitem, null);
				viewHolder = new ViewHolder();
				viewHolder.item_lv = row.findViewById(R.id.item_lv);
				viewHolder.item_id = row.findViewById(R.id.item_id);
				viewHolder.item_img = row.findViewById(R.id.item_img);
				viewHolder.item_imgnull = row.findViewById(R.id.item_imgnull);
				viewHolder.item_content = row.findViewById(R.id.item_content);
				viewHolder.steplv = row.findViewById(R.id.steplv);
				viewHolder.item_btn = row.findViewById(R.id.item_btn);
				viewHolder.item_btnlv = row.findViewById(R.id.back);
				viewHolder.item_bg = row.findViewById(R.id.item_bg);
				row.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) row.getTag();
			}
			viewHolder.item_btnlv.setLayoutParams(relalpStepLvDelete);
			viewHolder.item_btn.setLayoutParams(relalpStepDelete);
			viewHolder.item_bg.setLayoutParams(relalpstepimg);
			// Step numbers are 1-based and follow the current position, so the steps renumber
			// after a delete.
			viewHolder.item_id.setText((position+1) + "");
			viewHolder.item_content.setText(device.getImgcontent());
			// A step with a cropped image shows it at the thumbnail size from initParam; otherwise
			// a placeholder drawable is shown in its place.
			if (device.getCropPath() != null && !device.getCropPath().equals("")) {
				PublicUtil.showMenuOnImgView(viewHolder.item_img, device.getCropPath(),deviceWidth*9/(3*10), deviceWidth*3/(3*5));
				viewHolder.item_img.setVisibility(View.VISIBLE);
				viewHolder.item_imgnull.setVisibility(View.GONE);
			} else {
				viewHolder.item_imgnull.setImageResource(R.drawable.nullworks);
				viewHolder.item_img.setVisibility(View.GONE);
				viewHolder.item_imgnull.setVisibility(View.VISIBLE);
			}
			viewHolder.item_imgnull.setLayoutParams(relalpstepimg);
			viewHolder.item_img.setLayoutParams(relalpstepimg);
			viewHolder.item_lv.setLayoutParams(relalpstep);
			viewHolder.steplv.setLayoutParams(relalpsteprow);
			// The placeholder, the image and the text each open the step dialog in edit mode with
			// jumptag 2, the list's own ImgInfo in PublicUtil.curImgInfo and the 1-based step
			// number.
			viewHolder.item_imgnull.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					jumptag=2;
					PublicUtil.curtype = "edit";
					PublicUtil.edittag = position;
					PublicUtil.curImgInfo=moreImgInfoList.get(position);
					Intent intent = new Intent();
					intent.putExtra("page", page);
					intent.putExtra("stepsize", position+1);
					intent.setClass(UploadMenusActivity.this, UploadMenusDialogActivity.class);
					startActivity(intent);
				}
			});
			viewHolder.item_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					jumptag=2;
					PublicUtil.curtype = "edit";
					PublicUtil.edittag = position;
					PublicUtil.curImgInfo=moreImgInfoList.get(position);
					Intent intent = new Intent();
					intent.putExtra("page", page);
					intent.putExtra("stepsize", position+1);
					intent.setClass(UploadMenusActivity.this, UploadMenusDialogActivity.class);
					startActivity(intent);
				}
			});
			viewHolder.item_content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					jumptag=2;
					PublicUtil.curtype = "edit";
					PublicUtil.edittag = position;
					PublicUtil.curImgInfo=moreImgInfoList.get(position);
					Intent intent = new Intent();
					intent.putExtra("page", page);
					intent.putExtra("stepsize", position+1);
					intent.setClass(UploadMenusActivity.this, UploadMenusDialogActivity.class);
					startActivity(intent);
				}
			});
			viewHolder.item_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					menu_steplist.closeAnimate(position);
                    int[] tempstr = new int[]{position};
					menu_steplist.onDismiss(tempstr);
				}
			});
			row.setTag(viewHolder);
			return row;
		}
	}
	/**
	 * One listener class serves both lists, so onDismiss uses page to pick the list, which is the
	 * one on screen.
	 */
	class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			// Positions arrive in reverse order, so removing the higher indices first keeps the
			// lower ones valid. On page 0 row 0 is never removed, keeping the first ingredient row
			// that validation and onResume read; on page 1 any step can be removed.
			for (int position : reverseSortedPositions) {
				if (page==0) {
					if (position>0) {
						moreFoodInfoList.remove(position);
					}
				}else{
					moreImgInfoList.remove(position);
				}
			}
			if (page==0) {
				mfoodAdapter.notifyDataSetChanged();
			}else{
				mstepAdapter.notifyDataSetChanged();
			}
		}
	}
	private boolean isStop = false;;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    boolean ret = false;
	 
	    // A first Back press is always consumed: with the progress dialog showing it cancels every
	    // task and closes the dialog; otherwise page 0 finishes and page 1 returns to page 0.
	    // Other keys get the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
			if (isshow()) {
				if (taskList!=null) {
					for (int i = 0; i < taskList.size(); i++) {
						taskList.get(i).cancel(true);
					}
				}
				dismissProgress();
			}else{
				if (page==0) {
					finish();
				}else if (page==1) {
					stepone.setVisibility(View.VISIBLE);
					steptwo.setVisibility(View.GONE);
					backbtn.setVisibility(View.GONE);
					cancletv.setVisibility(View.VISIBLE);
					righttv.setText(getString(R.string.uploadmenustr));
					page=0;
				}
			}
			ret = true;
	    } else { 
	        ret = super.onKeyDown(keyCode, event); 
	    } 
	    return ret; 
	} 

	protected void createProgress() {
		createProgress(false);
	}

	/**
	 * Plain progress dialog: canBack decides whether Back cancels it, and a touch outside closes
	 * it.
	 */
	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Dialog used while uploading: a touch outside does not close it, and cancelling it cancels
	 * every task in taskList.
	 */
	protected void createAlasProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// Back reaches the dialog, not onKeyDown, so cancelling it cancels the uploads.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				for (int i = 0; i < taskList.size(); i++) {
					taskList.get(i).cancel(true);
				}
			}
		});
	}

	protected void showProgress(int resId) {
		showProgress(1, resId, false);
	}

	protected void showAlasProgress(int resId) {
		showProgress(2, resId, false);
	}

	/**
	 * Any dialog that is showing is closed first. A dialog is built only when none exists yet, so
	 * the type of the first call decides the dialog that later calls reuse. Nothing is shown when
	 * the string for resId is empty.
	 */
	protected void showProgress(int type, int resId, boolean canBack) {
		dismissProgress();
		if (null == mProgressDialog) {
			if (type == 1) {
				createProgress(canBack);
			} else {
				createAlasProgress(canBack);
			}
		}
		String toShow = getResources().getString(resId);
		if (!ValidateHelper.isEmpty(toShow)) {
			mProgressDialog.setShowMsg(toShow);
			if (!isStop) {
				mProgressDialog.show();
			}
		}
	}

	protected void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	protected void setProgressShowCallback(Runnable r) {
		if (mProgressDialog != null) {
			mProgressDialog.setShowTask(r);
		}
	}

	protected void setProgressDismissCallback(Runnable r) {
		if (mProgressDialog != null) {
			mProgressDialog.setDismissTask(r);
		}
	}
	public boolean isshow() {
		return mProgressDialog != null && mProgressDialog.isShowing();
	}
	/**
	 * Uploads one ImgInfo's cropped file and stores the returned MD5 on that same object, the
	 * cover or a step in moreImgInfoList, where UploadMenusTask reads it.
	 */
	private class AddUserImgTask extends AsyncTask<Object, Void, Boolean> {
		int errCode;
		String md5;
		String resp;
		ImgInfo tempInfo; 
		@Override
		protected Boolean doInBackground(Object... params) {
			Boolean b = null;
			tempInfo = (ImgInfo) params[0];
			File imgFile = new File(tempInfo.getCropPath());
			if (imgFile != null) {
				resp = HttpUtil.uploadZimg(imgFile);
			}
			if (resp != null) {
				if (resp.contains("Image upload successfully!")) {
					// the 32-character hash follows the "MD5" label and a separator
    				int md5Index = resp.indexOf("MD5");
    				if(md5Index==-1){
    					b = false;
    				}else{
         				// The hash starts 5 characters after the label: with the label at index
         				// 40, the hash is characters 45 through 76.
         				md5 = resp.substring(md5Index + 5,md5Index+5+32);
        				b=true;
    				}
				} else
					b = false;
			}else{
				b = null;;	
			}
			return b;
		}
		@Override
		protected void onPostExecute(Boolean success) {
			// Counts successes, and the one that makes returnsize equal uploadsize (for example
			// the fourth of four) starts UploadMenusTask. Any failure cancels every task,
			// including the other uploads, and closes the dialog, so one failed image stops the
			// whole publish.
			if (success!=null && success) {
				tempInfo.setImgMd5(md5);
				returnsize=returnsize+1;
				if (returnsize==uploadsize) {
					UploadMenusTask upload = new UploadMenusTask();
					upload.execute();
					taskList.add(upload);
				}
			} else {
				for (int i = 0; i < taskList.size(); i++) {
					taskList.get(i).cancel(true);
				}
				dismissProgress();
				if (errCode == 404) {
					DialogUtil.showToast(UploadMenusActivity.this, "该用户不存在");
				} else {
					DialogUtil.showToast(UploadMenusActivity.this, "发布失败,请检查网络");
				}
			}
		}
	}
	// Escapes a value for embedding inside a JSON string literal
	private static String escapeJson(String value) {
		// For the text say "hi", quote returns "say \"hi\"" with outer quotes, and this method
		// returns say \"hi\". A null value becomes the four letters null through String.valueOf.
		String quoted = JSONObject.quote(String.valueOf(value));
		return quoted.substring(1, quoted.length() - 1);
	}
	/**
	 * Posts the recipe once every image is uploaded, sending steps and ingredients as JSON array
	 * text built by string concatenation.
	 */
	@SuppressLint("NewApi")
	private class UploadMenusTask extends AsyncTask<Void, Void, String> {
		int errStringId = R.string.http_err_default;
		public String resultStr ="";
		public HttpUtil.HttpResult result = null;
		public String foodString ="[";
		public String stepString ="[";
		@Override
		protected String doInBackground(Void... params) {
			String s = null;
			try {
				// Builds text such as [{"no":"1","img":"…","info":"…"},{"no":"2",…}], with each
				// step's stored MD5 as img. Every element ends with a comma except the last, which
				// closes the array, so an empty list leaves just "[".
				for (int i = 0; i <moreImgInfoList.size(); i++) {
					if (i==moreImgInfoList.size()-1) {
						stepString=stepString+"{\"no\":\""+(i+1)+"\",\"img\":\""+moreImgInfoList.get(i).getImgMd5()+"\",\"info\":\""+escapeJson(moreImgInfoList.get(i).getImgcontent())+"\"}]";
					}else{
						stepString=stepString+"{\"no\":\""+(i+1)+"\",\"img\":\""+moreImgInfoList.get(i).getImgMd5()+"\",\"info\":\""+escapeJson(moreImgInfoList.get(i).getImgcontent())+"\"},";
					}
				}
				// Ingredients are built the same way, with the food under info and the dosage
				// under total, both passed through escapeJson.
				for (int i = 0; i <moreFoodInfoList.size(); i++) {
					if (i==moreFoodInfoList.size()-1) {
						foodString=foodString+"{\"info\":\""+escapeJson(moreFoodInfoList.get(i).getFood())+"\",\"total\":\""+escapeJson(moreFoodInfoList.get(i).getDosage())+"\"}]";
					}else{
						foodString=foodString+"{\"info\":\""+escapeJson(moreFoodInfoList.get(i).getFood())+"\",\"total\":\""+escapeJson(moreFoodInfoList.get(i).getDosage())+"\"},";
					}
				}
				String menutitle = menu_title.getText().toString().trim();
				String menuintro = menu_intro.getText().toString().trim();
				String menutips = menu_tips.getText().toString().trim();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ckName", menutitle);
				map.put("ckSummary", menuintro);
				map.put("ckCover", coverInfo.getImgMd5());
				map.put("ckStep", stepString);
				map.put("createU", userInfo.getId());
				map.put("ckComment", menutips);
				map.put("ckSource", "0");
				map.put("ckComponents", foodString);
				// Any exception, including a failed post, falls through to return null, which
				// onPostExecute reports as a failure.
				result = HttpUtil.doPost(Constants.URL_MENU_UPLOAD, map);
				resultStr = result.getRespString();
				return resultStr;
			} catch (Exception e) {
			}
			return s;
		}
		@Override
		protected void onPostExecute(String result) {
			dismissProgress();
			if (result == null) {
				DialogUtil.showToast(UploadMenusActivity.this, "发布失败,请检查网络");
			} else {
				try {
					// The response's attributes value is a string holding JSON, so it is parsed a
					// second time; a returnCode containing 200 counts as success.
					JSONObject json = new JSONObject(result);
					JSONObject attrjson = new JSONObject(json.getString("attributes"));
					if (attrjson.getString("returnCode").contains("200")) {
						DialogUtil.showToast(UploadMenusActivity.this, "发布成功");
						// Clearing uplaodtag stops onResume from uploading again, the two
						// Constants refresh flags are set to true, and the screen finishes 2000 ms
						// later.
						uplaodtag=0;
						Constants.mainrefresh=true;
						Constants.userrefresh=true;
						Handler h = new Handler();
				        h.postDelayed(new Runnable() { 
				            public void run() { 
				            	finish();
				            }
				        }, 2000);
					} else {
						DialogUtil.showToast(UploadMenusActivity.this, "发布失败,请检查网络");
					}
				} catch (JSONException e) {
					DialogUtil.showToast(UploadMenusActivity.this, "发布失败,请检查网络");
					e.printStackTrace();
				}
			}
		}
	}
}
