/*
 * Runs the forgotten-password reset by phone. The code button validates the number and asks the
 * server whether it is registered; only then does it start a 60-second countdown and request an
 * SMS code through SMSSDK. The submit button validates the phone, code and both password fields
 * before sending the code to SMSSDK for checking. The base class reports success through
 * afterSubmit, which posts to the static myHandler; its handler starts ChangeUserTask to send the
 * new password and, on a 200 return code, returns to LoginActivity. One progress dialog field is
 * shared by both tasks and every waiting step.
 */
package com.sybevex.starkitchensink.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.SMSCheckActivity;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.vo.UserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetpasswordActivity extends SMSCheckActivity implements
		View.OnClickListener {

	private EditText forget_phone, forget_codeet;
	private Button forget_submit, forget_codebtn;
	/**
	 * Created once and kept across resumes, so a countdown in progress is not restarted when
	 * initView runs again.
	 */
	private MyCount registerCount; // 定时器实例对象
	protected CustomProgressDialog mProgressDialog; // 开发等待进度框
	private EditText forget_pwd, forget_pwdtwo;
	private ImageButton backbtn;
	private TextView titletv;
	/**
	 * Static so the SMS callback path can reach it; cleared in onDestroy, and afterSubmit checks
	 * for null, so a verification result arriving after destroy is dropped.
	 */
	public static MyHandler myHandler = null;
	private String mPhoneNum; // 编辑框中的手机号
	/**
	 * Used only until CheckPhoneTask replaces it; the same value is then used both for requesting
	 * and for submitting the code.
	 */
	private String mPhoneCountryCode = "86"; // 国家号
	private boolean isStop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		// Built with the no-argument constructor on the main thread, so its messages are handled
		// on the main looper and may touch the views.
		myHandler = new MyHandler();
	}

	@Override
	protected void onDestroy() {
		if (registerCount != null) {
			registerCount.cancel();
		}
		myHandler = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so views and listeners are looked up again and a fresh progress
		// dialog replaces the old one.
		setData();
	}

	public void setData() {
		initView();
		initListener();
		initProgress();
	}

	private void initView() {
		forget_phone = (EditText) findViewById(R.id.forget_phone);
		forget_codebtn = (Button) findViewById(R.id.forget_codebtn);
		forget_codeet = (EditText) findViewById(R.id.forget_codeet);
		forget_pwd = (EditText) findViewById(R.id.forget_pwd);
		forget_pwdtwo = (EditText) findViewById(R.id.forget_pwdtwo);
		forget_submit = (Button) findViewById(R.id.forget_submit);
		if (registerCount == null) {
			registerCount = new MyCount(60000L, 1000L);
		}
		backbtn = (ImageButton) findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		titletv = (TextView) findViewById(R.id.titletv);
		backbtn.setVisibility(View.VISIBLE);
		titletv.setText(R.string.login_str5);
	}

	private void initListener() {
		backbtn.setOnClickListener(this);
		forget_codebtn.setOnClickListener(this);
		forget_submit.setOnClickListener(this);
	}

	private void initProgress() {
		createProgress();
		// Both callbacks are empty; they are set right after createProgress because the setters do
		// nothing while mProgressDialog is null.
		setProgressShowCallback((new Runnable() {
			public void run() {
			}
		}));
		setProgressDismissCallback((new Runnable() {
			public void run() {
			}
		}));
	}

	/**
	 * 请求验证码成功后的回调
	 * 
	 */
	@Override
	protected void afterCodeRequested() {
		// Locks the phone field so the number checked against the server and used for the SMS
		// request stays fixed until submit.
		forget_phone.setEnabled(false);
		forget_codebtn.setEnabled(true);

	}

	/**
	 * 提交验证码成功后的回调
	 */
	@Override
	protected void afterSubmit(Object otherData) {
		if (myHandler != null) {
			// The message content is ignored; any message to MyHandler starts the password change.
			myHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * 从用户接收到的短信中提取验证码后的回调
	 * 
	 * @param validateCode
	 *            短信验证码
	 */
	@Override
	protected void onRecvSMSCaptcha(String validateCode) {
		forget_codeet.setText(validateCode);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.forget_codebtn:
			mPhoneNum = forget_phone.getText().toString().trim();
			if (ValidateHelper.isEmpty(mPhoneNum)) {

				DialogUtil.showToast(ForgetpasswordActivity.this,
						"手机号码不能为空");
				return;
			} else if (!ValidateHelper.isMobileNum(mPhoneNum)) {
				DialogUtil.showToast(ForgetpasswordActivity.this,
						"手机号码格式错误");

				return;
			} else {
				 // The dialog is shown after the task starts; onPostExecute dismisses it on both
				 // the success and failure paths.
				 new CheckPhoneTask().execute(mPhoneNum);
				 showProgress(R.string.register_dialog_getting_varifycode);
			}

			break;
		case R.id.forget_submit:
			String codestr = forget_codeet.getText().toString().trim();
			String newPasswd = forget_pwd.getText().toString();
			String newPasswdConfirm = forget_pwdtwo.getText().toString();
			// Re-read at submit time, so mPhoneNum, which MyHandler later uses as the user name,
			// matches the number submitted with the code.
			mPhoneNum = forget_phone.getText().toString().trim();
			if (ValidateHelper.isEmpty(mPhoneNum)) {

				DialogUtil.showToast(ForgetpasswordActivity.this,
						"手机号码不能为空");
				return;
			}else if (!ValidateHelper.isMobileNum(mPhoneNum)) {
				DialogUtil.showToast(ForgetpasswordActivity.this,"请正确输入手机号");
				return;
			} else if (ValidateHelper.isEmpty(codestr)) {
				DialogUtil.showToast(ForgetpasswordActivity.this,
						"验证码格式错误");
				return;
			} else if (!ValidateHelper.isCaptcha(codestr)) {
				DialogUtil.showToast(ForgetpasswordActivity.this,
						"验证码格式错误");
				return;
			} else if (ValidateHelper.isEmpty(newPasswd)
					|| ValidateHelper.isEmpty(newPasswdConfirm)) {

				DialogUtil.showToast(ForgetpasswordActivity.this,
						"密码不能为空");
				return;
			} else if (!ValidateHelper.isPassword(newPasswd)) {
				DialogUtil.showToast(ForgetpasswordActivity.this,
						"密码格式错误");
				return;
			} else if(!newPasswd.equals(newPasswdConfirm)){
				DialogUtil.showToast(ForgetpasswordActivity.this,"密码不一致");
				return;
			} else {
				// Only sends the code for checking; the password change waits for the afterSubmit
				// callback.
				SMSSDK.submitVerificationCode(mPhoneCountryCode, mPhoneNum,
						codestr);
				showProgress(R.string.register_dialog_checking_varifycode);
			}
			break;
		case R.id.leftbtn:
			intent = new Intent();
			intent.setClass(ForgetpasswordActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent;
		// Only the first back-key event is handled here; held-key repeats go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			intent = new Intent();
			intent.setClass(ForgetpasswordActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 提交验证码成功
	 */
	public class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			// Uses mPhoneNum as set by the last submit click as the user name for the update.
			showProgress(R.string.loading_text2);
			String newPasswd = forget_pwd.getText().toString().trim();

			UserInfo user = new UserInfo();
			user.setUserName(mPhoneNum);
			user.setPassword(newPasswd);
			new ChangeUserTask().execute(user);

			super.handleMessage(msg);
		}
	}

	@SuppressLint("NewApi")
	private class ChangeUserTask extends AsyncTask<UserInfo, Void, String> {
		int errStringId = R.string.http_err_default;
		UserInfo user;

		@Override
		protected String doInBackground(UserInfo... params) {
			// Kept in a field, but only the two values placed in the map are sent.
			user = params[0];

			String result = null;
			try {
				HashMap<String, String> mHashMap = new HashMap<String, String>();
				mHashMap.put("userName", user.getUserName());
				mHashMap.put("password", user.getPassword());
				// An HttpException leaves result null and records the error text id.
				result = HttpProtoHelper.updateUserInfo(mHashMap);
			} catch (HttpProtoHelper.HttpException e) {
				errStringId = e.getErrStrId();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgress();
			// A null result covers both an HTTP failure and a null reply, and both get the same
			// network toast.
			if (null == result) {
				DialogUtil.showToast(ForgetpasswordActivity.this,
						"网络不给力,请稍后再试");
			} else {
				try {
					JSONObject resultInfo = new JSONObject(result);
					JSONObject attributes = new JSONObject(resultInfo
							.getString("attributes"));
					String retCode = attributes.getString("returnCode");

					// A substring match, so any returnCode containing 200 counts as success, for
					// example "200" or "2001".
					if (retCode.contains("200")) {
						DialogUtil.showToast(ForgetpasswordActivity.this,
								"修改密码成功");
						// Created on the main thread in onPostExecute; the delay of
						// DialogUtil.stayTime lets the success toast be seen before switching to
						// LoginActivity.
						Handler h = new Handler();
						h.postDelayed(new Runnable() {
							public void run() {
								Intent intent = new Intent();
								intent.setClass(ForgetpasswordActivity.this,
										LoginActivity.class);
								ForgetpasswordActivity.this
										.startActivity(intent);
								finish();
							}
						}, DialogUtil.stayTime);

					} else {
						// On failure the whole raw reply text is shown as the toast.
						DialogUtil.showToast(ForgetpasswordActivity.this,
								result);
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing attributes or returnCode key lands here and
					// shows the text for errStringId, which stays at the default on this path.
					e.printStackTrace();
					DialogUtil.showToast(ForgetpasswordActivity.this,
							getString(errStringId));
				}
			}

		}
	}

	/** 检查手机号码是否存在 */
	private class CheckPhoneTask extends AsyncTask<String, Void, String> {
		int errStringId = R.string.http_err_default;
		private String urlStr = "";

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// The trimmed number is appended to the URL as typed, with no encoding.
				urlStr = Constants.URL_USER_EXIST + "&userName=" + params[0];
				result = HttpProtoHelper.checkMoblieIsExist(urlStr);
			} catch (HttpProtoHelper.HttpException e) {
				errStringId = e.getErrStrId();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgress();
			if (null == result) {
				DialogUtil.showToast(ForgetpasswordActivity.this,
						"网络不给力,请稍后再试");
			} else {
				// Any reply other than "1", such as "0", is treated as not registered and clears
				// the phone field.
				if (result.equals("1")) { // 验证手机号码是否已经注册
					// Drops the first character of the constant to get the country code passed to
					// getVerificationCode and later to submitVerificationCode.
					mPhoneCountryCode = Constants.newtelephoneCountryNum
							.substring(1);
					// Started before the SMS request so the code button is disabled while the
					// request runs.
					registerCount.start();
					SMSSDK.getVerificationCode(mPhoneCountryCode,
									mPhoneNum);
				} else {
					DialogUtil.showToast(ForgetpasswordActivity.this,
							"此手机号码尚未注册");
					forget_phone.setText("");
				}

			}

		}
	}

	/**
	 * 创建进度框
	 */
	@Override
	protected void createProgress() {
		createProgress(false);
	}

	/**
	 * 创建进度框
	 * 
	 * @param cancelable
	 *            用户是否有权限通过返回键取消它
	 */
	@Override
	protected void createProgress(boolean cancelable) {
		// Closes any dialog already showing before the field is replaced, so the old one does not
		// stay on screen.
		dismissProgress();
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	@Override
	protected void createAlasProgress(final boolean cancelable) {
		// Unlike createProgress it does not dismiss first; showProgress has already done that
		// before calling it.
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 显示进度框
	 */
	@Override
	protected void showProgress(int msgId) {
		showProgress(1, msgId, false);
	}

	@Override
	protected void showAlasProgress(int msgId) {
		showProgress(2, msgId, false);
	}

	@Override
	protected void showProgress(final int mode, final int msgId,
			final boolean cancelable) {
		dismissProgress();
		// Mode 1 builds the normal dialog and any other mode builds the alas one; an existing
		// dialog is reused whatever the mode.
		if (null == mProgressDialog) {
			if (mode == 1) {
				createProgress(cancelable);
			} else {
				createAlasProgress(cancelable);
			}
		}

		String str = getResources().getString(msgId);
		// If the message resource is empty the dialog is neither updated nor shown, though any
		// showing one was already dismissed.
		if (!ValidateHelper.isEmpty(str)) {
			mProgressDialog.setShowMsg(str);
			if (!isStop) {
				mProgressDialog.show();
			}

		}
	}

	@Override
	protected void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	/**
	 * 设置显示进度框的回调
	 * 
	 * @param callback
	 *            回调对象
	 */
	@Override
	protected void setProgressShowCallback(Runnable callback) {
		if (null != mProgressDialog)
			mProgressDialog.setShowTask(callback);
	}

	/**
	 * 设置解除进度框的回调
	 * 
	 * @param callback
	 *            回调对象
	 */
	@Override
	protected void setProgressDismissCallback(Runnable callback) {
		if (null != mProgressDialog)
			mProgressDialog.setDismissTask(callback);
	}

	@Override
	public boolean isshow() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return true;
		} else {
			return false;
		}
	}

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division rounds down, so 59 999 ms left shows 59.
			long time = millisUntilFinished / 1000;
			forget_codebtn.setBackgroundResource(R.drawable.gray_btn);
			forget_codebtn.setText(getString(R.string.login_str12) + "("
					+ time + ")");

			// The first tick can arrive with exactly 60 000 ms left, giving 60; it is rewritten as
			// 59 so the label never shows more than 59.
			if (time == 60) {
				forget_codebtn.setText(getString(R.string.login_str12) + "("
						+ 59 + ")");
			}

			// Disabled on every tick; only onFinish enables it again.
			forget_codebtn.setEnabled(false);
		}

		@Override
		public void onFinish() {
			// After the 60 seconds the button returns to its enabled red state so a new code can
			// be requested.
			forget_codebtn.setText(R.string.login_str17);
			forget_codebtn.setEnabled(true);
			forget_codebtn.setBackgroundResource(R.drawable.red_btn);
		}
	}

}
