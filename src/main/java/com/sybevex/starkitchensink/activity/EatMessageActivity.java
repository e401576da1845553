/*
 * Shows one meal appointment's details and its sign-up list, and lets the viewer sign up, send the
 * creator a letter, or close sign-up if the appointment is theirs. onCreate reads the stored user,
 * the appointment id and the "mine" flag. It then builds layout params from the screen width and
 * sends two independent POST requests, one for details and one for sign-ups. The details reply
 * decides ownership, the blacklist flag and whether the bottom bar stays visible. The sign-up
 * reply fills up to six avatars and sets the sign button's state. One shared listener routes
 * clicks by view id, and several actions first pass through isLogon, which may open the login
 * screen instead.
 */
package com.sybevex.starkitchensink.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.view.roundimageview.RoundedImageView;
import com.sybevex.starkitchensink.vo.MeetMailRep;
import com.sybevex.starkitchensink.vo.MeetMealInfo;
import com.sybevex.starkitchensink.vo.MeetUserRep;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.sybevex.starkitchensink.volley.BaseResp;
import com.sybevex.starkitchensink.volley.VolleyFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 约饭详情
 */
public class EatMessageActivity extends BaseActivity {

	/**
	 * Intent key for the appointment id; onCreate reads it with default -1, so a missing extra
	 * sends "-1" as the id in every request.
	 */
	public static final String EXTRA_EATTOGETHER_ID = "extra_id";
	/**
	 * Intent key for the "mine" flag; when true, initView swaps the bottom bar for the status view
	 * before any reply arrives.
	 */
	public static final String EXTRA_FROM_MINE = "extra_mine";

	/** 报名头像列表布局 */
	private LinearLayout sign_list;
	/** 报名头像layout布局左标签 */
	private ImageView signLeft = null;
	/** 报名头像layout布局右标签 */
	private ImageView signRight = null;
	/** 顶部标题 */
	private TextView titletv;
	private RelativeLayout loading;
	private Button wifibtn;
	private Button signbtn;
	/** 寄邮件 */
	private Button letterbtn;

	private TextView eatname;
	private TextView eatdate;
	private TextView eatarea;
	private TextView eatpay;

	/** 参加人数 */
	private TextView eatnum;
	/** 左上角返回按钮 */
	private ImageButton backbtn;
	/** 发起人姓名 */
	private TextView peoplename;
	/** 发起人男女性别 */
	private ImageView peoplesex;
	private ImageView peopleimg;
	private ImageView signmore;
	/** 报名人数 */
	private TextView signnum;
	private RelativeLayout morerl;
	/** 报名布局参数 */
	public RelativeLayout.LayoutParams relalplayout;
	/** 报名头像左标志 */
	public RelativeLayout.LayoutParams relalpsignLeft;
	/** 报名头像右标志 */
	public RelativeLayout.LayoutParams relalpsignRight;
	/** 报名头像 */
	public RelativeLayout.LayoutParams relalpimg;

	private View mPortraitView;
	private View mBottomView;
	private View mEatMsgStatusView;
	/** 报名列表 */
	private List<UserInfo> mUserList;
	private LayoutInflater myInflater;

	/** 约饭详情 */
	MeetMealInfo mMeetMealInfo;

	/** 判断是否为自己的约饭 */
	private boolean isMine = false;
	/** 关闭约饭报名 */
	private Button mStatusCheckBox;

	/** 约饭时间格式 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Blacklist flag taken from the details reply; 1 makes the sign and letter buttons show a
	 * toast instead of acting. It stays 0 until that reply arrives.
	 */
	private int isheblack = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citywill_eatmessage);

		// Stored login user; isLogon re-reads it before guarded actions, so this field can change
		// after onCreate.
		userInfo = PersistHelper.readUserInfo(this);
		mEatId = getIntent().getIntExtra(EXTRA_EATTOGETHER_ID, -1);
		isMine = getIntent().getBooleanExtra(EXTRA_FROM_MINE, false);
		// Static screen width in pixels, which initParams divides into every size, so it must be
		// set before initParams runs.
		deviceWidth = getResources().getDisplayMetrics().widthPixels;

		myInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		// initView must run first because initParams and both request callbacks use the views it
		// looks up.
		initView();
		initParams();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void initView() {
		backbtn = (ImageButton) findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		backbtn.setVisibility(View.VISIBLE);
		titletv = (TextView) findViewById(R.id.titletv);
		titletv.setText(getString(R.string.citywillstr9));
		titletv.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(myClickListener);
		loading = (RelativeLayout) findViewById(R.id.loading);
		wifibtn = (Button) findViewById(R.id.wifibtn);
		wifibtn.setOnClickListener(myClickListener);

		mPortraitView = findViewById(R.id.view_portrait);
		peoplename = (TextView) findViewById(R.id.people_name);
		eatname = (TextView) findViewById(R.id.eatname);
		eatpay = (TextView) findViewById(R.id.eatpay);
		eatarea = (TextView) findViewById(R.id.eatarea);
		eatdate = (TextView) findViewById(R.id.eatdate);
		eatnum = (TextView) findViewById(R.id.eatnum);
		peopleimg = (ImageView) findViewById(R.id.people_img);
		peoplesex = (ImageView) findViewById(R.id.people_sex);
		signmore = (ImageView) findViewById(R.id.signmore);
		signbtn = (Button) findViewById(R.id.sign_btn);
		signbtn.setEnabled(false);
		letterbtn = (Button) findViewById(R.id.letter_btn);
		signLeft = (ImageView) findViewById(R.id.signleft);
		signRight = (ImageView) findViewById(R.id.signright);
		sign_list = (LinearLayout) findViewById(R.id.sign_list);
		signnum = (TextView) findViewById(R.id.signnum);
		morerl = (RelativeLayout) findViewById(R.id.morerl);
		mBottomView = findViewById(R.id.ll_eatmsg_bottom);
		mEatMsgStatusView = findViewById(R.id.rl_status_view);
		mStatusCheckBox = (Button) findViewById(R.id.cb_msg_status);
		if (isMine) {
			changeBottomLayout();
		}

		mPortraitView.setOnClickListener(myClickListener);
		signmore.setOnClickListener(myClickListener);
		signnum.setOnClickListener(myClickListener);
		signbtn.setOnClickListener(myClickListener);
		letterbtn.setOnClickListener(myClickListener);
		mStatusCheckBox.setOnClickListener(myClickListener);
		eatarea.setOnClickListener(myClickListener);
		morerl.setOnClickListener(myClickListener);
	}

	/**
	 * 关闭约饭报名
	 */
	private void doCloseAppointment() {
		// Posts meState "1" for this appointment with the user's id as creator; success disables
		// the status button so it can't be closed twice.
		final String apiUrl = Constants.URL_MEETMEAL_STATUS;
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("id", "" + mEatId);
		mParams.put("createU", userInfo.getId());
		mParams.put("meState", "1");

		VolleyFactory.instance().post(this, apiUrl, mParams, BaseResp.class, new VolleyFactory.BaseRequest<BaseResp>() {

			@Override
			public void requestFailed() {
				// A plain failure puts back the pressed (open) look on the status button.
				mStatusCheckBox.setBackgroundResource(R.drawable.check_pressed);
			}

			@Override
			public void requestSucceed(BaseResp object) {
				mStatusCheckBox.setEnabled(false);
				mStatusCheckBox.setBackgroundResource(R.drawable.check_default);
				// 需要刷新
				AppointmentActivity.isNeedRefresh = true;
				CityWillActivity.isNeedRefresh = true;
				Toast.makeText(EatMessageActivity.this, R.string.close_appoint, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void requestFailed(int resultCode) {
			}
		}, true);
	}

	public void initParams() {
		// With integer math on a 1080 px width, each marker is 22 x 42 with a 45 top margin and
		// side margins of 7 (1080/144 = 7.5, truncated).
		relalpsignLeft = new RelativeLayout.LayoutParams(deviceWidth * 3 / 144, deviceWidth * 7 / 180);
		relalpsignLeft.topMargin = deviceWidth * 5 / 120;
		relalpsignLeft.leftMargin = deviceWidth / 144;
		relalpsignLeft.rightMargin = deviceWidth / 144;
		relalpsignLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		relalpsignRight = new RelativeLayout.LayoutParams(deviceWidth * 3 / 144, deviceWidth * 7 / 180);
		relalpsignRight.topMargin = deviceWidth * 5 / 120;
		relalpsignRight.leftMargin = deviceWidth / 144;
		relalpsignRight.rightMargin = deviceWidth / 144;
		relalpsignRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// At 1080 px each avatar is 144 square and the row is 156 tall, leaving 12 px of room.
		relalpimg = new RelativeLayout.LayoutParams(deviceWidth * 48 / 360, deviceWidth * 48 / 360);
		relalplayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, deviceWidth * 52 / 360);

		sign_list.setLayoutParams(relalplayout);
		signLeft.setLayoutParams(relalpsignLeft);
		signRight.setLayoutParams(relalpsignRight);
		signLeft.setVisibility(View.INVISIBLE);
		signRight.setVisibility(View.INVISIBLE);
	}

	public void initData() {
		// Starts empty so clicks that check its size before the sign-up reply see zero; doJoin
		// later adds to this same list.
		mUserList = new ArrayList<UserInfo>();
		// Both requests go out together and nothing orders their replies, so each callback only
		// touches its own views.
		getEatMessageData();
		getEatSignData();
	}

	private void changeBottomLayout() {
		// 是自己的话隐藏寄邮件和报名布局，显示当前状态栏
		mBottomView.setVisibility(isMine ? View.GONE : View.VISIBLE);
		mEatMsgStatusView.setVisibility(isMine ? View.VISIBLE : View.GONE);
	}

	/**
	 * getEatMessageData 获取约饭详情
	 */
	public void getEatMessageData() {
		final String apiUrl = Constants.URL_MEETMEAL_INFO;
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("id", "" + mEatId);
		// createU is sent only when the stored id is non-empty.
		if (!TextUtils.isEmpty(userInfo.getId())) {
			mParams.put("createU", userInfo.getId());
		}
		VolleyFactory.instance().post(this, apiUrl, mParams, MeetMailRep.class, new VolleyFactory.BaseRequest<MeetMailRep>() {

			@Override
			public void requestFailed() {

			}

			@Override
			public void requestSucceed(MeetMailRep object) {
				mMeetMealInfo = object.getAttributes().getObj();
				isheblack = object.getAttributes().getIsheblack();
				// Shown here first, then possibly hidden below for the creator, a closed
				// appointment or a passed date, so the later checks win.
				mBottomView.setVisibility(View.VISIBLE);
				// Ownership compares the creator field to getUserId(), while the requests send
				// getId().
				if (userInfo != null && mMeetMealInfo.getCreate_u().equals(userInfo.getUserId())) {
					isMine = true;
					changeBottomLayout();	
				}
				if ("男".equals(mMeetMealInfo.getSex())) {
					peoplesex.setBackgroundResource(R.drawable.person_man);
				} else if ("女".equals(mMeetMealInfo.getSex())) {
					peoplesex.setBackgroundResource(R.drawable.person_woman);
				} else {
					peoplesex.setVisibility(View.GONE);
				}

				HttpProtoHelper.loadImage(1, mMeetMealInfo.getSignatureFile(), peopleimg);

				peoplename.setText(mMeetMealInfo.getNickName());
				eatname.setText(getString(R.string.addeatstr) + "：" + mMeetMealInfo.getMe_title());
				// Cost codes 0, 1 and 2 pick one of three labels; any other value leaves eatpay's
				// text unchanged.
				if (mMeetMealInfo.getMe_cost() == 0) {
					eatpay.setText(getString(R.string.addeatstr13) + "：" + getString(R.string.addeatstr8));
				} else if (mMeetMealInfo.getMe_cost() == 1) {
					eatpay.setText(getString(R.string.addeatstr13) + "：" + getString(R.string.addeatstr9));
				} else if (mMeetMealInfo.getMe_cost() == 2) {
					eatpay.setText(getString(R.string.addeatstr13) + "：" + getString(R.string.addeatstr10));
				}
				// An empty or "0" state counts as open. Any other value counts as closed: it hides
				// the bar and disables the status button.
				if (TextUtils.isEmpty(mMeetMealInfo.getMe_state()) || "0".equals(mMeetMealInfo.getMe_state())) {
					mStatusCheckBox.setBackgroundResource(R.drawable.check_pressed);
				} else {
					mBottomView.setVisibility(View.GONE);
					mStatusCheckBox.setBackgroundResource(R.drawable.check_default);
					mStatusCheckBox.setEnabled(false);
				}
				eatarea.setText(getString(R.string.addeatstr5) + "：" + mMeetMealInfo.getMe_address());
				eatdate.setText(getString(R.string.addeatstr3) + "：" + mMeetMealInfo.getMe_date());
				eatnum.setText(getString(R.string.addeatstr11) + "：" + mMeetMealInfo.getMe_pscount());

				// The date is parsed as "yyyy-MM-dd HH:mm"; if that time is before now, the bar is
				// hidden. A string that doesn't match throws ParseException, which is only logged,
				// leaving the bar as set above.
				try {
					Date signdate = sdf.parse(mMeetMealInfo.getMe_date());
					long signtime = signdate.getTime();// 寄信截止时间
					Date date = new Date();
					long datetime = date.getTime();
					if (signtime < datetime) {
						mBottomView.setVisibility(View.GONE);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailed(int resultCode) {
				// Code 500 is treated as a deleted appointment: it sets the global refresh flag
				// and shows a toast, and cancelling the toast finishes this screen.
				if (resultCode == 500) {
					Constants.eatchangerefresh = true;
					DialogUtil.showToast(EatMessageActivity.this, "该信息已被删除", new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface arg0) {
							EatMessageActivity.this.finish();
						}
					});
				}
			}

		}, true);
	}

	/**
	 * 获取约饭报名人信息
	 */
	public void getEatSignData() {
		final String apiUrl = Constants.URL_MEETMEAL_USERS;
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("meId", mEatId + "");
		// userId is always sent, as an empty string when the stored id is empty.
		if (TextUtils.isEmpty(userInfo.getId())) {
			mParams.put("userId", "");
		} else {
			mParams.put("userId", userInfo.getId());
		}
		VolleyFactory.instance().post(this, apiUrl, mParams, MeetUserRep.class, new VolleyFactory.BaseRequest<MeetUserRep>() {
			@Override
			public void requestFailed() {
				// Re-enables signing on a plain failure so the user can still try to join.
				signbtn.setEnabled(true);
			}

			@Override
			public void requestSucceed(MeetUserRep object) {
				mUserList = object.getAttributes().getList();
				// The count shows the full list size even though doAddPic draws at most six; for
				// example, nine users show six avatars and "9人".
				signnum.setText(mUserList.size() + "人");
				doAddPic(mUserList);
				// isMeet 1 means the current user has already signed up, so the button locks with
				// the signed label.
				if (object.getAttributes().getIsMeet() == 1) {
					signbtn.setEnabled(false);
					signbtn.setText(R.string.addeat_signed);
				} else {
					signbtn.setEnabled(true);
				}
			}

			@Override
			public void requestFailed(int resultCode) {
			}
		}, false);
	}

	/**
	 * do fill members
	 * 
	 * @param list
	 */
	private void doAddPic(final List<UserInfo> list) {
		// Clears the row first so later calls, such as after joining, redraw it instead of
		// appending duplicates.
		sign_list.removeAllViews();
		int size = list.size() <= 6 ? list.size() : 6;
		View child = null;
		for (int i = 0; i < size; i++) {
			child = myInflater.inflate(R.layout.linear_peopleimg_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.main_img = (RoundedImageView) child.findViewById(R.id.webimg);
			viewHolder.main_img.setLayoutParams(relalpimg);
			// The tag carries each avatar's UserInfo so the click listener can pass the right user
			// to the profile screen.
			child.setTag(list.get(i));
			HttpProtoHelper.loadImage(1, list.get(i).getSignatureFile(), viewHolder.main_img);
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					UserInfo user = (UserInfo) view.getTag();
					intent.putExtra("userinfo", user);
					intent.setClass(EatMessageActivity.this, UserMsgActivity.class);
					startActivity(intent);
				}
			});
			sign_list.addView(child);
		}
	}

	/**
	 * 判断当前是否登录
	 */
	private boolean isLogon() {
		// Re-reads the stored user. If it is null or has a null id, this starts the login screen
		// and returns false, and callers then skip their action.
		boolean isLogonFlag = true;
		userInfo = PersistHelper.readUserInfo(this);
		if (userInfo == null || userInfo.getId() == null) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			isLogonFlag = false;
		}
		return isLogonFlag;
	}

	/**
	 * 参加约饭
	 * 
	 * @return void
	 */
	private synchronized void doJoin() {
		// The enabled state works as a lock: it is turned off before posting so repeat taps send
		// nothing, and it is turned back on by either failure callback.
		if (signbtn.isEnabled()) {
			signbtn.setEnabled(false);
			final String apiUrl = Constants.URL_MEETMEAL_JOIN;
			Map<String, String> mParams = new HashMap<String, String>();
			mParams.put("userId", userInfo.getId());
			mParams.put("meId", mEatId + "");
			
			VolleyFactory.instance().post(this, apiUrl, mParams, MeetUserRep.class, new VolleyFactory.BaseRequest<MeetUserRep>() {
				@Override
				public void requestFailed() {
					signbtn.setEnabled(true);
				}

				@Override
				public void requestSucceed(MeetUserRep object) {
					// On success the local user is put at the front of the list and redrawn, with
					// no new fetch, so they become the first avatar.
					mUserList.add(0, userInfo);
					doAddPic(mUserList);
					signbtn.setEnabled(false);
					signbtn.setText(R.string.addeat_signed);
					signnum.setText(mUserList.size() + "人");
					DialogUtil.showToast(EatMessageActivity.this, getString(R.string.meet_sign_success));
				}

				@Override
				public void requestFailed(int resultCode) {
					signbtn.setEnabled(true);
					DialogUtil.showToast(EatMessageActivity.this, "报名失败，请重试！");
				}
			}, false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event finishes the screen; repeat events go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Holds the avatar view found in each inflated item; a new one is made per avatar and not
	 * stored.
	 */
	class ViewHolder {
		RelativeLayout main_lv;
		RoundedImageView main_img;

	}

	private UserInfo userInfo;
	/**
	 * Static, so every instance shares it and each onCreate overwrites it.
	 */
	public static int deviceWidth;
	protected CustomProgressDialog mProgressDialog;
	/**
	 * showProgress skips show() while this is true.
	 */
	private boolean isStop = false;
	private int mEatId;

	/**
	 * OnClickListener
	 */
	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent;
			switch (view.getId()) {
			case R.id.leftbtn:
				finish();
				break;
			case R.id.view_portrait:
				// Needs details loaded; the profile screen gets a UserInfo holding only the
				// creator's user id.
				if (mMeetMealInfo == null) {
					return;
				}
				UserInfo mUserInfo = new UserInfo();
				mUserInfo.setUserId(mMeetMealInfo.getCreate_u());
				intent = new Intent();
				intent.putExtra("userinfo", mUserInfo);
				intent.setClass(EatMessageActivity.this, UserMsgActivity.class);
				startActivity(intent);
				break;
			case R.id.eatarea:
				if (mMeetMealInfo == null) {
					return;
				}
				Intent dianPingIntent = new Intent();
				dianPingIntent.putExtra("type", 0);
				// Opens the store's URL from the details in a web screen with type 0.
				dianPingIntent.putExtra("weburl", mMeetMealInfo.getStore_url());
				dianPingIntent.setClass(EatMessageActivity.this, DianPingWebActivity.class);
				startActivity(dianPingIntent);
				break;
			case R.id.morerl:
			case R.id.signmore:
			case R.id.signnum:// 跳转到报名列表

				// isLogon runs first, so a logged-out tap opens login even when the list is empty.
				if (isLogon() && mUserList.size() > 0) {
					intent = new Intent();
					intent.putExtra("eat_id", mEatId);
					intent.setClass(EatMessageActivity.this, StarListActivity.class);
					startActivity(intent);
				}
				break;
			// 约饭取消
			case R.id.cb_msg_status:
				// Index 0 is cast to the dialog, and 1 and 2 are used as the buttons, matching the
				// cancel-then-confirm label order passed here.
				final List<Object> dialogViews = DialogUtil.showTwoButtonDialog(EatMessageActivity.this,
						R.string.closemeet_title, R.string.cancle, R.string.sure);
				((View) dialogViews.get(2)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((AlertDialog) dialogViews.get(0)).cancel();
						doCloseAppointment();
					}
				});

				((View) dialogViews.get(1)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((AlertDialog) dialogViews.get(0)).cancel();
						// Cancelling leaves the appointment open and puts back the pressed look.
						mStatusCheckBox.setBackgroundResource(R.drawable.check_pressed);
					}
				});
				break;
			case R.id.sign_btn:
				if (isLogon()) {
					// The blacklist check comes after login, so a logged-out user sees login
					// first.
					if (isheblack == 1) {
						DialogUtil.showToast(EatMessageActivity.this, getString(R.string.blackaler));
						return;
					}else{
						doJoin();
					}
				}
				break;
			case R.id.letter_btn:
				if (isLogon()) {
					if (mMeetMealInfo == null) {
						return;
					}
					if (isheblack == 1) {
						DialogUtil.showToast(EatMessageActivity.this, getString(R.string.blackaler));
						return;
					}else{
						intent = new Intent();
						intent.setClass(EatMessageActivity.this, SendMsgActivity.class);
						// The letter screen gets the creator's id as its target.
						intent.putExtra("extra_target", mMeetMealInfo.getCreate_u());
						startActivity(intent);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	protected void createProgress() {
		createProgress(false);
	}

	/**
	 * Back-key cancel follows canBack, but tapping outside always cancels this kind of dialog.
	 */
	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Builds the second dialog style, which can't be cancelled by an outside touch; canBack is not
	 * applied here.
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

	/**
	 * Any showing dialog is dismissed first. A dialog is built only when none exists, so type
	 * matters just on the first call and later calls reuse it. It is shown only if the string is
	 * non-empty and isStop is false.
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

		String show = getResources().getString(resId);
		if (!ValidateHelper.isEmpty(show)) {
			mProgressDialog.setShowMsg(show);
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
	 * Applies only to an existing dialog, so call it after a show or create method.
	 */
	protected void setProgressShowCallback(Runnable task) {
		if (mProgressDialog != null) {
			mProgressDialog.setShowTask(task);
		}
	}

	/**
	 * Same as the show callback: it has no effect until a dialog has been created.
	 */
	protected void setProgressDismissCallback(Runnable task) {
		if (mProgressDialog != null) {
			mProgressDialog.setDismissTask(task);
		}
	}

	/**
	 * True only while a dialog exists and is on screen.
	 */
	public boolean isshow() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return true;
		} else {
			return false;
		}
	}
}
