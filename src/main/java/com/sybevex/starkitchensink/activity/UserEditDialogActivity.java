/*
 * Edits one field of the signed-in user's profile, or changes their password, choosing the layout
 * and behaviour from the "tag" extra. For the sign, star, like and area tags, saving copies the
 * trimmed text into static Constants fields and closes the screen. For pwd, the phone number must
 * match the stored user name. CheckPhoneTask then asks the server whether the number is
 * registered; if it is, a 60-second countdown starts and an SMS code is requested through SMSSDK.
 * Submitting validates the form and hands the code to SMSSDK. When afterSubmit runs, it posts to
 * the static handler, which starts ChangeUserTask to send the new password. Every progress
 * override shares the single mProgressDialog.
 */
package com.sybevex.starkitchensink.activity;

import android.annotation.SuppressLint;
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
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.vo.UserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEditDialogActivity extends SMSCheckActivity {
	private String tag="";// sign-签名档 star-个人明星 like-厨房秘笈 pwd-修改密码 area-编辑地址
	private TextView titletv, savebtn;
	private ImageButton backbtn;
	private EditText eidt_sign, eidt_address, forget_phone, forget_codeet,
			forget_pwd, forget_pwdtwo;
	private Button forget_codebtn, forget_submit;
	/**
	 * Static, so afterSubmit can reach the live instance; it is set in setData and nulled in
	 * onDestroy, which is why callers check it for null.
	 */
	public static MyHandler myHandler = null;
	/**
	 * Created only for the pwd tag, so every other tag leaves it null; onDestroy checks for that.
	 */
	private MyCount registerCount;
	private String mPhoneNum;
	/**
	 * Replaced before a code is requested by Constants.newtelephoneCountryNum minus its first
	 * character, so a value such as "+86" becomes "86".
	 */
	private String mPhoneCountryCode = "86";
	private UserInfo userInfo = null;
	/**
	 * Holds the "content" extra and pre-fills the edit box; areastr does the same for the address.
	 */
	private String signstr = "";
	private String areastr = "";

	protected CustomProgressDialog mProgressDialog;

	/**
	 * One listener serves every button and dispatches on the clicked view's id.
	 */
	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.leftbtn:
				finish();
				break;
			case R.id.righttv:
				// Each of sign, star and like stores the text in its own Constants field. trim()
				// never returns null, so empty text is still stored and the screen always closes.
				if (tag.equals("sign")) {
					String sign = eidt_sign.getText().toString().trim();
					if (sign != null) {
						Constants.USER_SIGN = sign;
						finish();
					} else {
						finish();
					}
				} else if (tag.equals("star")) {
					String sign = eidt_sign.getText().toString().trim();
					if (sign != null) {
						Constants.USER_STAR = sign;
						finish();
					} else {
						finish();
					}
				} else if (tag.equals("like")) {
					String sign = eidt_sign.getText().toString().trim();
					if (sign != null) {
						Constants.USER_LIKE = sign;
						finish();
					} else {
						finish();
					}
				} else if (tag.equals("area")) {
					String address = eidt_address.getText().toString().trim();
					if (address != null && !address.equals("")) {
						Constants.USER_ADDRESS = address;
						finish();
					}

				}
				break;
			// Checks run in this order: empty, then format, then match with the stored user name.
			// Only a number that passes all three reaches the network.
			case R.id.forget_codebtn:
				mPhoneNum = forget_phone.getText().toString().trim();
				if (ValidateHelper.isEmpty(mPhoneNum)) {
					DialogUtil.showToast(UserEditDialogActivity.this,
							"手机号码不能为空");
					return;
				}

				if (!ValidateHelper.isMobileNum(mPhoneNum)) {
					DialogUtil.showToast(UserEditDialogActivity.this,
							"手机号码格式错误");
					return;
				}
				
				if(!mPhoneNum.equals(userInfo.getUserName())){
					DialogUtil.showToast(UserEditDialogActivity.this, "手机号与当前账号不符");
					return;
				}

				// The task runs in the background, and its onPostExecute dismisses the progress
				// shown here.
				new CheckPhoneTask().execute(mPhoneNum);
				showProgress(R.string.register_dialog_getting_varifycode);

				break;
			// The phone is validated again because it may have been edited after the code was
			// requested.
			case R.id.forget_submit:
				String codestr = forget_codeet.getText().toString();
				String newPasswd = forget_pwd.getText().toString();
				String newPasswdConfirm = forget_pwdtwo.getText().toString();

				mPhoneNum = forget_phone.getText().toString();
				if (ValidateHelper.isEmpty(mPhoneNum)) {
					DialogUtil.showToast(UserEditDialogActivity.this,
							"手机号码不能为空");
					return;
				}

				if (!ValidateHelper.isMobileNum(mPhoneNum)) {
					DialogUtil.showToast(UserEditDialogActivity.this,
							"手机号码格式错误");
					return;
				}
				if(!mPhoneNum.equals(userInfo.getUserName())){
					DialogUtil.showToast(UserEditDialogActivity.this, "手机号与当前账号不符");
					return;
				}

				// 验证码校验
				codestr = forget_codeet.getText().toString();
				if (ValidateHelper.isEmpty(codestr)) {
					DialogUtil.showToast(UserEditDialogActivity.this,
							"验证码格式错误");
					return;
				}
				if (!ValidateHelper.isCaptcha(codestr)) {
					DialogUtil.showToast(UserEditDialogActivity.this,
							"验证码格式错误");
					return;
				}

				newPasswd = forget_pwd.getText().toString();
				newPasswdConfirm = forget_pwdtwo.getText().toString();

				if (ValidateHelper.isEmpty(newPasswd)
						|| ValidateHelper.isEmpty(newPasswdConfirm)) {
					DialogUtil.showToast(UserEditDialogActivity.this, "密码不能为空");
					return;
				}

				if (!ValidateHelper.isPassword(newPasswd)) {
					DialogUtil.showToast(UserEditDialogActivity.this, "密码格式错误");
					return;
				}
				if (!newPasswd.equals(newPasswdConfirm)) {
					DialogUtil.showToast(UserEditDialogActivity.this, "密码不一致");
					return;
				}

				// Only the SMS code is checked here; the password is sent later, once afterSubmit
				// fires.
				showProgress(R.string.register_dialog_checking_varifycode);

				SMSSDK.submitVerificationCode(mPhoneCountryCode, mPhoneNum,
						codestr);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (registerCount != null) {
			registerCount.cancel();
		}
		myHandler = null;
		super.onDestroy();
	}

	public void setData() {
		// Created during onCreate on the main thread, so it binds to the main looper, which
		// handleMessage needs because it reads views.
		myHandler = new MyHandler();
		Bundle bundle = getIntent().getExtras();
		// Every branch below, and later code, reads tag, so the launching intent must supply it.
		tag = bundle.getString("tag");
		if (tag.equals("sign") || tag.equals("star")
				|| tag.equals("like")) {
			signstr = bundle.getString("content");
			setContentView(R.layout.activity_usereditdialog_sign);
		} else if (tag.equals("pwd")) {
			setContentView(R.layout.activity_usereditdialog_pwd);
		} else if (tag.equals("area")) {
			areastr = bundle.getString("content");
			setContentView(R.layout.activity_signup_edit);
		}

		// The stored user supplies both the name that phone numbers are matched against and the id
		// sent in the update.
		userInfo = PersistHelper.readUserInfo(UserEditDialogActivity.this);
		initView();
	}

	public void initView() {
		backbtn = (ImageButton) findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		savebtn = (TextView) findViewById(R.id.righttv);
		savebtn.setText(getString(R.string.usermessage_st11));
		titletv = (TextView) findViewById(R.id.titletv);

		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(myClickListener);

		if (tag.equals("sign")) {
			titletv.setText(R.string.login_str21);
			eidt_sign = (EditText) findViewById(R.id.eidt_sign);
			eidt_sign.setText(signstr);
			savebtn.setVisibility(View.VISIBLE);
			savebtn.setOnClickListener(myClickListener);
			savebtn.setText(getString(R.string.sure_str));

		} else if (tag.equals("star")) { // 个人明星
			titletv.setText(R.string.usermessage_str12);
			eidt_sign = (EditText) findViewById(R.id.eidt_sign);
			eidt_sign.setText(signstr);
			eidt_sign.setHint(getString(R.string.usermessage_str14));
			savebtn.setVisibility(View.VISIBLE);
			savebtn.setOnClickListener(myClickListener);
			savebtn.setText(getString(R.string.sure_str));
		} else if (tag.equals("like")) { // 厨房秘笈
			titletv.setText(R.string.usermessage_str13);
			eidt_sign = (EditText) findViewById(R.id.eidt_sign);
			eidt_sign.setText(signstr);
			eidt_sign.setHint(getString(R.string.usermessage_str15));
			savebtn.setVisibility(View.VISIBLE);
			savebtn.setOnClickListener(myClickListener);
			savebtn.setText(getString(R.string.sure_str));
		} else if (tag.equals("pwd")) { // 修改密码
			titletv.setText("修改密码");
			forget_phone = (EditText) findViewById(R.id.forget_phone);
			forget_codebtn = (Button) findViewById(R.id.forget_codebtn);
			forget_codeet = (EditText) findViewById(R.id.forget_codeet);
			forget_pwd = (EditText) findViewById(R.id.forget_pwd);
			forget_pwdtwo = (EditText) findViewById(R.id.forget_pwdtwo);
			forget_submit = (Button) findViewById(R.id.forget_submit);
			// 60 seconds with 1-second ticks. It is not started here but only after the server
			// confirms the number.
			registerCount = new MyCount(60 * 1000, 1000);// 定义短信验证码获取的定时器

			forget_codebtn.setOnClickListener(myClickListener);
			forget_submit.setOnClickListener(myClickListener);
		} else if (tag.equals("area")) { // 编辑地址
			titletv.setText(R.string.steptwo_str);
			eidt_address = (EditText) findViewById(R.id.eidt_address);
			eidt_address.setText(areastr);
			savebtn.setVisibility(View.VISIBLE);
			savebtn.setOnClickListener(myClickListener);
		}
	}

	@Override
	protected void afterSubmit(Object data) {
		// Repeats the phone match before sending. The message's what value (1) is not read by
		// handleMessage.
		if (!mPhoneNum.equals(userInfo.getUserName())) {
			
			return;
		}
		if (myHandler != null) {
			myHandler.sendEmptyMessage(1);
		}
	}

	public class MyHandler extends Handler {
		public MyHandler() {

		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {

			// Re-reads the password at send time and trims it, although validation used the
			// untrimmed text.
			String newPasswd = forget_pwd.getText().toString().trim();

			showProgress(R.string.loading_text2);

			// Only id, userName and password are filled in, which are exactly the fields the pwd
			// branch of ChangeUserTask sends.
			UserInfo user = new UserInfo();
			user.setId(userInfo.getId());
			user.setUserName(mPhoneNum);
			user.setPassword(newPasswd);
			new ChangeUserTask().execute(user);
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onRecvSMSCaptcha(String captcha) {
		
		// Fills in a captcha the base class received; forget_codeet exists only in the pwd layout.
		forget_codeet.setText(captcha);
	}

	private class CheckPhoneTask extends
			AsyncTask<String, Void, String> {
		String urlStr = "";
		int errStringId = R.string.http_err_default;

		@Override
		protected String doInBackground(String... params) {
			urlStr = Constants.URL_USER_EXIST;
			// Appends a parameter with "&", so URL_USER_EXIST must already contain a query string.
			urlStr += "&userName=" + params[0];// 手机号码
			String ret = null;
			try {
				// On HttpException ret stays null; errStringId is recorded, but onPostExecute
				// shows a fixed message.
				ret = HttpProtoHelper.checkMoblieIsExist(urlStr);
			} catch (HttpProtoHelper.HttpException e) {
				errStringId = e.getErrStrId();
			}

			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgress();
			if(result==null){
				DialogUtil.showToast(
						UserEditDialogActivity.this,"网络不给力,请稍后再试");
			}else{
				// "1" is the only answer that leads to a code request; any other value shows the
				// not-registered toast and clears the phone field.
				if (result.equals("1")) {
					mPhoneCountryCode = Constants.newtelephoneCountryNum.substring(1);
					registerCount.start();
					SMSSDK.getVerificationCode(mPhoneCountryCode, mPhoneNum);
				} else {
					DialogUtil.showToast(
							UserEditDialogActivity.this,
							"此手机号码尚未注册");
					forget_phone.setText("");
				}
			}
		}
	}

	/**
	 * Disables the code button and shows seconds left while running, then restores its label,
	 * colour and enabled state in onFinish.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			forget_codebtn.setText(R.string.login_str17);
			forget_codebtn.setEnabled(true);
			forget_codebtn
					.setBackgroundResource(R.drawable.red_btn);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division gives whole seconds, e.g. 59400 ms gives 59. A first tick that
			// reports 60 is shown as 59.
			long ticken = millisUntilFinished / 1000;
			forget_codebtn.setBackgroundResource(R.drawable.gray_btn);
			forget_codebtn.setText(getString(R.string.login_str12) + "("
					+ ticken + ")");
			if (ticken == 60) {
				forget_codebtn
						.setText(getString(R.string.login_str12) + "(59)");
			}
			forget_codebtn.setEnabled(false);
		}

	}

	@SuppressLint("NewApi")
	private class ChangeUserTask extends
			AsyncTask<UserInfo, Void, String> {
		private UserInfo user;
		int errStringId = R.string.http_err_default;

		@Override
		protected String doInBackground(UserInfo... params) {
			user = params[0];
			String result = null;
			try {
				HashMap<String, String> args = new HashMap<String, String>();
				
				// Builds form fields from tag. In this file the task is started only by MyHandler,
				// and only the pwd branch is used there.
				if(tag.equals("sign")){
					args.put("id", user.getId());
					args.put("signatureText", user.getSignatureText());
					args.put("changeName", "signatureText");
				}else if(tag.equals("pwd")){
					args.put("id", user.getId());
					args.put("userName", user.getUserName());
					args.put("password", user.getPassword());
					args.put("changeName", "userName,password");
				}

				result = HttpProtoHelper.updateUserInfo(args);
			} catch (Exception e) {
				e.printStackTrace();
				// The error id is replaced only by a positive id carried by an HttpException;
				// every other failure keeps the default.
				if (e instanceof HttpProtoHelper.HttpException
						&& ((HttpProtoHelper.HttpException) e).getErrStrId() > 0) {
					errStringId = ((HttpProtoHelper.HttpException) e).getErrStrId();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgress();
			// A specific server error string is shown when one was captured; otherwise a generic
			// network message appears.
			if(result==null){
				DialogUtil.showToast(
						UserEditDialogActivity.this,
						errStringId != R.string.http_err_default ? getString(errStringId) : "网络不给力,请稍后再试");
			}else{
				try {
					// The response must hold an "attributes" string that is itself JSON with a
					// non-empty "obj". A missing key throws JSONException, which is handled below.
					JSONObject json = new JSONObject(result);
					JSONObject jsonatt = new JSONObject(
							json.getString("attributes"));
					if (jsonatt.getString("obj") != null
							&& !jsonatt.getString("obj").equals("")) {
						
						if(tag.equals("sign")){
							// Only the sign branch updates and persists the cached user before
							// closing.
							userInfo.setSignatureText(user.getSignatureText());
							PersistHelper.saveUserInfo(
									getApplicationContext(),
									userInfo);
							finish();
						}else if(tag.equals("pwd")){
							finish();
						}
					
					} else {
						// When obj is empty, the raw response text is shown.
						DialogUtil.showToast(UserEditDialogActivity.this,
								result);
					}
				} catch (JSONException e) {

					e.printStackTrace();
					DialogUtil.showToast(UserEditDialogActivity.this,
							getString(R.string.http_err_default));
				}
			}

		}
	}

	/**
	 * The countdown starts in CheckPhoneTask instead, so nothing happens here.
	 */
	@Override
	protected void afterCodeRequested() {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The first back press saves the sign text the same way the save button does; other tags
		// just close. Returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (tag.equals("sign")) {
				String sign = eidt_sign.getText().toString().trim();
				if (sign != null) {
					Constants.USER_SIGN = sign;
					finish();
				} else {
					finish();
				}
			} else {
				finish();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void createProgress() {
		// By default the dialog cannot be cancelled with back.
		createProgress(false);
	}

	@Override
	protected void createProgress(boolean canBack) {
		// Back cancels it only when canBack is true, but a touch outside always does.
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	@Override
	protected void createAlasProgress(boolean canBack) {
		// Ignores canBack and leaves the dialog's default cancel setting; outside touches do not
		// cancel it.
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void showProgress(int resStrId) {
		showProgress(1, resStrId, false);
	}
	
	@Override
	protected void showAlasProgress(int resStrId) {
		showProgress(2, resStrId, false);
	}
	
	@Override
	protected void showProgress(int type,int resStrId, boolean cancelOnBack) {
		
		// Any showing dialog is closed first. Once created, the dialog is reused, so type and
		// cancelOnBack matter only on first creation.
		dismissProgress();
		if (mProgressDialog == null) {
			if(type==1){
				createProgress(cancelOnBack);
			}else{
				createAlasProgress(cancelOnBack);
			}
		}
		
		String showMsg = getResources().getString(resStrId);
		// An empty message string means nothing is shown; the dialog is also skipped while isStop
		// is true.
		if (!ValidateHelper.isEmpty(showMsg)) {
			mProgressDialog.setShowMsg(showMsg);

			if (!isStop) {
				mProgressDialog.show();
			}
		}
	}
	
	@Override
	protected void dismissProgress() {
		// Does nothing when no dialog exists or it is already hidden.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	protected void setProgressShowCallback(Runnable runnable) {
		// Callbacks are dropped when no dialog has been created yet; the dismiss setter below
		// behaves the same.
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
	
	@Override
	public boolean isshow() {
		// True only when a dialog exists and is currently on screen.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return true;
		else
			return false;

	}
	private boolean isStop = false;
}
