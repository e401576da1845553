package com.sybevex.starkitchensink.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.FileUtil;
import com.sybevex.starkitchensink.util.HttpUtil;
import com.sybevex.starkitchensink.util.ImageUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.vo.ImgInfo;
import com.sybevex.starkitchensink.vo.UserInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//上传作品信息
public class UploadMenuActivity extends BaseActivity implements View.OnClickListener {
	private EditText works_title;
	private EditText works_content;
	private Button works_submit;
	private ImgInfo curImgInfo;

	public SelectPicPopupWindow menuWindow;
	public static int deviceWidth;
	public static int deviceHeight;
	public static final int REQUEST_CODE_PICK = 0;
	public static final int REQUEST_CODE_CAMERA = 1;
	public static final int REQUEST_CODE_CROP = 3;
	private static final int REQUEST_PICK = 0;
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/starkitchensink1.0/";

	private static File cerPath = null;

	private static String cerPathStr = null;


	// 加载更多头像
	private boolean hasAvatar; // 是否有头像了
	private int moreImgNum; // 现在加载了的头像数
    ImageView moreImg[] = new ImageView[8];
	private ImageView curImgView; 
	private UserInfo userInfo;
	private List<String> imgMd5List;

	private List<ImgInfo> moreImgInfoList;

	private ImageButton backbtn;

	private TextView titletv;
	

	private String type="";//页面类型  type=act 活动,type=theme 话题,type=star 明星,type=works 作品

	private String starid="";
	
	private TextView tv_user_more = null;

	private ArrayList<AsyncTask> taskList = null;
	//页面是否在暂停
	private int pause =0;
	
	private ArrayList<String> selectedPicture = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_uploadmenu);
		//初始化ImageLoader
 		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
         .threadPriority(Thread.NORM_PRIORITY - 2)
         .denyCacheImageMultipleSizesInMemory()
         .diskCacheFileNameGenerator(new Md5FileNameGenerator())
         .diskCacheSize(100 * 1024 * 1024) // 100 Mb
         .diskCacheFileCount(300)
         .tasksProcessingOrder(QueueProcessingType.LIFO)
         .build();
 		ImageLoader.getInstance().init(config);
		// 得到宽度和高度
		deviceWidth = this.getResources().getDisplayMetrics().widthPixels;
		deviceHeight = this.getResources().getDisplayMetrics().heightPixels;
		cerPath = null;
		cerPathStr = null;
        Bundle bundle =getIntent().getExtras(); 
        type=bundle.getString("type");
        if(type!=null&&type.equals("act")){
        	starid=bundle.getString("starid");
        }else if(type!=null&&type.equals("theme")){
        	starid=bundle.getString("starid");
        }else if(type!=null&&type.equals("star")){
        	starid=bundle.getString("starid");
        }
        pause=0;
		setData();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	

	
	@Override
	protected void onPause() {
		super.onPause();
		pause=1;
		
	}

	@Override
	protected void onDestroy() {
		// Uploads go on while the screen is paused; only a screen that closes cancels them.
		if(taskList!=null){
			for(int i=0;i<taskList.size();i++) {
				taskList.get(i).cancel(true);
			}
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
	}

	// 保存当前数据
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Constants.moreImgNum = moreImgNum;
		Constants.upImgInfo = curImgInfo;
		Constants.moreImgInfoList = moreImgInfoList;
	}

	// 恢复保存的数据
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			moreImgNum = Constants.moreImgNum;
			curImgInfo = Constants.upImgInfo;
			moreImgInfoList = Constants.moreImgInfoList;
			if (moreImgInfoList != null && moreImgInfoList.size() > 0) {
				for (int i = 0; i < moreImgInfoList.size(); i++) {
					ImgInfo img = moreImgInfoList.get(i);
					moreImg[i].setVisibility(View.VISIBLE);
					showPicOnImgView(moreImg[i], img.getCropPath());
				}
			} else {
				moreImgInfoList = new ArrayList<ImgInfo>();
			}

			if (curImgInfo == null) {
				curImgInfo = new ImgInfo();
			}

		}
	}

	public void setData() {

		userInfo = PersistHelper.readUserInfo(this);

		this.initView();
		this.initListener();
		this.initData();
		this.initFragment();

	}

	private void initView() {
		this.works_title = (EditText) findViewById(R.id.works_title);
		this.works_content = (EditText) findViewById(R.id.works_content);
		this.works_submit = (Button) findViewById(R.id.works_submit);
		tv_user_more = (TextView) findViewById(R.id.tv_user_more);


		backbtn = (ImageButton) this.findViewById(R.id.backbtn);
		titletv = (TextView) this.findViewById(R.id.titletv);
		backbtn.setVisibility(View.VISIBLE);
		
		
		if(type!=null&&type.equals("act")){
			titletv.setText("发布活动");
			tv_user_more.setText("活动照片");
		}else if(type!=null&&type.equals("theme")){
			titletv.setText("发布话题");
			tv_user_more.setText("话题照片");
		}else if(type!=null&&type.equals("star")){
			titletv.setText("上传明星资料");
			works_submit.setText("确认上传");
			tv_user_more.setText("明星资料照片");
		}else if(type!=null&&type.equals("works")){
			titletv.setText(R.string.upload_title);
			tv_user_more.setText("作品照片");
		}
		moreImg[0] = (ImageView) this.findViewById(R.id.img_user_more_1);
		moreImg[1] = (ImageView) this.findViewById(R.id.img_user_more_2);
		moreImg[2] = (ImageView) this.findViewById(R.id.img_user_more_3);
		moreImg[3] = (ImageView) this.findViewById(R.id.img_user_more_4);
		moreImg[4] = (ImageView) this.findViewById(R.id.img_user_more_5);
		moreImg[5] = (ImageView) this.findViewById(R.id.img_user_more_6);
		moreImg[6] = (ImageView) this.findViewById(R.id.img_user_more_7);
		moreImg[7] = (ImageView) this.findViewById(R.id.img_user_more_8);
	}

	private void initListener() {
		this.backbtn.setOnClickListener(this);
		works_submit.setOnClickListener(this);
		moreImg[0].setOnClickListener(this);
		moreImg[1].setOnClickListener(this);
		moreImg[2].setOnClickListener(this);
		moreImg[3].setOnClickListener(this);
		moreImg[4].setOnClickListener(this);
		moreImg[5].setOnClickListener(this);
		moreImg[6].setOnClickListener(this);
		moreImg[7].setOnClickListener(this);
	}

	private void initData() {
		taskList = new ArrayList<AsyncTask>();
		moreImgNum = 0;
		hasAvatar = false;
		moreImgInfoList = new ArrayList<ImgInfo>();
		imgMd5List = new ArrayList<String>();
	}

	private void initFragment() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_user_more_1:
			handleImgMoreClick(0);
			break;
		case R.id.img_user_more_2:
			handleImgMoreClick(1);
			break;
		case R.id.img_user_more_3:
			handleImgMoreClick(2);
			break;
		case R.id.img_user_more_4:
			handleImgMoreClick(3);
			break;
		case R.id.img_user_more_5:
			handleImgMoreClick(4);
			break;
		case R.id.img_user_more_6:
			handleImgMoreClick(5);
			break;
		case R.id.img_user_more_7:
			handleImgMoreClick(6);
			break;
		case R.id.img_user_more_8:
			handleImgMoreClick(7);
			break;
		case R.id.works_submit://提交信息

			String title = works_title.getText().toString().trim();// 作品标题

			String content=works_content.getText().toString().trim().replaceAll("\n", "").replaceAll("\u0000", "");
			if (title == null || title.equals("")) {
				DialogUtil.showToast(this,getString(R.string.uploadalert));
				return;
			}else if(!HttpUtil.ishaveface(title)){
				DialogUtil.showToast(this,getString(R.string.noface));
				return;
			}else if(!(title.length()>1)){
				DialogUtil.showToast(this, "标题长度必须是2-15个字符");
				return;
			}

			if( HttpUtil.ishaveface(content)){
				
			}else {
				DialogUtil.showToast(this,getString(R.string.noface));
				return;
			}
			
			if (moreImgInfoList.size() > 0) {
				showAlasProgress(R.string.uploadstr);
				imgMd5List=new ArrayList<String>();
				imgMd5List.clear();
				for (int i = 0; i < moreImgInfoList.size(); i ++) {
					ImgInfo imgInfo = moreImgInfoList.get(i);
					AddUserImgTask tst = new AddUserImgTask();
					tst.execute(imgInfo.getCropPath());
					taskList.add(tst);
				}
			} else {
				DialogUtil.showToast(this,getString(R.string.uploadalert2));
			}
			break;
		case R.id.backbtn:
			finish();
			break;

		}

	}
	
	private void handleImgMoreClick(int index) {
		if (moreImgNum == index) {
			if (this.getCurrentFocus() != null) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(this.getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
			curImgView = moreImg[index];
			this.imageChooseDlgShow();
		} else {

			menuWindow = new SelectPicPopupWindow(1, index, UploadMenuActivity.this);
			menuWindow.showAtLocation((View) this.findViewById(R.id.uploadlv),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
	
	//启动相机
	private void startActionCamera() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd-HH-mm-ss");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			cerPathStr = "dcim/Camera/" + formatter.format(curDate);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cerPath = new File(Environment.getExternalStorageDirectory(),
					cerPathStr + ".jpg");
			Uri uri = Uri.fromFile(cerPath);

			if (curImgInfo == null) {
				curImgInfo = new ImgInfo();
			}

			curImgInfo.setOrigPath(cerPath.getPath());
			curImgInfo.setOrigUri(Uri.fromFile(new File(curImgInfo
					.getOrigPath())));

			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} else {
			DialogUtil.showToast(this, "无法保存上传的头像，请检查SD卡是否挂载");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CODE_PICK:
			startActionCrop(data.getData(), 5, 5);
			break;
		case REQUEST_CODE_CAMERA:
			startActionCrop(curImgInfo.getOrigUri(), 5, 5);
			break;
		case REQUEST_CODE_CROP:
			if (curImgView == null) {
				curImgView = moreImg[moreImgNum];
			}
			moreImgInfoList.add(curImgInfo);

			moreImgNum++;
			if (moreImgNum < 8)
				moreImg[moreImgNum].setVisibility(View.VISIBLE);

			this.showPicOnImgView(curImgView, curImgInfo.getCropPath());
			break;
		}

	}

	public void imageChooseDlgShow() {
		curImgInfo = new ImgInfo();

		//选择图片来源
		menuWindow = new SelectPicPopupWindow(0,0,UploadMenuActivity.this);
		menuWindow.showAtLocation((View) this.findViewById(R.id.uploadlv),
				Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	private void startImagePick() {
		Intent getAlbum = new Intent(Intent.ACTION_PICK);
		getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(getAlbum, REQUEST_CODE_PICK);
	}
	
	private void startActionCrop(Uri data, int aspectX, int aspectY) {		
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("scale", true); // 去黑边
		intent.putExtra("scaleUpIfNeeded", true); // 去黑边
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, REQUEST_CODE_CROP);		

	}

	private Uri getCameraTempFile() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			DialogUtil.showToast(this, "无法保存上传的头像，请检查SD卡是否挂载");
			return null;
		}

		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());

		if (curImgInfo == null) {
			curImgInfo = new ImgInfo();
		}

		curImgInfo.setOrigPath(FILE_SAVEPATH + "sjw_camera_" + timeStamp
				+ ".jpg");
		curImgInfo.setOrigUri(Uri.fromFile(new File(curImgInfo.getOrigPath())));
		return curImgInfo.getOrigUri();
	}

	private Uri getUploadTempFile(Uri uri) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			DialogUtil.showToast(this, "无法保存上传的头像，请检查SD卡是否挂载");
			return null;
		}

		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		String thePath = ImageUtil.getAbsolutePathFromNoStandardUri(uri);
		if (ValidateHelper.isEmpty(thePath)) {
			thePath = ImageUtil.getAbsoluteImagePath(this, uri);
		}

		String ext = FileUtil.getFileFormat(thePath);
		if (ValidateHelper.isEmpty(ext)) {
			ext = "jpg";
		}

		String cropFileName = "sjw_crop_" + timeStamp + "." + ext;
		if (curImgInfo == null) {
			curImgInfo = new ImgInfo();
		}

		curImgInfo.setCropPath(FILE_SAVEPATH + cropFileName);
		curImgInfo.setCropUri(Uri.fromFile(new File(curImgInfo.getCropPath())));

		return curImgInfo.getCropUri();
	}
	
	private void showPicOnImgView(ImageView iv, String path) {
		iv.setVisibility(View.VISIBLE);

		ViewGroup.LayoutParams para = iv.getLayoutParams();

		Bitmap pic = ImageUtil.decodeSampledBitmap(path, 0, para.height);

		int picHeight = pic.getHeight();
		int picWidth = pic.getWidth();
		para.width = (int) (para.height * ((float) picWidth / picHeight));

		iv.setLayoutParams(para);
		iv.setImageBitmap(pic);
	}

	private class AddUserImgTask extends AsyncTask<Object, Void, Boolean> {
		String resp;
		String md5;
		String imgPath;
		int errCode;

		@Override
		protected Boolean doInBackground(Object... params) {
			imgPath = (String) params[0];
			File imgFile = new File(imgPath);
			if (imgFile != null) {
				resp = HttpUtil.uploadZimg(imgFile);
				Log.e("UploadMenu", "==shangchuan=dddd======"+resp);
			}
			Boolean b = null;
			if (resp != null) {
				if (resp.contains("Image upload successfully!")) {
					int md5Index = resp.indexOf("MD5");
					if (md5Index == -1) {
						b = false;
					} else {
						md5 = resp.substring(md5Index + 5, md5Index + 5 + 32);
						b = true;
					}
				} else {
					b = false;
				}
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success != null && success) {
				imgMd5List.add(md5);
				if(moreImgInfoList.size()==imgMd5List.size()){
					UploadWorksTask upload= new UploadWorksTask();
					upload.execute();
					taskList.add(upload);
				}
			} else {
				if (errCode == 404) {
					DialogUtil.showToast(UploadMenuActivity.this, "该用户不存在");
				} else {
					DialogUtil.showToast(UploadMenuActivity.this, "上传失败");
				}
				dismissProgress();
			}
		}

	}
	@SuppressLint("NewApi")
	private class UploadWorksTask extends AsyncTask<Void, Void, String> {
		int errStringId = R.string.http_err_default;
		public String resultStr = "";
		public HttpUtil.HttpResult result = null;

		@Override
		protected String doInBackground(Void... params) {
			try {
				String content = "";
				for (int i = 0; i < imgMd5List.size(); i++) {
					if (i != imgMd5List.size() - 1) {
						content += imgMd5List.get(i) + ",";
					} else {
						content += imgMd5List.get(i);
					}
				}
				if(type.equals("star")){
					HashMap<String, String> map =new HashMap<String, String>();
					map.put("stTitle",works_title.getText().toString().trim());
					map.put("stContent", works_content.getText().toString());
					map.put("seId", starid);
					map.put("createU", userInfo.getId());
					map.put("stImage", content);
					result = HttpUtil.doPost(Constants.USER_ADDSTARMESSAGE, map);
					resultStr = result.getRespString();
				}else if(type.equals("works")){
					HashMap<String, String> map =new HashMap<String, String>();
					map.put("proName", works_title.getText().toString().trim());
					map.put("proRemark", works_content.getText().toString());
					map.put("secId", "");
					map.put("secName", "");
					map.put("createU", userInfo.getId());
					map.put("proImg", content);
					result = HttpUtil.doPost(Constants.URL_WORKS_ADD, map);
					resultStr = result.getRespString();
				}else if(type.equals("theme")){
					HashMap<String, String> map =new HashMap<String, String>();
					map.put("evTitleA",works_title.getText().toString().trim());
					map.put("evContent", works_content.getText().toString());
					map.put("evType", "2");
					map.put("seId", starid);
					map.put("createU", userInfo.getId());
					map.put("evTitleB", content);
					result = HttpUtil.doPost(Constants.USER_ADDTHEMEANDACT, map);
					resultStr = result.getRespString();	
				}else if(type.equals("act")){
					HashMap<String, String> map =new HashMap<String, String>();
					map.put("evTitleA",works_title.getText().toString().trim());
					map.put("evContent", works_content.getText().toString());
					map.put("evType", "1");
					map.put("seId", starid);
					map.put("createU", userInfo.getId());
					map.put("evTitleB", content);
					result = HttpUtil.doPost(Constants.USER_ADDTHEMEANDACT, map);
					resultStr = result.getRespString();		
				}
				return resultStr;
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgress();
			if (result == null) { 
				DialogUtil.showToast(UploadMenuActivity.this , getString(errStringId));
			} else {
				try {
					JSONObject json = new JSONObject(result);
					JSONObject att = new JSONObject(json.getString("attributes"));
					if(att.getString("returnCode").contains("200")){
						DialogUtil.showToast(UploadMenuActivity.this,"发布成功");
						Handler h = new Handler ();
						h.postDelayed(new Runnable () {
							  public void run () {
							    finish();
							  }
						},2000);
					}else{
						DialogUtil.showToast(UploadMenuActivity.this,"发布失败");
					}
				} catch (JSONException e) {
					DialogUtil.showToast(UploadMenuActivity.this,"发布失败");
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 选择图片来源或查看、删除已选图片的弹出框
	 */
	@SuppressLint("InflateParams")
	public class SelectPicPopupWindow extends PopupWindow {
		private Button camerabtn, albumbtn, cancelbtn;
		private ImageButton backbtn,deletebtn;
		private LinearLayout image_layout,select_layout;
		private View mMenuView;

		public int flag=0;
		public int index;
		private ImageView bigimage;

		@SuppressLint("InflateParams")
		@SuppressWarnings("deprecation")
		public SelectPicPopupWindow(int xflag,int xindex,  Activity context) {
			super(context);
			this.index=xindex;
			this.flag=xflag;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.activity_uploadmenu_dialog,
					null);
			image_layout = (LinearLayout) mMenuView.findViewById(R.id.image_layout);
			select_layout = (LinearLayout) mMenuView.findViewById(R.id.select_layout);
			camerabtn = (Button) mMenuView.findViewById(R.id.camerabtn);
			albumbtn = (Button) mMenuView.findViewById(R.id.albumbtn);
			cancelbtn = (Button) mMenuView.findViewById(R.id.cancelbtn);
			deletebtn = (ImageButton) mMenuView.findViewById(R.id.deletebtn);
			backbtn = (ImageButton) mMenuView.findViewById(R.id.backbtn);
			bigimage = (ImageView) mMenuView.findViewById(R.id.bigimage);
			
			if(flag==0){//选择图片的
				image_layout.setVisibility(View.GONE);
				select_layout.setVisibility(View.VISIBLE);
			}else{				//显示图片的
				image_layout.setVisibility(View.VISIBLE);
				select_layout.setVisibility(View.GONE);
				showPicOnImgView(bigimage,moreImgInfoList.get(index).getCropPath());
			}
			// 取消按钮
			cancelbtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// 销毁弹出框
					dismiss();
				}
			});
			// 拍照按钮

			camerabtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					startActionCamera();
					// 销毁弹出框
					dismiss();
				}
			});
			// 相册按钮

			albumbtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					startImagePick();
					// 销毁弹出框
					dismiss();
				}
			});
			// 返回按钮

			backbtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// 销毁弹出框
					dismiss();
				}
			});
			// 删除

			deletebtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					moreImgInfoList.remove(index);
					for (int i = 0; i < moreImg.length; i++) {
						if (moreImgInfoList.size() > i) {
							ImgInfo tempimg = moreImgInfoList.get(i);
							showPicOnImgView(moreImg[i],
									tempimg.getCropPath());
							moreImg[i].setVisibility(View.VISIBLE);
						} else {
							moreImg[i].setVisibility(View.GONE);
							moreImg[i].setImageBitmap(null);
							moreImg[i].setBackgroundResource(R.drawable.add_image_btn);
						}
					}
					moreImgNum = moreImgInfoList.size();
					if (moreImgNum < 8)
						moreImg[moreImgNum].setVisibility(View.VISIBLE);
					
					
					// 销毁弹出框
					dismiss();
				}
			});

			if (Build.VERSION.SDK_INT >= 14) {
				UploadMenuActivity.this.getWindow()
						.getDecorView()
						.setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}

			// 设置SelectPicPopupWindow的View
			this.setContentView(mMenuView);
			// 设置SelectPicPopupWindow弹出窗体的宽和高
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
				this.setWidth(deviceWidth);
				this.setHeight(deviceHeight);
			}
	
			this.setFocusable(true);
			// 设置SelectPicPopupWindow弹出窗体的半透明背景
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			this.setBackgroundDrawable(dw);
			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					int height = mMenuView.findViewById(R.id.select_layout)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});

		}

	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (isshow()) {
				if(taskList!=null){
					for(int i=0;i<taskList.size();i++) {
						taskList.get(i).cancel(true);
					}
				}
				dismissProgress();
			} else {
				finish();
			}
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}
	

}
