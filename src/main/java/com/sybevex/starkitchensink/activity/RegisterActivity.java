/*
 * Drives a two-step phone sign-up, and also binds a phone number for a third-party login when
 * launched with tag "third". Step one checks the number with the server in CheckPhoneTask and, if
 * it is free, asks SMSSDK for a code and reveals step two. afterCodeRequested then starts the
 * 60-second resend countdown. Once the code is accepted, afterSubmit posts to MyHandler, which
 * rechecks the number (CheckPhoneEndTask), sends name and password (ChangeUserTask) and logs in
 * (LoginTask), saving the user and opening TableHostActivity. Each task starts the next from its
 * onPostExecute, and all of them share mPhoneNum, mPageFlag and the two panels.
 */
package com.sybevex.starkitchensink.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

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

/**
 * 手机注册
 */
public class RegisterActivity extends SMSCheckActivity implements
        View.OnClickListener {
    private ImageButton backbtn;
    private TextView titletv;
    private EditText regist_phone;
    private Button regist_send;
    /**
     * stepone holds the phone entry and steptwo the code, password and resend controls; the code
     * always switches them together with mPageFlag.
     */
    private LinearLayout stepone;
    private LinearLayout steptwo;
    private TextView regist_txt;
    private EditText regist_code;
    // 重新发送验证码
    private Button regist_codebtn;
    private EditText regist_pwd;
    private Button regist_submit;
    protected CustomProgressDialog mProgressDialog;
    /**
     * Set only by the send click, and reused by resend, submit, both phone checks and the new
     * user's name instead of rereading the field.
     */
    private String mPhoneNum;
    /**
     * Starts on the first step; afterCodeRequested advances it and the back button or key resets
     * it, which decides what those handlers do next.
     */
    PageFlag mPageFlag = PageFlag.FIRST_STEP_PAGE;

    /**
     * Created once with 60 s and 1 s ticks, so it survives resumes.
     */
    private MyCount registerCount;
    /**
     * Country dialing code sent with every SMSSDK request in this screen.
     */
    private String mPhoneCountryCode = "86";
    /**
     * Static, set in onCreate and cleared in onDestroy, which is why afterSubmit checks it for
     * null before posting.
     */
    public static MyHandler myHandler = null;
    /**
     * Preferences file "area", opened once and handed to HttpProtoHelper.doLogin by LoginTask.
     */
    private SharedPreferences areaPreferences;
    // 用于区分注册与第三方登录
    private String tag = "";
    /**
     * The "content" extra, read only in the third-party flow and sent as userKey by
     * ChangeUserTask.
     */
    private String key = "";
    /**
     * When true, showProgress still sets the dialog's message but does not show it.
     */
    private boolean isStop = false;
    // 用于初始化activity中的布局以及其他参数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here on the main thread, so its messages are handled there, where the follow-up
        // AsyncTask is started.
        myHandler = new MyHandler();
        areaPreferences = getSharedPreferences("area", MODE_PRIVATE);
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so views and listeners are rebuilt each time the screen returns
        // to the foreground. The countdown timer and the progress dialog are created only once.
        setData();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating views of a destroyed activity.
        if (registerCount != null) {
            registerCount.cancel();
        }
        if (myHandler != null) {
            // Pending messages are dropped so a late post cannot start CheckPhoneEndTask after
            // destruction; nulling the field then makes afterSubmit skip posting.
            myHandler.removeCallbacksAndMessages(null);
        }
        myHandler = null;
        super.onDestroy();
    }

    // 初始化数据
    public void setData() {
        // The launching intent must carry extras with a "tag" string. "third" selects binding and
        // also reads "content". Any other tag gets the registration title, but ChangeUserTask only
        // sends data for "regist" or "third".
        Bundle bundle = getIntent().getExtras();
        tag = bundle.getString("tag");
        if (tag.equals("third")) {
            key = bundle.getString("content");
        }
        initData();
        initProgress();
    }

    // 初始化所有控件
    private void initData() {
        backbtn = (ImageButton) findViewById(R.id.leftbtn);
        backbtn.setBackgroundResource(R.drawable.back_btn);
        titletv = (TextView) findViewById(R.id.titletv);
        backbtn.setVisibility(View.VISIBLE);
        if (tag.equals("third")) {
            titletv.setText("绑定手机号");
        } else {
            titletv.setText(R.string.regist_str);
        }
        regist_phone = (EditText) findViewById(R.id.regist_phone);
        regist_send = (Button) findViewById(R.id.regist_send);
        stepone = (LinearLayout) findViewById(R.id.stepone);
        steptwo = (LinearLayout) findViewById(R.id.steptwo);
        // initData runs on every resume, so the null check keeps a single timer instead of
        // starting a second one next to a running countdown.
        if (registerCount == null)
            registerCount = new MyCount(60 * 1000, 1000);
        regist_txt = (TextView) findViewById(R.id.regist_txt);
        regist_code = (EditText) findViewById(R.id.regist_code);
        regist_codebtn = (Button) findViewById(R.id.regist_codebtn);
        regist_pwd = (EditText) findViewById(R.id.regist_pwd);
        regist_submit = (Button) findViewById(R.id.regist_submit);
        backbtn.setOnClickListener(this);
        regist_send.setOnClickListener(this);
        regist_codebtn.setOnClickListener(this);
        regist_submit.setOnClickListener(this);
    }

    private void initProgress() {
        // The dialog is built once and never reset to null, so the type passed to later
        // showProgress calls no longer matters.
        if (mProgressDialog == null)
            createProgress();
        // Both callbacks are no-op Runnables, replacing any show or dismiss tasks set earlier on
        // the dialog.
        setProgressShowCallback(new Runnable() {
            @Override
            public void run() {

            }
        });

        setProgressDismissCallback(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    protected void afterCodeRequested() {
        // On the first step it swaps panels, starts the countdown, shows the number and advances
        // the flag; on the second, as after a resend, it only restarts the countdown.
        switch (mPageFlag) {
            case FIRST_STEP_PAGE:
                stepone.setVisibility(View.GONE);
                steptwo.setVisibility(View.VISIBLE);
                registerCount.start();
                regist_txt.setText(getString(R.string.login_str10) + mPhoneNum);
                mPageFlag = PageFlag.SECOND_STEP_PAGE;
                break;
            case SECOND_STEP_PAGE:
                registerCount.start();
                break;
        }
    }

    @Override
    protected void afterSubmit(Object data) {
        // cancel does not call onFinish, so it is called directly to re-enable the resend button
        // and restore its label and colour.
        registerCount.cancel();
        registerCount.onFinish();
        // MyHandler ignores the what value; it only needs some message to start the final phone
        // check.
        if (myHandler != null)
            myHandler.sendEmptyMessage(1);
    }

    // 将验证码设置进去
    @Override
    protected void onRecvSMSCaptcha(String captcha) {
        regist_code.setText(captcha);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_send:
                // The trimmed number is stored before validation, so a rejected entry still
                // replaces the previous value.
                mPhoneNum = regist_phone.getText().toString().trim();
                if (ValidateHelper.isEmpty(mPhoneNum)) {
                    DialogUtil.showToast(this, "手机号码不能为空");
                    break;
                }
                if (!ValidateHelper.isMobileNum(mPhoneNum)) {
                    DialogUtil.showToast(this, "手机号码格式错误");
                    break;
                }
                // The dialog stays up until CheckPhoneTask dismisses it.
                showProgress(R.string.register_dialog_getting_varifycode);
                new CheckPhoneTask().execute(mPhoneNum);
                break;
            case R.id.regist_codebtn:
                showProgress(R.string.loading_text2);
                // Resend reuses mPhoneNum from step one. The toast appears before any result, and
                // afterCodeRequested restarts the countdown, disabling the button again.
                SMSSDK.getVerificationCode(mPhoneCountryCode, mPhoneNum);
                DialogUtil.showToast(RegisterActivity.this, "已重新发送");
                afterCodeRequested();
                break;
            case R.id.regist_submit:
                // The code is not trimmed; an empty and a malformed code get the same message.
                String code = regist_code.getText().toString();
                if (ValidateHelper.isEmpty(code)) {
                    DialogUtil.showToast(this, "验证码格式错误");
                    break;
                }
                if (!ValidateHelper.isCaptcha(code)) {
                    DialogUtil.showToast(this, "验证码格式错误");
                    break;
                }
                String pwd = regist_pwd.getText().toString();
                if (ValidateHelper.isEmpty(pwd)) {
                    DialogUtil.showToast(this, "密码不能为空");
                    break;
                }
                if (!ValidateHelper.isPassword(pwd)) {
                    DialogUtil.showToast(this, "密码格式错误");
                    break;
                }
                showProgress(R.string.loading_text2);
                // Only the code goes to SMSSDK; the password stays in regist_pwd until
                // CheckPhoneEndTask reads it after afterSubmit.
                SMSSDK.submitVerificationCode(mPhoneCountryCode, mPhoneNum, code);
                break;
            case R.id.leftbtn:
                // Returning to step one only swaps panels and the flag; the countdown and typed
                // code are left as they are.
                if (mPageFlag == PageFlag.SECOND_STEP_PAGE) {
                    mPageFlag = PageFlag.FIRST_STEP_PAGE;
                    stepone.setVisibility(View.VISIBLE);
                    steptwo.setVisibility(View.GONE);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    this.startActivity(intent);
                    this.finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the title-bar back button. Only the first press is handled and consumed;
        // auto-repeats and other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (mPageFlag == PageFlag.SECOND_STEP_PAGE) {
                mPageFlag = PageFlag.FIRST_STEP_PAGE;
                stepone.setVisibility(View.VISIBLE);
                steptwo.setVisibility(View.GONE);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                this.startActivity(intent);
                this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void createProgress() {
        createProgress(false);
    }

    @Override
    protected void createProgress(boolean canBack) {
        mProgressDialog = new CustomProgressDialog(this);
        // Back cancellation follows canBack, while a touch outside always closes this dialog type.
        mProgressDialog.setCancelable(canBack);
        mProgressDialog.setCanceledOnTouchOutside(true);
        return;
    }

    @Override
    protected void createAlasProgress(boolean canBack) {
        mProgressDialog = new CustomProgressDialog(this);
        // This type ignores outside touches and leaves back cancellation at the dialog's default.
        mProgressDialog.setCanceledOnTouchOutside(false);
        return;
    }

    @Override
    protected void showProgress(int msg) {
        // Type 1 selects createProgress, type 2 createAlasProgress; neither allows back
        // cancellation.
        showProgress(1, msg, false);
    }

    @Override
    protected void showAlasProgress(int msg) {
        showProgress(2, msg, false);
    }

    @Override
    protected void showProgress(int type, int msg, boolean canBack) {
        // Dismissing first lets the single dialog be reused with a new message instead of stacking
        // dialogs.
        dismissProgress();
        if (mProgressDialog == null) {
            if (type == 1) {
                createProgress(canBack);
            } else {
                createAlasProgress(canBack);
            }
        }
        String str = getResources().getString(msg);
        // A message resource that resolves to an empty string leaves the dialog hidden.
        if (!ValidateHelper.isEmpty(str)) {
            mProgressDialog.setShowMsg(str);
            if (!isStop) {
                mProgressDialog.show();
            }
        }
    }

    @Override
    protected void dismissProgress() {
        // Does nothing when no dialog exists or it is hidden, so callers need no checks.
        if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void setProgressShowCallback(Runnable showTask) {
        // These setters do nothing before a dialog exists, which is why initProgress creates it
        // first.
        if (mProgressDialog != null)
            mProgressDialog.setShowTask(showTask);
    }

    @Override
    protected void setProgressDismissCallback(Runnable dismissTask) {
        if (mProgressDialog != null)
            mProgressDialog.setDismissTask(dismissTask);
    }

    @Override
    public boolean isshow() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return true;
        }
        return false;
    }

    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, rounded down: 45300 ms gives 45.
            long l = millisUntilFinished / 1000;
            regist_codebtn.setBackgroundResource(R.drawable.gray_btn);
            regist_codebtn.setText(getString(R.string.login_str12) + "(" + l
                    + ")");
            // The first tick can report the full 60000 ms: l is 60, and the label shows 59, so it
            // never starts above 59.
            if (l == 60) {
                regist_codebtn.setText(getString(R.string.login_str12) + "("
                        + (l - 1) + ")");
            }
            // Disabled on every tick so the button stays blocked until onFinish, which afterSubmit
            // also calls after cancelling.
            regist_codebtn.setEnabled(false);
        }

        @Override
        public void onFinish() {
            regist_codebtn.setText(R.string.login_str17);
            regist_codebtn.setEnabled(true);
            regist_codebtn.setBackgroundResource(R.drawable.red_btn);
        }
    }

    // 修改密码，注册用户的异步任务
    @SuppressLint("NewApi")
    private class ChangeUserTask extends AsyncTask<UserInfo, Void, String> {
        UserInfo user;
        int errStringId = R.string.http_err_default;

        @Override
        protected String doInBackground(UserInfo... param) {
            // Kept so onPostExecute can pass the same user on to LoginTask.
            user = param[0];
            String jsonStr = null;
            try {
                // Registration sends the user's browser value ("3" from CheckPhoneEndTask).
                // Binding sends userKey from the intent instead. For any other tag jsonStr stays
                // null and the network toast shows.
                if (tag.equals("regist")) {
                    HashMap<String, String> psw = new HashMap<String, String>();
                    psw.put("userName", user.getUserName());
                    psw.put("password", user.getPassword());
                    psw.put("channelid", Constants.channelId);
                    psw.put("browser", user.getBrowser());
                    jsonStr = HttpProtoHelper.updateUserInfo(psw);
                } else if (tag.equals("third")) {
                    HashMap<String, String> key = new HashMap<String, String>();
                    // The outer field must be qualified because the local map has the same name.
                    user.setUserKey(RegisterActivity.this.key);
                    key.put("userName", user.getUserName());
                    key.put("password", user.getPassword());
                    key.put("channelid", Constants.channelId);
                    key.put("userKey", user.getUserKey());
                    jsonStr = HttpProtoHelper.updateUserInfo(key);
                }
            } catch (HttpProtoHelper.HttpException e) {
                // Only the resource id is recorded; null is returned, so onPostExecute reports a
                // network problem.
                errStringId = e.getErrStrId();
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                DialogUtil.showToast(RegisterActivity.this, "网络不给力,请稍后再试");
            } else {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    // "attributes" is read as a string and parsed again, so it may be a nested
                    // object or JSON text; a missing key throws JSONException and shows the
                    // network toast.
                    JSONObject jsonresult = new JSONObject(
                            json.getString("attributes"));
                    String code = jsonresult.getString("returnCode");
                    // Any code containing "200" counts as success here, whereas LoginTask requires
                    // exactly "200".
                    if (code.contains("200")) {
                        // The push registration id is put on the user before it goes to LoginTask.
                        user.setBaiduid(Constants.mPushAgent.getRegistrationId());
                        new LoginTask().execute(user);
                    } else {
                        DialogUtil.showToast(RegisterActivity.this, "修改失败。");
                    }
                } catch (JSONException e) {
                    DialogUtil.showToast(RegisterActivity.this, "网络不给力,请稍后再试");
                    e.printStackTrace();
                }
            }

        }
    }

    // 判断手机号是否已经存在的异步任务
    private class CheckPhoneEndTask extends AsyncTask<String, Void, String> {
        int errStringId = R.string.http_err_default;
        private String urlStr = "";

        @Override
        protected String doInBackground(String... param) {
            String jsonStr = null;
            try {
                // The number is appended as the userName query parameter of URL_USER_EXIST.
                urlStr = Constants.URL_USER_EXIST + "&userName=" + param[0];
                jsonStr = HttpProtoHelper.checkMoblieIsExist(urlStr);
            } catch (HttpProtoHelper.HttpException e) {
                errStringId = e.getErrStrId();
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgress();
            // A result of "1" means the number is taken; any other non-null text means it is free
            // and registration continues.
            if (result == null) {
                DialogUtil.showToast(RegisterActivity.this, "网络不给力,请稍后再试");
            } else if (result.equals("1")) {
                DialogUtil.showToast(RegisterActivity.this,getString(R.string.register_err_phonenum_repeat));
                regist_phone.setText("");
            } else {
                // The password is read now, trimmed, although the submit click validated the
                // untrimmed text.
                String pwd = regist_pwd.getText().toString().trim();
                UserInfo user = new UserInfo();
                user.setUserName(mPhoneNum);
                user.setPassword(pwd);
                // 3表示手机号注册
                user.setBrowser("3");
                new ChangeUserTask().execute(user);
            }
        }
    }

    // 判断手机号是否已经存在的异步任务
    private class CheckPhoneTask extends AsyncTask<String, Void, String> {
        int errStringId = R.string.http_err_default;
        private String urlStr = "";

        @Override
        protected String doInBackground(String... param) {
            String jsonStr = null;
            try {
                urlStr = Constants.URL_USER_EXIST + "&userName=" + param[0];
                jsonStr = HttpProtoHelper.checkMoblieIsExist(urlStr);
            } catch (HttpProtoHelper.HttpException e) {
                errStringId = e.getErrStrId();
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            // Closes the send click's dialog before a toast or, for a free number, before
            // showProgress opens it again for the SMS request.
            dismissProgress();
            if (result == null) {
                DialogUtil.showToast(RegisterActivity.this, "网络不给力,请稍后再试");
            } else if (result.equals("1")) {
                DialogUtil.showToast(RegisterActivity.this,
                        getString(R.string.register_err_phonenum_repeat));
                regist_phone.setText("");
            } else {
                // 手机号未注册，获取验证码
                stepone.setVisibility(View.GONE);
                // afterCodeRequested swaps these panels again, but it still sees FIRST_STEP_PAGE,
                // so it starts the countdown, fills the prompt and advances the flag.
                steptwo.setVisibility(View.VISIBLE);
                showProgress(R.string.loading_text2);
                SMSSDK.getVerificationCode(mPhoneCountryCode, mPhoneNum);
                afterCodeRequested();
            }
        }
    }

    // 注册用户成功后，登录的异步任务
    private class LoginTask extends AsyncTask<UserInfo, Void, String> {
        UserInfo user;
        int errStringId = R.string.http_err_default;
        String resultStr = "";

        @Override
        protected String doInBackground(UserInfo... param) {
            String result = null;
            try {
                // Starts empty and is filled in onPostExecute from the server reply, not from the
                // submitted user.
                user = new UserInfo();
                // The raw reply is kept in resultStr, while the return value only signals that no
                // exception occurred; any exception leaves it null.
                resultStr = HttpProtoHelper.doLogin("1", param[0],
                        areaPreferences, PublicUtil.getVerName(RegisterActivity.this) + "",
                        PublicUtil.getPhonenum(RegisterActivity.this));
                result = "true";
            } catch (Exception e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                DialogUtil.showToast(RegisterActivity.this, "网络不给力,请稍后再试");
            } else {
                try {
                    JSONObject json = new JSONObject(resultStr);
                    // A missing "attributes" or "returnCode" ends without any message, and a JSON
                    // error shows the network toast.
                    if (json.has("attributes")) {
                        JSONObject jsonresult = new JSONObject(json
                                .getString("attributes"));
                        if (jsonresult.has("returnCode")) {
                            if (jsonresult.getString("returnCode").equals("200")) {
                                // On "200" the token becomes the user id, "usr" fills the rest,
                                // and the user is saved before TableHostActivity opens and this
                                // screen finishes.
                                user.setId(jsonresult.getString("token"));
                                user.jsonDecoder(jsonresult
                                        .getJSONObject("usr"));
                                PersistHelper.saveUserInfo(
                                        getApplicationContext(), user);
                                Intent intent = new Intent();
                                intent.setClass(RegisterActivity.this,
                                        TableHostActivity.class);
                                startActivity(intent);
                                RegisterActivity.this.finish();
                            } else
                                DialogUtil.showToast(RegisterActivity.this, "注册失败。");
                        }
                    }
                } catch (JSONException e) {
                    DialogUtil.showToast(RegisterActivity.this, "网络不给力,请稍后再试");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The no-argument constructor binds to the creating thread's Looper, the main thread here.
     */
    public class MyHandler extends Handler {
        public MyHandler() {

        }

        public MyHandler(Looper L) {
            super(L);
        }

        // 验证码提交成功后，检查手机号并提交注册信息
        @Override
        public void handleMessage(Message msg) {
            // CheckPhoneEndTask dismisses this dialog when its check returns.
            showProgress(R.string.loading_text2);
            new CheckPhoneEndTask().execute(mPhoneNum);
            super.handleMessage(msg);
        }
    }

    /**
     * The two panel states recorded in mPageFlag.
     */
    private enum PageFlag {
        FIRST_STEP_PAGE, SECOND_STEP_PAGE
    }
}
