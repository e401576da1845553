package com.sybevex.starkitchensink.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class UploadWorksActivity extends BaseActivity implements OnClickListener {

	public static int deviceWidth;

	public static int deviceHeight;

	/**
	 * 头部返回按钮
	 */
	private TextView canclebtn;

	/**
	 * 标题
	 */
	private TextView titletv;

	/**
	 * 上传作品标题
	 */
	private EditText works_title;

	/**
	 * 上传作品内容
	 */
	private EditText works_content;

	/**
	 * 上传作品按钮
	 */
	private Button works_submit;

	/**
	 * 更多圖片id数组
	 */
	ImageView[] moreImg = new ImageView[8];


	/**
	 * 图片栏标题
	 */
	private TextView tv_user_more = null;

	public SelectPicPopupWindow menuWindow;

	private ImageView curImgView;


	protected CustomProgressDialog mProgressDialog;

	private ArrayList<AsyncTask> taskList = null;

	private List<ImgInfo> moreImgInfoList;

	private List<String> imgMd5List;

	private int moreImgNum;

	private String type = "";

	private String typeid = "";

	private UserInfo userInfo;


	private int pause = 0;

	private int uplaodtag = 0;

	private boolean isStop = false;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadworks);
        
    	// universal-image-load 初始化
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
        		this)
        		.threadPriority(Thread.NORM_PRIORITY - 2)   
        		.denyCacheImageMultipleSizesInMemory()   
        		.diskCacheFileNameGenerator(new Md5FileNameGenerator())   
        	    .diskCacheSize(100 * 1024 * 1024) // 100 Mb   
        	    .diskCacheFileCount(300)   	  			 	
        		.tasksProcessingOrder(QueueProcessingType.LIFO)   
        		.build();
        ImageLoader.getInstance().init(config);

        deviceWidth = getResources().getDisplayMetrics().widthPixels;
		deviceHeight = getResources().getDisplayMetrics().heightPixels;
		Bundle bundle=getIntent().getExtras();
		
		type = bundle.getString("type");
		if(type!=null&&type.equals("act")) { // 活动
			typeid = bundle.getString("starid");
		}
		else if(type!=null&&type.equals("theme")) { //主题
			typeid = bundle.getString("starid");
		}
		else if(type!=null&&type.equals("star")) { // 明星
			typeid = bundle.getString("starid");
		}
		else if(type!=null&&type.equals("topicworks")) { //话题
			typeid = bundle.getString("topicid");
		}
		
		pause=0;
		uplaodtag=0;
		PublicUtil.cerPathStr = null;
		PublicUtil.cerPath = null;
	
		setData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(pause==1) {		  
			pause=0; 
			if(uplaodtag==1) {
				showAlasProgress(R.string.uploadstr);

				imgMd5List = new ArrayList<String>();
				imgMd5List.clear();

				for(int i=0; i<moreImgInfoList.size(); i++) {
					ImgInfo imgInfo = moreImgInfoList.get(i);
					AddUserImgTask tst = new AddUserImgTask();  
					tst.execute(imgInfo.getCropPath());
					taskList.add(tst);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if( taskList !=null ) {
			for(int i=0; i<taskList.size(); i++) {
				taskList.get(i).cancel(true);
			}
		}

		pause=1;
	}


	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;		 
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Constants.moreImgNum=moreImgNum;
		Constants.moreImgInfoList=moreImgInfoList;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {	
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			moreImgNum = Constants.moreImgNum;
			moreImgInfoList = Constants.moreImgInfoList;
			if(moreImgInfoList != null && moreImgInfoList.size()>0) {
				for(int i=0; i<moreImgInfoList.size(); i++) {
					ImgInfo img = moreImgInfoList.get(i);
					moreImg[i].setVisibility(View.VISIBLE);
					PublicUtil.showPicOnImgView(moreImg[i], img.getCropPath());
				}			  
			}
			else {
				moreImgInfoList =new ArrayList<ImgInfo>(); 
			}
			if(PublicUtil.curImgInfo == null) {
				PublicUtil.curImgInfo = new ImgInfo(); 
			}
		}
	}

	public void setData() {
		userInfo=PersistHelper.readUserInfo(this);
		initView();
		initListener();
		initData();
	}

	/**
	 * 设置UI界面的值
	 */
	private void initView() {
		works_title = (EditText) findViewById(R.id.works_title);
		works_content = (EditText) findViewById(R.id.works_content);
		works_submit = (Button) findViewById(R.id.works_submit);
		tv_user_more = (TextView) findViewById(R.id.tv_user_more);

		canclebtn=(TextView)findViewById(R.id.lefttv);
		canclebtn.setText(getString(R.string.cancel));
		titletv=(TextView)findViewById(R.id.titletv);
		canclebtn.setVisibility(View.VISIBLE);

		if(type!=null&&type.equals("act")) {
			titletv.setText("发布活动");
			tv_user_more.setText("图片");
		}
		else if(type!=null&&type.equals("theme")) {
			titletv.setText("发布话题");
			tv_user_more.setText("图片");
		}
		else if(type!=null&&type.equals("star")) {
			titletv.setText("发布明星动态");
			works_submit.setText("确认发布");
			tv_user_more.setText("图片");
		}
		else if(type!=null&&type.equals("works")) {
			titletv.setText(R.string.upload_title);
			tv_user_more.setText("图片");
		}
		else if(type!=null&&type.equals("topicworks")) {
			titletv.setText(R.string.upload_title);
			tv_user_more.setText("图片");
		}
		else if(type!=null&&type.equals("topictheme")) {
			titletv.setText("发布话题");
			tv_user_more.setText("图片");
		}

		
		moreImg[0] = (ImageView) findViewById(R.id.img_user_more_1);
		moreImg[1] = (ImageView) findViewById(R.id.img_user_more_2);
		moreImg[2] = (ImageView) findViewById(R.id.img_user_more_3);
		moreImg[3] = (ImageView) findViewById(R.id.img_user_more_4);
		moreImg[4] = (ImageView) findViewById(R.id.img_user_more_5);
		moreImg[5] = (ImageView) findViewById(R.id.img_user_more_6);
		moreImg[6] = (ImageView) findViewById(R.id.img_user_more_7);
		moreImg[7] = (ImageView) findViewById(R.id.img_user_more_8);
	}

	/**
	 * 注册点击监听事件
	 */
	private void initListener() {
		canclebtn.setOnClickListener(this);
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

	/**
	 * 初始化数据变量
	 */
	private void initData() {	
		taskList = new ArrayList<AsyncTask>();
		moreImgNum=0;
		moreImgInfoList = new ArrayList<ImgInfo>();
		imgMd5List = new ArrayList<String>();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {			
		case R.id.img_user_more_1: {

			handleImgMoreClick(0);

			break; }

		case R.id.img_user_more_2: {
			handleImgMoreClick(1);
			break; }

		case R.id.img_user_more_3: {
			handleImgMoreClick(2);
			break; }

		case R.id.img_user_more_4: {
			handleImgMoreClick(3);
			break; }

		case R.id.img_user_more_5: {
			handleImgMoreClick(4);
			break; }

		case R.id.img_user_more_6: {
			handleImgMoreClick(5);
			break; }


		case R.id.img_user_more_7: {
			handleImgMoreClick(6);
			break; }

		case R.id.img_user_more_8: {
			handleImgMoreClick(7);
			break; }


		case R.id.works_submit: {
			String title=works_title.getText().toString().trim();
			String content=works_content.getText().toString().trim().replaceAll("\n", "").replaceAll("\u0000", "");
			if(title==null||title.equals("")) {
				DialogUtil.showToast(this, getString(R.string.uploadalert));
				break;
			}
			if(!HttpUtil.ishaveface(title)) {
				DialogUtil.showToast(this, getString(R.string.noface));
				break;
			}
			if(title.length()<=1) {
				DialogUtil.showToast(this, "标题长度必须为2至15个字符");
				break;
			}
			if(!HttpUtil.ishaveface(content)) {
				DialogUtil.showToast(this, getString(R.string.noface));
				break;
			}

			if(moreImgInfoList.size()>0) {
				uplaodtag=1;
				showAlasProgress(R.string.uploadstr);

				imgMd5List = new ArrayList<String>();
				imgMd5List.clear();

				for(int i=0; i<moreImgInfoList.size(); i++) {
					ImgInfo imgInfo = moreImgInfoList.get(i);
					AddUserImgTask tst = new AddUserImgTask();  
					tst.execute(imgInfo.getCropPath());
					taskList.add(tst);
				}

			}
			else { // 如果没有传图片 则提示传图片
				DialogUtil.showToast(this, getString(R.string.uploadalert2));
				break;
			}

			break; }

		case R.id.lefttv:
			finish();
			break;			
		}
	}



	// 处理预览图片点击
	private void handleImgMoreClick(final int xindex) {
		if(moreImgNum==xindex) {
			if(getCurrentFocus()!=null) {
				((InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}

			curImgView =  moreImg[xindex];
			PublicUtil.showSelectPopup(R.id.uploadlv,deviceWidth,deviceHeight,this);
		}
		else {

			menuWindow=new SelectPicPopupWindow(
					deviceWidth, deviceHeight,1,0, UploadWorksActivity.this);	
			menuWindow.showAtLocation((View) UploadWorksActivity.this.findViewById(R.id.uploadlv),
					Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,0);			

			showToastImgView(menuWindow.bigimage, moreImgInfoList.get(xindex).getCropPath());
			menuWindow.backbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {				
					menuWindow.dismiss();
				}
			});

			menuWindow.deletebtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					moreImgInfoList.remove(xindex);

					for(int i=0; i<moreImg.length; i++) {
						if(moreImgInfoList.size()>i) {	
							ImgInfo tempimg = moreImgInfoList.get(i);
							PublicUtil.showPicOnImgView(moreImg[i], tempimg.getCropPath());  
							moreImg[i].setVisibility(View.VISIBLE);
						}
						else {
							moreImg[i].setVisibility(View.GONE);
							moreImg[i].setImageBitmap(null);
							moreImg[i].setBackgroundResource(R.drawable.add_image_btn);
						}
					}
					moreImgNum=moreImgInfoList.size();

					if(moreImgNum<8) {
						moreImg[moreImgNum].setVisibility(View.VISIBLE);
					}
					menuWindow.dismiss();
				}
			});

		}
	}

	/**
	 * 显示大图
	 * @param iv
	 * @param path
	 */
	private void showToastImgView(ImageView iv, String path) {
		iv.setVisibility(View.VISIBLE);			
		ViewGroup.LayoutParams para = iv.getLayoutParams();   
		Bitmap pic = ImageUtil.decodeSampledBitmap(path, 100, 100);
		para.width=deviceWidth;
		para.height=deviceWidth;
		iv.setLayoutParams(para);
		iv.setImageBitmap(pic);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		if(resultCode==RESULT_OK) {				
			switch (requestCode) {
			case 0: // 从相册
				PublicUtil.startActionCrop(this, data.getData(),5,5);
				break;			
			case 1: // 拍照
				PublicUtil.startActionCrop(this, PublicUtil.curImgInfo.getOrigUri(),5,5);			
				break;
			case 3: // 截图后返回 获取
			{
				if(curImgView==null) {
					curImgView = moreImg[moreImgNum];
				}

				ImgInfo imgInfo = new ImgInfo();
				imgInfo.setCropPath(PublicUtil.curImgInfo.getCropPath());
				imgInfo.setCropUri(PublicUtil.curImgInfo.getCropUri());
				imgInfo.setImgcontent(PublicUtil.curImgInfo.getImgcontent());
				imgInfo.setOrigPath(PublicUtil.curImgInfo.getOrigPath());
				imgInfo.setOrigUri(PublicUtil.curImgInfo.getOrigUri());	

				moreImgInfoList.add(imgInfo);
				moreImgNum++;

				if(moreImgNum<8) {
					moreImg[moreImgNum].setVisibility(View.VISIBLE);	     
				}

				PublicUtil.showPicOnImgView(curImgView, PublicUtil.curImgInfo.getCropPath());				  				  		
			}
			break;
			}			
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:	
			if(event.getRepeatCount() == 0) {
				if(isshow())  {
					if( taskList !=null ) {
						for(int i=0; i<taskList.size(); i++) {
							taskList.get(i).cancel(true);
						}
					}
					dismissProgress();
				}
				else {
					finish();
				}
				result = true;
			}
			else {
				result = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	};

	protected void createProgress() {
		createProgress(false);
	}

	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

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
	protected void showProgress(int type,int resId,boolean canBack) {
		dismissProgress();
		if (mProgressDialog == null) {
			if(type==1)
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
		if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
			mProgressDialog.dismiss();
		}
	}

	protected void setProgressShowCallback(Runnable r){
		if(mProgressDialog!=null){
			mProgressDialog.setShowTask(r);
		}
	}

	protected void setProgressDismissCallback(Runnable r){
		if(mProgressDialog!=null){
			mProgressDialog.setDismissTask(r);
		}
	}	

	public boolean isshow() {
		return ((mProgressDialog != null) && (mProgressDialog.isShowing()));
	}

	private class AddUserImgTask extends AsyncTask<Object, Void, Boolean> {
		String imgPath;
		String resp;
		String md5;
		int errCode;

		@Override
		protected Boolean doInBackground(Object... params) {

			imgPath = (String)params[0];	
			File imgFile = new File(imgPath);

			if(imgFile != null) {
				resp = HttpUtil.uploadZimg(imgFile); 
			}
			if(resp != null) {
				if(resp.contains("Image upload successfully!") == false) {
					return false;
				}
				int md5Index = resp.indexOf("MD5");
				if(md5Index == -1) return false;
				md5 = resp.substring(md5Index+5, md5Index+5+32);
				return true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean success) {

			if(success == null || success == false){
				if(errCode == 404){
					DialogUtil.showToast(UploadWorksActivity.this, "该用户不存在");
				}else{
					DialogUtil.showToast(UploadWorksActivity.this, "发布失败,请检查网络");
				}
				dismissProgress();
				return;
			}

			imgMd5List.add(md5);

			if((moreImgInfoList.size() == imgMd5List.size())) { // 所有图片已上传
				UploadWorksTask upload=new UploadWorksTask();
				upload.execute();
				taskList.add(upload);
			}
		}
	}

	@SuppressLint("NewApi")
	private class UploadWorksTask extends AsyncTask<Void, Void, String>{
		int errStringId = R.string.http_err_default;
		public String resultStr = "";
		public HttpUtil.HttpResult result = null;

		@Override
		protected String doInBackground(Void... params) {
			try {		

				// 加入图片链接地址
				String content="";
				for(int i=0;i<imgMd5List.size();i++) {
					if(i!=imgMd5List.size()-1)
						content+=imgMd5List.get(i)+",";
					else
						content+=imgMd5List.get(i);
				}

				if(type.equals("star")) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("stTitle", works_title.getText().toString().trim());
					map.put("stContent", works_content.getText().toString());
					map.put("seId", typeid);
					map.put("createU", userInfo.getId());
					map.put("stImage", content);

					result = HttpUtil.doPost(Constants.USER_ADDSTARMESSAGE, map);
					resultStr = result.getRespString();
				}
				else if(type.equals("works")) {
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("proName", works_title.getText().toString().trim());
					map.put("proRemark", works_content.getText().toString());
					map.put("secId", "");
					map.put("secName", "");
					map.put("createU", userInfo.getId());
					map.put("proImg", content);
					
					result = HttpUtil.doPost(Constants.URL_WORKS_ADD, map);
					resultStr = result.getRespString();
				}
				else if(type.equals("topicworks")) {
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("proName", works_title.getText().toString().trim());
					map.put("proRemark", works_content.getText().toString());
					map.put("secId", "");
					map.put("secName", "");
					map.put("createU", userInfo.getId());
					map.put("proImg", content);
					map.put("topic_id", typeid); // 话题id
					
					result = HttpUtil.doPost(Constants.URL_WORKS_ADD, map);
					resultStr = result.getRespString();
				}
				else if(type.equals("theme")) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("evTitleA", works_title.getText().toString().trim());
					map.put("evContent", works_content.getText().toString());
					map.put("evType", "2");
					map.put("seId", typeid);
					map.put("createU", userInfo.getId());
					map.put("evTitleB", content);

					result = HttpUtil.doPost(Constants.USER_ADDTHEMEANDACT, map);
					resultStr = result.getRespString();
				}
				else if(type.equals("act")) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("evTitleA", works_title.getText().toString().trim());
					map.put("evContent", works_content.getText().toString());
					map.put("evType", "1");
					map.put("seId", typeid);
					map.put("createU", userInfo.getId());
					map.put("evTitleB", content);

					result = HttpUtil.doPost(Constants.USER_ADDTHEMEANDACT, map);
					resultStr = result.getRespString();
				}
				else if(type!=null&&type.equals("topictheme")) { // 话题
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("evTitleA", works_title.getText().toString().trim());
					map.put("evContent", works_content.getText().toString());
					map.put("evType", "2");
					map.put("evState", "1");
					map.put("createU", userInfo.getId());
					map.put("evTitleB", content);

					result = HttpUtil.doPost(Constants.USER_ADDTHEMEANDACT, map);
					resultStr = result.getRespString();
				}																					

				return resultStr;
			}
			catch (Exception ex) {
			}
			return null;
		}


		@Override
		protected void onPostExecute(String result) {		
			dismissProgress();
			if(result == null){
				DialogUtil.showToast(UploadWorksActivity.this, "发布失败,请检查网络");
			}else{
				try {
					JSONObject json = new JSONObject(result);				
					JSONObject data = new JSONObject(json.getString("attributes"));
					if(data.getString("returnCode").contains("200")){
						DialogUtil.showToast(UploadWorksActivity.this, "发布成功");
						uplaodtag=0;
						if(type.equals("works")) {
							Constants.mainrefresh = true;
							Constants.userrefresh = true;
						}
						else if(type.equals("theme")) { // 主题发布后 刷新明星的主题列表					
							Constants.starrefresh = true;
							Constants.corpsrefresh = true;	
						}
						else if(type.equals("act")) { // 活动发布后 刷新明星的动态列表					
							Constants.starrefresh = true;
							Constants.corpsrefresh = true;		
						}
						else if(type!=null&&type.equals("topicworks")) { // 话题作品
							Constants.mainrefresh = true;
							Constants.userrefresh = true;	
							Constants.showworkrefresh = true;
						}
						else if(type!=null&&type.equals("topictheme")) { // 话题话题
							Constants.mainrefresh = true;
							Constants.chowhoundrefresh = true;	
						}

						Handler h = new Handler();				  
						//延迟2秒后关闭
						h.postDelayed(new Runnable() {
							@Override
							public void run() {
								UploadWorksActivity.this.finish();

							}
						}, 2000);


					}else{
						DialogUtil.showToast(UploadWorksActivity.this, "发布失败,请检查网络");
					}
				} catch (JSONException e) {
					DialogUtil.showToast(UploadWorksActivity.this, "发布失败,请检查网络");
					e.printStackTrace();
				}


			}
		}
	}

}
