/*
 * Shows the signed-in user's meal appointments as a paged pull-to-refresh list, switching between
 * invitations the user sent and invitations the user received. initData resets the paging
 * counters, then fires two requests: a status poll that writes flags into the "upapp" preferences,
 * and a request for page one of the current tab. Each list response appends its rows, adds them to
 * pageCont and shows either the list or a no-content view. Pull-up asks for the next page only
 * while every page so far came back full. The row adapter calls doDelAppoint to delete one entry,
 * and local progress-dialog helpers cover the loading state.
 */
package com.sybevex.starkitchensink.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.adapter.list_eat_record;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.vo.MeetMailRep;
import com.sybevex.starkitchensink.vo.MeetMealInfo;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.sybevex.starkitchensink.volley.VolleyFactory;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's callback so that a row's delete action reaches doDelAppoint.
 */
public class AppointmentActivity extends BaseActivity implements
		list_eat_record.EatMessageCallBack {
	/**
	 * Chooses the list endpoint: 1 requests invitations the user sent and 0 requests those the
	 * user received; it starts at 1, the tab labelled as sent.
	 */
	private int mType = 1;

	private Button starkitchenbtn;
	private Button eattogetbtn;
	private ImageButton backbtn;
	private TextView titletv;
	private PullToRefreshListView listview;
	private LinearLayout citylv;
	private LinearLayout listnocontent = null;
	private RelativeLayout loading;
	
	/**
	 * Sent as "rows", and also the divisor that decides whether a further page may exist.
	 */
	private int pageNum = 15;// 每页15条数据
	/**
	 * 1-based page number sent as "page"; pull-up raises it before requesting, and a failed
	 * request lowers it again.
	 */
	private int pageIndex = 1;
	/**
	 * Total rows received since the last initData, summed across pages.
	 */
	private int pageCont = 0;
	/**
	 * Pages requested beyond the first in this load; while it is above zero, a failed request
	 * rolls back pageIndex instead of emptying the list.
	 */
	private int getTag = 0;
	/**
	 * Static, so a single value is shared by every instance of this activity; each successful list
	 * load clears it.
	 */
	public static boolean isNeedRefresh = false;

	private int colorred;
	private int colorwhite;
	private int colortrans;
	private list_eat_record list_eatAdapter = null;

	private List<MeetMealInfo> eatArray;
	private UserInfo userInfo;
	private String type = "";
	/**
	 * Set to 1 between onPause and the next onResume, so the reload checks in onResume skip the
	 * first resume after onCreate, which has already loaded.
	 */
	private int pause = 0;
	/**
	 * Static "upapp" preferences, reassigned in each onCreate; they hold the last server time
	 * ("letterdate") and the notice flags.
	 */
	private static SharedPreferences upappPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_appointment_layout);
		upappPreferences = getSharedPreferences("upapp", 0);
		userInfo = PersistHelper.readUserInfo(this);
		// A "type" extra of "push" makes both back paths open TableHostActivity before finishing.
		Intent intent = getIntent();
		if (intent.getExtras() != null
				&& intent.getExtras().getString("type") != null) {
			type = intent.getExtras().getString("type");
		}
		pause = 0;
		colorred = getResources().getColor(R.color.title_bgcolor);
		colorwhite = getResources().getColor(R.color.white);
		colortrans = getResources().getColor(R.color.transparent);
		setData();
	}

	private void setData() {
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on returning from a pause while the shared refresh flag is set.
		if (isNeedRefresh && pause == 1)
			initData();
		if (pause == 1) {
			pause = 0;
			// Consumes the global change flag. isNeedRefresh is cleared only when a list response
			// succeeds, so if the block above has just reloaded, the flag is still true here and a
			// second reload is skipped.
			if (Constants.eatchangerefresh) {
				Constants.eatchangerefresh = false;
				if (!isNeedRefresh)
					initData();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause = 1;
	}

	private void initData() {
		// Forgets every row from earlier loads, so each call restarts at page 1 with an empty
		// list.
		pageNum = 15;// 每页15条数据
		pageCont = 0;
		pageIndex = 1;
		getTag = 0;
		eatArray = new ArrayList<MeetMealInfo>();
		showProgress(R.string.loading_text);
		getUserUploadData();
		getListData();
	}

	private void initView() {
		backbtn = (ImageButton) findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		backbtn.setVisibility(View.VISIBLE);

		starkitchenbtn = (Button) findViewById(R.id.starkitchenbtn);
		eattogetbtn = (Button) findViewById(R.id.eattogetbtn);
		starkitchenbtn.setText(this.getString(R.string.appointment_send));
		eattogetbtn.setText(this.getString(R.string.appointment_recv));
		titletv = (TextView) findViewById(R.id.titletv);
		citylv = (LinearLayout) findViewById(R.id.citylv);
		citylv.setVisibility(View.VISIBLE);

		titletv.setVisibility(View.GONE);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		starkitchenbtn.setOnClickListener(myClickListener);
		eattogetbtn.setOnClickListener(myClickListener);
		backbtn.setOnClickListener(myClickListener);

		listnocontent = (LinearLayout) findViewById(R.id.listnocontent);
		listnocontent.setVisibility(View.GONE);
		loading = (RelativeLayout) findViewById(R.id.loading);
		list_eatAdapter = new list_eat_record(this, getLayoutInflater());
		list_eatAdapter.setCallback(this);
		listview.setVisibility(View.GONE);
		listview.setAdapter(list_eatAdapter);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example with 15 per page: 30 rows loaded gives 30 % 15 == 0, so page 3 is
				// requested; 22 rows gives 7, so the "no more" toast shows and the refresh spinner
				// stops.
				if (pageCont % pageNum == 0) {
					getTag = getTag + 1;
					pageIndex = pageIndex + 1;
					getListData();
				} else {
					DialogUtil.showToast(
							AppointmentActivity.this,
							getString(R.string.nomore));
					listview.onRefreshComplete();
				}
			}
		});

	}

	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wifibtn:
				initData();
				break;
			case R.id.leftbtn:
				// Same back behaviour as the hardware back key in onKeyDown.
				if (type != null && type.equals("push")) {
					Intent intent = new Intent();
					intent.putExtra("type", "push");
					intent.setClass(AppointmentActivity.this,
							TableHostActivity.class);
					startActivity(intent);
					finish();
				} else {
					finish();
				}
				break;
			case R.id.starkitchenbtn:
				// Each tab switch swaps the highlight colours, tells the adapter which side the
				// rows come from, and reloads from page 1.
				mType = 1;
				starkitchenbtn.setBackgroundResource(R.drawable.citywilltop_leftselect);
				starkitchenbtn.setTextColor(colorred);
				eattogetbtn.setBackgroundColor(colortrans);
				eattogetbtn.setTextColor(colorwhite);
				list_eatAdapter.setFromMine(true);
				initData();
				break;
			case R.id.eattogetbtn:
				mType = 0;
				starkitchenbtn.setBackgroundColor(colortrans);
				starkitchenbtn.setTextColor(colorwhite);
				eattogetbtn.setBackgroundResource(R.drawable.citywilltop_rightselect);
				eattogetbtn.setTextColor(colorred);
				list_eatAdapter.setFromMine(false);
				initData();
				break;
			default:
				break;
			}
		}
	};

	public void getUserUploadData() {
		// Holds the server time saved by the last poll or list load; when none is stored, the
		// current local time is sent in the same "yyyy-MM-dd HH:mm:ss" form.
		String letterdate = upappPreferences.getString("letterdate", "");
		if (letterdate == null || letterdate.equals("")) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			letterdate = formatter.format(curDate);
		}
		// The one-argument encode uses the platform default charset; it escapes the space and
		// colons for the query string.
		letterdate = URLEncoder.encode(letterdate);
		String userUrl = "";
		// Only users whose tag is 1 are polled; for any other tag the URL stays empty and the
		// method returns without a request.
		if (userInfo.getUserTag() == 1) {
			userUrl = Constants.URL_USER_UPDATASTATE + "&createU=" + userInfo.getId()
					+  "&createDt=" + letterdate;
		}
		if (userUrl.equals(""))
			return;
		MyApplication.client.get(userUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (response != null && !response.equals("")) {
					try {
						JSONObject json = new JSONObject(response);
						if (json.has("attributes")) {
							JSONObject jsonattr = json.getJSONObject("attributes");
							// Flags are written only when returnCode contains "200"; otherwise the
							// response is ignored and letterdate is not advanced.
							if (jsonattr.getString("returnCode").contains("200")) {
								SharedPreferences.Editor editor = upappPreferences.edit();
								if (jsonattr.has("isChat")) {
									int isChat = jsonattr.getInt("isChat");
									// Each flag is written only for a positive or 1 value, so this
									// poll can set a flag but never clears one.
									if (isChat > 0) {
										editor.putString("isChat", "1");
									}
								}
								if (jsonattr.has("isMeet")) {
									int isMeet = jsonattr.getInt("isMeet");
									if (isMeet == 1) {
										editor.putString("isMeet", "" + isMeet);
									}
								}
								if (jsonattr.has("isBmMeet")) {
									int isBmMeet = jsonattr.getInt("isBmMeet");
									if (isBmMeet == 1) {
										editor.putString("isBmMeet", "" + isBmMeet);
									}
								}
								// isPro, isEv, isCB and isNewMeet all write the single key
								// "isStar", so any one of them being 1 stores "1".
								if (jsonattr.has("isPro")) {
									int isPro = jsonattr.getInt("isPro");
									if (isPro == 1) {
										editor.putString("isStar", "" + isPro);
									}
								}
								if (jsonattr.has("isEv")) {
									int isEv = jsonattr.getInt("isEv");
									if (isEv == 1) {
										editor.putString("isStar", "" + isEv);
									}
								}
								if (jsonattr.has("isCB")) {
									int isCB = jsonattr.getInt("isCB");
									if (isCB == 1) {
										editor.putString("isStar", "" + isCB);
									}
								}
								if (jsonattr.has("isNewMeet")) {
									int isNewMeet = jsonattr.getInt("isNewMeet");
									if (isNewMeet == 1) {
										editor.putString("isStar", "" + isNewMeet);
									}
								}
								// The server's nowDate becomes the createDt of the next poll, so
								// each poll covers the time since the previous one.
								if (jsonattr.has("nowDate")) {
									editor.putString("letterdate", jsonattr.getString("nowDate"));
								}
								editor.commit();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					DialogUtil.showToast(
							AppointmentActivity.this,
							getString(R.string.error405));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}

	private void getListData() {
		// Clears the two meeting notice flags each time a page is requested. The poll response
		// arrives after this commit, so a 1 from the server still remains afterwards.
		SharedPreferences.Editor editor = upappPreferences.edit();
		editor.putString("isMeet", "0");
		editor.putString("isBmMeet", "0");
		editor.commit();
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("page", pageIndex + "");
		mParams.put("rows", pageNum + "");
		mParams.put("createU", userInfo.getId());
		// The initial value is always replaced by the branch below, which mType decides.
		String s = Constants.URL_MEETMAIL_MYLIST;
		if (mType == 0) {
			// 他约我
			s = Constants.URL_MEETMAIL_TOMYLIST;
		} else {
			// 我约他
			s = Constants.URL_MEETMAIL_MYLIST;
		}
		VolleyFactory.instance().post(this, s, mParams, MeetMailRep.class,
				new VolleyFactory.BaseRequest<MeetMailRep>() {
					@Override
					public void requestFailed() {
						// On a first-page failure the list is replaced with an empty one and the
						// no-content view is shown. A failed further page keeps the loaded rows.
						dismissProgress();
						// Steps the paging back, so the next pull-up asks for the same page again.
						if (getTag > 0) {
							getTag = getTag - 1;
							pageIndex = pageIndex - 1;
						} else {
							eatArray = new ArrayList<MeetMealInfo>();
						}
						list_eatAdapter.setDataList(eatArray);
						listview.onRefreshComplete();
						if (eatArray.size() == 0) {
							listview.setVisibility(View.GONE);
							listnocontent.setVisibility(View.VISIBLE);
						} else {
							listnocontent.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void requestSucceed(MeetMailRep object) {
						// 获取服务器端的时间
						String nowDate = object.getAttributes().getNowDate();
						if (nowDate != null && !nowDate.equals("")) {
							// Reuses the editor opened at the start of getListData to store the
							// server time for the next status poll.
							editor.putString("letterdate", nowDate);
						}
						editor.commit();
						// Appends rather than replaces, so after pages 1 and 2 eatArray holds up
						// to 30 rows and pageCont matches that total.
						eatArray.addAll(object.getAttributes().getList());
						list_eatAdapter.setDataList(eatArray);
						pageCont = pageCont + object.getAttributes().getList().size();
						// Zero only when every page so far returned no rows.
						if (pageCont == 0) {
							listview.setVisibility(View.GONE);
							listnocontent.setVisibility(View.VISIBLE);
						} else {
							listnocontent.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
						}
						isNeedRefresh = false;
						listview.onRefreshComplete();
						dismissProgress();
					}

					@Override
					public void requestFailed(int resultCode) {
						// Only closes the dialog; the list and pull-to-refresh state are left as
						// they were.
						dismissProgress();
					}

				}, true);
	}

	protected CustomProgressDialog mProgressDialog;

	protected void createProgress() {
		createProgress(false);
	}

	/**
	 * The dialog is always cancellable by touching outside it; canBack decides only whether the
	 * back key cancels it.
	 */
	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	protected void createAlasProgress(boolean canBack) {
		// Unlike createProgress, this sets only outside-touch cancelling, to false, and does not
		// pass canBack to setCancelable.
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
	 * Because the dialog is created only while mProgressDialog is null, type and canBack apply
	 * only on the first call; later calls reuse that dialog with new text.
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
		String toShow = this.getResources().getString(resId);
		// The dialog is shown only for a non-empty message and while isStop is false.
		if (!ValidateHelper.isEmpty(toShow)) {
			mProgressDialog.setShowMsg(toShow);
			if (!this.isStop) {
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
	 * Has an effect only after showProgress has created the dialog; before that the runnable is
	 * dropped.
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

	public boolean isshow() {
		return mProgressDialog != null && mProgressDialog.isShowing();
	}

	private boolean isStop = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back press, where the repeat count is 0; held-key repeats and
		// other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (type != null && type.equals("push")) {
				Intent intent = new Intent();
				intent.putExtra("type", "push");
				intent.setClass(AppointmentActivity.this, TableHostActivity.class);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void doDelAppoint(int id) {
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("id", id + "");
		mParams.put("createU", userInfo.getId());
		VolleyFactory.instance().post(this, Constants.URL_DELETE_MEETMEAL, mParams,
				MeetMailRep.class, new VolleyFactory.BaseRequest<MeetMailRep>() {
					@Override
					public void requestFailed() {
					}

					@Override
					public void requestSucceed(MeetMailRep object) {
						// Removal uses a temporary object that carries only the id, so a row is
						// removed only if MeetMealInfo equality compares ids.
						MeetMealInfo temp = new MeetMealInfo();
						temp.setId(id);
						eatArray.remove(temp);
						list_eatAdapter.setDataList(eatArray);
						if (eatArray.size() == 0) {
							listview.setVisibility(View.GONE);
							listnocontent.setVisibility(View.VISIBLE);
						} else {
							listnocontent.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
						}
						DialogUtil.showToast(
								AppointmentActivity.this,
								getString(R.string.userdeletesuccess));
					}

					// Both failure paths do nothing, so the row stays and no message is shown.
					@Override
					public void requestFailed(int resultCode) {
					}
				}, true);
	}

}
