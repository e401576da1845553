/*
 * Settings screen: it loads the saved user record, shows its push flag as a two-state image and
 * sends each row tap to an action. Toggling push or confirming logout starts ChangeUserTask, which
 * posts a user update and, when the reply carries a non-empty "obj", either flags a refresh or
 * clears the stored user and opens login. Clearing runs ClearDataTask off the main thread. The
 * update check fetches a version record, compares it with the installed versionCode, downloads the
 * package on a thread once the user confirms, and hands it to the installer only if its signature
 * matches the installed app. One shared progress dialog covers the network and cleaning tasks, and
 * each task closes it in onPostExecute.
 */
package com.sybevex.starkitchensink.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DataCleanManager;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.HttpUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.PublicUtil;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.vo.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity{
	private ImageButton backbtn;
	private TextView titletv;
	private RelativeLayout lvAppUpdate,lvClear,lvBlacklist,lvPush,lvTryst,lv_exit;
	private ImageView pushchange,trystchange;
	private AlertDialog.Builder builderabout,builderhelp;
	private Dialog dialog_about,dialog_help;
	private RelativeLayout.LayoutParams aboutBg, helpBg;
	/**
	 * Screen size in pixels, filled in initView and used only to size the about and help layout
	 * params.
	 */
	private int screenWidth = 0;
	private int screenHeigh = 0;
	/**
	 * The download loop stops when this is true; it is reset to false before each download and set
	 * to true once the finished file has gone to update().
	 */
	private boolean cancelUpdate = false;
	/**
	 * The download thread and update() both build the package path from this folder plus
	 * "starkitchen.apk", so the two must agree.
	 */
	private String sdpath = Environment.getExternalStorageDirectory() + "/download";
	private ProgressDialog pBar = null;
	private int progress;
	private UserInfo userInfo;
	/**
	 * Installed version code, read in AppUpdateDataTask just before it is compared with the
	 * server's code.
	 */
	private int verCode=0;
	protected CustomProgressDialog mProgressDialog;
	/**
	 * strApkUrl, appVersion and versionname are filled by AppUpdateDataTask before
	 * doNewVersionUpdate and the download thread read them.
	 */
	private String strApkUrl="";
	private int appVersion=0;
	private String versionname="";
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting); 
		// May be null. initView then shows push as on, and ChangeUserTask's getId call throws
		// inside its try, which yields the error toast.
		userInfo=PersistHelper.readUserInfo(SettingActivity.this);	
		// initView must run first, because initListener attaches handlers to the views it looks
		// up.
		setData();
	}

	public void setData()
	{
		initView();
		initListener();
	}
	
	public void initView()
	{
		pushchange=(ImageView)findViewById(R.id.pushchange);
		trystchange=(ImageView)findViewById(R.id.trystchange);
		lv_exit=(RelativeLayout)findViewById(R.id.lv_exit);
		// The tag holds the push state as "0" or "1", and ChangeUserTask sends it to the server
		// unchanged.
		pushchange.setTag("0");
		pushchange.setBackgroundResource(R.drawable.check_default);
		trystchange.setTag("0");
		trystchange.setBackgroundResource(R.drawable.check_default);
		
		lvAppUpdate = (RelativeLayout) findViewById(R.id.lv_appupdate);
		lvClear=(RelativeLayout)findViewById(R.id.lv_clear);
		backbtn=(ImageButton)findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		titletv=(TextView)findViewById(R.id.titletv);
		backbtn.setVisibility(View.VISIBLE);
		titletv.setText(R.string.set_title);
				
		lvBlacklist=(RelativeLayout)findViewById(R.id.lv_blacklist);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;
		// Width and height are multiplied before dividing, so a 720x1280 screen gives 550x900.
		aboutBg=new RelativeLayout.LayoutParams(screenWidth*55/72,screenHeigh*45/64);
		helpBg=new RelativeLayout.LayoutParams(screenWidth*55/72,screenHeigh*45/64);
		
		// Push shows as on when there is no user, no flag, or a flag of "1"; any other value shows
		// it as off.
		if(userInfo==null||userInfo.getIsPush()==null||userInfo.getIsPush().equals("1"))
		{
			pushchange.setTag("1");
			pushchange.setBackgroundResource(R.drawable.check_pressed);
		}
		else
		{
			pushchange.setTag("0");
			pushchange.setBackgroundResource(R.drawable.check_default);
		}
		// The update row is hidden.
		lvAppUpdate.setVisibility(View.GONE);
	}
		
	/**
	 * 初始化事件
	 */
	public void initListener()
	{
		backbtn.setOnClickListener(onClickListener);	
		pushchange.setOnClickListener(onClickListener);
		lvAppUpdate.setOnClickListener(onClickListener);
		lvClear.setOnClickListener(onClickListener);
		lv_exit.setOnClickListener(onClickListener);
		lvBlacklist.setOnClickListener(onClickListener);
	}
	
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The keyboard is hidden before any tap is handled.
			hint_keyboard(v);// 收起键盘
			switch (v.getId()) {
			case R.id.leftbtn:
					finish();
					break;
			case R.id.pushchange:
					// Tag and image are flipped before the request, so the task reads and sends
					// the new state.
					if (pushchange.getTag() == "1"  ) {
						pushchange.setTag("0");
						pushchange.setBackgroundResource(R.drawable.check_default);
					} else {
						pushchange.setTag("1");
						pushchange.setBackgroundResource(R.drawable.check_pressed);
					}
					showProgress(R.string.loading_text);
					new ChangeUserTask().execute("0");
					break;
			case R.id.lv_blacklist:
					Intent intent=new Intent();
					intent.setClass(SettingActivity.this, BlackListActivity.class);
					startActivity(intent);
					break;
			case R.id.lv_appupdate:
				if(PublicUtil.NetWorkStatus(SettingActivity.this))
				{
					showProgress(R.string.loading_text);
				    AppUpdateDataTask appUpdateTask=new AppUpdateDataTask();
					appUpdateTask.execute();
				}
					break;
			// The code uses the returned list as: index 0 the dialog, index 1 the cancel view,
			// index 2 the confirm view.
			case R.id.lv_clear:
					final List<Object> list=DialogUtil.showTwoButtonDialog(SettingActivity.this, R.string.clearntitle, R.string.cancle, R.string.sure);
					((View)list.get(1)).setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							((AlertDialog)list.get(0)).cancel();
						}	
					});	
					((View)list.get(2)).setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							((AlertDialog)list.get(0)).cancel();
							showProgress(R.string.clearstr);
							ClearDataTask task=new ClearDataTask();
							task.execute();
						}	
					});
					break;
			case R.id.lv_exit:
				     // Logout asks for confirmation, then sends type "1", which clears baiduId on
				     // the server.
				     final List<Object> list1=DialogUtil.showTwoButtonDialog(SettingActivity.this, R.string.zhuxiao_title, R.string.cancle, R.string.sure);
					((View)list1.get(1)).setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							((AlertDialog)list1.get(0)).cancel();
						}	
					});	
					((View)list1.get(2)).setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							((AlertDialog)list1.get(0)).cancel();
							showProgress(R.string.loading_text);
							new ChangeUserTask().execute("1");
						}	
					});
					break;
			default:
					break;
			}
		}
	};
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
	}
	
	
	
	/**
	 * Two-item chooser: item 0 copies a fixed number to the clipboard, and any other item starts a
	 * CALL intent to Constants.COMPANY_PHONE.
	 */
	private void contact() {
		final String str[] = {"复制客服QQ: 12345678", "拨打客服电话"};
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
		builder.setIcon(R.drawable.icon);
		builder.setItems(str, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText("12345678");
				} else {
					Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel: " +  Constants.COMPANY_PHONE));
					startActivity(intent);
				}
			}
		});
        builder.show();
	}
	
	
	private void hint_keyboard(View v){
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	
	/**
	 * Only the first back press (repeat count 0) finishes the screen and is consumed; held-key
	 * repeats and other keys go to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();  
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 系统内方法，获得版本号
	 */
	public static int getVerCode(Context mContext){ 
	    // Stays -1 when the package name is not found, so any non-negative server code counts as
	    // newer.
	    int verCode = -1; 
	    try { 
		  verCode = mContext.getPackageManager().getPackageInfo("com.sybevex.starkitchensink", 0).versionCode; 
		} catch (PackageManager.NameNotFoundException e) { 
		}
	      return verCode; 
	}
		
	/**
	 * 版本更新
	 */
	private void doNewVersionUpdate()
	{
		// The message is the content2 text, then the version name and " , ", then the content3
		// text.
		String content="";
        content += getText(com.sybevex.starkitchensink.R.string.updateapk_content2).toString();
        content += versionname  + " , ";
        content += getText(com.sybevex.starkitchensink.R.string.updateapk_content3).toString();
        final List<Object> list=DialogUtil.showContentDialog(SettingActivity.this, content, com.sybevex.starkitchensink.R.string.updateapk_no, com.sybevex.starkitchensink.R.string.updateapk_yes);
        ((View)list.get(1)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				((AlertDialog)list.get(0)).cancel();
			}	
		});	
		((View)list.get(2)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				((AlertDialog)list.get(0)).cancel();
				// On confirm, with network available, a fresh horizontal 0-100 dialog is built and
				// cancelUpdate is cleared before the download starts.
				if(PublicUtil.NetWorkStatus(SettingActivity.this))
				{
					pBar = new ProgressDialog(SettingActivity.this);
			        progress = 0;
			        pBar.setCanceledOnTouchOutside(false);
			        pBar.setTitle("正在下载");
			        pBar.setMessage("请稍候...");
			        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			        pBar.setMax(100);
			        pBar.setProgress(0);
			        cancelUpdate = false;
					downFile(strApkUrl);
				}
			}	
		});
	}
	
	/**
	 * 执行下载
	 */
	public void downFile(final String url) {
		
		// The dialog is shown on the calling thread; the worker thread then reads strApkUrl
		// itself.
		pBar.show();
		new downloadApkThread().start();
	}
	
	
	
	/**
	 * 开启线程下载安装包
	 */
	private class downloadApkThread extends Thread{
	    	/**
	    	 * Does nothing unless external storage is mounted. It streams the response into the
	    	 * fixed file in 1024-byte reads and updates pBar as it goes.
	    	 */
	    	@Override
			public void run() {
				try {
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						URL url = new URL(strApkUrl);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.connect();
						// Length comes from the response header; progress is count / length * 100,
						// so 51200 of 102400 bytes gives 50.
						int length = conn.getContentLength();
						InputStream is = conn.getInputStream();
						File file = new File(sdpath);
						if (!file.exists()) {
							file.mkdir();
						}
						// A fixed name, so each download overwrites the previous file.
						String apkFile = sdpath + "/" + "starkitchen.apk";
						File ApkFile = new File(apkFile);
						FileOutputStream fos = new FileOutputStream(ApkFile);
						int count = 0;
						byte[] buf = new byte[1024];
						// The loop ends when read returns 0 or less: the streams are closed,
						// update() checks and launches the package, and cancelUpdate is set.
						while (true) {
							int numread = is.read(buf);
							count += numread;
							progress = (int) (((float) count / length) * 100);
							pBar.setProgress(progress);
							if (numread <= 0) {
								// 下载完成通知安装
								pBar.cancel();
								fos.close();
								is.close();
								update();
								cancelUpdate = true;
								break;
							}
							fos.write(buf, 0, numread);
							 if (cancelUpdate == true) break;
						}
						fos.close();
						is.close();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    };

   /**
	 * 调用安装
	 */
	private void update() {
		// A package that fails the signature check is deleted and the installer is not started.
		File apk = new File(sdpath,	"starkitchen.apk");
		if (!isSignedAsInstalledApp(apk)) {
			apk.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Returns false if the archive can't be parsed, has no signatures, or declares a different
	 * package name. It returns true only when the installed app's signature array equals the
	 * archive's, element by element.
	 */
	private boolean isSignedAsInstalledApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	
	/**
	 * While true, showProgress sets the message but does not show the dialog.
	 */
	private boolean isStop=false;
	
	protected void createProgress() {
		createProgress(false);
	}

	/**
	 * canBack decides whether the back key cancels; touching outside always dismisses this dialog.
	 */
	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * canBack is not applied here, and touching outside does not dismiss the dialog.
	 */
	protected void createAlasProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	protected void showProgress(int resId) {
		showProgress(1,resId, false);
	}

	protected void showAlasProgress(int resId) {
		showProgress(2,resId, false); 
	}

	/**
	 * Only the first call creates the dialog, so type and canBack take effect only then; later
	 * calls reuse it with a new message. An empty resource string shows nothing.
	 */
	protected void showProgress(int type,int resId, boolean canBack) {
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
			if(!isStop)
			{
				mProgressDialog.show();
			}
		}
	}

	protected void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * These callbacks attach only if the dialog already exists, so set them after the first
	 * showProgress.
	 */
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
	
	public boolean isshow()
    {
    	return mProgressDialog!=null&&mProgressDialog.isShowing();
    }
    
    /**
     * Runs a GET to Constants.APPUPDATE in the background. Any exception leaves resultStr null,
     * which gives the "no data" toast.
     */
    private class AppUpdateDataTask extends AsyncTask<Void,Void,String>{
		private String resultStr;
		@Override
		protected String doInBackground(Void... params) {
			try {
				resultStr=HttpUtil.getRequest(Constants.APPUPDATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result)
		{
			try {
				if(result!=null&&!result.equals(""))
				{
					// Expected reply: "attributes" is a JSON string holding returnCode and "obj",
					// and obj holds ve_url (appended to Constants.CLOUDSERVIER), ve_code and
					// ve_name.
					JSONObject json = new JSONObject(result);
					JSONObject jsonatt =new JSONObject(json.getString("attributes"));
					if(jsonatt.getString("returnCode").contains("200"))
					{
						JSONObject jsonobj =new JSONObject(jsonatt.getString("obj"));
						strApkUrl=Constants.CLOUDSERVIER+jsonobj.getString("ve_url");
						appVersion=Integer.parseInt(jsonobj.getString("ve_code"));
						versionname=jsonobj.getString("ve_name");
						verCode = getVerCode(SettingActivity.this);
						// For example, installed 5 against server 6 offers the update, while 6
						// against 6 shows the up-to-date toast.
						if(verCode<appVersion)
						{
							doNewVersionUpdate();
						}
						else{
							DialogUtil.showToast(SettingActivity.this, "当前已是最新版本");
						}
					}
					else
					{
						DialogUtil.showToast(SettingActivity.this, "获取更新数据失败");
					}
				}
				else
				{
					DialogUtil.showToast(SettingActivity.this, "获取数据失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The JSON catch sits inside this method, so the dialog is dismissed even after a
			// parse error.
			dismissProgress();
		}
    }
    
    
    
    /**
	 * 保存信息修改
	 * 
	 */
	@SuppressLint("NewApi")
	private class ChangeUserTask extends AsyncTask<String, Void, String> {
		/**
		 * Default error message, shown when the request returns null.
		 */
		int errStringId = R.string.http_err_default;
		String type = "";
		
	    @Override
	    protected String doInBackground(String... params) {
	    	// Type "0" updates isPush and any other value clears baiduId; onPostExecute reads the
	    	// same field to pick its follow-up.
	    	type=params[0];
	    	String s=null;
	    	try {
	    		HashMap<String, String> map = new HashMap<String, String>();
	    		if(type.equals("0"))
	    		{
	    			map.put("id", userInfo.getId());
			        map.put("isPush", ""+pushchange.getTag());
			        map.put("changeName", "isPush");
	    		}
	    		else
	    		{
	    			map.put("id",userInfo.getId());
	    			map.put("baiduId", "");
	    			map.put("changeName", "baiduId");
	    		}
	            s=HttpProtoHelper.updateUserInfo(map);
	    	} catch (Exception e) {}
	        return s;
	    }
	    @Override
	    protected void onPostExecute(String result) {
	    	if (result == null) {
				DialogUtil.showToast(SettingActivity.this, getString(errStringId));
				dismissProgress();
			}else{
				try{
				    JSONObject json = new JSONObject(result);
					JSONObject jsonatt =new JSONObject(json.getString("attributes"));
					// Success is judged only by a non-empty "obj"; when obj is empty, the progress
					// dialog is closed and nothing else happens.
					if(jsonatt.getString("obj")!=null&&!jsonatt.getString("obj").equals("")){
						if(type.equals("0"))
			    		{
							// A global flag that some other screen can check to reload user
							// settings.
							Constants.usersetrefresh = true;
			    		}
			    		else
			    		{
			    			// Logout clears the persisted user, opens login with extra "exit" =
			    			// "true" and closes this screen.
			    			PersistHelper.clearUserInfo(SettingActivity.this);
			    			Intent intent=new Intent();
							intent.putExtra("exit", "true");
							intent.setClass(SettingActivity.this, LoginActivity.class);
							startActivity(intent);
							finish();
			    		}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismissProgress();
			}
	    }
	}
    
    /**
     * Cleans the internal cache and application data in the background. It returns an unset
     * string, and the success toast is shown without checking any result.
     */
    private class ClearDataTask extends AsyncTask<Void,Void,String>{
		private String resultStr;
		@Override
		protected String doInBackground(Void... params) {
			DataCleanManager.cleanInternalCache(SettingActivity.this);
			DataCleanManager.cleanApplicationData(SettingActivity.this);
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result)
		{
			DialogUtil.showToast(SettingActivity.this, "清理成功");
			dismissProgress();
		}
    }
 
}
