/*
 * Shows the works posted under one topic, taken from the launching intent's "topicinfo" extra, in
 * a grid inside a pull-to-refresh scroll view, loading them page by page over HTTP. onCreate calls
 * setData, which resets the paging counters, reads the stored user and calls initView and then
 * initData; initData empties the list, shows the progress dialog and calls getWorksData, whose
 * callback fills worksArray and the grid. The counters pageTag, pageCont and getTag are shared by
 * the click handler, the pull-down listener, onResume and the response callback, and each reload
 * resets them before calling initData. The class also keeps its own progress dialog helpers.
 */
package com.sybevex.starkitchensink.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.adapter.GridWorksAdapter;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.PublicUtil;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.view.XGridView;
import com.sybevex.starkitchensink.vo.ImgInfo;
import com.sybevex.starkitchensink.vo.TopicInfo;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.sybevex.starkitchensink.vo.WorksInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品列表
 */
public class ShowWorksActivity extends BaseActivity {

	/**
	 * Screen width in pixels, set in setData and passed to the grid adapter when it is built.
	 */
	public static int deviceWidth;
	private ImageButton backbtn;
	private ImageButton addbtn;
	private TextView titletv;

	private RelativeLayout loading;

	private Button wifibtn;

	/**
	 * Its item positions index straight into worksArray, because the adapter is built around that
	 * same list.
	 */
	private XGridView worksList;
	private GridWorksAdapter list_popAdapter = null;
	private ArrayList<WorksInfo> worksArray = null;
	private LinearLayout listnocontent = null;
	/**
	 * Rows asked for per request, and the divisor used to guess whether another page exists.
	 */
	private int pageNum = 15;
	/**
	 * Next page number to request, 1-based; it goes up only after a non-empty page arrives.
	 */
	private int pageTag = 1;
	/**
	 * Total works loaded so far.
	 */
	private int pageCont = 0;
	/**
	 * Stays 0 until a first non-empty page arrives. A response that brings it to exactly 1 builds
	 * the adapter; later ones only notify it. While it is 0, failures replace the grid with the
	 * loading panel.
	 */
	private int getTag = 0;

	private boolean pause = false;
	private UserInfo userInfo;

	private TextView show_name;
	private TextView show_content;
	private TextView loadmore;

	private LayoutInflater myInflater;

	private TopicInfo topicInfo;

	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;

	View.OnClickListener myClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.loadmore:
				// A full last page suggests there is more: with 15 rows, 30 loaded gives 0 and
				// fetches again, while 37 gives 7 and shows "no more".
				if (pageCont % pageNum == 0) {
					// Raised before the request, so the response can never be treated as a first
					// page and rebuild the adapter.
					getTag = getTag + 1;
					getWorksData();
				} else {
					DialogUtil.showToast(ShowWorksActivity.this,
							getString(R.string.nomore));
					mPullRefreshScrollView.onRefreshComplete();
				}
				break;
			// Retry button on the loading panel that onFailure shows: resets paging and shows the
			// scroll view again before reloading.
			case R.id.wifibtn:
				pageNum = 15;
				pageCont = 0;
				pageTag = 1;
				getTag = 0;
				mPullRefreshScrollView.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				initData();
				break;
			case R.id.leftbtn:
				finish();
				break;
			case R.id.rightbtn:
				// Without a stored user id this opens login and closes this screen. Otherwise it
				// clears the shared upload state and opens the upload screen for this topic.
				if (userInfo == null || userInfo.getId() == null
						|| userInfo.getId().equals("")) {
					Intent loginintent = new Intent();
					loginintent.setClass(ShowWorksActivity.this,
							LoginActivity.class);
					startActivity(loginintent);
					finish();
				} else {
					Constants.moreImgNum = 0;
					PublicUtil.curImgInfo = new ImgInfo();
					Constants.moreImgInfoList = new ArrayList<ImgInfo>();
					Intent it = new Intent();
					it.putExtra("type", "topicworks");
					it.putExtra("topicid", topicInfo.getId());
					it.setClass(ShowWorksActivity.this,
							UploadWorksActivity.class);
					startActivity(it);
				}
				break;
			}
		}
	};

	/**
	 * showProgress shows the dialog only while this is false.
	 */
	private boolean isStop = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// initView reads the title and content from topicInfo, so the activity depends on this
		// extra being present.
		if (intent.getExtras() != null
				&& intent.getExtras().get("topicinfo") != null) {
			topicInfo = (TopicInfo) intent.getExtras().get("topicinfo");
		}
		pause = false;
		setContentView(R.layout.activity_showworks);
		setData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// pause is set in onPause, so this runs only when coming back to the screen, not on first
		// start.
		if (pause) {
			pause = false;
			if (Constants.workchangerefresh) {
				// Both flags are cleared here, so the second check below is skipped and the list
				// reloads at most once.
				Constants.workchangerefresh = false;
				Constants.showworkrefresh = false;
				pageNum = 15;
				pageCont = 0;
				pageTag = 1;
				getTag = 0;
				initData();
			}
			if (Constants.showworkrefresh) {
				Constants.showworkrefresh = false;
				pageNum = 15;
				pageCont = 0;
				pageTag = 1;
				getTag = 0;
				initData();
			}
		}
	}

	protected void onPause() {
		super.onPause();
		pause = true;
	}

	public void setData() {
		pageNum = 15;
		pageCont = 0;
		pageTag = 1;
		getTag = 0;

		// 获取屏幕分辨率
		deviceWidth = getResources().getDisplayMetrics().widthPixels;

		userInfo = PersistHelper.readUserInfo(ShowWorksActivity.this);

		initView();
		initData();
	}

	/**
	 * 初始化控件
	 * 
	 */
	public void initView() {
		backbtn = ((ImageButton) findViewById(R.id.leftbtn));
		backbtn.setBackgroundResource(R.drawable.back_btn);
		addbtn = ((ImageButton) findViewById(R.id.rightbtn));
		addbtn.setBackgroundResource(R.drawable.addeat_btn);
		titletv = ((TextView) findViewById(R.id.titletv));
		backbtn.setVisibility(View.VISIBLE);
		addbtn.setVisibility(View.VISIBLE);
		titletv.setVisibility(View.GONE);

		worksList = (XGridView) findViewById(R.id.gridview);

		backbtn.setOnClickListener(myClickListener);
		titletv.setText(R.string.userstore_title);

		listnocontent = (LinearLayout) findViewById(R.id.listnocontent);
		listnocontent.setVisibility(View.GONE);

		loading = (RelativeLayout) findViewById(R.id.loading);

		wifibtn = (Button) findViewById(R.id.wifibtn);
		wifibtn.setOnClickListener(myClickListener);
		addbtn.setOnClickListener(myClickListener);

		show_name = (TextView) findViewById(R.id.show_name);
		show_content = (TextView) findViewById(R.id.show_content);

		loadmore = (TextView) findViewById(R.id.loadmore);
		// These texts come from the topic extra read in onCreate.
		show_name.setText(topicInfo.getT_title());
		show_content.setText(topicInfo.getT_content());

		// 跳到作品详情页
		worksList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent it = new Intent();
						it.putExtra("worksid", worksArray.get(position).getId());
						it.setClass(ShowWorksActivity.this, WorksActivity.class);
						startActivity(it);
					}
				});

		loading = (RelativeLayout) findViewById(R.id.loading);
		wifibtn = (Button) findViewById(R.id.wifibtn);
		wifibtn.setOnClickListener(myClickListener);

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Only pull-down is enabled; further pages are requested through the loadmore text
		// instead.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Empties the list right away; initData clears it again and resets the
						// grid.
						if (worksArray != null) {
							worksArray.clear();
						}
						pageTag = 1;
						pageNum = 15;
						pageCont = 0;
						getTag = 0;
						initData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
				});
		mScrollView = mPullRefreshScrollView.getRefreshableView();

		loadmore.setOnClickListener(myClickListener);
	}

	public void initData() {
		// The list is kept and emptied. Callers reset getTag to 0 first, so the next successful page
		// builds a new adapter around this list instead of notifying the old one.
		if (worksArray == null) {
			worksArray = new ArrayList<WorksInfo>();
		}
		if (worksArray != null) {
			worksArray.clear();
		}
		// Lets the grid drop the removed items before the new request returns.
		if (list_popAdapter != null) {
			list_popAdapter.notifyDataSetChanged();
		}
		showProgress(R.string.loading_text);
		getWorksData();
	}

	/**
	 * 获取作品数据
	 * 
	 */
	public void getWorksData() {
		// For example, page 2 with 15 rows appends "&topic_id=<id>&page=2&rows=15" to the base
		// URL.
		String url = Constants.URL_MAIN_GETTOPICMESSAGE + "&topic_id="
				+ topicInfo.getId() + "&page=" + pageTag + "&rows=" + pageNum;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);

				// On the first load the grid and empty view are hidden and the loading panel
				// holding the retry button is shown. A failed later page leaves the loaded works
				// in place.
				if (getTag == 0) {
					listnocontent.setVisibility(View.GONE);
					mPullRefreshScrollView.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
				}
				mPullRefreshScrollView.onRefreshComplete();
				dismissProgress();
			}

			@Override
			public void onSuccess(String response) {
				dismissProgress();
				if (response != null && !response.equals("")) {
					worksList.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					listnocontent.setVisibility(View.GONE);
					try {
						JSONObject json = new JSONObject(response);
						String respCode = json.getString("success");
						json.getString("msg");
						// The "success" value is matched with contains, so any string holding
						// "true" is taken as success.
						if (respCode.contains("true")) {
							if (json.has("attributes")) {
								JSONObject jsonattr = json
										.getJSONObject("attributes");
								if (jsonattr.has("list")) {
									JSONArray array = jsonattr
											.getJSONArray("list");
									// Counters move only for a non-empty page, so an empty reply
									// leaves pageTag on the same page.
									if (array.length() > 0) {
										getTag = getTag + 1;
										pageTag = pageTag + 1;
										pageCont = pageCont + array.length();
										for (int i = 0; i < array.length(); i++) {
											WorksInfo worksInfo = new WorksInfo();
											worksInfo.jsonDecoder(array
													.getJSONObject(i));
											worksArray.add(worksInfo);
										}

										myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

										listnocontent.setVisibility(View.GONE);
										worksList
												.setVisibility(View.VISIBLE);
										// The first page builds the adapter around worksArray
										// itself. Later pages were appended to that same list, so
										// a notify is enough.
										if (getTag == 1) {
											list_popAdapter = new GridWorksAdapter(
													ShowWorksActivity.this, 1,
													deviceWidth, worksArray, myInflater);
											worksList
													.setAdapter(list_popAdapter);
										} else {
											list_popAdapter
													.notifyDataSetChanged();
											mPullRefreshScrollView
													.onRefreshComplete();
										}

										// For example, 15 items from a 15-row page keeps "load
										// more" visible; if the next page then comes back empty,
										// the toast below says there is no more.
										if (pageCont % pageNum == 0) {
											loadmore.setVisibility(View.VISIBLE);
										} else {
											loadmore.setVisibility(View.GONE);
										}

									} else {
										// An empty first page hides both the grid and the empty
										// view.
										if (getTag == 0) {
											listnocontent
													.setVisibility(View.GONE);
											worksList
													.setVisibility(View.GONE);
										} else {
											DialogUtil
													.showToast(
															ShowWorksActivity.this,
															getString(R.string.nomore));
										}
										loadmore.setVisibility(View.GONE);
									}
								}
							}
						} else if (respCode.equals("false")) {
							if (getTag == 0) {
								listnocontent.setVisibility(View.GONE);
								worksList.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (getTag == 0) {
							listnocontent.setVisibility(View.GONE);
							worksList.setVisibility(View.GONE);
						}
					}
				} else {
					DialogUtil.showToast(ShowWorksActivity.this,
							getString(R.string.error405));
				}
				// dismissProgress only acts while the dialog is showing, so calling it again here
				// has no effect.
				mPullRefreshScrollView.onRefreshComplete();
				dismissProgress();
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event closes the screen; repeats from holding the key go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected CustomProgressDialog mProgressDialog;

	protected void createProgress() {
		createProgress(false);
	}

	/**
	 * Lets the user cancel with back only when canBack is true; touching outside always cancels.
	 */
	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Unlike createProgress, touching outside does not cancel this dialog.
	 */
	protected void createAlasProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	protected void showProgress(int strid) {
		showProgress(1, strid, false);
	}

	protected void showAlasProgress(int strid) {
		showProgress(2, strid, false);
	}

	/**
	 * The current dialog is dismissed and reused if one exists, so type and cancelable only matter
	 * when the first dialog is created. An empty message string leaves it hidden.
	 */
	protected void showProgress(int type, int strid, boolean cancelable) {
		dismissProgress();
		if (mProgressDialog == null) {
			if (type == 1) {
				createProgress(cancelable);
			} else {
				createAlasProgress(cancelable);
			}
		}

		String toShow = getResources().getString(strid);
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
	 * Has no effect until showProgress has created the dialog.
	 */
	protected void setProgressShowCallback(Runnable show) {
		if (mProgressDialog != null) {
			mProgressDialog.setShowTask(show);
		}
	}

	protected void setProgressDismissCallback(Runnable dismiss) {
		if (mProgressDialog != null) {
			mProgressDialog.setDismissTask(dismiss);
		}
	}

	public boolean isshow() {
		return mProgressDialog != null && mProgressDialog.isShowing();
	}

}
