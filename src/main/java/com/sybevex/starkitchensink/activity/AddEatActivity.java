/*
 * Screen for creating a meal invitation: the user enters a title, a time, a venue, who pays and a
 * head count, then posts them to the server. onCreate reads the stored user and an optional target
 * from the intent, and initView routes every clickable view through one listener that dispatches
 * by view id. Venue values are read from static fields in Constants when the screen resumes after
 * a pause. doSubmit checks the fields in order and posts them; on success it flags
 * CityWillActivity for refresh and closes. The class also carries progress-dialog helpers.
 */
package com.sybevex.starkitchensink.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.AddEatCountDialog;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.view.slidedatetimepicker.SlideDateTimeListener;
import com.sybevex.starkitchensink.view.slidedatetimepicker.SlideDateTimePicker;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.sybevex.starkitchensink.volley.BaseResp;
import com.sybevex.starkitchensink.volley.VolleyFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AddEatActivity extends FragmentActivity {

	/**
	 * The pattern has two spaces between date and time, and the same formatter produces meDate,
	 * meOverdt and createDt, so all three are sent in this exact layout.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat(
			"yyyy-MM-dd  HH:mm");

	/**
	 * Index of the selected pay-mode button, 0 to 2; changeButton uses it to index paybtn, and
	 * doSubmit sends it as meCost.
	 */
	private int tag = 0;

	private Button paybtn1;
	private Button paybtn2;
	private Button paybtn3;
	private Button[] paybtn;
	private ImageButton closebtn;
	private Button submit_btn;
	private TextView titletv;
	private EditText nameshow;
	private TextView dateshow;
	private EditText areashow;
	private TextView numshow;
	private int colorred;
	private int colorwhite;

	private UserInfo userInfo;

	/**
	 * When this extra is non-empty, doSubmit adds otherUser and sets isShow to 1; otherwise isShow
	 * is 0.
	 */
	private String target = null;
	public static final String EXTRA_ADD_EAT_TARGET = "extra_target";

	/**
	 * Zero means no venue id has been picked; it is still sent, as "0" in storeId.
	 */
	private int bussessid = 0;
	private String bussessurl = "";
	private String bussessname = "";

	/**
	 * Set in onPause and cleared in onResume, so the Constants venue values are copied only on a
	 * resume that follows a pause, not on the first resume after onCreate.
	 */
	private int pause = 0;// 0未暂停 1暂停
	AddEatCountDialog mStarKechenDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_citywill_addeat);
		userInfo = PersistHelper.readUserInfo(this);

		colorred = getResources().getColor(R.color.title_bgcolor);
		colorwhite = getResources().getColor(R.color.white);

		target = getIntent().getStringExtra(EXTRA_ADD_EAT_TARGET);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isLogin();
		if (pause == 1) {
			pause = 0;
			// Id and url are copied together, and only when the id is non-zero; the name is
			// checked on its own, so the text field can change while bussessid stays 0.
			if (Constants.EAT_BUSSESSID != 0) {
				bussessid = Constants.EAT_BUSSESSID;
				bussessurl = Constants.EAT_BUSSESSURL;
			}
			if (Constants.EAT_BUSSESSNAME != null
					&& !Constants.EAT_BUSSESSNAME.equals("")) {
				bussessname = Constants.EAT_BUSSESSNAME;
				areashow.setText(bussessname);
			}
		}
	}

	/**
	 * 判断用户是否已登陆
	 */
	private void isLogin() {
		// Runs on every resume; userInfo is read only once in onCreate, so with no id this opens
		// LoginActivity and finishes this screen.
		if (userInfo == null || userInfo.getId() == null
				|| userInfo.getId().equals("")) {// 判断用户是否登陆
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause = 1;
	}

	public void initView() {
		closebtn = (ImageButton) findViewById(R.id.leftbtn);
		closebtn.setBackgroundResource(R.drawable.close_btn);
		titletv = (TextView) findViewById(R.id.titletv);
		titletv.setVisibility(View.VISIBLE);
		closebtn.setVisibility(View.VISIBLE);
		titletv.setText(getString(R.string.citywillstr3));

		nameshow = (EditText) findViewById(R.id.nameshow);
		dateshow = (TextView) findViewById(R.id.dateshow);
		areashow = (EditText) findViewById(R.id.areashow);
		numshow = (TextView) findViewById(R.id.numshow);
		paybtn1 = (Button) findViewById(R.id.pay_btn1);
		paybtn2 = (Button) findViewById(R.id.pay_btn2);
		paybtn3 = (Button) findViewById(R.id.pay_btn3);
		submit_btn = (Button) findViewById(R.id.submit_btn);

		// 初使化数据
		numshow.setText("不限");

		// Array positions match the tag values 0, 1 and 2 set in the click listener.
		paybtn = new Button[3];
		paybtn[0] = paybtn1;
		paybtn[1] = paybtn2;
		paybtn[2] = paybtn3;
		dateshow.setOnClickListener(myClickListener);
		numshow.setOnClickListener(myClickListener);

		closebtn.setOnClickListener(myClickListener);

		paybtn1.setOnClickListener(myClickListener);
		paybtn2.setOnClickListener(myClickListener);
		paybtn3.setOnClickListener(myClickListener);
		areashow.setOnClickListener(myClickListener);
		submit_btn.setOnClickListener(myClickListener);
	}

	private void getTogetherCount() {

		// A new dialog is built on each click; the string picked is written to numshow, which
		// doSubmit later sends as mePscount.
		String[] mArrayList = getResources().getStringArray(
				R.array.eat_togethor_array);

		mStarKechenDialog = new AddEatCountDialog(this,
				getString(R.string.addeatstr12), mArrayList);

		mStarKechenDialog
				.setOnDeleteClickListener(new AddEatCountDialog.OnDeleteClickListener() {
					@Override
					public void onClick(final String string) {
						numshow.setText(string);
					}
				});

		mStarKechenDialog.show();
	}

	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every clickable view shares this listener, so a new control needs both a
			// setOnClickListener call in initView and a case here.
			switch (v.getId()) {
			case R.id.dateshow:
				showPicTime();
				break;
			case R.id.areashow:
				// The address field is an EditText, but a click opens the venue list; the chosen
				// name comes back through onResume.
				Intent intent = new Intent();
				intent.setClass(AddEatActivity.this, DianPingListActivity.class);
				startActivity(intent);
				break;
			case R.id.pay_btn1:
				tag = 0;
				changeButton();
				break;
			case R.id.pay_btn2:
				tag = 1;
				changeButton();
				break;
			case R.id.pay_btn3:
				tag = 2;
				changeButton();
				break;

			case R.id.numshow:
				getTogetherCount();
				break;

			case R.id.submit_btn:
				doSubmit();
				break;

			case R.id.leftbtn:
				finish();
				break;
			}
		}
	};

	/**
	 * 对话框控制
	 */
	private SlideDateTimeListener mDateListener = new SlideDateTimeListener() {

		@Override
		public boolean onDateTimeSet(Date date) {
			Date mCurrentDate = new Date();
			long mCurrentTime = mCurrentDate.getTime();
			// The time must be strictly more than 30 minutes ahead: at 12:00, 12:30 gives exactly
			// 1,800,000 ms and is rejected, while 12:31 is accepted.
			if (date.getTime() - mCurrentTime > 30 * 60 * 1000) {
				String time = mFormatter.format(date);
				dateshow.setText(time);
				return true;
			} else {
				Toast.makeText(AddEatActivity.this, "请至少提前半小时邀约~", Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		// User cancelled the dialog
		@Override
		public void onDateTimeCancel() {
		}
	};

	/**
	 * 显示日期时间弹出框
	 */
	private void showPicTime() {
		// The start value is 31 minutes ahead so the default choice passes the half-hour check;
		// the minimum is now, so earlier times can be picked but are then rejected by
		// mDateListener.
		long time = System.currentTimeMillis() + 31 * 60 * 1000;
		// 默认最大值为1年以后
		long maxtime = System.currentTimeMillis() + 365 * 24 * 60 * 60 * 1000L;
		new SlideDateTimePicker.Builder(getSupportFragmentManager())
				.setListener(mDateListener).setInitialDate(new Date(time))
				.setMinDate(new Date()).setIs24HourTime(true)
				.setMaxDate(new Date(maxtime)).build().show();
	}

	/**
	 * Checks run in order: trimmed title, time not empty and not the addeatstr4 text, trimmed
	 * address, count not empty and not the addeatstr12 text; the first failure shows a toast and
	 * returns without sending.
	 */
	private void doSubmit() {
		String title = nameshow.getText().toString();
		String timetext;
		if (TextUtils.isEmpty(title.trim())) {
			DialogUtil.showToast(this, getString(R.string.addeat_title_null));
			return;
		}

		timetext = dateshow.getText().toString();
		if (TextUtils.isEmpty(timetext)
				|| getString(R.string.addeatstr4).equals(timetext)) {
			DialogUtil.showToast(this, getString(R.string.addeat_time_null));
			return;

		}

		String address = areashow.getText().toString();
		if (TextUtils.isEmpty(address.trim())) {
			DialogUtil.showToast(this, getString(R.string.addeat_address_null));
			return;
		}

		// numshow starts as "不限" in initView, so this check passes even if the count dialog is
		// never opened.
		String num = numshow.getText().toString();
		if (TextUtils.isEmpty(num) || getString(R.string.addeatstr12).equals(num)) {
			DialogUtil.showToast(this,
					getString(R.string.addeat_person_count_null));
			return;
		}

		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("meTitle", title);
		// 约饭时间
		mParams.put("meDate", timetext);
		// 约饭地址
		mParams.put("meAddress", address);
		// 商家id
		mParams.put("storeId", bussessid + "");
		// 商家链接
		mParams.put("storeUrl", bussessurl + "");
		// 0：aa制 1：我请客 2：你请客
		mParams.put("meCost", tag + "");
		// 约饭人数
		mParams.put("mePscount", num);
		// 结束时间和邀约时间一样
		mParams.put("meOverdt", timetext);
		// The creation time uses the device clock at submit time, in the same format as meDate.
		mParams.put("createDt", mFormatter.format(new Date()));
		mParams.put("createU", userInfo.getId() + "");
		// A target user makes the invitation directed, marked by isShow 1.
		if (!TextUtils.isEmpty(target)) {
			mParams.put("otherUser", target);
			mParams.put("isShow", "1");
		} else {
			mParams.put("isShow", "0");
		}

		VolleyFactory.instance().post(this, Constants.URL_MEETMEAL_ADD,
				mParams, BaseResp.class, new VolleyFactory.BaseRequest<BaseResp>() {

					@Override
					public void requestFailed() {
						DialogUtil.showToast(AddEatActivity.this,
								getString(R.string.addeat_fail));
					}

					@Override
					public void requestSucceed(BaseResp object) {
						// Static flag read by CityWillActivity so that its list reloads after a
						// successful post.
						CityWillActivity.isNeedRefresh = true;
						Toast.makeText(AddEatActivity.this,
								getString(R.string.addeat_success),
								Toast.LENGTH_SHORT).show();
						finish();
					}

					@Override
					public void requestFailed(int resultCode) {
						DialogUtil.showToast(AddEatActivity.this,
								getString(R.string.addeat_fail));
					}
				}, true);
	}

	/**
	 * Highlights the button at index tag and resets the other two; it relies on initView having
	 * filled paybtn first.
	 */
	public void changeButton() {
		for (int i = 0; i < paybtn.length; i++) {
			if (i == tag) {
				paybtn[i].setBackgroundResource(R.drawable.followcircle_pressed);
				paybtn[i].setTextColor(colorwhite);
			} else {
				paybtn[i].setBackgroundResource(R.drawable.followcircle_default);
				paybtn[i].setTextColor(colorred);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen; repeated key events fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected CustomProgressDialog mProgressDialog;

	protected void createProgress() {
		createProgress(false);
	}

	/**
	 * The loading variant sets cancelability from canBack and allows dismissal by an outside
	 * touch; the alas variant leaves cancelability at the dialog default and blocks outside
	 * touches.
	 */
	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	protected void createAlasProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	// type 1: loading progress, type 2: alas progress
	protected void showProgress(int resId) {
		showProgress(1, resId, false);
	}

	protected void showAlasProgress(int resId) {
		showProgress(2, resId, false);
	}

	private boolean isStop = false;

	/**
	 * Any visible dialog is dismissed first, and a new one is created only when none exists, so
	 * type and canBack take effect only on the first call. An empty message string skips showing,
	 * and nothing is shown while isStop is true.
	 */
	protected void showProgress(int type, int resId, boolean canBack) {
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
			if (!isStop) {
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
	 * Both callback setters do nothing until a dialog has been created, so they must follow a
	 * showProgress or createProgress call.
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

	/**
	 * Reports true only when a dialog exists and is currently on screen.
	 */
	public boolean isshow() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return true;
		}
		return false;
	}
}
