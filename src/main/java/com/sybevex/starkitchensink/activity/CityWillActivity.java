/*
 * Shows one of two paged lists for the user's stored area: a user list ("starkitchen") or a meal
 * meetup list ("eattoget"), switched by two top buttons. Each load reads the area from the "area"
 * shared preferences. When a city is stored, the paging state is reset and getListData posts a
 * request whose callback fills the adapter and the empty views. Without a city, the location
 * client is started instead, and MyHandler repeats the same reset and load when it receives a
 * message. Pull-down reloads from page 1, and pull-up asks for the next page only while the last
 * page came back full.
 */
package com.sybevex.starkitchensink.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.ActivityCollector;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.adapter.list_eat_record;
import com.sybevex.starkitchensink.adapter.list_star_record;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.view.StarKechenDialog;
import com.sybevex.starkitchensink.vo.MeetMailRep;
import com.sybevex.starkitchensink.vo.MeetMealInfo;
import com.sybevex.starkitchensink.vo.MeetUserRep;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.sybevex.starkitchensink.volley.VolleyFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityWillActivity extends BaseActivity {

	private Button starkitchenbtn, eattogetbtn;

	private PullToRefreshListView listview;

	private list_star_record list_starAdapter = null;

	private list_eat_record list_eatAdapter = null;

	private LayoutInflater myInflater;

	private List<UserInfo> starArray = null;

	private ArrayList<MeetMealInfo> eatArray = null;

	private TextView screenbtn;

	private ImageButton addeatbtn;

	private LinearLayout listnocontent = null;

	/**
	 * Sent as the "rows" parameter and used as the divisor in the pull-up check that decides
	 * whether more pages exist.
	 */
	private int pageNum = 15;// 每页的最大行数

	/**
	 * One-based page sent as "page". The value 1 also tells both callbacks to replace the list
	 * instead of appending to it.
	 */
	private int pageIndex = 1;// 页码

	/**
	 * Total rows shown so far. Each callback first scrolls to this index, so the view lands on the
	 * first newly added row, and then updates it.
	 */
	private int pageCont = 0;// 已加载的行数

	private LinearLayout citylv;

	private RelativeLayout loading;

	private TextView titletv;

	/**
	 * Counts pull-up loads since the last reset. initData and MyHandler set it back to 0.
	 */
	private int getTag = 0;// 获取数据的次数标志

	private int colorred, colorwhite, colortrans;

	/**
	 * Chooses which request and adapter getListData uses. Only "starkitchen" and "eattoget" load
	 * anything.
	 */
	private String type = "starkitchen";

	private Button wifibtn;

	private UserInfo userInfo;

	/**
	 * Filled from the "area" preferences on every reload. sex is the filter chosen in the dialog,
	 * and an empty string means no filter.
	 */
	String sex = "", latitude, lontitude, radius, city, provinceString;

	private SharedPreferences areaPreferences;

	/**
	 * Public and static so other code can request a reload. onResume reloads once when it is set
	 * and then clears it.
	 */
	public static boolean isNeedRefresh = false;

	/**
	 * Set to 1 by onPause, so the Constants.eatchangerefresh check in onResume runs only when
	 * returning from a pause.
	 */
	private int pause = 0;

	StarKechenDialog mStarKechenDialog;

	/**
	 * Static and reachable from outside the activity. It is created only when no city is stored,
	 * and any message posted to it triggers a full reload.
	 */
	public static MyHandler myHandler = null;

	private LocationClient mLocationClient;

	private View mAppointEmptyView;

	private TextView mAppointEmptyTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citywill);
		userInfo = PersistHelper.readUserInfo(CityWillActivity.this);
		colorred = getResources().getColor(R.color.title_bgcolor);
		colorwhite = getResources().getColor(R.color.white);
		colortrans = getResources().getColor(R.color.transparent);
		pause = 0;
		type = "starkitchen";
		setData();
	}

	@Override
	protected void onResume() {
		// Either flag leads to initData, which restarts from page 1 and discards the rows already
		// loaded.
		if (CityWillActivity.isNeedRefresh) {
			initData();
			CityWillActivity.isNeedRefresh = false;
		}
		if (pause == 1) {
			pause = 0;
			if (Constants.eatchangerefresh) {
				Constants.eatchangerefresh = false;
				initData();
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause = 1;
	}

	@Override
	protected void onDestroy() {
		// Drops pending messages and the static reference, so no message reaches this activity
		// once it is destroyed.
		if (myHandler != null) {
			myHandler.removeCallbacksAndMessages(null);
			myHandler = null;
		}
		super.onDestroy();
	}

	public void setData() {
		initView();
		initData();
	}

	public void initView() {
		starkitchenbtn = (Button) this.findViewById(R.id.starkitchenbtn);
		eattogetbtn = (Button) this.findViewById(R.id.eattogetbtn);
		titletv = (TextView) findViewById(R.id.titletv);
		screenbtn = (TextView) this.findViewById(R.id.lefttv);
		screenbtn.setText(getString(R.string.citywillstr));
		citylv = (LinearLayout) findViewById(R.id.citylv);
		addeatbtn = (ImageButton) this.findViewById(R.id.rightbtn);
		addeatbtn.setBackgroundResource(R.drawable.addeat_btn);
		wifibtn = (Button) findViewById(R.id.wifibtn);
		loading = (RelativeLayout) findViewById(R.id.loadingpage);
		loading.setVisibility(View.GONE);
		citylv.setVisibility(View.VISIBLE);
		titletv.setVisibility(View.GONE);
		screenbtn.setVisibility(View.VISIBLE);
		addeatbtn.setVisibility(View.GONE);
		listview = (PullToRefreshListView) this.findViewById(R.id.listview);
		listview.setVisibility(View.GONE);
		// The first proxy sets the labels for the top edge (pull-down), and the second one below
		// sets them for the bottom edge (pull-up).
		ILoadingLayout startLabels = listview.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在加载...");// 刷新时
		startLabels.setReleaseLabel("松开刷新");// 下拉达到一定距离时，显示的提示
		ILoadingLayout endLabels = listview.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 刷新时
		endLabels.setReleaseLabel("松开加载更多");// 上拉达到一定距离时，显示的提示

		starkitchenbtn.setOnClickListener(myClickListener);
		eattogetbtn.setOnClickListener(myClickListener);
		screenbtn.setOnClickListener(myClickListener);
		addeatbtn.setOnClickListener(myClickListener);
		listnocontent = (LinearLayout) findViewById(R.id.listnocontent);
		listnocontent.setVisibility(View.GONE);
		mAppointEmptyView = findViewById(R.id.listnocontent_appoint);
		mAppointEmptyTv = (TextView) findViewById(R.id.tv_appoint_empty);
		wifibtn.setOnClickListener(myClickListener);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				initData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A full last page implies more may exist. For example, 30 rows gives 30 % 15 ==
				// 0, so page 3 is requested, while 22 rows gives 7, so the user sees the "no more"
				// toast instead. With 0 rows the remainder is also 0, so a request is made.
				if (pageCont % pageNum == 0) {
					getTag += 1;
					pageIndex = pageIndex + 1;
					getListData();
				} else {
					DialogUtil.showToast(CityWillActivity.this,
							getString(R.string.nomore));
					listview.onRefreshComplete();
				}

			}
		});
	}

	/**
	 * Every reload path (tab switch, sex filter, retry button, pull-down, resume flags) goes
	 * through here.
	 */
	public void initData() {
		areaPreferences = this.getSharedPreferences("area", Activity.MODE_PRIVATE);
		latitude = areaPreferences.getString("latitude", "");
		lontitude = areaPreferences.getString("lontitude", "");
		radius = areaPreferences.getString("radius", "");
		city = areaPreferences.getString("city", "");
		provinceString = areaPreferences.getString("province", "");

		// With a stored city, the paging counters and both arrays are reset before loading page 1.
		if ((city != null) && (!city.equals(""))) {
			pageNum = 15;
			pageCont = 0;
			pageIndex = 1;
			getTag = 0;
			eatArray = new ArrayList<MeetMealInfo>();
			starArray = new ArrayList<UserInfo>();
			getListData();
		} else {
			listview.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			// The handler is created on the calling thread here, which is the UI thread, so
			// handleMessage can touch views.
			myHandler = new MyHandler();
			mLocationClient = MyApplication.mLocationClient;
			InitLocation();
			mLocationClient.start();
			Log.e("kitchenlog", "id=定位");
		}
	}

	/**
	 * Asks for high-accuracy positioning in gcj02 coordinates and requests address details with
	 * the fix.
	 */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02"); // 坐标系 gcj02
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);

	}

	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			// Each tab button sets the selected style on itself and clears it on the other. It
			// also toggles which header button is visible (the sex filter for users, the add
			// button for meetups) and then reloads.
			case R.id.starkitchenbtn:
				type = "starkitchen";
				starkitchenbtn.setBackgroundResource(R.drawable.citywilltop_leftselect);
				starkitchenbtn.setTextColor(colorred);
				eattogetbtn.setBackgroundColor(colortrans);
				eattogetbtn.setTextColor(colorwhite);
				screenbtn.setVisibility(View.VISIBLE);
				addeatbtn.setVisibility(View.GONE);
				initData();
				break;
			case R.id.eattogetbtn:
				type = "eattoget";
				starkitchenbtn.setBackgroundColor(colortrans);
				starkitchenbtn.setTextColor(colorwhite);
				eattogetbtn.setBackgroundResource(R.drawable.citywilltop_rightselect);
				eattogetbtn.setTextColor(colorred);
				screenbtn.setVisibility(View.GONE);
				addeatbtn.setVisibility(View.VISIBLE);
				initData();
				break;
			case R.id.lefttv:
				String[] mArrayList = getResources().getStringArray(
						R.array.sex_choose_array);
				mStarKechenDialog = new StarKechenDialog(CityWillActivity.this,
						getString(R.string.citywillstr), mArrayList);
				mStarKechenDialog
						.setOnMessageItemClickListener(new StarKechenDialog.OnOprationItemClickListener() {

							@Override
							public void onClick(String which, int index) {
								// Index 0 maps to "女", index 1 to "男", and index 2 to an empty
								// string, which sends no filter. Any other index keeps the
								// previous value, but the list still reloads.
								switch (index) {
								case 0:
									sex = "女";
									break;
								case 1:
									sex = "男";
									break;
								case 2:
									sex = "";
									break;
								default:
									break;
								}
								initData();
							}
						});
				mStarKechenDialog.show();
				break;
			case R.id.wifibtn:
				initData();
				break;
			case R.id.rightbtn:
				// The business id and name are reset before AddEatActivity opens, so the new entry
				// does not start with a previously chosen business.
				if (isLogon()) {
					Constants.EAT_BUSSESSID = 0;
					Constants.EAT_BUSSESSNAME = "";
					Intent intent = new Intent();
					intent.setClass(CityWillActivity.this, AddEatActivity.class);
					startActivity(intent);
				}
				break;
			}
		}
	};

	/**
	 * When no user is stored, or the stored user has no id, this opens LoginActivity, finishes
	 * this activity and returns false.
	 */
	private boolean isLogon() {
		boolean isLogoned = false;
		if (userInfo == null || userInfo.getId() == null) {
			Intent intent = new Intent();
			intent.setClass(CityWillActivity.this, LoginActivity.class);
			startActivity(intent);
			CityWillActivity.this.finish();
		} else {
			isLogoned = true;
		}
		return isLogoned;
	}

	/**
	 * Returns true, after showing a toast, when any of birthday, signature file, sex or nickname
	 * is empty. It returns false only when all four are filled.
	 */
	private boolean hasCompleteIntroduction() {
		boolean result = false;
		String mBirthday = userInfo.getBirthday();
		String mPortrait = userInfo.getSignatureFile();
		String mGender = userInfo.getSex();
		String mNickName = userInfo.getNickName();
		if (TextUtils.isEmpty(mBirthday) || TextUtils.isEmpty(mPortrait)
				|| TextUtils.isEmpty(mGender) || TextUtils.isEmpty(mNickName)) {
			DialogUtil.showToast(CityWillActivity.this,
					getString(R.string.addeat_intradution_toast));
			result = true;
		}
		return result;
	}

	/**
	 * The request is queued before the new adapter is set. The asynchronous callback then writes
	 * its rows into that adapter field.
	 */
	public void getListData() {
		myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (type.equals("starkitchen")) {
			getCityWillList();
			list_starAdapter = new list_star_record(starArray, this);
			listview.setAdapter(list_starAdapter);
		} else if (type.equals("eattoget")) {
			getEatTogetList();
			list_eatAdapter = new list_eat_record(this, myInflater);
			listview.setAdapter(list_eatAdapter);
		}
	}

	/**
	 * 明厨请求
	 */
	private void getCityWillList() {
		Map<String, String> mParams = new HashMap<String, String>();
		// Province and city are joined unless the province is empty or equal to the city. For
		// example, province "P" and city "C" give "PC", while "C" and "C" give just "C".
		String address = city;
		if (!TextUtils.isEmpty(provinceString)) {
			if (provinceString.equals(city)) {
				address = city;
			} else {
				address = provinceString + city;
			}
		}
		// The "id" parameter is only added for a stored user with a non-empty id.
		if (userInfo != null && userInfo.getId() != null
				&& !userInfo.getId().equals("")) {
			mParams.put("id", userInfo.getUserId());
		}
		mParams.put("lng", lontitude);
		mParams.put("lat", latitude);
		mParams.put("area", address);
		mParams.put("sex", sex);
		mParams.put("page", pageIndex + "");
		mParams.put("rows", pageNum + "");
		Log.e("kitchenlog", "====" + Constants.URL_CITYWILL_USER_LIST + "&id="
				+ (userInfo != null ? userInfo.getUserId() : "") + "&lng=" + lontitude + "&lat="
				+ latitude + "&area=" + address + "&sex=" + sex
				+ "&page=1&rows=15");
		VolleyFactory.instance().post(this,
				Constants.URL_CITYWILL_USER_LIST, mParams, MeetUserRep.class,
				new VolleyFactory.BaseRequest<MeetUserRep>() {

					@Override
					public void requestSucceed(MeetUserRep object) {
						mAppointEmptyView.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
						loading.setVisibility(View.GONE);
						// Page 1 replaces the array with the server list. Later pages append,
						// skipping a null list. A null result on page 1 becomes an empty list
						// below, so size() is safe.
						if (pageIndex == 1) {
							starArray = object.getAttributes().getList();
						} else {
							if (object.getAttributes().getList() != null) {
								starArray.addAll(object.getAttributes()
										.getList());
							}
						}
						if (starArray == null) {
							starArray = new ArrayList<UserInfo>();
						}
						loading.setVisibility(View.GONE);
						list_starAdapter.setDataList(starArray);
						((ListView) listview.getRefreshableView())
								.setSelection((int) (pageCont));
						pageCont = starArray.size();
						// When no rows are loaded, the list is hidden. The generic empty layout
						// shows when no city is known; otherwise the appointment empty view shows
						// with the user-list message.
						if (pageCont == 0) {
							listview.setVisibility(View.GONE);
							if (TextUtils.isEmpty(city)) {
								mAppointEmptyView.setVisibility(View.GONE);
								listnocontent.setVisibility(View.VISIBLE);
							} else {
								listnocontent.setVisibility(View.GONE);
								mAppointEmptyView.setVisibility(View.VISIBLE);
								mAppointEmptyTv.setText(R.string.cookstar_empty);
							}
						}

						listview.onRefreshComplete();
					}

					@Override
					public void requestFailed() {
						// On failure the list is hidden and the loading page is shown, which holds
						// the wifi retry button. Completing the refresh stops the pull indicator.
						listview.setVisibility(View.GONE);
						loading.setVisibility(View.VISIBLE);

						listview.onRefreshComplete();
					}

					@Override
					public void requestFailed(int resultCode) {

					}
				}, true);
	}

	private void getEatTogetList() {
		// The start time is captured so the success callback can log how long the request took.
		long star=System.currentTimeMillis();
		Log.e("kitchenlog", "==star=city="+star);
		Map<String, String> mParams = new HashMap<String, String>();
		String address = city;
		if (!TextUtils.isEmpty(provinceString)) {
			if (provinceString.equals(city)) {
				address = city;
			} else {
				address = provinceString + city;
			}
		}
		mParams.put("meAddress", address);
		mParams.put("page", pageIndex + "");
		mParams.put("rows", pageNum + "");
		VolleyFactory.instance().post(this, Constants.URL_MEETMEAL_GETLIST,
				mParams, MeetMailRep.class,
				new VolleyFactory.BaseRequest<MeetMailRep>() {

					@Override
					public void requestSucceed(MeetMailRep object) {
						Log.e("kitchenlog", "==end=city="+System.currentTimeMillis()+"===="+(System.currentTimeMillis()-star));
						listnocontent.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
						loading.setVisibility(View.GONE);

						// Page 1 clears eatArray and later pages append to it, so a reload does
						// not stack on old rows. A null list from the server adds nothing.
						List<MeetMealInfo> mList = object.getAttributes().getList();
						if (mList == null) {
							mList = new ArrayList<MeetMealInfo>();
						}
						if (pageIndex == 1) {
							eatArray.clear();
						}
						eatArray.addAll(mList);
						list_eatAdapter.setDataList(eatArray);
						list_eatAdapter.setFromMine(false);
						// On page 1 the count restarts from 0, so it ends equal to the new page's
						// size. For example, a later page adds 15 to a count of 15, giving 30,
						// after scrolling to index 15.
						if (pageIndex == 1) {
							pageCont = 0;
						}
						((ListView) listview.getRefreshableView())
								.setSelection((int) (pageCont));
						pageCont = pageCont
								+ mList.size();
						// Same empty-state choice as the user list, but with the appointment
						// message.
						if (pageCont == 0) {
							listview.setVisibility(View.GONE);
							if (TextUtils.isEmpty(city)) {
								mAppointEmptyView.setVisibility(View.GONE);
								listnocontent.setVisibility(View.VISIBLE);
							} else {
								listnocontent.setVisibility(View.GONE);
								mAppointEmptyView.setVisibility(View.VISIBLE);
								mAppointEmptyTv.setText(R.string.appointment_empty);
							}
						}
						listview.onRefreshComplete();
					}

					@Override
					public void requestFailed() {
						listview.setVisibility(View.GONE);
						loading.setVisibility(View.VISIBLE);

						listview.onRefreshComplete();
					}

					@Override
					public void requestFailed(int resultCode) {

					}
				}, true);
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// Only the first key-down of a back press is handled, and it returns true to consume the
		// key. In the returned list, index 0 is the dialog, index 1 is the cancel button and index
		// 2 is the confirm button.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			final List<Object> list = DialogUtil.showTwoButtonDialog(this,
					R.string.exit_title, R.string.cancle, R.string.sure);
			((View) list.get(1)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((AlertDialog) list.get(0)).cancel();
				}
			});
			((View) list.get(2)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((AlertDialog) list.get(0)).cancel();
					// Confirming stops the shared location client, finishes every collected
					// activity, calls the application exit and then ends the process.
					MyApplication.mLocationClient.stop();
					ActivityCollector.finishAll();
					MyApplication.exit();
					System.exit(0);
				}
			});

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void createProgress() {
		createProgress(false);
	}

	/**
	 * Cancelable by the back key only when canBack is true, but always dismissible by touching
	 * outside.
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

	protected void showProgress(int resId) {
		showProgress(1, resId, false);
	}

	protected void showAlasProgress(int resId) {
		showProgress(2, resId, false);
	}

	/**
	 * Type 1 builds the back-cancelable variant; any other type builds the variant that ignores
	 * outside touches. A dialog is only built when none exists, so an existing dialog is reused
	 * whatever type is passed. Nothing is shown for an empty resource string or while isStop is
	 * true.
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
	 * Both callback setters do nothing until a dialog has been created by showProgress or
	 * createProgress.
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

	protected CustomProgressDialog mProgressDialog;

	public boolean isshow(){
		return mProgressDialog != null && mProgressDialog.isShowing();
	}
	
	private boolean isStop = false;

	public class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			// Rereads the stored area and repeats the same page-1 reset and load as initData,
			// whatever the message content.
			areaPreferences = CityWillActivity.this.getSharedPreferences(
					"area", Activity.MODE_PRIVATE);
			latitude = areaPreferences.getString("latitude", "");
			lontitude = areaPreferences.getString("lontitude", "");
			radius = areaPreferences.getString("radius", "");
			city = areaPreferences.getString("city", "");
			provinceString = areaPreferences.getString("province", "");

			pageNum = 15;
			pageCont = 0;
			pageIndex = 1;
			getTag = 0;
			eatArray = new ArrayList<MeetMealInfo>();
			starArray = new ArrayList<UserInfo>();
			getListData();
			super.handleMessage(msg);
		}
	}
}
