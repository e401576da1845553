/*
 * Shows one star whose fan corps is still being formed, with its current member count, and lets a
 * logged-in user join that corps or share it. The star comes from the launching intent's "star"
 * extra, and the user comes from PersistHelper. A join click runs StandStarTask in the background,
 * which sends a follow request. On success it turns the button into the joined state and bumps the
 * local member count. When the count reaches 30, a dialog chosen by the response's "isck" flag can
 * lead on to StarCorpsActivity. The back button and the back key both return to
 * SearchCorpsActivity and close this screen.
 */
package com.sybevex.starkitchensink.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.HttpUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.vo.StarInfo;
import com.sybevex.starkitchensink.vo.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the corps screen, the class carries its own progress-dialog helpers, which StandStarTask
 * uses to show and hide a loading indicator around the join request.
 */
public class AddCorpsActivity extends BaseActivity {
	private ArrayList<AsyncTask> taskList = null;
	private ImageButton backbtn,sharebtn;
	private TextView titletv;
	private TextView steptwo_title,steptwotxt1,steptwotxt2,steptwotxt3;
	private ImageView steptwoview1,steptwoview2,steptwoview4,steptwoview5;
	private Button steptwoview3;
	private Button steptwobtn1,steptwobtn2;
	/**
	 * Static, so each call to setData overwrites it for every instance; initParams reads it to
	 * size the corps icon.
	 */
	public static int deviceWidth;
	
	private UserInfo userInfo;
	private StarInfo starInfo;
	private LayoutInflater myInflater;
	
	private int colorred,colorgray;
	public RelativeLayout.LayoutParams relalpcorps;
	public LinearLayout.LayoutParams relalpdian;
	/**
	 * Created lazily by showProgress and then reused for later loading messages.
	 */
	protected CustomProgressDialog mProgressDialog;//加载动画
    class ViewHolder {
        ImageView main_img;
        ImageView main_bg;
        
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcorps);
		
		colorred = getResources().getColor(R.color.title_bgcolor);
		colorgray = getResources().getColor(R.color.btngray);

		// The 20000 ms connect and read timeouts apply to share requests; ShareSDK is stopped
		// again in onDestroy.
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(20000);
		ShareSDK.setReadTimeout(20000);
		
		setData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Cancels with interruption, so a running request may stop before it delivers a result.
		if (taskList != null) {
			for (int i = 0; i < taskList.size(); i++) {
				taskList.get(i).cancel(true);//取消后台进程调用
			}
		}
	}
	
	/**
	 * The order matters: deviceWidth must be set before initParams, views must exist before
	 * initListener binds them, and initData needs both starInfo and the views.
	 */
	public void setData(){
		myInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		deviceWidth = getResources().getDisplayMetrics().widthPixels;//得到设备宽度
		userInfo = PersistHelper.readUserInfo(this);
		// Assumes the intent always carries a "star" extra; without extras, getExtras() returns
		// null and the screen fails here.
		starInfo = (StarInfo)getIntent().getExtras().get("star");
		
		initParams();
		initView();
		initListener();
		initData();
	}
	
	public void initView(){
		backbtn = (ImageButton) findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		sharebtn = (ImageButton) findViewById(R.id.rightbtn);
		sharebtn.setBackgroundResource(R.drawable.share_btn);
		titletv = (TextView) findViewById(R.id.titletv);
		backbtn.setVisibility(View.VISIBLE);
		
		titletv.setText(R.string.addcorps_title);
		steptwo_title = (TextView) findViewById(R.id.steptwo_title);
		steptwoview5 = (ImageView) findViewById(R.id.steptwoview5);
		steptwoview1 = (ImageView) findViewById(R.id.steptwoview1);
		steptwoview2 = (ImageView) findViewById(R.id.steptwoview2);
		steptwoview3 = (Button) findViewById(R.id.steptwoview3);
		steptwoview4 = (ImageView) findViewById(R.id.steptwoview4);
		steptwotxt1 = (TextView) findViewById(R.id.steptwotxt1);
		steptwotxt2 = (TextView) findViewById(R.id.steptwotxt2);
		steptwotxt3 = (TextView) findViewById(R.id.steptwotxt3);
		steptwobtn1 = (Button) findViewById(R.id.steptwo_btn1);
		steptwobtn2 = (Button) findViewById(R.id.steptwo_btn2);
		steptwoview5 = (ImageView) findViewById(R.id.steptwoview5);
	}
	public void initParams(){
		// Integer arithmetic gives a square one tenth of the screen width, e.g. 1080 px gives
		// 1080*4/40 = 108 px per side.
		relalpcorps = new RelativeLayout.LayoutParams(deviceWidth*4/40, deviceWidth*4/40);
		relalpdian = new LinearLayout.LayoutParams(70,70);
	}
	
	public void initData(){
		// Hides any open soft keyboard before filling in the star details.
		if (getCurrentFocus() != null)
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		steptwo_title.setText("明星\""+starInfo.getSe_name()+"\"正在创建中");
		steptwoview3.setText(starInfo.getCt()+"");
		// An "isat" value of "1" means the user already belongs to the corps; the button tag
		// "delete" or "add" records that state for the click handler.
		if (starInfo.getIsat()!=null&&starInfo.getIsat().equals("1")) {
			steptwobtn1.setText("已加入");
			steptwobtn1.setTag("delete");
			steptwobtn1.setBackgroundResource(R.drawable.gray_btn);
		} else {
			steptwobtn1.setText("加入");
			steptwobtn1.setTag("add");
			steptwobtn1.setBackgroundResource(R.drawable.red_btn);
		}
		steptwotxt2.setTextColor(getResources().getColor(R.color.title_bgcolor));
	}

	public void initListener(){
		backbtn.setOnClickListener(myClickListener);
		sharebtn.setOnClickListener(myClickListener);
		steptwobtn1.setOnClickListener(myClickListener);
		steptwobtn2.setOnClickListener(myClickListener);
	}
	
	/**
	 * Handles the back, share, join and second share buttons by view id; the second step button
	 * opens the same share dialog as the title bar button.
	 */
	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.leftbtn:
				 Intent in1 = new Intent();
	        	 in1.setClass(AddCorpsActivity.this, SearchCorpsActivity.class);
	        	 startActivity(in1);
				 finish();
				break;
			case R.id.rightbtn:
				showShare(false,null,false);
				break;
			case R.id.steptwo_btn1:
				// Users without a stored id are sent to login, and this screen closes instead of
				// joining.
				if (userInfo == null || userInfo.getId() == null || userInfo.getId().equals("")) {
					Intent intent = new Intent();
					intent.setClass(AddCorpsActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				}
				// Only the "add" tag starts a request, so clicking an already-joined button does
				// nothing.
				if (view != null && view.getTag() != null && view.getTag().equals("add")) {
					showProgress(R.string.loading_text2);
					new StandStarTask().execute();
				}
				break;
			case R.id.steptwo_btn2:
				showShare(false,null,false);
				break;
			}
		}
	};
	
	private class StandStarTask extends AsyncTask<Void, Void, String> {

		/**
		 * Stays empty if the request throws, so onPostExecute then skips parsing and only hides
		 * the progress dialog.
		 */
		private String resultStr = "";

		@Override
		protected String doInBackground(Void... params) {

			try {
				// 申请明星
				resultStr = HttpUtil.getRequest(Constants.URL_USER_ADDFOLLOW + "&atUser=" + userInfo.getId() + "&atMId=" + starInfo.getId() + "&atType=2");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Expects a JSON body whose "attributes" field is itself a JSON string holding
			// "returnCode" and, optionally, "isck".
			if (result != null && !result.equals("")) {
				 try {
					 JSONObject json = new JSONObject(result);
					 JSONObject jsonatt = new JSONObject(json.getString("attributes"));
					// A substring test, so any returnCode containing "200" counts as success.
					if (jsonatt.getString("returnCode").contains("200")) {
						steptwobtn1.setText("已加入");
						steptwobtn1.setTag("delete");
						steptwobtn1.setBackgroundResource(R.drawable.gray_btn);
						int ct = 0;
						// An empty or missing count counts as 0, so the first join shows 1; e.g.
						// "29" becomes 30.
						if(starInfo.getCt()!=null&&!starInfo.getCt().equals(""))
							ct = Integer.parseInt(starInfo.getCt());
						starInfo.setCt((++ct)+"");
						steptwoview3.setText(starInfo.getCt()+"");
						// At exactly 30 members the success toast is dropped, because the
						// milestone dialog below can take its place.
						if(ct!=30)
						DialogUtil.showToast(AddCorpsActivity.this, "加入战队成功");
						// The milestone dialog needs both a count of 30 and an "isck" flag in the
						// response; without the flag no dialog appears.
						if(jsonatt.has("isck")){
							int isck = jsonatt.getInt("isck");
						if(ct==30){
							// 成功提示
							if(isck==1){
								// The returned list holds the dialog, then its cancel view, which
								// is hidden, then its confirm view; with isck 1 confirming opens
								// the star's corps page, while any other isck shows only a
								// closable notice.
								final List<Object> list = DialogUtil.showAddCoprsDialog(AddCorpsActivity.this,
										R.string.addcorps_str16, R.string.cancle, R.string.addcorps_str17);
								((View) list.get(1)).setVisibility(View.GONE);
								((View) list.get(2)).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										((AlertDialog) list.get(0)).cancel();
										// Waits DialogUtil.stayTime after closing the dialog
										// before moving to StarCorpsActivity with the star id and
										// finishing this screen.
										Handler handler2 = new Handler();
										handler2.postDelayed(new Runnable() {
											@Override
											public void run() {
												Intent intent = new Intent();
												intent.putExtra("starid", starInfo.getId());
												intent.setClass(AddCorpsActivity.this, StarCorpsActivity.class);
												startActivity(intent);
												AddCorpsActivity.this.finish();
											}
										}, DialogUtil.stayTime);
									}
								});
							}else{
								// 不能申请为官方战队提示
								final List<Object> list = DialogUtil.showAddCoprsDialog(AddCorpsActivity.this,
										R.string.addcorps_str18, R.string.cancle, R.string.addcorps_str19);
								((View) list.get(1)).setVisibility(View.GONE);
								((View) list.get(2)).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										((AlertDialog) list.get(0)).cancel();
									}
								});
							}
							}
						}
					} else {
						// Any returnCode without "200" keeps the button in its "add" state so the
						// user can try again.
						DialogUtil.showToast(AddCorpsActivity.this, "加入战队失败");
					}
				 }catch (JSONException e) {
					e.printStackTrace();

					DialogUtil.showToast(AddCorpsActivity.this, getString(R.string.error405));
				}
			}
			// Runs after every outcome, including an empty result or a JSON error, so the loading
			// dialog always closes.
			dismissProgress();
		}
	}
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	// 一键分享
	private void showShare(boolean silent, String platform, boolean captureView) {
		// Builds a share dialog whose title, link and site point at the download page; the text
		// names the star.
		OnekeyShare oks = new OnekeyShare();

		oks.setTitle(getString(R.string.app_name));
		oks.setTitleUrl(Constants.USER_SHAREDOWN);

		String text=null;
		// 分享文本
		if (text != null) {
			oks.setText(text);
		} else {
			// The share text comes from R.string.sharecorps formatted with the star's name,
			// because the local text is always null here.
			if (getString(R.string.sharecorps, starInfo.getSe_name()) != null)//分享默认文本
				oks.setText(getString(R.string.sharecorps, starInfo.getSe_name()));
		}
		// Callers pass captureView as false, so the app icon URL is used as the share image.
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
		// latitude是纬度信息
		oks.setLatitude(23.056082f);
		// longitude是经度信息
		oks.setLongitude(113.38571f);
		// 是否直接分享
		oks.setSilent(silent);
		oks.setShareFromQQAuthSupport(Constants.shareFromQQLogin);

		String theme ="classic";
		if (OnekeyShareTheme.SKYBLUE.toString().toLowerCase().equals(theme)) {
			oks.setTheme(OnekeyShareTheme.SKYBLUE);
		}else{
			oks.setTheme(OnekeyShareTheme.CLASSIC);
		}

		// A null platform leaves the choice of target to the user in the share dialog.
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		
		oks.show(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isover = false;
		// Only the first back event navigates; held-key repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent in1 = new Intent();
			in1.setClass(AddCorpsActivity.this, SearchCorpsActivity.class);
			startActivity(in1);
			finish();
			isover = true;

		} else {
			isover = super.onKeyDown(keyCode, event);
		}
		return isover;
	}
	
	protected void createProgress() {
		createProgress(false);
	}
	
	/**
	 * The progress dialog can always be closed by an outside touch; canBack controls only the back
	 * key.
	 */
	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Sets only outside-touch cancelling, turning it off.
	 */
	protected void createAlasProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}
	
	protected void showProgress(int resId) {
		showProgress(1, resId, false);
	}
	
	protected void showAlasProgress(int resId) {
		showProgress(2, resId, false);
	}
	
	private boolean isStop = false;
	
	/**
	 * Any visible dialog is hidden first; type and canBack take effect only when no dialog exists
	 * yet, because later calls reuse it.
	 */
	protected void showProgress(int type, int resId, boolean canBack) {
		dismissProgress();
		if (mProgressDialog == null) {
			if (1 == type)
				createProgress(canBack);
			else
				createAlasProgress(canBack);
		}
		String toShow = getResources().getString(resId);
		// An empty message leaves the dialog hidden.
		if (!ValidateHelper.isEmpty(toShow)) {
			mProgressDialog.setShowMsg(toShow);
			if (!isStop)
				mProgressDialog.show();
		}
	}
	
	protected void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	protected void setProgressShowCallback(Runnable task) {
		if (mProgressDialog != null)
			mProgressDialog.setShowTask(task);
	}
	
	protected void setProgressDismissCallback(Runnable task) {
		if (mProgressDialog != null)
			mProgressDialog.setDismissTask(task);
	}
	
	/**
	 * True only while a progress dialog exists and is on screen.
	 */
	public boolean isshow() {
		if (mProgressDialog == null || !mProgressDialog.isShowing())
			return false;
		else
			return true;
	}
}
