/*
 * Runs a four-step sign-up screen whose visible step is tracked by page: 0 is the entry step, 1
 * the personal details form, 2 the work upload form with up to eight images, and 3 the finished
 * step with sharing. On creation a GetDataTask loads the star list for the star picker, unless the
 * stored user's isap value is positive. Submitting step three starts one AddUserImgTask per image.
 * When every image has returned an MD5, an UploadDataTask posts the work and the profile fields,
 * and its success starts a SignUpTask that moves the screen to step four. Form values and picked
 * images survive instance-state saves through static Constants fields, and picked images come back
 * through onActivityResult via PublicUtil.
 */
package com.sybevex.starkitchensink.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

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
import com.sybevex.starkitchensink.vo.UserSelectInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity implements OnClickListener{

	/**
	 * Screen size in pixels, read in onCreate and passed to every SelectPicPopupWindow and to
	 * PublicUtil.showSelectPopup; showToastImgView also uses deviceWidth for both sides of the
	 * preview.
	 */
	public static int deviceWidth;
	public static int deviceHeight;
	
	/**
	 * Static reference to the running screen, set in setData and cleared in onDestroy.
	 */
	private static Context mContext;
	private ImageButton closebtn;
	private ImageButton backbtn;
	private ImageView sharebtn;
	private TextView titletv;
	private Button stepone_btn;
	private RelativeLayout stepone;
	private Button steptwo_btn;
	private RelativeLayout steptwo;
    private Button stepthree_btn;
	private RelativeLayout stepthree;
	private Button stepfour_btn;
	private RelativeLayout stepfour;
	private TextView areashow;
	private TextView birthshow;
	private TextView sexshow;
	private TextView starshow;
	private EditText nameshow;
	private EditText flavorshow;
	private EditText cookshow;
	private RelativeLayout lv_name;
	private RelativeLayout lv_sex;
	private RelativeLayout lv_birth;
	private RelativeLayout lv_area;
	private RelativeLayout lv_star;
	private RelativeLayout lv_flavor;
	private RelativeLayout lv_cook;
	private EditText works_title;
	private EditText works_content;
	/**
	 * Eight image slots. Slot i shows entry i of moreImgInfoList, and the slot at index
	 * moreImgNum, when below 8, is the visible add button.
	 */
	ImageView[] moreImg = new ImageView[8];
	/**
	 * Slot chosen in handleImgMoreClick before the picture picker opens; onActivityResult request
	 * 3 draws the cropped image into it, falling back to the slot at moreImgNum when it is null.
	 */
	private ImageView curImgView;
	/**
	 * Latest popup. Each click that opens one replaces this field, and the confirm listeners read
	 * the user's choice back from it.
	 */
	public SelectPicPopupWindow menuWindow; 
	protected CustomProgressDialog mProgressDialog;
	private Uri originalUri;
	private ContentResolver resolver;
	private Cursor cursor;
	/**
	 * Count of picked images, and also the index of the next empty slot; it is raised by one after
	 * each crop and reset to moreImgInfoList.size() after a delete.
	 */
	private int moreImgNum;
	/**
	 * Set to 1 by onPause so that onResume can tell a return from a pause apart from a first
	 * start.
	 */
	private int pauseStr = 0;
	private String flavorStr;
	private String cookStr;
	private String nameStr;
	private String areaStr;
	private String sexStr;
	private String birthStr;
	private String starStr;
	private UserInfo userInfo;
	private int imgType;
	/**
	 * Images in slot order, each one appended from PublicUtil.curImgInfo after a crop; its size is
	 * the count that AddUserImgTask waits for.
	 */
	private List<ImgInfo> moreImgInfoList;
	/**
	 * MD5 strings returned by the image uploads, in the order the uploads finish; UploadDataTask
	 * joins them with commas.
	 */
	private List<String> imgMd5List;
	/**
	 * Visible step: 0 entry, 1 personal details, 2 upload, 3 done. The back button, the back key
	 * and leftbtn all branch on it.
	 */
	private int page=0;
	/**
	 * Tasks in the upload chain, which onPause cancels. The list is created in initData, so it is
	 * null until setData has run.
	 */
	private ArrayList<AsyncTask> taskList=null;
	/**
	 * Share link for the posted work. UploadDataTask sets it only when the response carries
	 * obj.id; otherwise it stays empty and showShareWorks passes it as it is.
	 */
	private String shareurl="";
	/** The stars fetched by GetDataTask, offered by the star wheel. */
	private ArrayList<UserSelectInfo> starList = new ArrayList<UserSelectInfo>();
	/**
	 * When true, showProgress sets the message but does not show the dialog.
	 */
	private boolean isStop = false;
	
	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_signup);
		// Configures the global ImageLoader: LIFO task order so the most recently requested image
		// loads first, MD5-hashed disk cache file names, a 100 MB cap with at most 300 cached
		// files, and worker threads two steps below normal priority.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(SignUpActivity.this)  
		.threadPriority(Thread.NORM_PRIORITY - 2)        
		.denyCacheImageMultipleSizesInMemory()        
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())      
		.diskCacheSize(100 * 1024 * 1024)  // 100 Mb 
		.diskCacheFileCount(300)        
		.tasksProcessingOrder(QueueProcessingType.LIFO)        .build();        
		ImageLoader.getInstance().init(config);
		
		// Pixel size of the display in its current orientation, stored in the static fields used
		// for popup sizing.
		deviceWidth=getResources().getDisplayMetrics().widthPixels;
        deviceHeight=getResources().getDisplayMetrics().heightPixels;
        // PublicUtil.cerPath is the camera output read in onActivityResult request 1. Clearing it
        // here keeps a path from an earlier screen from carrying over; a screen rebuilt while the
        // camera runs keeps it.
        if(savedInstanceState==null){
            PublicUtil.cerPath=null;
            PublicUtil.cerPathStr=null;
        }
        // pauseStr and page are reset after setData, so a new instance starts on step zero with no
        // pending resume work.
        setData();
        pauseStr=0;
        page=0;
	}
	
	/**
	 * After a pause, a non-empty Constants.USER_ADDRESS replaces the area text. The lv_area click
	 * leaves this screen for UserEditDialogActivity without asking for a result, so this is where
	 * an address held in that field gets shown. The flag is cleared first, so the copy happens
	 * once per pause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(pauseStr==1){
			pauseStr=0;
			if(Constants.USER_ADDRESS!=null&&!Constants.USER_ADDRESS.equals("")){
				areashow.setText(Constants.USER_ADDRESS);
			}
		}
	}

	/**
	 * Marks the pause and cancels every task in taskList, allowing interruption. GetDataTask is
	 * never added to the list, so it keeps running.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		pauseStr=1;
		if(taskList!=null){
			for(int i=0;i<taskList.size();i++){
				taskList.get(i).cancel(true);;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;  
	}
	
	/**
	 * Copies the image count, the image list and the seven form strings into static Constants
	 * fields rather than into outState, so these values last only as long as the process that
	 * holds the Constants class.
	 */
	@Override  
	protected void onSaveInstanceState(Bundle outState) {  
		super.onSaveInstanceState(outState);
		Constants.moreImgNum=moreImgNum;
		Constants.moreImgInfoList=moreImgInfoList;
		Constants.USER_NAME=nameStr;
		Constants.USER_SEX=sexStr;
		Constants.USER_BIRTH=birthStr;
		Constants.USER_AREA=areaStr;
		Constants.USER_STAR=starStr;
		Constants.USER_FLAVOR=flavorStr;
		Constants.USER_COOK=cookStr;
	}  

	/**
	 * Runs after onCreate, so these values overwrite the empty lists that initData created. Each
	 * saved image is drawn into slot i in order, which expects at most eight entries. A null or
	 * empty list is replaced with a new list. PublicUtil.curImgInfo is recreated when null,
	 * because request 3 of onActivityResult reads it. Each form string is copied only when
	 * non-null.
	 */
	@Override  
	protected void onRestoreInstanceState(Bundle savedInstanceState) {  
		super.onRestoreInstanceState(savedInstanceState);  
		if (savedInstanceState != null) {  
			moreImgNum=Constants.moreImgNum;
			moreImgInfoList=Constants.moreImgInfoList;
			if(moreImgInfoList!=null&&moreImgInfoList.size()>0){
				for(int i=0;i<moreImgInfoList.size();i++){
					ImgInfo img=moreImgInfoList.get(i);
					moreImg[i].setVisibility(View.VISIBLE);
					PublicUtil.showPicOnImgView(moreImg[i], img.getCropPath());
				}
			}else{
				moreImgInfoList=new ArrayList<ImgInfo>();
			}
			if(PublicUtil.curImgInfo==null) PublicUtil.curImgInfo=new ImgInfo();
			if(Constants.USER_NAME!=null) nameStr=Constants.USER_NAME;
			if(Constants.USER_SEX!=null) sexStr=Constants.USER_SEX;
			if(Constants.USER_BIRTH!=null) birthStr=Constants.USER_BIRTH;
			if(Constants.USER_AREA!=null) areaStr=Constants.USER_AREA;
			if(Constants.USER_STAR!=null) starStr=Constants.USER_STAR;
			if(Constants.USER_FLAVOR!=null) flavorStr=Constants.USER_FLAVOR;
			if(Constants.USER_COOK!=null) cookStr=Constants.USER_COOK;
		}  
	}

	/**
	 * Order matters here. The user is read before initView because initView checks
	 * userInfo.getIsap(), and initData runs last. ShareSDK starts here with 20-second connect and
	 * read timeouts and is stopped in onDestroy.
	 */
	public void setData(){
		userInfo=PersistHelper.readUserInfo(SignUpActivity.this);
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(20000);
		ShareSDK.setReadTimeout(20000);
		mContext = SignUpActivity.this;
		initView();
		initListener();
		initData();
	}
	
	/**
	 * 设置View
	 */
	private void initView() {
		closebtn = (ImageButton) findViewById(R.id.leftbtn);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		sharebtn = (ImageButton) findViewById(R.id.rightbtn);
		titletv = (TextView) findViewById(R.id.titletv);
		sharebtn.setVisibility(View.VISIBLE);
		backbtn.setVisibility(View.VISIBLE);
		titletv.setText(R.string.signup_title);
		closebtn.setBackgroundResource(R.drawable.close_btn);
		sharebtn.setBackgroundResource(R.drawable.share_btn);
		
		stepone_btn = (Button) findViewById(R.id.stepone_btn);
		steptwo_btn = (Button) findViewById(R.id.steptwo_btn);
		stepthree_btn = (Button) findViewById(R.id.stepthree_btn);
		stepfour_btn = (Button) findViewById(R.id.stepfour_btn);
		stepone = (RelativeLayout) findViewById(R.id.stepone);
		steptwo = (RelativeLayout) findViewById(R.id.steptwo);
		stepthree = (RelativeLayout) findViewById(R.id.stepthree);
		stepfour = (RelativeLayout) findViewById(R.id.stepfour);

		lv_name = (RelativeLayout) findViewById(R.id.lv_name);
		lv_sex = (RelativeLayout) findViewById(R.id.lv_sex);
		lv_birth = (RelativeLayout) findViewById(R.id.lv_birth);
		lv_area = (RelativeLayout) findViewById(R.id.lv_area);
		lv_star = (RelativeLayout) findViewById(R.id.lv_star);
		lv_flavor = (RelativeLayout) findViewById(R.id.lv_flavor);
		lv_cook = (RelativeLayout) findViewById(R.id.lv_cook);
		nameshow = (EditText) findViewById(R.id.nameshow);
		sexshow = (TextView) findViewById(R.id.sexshow);
		birthshow = (TextView) findViewById(R.id.birthshow);
		areashow = (TextView) findViewById(R.id.areashow);
		starshow = (TextView) findViewById(R.id.starshow);
		flavorshow = (EditText) findViewById(R.id.flavorshow);
		cookshow = (EditText) findViewById(R.id.cookshow);
		works_title = (EditText) findViewById(R.id.stepthree_title);
		works_content = (EditText) findViewById(R.id.works_content);

		moreImg[0] = (ImageView) findViewById(R.id.img_user_more_1);
		moreImg[1] = (ImageView) findViewById(R.id.img_user_more_2);
		moreImg[2] = (ImageView) findViewById(R.id.img_user_more_3);
		moreImg[3] = (ImageView) findViewById(R.id.img_user_more_4);
		moreImg[4] = (ImageView) findViewById(R.id.img_user_more_5);
		moreImg[5] = (ImageView) findViewById(R.id.img_user_more_6);
		moreImg[6] = (ImageView) findViewById(R.id.img_user_more_7);
		moreImg[7] = (ImageView) findViewById(R.id.img_user_more_8);
		
		// A numeric isap above zero replaces the step-one button with a disabled gray button
		// reading "already signed up", and no star list is fetched. An isap that is zero,
		// negative, null or empty shows the loading dialog and starts GetDataTask. A non-numeric
		// value makes Integer.parseInt throw NumberFormatException.
		if(userInfo.getIsap()!=null&&!userInfo.getIsap().equals("")){
			int isap = Integer.parseInt(userInfo.getIsap());
			if(isap>0){
				stepone_btn.setText("您已报名");
				stepone_btn.setEnabled(false);
				stepone_btn.setBackgroundResource(R.drawable.gray_btn);
			}else{
				showProgress(R.string.loading_text);
				new GetDataTask().execute();
			}
		}else{
			showProgress(R.string.loading_text);
			new GetDataTask().execute();
		}
	}

	/**
	 * 设置监听事件
	 */
	private void initListener() {
		// Routes every button, row and image slot to onClick, which tells them apart by view id.
		closebtn.setOnClickListener(this);
		backbtn.setOnClickListener(this);
		sharebtn.setOnClickListener(this);
		stepone_btn.setOnClickListener(this);
		steptwo_btn.setOnClickListener(this);
		stepthree_btn.setOnClickListener(this);
		stepfour_btn.setOnClickListener(this);
		lv_name.setOnClickListener(this);
		lv_sex.setOnClickListener(this);
		lv_birth.setOnClickListener(this);
		lv_area.setOnClickListener(this);
		lv_star.setOnClickListener(this);
		lv_flavor.setOnClickListener(this);
		lv_cook.setOnClickListener(this);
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
	 * initData
	 */
	private void initData() {
		// Fresh, empty containers; with moreImgNum at 0, slot 0 is the add button.
		taskList=new ArrayList<AsyncTask>();
		moreImgNum=0;
		moreImgInfoList = new ArrayList<ImgInfo>();
		imgMd5List=new ArrayList<String>();
	}
	
	/*
	 * 获取明星列表
	 * */
	private class GetDataTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Raw response body, kept from doInBackground so it can be parsed on the UI thread.
		 */
		private String resultStar="";

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean ok=false;
			try{
				// Always requests the first page of 25 entries with type 1. Any exception yields
				// false, and onPostExecute then only dismisses the dialog, with no message.
				String url = Constants.URL_STARLIST+"&page=1&rows=25&type=1";
				resultStar = HttpUtil.getRequest(url);
				ok=true;
			}catch (Exception e) {
				e.printStackTrace();
				ok=false;
			}
			return ok;
		}


		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				try {
					// Expects attributes.returnCode equal to the string 200 and a list array. A
					// success code without list shows error404, a parse failure shows error405,
					// and any other code is dropped silently. Each entry becomes a UserSelectInfo
					// built from its id, its position, its se_name and whether it is the first
					// entry. That object is appended to starList, which this task never clears.
					JSONObject json=new JSONObject(resultStar);
					JSONObject jsonattr=json.getJSONObject("attributes");
					if (jsonattr.has("returnCode")&&jsonattr.getString("returnCode").equals("200")) {
						if(jsonattr.has("list")){
							JSONArray array = jsonattr.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								UserSelectInfo star = new UserSelectInfo();
								star.setValue(array.getJSONObject(i).getString("id"), i, array.getJSONObject(i).getString("se_name"), i == 0);
								starList.add(star);
							}
						}else{
							DialogUtil.showToast(SignUpActivity.this, getString(R.string.error404));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtil.showToast(SignUpActivity.this, getString(R.string.error405));
				}
			}
			dismissProgress();
		}
	}
	
	/*
	 * 提交报名
	 * */
	@SuppressLint("NewApi")
	private class SignUpTask extends AsyncTask<Void, Void, Boolean> {

		int errStringId = R.string.http_err_default;
		public String resultStr="";

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean ok=false;
			try{
				// Submits the sign-up for the stored user's id; any exception means failure.
				String url = Constants.USER_SIGNUP+"&apUser="+userInfo.getId();
				resultStr = HttpUtil.getRequest(url);
				ok=true;
			}catch (Exception e) {
				ok=false;
			}
			return ok;
		}


		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is dismissed before parsing, so every outcome ends with it closed. Only a
			// returnCode exactly equal to 200 counts as success. Success sets the main and user
			// refresh flags in Constants, shows step four with the close button in place of back,
			// and sets page to 3. From then on, the back key and leftbtn both close the screen.
			dismissProgress();
			if(result){
				try {
					JSONObject json=new JSONObject(resultStr);
					JSONObject jsonattr=json.getJSONObject("attributes");
					if (jsonattr.has("returnCode")&&jsonattr.getString("returnCode").equals("200")) {
						DialogUtil.showToast(SignUpActivity.this, "提交申请成功");
						Constants.mainrefresh = true;
						Constants.userrefresh = true;
						//完成
						stepone.setVisibility(View.GONE);
						steptwo.setVisibility(View.GONE);
						stepthree.setVisibility(View.GONE);
						stepfour.setVisibility(View.VISIBLE);
						closebtn.setVisibility(View.VISIBLE);
						backbtn.setVisibility(View.GONE);
						titletv.setText(R.string.signup_title);
						page=3;
					}else{
						DialogUtil.showToast(SignUpActivity.this, "提交申请失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtil.showToast(SignUpActivity.this, "提交申请失败");
				}
				
			}else{
				DialogUtil.showToast(SignUpActivity.this, "提交申请失败");
			}
		}
	}
	
	/*
	 * 发布作品
	 * */
	@SuppressLint("NewApi")
	private class UploadDataTask extends AsyncTask<Void, Void, Boolean> {

		int errStringId = R.string.http_err_default;
		public String resultStr="";
		public HttpUtil.HttpResult result = null;

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean ok=false;
			try{
                // Joins the MD5s with commas and no trailing separator: for [a, b, c] the loop
                // yields a,b,c, and an empty list yields an empty string.
                String content = "";
                for (int i = 0; i < imgMd5List.size(); i++) {
                	if(i!=imgMd5List.size()-1){
                		content = content+imgMd5List.get(i)+",";
                	}else{
                		content = content+imgMd5List.get(i);
                	}
				}
                // The work is posted with empty secId and secName, and createU set to the user id.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("proName", works_title.getText().toString().trim());
                map.put("proRemark", works_content.getText().toString().trim());
                map.put("secId", "");
                map.put("secName", "");
                map.put("createU",userInfo.getId());
                map.put("proImg",content);
                // The profile update runs after the work post whatever the post's body says; only
                // an exception from either call makes the task report false.
                result=HttpUtil.doPost(Constants.URL_WORKS_ADD,map);
			    resultStr = result.getRespString();
			    
			    //个人信息
			    HashMap<String, String> mapuser = new HashMap<String, String>();
			    // changeName lists, comma-separated, the seven profile keys put in this map.
			    mapuser.put("id",userInfo.getId());
			    mapuser.put("realName",nameStr);
			    mapuser.put("sex",sexStr);
			    mapuser.put("birthday",birthStr);
			    mapuser.put("address",areaStr);
			    mapuser.put("support",starStr);
			    mapuser.put("flavor",flavorStr);
			    mapuser.put("cooking",cookStr);
			    mapuser.put("changeName","realName,sex,birthday,address,support,flavor,cooking");
			    HttpProtoHelper.updateUserInfo(mapuser);
			    
				ok=true;
			}catch (Exception e) {
				ok=false;
			}
			return ok;
		}


		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Boolean result) {
			// Here success means a returnCode that contains 200, a looser test than the exact
			// match in SignUpTask. The chain goes on only when attributes carries obj: shareurl is
			// built from obj.id when present, and SignUpTask starts and is tracked in taskList so
			// that onPause can cancel it. A success code without obj leaves the dialog closed and
			// shows nothing.
			dismissProgress();
			if(result){
				try {
					JSONObject json=new JSONObject(resultStr);
					JSONObject jsonatt=new JSONObject(json.getString("attributes"));
					if(jsonatt.getString("returnCode").contains("200")){
						if (jsonatt.has("obj")) {
							JSONObject jsonobj=jsonatt.getJSONObject("obj");
							if(jsonobj.has("id")){
								shareurl = Constants.CLOUDSERVIER+"static/share1.html?id="+jsonobj.getString("id");
							}
							showProgress(R.string.uploadstr);
							SignUpTask sign = new SignUpTask();
							sign.execute();
							taskList.add(sign);
						}
					}else{
						DialogUtil.showToast(SignUpActivity.this, "发布失败,请检查网络");
					}
				} catch (JSONException e) {
					DialogUtil.showToast(SignUpActivity.this, "发布失败,请检查网络");
					e.printStackTrace();
				}
				
			}else{
				DialogUtil.showToast(SignUpActivity.this, "发布失败,请检查网络");
			}
		}
	}
	
	
	/**
	 * onDestroy
	 */
	@Override
	protected void onDestroy() {
		// Clears the static context and stops ShareSDK before the base teardown.
		mContext = null;
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			// Back goes from step 1 to step 0 and from step 2 to step 1. On step 3 this button is
			// hidden, and this branch does nothing for that page.
			if (page == 0) {
				finish();
			} else if (page == 1) {
				stepone.setVisibility(View.VISIBLE);
				steptwo.setVisibility(View.GONE);
				stepthree.setVisibility(View.GONE);
				stepfour.setVisibility(View.GONE);
				backbtn.setVisibility(View.VISIBLE);
				closebtn.setVisibility(View.GONE);
				titletv.setText(R.string.signup_title);
				page=0;
			} else if (page == 2) {
				stepone.setVisibility(View.GONE);
				steptwo.setVisibility(View.VISIBLE);
				stepthree.setVisibility(View.GONE);
				stepfour.setVisibility(View.GONE);
				backbtn.setVisibility(View.VISIBLE);
				closebtn.setVisibility(View.GONE);
				titletv.setText(R.string.signup_title);
				page=1;
			}
			break;
		case R.id.stepone_btn:
			// A missing or empty user id opens LoginActivity and closes this screen; otherwise
			// step two opens, filled in from the stored profile.
			if(userInfo!=null&&userInfo.getId()!=null&&!userInfo.getId().equals("")){
				stepone.setVisibility(View.GONE);
				steptwo.setVisibility(View.VISIBLE);
				stepthree.setVisibility(View.GONE);
				stepfour.setVisibility(View.GONE);
				titletv.setText(R.string.signup_title);
				//补充个人信息
				nameshow.setText(userInfo.getRealName());
				sexshow.setText(userInfo.getSex());
				birthshow.setText(userInfo.getBirthday());
				areashow.setText(userInfo.getAddress());
				starshow.setText(userInfo.getSupport());
				flavorshow.setText(userInfo.getFlavor());
				cookshow.setText(userInfo.getCooking());
				page=1;
			}else{
				Intent intent=new Intent();
				intent.setClass(SignUpActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.steptwo_btn:
			// Checks run in order and stop at the first failure. The name must be present, pass
			// HttpUtil.ishaveface and be 2 to 9 characters long. Then sex, birthday, address and
			// star must be present. Flavor and cooking are checked with ishaveface only when they
			// are filled in. For example, a 10-character name fails the length test and shows the
			// name-length toast.
			nameStr=nameshow.getText().toString().trim();
			sexStr=sexshow.getText().toString().trim();
			birthStr=birthshow.getText().toString().trim();
			areaStr=areashow.getText().toString().trim();
			starStr=starshow.getText().toString().trim();
			flavorStr=flavorshow.getText().toString().trim();
			cookStr=cookshow.getText().toString().trim();
			if(nameStr==null||nameStr.equals("")){
				DialogUtil.showToast(SignUpActivity.this,"请输入名字");
			}else if(!HttpUtil.ishaveface(nameStr)){
				DialogUtil.showToast(SignUpActivity.this,getString(R.string.noface));
			}else if(nameStr.length()>1&&nameStr.length()<10){
				if(sexStr==null||sexStr.equals("")){
					DialogUtil.showToast(SignUpActivity.this,"请选择性别");
				}else if(birthStr==null||birthStr.equals("")){
					DialogUtil.showToast(SignUpActivity.this,"请选择生日");
				}else if(areaStr==null||areaStr.equals("")){
					DialogUtil.showToast(SignUpActivity.this,"请输入联系地址");
				}else if(starStr==null||starStr.equals("")){
					DialogUtil.showToast(SignUpActivity.this,"请选择支持明星");
				}else if(flavorStr!=null&&!flavorStr.equals("")&&!HttpUtil.ishaveface(flavorStr)){
					DialogUtil.showToast(SignUpActivity.this,getString(R.string.noface));
				}else if(cookStr!=null&&!cookStr.equals("")&&!HttpUtil.ishaveface(cookStr)){
					DialogUtil.showToast(SignUpActivity.this,getString(R.string.noface));
				}else{
					//上传作品
					stepone.setVisibility(View.GONE);
					steptwo.setVisibility(View.GONE);
					stepthree.setVisibility(View.VISIBLE);
					titletv.setText("上传作品参加海选！");
					stepthree.setFocusable(true);
					stepfour.setVisibility(View.GONE);
					page=2;
				}
			}else{
				DialogUtil.showToast(SignUpActivity.this,"姓名必须在2至15个字符以内");
			}
			break;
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
		case R.id.lv_sex:
			// Each picker hides the soft keyboard first, when some view has focus, before its
			// popup opens at the bottom.
			if (SignUpActivity.this.getCurrentFocus() != null)
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(SignUpActivity.this.getCurrentFocus()
					.getWindowToken(),				 
	                InputMethodManager.HIDE_NOT_ALWAYS);
			// Mode 2 is used for sex; its confirm button copies the text of entry mCurSex of mSex
			// into sexshow.
			menuWindow=new SelectPicPopupWindow(deviceWidth,deviceHeight,2,0,SignUpActivity.this);
			menuWindow.showAtLocation((View) findViewById(R.id.signuplv), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			menuWindow.sexButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					sexshow.setText(menuWindow.mSex.get(menuWindow.mCurSex).mText);
					menuWindow.dismiss();
				}
			});
			break;
		case R.id.lv_birth:
			if (SignUpActivity.this.getCurrentFocus() != null)
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(SignUpActivity.this.getCurrentFocus()
					.getWindowToken(),				 
	                InputMethodManager.HIDE_NOT_ALWAYS);
			// Mode 3 is used for the birthday; its confirm button writes menuWindow.formatDate()
			// into birthshow.
			menuWindow=new SelectPicPopupWindow(deviceWidth,deviceHeight,3,0,SignUpActivity.this);
			menuWindow.showAtLocation((View) findViewById(R.id.signuplv), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			menuWindow.birthButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					birthshow.setText(menuWindow.formatDate());
					menuWindow.dismiss();
				}
			});
			break;
		case R.id.lv_area:
			if (SignUpActivity.this.getCurrentFocus() != null)
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(SignUpActivity.this.getCurrentFocus()
					.getWindowToken(),				 
	                InputMethodManager.HIDE_NOT_ALWAYS);
			// The area is edited in UserEditDialogActivity, which gets tag area and the current
			// text. No result comes back here; onResume picks up Constants.USER_ADDRESS instead.
			Intent intent=new Intent();
			intent.putExtra("tag", "area");
			intent.putExtra("content", areashow.getText().toString());
			intent.setClass(SignUpActivity.this, UserEditDialogActivity.class);
			startActivity(intent);
			break;
		case R.id.lv_star:
			if (SignUpActivity.this.getCurrentFocus() != null)
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(SignUpActivity.this.getCurrentFocus()
					.getWindowToken(),				 
	                InputMethodManager.HIDE_NOT_ALWAYS);
			// Mode 5 shows the star wheel. starList is appended to the popup's mStar and the wheel
			// adapter is notified so that the new entries appear. If GetDataTask has not filled
			// starList, the wheel gets nothing from it.
			menuWindow=new SelectPicPopupWindow(deviceWidth,deviceHeight,5,0,SignUpActivity.this);
			menuWindow.showAtLocation((View) findViewById(R.id.signuplv), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			menuWindow.mStar.addAll(starList);
			((BaseAdapter) menuWindow.mStarWheel.getAdapter()).notifyDataSetChanged();
			menuWindow.starButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					starshow.setText(menuWindow.mStar.get(menuWindow.mCurStar).mText);
					menuWindow.dismiss();
				}
			});
			break;
		// The flavor and cooking rows need no action, because their fields are edited in place.
		case R.id.lv_flavor:
			break;
		case R.id.lv_cook:
			break;
		case R.id.stepthree_btn:
			// Step three needs a title of at least 2 characters that passes ishaveface, content
			// that passes ishaveface (no length rule), and at least one image.
			String titleStr=works_title.getText().toString().trim();
			String contentStr=works_content.getText().toString().trim();
			if(titleStr==null||titleStr.equals("")){
				DialogUtil.showToast(SignUpActivity.this,getString(R.string.uploadalert));
			}else if(!HttpUtil.ishaveface(titleStr)){
				DialogUtil.showToast(SignUpActivity.this,getString(R.string.noface));
			}else if(titleStr.length()<=1){
				DialogUtil.showToast(SignUpActivity.this,getString(R.string.uploadalert));
			}else if(!HttpUtil.ishaveface(contentStr)){
				DialogUtil.showToast(SignUpActivity.this,getString(R.string.noface));
			}else{
				if(moreImgInfoList.size() > 0){
					// 先上传图片
					showProgress(R.string.uploadstr);
					// A new MD5 list on each submit keeps a second attempt from mixing in earlier
					// results. Each image gets its own AddUserImgTask, and the one that completes
					// the set starts UploadDataTask.
					imgMd5List = new ArrayList<String>();
					imgMd5List.clear();
					for (int i = 0; i < moreImgInfoList.size(); i++) {
						ImgInfo imgInfo = moreImgInfoList.get(i);
						AddUserImgTask imgtask = new AddUserImgTask();
						imgtask.execute(imgInfo.getCropPath());;
						taskList.add(imgtask);
					}
				}else{
					//提示
					DialogUtil.showToast(SignUpActivity.this,getString(R.string.uploadalert2));
				}
			}
			break;
		case R.id.stepfour_btn:
			//分享
			showShareWorks(false, null, false);
			break;
		case R.id.leftbtn:
			// The close button acts only on the finished step.
			if(page==3){
				finish();
			}
			break;
		case R.id.rightbtn:
			showShare(false, null, false);
			break;
			
		default:
			break;
		}
	}
	
	/*
	 * 更多图片处理
	 * */
	private void handleImgMoreClick(int index){
		// An index equal to moreImgNum is the add button: it remembers the slot and opens
		// PublicUtil's picture popup, whose result returns through onActivityResult. Any other
		// index is a filled slot, and it opens a full-width preview (mode 1) with back and delete
		// buttons.
		final int mindex=index;
		if(moreImgNum==index){
			if (SignUpActivity.this.getCurrentFocus() != null)
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(SignUpActivity.this.getCurrentFocus()
					.getWindowToken(),				 
	                InputMethodManager.HIDE_NOT_ALWAYS);
			curImgView = moreImg[index];
			PublicUtil.showSelectPopup(R.id.signuplv,deviceWidth,deviceHeight,SignUpActivity.this);
		}else{
			menuWindow=new SelectPicPopupWindow(deviceWidth,deviceHeight,1,0,SignUpActivity.this);
			menuWindow.showAtLocation((View) findViewById(R.id.signuplv), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			showToastImgView(menuWindow.bigimage, moreImgInfoList.get(index).getCropPath());
			menuWindow.backbtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					menuWindow.dismiss();
				}
			});
			menuWindow.deletebtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Delete removes the entry at the captured index, then redraws all eight slots
					// from the shorter list so that later images shift down by one. Example: with
					// three images, deleting index 1 leaves two; slots 0 and 1 show them, slot 2
					// becomes the visible add button, and slots 3 to 7 are hidden.
					moreImgInfoList.remove(mindex);
					for(int i=0;i<moreImg.length;i++){
						if(moreImgInfoList.size()>i){
							ImgInfo tempimg = moreImgInfoList.get(i);
							PublicUtil.showPicOnImgView(moreImg[i], tempimg.getCropPath());
							moreImg[i].setVisibility(View.VISIBLE);
						}else{
							moreImg[i].setVisibility(View.GONE);
							moreImg[i].setImageBitmap(null);
							moreImg[i].setBackgroundResource(R.drawable.add_image_btn);
						}
					}
					moreImgNum=moreImgInfoList.size();
					if(moreImgNum<8){
						moreImg[moreImgNum].setVisibility(View.VISIBLE);
					}
					menuWindow.dismiss();
				}
			});
		}
	}
	
	/**
	 * Only RESULT_OK is handled, so a cancelled pick, photo or crop changes nothing. Requests 0
	 * and 1 pass the gallery Uri, or the camera file in PublicUtil.cerPath, to
	 * PublicUtil.startActionCrop, and request 3 receives the crop.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				PublicUtil.startActionCrop(SignUpActivity.this, data.getData(),5,5);// 选图后裁剪
				break;
			case 1:
				PublicUtil.startActionCrop(SignUpActivity.this, Uri.fromFile(PublicUtil.cerPath),5,5);// 拍照后裁剪
				break;
			case 3:
				// 裁剪成功后
				if(curImgView==null){
					curImgView=moreImg[moreImgNum];	
				}
				moreImgInfoList.add(PublicUtil.curImgInfo);
				moreImgNum++;
				if(moreImgNum<8){
					moreImg[moreImgNum].setVisibility(View.VISIBLE);	
				}
				PublicUtil.showPicOnImgView(curImgView, PublicUtil.curImgInfo.getCropPath());
				break;
			}
		}
	}
	
	/**
	 * Decodes the image through ImageUtil sampled for 100 by 100 and sizes the view to a square as
	 * wide as the screen, changing the view's existing layout params in place.
	 */
	private void showToastImgView(ImageView iv,String path) {
		iv.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams para;
		para = iv.getLayoutParams();
		Bitmap pic = ImageUtil.decodeSampledBitmap(path, 100, 100);
		para.width = deviceWidth;
		para.height = deviceWidth;
		iv.setLayoutParams(para);
		iv.setImageBitmap(pic);
	}
	
	/**
	 * @param silent
	 *            是否不跟编辑页面，这里选择false代表跟编辑页面
	 * @param platform
	 *            指定的分享平台
	 * @param captureView
	 *            是否使用从屏幕截图
	 */
	@SuppressWarnings("unused")
	private void showShare(boolean silent, final String platform, boolean captureView) {
		// Builds a OnekeyShare dialog for the app link in Constants.USER_SHAREDOWN. customText is
		// a fixed null, so the text comes from sharecontent2, and the icon URL is used unless
		// captureView is true. theme is fixed to classic, so the CLASSIC branch is the one taken.
		// The only caller passes silent false and no platform, so the user picks a platform in the
		// dialog.
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(getString(R.string.app_name));
		oks.setTitleUrl(Constants.USER_SHAREDOWN);
		final String customText = null;
		if (customText != null) {
			oks.setText(customText);
		} else if (getString(R.string.sharecontent2) != null) {
			oks.setText(getString(R.string.sharecontent2));
		}

		if (!captureView) {
			oks.setImageUrl(Constants.URL_ICON);
		}
		oks.setUrl(Constants.USER_SHAREDOWN);
		oks.setFilePath(Constants.URL_SDCARD);
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(Constants.USER_SHAREDOWN);
		oks.setVenueName(getString(R.string.app_name));
		oks.setVenueDescription(getString(R.string.share));
		// Fixed coordinates attached to every share.
		oks.setLatitude(23.056082f);
		oks.setLongitude(113.38571f);
		oks.setSilent(silent);
		oks.setShareFromQQAuthSupport(Constants.shareFromQQLogin);
		String theme = "classic";
		if (OnekeyShareTheme.SKYBLUE.toString().toLowerCase().equals(theme)) {
			oks.setTheme(OnekeyShareTheme.SKYBLUE);
		} else {
			oks.setTheme(OnekeyShareTheme.CLASSIC);
		}
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.show(this);
	}
	
	@SuppressWarnings("unused")
	private void showShareWorks(boolean silent, final String platform, boolean captureView) {
		// Same dialog as showShare, except that the title, link and site URLs are shareurl from
		// UploadDataTask and the text comes from sharecontent.
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(getString(R.string.app_name));
		oks.setTitleUrl(shareurl);
		final String customText = null;
		if (customText != null) {
			oks.setText(customText);
		} else if (getString(R.string.sharecontent) != null) {
			oks.setText(getString(R.string.sharecontent));
		}

		if (!captureView) {
			oks.setImageUrl(Constants.URL_ICON);
		}
		oks.setUrl(shareurl);
		oks.setFilePath(Constants.URL_SDCARD);
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(shareurl);
		oks.setVenueName(getString(R.string.app_name));
		oks.setVenueDescription(getString(R.string.share));
		oks.setLatitude(23.056082f);
		oks.setLongitude(113.38571f);
		oks.setSilent(silent);
		oks.setShareFromQQAuthSupport(Constants.shareFromQQLogin);
		String theme = "classic";
		if (OnekeyShareTheme.SKYBLUE.toString().toLowerCase().equals(theme)) {
			oks.setTheme(OnekeyShareTheme.SKYBLUE);
		} else {
			oks.setTheme(OnekeyShareTheme.CLASSIC);
		}
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.show(this);
	}
	
	/**
	 * Uploads one cropped image file with HttpUtil.uploadZimg and reads its MD5 from the reply
	 * text. The result is true with md5 set, false when the reply lacks the success phrase or the
	 * MD5 marker, and null when no reply came back.
	 */
	private class AddUserImgTask extends AsyncTask<Object, Void, Boolean> {

		String md5;
		String resp;
		String imgPath;
		int errCode;

		@Override
		protected Boolean doInBackground(Object... params) {
			imgPath = (String) params[0];
			File imgFile = new File(imgPath);
			Boolean isSucc = null;
			if (imgFile != null) {
				resp = HttpUtil.uploadZimg(imgFile);
			}
			if (resp != null) {
				if (resp.contains("Image upload successfully!")) {
					isSucc = true;
					int md5Index = resp.indexOf("MD5");
					if (md5Index == -1) {
						isSucc = false;
					} else {
						// Takes the 32 characters that start 5 past the marker; for example, with
						// the marker at index 40, md5 is the substring from 45 to 77.
						md5 = resp.substring(md5Index + 5, md5Index + 5 + 32);
					}
				} else {
					isSucc = false;
				}
			} else {
				isSucc = null;
			}
			return isSucc;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// Null and false both count as failure. Each success appends its MD5, and the success
			// that makes the MD5 count equal the image count starts UploadDataTask, so the post
			// waits for every image. A failure closes the dialog and shows a toast; the other
			// tasks keep running, but with one MD5 missing the counts never match and no post is
			// made.
			if (success != null && success) {
				imgMd5List.add(md5);
				if(moreImgInfoList.size()==imgMd5List.size()){
					UploadDataTask img = new UploadDataTask();
					img.execute();
					taskList.add(img);
				}
			} else {
				dismissProgress();
				if (errCode == 404) {
					DialogUtil.showToast(SignUpActivity.this, "该用户不存在");
				} else {
					DialogUtil.showToast(SignUpActivity.this, "发布失败,请检查网络");
				}
			}
		}
	}
	
	/**
	 * A first back press steps back the same way backbtn does and closes the screen on steps 0 and
	 * 3. That press returns true, so the default back handling does not run. Repeated presses and
	 * other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (page == 0) {
				finish();
			} else if (page == 1) {
				stepone.setVisibility(View.VISIBLE);
				steptwo.setVisibility(View.GONE);
				stepthree.setVisibility(View.GONE);
				stepfour.setVisibility(View.GONE);
				backbtn.setVisibility(View.VISIBLE);
				closebtn.setVisibility(View.GONE);
				titletv.setText(R.string.signup_title);
				page=0;
			} else if (page == 2) {
				stepone.setVisibility(View.GONE);
				steptwo.setVisibility(View.VISIBLE);
				stepthree.setVisibility(View.GONE);
				stepfour.setVisibility(View.GONE);
				backbtn.setVisibility(View.VISIBLE);
				closebtn.setVisibility(View.GONE);
				titletv.setText(R.string.signup_title);
				page=1;
			}else if (page == 3) {
				finish();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/* 动画弹窗口 */

	protected void createProgress() {
		// Progress dialog that the back key cannot cancel.
		createProgress(false);
	}

	/**
	 * canBack decides whether the back key cancels the dialog, while a touch outside it always
	 * cancels it.
	 */
	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(SignUpActivity.this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Same dialog type, but a touch outside does not cancel it.
	 */
	protected void createAlasProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(SignUpActivity.this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 
	 * @param resId
	 *            显示的消息资源ID
	 */
	protected void showProgress(int resId) {
		// Type 1 with back disabled; the type takes effect only if no dialog exists yet.
		showProgress(1, resId, false);
	}

	/**
	 * 
	 * @param resId
	 *            显示的消息资源ID
	 */
	protected void showAlasProgress(int resId) {
		// Type 2, which creates the dialog through createAlasProgress when none exists yet.
		showProgress(2, resId, false);
	}

	/**
	 * 
	 * @param resId
	 *            显示的消息资源ID
	 * @param canBack
	 */
	protected void showProgress(int type, int resId, boolean canBack) {
		// Any dialog on screen is hidden first, then one dialog instance is reused. type and
		// canBack matter only on the call that creates it, so a later call with the other type
		// still gets the first dialog. An empty resource string shows nothing.
		dismissProgress();
		if (mProgressDialog == null) {
			if (type == 1) {
				createProgress(canBack);
			} else {
				createAlasProgress(canBack);
			}
		}
		String toShow = getResources().getString(resId);
		if (!ValidateHelper.isEmpty(toShow)) {
			mProgressDialog.setShowMsg(toShow);
			if(!isStop){
				mProgressDialog.show();
			}	
		}
	}

	/**
	 * Hides the dialog only when it exists and is showing, so repeated calls from several tasks do
	 * nothing extra.
	 */
	protected void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Callbacks attach only to a dialog that exists; a call made before the first showProgress has
	 * no effect.
	 */
	protected void setProgressShowCallback(Runnable task) {
		if (mProgressDialog != null) {
			mProgressDialog.setShowTask(task);
		}
	}

	protected void setProgressDismissCallback(Runnable task) {
		if (mProgressDialog != null) {
			mProgressDialog.setDismissTask(task);
		}
	}

	/**
	 * True while a progress dialog is on screen.
	 */
	public boolean isshow() {
		return mProgressDialog != null && mProgressDialog.isShowing();
	}
}
