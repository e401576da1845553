/*
 * Lets the signed-in user edit their nickname, sex, birthday, area, signature, star, interest and
 * avatar, starting from the user info read by PersistHelper, and sends the changes to the server.
 * One click listener handles every row. Sex, birthday and area are picked in a bottom popup.
 * Signature, star, interest and password open UserEditDialogActivity, and onResume takes the new
 * signature, star and interest text from static fields in Constants. On a confirmed save,
 * AddUserImgTask uploads the cropped avatar and then starts ChangeUserTask, or ChangeUserTask runs
 * alone. The picked image lives in PublicUtil.curImgInfo, and onPause cancels the running tasks
 * while uploadtag makes the next onResume start the upload again.
 */
package com.sybevex.starkitchensink.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.HttpUtil;
import com.sybevex.starkitchensink.util.ImageUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.PublicUtil;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.view.SelectPicPopupWindow;
import com.sybevex.starkitchensink.vo.ImgInfo;
import com.sybevex.starkitchensink.vo.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity 修改用户信息编辑类
 */
public class UserEditActivity extends BaseActivity{	
	private TextView titletv;
	private ImageButton backbtn;
	/**
	 * Nickname is the only field typed in place; the other values are TextViews set by popups, by
	 * other screens or by restored state.
	 */
	private EditText nameshow=null;
	private TextView sexshow,birthshow,areashow,signshow,starshow,likeshow,savebtn;
	private RelativeLayout lv_name,lv_pwd,lv_sex,lv_birth,lv_area,lv_sign,lv_star,lv_like;
	private UserInfo userInfo;
	protected CustomProgressDialog mProgressDialog;
	private ImageView lv_img;
	/**
	 * Replaced on each sex, birthday or area click; the popup button listeners read this field
	 * when clicked, so they act on the newest popup.
	 */
	public SelectPicPopupWindow menuWindow;
	/**
	 * Screen size in pixels, set in setData and passed to every popup this screen builds.
	 */
	public static int deviceWidth;
	public static int deviceHeight;
	/**
	 * Set to 1 by onPause and reset by onResume, so the resume work runs only after a pause and
	 * not on the first start after onCreate.
	 */
	private int pauseStr=0;//暂停标志
	/**
	 * Set to 1 when a save is confirmed and back to 0 only after ChangeUserTask succeeds; while it
	 * is 1, every resume after a pause starts the upload again, because onPause cancelled the
	 * tasks.
	 */
	private int uploadtag=0;
	/**
	 * Created in initData; every started task is added so onPause can cancel it.
	 */
	private ArrayList<AsyncTask> taskList=null;//定义异步集合
	/**
	 * 按钮点击事件处理
	 */
	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id; ids with no case, such as nameshow, do nothing.
			switch(v.getId()){
			//点击返回
			case R.id.leftbtn:
				finish();
				break;
			//点击保存
			case R.id.righttv:
				//判断信息是否未修改
							if(nameshow.getText().toString().trim().equals(userInfo.getNickName())&&sexshow.getText().toString().trim().equals(userInfo.getSex())
									&&birthshow.getText().toString().trim().equals(userInfo.getBirthday())&&areashow.getText().toString().trim().equals(userInfo.getLocation())
									&&signshow.getText().toString().trim().equals(userInfo.getSignatureText())&&starshow.getText().toString().trim().equals(userInfo.getLstar())
									&&likeshow.getText().toString().trim().equals(userInfo.getInterest())&&PublicUtil.curImgInfo==null)
							{
								// Reached only when every trimmed field equals its stored value
								// and no image session exists. imageChooseDlgShow and
								// onRestoreInstanceState both set curImgInfo, so after either of
								// them the save takes the changed branch. The returned list is
								// used as the dialog at index 0, the cancel view at 1 and the
								// confirm view at 2.
								final List<Object> list = DialogUtil.showTwoButtonDialog(UserEditActivity.this, R.string.usermessage_st10, R.string.cancle, R.string.sure);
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
										// Nothing is sent in the unchanged case; the progress
										// dialog is shown and hidden at once, then the success
										// toast shows and the screen closes after
										// DialogUtil.stayTime.
										showProgress(R.string.loading_text2);
										dismissProgress();
										DialogUtil.showToast(UserEditActivity.this, getString(R.string.editsuccess));
										Handler h=new Handler();
										h.postDelayed(new Runnable(){
											public void run() {
												finish();
											}
										}, DialogUtil.stayTime);
									}
								});
							}
							else
							{
								// A nickname that is empty after trimming stops the save with a
								// toast before any dialog.
								if(nameshow.getText().toString().trim()!=null&&!nameshow.getText().toString().trim().equals(""))
								{
									// The nickname is checked first, then signature, star and
									// interest; any false result shows the same noface toast. Sex,
									// birthday and area are not checked.
									if(HttpUtil.ishaveface(nameshow.getText().toString().trim()))
									{
										if(HttpUtil.ishaveface(signshow.getText().toString().trim())&&HttpUtil.ishaveface(starshow.getText().toString().trim())&&HttpUtil.ishaveface(likeshow.getText().toString().trim()))
										{
											final List<Object> list = DialogUtil.showTwoButtonDialog(UserEditActivity.this, R.string.usermessage_st10, R.string.cancle, R.string.sure);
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
													// Set before any task starts, so a pause during the
													// upload leads onResume to start it again.
													uploadtag=1;
													showProgress(R.string.loading_text2);
													// Sending the avatar needs a non-empty crop path
													// that names an existing file; otherwise only the
													// text fields go out. AddUserImgTask starts
													// ChangeUserTask itself after a successful image
													// update, so the two requests run in that order.
													if(PublicUtil.curImgInfo!=null&&PublicUtil.curImgInfo.getCropPath()!=null&&!PublicUtil.curImgInfo.getCropPath().equals(""))//判断是否有图片
													{
														if(PublicUtil.fileIsExists(PublicUtil.curImgInfo.getCropPath()))
														{
															AddUserImgTask addimg=new AddUserImgTask();//开启上传图片线程
															addimg.execute(userInfo.getId(),PublicUtil.curImgInfo.getCropPath());
															taskList.add(addimg);
														}
														else
														{
															ChangeUserTask changeuser=new ChangeUserTask();//开启上传用户信息线程
															changeuser.execute();
															taskList.add(changeuser);
														}
													}
													else
													{
														ChangeUserTask changeuser=new ChangeUserTask();//开启上传用户信息线程
														changeuser.execute();
														taskList.add(changeuser);
													}
												}
											});
										}
										else 
										{
											DialogUtil.showToast(UserEditActivity.this, getString(R.string.noface));						
										}
									}
									else 
									{
										DialogUtil.showToast(UserEditActivity.this, getString(R.string.noface));						
									}
								}
								else
								{
									DialogUtil.showToast(UserEditActivity.this, "昵称不能为空");	
								}
							}
				break;
			//点击头像
			case R.id.lv_img:
				// Hides the keyboard opened by the nickname field so it does not cover the popup.
				if (getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				imageChooseDlgShow();
				break;
			//点击名字
			case R.id.lv_name:
				// The nickname is edited directly in nameshow, so its row needs no action.
				break;
			//点击性别
			case R.id.lv_sex:
				if (getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Built with 2 here, 3 for birthday and 4 for area; each case attaches its
				// listener to the matching sexButton, birthButton or areaButton.
				menuWindow = new SelectPicPopupWindow(deviceWidth, deviceHeight, 2, 0, UserEditActivity.this);
				//显示窗口  
				menuWindow.showAtLocation((View) findViewById(R.id.relativeRl), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
				menuWindow.sexButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Takes the label of the entry at the popup's current sex index.
						sexshow.setText(menuWindow.mSex.get(menuWindow.mCurSex).mText);
						menuWindow.dismiss();
					}
				});
				break;
			//点击生日
			case R.id.lv_birth:
				if (getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				menuWindow = new SelectPicPopupWindow(deviceWidth, deviceHeight, 3, 0, UserEditActivity.this);
				//显示窗口  
				menuWindow.showAtLocation((View) findViewById(R.id.relativeRl), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
				menuWindow.birthButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						birthshow.setText(menuWindow.formatDate());
						menuWindow.dismiss();
					}
				});
				break;
			//点击地区
			case R.id.lv_area:
				if (getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				menuWindow = new SelectPicPopupWindow(deviceWidth, deviceHeight, 4, 0, UserEditActivity.this);
				//显示窗口  
				menuWindow.showAtLocation((View) findViewById(R.id.relativeRl), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
				menuWindow.areaButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
					 	// The province comes from mCurProvince, the city list is looked up by
					 	// province id and indexed by mCurCity, and the district list is looked up
					 	// by city id and indexed by mCurDistrict.
					 	String provice = menuWindow.mProvince.get(menuWindow.mCurProvince).mText;
					 	String city = menuWindow.mCity.get(menuWindow.mProvince.get(menuWindow.mCurProvince).getmId()).get(menuWindow.mCurCity).getmText();
					 	String district = menuWindow.mDistrict.get(menuWindow.mCity.get(menuWindow.mProvince.get(menuWindow.mCurProvince).getmId()).get(menuWindow.mCurCity).getmId()).get(menuWindow.mCurDistrict).getmText();
					 	// These placeholder names are dropped from the joined text; for example
					 	// province P, city "市辖区" and district D give P followed by D.
					 	if(city.equals("市辖区")||city.equals("市")||city.equals("县"))
					 		city="";
					 	if(district.equals("市")||district.equals("县")||district.equals("市辖区"))
					 		district="";
						String area = provice+city+district;
						areashow.setText(area);
						menuWindow.dismiss();
					}
				});
				break;
			//点击签名
			case R.id.lv_sign:
				// Signature, star and interest pass a tag and the current text; the password row
				// passes only the tag.
				Intent intents=new Intent();
				intents.putExtra("tag", "sign");
				intents.putExtra("content",signshow.getText().toString());
				intents.setClass(UserEditActivity.this, UserEditDialogActivity.class);
				startActivity(intents);
				break;
			//点击星座
			case R.id.lv_star:
				Intent intenst=new Intent();
				intenst.putExtra("tag", "star");
				intenst.putExtra("content", starshow.getText().toString());
				intenst.setClass(UserEditActivity.this, UserEditDialogActivity.class);
				startActivity(intenst);
				break;
			//点击密码
			case R.id.lv_pwd:
				Intent intentp=new Intent();
				intentp.putExtra("tag", "pwd");
				intentp.setClass(UserEditActivity.this, UserEditDialogActivity.class);
				startActivity(intentp);
				break;
			//点击喜欢
			case R.id.lv_like:
				Intent intentl=new Intent();
				intentl.putExtra("tag", "like");
				intentl.putExtra("content", likeshow.getText().toString());
				intentl.setClass(UserEditActivity.this, UserEditDialogActivity.class);
				startActivity(intentl);
				break;
			}
		}
	};
	/**
	 * When true, showProgress sets the message but does not show the dialog.
	 */
	private boolean isStop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useredit);
		// Create global configuration and initialize ImageLoader with this configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.diskCacheSize(100 * 1024 * 1024)//100Mb
			.diskCacheFileCount(300)
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.build();
		// Disk cache of 100 MB and 300 files with MD5 file names; LIFO order loads the newest
		// request first, on threads two below normal priority.
		ImageLoader.getInstance().init(config);
		// Clears any camera file path and picked image left from an earlier picture session
		// before this screen starts; a screen rebuilt while the camera runs keeps them.
		if(savedInstanceState==null){
			PublicUtil.cerPath=null;
			PublicUtil.cerPathStr=null;
			PublicUtil.curImgInfo=null;
		}
		// Fills views and listeners before the flags are reset; userInfo must be non-null here
		// because initData reads it.
		setData();
		pauseStr=0;//重置暂停标识
		uploadtag=0;//重置上传标识
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(pauseStr==1)
		{
			pauseStr=0;
			// Takes the newest signature, star and interest text from the static fields when they
			// are set.
			if(Constants.USER_SIGN!=null)
				signshow.setText(Constants.USER_SIGN);
			if(Constants.USER_STAR!=null)
				starshow.setText(Constants.USER_STAR);
			if(Constants.USER_LIKE!=null)
				likeshow.setText(Constants.USER_LIKE);	
			if(uploadtag==1)//是否上传图片和修改信息
			{
				showProgress(R.string.loading_text2);
				// Same choice as the save click: an avatar upload when a crop path is set,
				// otherwise only the text update.
				if(PublicUtil.curImgInfo!=null&&PublicUtil.curImgInfo.getCropPath()!=null&&!PublicUtil.curImgInfo.getCropPath().equals(""))
				{
					AddUserImgTask addimg=new AddUserImgTask();//开启上传图片线程
					addimg.execute(userInfo.getId(),PublicUtil.curImgInfo.getCropPath());
					taskList.add(addimg);
				}
				else
				{
					ChangeUserTask changeuser=new ChangeUserTask();//开启上传信息线程
					changeuser.execute();
					taskList.add(changeuser);
				}
			}
		}
	}
	public void setData(){
		deviceWidth= getResources().getDisplayMetrics().widthPixels;
		deviceHeight= getResources().getDisplayMetrics().heightPixels;
		userInfo = PersistHelper.readUserInfo(this);
		// initView must come first, because initListener and initData both use the views it finds.
		initView();
		initListener();
		initData();
	}
	@Override
	protected void onPause() {
			super.onPause();
			pauseStr=1;//修改暂停标识
			// cancel(true) may interrupt each task's thread; a cancelled AsyncTask does not run
			// onPostExecute.
			if(taskList!=null)
			{
			for(int i=0;i<taskList.size();i++)
				taskList.get(i).cancel(true);
			}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		@SuppressWarnings("unused")
		int curOrientation = newConfig.orientation;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The trimmed text goes into static fields rather than outState, so it outlives this
		// instance; onRestoreInstanceState and onResume read it back.
		Constants.USER_NAME=nameshow.getText().toString().trim();
		Constants.USER_SEX=sexshow.getText().toString().trim();
		Constants.USER_STAR=starshow.getText().toString().trim();
		Constants.USER_LIKE=likeshow.getText().toString().trim();
		Constants.USER_BIRTH=birthshow.getText().toString().trim();
		Constants.USER_AREA=areashow.getText().toString().trim();
		Constants.USER_SIGN=signshow.getText().toString().trim();
    }
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
       super.onRestoreInstanceState(savedInstanceState);
       if(savedInstanceState!=null)
       {
	       if(Constants.USER_NAME!=null)
	    	   nameshow.setText(Constants.USER_NAME);
		   if(Constants.USER_SEX!=null)
		   	   sexshow.setText(Constants.USER_SEX);
	       if(Constants.USER_BIRTH!=null)
	    	   birthshow.setText(Constants.USER_BIRTH);
	       if(Constants.USER_AREA!=null)
	    	   areashow.setText(Constants.USER_AREA);
	       if(Constants.USER_SIGN!=null)
	    	   signshow.setText(Constants.USER_SIGN);
	       if(Constants.USER_STAR!=null)
	    	   starshow.setText(Constants.USER_STAR);
	       if(Constants.USER_LIKE!=null)
	    	   likeshow.setText(Constants.USER_LIKE);	       
	       // Makes sure an ImgInfo exists so a crop result that arrives after a rebuild has an
	       // object to read its path from.
	       if(PublicUtil.curImgInfo==null)
				PublicUtil.curImgInfo = new ImgInfo();
       }
    }
	public void initView(){
		//设置顶部内容
		backbtn = (ImageButton) findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		titletv =(TextView)findViewById(R.id.titletv);
		backbtn.setVisibility(View.VISIBLE);
		titletv.setText(R.string.usermessage_title);
		savebtn =(TextView)findViewById(R.id.righttv);
		savebtn.setText(getString(R.string.usermessage_st11));
		savebtn.setVisibility(View.VISIBLE);
		//设置主体内容		
		lv_name = (RelativeLayout)findViewById(R.id.lv_name);
		lv_pwd = (RelativeLayout)findViewById(R.id.lv_pwd);
		lv_sex = (RelativeLayout)findViewById(R.id.lv_sex);
		lv_birth = (RelativeLayout)findViewById(R.id.lv_birth);
		lv_area = (RelativeLayout)findViewById(R.id.lv_area);
		lv_sign = (RelativeLayout)findViewById(R.id.lv_sign);
		lv_star = (RelativeLayout)findViewById(R.id.lv_star);
		lv_like = (RelativeLayout)findViewById(R.id.lv_like);
		lv_img = (ImageView) findViewById(R.id.lv_img);
		nameshow = (EditText)findViewById(R.id.nameshow);
		sexshow = (TextView)findViewById(R.id.sexshow);
		birthshow = (TextView)findViewById(R.id.birthshow);
		areashow = (TextView)findViewById(R.id.areashow);
		signshow = (TextView)findViewById(R.id.signshow);
		starshow = (TextView)findViewById(R.id.starshow);
		likeshow = (TextView)findViewById(R.id.likeshow);
	}
	public void initData(){
		taskList=new ArrayList<AsyncTask>();
		// Null values become empty strings so the unchanged check in the save click can compare
		// them. A null nickname leaves the field as laid out.
		if(userInfo.getNickName()==null)//默认为空
			userInfo.setNickName("");
		else
			nameshow.setText(userInfo.getNickName());//默认昵称
		if(userInfo.getSex()==null)//默认为空
			userInfo.setSex("");
		if(userInfo.getBirthday()==null)//默认为空
			userInfo.setBirthday("");
		if(userInfo.getLocation()==null)//默认为空
			userInfo.setLocation("");
		if(userInfo.getSignatureText()==null)//默认为空
			userInfo.setSignatureText("");
		if(userInfo.getInterest()==null)//默认为空
			userInfo.setInterest("");
		if(userInfo.getLstar()==null)//默认为空
			userInfo.setLstar("");
		sexshow.setText(userInfo.getSex());
		birthshow.setText(userInfo.getBirthday());
		areashow.setText(userInfo.getLocation());
		signshow.setText(userInfo.getSignatureText());
		starshow.setText(userInfo.getLstar());
		likeshow.setText(userInfo.getInterest());
		// Loads the stored avatar into lv_img.
		HttpProtoHelper.loadImage(6, userInfo.getSignatureFile(), lv_img);
	}
	
	public void initListener(){
		//设置监听器
		backbtn.setOnClickListener(myClickListener);
		lv_img.setOnClickListener(myClickListener);
		lv_name.setOnClickListener(myClickListener);
		lv_pwd.setOnClickListener(myClickListener);
		lv_sex.setOnClickListener(myClickListener);
		lv_birth.setOnClickListener(myClickListener);
		lv_area.setOnClickListener(myClickListener);
		lv_sign.setOnClickListener(myClickListener);
		lv_star.setOnClickListener(myClickListener);
		lv_like.setOnClickListener(myClickListener);
		savebtn.setOnClickListener(myClickListener);
		nameshow.setOnClickListener(myClickListener);
	}

	public void imageChooseDlgShow() {
		// Each opening starts a fresh image session, which also marks the save as changed.
		PublicUtil.curImgInfo = new ImgInfo();
		// 关闭软键盘
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// 显示dlg
		PublicUtil.showSelectPopup(R.id.relativeRl, deviceWidth, deviceHeight, this);
	}
	/**
	 * 获取图片结果处理
	 * 		requestCode ：请求码	
	 * 		resultCode ：操作结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored. Code 0 crops the picked gallery item, 1 crops
		// the camera file at PublicUtil.cerPath, and 3 shows the cropped file.
		if (resultCode == RESULT_OK) {
			// 判断返回
			switch (requestCode) {
			case 0:
				// 照片库获取
				PublicUtil.startUserFileActionCrop(this, data.getData(), 1, 1);
				break;

			case 1:
				// 相机获取
				PublicUtil.startUserFileActionCrop(this, Uri.fromFile(PublicUtil.cerPath), 1, 1);
				break;
			case 3:
				// 截选图片
				lv_img = (ImageView) findViewById(R.id.lv_img);
				lv_img.setOnClickListener(myClickListener);
				showPicOnImgView(lv_img, PublicUtil.curImgInfo.getCropPath());
				break;
			}

		}
	}
	/**
	 * Keeps the height from the layout and scales the width to the bitmap's shape; for example
	 * height 120 and a 300x200 bitmap give width 120 * 1.5 = 180. The bitmap is then cut to a
	 * circle.
	 */
	private void showPicOnImgView(ImageView iv, String path) {
		iv.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams para = iv.getLayoutParams();
		Bitmap pic = null;

		pic = ImageUtil.decodeSampledBitmap(path, 0, para.height);
		int picHeight = pic.getHeight();
		int picWidth = pic.getWidth();
		para.width = (int) ((float) para.height * ((float) picWidth/ (float) picHeight));
		iv.setLayoutParams(para);
		iv.setImageBitmap(PublicUtil.toRoundCircle(pic));
	}

	/** 响应返回按钮事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen at once without asking to save, like the title back button;
		// repeated key events go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	protected void createProgress(){
		createProgress(false);
	}
	/**
	 * Back can cancel it only when canBack is true; a touch outside always does.
	 */
	protected void createProgress(boolean canBack){
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}
	/**
	 * Unlike createProgress, a touch outside does not dismiss it.
	 */
	protected void createAlasProgress(boolean canBack){
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}
	
	protected void showProgress(int resId){
		showProgress(1,resId, false);
	}
	
	protected void showAlasProgress(int resId){
		showProgress(2,resId, false);
	}
	/**
	 * Hides any visible dialog first. The dialog is built once and reused, so type and canBack
	 * only count on the first call. A message that ValidateHelper.isEmpty rejects leaves the
	 * dialog hidden.
	 */
	protected void showProgress(int type,int resId,boolean canBack) {
		dismissProgress();
		if (mProgressDialog == null)
		{
			if(type == 1)
			  createProgress(canBack);
			else
			  createAlasProgress(canBack);
		}

		String toShow = getResources().getString(resId);
		if (!ValidateHelper.isEmpty(toShow)) {
			
			mProgressDialog.setShowMsg(toShow);
			 if(!isStop)
			    mProgressDialog.show();
		}
	}
	protected void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	protected void setProgressShowCallback(Runnable task){
		if(mProgressDialog != null)
			mProgressDialog.setShowTask(task);
	}
	protected void setProgressDismissCallback(Runnable task){
		if(mProgressDialog != null)
		mProgressDialog.setDismissTask(task);
	}
	
	public boolean isshow(){
		return (mProgressDialog != null && mProgressDialog.isShowing());
	}
	/**
	 * 修改用户信息
	 */
	@SuppressLint("NewApi")
	private class ChangeUserTask extends AsyncTask<Void, Void, String> {
		/**
		 * Message shown for a null reply or a reply that cannot be parsed.
		 */
		int errStringId = R.string.http_err_default;
		@Override
		protected String doInBackground(Void... params){
			// Any exception is swallowed and leaves response null, which onPostExecute reports
			// with errStringId.
			String response = null;
			try
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", userInfo.getId());
				// The nickname is sent untrimmed; every other field is trimmed.
				map.put("nickName", nameshow.getText().toString());
				map.put("sex", sexshow.getText().toString().trim());
				map.put("birthday", birthshow.getText().toString().trim());
				map.put("location", areashow.getText().toString().trim());
				map.put("signatureText", signshow.getText().toString().trim());
				map.put("lstar", starshow.getText().toString().trim());
				map.put("interest", likeshow.getText().toString().trim());
				// Lists every field sent with this request.
				map.put("changeName","nickName,sex,birthday,location,signatureText,interest,lstar");
				response = HttpProtoHelper.updateUserInfo(map);
			}catch(Exception e){
				
			}
			return response;
		}
		@Override
		protected void onPostExecute(String result) {
			// Success needs a non-empty attributes.obj. It raises the three refresh flags, resets
			// uploadtag so a later resume does not upload again, and closes the screen after
			// DialogUtil.stayTime.
			if(result != null){
				try {
					JSONObject json = new JSONObject(result);
					// A missing "attributes" or "obj" key throws JSONException, which shows the
					// default error toast. An empty "obj" shows the raw reply as the toast.
					JSONObject jsonatt=new JSONObject(json.getString("attributes"));//获取后台修改后的数据,获取不到则修改用户失败
					if(jsonatt.getString("obj")==null||jsonatt.getString("obj").equals(""))
						DialogUtil.showToast(UserEditActivity.this, result);
					else
					{
						DialogUtil.showToast(UserEditActivity.this, getString(R.string.editsuccess));
						Constants.mainrefresh=true;
						Constants.userrefresh=true;
						Constants.usersetrefresh=true;//提醒用户信息界面刷新
						uploadtag=0;//关闭上传标识
						Handler h=new Handler();
						h.postDelayed(new Runnable(){
							public void run() {
								finish();
							}
						}, DialogUtil.stayTime);
					}
				}catch(JSONException e) {
					e.printStackTrace();
					DialogUtil.showToast(UserEditActivity.this, getString(errStringId));
				}
		    	dismissProgress();
			}else{
				dismissProgress();
				DialogUtil.showToast(UserEditActivity.this, getString(errStringId));
			}
			
		}
	}
	/**
	 * 上传图片
	 */
	private class AddUserImgTask extends AsyncTask<Object, Void, String> {
		/**
		 * Filled from params in doInBackground; errCode stays 0 unless the update request throws
		 * HttpException.
		 */
		String imgPath=null,userId=null;
		String resp=null,md5=null;
		int errCode;
		UserInfo user=null;
		@Override
		protected String doInBackground(Object... params){
			// Params are the user id and then the crop path, in that order.
			userId=(String) params[0];
			imgPath=(String)params[1];
			File imgFile = new File(imgPath);
			
			if (imgFile != null)
			{
				resp = HttpUtil.uploadZimg(imgFile);
			}
			if (resp != null)
			{
				// Success is found by this text in the reply. The hash is the 32 characters that
				// start five characters after "MD5"; for example in "MD5: " followed by the hash,
				// the index plus 5 is the first hash character.
				if(resp.contains("Image upload successfully!")) //判断是否上传成功
				{
					int md5Index = resp.indexOf("MD5");//根据MD5=xxx字符段获取其中的图片MD5值
					if (md5Index == -1) 
					{
						return null;
					}
					md5 = resp.substring(md5Index + 5, md5Index + 5 + 32);
					user=new UserInfo();
					// The image update sends only the new avatar hash, keyed by the id from
					// userInfo.
					user.setId(userInfo.getId());
					user.setSignatureFile(md5);
					try {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", user.getId());
						map.put("changeName","signatureFile");
						map.put("signatureFile",user.getSignatureFile());
						return HttpProtoHelper.updateUserInfo(map);												
					} catch (HttpProtoHelper.HttpException e) {
						// After an HTTP error the method returns null, and onPostExecute picks its
						// message from this code.
						errCode = e.getStatusCode();
					}
				}				
			}
			return null;
		}

		@Override
		protected void onPostExecute(String success) {
			if (success == null) 
			{
				// 404 shows the user-not-found message; any other failure, including code 0 when
				// no HttpException occurred, shows the upload failure.
				if (errCode == 404) 
					DialogUtil.showToast(UserEditActivity.this,"该用户不存在");				
				else 
					DialogUtil.showToast(UserEditActivity.this,"上传失败");
				dismissProgress();
			}			
			else 
			{
				try
				{
					JSONObject json = new JSONObject(success);
					JSONObject jsonatt=new JSONObject(json.getString("attributes"));//获取后台修改后的数据,获取不到则修改图片失败
					// A non-empty attributes.obj means the avatar was stored, so the text fields
					// are sent next.
					if(jsonatt.getString("obj")==null||jsonatt.getString("obj").equals(""))
						DialogUtil.showToast(UserEditActivity.this,"上传图片失败");
					else 
					{
						ChangeUserTask changeuser=new ChangeUserTask();//开启上传信息线程
						changeuser.execute();
						taskList.add(changeuser);
					}						
				}
				catch(JSONException e)
				{
					DialogUtil.showToast(UserEditActivity.this,"上传图片失败");
					e.printStackTrace();
				}
				
				dismissProgress();
			}
		}
	}
}
