/*
 * Shows a paged, pull-to-refresh list of nearby food businesses fetched from the Dianping API,
 * with keyword search. setData runs once from onCreate: it reads the stored location, sizes the
 * layouts, binds views and listeners, and then initData resets the paging counters and starts the
 * first GetDianpingListTask. The task builds its request on a background thread from the "area"
 * preferences and the fields pageNum, pageTag, searchTag and searchcontent. onPostExecute parses
 * the JSON, appends rows to listArray and advances the counters. Search, pull-down and the clear
 * button reset the counters, while pull-up fetches only after a full previous page; one
 * CustomProgressDialog is reused for loading.
 */
package com.sybevex.starkitchensink.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.adapter.DianPingAdapter;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.DianpingApiTool;
import com.sybevex.starkitchensink.util.HttpUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.vo.DianPingInfo;
import com.sybevex.starkitchensink.vo.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DianPingListActivity extends BaseActivity {

	private ImageButton backbtn = null;
	private TextView titletv = null;
	private PullToRefreshListView addressList = null;
	private LinearLayout listnocontent = null;
	private DianPingAdapter dianping_Adapter = null;

	private LayoutInflater myInflater;

	/**
	 * Rows behind the adapter. The reset paths replace this list, and the adapter only sees the
	 * new list when the clear button hands it over or when the next successful first page builds a
	 * new adapter.
	 */
	private List<DianPingInfo> listArray = null;

	/**
	 * Also the divisor in the pull-up check, so a page shorter than this marks the end of the
	 * results.
	 */
	private int pageNum = 15; // 加载的长度
	/**
	 * One-based page number sent as "page"; it advances only after a page with at least one row.
	 */
	private int pageTag = 1;
	/**
	 * Total rows received since the last reset. Example: two full pages give 30.
	 */
	private int pageCont = 0;
	/**
	 * Counts fetch steps since the last reset: 0 means nothing is loaded yet, and 1 right after a
	 * success means the first page just arrived and a new adapter must be built. Pull-up also adds
	 * 1 before fetching, so later pages never land on 1.
	 */
	private int getTag = 0;
	private int pause = 0;

	protected CustomProgressDialog mProgressDialog;

	/**
	 * Screen width in pixels, set in setData; initParams sizes everything from it, and it is
	 * passed to DianPingAdapter.
	 */
	public static int deviceWidth;
	public LinearLayout.LayoutParams relalpimg;
	public LinearLayout.LayoutParams relalpitemlvLeft;
	public LinearLayout.LayoutParams relalpitemlvRight;
	public AbsListView.LayoutParams relalplv;

	private UserInfo userInfo = null;

	private SharedPreferences areaPreferences;

	private EditText searchet;
	private ImageView clearbtn;
	private String searchcontent = "";
	/**
	 * When true, the request adds searchcontent as "keyword".
	 */
	public boolean searchTag = false;

	View.OnClickListener myClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.leftbtn:
				finish();
				break;
			// Resets paging and the search, and empties the box and the list without fetching.
			case R.id.clearbtn: {
				searchet.setText("");
				searchcontent = "";
				searchTag = false;
				pageNum = 15;
				pageTag = 1;
				pageCont = 0;
				getTag = 0;
				// getCurrentFocus() is null when no view has focus, and then there is no window
				// token to pass.
				if (DianPingListActivity.this.getCurrentFocus() != null)
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// The adapter gets the new empty list so the screen empties at once; with getTag
				// back at 0, the next successful fetch builds a fresh adapter.
				listArray = new ArrayList<DianPingInfo>();
				listArray.clear();
				if (dianping_Adapter != null) {
					dianping_Adapter.setDataList(listArray);
				}
				break;
			}
			default:
				break;
			}
		}
	};
	private boolean isStop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dianping_list);
		setData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pause == 1) {
			pause = 0;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause = 1;
	}

	/**
	 * The order matters: initParams needs deviceWidth, initListener needs the views found by
	 * initView, and initData starts a task that reads areaPreferences.
	 */
	public void setData() {
		myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		deviceWidth = this.getResources().getDisplayMetrics().widthPixels;
		areaPreferences = getSharedPreferences("area", Context.MODE_PRIVATE);
		userInfo = PersistHelper.readUserInfo(this);
		listArray = new ArrayList<DianPingInfo>();
		searchTag = false;

		initParams();
		initView();
		initListener();
		initData();
	}

	/**
	 * 重置分页并加载大众点评餐馆列表
	 */
	public void initData() {
		pageNum = 15;
		pageTag = 1;
		pageCont = 0;
		getTag = 0;
		if (DianPingListActivity.this.getCurrentFocus() != null)
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		listArray = new ArrayList<DianPingInfo>();
		listArray.clear();
		// The dialog opened here is dismissed at the end of onPostExecute, whatever the response
		// was.
		showProgress(R.string.loading_text);
		getDianpingData();
	}

	/**
	 * 控件
	 */
	public void initView() {
		clearbtn = (ImageView) findViewById(R.id.clearbtn);
		searchet = (EditText) findViewById(R.id.edit_search);
		addressList = (PullToRefreshListView) findViewById(R.id.address_list);
		listnocontent = (LinearLayout) findViewById(R.id.listnocontent);
		backbtn = (ImageButton) findViewById(R.id.leftbtn);
		titletv = (TextView) findViewById(R.id.titletv);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		backbtn.setVisibility(View.VISIBLE);
		titletv.setText(getString(R.string.dianpingliststr));
	}

	/**
	 * 初始化界面参数
	 */
	public void initParams() {
		// Sizes are fractions of the width. Example at 720 px: image 310 x 280 with top margin 8,
		// list cell 360 x 540, each item 330 x 540 with margins 20 and 10. At exactly 480 px the
		// heights use 13/16 instead of 3/4, giving 390 instead of 360.
		if (deviceWidth != 480) {
			relalpimg = new LinearLayout.LayoutParams(deviceWidth * 31 / 72,
					deviceWidth * 7 / 18);
			relalpimg.gravity = Gravity.CENTER;
			relalpimg.topMargin = deviceWidth / 90;
			relalplv = new AbsListView.LayoutParams(deviceWidth / 2,
					deviceWidth * 3 / 4);
			relalpitemlvLeft = new LinearLayout.LayoutParams(
					deviceWidth * 11 / 24, deviceWidth * 3 / 4);
			relalpitemlvLeft.leftMargin = deviceWidth / 36;
			relalpitemlvLeft.rightMargin = deviceWidth / 72;
			relalpitemlvRight = new LinearLayout.LayoutParams(
					deviceWidth * 11 / 24, deviceWidth * 3 / 4);
			relalpitemlvRight.rightMargin = deviceWidth / 36;
			relalpitemlvRight.leftMargin = deviceWidth / 72;
		} else {
			relalpimg = new LinearLayout.LayoutParams(deviceWidth * 31 / 72,
					deviceWidth * 7 / 18);
			relalpimg.gravity = Gravity.CENTER;
			relalpimg.topMargin = deviceWidth / 90;
			relalplv = new AbsListView.LayoutParams(deviceWidth / 2,
					deviceWidth * 13 / 16);
			relalpitemlvLeft = new LinearLayout.LayoutParams(
					deviceWidth * 11 / 24, deviceWidth * 13 / 16);
			relalpitemlvLeft.leftMargin = deviceWidth / 36;
			relalpitemlvLeft.rightMargin = deviceWidth / 72;
			relalpitemlvRight = new LinearLayout.LayoutParams(
					deviceWidth * 11 / 24, deviceWidth * 13 / 16);
			relalpitemlvRight.rightMargin = deviceWidth / 36;
			relalpitemlvRight.leftMargin = deviceWidth / 72;
		}
	}

	/**
	 * 监听事件
	 */
	public void initListener() {
		backbtn.setOnClickListener(myClickListener);
		clearbtn.setOnClickListener(myClickListener);
		searchet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				// Only the search action is consumed and returns true. Empty text shows a toast,
				// and text rejected by HttpUtil.ishaveface shows the noface toast; neither one
				// fetches.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchcontent = searchet.getText().toString();
					if (searchcontent != null && !searchcontent.equals("")) {
						if (HttpUtil.ishaveface(searchcontent)) {
							// searchTag stays set after this until the clear button, so later
							// pages and pull-down refreshes keep sending the keyword.
							searchTag = true;
							initData();
						} else {
							DialogUtil.showToast2(DianPingListActivity.this,
									getString(R.string.noface));
						}
					} else {
						DialogUtil.showToast2(DianPingListActivity.this, "搜索不能为空");
					}
					result = true;
				}
				return result;
			}
		});
		// Pull-down reloads from page 1, and pull-up loads the next page.
		addressList.setMode(PullToRefreshBase.Mode.BOTH);
		addressList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// searchTag is left as is, so a refresh during a search repeats the same
						// keyword.
						pageTag = 1; // 初始化
						pageNum = 15;
						pageCont = 0;
						getTag = 0;
						listArray = new ArrayList<DianPingInfo>();
						listArray.clear();
						getDianpingData();
					}

					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A total that is a multiple of the page size means the last page was full
						// and more may exist. Example: 30 % 15 == 0 fetches the next page, while
						// 22 % 15 == 7 stops and only ends the refresh animation. A total of 0
						// also passes.
						if (pageCont % pageNum == 0) {
							getTag += 1;
							getDianpingData();
						} else {
							addressList.onRefreshComplete();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		// A cancelled AsyncTask does not run onPostExecute, so the result no longer reaches the
		// views of this activity once it is destroyed.
		if (dianTask != null) {
			dianTask.cancel(true);
		}
		dismissProgress();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first press of back is handled here and finishes the screen; repeats from a
		// held key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ret = true;
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	class ViewHolder {
		ImageView main_bg;
		ImageView main_img;
	}

	private GetDianpingListTask dianTask;

	/**
	 * 获取大众点评餐馆列表
	 */
	public void getDianpingData() {
		// An AsyncTask instance runs only once, so each fetch needs a new one; dianTask holds only
		// the latest, which is the one onDestroy cancels.
		dianTask = new GetDianpingListTask();
		dianTask.execute();
	}

	private class GetDianpingListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the main thread and reads the paging and search fields as they are when the
			// task starts. Missing preferences become empty strings.
			String latitude = areaPreferences.getString("latitude", "");
			String lontitude = areaPreferences.getString("lontitude", "");
			String city = areaPreferences.getString("city", "");
			// 去掉城市名末尾的一个字符
			if (city.length() > 0) {
				city = city.substring(0, city.length() - 1);
			}
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("city", city);
			paramMap.put("latitude", latitude);
			paramMap.put("longitude", lontitude);
			paramMap.put("category", "美食");
			paramMap.put("limit", pageNum + "");
			paramMap.put("page", pageTag + "");
			paramMap.put("radius", "5000");
			if (searchTag) {
				paramMap.put("keyword", searchcontent);
			}
			paramMap.put("format", "json");
			String requestResult = DianpingApiTool.requestApi(
					Constants.URL_DIANPING_LIST, Constants.DIANPING_APPKEY,
					Constants.DIANPING_SECRET, paramMap);
			return requestResult;
		}

		@Override
		protected void onPostExecute(String requestResult) {
			super.onPostExecute(requestResult);
			// An empty or null response shows the error405 toast; the "no content" view replaces
			// the list only when nothing has been loaded yet.
			if (requestResult != null && !requestResult.equals("")) {
				try {
					JSONObject json = new JSONObject(requestResult);
					String respCode = json.getString("status");
					if (respCode.contains("OK")) {
						if (json.has("businesses")) {
							JSONArray array = json.getJSONArray("businesses");
							// An empty page after earlier pages changes nothing, so the rows
							// already shown stay visible.
							if (array.length() > 0) {
								getTag += 1;
								pageTag += 1;
								pageCont = pageCont + array.length();
								for (int i = 0; i < array.length(); i++) {
									DianPingInfo dianPingInfo = new DianPingInfo();
									dianPingInfo.jsonDecoder(array
											.getJSONObject(i));
									listArray.add(dianPingInfo);
								}
								listnocontent.setVisibility(View.GONE);
								addressList.setVisibility(View.VISIBLE);
								// For the first page the adapter is rebuilt around the current
								// listArray; later pages were appended to the list the adapter
								// already holds, so a notify is enough.
								if (getTag == 1) {
									dianping_Adapter = new DianPingAdapter(
											deviceWidth, DianPingListActivity.this,
											myInflater);
									dianping_Adapter.setDataList(listArray);
									addressList.setAdapter(dianping_Adapter);
								} else {
									dianping_Adapter.notifyDataSetChanged();
									addressList.onRefreshComplete();
								}
							} else if (getTag == 0) {
								listnocontent.setVisibility(View.VISIBLE);
								addressList.setVisibility(View.GONE);
							}
						} else {
							listnocontent.setVisibility(View.VISIBLE);
							addressList.setVisibility(View.GONE);
						}
					} else if (respCode.equals("ERROR")) {
						if (getTag == 0) {
							listnocontent.setVisibility(View.VISIBLE);
							addressList.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (getTag == 0) {
						listnocontent.setVisibility(View.VISIBLE);
						addressList.setVisibility(View.GONE);
					}
				}
				// Ends the pull animation after every non-empty response, even when parsing fails.
				addressList.onRefreshComplete();
			} else {
				if (getTag == 0) {
					listnocontent.setVisibility(View.VISIBLE);
					addressList.setVisibility(View.GONE);
				}
				DialogUtil.showToast(DianPingListActivity.this,
						getString(R.string.error405));
				addressList.onRefreshComplete();
			}
			dismissProgress();
		}
	}

	protected void createProgress() {
		createProgress(false);
	}

	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(DianPingListActivity.this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	protected void createAlasProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(DianPingListActivity.this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	protected void showProgress(int resId) {
		showProgress(1, resId, false);
	}

	protected void showAlasProgress(int resId) {
		showProgress(2, resId, false);
	}

	/**
	 * Any showing dialog is dismissed first, and an existing dialog is reused, so the type only
	 * matters the first time. An empty message string leaves the dialog hidden.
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
			// While isStop is set, the message is stored but the dialog is not shown.
			if (!isStop) {
				mProgressDialog.show();
			}
		}
	}

	/**
	 * Safe to call at any time: it does nothing when no dialog exists or it is already hidden.
	 */
	protected void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Does nothing before the first showProgress call creates the dialog; the same holds for the
	 * dismiss callback below.
	 */
	protected void setProgressShowCallback(Runnable task) {
		if (mProgressDialog != null) {
			mProgressDialog.setShowTask(task);
		}
	}

	protected void setProgressDismissCallback(Runnable task) {
		if (mProgressDialog != null) {
			mProgressDialog.setDismissTask(task);
		}
	}

	/**
	 * True only while a dialog exists and is on screen.
	 */
	public boolean isshow() {
		return mProgressDialog != null && mProgressDialog.isShowing();
	}
}
