/*
 * Runs the login screen: phone-and-password login, Sina Weibo authorization, and an inline
 * password reset that checks the phone number, sends an SMS code and submits it through SMSSDK.
 * Button taps are validated in onClick and then run CheckPhoneTask or LoginTask on background
 * threads. Weibo results come through the PlatformActionListener callbacks, which post messages
 * via UIHandler to handleMessage; that method runs CheckPhoneTask with the platform user id. The
 * afterSubmit hook runs ChangeUserTask, which on success logs in by key. The fields mPhoneNum,
 * thirdkey, mPhoneCountryCode and mProgressDialog carry state between these steps.
 */
package com.sybevex.starkitchensink.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.smssdk.SMSSDK;
import cn.smssdk.framework.utils.UIHandler;

import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.SMSCheckActivity;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.PublicUtil;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.vo.UserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends SMSCheckActivity implements Handler.Callback,
		PlatformActionListener, View.OnClickListener {

	/**
	 * Codes for the messages that the Weibo authorization path posts through UIHandler and that
	 * handleMessage dispatches on.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	private Button btn_login;
	/**
	 * Holds one progress dialog for the life of the activity; showProgress creates it on first use
	 * and reuses it afterwards.
	 */
	protected CustomProgressDialog mProgressDialog;
	private TextView tv_forgetp;
	private TextView registbtn;
	private TextView titletv;
	private ImageButton backbtn;
	private ImageView thirdBtn3;
	private String userName;
	private EditText edt_username;
	private EditText edt_password;
	private RelativeLayout stepTwo;
	private RelativeLayout stepOne;
	/**
	 * Country code passed to SMSSDK; it starts as "86" and is replaced from
	 * Constants.newtelephoneCountryNum when a code is requested.
	 */
	private String mPhoneCountryCode = "86";
	private String mPhoneNum;
	/**
	 * User id from the third-party platform, set in handleMessage and sent as userKey by
	 * ChangeUserTask; it stays empty for plain phone logins.
	 */
	private String thirdkey = "";
	private Button forget_codebtn;
	private MyCount registerCount;
	private EditText forget_phone;
	private EditText forget_pwd;
	private EditText forget_pwdtwo;
	private Button forget_submit;
	private SharedPreferences areaPreferences;
	private EditText forget_codeet;
	/**
	 * Copied from the "exit" intent extra; a missing extra keeps the default "false".
	 */
	private String exit = "false";
	/**
	 * While this is true, showProgress updates the dialog text but does not show the dialog.
	 */
	private boolean isStop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// ShareSDK is set up here with 20-second connect and read timeouts and is stopped again in
		// onStop.
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(20000);
		ShareSDK.setReadTimeout(20000);
		// Private preferences file "area", handed to HttpProtoHelper.doLogin by LoginTask.
		areaPreferences = getSharedPreferences("area", Context.MODE_PRIVATE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.get("exit") != null) {
				exit = bundle.getString("exit");
			}
		}
		// Order matters: initListener and initThirdLogin use views that initView looks up first.
		setData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void setData() {
		initView();
		initListener();
		initThirdLogin();
	}

	private void initView() {
		btn_login = (Button) findViewById(R.id.btn_login);
		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_password = (EditText) findViewById(R.id.edt_password);
		tv_forgetp = (TextView) findViewById(R.id.tv_forgetp);
		registbtn = (TextView) findViewById(R.id.righttv);
		registbtn.setText(getString(R.string.regist_str));
		backbtn = (ImageButton) findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		titletv = (TextView) findViewById(R.id.titletv);
		registbtn.setVisibility(View.VISIBLE);
		backbtn.setVisibility(View.VISIBLE);
		titletv.setText(R.string.login_str2);
		edt_username.setText(userName);
		stepTwo = (RelativeLayout) findViewById(R.id.steptwo);
		stepOne = (RelativeLayout) findViewById(R.id.stepone);
		forget_phone = (EditText) findViewById(R.id.forget_phone);
		forget_codebtn = (Button) findViewById(R.id.forget_codebtn);
		forget_codeet = (EditText) findViewById(R.id.forget_codeet);
		forget_pwd = (EditText) findViewById(R.id.forget_pwd);
		forget_pwdtwo = (EditText) findViewById(R.id.forget_pwdtwo);
		forget_submit = (Button) findViewById(R.id.forget_submit);
		// A 60-second countdown that ticks once per second and locks the code button while it
		// runs; CheckPhoneTask starts it and onDestroy cancels it.
		registerCount = new MyCount(60000, 1000);
	}

	private void initListener() {
		btn_login.setOnClickListener(this);
		backbtn.setOnClickListener(this);
		tv_forgetp.setOnClickListener(this);
		registbtn.setOnClickListener(this);
		forget_codebtn.setOnClickListener(this);
		forget_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Requests a reset code: the phone number must be non-empty and pass isMobileNum, then
		// CheckPhoneTask with tag "1" decides whether the SMS is sent.
		case R.id.forget_codebtn:
			mPhoneNum = forget_phone.getText().toString().trim();
			if (ValidateHelper.isEmpty(mPhoneNum)) {
				DialogUtil.showToast(this, "手机号码不能为空");
				return;
			} else {
				if (ValidateHelper.isMobileNum(mPhoneNum)) {
					CheckPhoneTask check = new CheckPhoneTask();
					check.execute("1", mPhoneNum);
					showProgress(R.string.register_dialog_getting_varifycode);
				} else {
					DialogUtil.showToast(this, "手机号码格式错误");
					return;
				}
			}
			break;
		// Checks run in order (phone, code, both passwords present, password format, passwords
		// match) and the first failure shows a toast and returns; only then is the code sent to
		// SMSSDK for checking.
		case R.id.forget_submit:
			String codestr = forget_codeet.getText().toString().trim();
			String newPasswd = forget_pwd.getText().toString();
			String newPasswdConfirm = forget_pwdtwo.getText().toString();
			mPhoneNum = forget_phone.getText().toString().trim();
			if (ValidateHelper.isEmpty(mPhoneNum)) {
				DialogUtil.showToast(this, "手机号码不能为空");
				return;
			} else {
				if (ValidateHelper.isMobileNum(mPhoneNum)) {
				} else {
					DialogUtil.showToast(this, "手机号码格式错误");
					return;
				}
			}
			if (ValidateHelper.isEmpty(codestr)) {
				DialogUtil.showToast(this, "验证码格式错误");
				return;
			} else {
				if (!ValidateHelper.isCaptcha(codestr)) {
					DialogUtil.showToast(this, "验证码格式错误");
					return;
				}
			}
			if (ValidateHelper.isEmpty(newPasswd)
					|| ValidateHelper.isEmpty(newPasswdConfirm)) {
				DialogUtil.showToast(this, "密码不能为空");
				return;
			} else {
				if (!ValidateHelper.isPassword(newPasswd)) {
					DialogUtil.showToast(this, "密码格式错误");
					return;
				}
				if (!newPasswd.equals(newPasswdConfirm)) {
					DialogUtil.showToast(this, "密码不一致");
					return;
				} else {
					SMSSDK.submitVerificationCode(mPhoneCountryCode,
							mPhoneNum, codestr);
					showProgress(R.string.register_dialog_checking_varifycode);
				}
			}

			break;
		case R.id.tv_forgetp:
			Intent forgetIntent = new Intent();
			forgetIntent.setClass(LoginActivity.this,
					ForgetpasswordActivity.class);
			LoginActivity.this.startActivity(forgetIntent);
			LoginActivity.this.finish();
			break;
		// Phone-and-password login: the name must be a mobile number and the password must pass
		// isPassword; the push registration id is attached before LoginTask runs with tag "1".
		case R.id.btn_login:
			String name = edt_username.getText().toString();
			String pwd = edt_password.getText().toString();
			if (!ValidateHelper.isEmpty(name)) {
				if (ValidateHelper.isMobileNum(name)) {
					if (!ValidateHelper.isEmpty(pwd)) {
						if (ValidateHelper.isPassword(pwd)) {

							UserInfo user = new UserInfo();
							user.setUserName(name);
							user.setPassword(pwd);
							user.setBaiduid(Constants.mPushAgent
									.getRegistrationId());
							new LoginTask().execute("1", user);
							showProgress(R.string.login_loading);
						} else {
							DialogUtil.showToast(this, "密码格式错误");
							return;
						}
					} else {
						DialogUtil.showToast(this, "密码不能为空");
						return;
					}

				} else {
					DialogUtil.showToast(this, "手机号码格式错误");
					return;
				}
			} else {
				DialogUtil.showToast(this, "手机号码不能为空");
				return;
			}

			break;
		// Both branches open TableHostActivity and close this screen, whatever the value of exit.
		case R.id.leftbtn:
			if (exit.equals("true")) {
				Intent intent = new Intent(this, TableHostActivity.class);
				startActivity(intent);
				this.finish();
			} else {
				Intent intent = new Intent(this, TableHostActivity.class);
				startActivity(intent);
				this.finish();
			}
			break;
		// Opens registration with the "regist" tag, as opposed to the "third" tag that
		// CheckPhoneTask sends for an unknown platform user.
		case R.id.righttv:
			Intent registerIntent = new Intent();
			registerIntent.putExtra("tag", "regist");
			registerIntent.setClass(LoginActivity.this, RegisterActivity.class);
			LoginActivity.this.startActivity(registerIntent);
			LoginActivity.this.finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the countdown stops further onTick calls from touching this activity's views
		// after it is destroyed.
		registerCount.cancel();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		ShareSDK.stopSDK(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 微博授权登陆
	 */
	public void initThirdLogin() {
		// Login is attempted only when PublicUtil.NetWorkStatus reports a connection; otherwise a
		// toast is shown.
		thirdBtn3 = (ImageView) findViewById(R.id.third_btn3);
		thirdBtn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean result = PublicUtil.NetWorkStatus(LoginActivity.this);
				if (result) {
					authorize(new SinaWeibo(LoginActivity.this));
				} else {
					DialogUtil.showToast(LoginActivity.this, "网络不给力,请稍后再试");
				}
			}
		});
	}

	private void authorize(Platform plat) {
		// For a platform already marked valid, the account is removed; if a user id can still be
		// read from the platform's local store, login goes ahead with it through MSG_LOGIN and no
		// new authorization starts.
		if (plat.isValid()) {
			plat.removeAccount(true);
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				Message msg = new Message();
				msg.what = MSG_LOGIN;
				msg.obj = plat.getName() + "," + userId;
				UIHandler.sendMessage(msg, this);
				return;
			}
		}
		// Otherwise this activity becomes the listener and showUser(null) starts a user-info
		// request, whose result arrives in onComplete, onError or onCancel.
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		plat.showUser(null);
	}

	/** 登陆授权回调 */
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Only user-info results are handled; the message carries "name,userId" so handleMessage
		// can split out the id.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			Message msg = new Message();
			msg.what = MSG_LOGIN;
			msg.obj = platform.getName() + "," + platform.getDb().getUserId();

			UIHandler.sendMessage(msg, this);
		}
	}

	@Override
	protected void afterCodeRequested() {
		// After a code is requested, the phone field is locked so the number checked by SMSSDK
		// cannot change before submission.
		forget_phone.setEnabled(false);
		forget_codebtn.setEnabled(true);
	}

	@Override
	protected void afterSubmit(Object data) {
		// Builds the update request from the checked phone number, the trimmed new password and
		// any third-party key; nothing is sent when mPhoneNum is null or empty.
		String newPasswd = forget_pwd.getText().toString().trim();
		UserInfo user = new UserInfo();
		user.setUserName(mPhoneNum);
		user.setPassword(newPasswd);
		user.setUserKey(thirdkey);
		if (mPhoneNum == null || mPhoneNum.equals("")) {
			return;
		} else {
			new ChangeUserTask().execute(user);
			showProgress(R.string.loading_text2);
		}
	}

	@SuppressLint("NewApi")
	private class ChangeUserTask extends AsyncTask<UserInfo, Void, String> {

		UserInfo user;
		int errStringId = R.string.http_err_default;

		@Override
		protected String doInBackground(UserInfo... params) {
			user = params[0];
			String result = null;
			try {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("userName", user.getUserName());
				param.put("password", user.getPassword());
				param.put("userKey", user.getUserKey());
				// Every field goes into one map for HttpProtoHelper.updateUserInfo; an
				// HttpException leaves result null, which onPostExecute reports as a network
				// error.
				param.put("channelid", Constants.channelId);
				result = HttpProtoHelper.updateUserInfo(param);

			} catch (HttpProtoHelper.HttpException e) {
				errStringId = e.getErrStrId();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			LoginActivity.this.dismissProgress();
			if (result == null) {
				DialogUtil.showToast(LoginActivity.this, "网络不给力,请稍后再试");
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// The response holds an "attributes" string that is itself JSON, so it is
					// parsed a second time to reach returnCode.
					String attributes = json.getString("attributes");// 直接取attributes的值
					String returnCode = new JSONObject(attributes)
							.getString("returnCode");
					// This is a substring test, so any code that contains "200", for example
					// "2001", counts as success.
					if (returnCode.contains("200")) {
						UserInfo keyUser = new UserInfo();
						keyUser.setUserKey(user.getUserKey());
						keyUser.setBaiduid(Constants.mPushAgent
								.getRegistrationId());
						// Tag "2" tells doLogin to log in by user key, not by phone and password.
						new LoginTask().execute("2", keyUser);
					} else {
						DialogUtil.showToast(LoginActivity.this, "网络不给力,请稍后再试");
					}
				} catch (JSONException e) {
					DialogUtil.showToast(LoginActivity.this, "网络不给力,请稍后再试");
					e.printStackTrace();
				}
			}

		}

	}

	@Override
	protected void onRecvSMSCaptcha(String captcha) {
		// Fills the code field with a captcha passed to this hook, so the user need not type it.
		forget_codeet.setText(captcha);
	}

	/** 登陆授权错误回调 */
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// An error is reported to the user only for the user-info action; the stack trace is
		// printed for every action.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	/** 登陆授权取消 */
	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	/** 处理第三方授权后的信息 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_USERID_FOUND: {
			DialogUtil.showToast(LoginActivity.this,
					getString(R.string.userid_found));
		}
			break;
		case MSG_LOGIN: {
			// The message text is split on commas, and only exactly two parts go ahead:
			// "name,12345" gives ["name", "12345"]. An id that contains a comma gives more parts
			// and is ignored, and "name," gives one part because split drops trailing empty
			// strings.
			String[] strArray = ((String) msg.obj).split(",");
			if (strArray.length == 2) {
				showProgress(R.string.loading_text);
				thirdkey = strArray[1];
				if (strArray[1] == null || strArray[1].equals("")) {
					return false;
				} else {
					// Tag "2" makes CheckPhoneTask query by userKey, so a known user logs in
					// straight away and an unknown one is sent to registration.
					CheckPhoneTask checkIsRegist = new CheckPhoneTask();
					checkIsRegist.execute("2", strArray[1]);
				}
			}
		}
			break;
		case MSG_AUTH_CANCEL: {
			DialogUtil.showToast(LoginActivity.this,
					getString(R.string.auth_cancel));
			// Cancel and error both reset the screen to step one with the login title and the
			// register button.
			stepOne.setVisibility(View.VISIBLE);
			stepTwo.setVisibility(View.GONE);
			titletv.setText(R.string.login_str2);
			registbtn.setVisibility(View.VISIBLE);
		}
			break;
		case MSG_AUTH_ERROR: {
			DialogUtil.showToast(LoginActivity.this,
					getString(R.string.auth_error));
			stepOne.setVisibility(View.VISIBLE);
			stepTwo.setVisibility(View.GONE);
			titletv.setText(R.string.login_str2);
			registbtn.setVisibility(View.VISIBLE);
		}
			break;
		}
		return false;
	}

	// 监控物理键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back is handled here (repeat count 0), and it always opens
		// TableHostActivity; held-key repeats and other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (exit != null && exit.equals("true")) {
				Intent intent = new Intent(this, TableHostActivity.class);
				startActivity(intent);
				this.finish();
			} else {
				Intent intent = new Intent(this, TableHostActivity.class);
				startActivity(intent);
				this.finish();
			}

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Shows the seconds left on the code button and keeps it disabled until the countdown ends.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division rounds down, so 59,400 ms left shows 59. A tick that falls exactly
			// on 60,000 ms would show 60, so that case is shown as 59 instead.
			long second = millisUntilFinished / 1000;
			forget_codebtn.setBackgroundResource(R.drawable.gray_btn);
			forget_codebtn.setText(getString(R.string.login_str12) + "("
					+ second + ")");
			if (second == 60) {
				forget_codebtn.setText(getString(R.string.login_str12) + "("
						+ 59 + ")");
			}
			forget_codebtn.setEnabled(false);
		}

		@Override
		public void onFinish() {

			// When the countdown ends the button is enabled again with its normal label and
			// background, so a new code can be requested.
			forget_codebtn.setText(R.string.login_str17);
			forget_codebtn.setEnabled(true);
			forget_codebtn.setBackgroundResource(R.drawable.red_btn);
		}

	}

	@Override
	protected void createProgress() {
		createProgress(false);
	}

	@Override
	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		// A type-1 dialog can be closed by touching outside it; Back closes it only when canBack
		// is true.
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	@Override
	protected void createAlasProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		// A type-2 dialog ignores touches outside it, and canBack is not applied to it.
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void showProgress(int showRes) {
		showProgress(1, showRes, false);
	}

	@Override
	protected void showAlasProgress(int showRes) {
		showProgress(2, showRes, false);
	}

	@Override
	protected void showProgress(int type, int showRes, boolean canBack) {
		// Any visible dialog is closed first. The type only matters on the first call, because an
		// existing dialog is reused as it is.
		dismissProgress();

		if (mProgressDialog == null) {
			if (type == 1) {
				createProgress(canBack);
			} else {
				createAlasProgress(canBack);
			}
		}
		String showMsg = getResources().getString(showRes);
		// An empty resource string leaves the dialog unchanged and hidden, though any previous
		// dialog has already been closed above.
		if (!ValidateHelper.isEmpty(showMsg)) {
			mProgressDialog.setShowMsg(showMsg);
			if (!isStop) {
				mProgressDialog.show();
			}
		}
	}

	@Override
	protected void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void setProgressShowCallback(Runnable runnable) {
		// Callbacks are dropped when no dialog exists yet, so they must be set after the first
		// showProgress call.
		if (mProgressDialog != null) {
			mProgressDialog.setShowTask(runnable);
		}
	}

	@Override
	protected void setProgressDismissCallback(Runnable runnable) {
		if (mProgressDialog != null) {
			mProgressDialog.setDismissTask(runnable);
		}
	}

	/**
	 * 进度对话框是否正在显示
	 */
	@Override
	public boolean isshow() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return true;
		}
		return false;
	}

	/**
	 * Asks the server whether a user exists. Tag "1" queries by phone number for the reset flow,
	 * and tag "2" queries by third-party user key.
	 */
	private class CheckPhoneTask extends AsyncTask<String, Void, String> {
		int errStringId = R.string.http_err_default;
		private String urlStr = "";
		private String tag = "";
		private String key = "";

		@Override
		protected String doInBackground(String... keys) {
			tag = keys[0];
			key = keys[1];
			try {
				if (tag.equals("2")) {
					urlStr = Constants.URL_USER_EXIST + "&userKey=" + key;
				} else {
					urlStr = Constants.URL_USER_EXIST + "&userName=" + key;
				}
				// An HttpException stores its message id and the task returns null, which
				// onPostExecute reports as a network error.
				return HttpProtoHelper.checkMoblieIsExist(urlStr);
			} catch (HttpProtoHelper.HttpException e) {
				errStringId = e.getErrStrId();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			LoginActivity.this.dismissProgress();
			if (result == null) {
				DialogUtil.showToast(LoginActivity.this, "网络不给力,请稍后再试");
			} else {
				// A result of "1" means the user exists: a key user is logged in at once, while
				// the phone flow stops with a toast.
				if (result.equals("1")) {
					if (tag.equals("2")) {
						UserInfo keyUser = new UserInfo();
						keyUser.setUserKey(key);
						keyUser.setBaiduid(Constants.mPushAgent
								.getRegistrationId());
						LoginTask task = new LoginTask();
						task.execute("2", keyUser);
					} else {
						DialogUtil.showToast(LoginActivity.this, "手机号已经注册了");
					}
				} else {
					// Any other result sends a platform user to registration with the key, or, for
					// a phone, starts the SMS code request.
					if (tag.equals("2")) {
						Intent registerIntent = new Intent();
						registerIntent.setClass(LoginActivity.this,
								RegisterActivity.class);
						registerIntent.putExtra("tag", "third");
						registerIntent.putExtra("content", key);
						LoginActivity.this.startActivity(registerIntent);
						LoginActivity.this.finish();
					} else {
						// substring(1) drops the first character of the configured number, so
						// "+86" would become "86".
						mPhoneCountryCode = Constants.newtelephoneCountryNum
								.substring(1);
						// The countdown starts before the SMS request, so the code button is
						// locked while the request is in progress.
						registerCount.start();
						SMSSDK.getVerificationCode(mPhoneCountryCode, mPhoneNum);
					}
				}
			}
		}
	}

	/**
	 * Runs HttpProtoHelper.doLogin with a mode tag ("1" for phone and password, "2" for user key)
	 * and a UserInfo. On success it saves the user and opens TableHostActivity.
	 */
	private class LoginTask extends AsyncTask<Object, Void, String> {
		UserInfo user;
		String resultStr = "";

		@Override
		protected String doInBackground(Object... params) {
			Log.e("kitchendev", "===login===登录");
			String result = null;
			try {
				user = new UserInfo();
				// The app version name and the device phone number go with every login; any
				// exception leaves result null.
				resultStr = HttpProtoHelper.doLogin((String) params[0],
						(UserInfo) params[1], areaPreferences, String.valueOf(
								PublicUtil.getVerName(LoginActivity.this)),
								PublicUtil.getPhonenum(LoginActivity.this));
				result = resultStr;
			} catch (Exception e) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			LoginActivity.this.dismissProgress();
			if (result == null) {
				DialogUtil.showToast(LoginActivity.this, "网络不给力,请稍后再试");
			} else {
				try {
					// resultStr matches result whenever result is non-null, so either can be
					// parsed here.
					JSONObject json = new JSONObject(resultStr);
					if (json.has("attributes")) {
						JSONObject jsonresult = new JSONObject(
								json.getString("attributes"));
						if (jsonresult.has("returnCode")) {
							String returnCode = jsonresult
									.getString("returnCode");
							// Login succeeds only when returnCode is exactly "200". A response
							// without attributes or returnCode closes the dialog and shows
							// nothing.
							if (returnCode.equals("200")) {
								// The server token becomes the user id before the "usr" object
								// fills in the rest; the user is then saved for the whole
								// application.
								user.setId(jsonresult.getString("token"));
								JSONObject usrObject = jsonresult
										.getJSONObject("usr");
								user.jsonDecoder(usrObject);
								PersistHelper.saveUserInfo(
										LoginActivity.this
												.getApplicationContext(), user);
								Intent intent = new Intent(LoginActivity.this,
										TableHostActivity.class);
								startActivity(intent);
								LoginActivity.this.finish();
							} else {
								DialogUtil.showToast(LoginActivity.this,
										"用户名或密码错误。");
							}
						}
					}

				} catch (JSONException e) {
					DialogUtil.showToast(LoginActivity.this, "网络不给力,请稍后再试");
					e.printStackTrace();
				}
			}
		}
	}

}
