/*
 * Runs a paged keyword search against two server endpoints: works, shown in a pull-to-refresh
 * grid, and people, shown in a pull-to-refresh list whose rows carry follow and unfollow buttons.
 * The search button, the keyboard search action and the two tab buttons check the box text and
 * call initData, which resets the paging counters, copies the text into lastsearch and calls
 * getSearchData. The pull gestures call getSearchData directly, and pull-down resets the counters
 * first. getSearchData builds a GET URL from type, lastsearch, pageTag and pageNum, and its
 * handler appends decoded rows to gridArray or listArray, advances the counters and either builds
 * a new adapter or notifies the existing one. The type field, the counters and the two lists are
 * shared by all these paths, so a new query must reset them together.
 */
package com.sybevex.starkitchensink.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.adapter.GridWorksAdapter;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.HttpUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.PublicUtil;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.BitmapCache;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.sybevex.starkitchensink.vo.WorksInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both result views live here and are swapped by visibility; the type field decides which
 * endpoint, list and view each search and each response uses.
 */
public class SearchActivity extends BaseActivity {
	private ImageView backbtn, clearbtn;
	private TextView searchbtn, worksbtn, peoplebtn;
	private EditText searchet;
	private PullToRefreshListView searchList = null;
	private PullToRefreshGridView searchGrid = null;
	private LinearLayout listnocontent = null;
	/**
	 * Each adapter is rebuilt on the first page of a query and reused for later pages; a null
	 * adapter also forces a rebuild in the response handler.
	 */
	private list_record list_Adapter = null;
	private GridWorksAdapter grid_Adapter = null;
	private LayoutInflater myInflater;
	private UserInfo userInfo;
	private List<UserInfo> listArray = null;// 用户列表
	private List<WorksInfo> gridArray = null;// 作品列表

	/**
	 * Screen width in pixels, set in setData before initParams derives every layout size from it;
	 * being static, it is shared by all instances of this class.
	 */
	public static int deviceWidth;
	/**
	 * Layout sizes derived from deviceWidth in initParams.
	 */
	public LinearLayout.LayoutParams relalpimg;
	public LinearLayout.LayoutParams relalpitemlvLeft, relalpitemlvRight;
	public AbsListView.LayoutParams relalplv;
	/**
	 * pageNum is the row count asked for per request (15); pageTag is the next page number sent,
	 * starting at 1 and advanced after each non-empty page; pageCont counts rows loaded for the
	 * current query; getTag counts loads and tells the handler whether a page is the first of a
	 * query; pause is 1 between onPause and onResume.
	 */
	private int pageNum = 15, pageTag = 1, pageCont = 0, getTag = 0, pause = 0;
	private int colorgray, colorwhite, colortrans, colorred, colorgray2;// 颜色
	/**
	 * type is "works" or "people"; searchcontent is the text read when a search is triggered;
	 * lastsearch is the query actually sent in every URL.
	 */
	private String type = "works", searchcontent = "", lastsearch = "";

	/**
	 * Colors are read once here because the tab buttons and the follow buttons reuse them on every
	 * click and row bind; setData must run after setContentView since initView looks views up in
	 * that layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		colorgray = this.getResources().getColor(R.color.search_cancle);
		colorwhite = this.getResources().getColor(R.color.white);
		colortrans = this.getResources().getColor(R.color.transparent);
		colorred = this.getResources().getColor(R.color.title_bgcolor);
		colorgray2 = this.getResources().getColor(R.color.btngray);
		setData();
	}

	@Override
	protected void onResume() {
		// pause only records that the activity was paused; it is cleared here when the screen
		// returns.
		super.onResume();
		if(pause == 1){
			pause = 0;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		pause = 1;
	}
	
	/**
	 * Order matters: deviceWidth is set before initParams uses it, and initView must find the
	 * views before initListener attaches handlers to them, or those calls would hit null fields.
	 */
	public void setData() {
		myInflater = (LayoutInflater) getSystemService(SearchActivity.this.LAYOUT_INFLATER_SERVICE);
		deviceWidth = getResources().getDisplayMetrics().widthPixels;
		userInfo = PersistHelper.readUserInfo(this);
		listArray = new ArrayList<UserInfo>();
		gridArray = new ArrayList<WorksInfo>();

		initParams();
		initView();
		initListener();
	}

	/**
	 * Starts a new query: resets the paging counters, hides the keyboard, replaces both lists,
	 * shows the progress dialog and hides the other mode's view; the current mode's view is made
	 * visible by the response handler.
	 */
	public void initData() {
		pageNum = 15;
		pageTag = 1;
		pageCont = 0;
		getTag = 0;

		if (getCurrentFocus() != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// New list objects are created rather than cleared in place, so the current adapter keeps
		// showing the previous rows until the first page of this query arrives and a new adapter
		// is built around the new list.
		listArray = new ArrayList<UserInfo>();
		listArray.clear();
		gridArray = new ArrayList<WorksInfo>();
		gridArray.clear();

		showProgress(R.string.loading_text);
		if (type.equals("people")) {
			searchGrid.setVisibility(View.GONE);
		} else if (type.equals("works")) {
			searchList.setVisibility(View.GONE);
		}
		// lastsearch is set only here and by the clear button, so later pull-down and pull-up
		// requests repeat the query started here.
		lastsearch = searchcontent;
		getSearchData();
	}

	/**
	 * Finds the views and sets the hint and visible view for the current type, which starts as
	 * "works".
	 */
	public void initView() {
		backbtn = (ImageView) findViewById(R.id.backbtn);
		worksbtn = (TextView) findViewById(R.id.worksbtn);
		peoplebtn = (TextView) findViewById(R.id.peoplebtn);
		searchbtn = (TextView) findViewById(R.id.searchbtn);
		clearbtn = (ImageView) findViewById(R.id.clearbtn);
		// The clear button starts hidden; EditChangedListener shows it once the box has text.
		clearbtn.setVisibility(View.GONE);
		searchet = (EditText) findViewById(R.id.edit_search);
		searchList = (PullToRefreshListView) findViewById(R.id.search_list);
		searchGrid = (PullToRefreshGridView) findViewById(R.id.search_grid);

		listnocontent = (LinearLayout) findViewById(R.id.listnocontent);

		if (type.equals("people")) {
			searchet.setHint(getString(R.string.search_peoplehit));
			searchList.setVisibility(View.VISIBLE);
			searchGrid.setVisibility(View.GONE);
		} else if (type.equals("works")) {
			searchet.setHint(getString(R.string.search_foodhit));
			searchList.setVisibility(View.GONE);
			searchGrid.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each size is a fraction of deviceWidth with integer division; for a 720 px screen the image
	 * is 310 by 280 with a top margin of 8, a grid cell 360 by 540, and each item 330 by 540 with
	 * an outer margin of 20 and an inner margin of 10.
	 */
	public void initParams() {
		if (deviceWidth != 480) {
			relalpimg = new LinearLayout.LayoutParams(deviceWidth * 31 / 72,
					deviceWidth * 7 / 18);
			relalpimg.gravity = Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL;
			relalpimg.topMargin = deviceWidth / 90;

			relalplv = new AbsListView.LayoutParams(deviceWidth / 2,
					deviceWidth * 3 / 4);
			relalpitemlvLeft = new LinearLayout.LayoutParams(deviceWidth * 11
					/ 24, deviceWidth * 3 / 4);
			relalpitemlvLeft.leftMargin = deviceWidth / 36;
			relalpitemlvLeft.rightMargin = deviceWidth / 72;
			relalpitemlvRight = new LinearLayout.LayoutParams(
					deviceWidth * 11 / 24, deviceWidth * 3 / 4);
			relalpitemlvRight.rightMargin = deviceWidth / 36;
			relalpitemlvRight.leftMargin = deviceWidth / 72;
		} else {
			relalpimg = new LinearLayout.LayoutParams(deviceWidth * 31 / 72,
					deviceWidth * 7 / 18);
			relalpimg.gravity = Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL;
			relalpimg.topMargin = deviceWidth / 90;

			relalplv = new AbsListView.LayoutParams(deviceWidth / 2,
					deviceWidth * 13 / 16);
			relalpitemlvLeft = new LinearLayout.LayoutParams(deviceWidth * 11
					/ 24, deviceWidth * 13 / 16);
			relalpitemlvLeft.leftMargin = deviceWidth / 36;
			relalpitemlvLeft.rightMargin = deviceWidth / 72;
			relalpitemlvRight = new LinearLayout.LayoutParams(
					deviceWidth * 11 / 24, deviceWidth * 13 / 16);
			relalpitemlvRight.rightMargin = deviceWidth / 36;
			relalpitemlvRight.leftMargin = deviceWidth / 72;
		}
	}

	// 监听函数
	public void initListener() {
		backbtn.setOnClickListener(myClickListener);
		worksbtn.setOnClickListener(myClickListener);
		peoplebtn.setOnClickListener(myClickListener);
		clearbtn.setOnClickListener(myClickListener);
		searchbtn.setOnClickListener(myClickListener);
		// Only the keyboard's search action is handled and consumed with true; any other action
		// returns false so default handling still applies.
		searchet.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionid,
					KeyEvent event) {
				switch (actionid) {
				case EditorInfo.IME_ACTION_SEARCH:
					// The text is used untrimmed, so a box holding only spaces passes the empty
					// check and is searched; when HttpUtil.ishaveface returns false the
					// R.string.noface toast is shown instead of searching.
					searchcontent = searchet.getText().toString();
					if (searchcontent == null || searchcontent.equals("")) {
						DialogUtil.showToast2(SearchActivity.this, "搜索不能为空");
					} else if (HttpUtil.ishaveface(searchcontent)) {
						if (getCurrentFocus() != null) {
							InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputmanger
									.hideSoftInputFromWindow(
											getCurrentFocus().getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
						}
						initData();
					} else {
						DialogUtil.showToast2(SearchActivity.this,
								getString(R.string.noface));
					}
					return true;
				}
				return false;
			}
		});

		// Mode.BOTH enables pull-down to restart the query from page 1 and pull-up to load the
		// next page.
		searchList.setMode(Mode.BOTH);
		searchList
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resets the counters to the same values as initData, without the keyboard
						// or progress handling, so the handler sees getTag 0, raises it to 1 and
						// builds a fresh adapter.
						pageTag = 1;
						pageNum = 15;
						pageCont = 0;
						getTag = 0;
						listArray = new ArrayList<UserInfo>();
						listArray.clear();
						getSearchData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The next page is requested only when the rows loaded so far are a whole
						// multiple of pageNum: with 30 loaded, 30 % 15 is 0 and a fetch runs; with
						// 22 loaded the last page was short, so the no-more toast shows and the
						// spinner is stopped. With nothing loaded, 0 % 15 is also 0, so a fetch
						// runs.
						if (pageCont % pageNum == 0) {
							// getTag is raised before the request and again by the handler on a
							// non-empty page, so a page loaded by pull-up never reaches the
							// handler with getTag at 1 and is not treated as a first page.
							getTag++;
							getSearchData();
						} else {
							DialogUtil.showToast(SearchActivity.this,
									getString(R.string.nomore));
							searchList.onRefreshComplete();
						}
					}
				});
		// Opens WorksActivity with the tapped work's id as the "worksid" extra.
		searchGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				Intent intent = new Intent();
				// The position indexes gridArray directly, so a tap is ignored while gridArray has
				// been replaced and holds fewer rows than the adapter is showing.
				if (position >= gridArray.size()) {
					return;
				}
				intent.putExtra("worksid", gridArray.get(position).getId());
				intent.setClass(SearchActivity.this, WorksActivity.class);
				startActivity(intent);
			}
		});
		searchGrid
				.setOnRefreshListener(new OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// The pull-down header shows the current date and time, abbreviated, as
						// its last-updated label.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Same reset as the list's pull-down, applied to gridArray.
						pageTag = 1;
						pageNum = 15;
						pageCont = 0;
						getTag = 0;
						gridArray = new ArrayList<WorksInfo>();
						gridArray.clear();
						getSearchData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						if (pageCont % pageNum == 0) {
							getTag++;
							getSearchData();
						} else {
							DialogUtil.showToast(SearchActivity.this,
									getString(R.string.nomore));
							searchGrid.onRefreshComplete();
						}
					}
				});
		searchet.addTextChangedListener(new EditChangedListener());
	}

	/**
	 * One listener serves all five buttons, dispatched by view id.
	 */
	OnClickListener myClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backbtn:
				finish();
				break;
			case R.id.clearbtn:
				// Clearing returns the screen to its starting state: empty box, works mode with
				// the works tab highlighted, paging counters reset, and a new empty adapter so the
				// grid shows no rows; unlike initData, no request is sent.
				searchet.setText("");
				lastsearch = "";
				type = "works";
				searchet.setHint(getString(R.string.search_foodhit));
				searchList.setVisibility(View.GONE);
				searchGrid.setVisibility(View.VISIBLE);
				worksbtn.setBackgroundResource(R.drawable.search_toptagselect);
				worksbtn.setTextColor(colorwhite);
				peoplebtn.setBackgroundColor(colortrans);
				peoplebtn.setTextColor(colorgray);
				pageNum = 15;
				pageTag = 1;
				pageCont = 0;
				getTag = 0;
				if (getCurrentFocus() != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger
							.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
				listArray = new ArrayList<UserInfo>();
				listArray.clear();
				gridArray = new ArrayList<WorksInfo>();
				gridArray.clear();
				grid_Adapter = new GridWorksAdapter(SearchActivity.this, 1,
						deviceWidth, gridArray, myInflater);
				searchGrid.setAdapter(grid_Adapter);
				// INVISIBLE keeps the button's layout space, whereas the text watcher uses GONE.
				clearbtn.setVisibility(View.INVISIBLE);
				break;
			case R.id.peoplebtn:
				// Switching tabs re-runs the box text in the new mode, but only when its trimmed
				// form is non-empty; with blank text only the hint, the tab colors and the visible
				// view change. The works case below mirrors this.
				type = "people";
				searchet.setHint(getString(R.string.search_peoplehit));
				searchList.setVisibility(View.VISIBLE);
				searchGrid.setVisibility(View.GONE);
				worksbtn.setBackgroundColor(colortrans);
				worksbtn.setTextColor(colorgray);
				peoplebtn.setBackgroundResource(R.drawable.search_toptagselect);
				peoplebtn.setTextColor(colorwhite);
				searchcontent = searchet.getText().toString().trim();
				if (searchcontent != null && !searchcontent.equals("")) {
					if (HttpUtil.ishaveface(searchcontent)) {
						initData();
					} else {
						DialogUtil.showToast2(SearchActivity.this,
								getString(R.string.noface));
					}
				}
				break;
			case R.id.worksbtn:
				type = "works";
				searchet.setHint(getString(R.string.search_foodhit));
				searchList.setVisibility(View.GONE);
				searchGrid.setVisibility(View.VISIBLE);
				worksbtn.setBackgroundResource(R.drawable.search_toptagselect);
				worksbtn.setTextColor(colorwhite);
				peoplebtn.setBackgroundColor(colortrans);
				peoplebtn.setTextColor(colorgray);
				searchcontent = searchet.getText().toString().trim();
				if (searchcontent != null && !searchcontent.equals("")) {
					if (HttpUtil.ishaveface(searchcontent)) {
						initData();
					} else {
						DialogUtil.showToast2(SearchActivity.this,
								getString(R.string.noface));
					}
				}
				break;
			case R.id.searchbtn:
				// Same checks as the keyboard search action: untrimmed text, the empty-search
				// toast, the ishaveface gate, then the keyboard is hidden and initData runs.
				searchcontent = searchet.getText().toString();
				if (searchcontent == null || searchcontent.equals("")) {
					DialogUtil.showToast2(SearchActivity.this, "搜索不能为空");
				} else if (HttpUtil.ishaveface(searchcontent)) {
					if (getCurrentFocus() != null) {
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger
								.hideSoftInputFromWindow(
										getCurrentFocus().getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
					}
					initData();
				} else {
					DialogUtil.showToast2(SearchActivity.this,
							getString(R.string.noface));
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 * 点击返回按钮事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event finishes the screen; repeats from a held key and all other
		// keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 搜索
	 */
	public void getSearchData() {
		// Both branches use lastsearch, the text of the last search that ran, so editing the box
		// between pages does not change the query for later pages. The one-argument
		// URLEncoder.encode uses the platform default charset.
		String urlStr = "";
		// The stored user's id is added as the id parameter only when it is non-null and
		// non-empty. Every URL asks for page pageTag with pageNum rows, e.g. page=2&rows=15 once
		// one page has loaded.
		if (type.equals("people")) {
			if (userInfo != null && userInfo.getId() != null
					&& !userInfo.getId().equals("")) {
				urlStr = Constants.USER_SEARCHPEOPLE
						+ "&nickName="
						+ URLEncoder.encode(lastsearch)
						+ "&id=" + userInfo.getId() + "&page=" + pageTag
						+ "&rows=" + pageNum;
			} else {
				urlStr = Constants.USER_SEARCHPEOPLE
						+ "&nickName="
						+ URLEncoder.encode(lastsearch)
						+ "&page=" + pageTag + "&rows=" + pageNum;
			}
		} else if (type.equals("works")) {
			urlStr = Constants.URL_WORKS_GET
					+ "&proName="
					+ URLEncoder.encode(lastsearch)
					+ "&page=" + pageTag + "&rows=" + pageNum;
		}
		Log.e("SearchActivity", "search===" + urlStr);
		// The handler reads type when the reply arrives, so a tab switch made while the request is
		// in flight routes the reply to the new mode's list and view.
		MyApplication.client.get(urlStr, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// The dialog is dismissed first, so each path below, including parse failures,
				// leaves it closed.
				dismissProgress();
				if (response != null && !response.equals("")) {
					if (type.equals("works")) {
						JSONObject json;
						try {
							// A page is accepted only when "success" reads as a string containing
							// "true"; getString("msg") discards its value but still throws when
							// the key is absent, sending the reply to the catch block and the
							// empty view.
							json = new JSONObject(response);
							String respCode = json.getString("success");
							json.getString("msg");
							if (respCode.contains("true")) {
								if (json.has("attributes")) {
									JSONObject jsonattr = json
											.getJSONObject("attributes");
									if (jsonattr.has("list")) {
										JSONArray array = jsonattr
												.getJSONArray("list");
										// A non-empty page advances the counters: for a first page
										// of 15 rows, getTag goes from 0 to 1, pageTag from 1 to 2
										// and pageCont from 0 to 15, and the rows are appended to
										// gridArray.
										if (array.length() > 0) {
											getTag++;
											pageTag++;
											pageCont += array.length();
											for (int i = 0; i < array.length(); i++) {
												WorksInfo worksInfo = new WorksInfo();
												worksInfo
														.jsonDecoder(array
																.getJSONObject(i));
												gridArray.add(worksInfo);
											}
											// getTag is 1 only for the first page after initData
											// or a pull-down, so the adapter is rebuilt around the
											// replaced gridArray; later pages only notify the
											// adapter, which already holds the same list.
											if (getTag == 1 || grid_Adapter == null) {
												grid_Adapter = new GridWorksAdapter(
														SearchActivity.this, 1,
														deviceWidth, gridArray,
														myInflater);
												searchGrid
														.setAdapter(grid_Adapter);
											} else {
												grid_Adapter
														.notifyDataSetChanged();
												searchGrid.onRefreshComplete();
											}
											listnocontent.setVisibility(View.GONE);
											searchGrid.setVisibility(View.VISIBLE);
										} else {
											// An empty list on the first load shows the no-content
											// view; on a later page only the no-more toast appears
											// and the loaded rows stay visible.
											if (getTag == 0) {
												listnocontent
														.setVisibility(View.VISIBLE);
												searchGrid
														.setVisibility(View.GONE);
											} else {
												DialogUtil
														.showToast(
																SearchActivity.this,
																getString(R.string.nomore));
											}
										}
									} else {
										listnocontent.setVisibility(View.VISIBLE);
										searchGrid.setVisibility(View.GONE);
									}
								} else {
									listnocontent.setVisibility(View.VISIBLE);
									searchGrid.setVisibility(View.GONE);
								}
							} else if (respCode.equals("false")) {
								listnocontent.setVisibility(View.VISIBLE);
								searchGrid.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							listnocontent.setVisibility(View.VISIBLE);
							searchGrid.setVisibility(View.GONE);
						}
						// Stops the spinner on every path of the works branch, including the
						// first-page branch above, which does not call it itself.
						searchGrid.onRefreshComplete();
					} else if (type.equals("people")) {
						JSONObject json;
						try {
							json = new JSONObject(response);
							String respCode = json.getString("success");
							json.getString("msg");
							if (respCode.contains("true")) {
								if (json.has("attributes")) {
									JSONObject jsonattr = json
											.getJSONObject("attributes");
									if (jsonattr.has("list")) {
										JSONArray array = jsonattr
												.getJSONArray("list");
										if (array.length() > 0) {
											getTag++;
											pageTag++;
											pageCont += array.length();
											for (int i = 0; i < array.length(); i++) {
												UserInfo user = new UserInfo();
												user.jsonDecoder(array
														.getJSONObject(i));
												listArray.add(user);
											}

											listnocontent.setVisibility(View.GONE);
											searchList.setVisibility(View.VISIBLE);
											if (getTag == 1 || list_Adapter == null) {
												list_Adapter = new list_record(
														listArray, myInflater);
												searchList
														.setAdapter(list_Adapter);
											} else {
												list_Adapter
														.notifyDataSetChanged();
												searchList.onRefreshComplete();
											}
										} else {
											if (getTag == 0) {
												listnocontent
														.setVisibility(View.VISIBLE);
												searchList
														.setVisibility(View.GONE);
											} else {
												DialogUtil
														.showToast(
																SearchActivity.this,
																getString(R.string.nomore));
											}
										}
									} else {
										listnocontent.setVisibility(View.VISIBLE);
										searchList.setVisibility(View.GONE);
									}
								} else {
									listnocontent.setVisibility(View.VISIBLE);
									searchList.setVisibility(View.GONE);
								}
							} else if (respCode.equals("false")) {
								listnocontent.setVisibility(View.VISIBLE);
								searchList.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							listnocontent.setVisibility(View.VISIBLE);
							searchList.setVisibility(View.GONE);
						}
						searchList.onRefreshComplete();
					}
				} else {
					DialogUtil.showToast(SearchActivity.this,
							getString(R.string.error405));
					searchGrid.onRefreshComplete();
					searchList.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				dismissProgress();
				DialogUtil.showToast(SearchActivity.this,
						getString(R.string.error405));
				// Rows from earlier pages stay visible after a failure; the empty view replaces
				// both result views only while getTag is still 0.
				if (getTag == 0) {
					listnocontent.setVisibility(View.VISIBLE);
					searchGrid.setVisibility(View.GONE);
					searchList.setVisibility(View.GONE);
				}
				searchGrid.onRefreshComplete();
				searchList.onRefreshComplete();
			}
		});
	}

	/**
	 * 用户list适配器
	 */
	public class list_record extends BaseAdapter {
		private List<UserInfo> list;
		private LayoutInflater myInflater;
		private ImageLoader imageloader = null;

		public list_record(List<UserInfo> liste, LayoutInflater mInflater) {
			this.list = liste;
			this.myInflater = mInflater;
			// Each adapter creates its own ImageLoader over the app's request queue with a new
			// BitmapCache.
			imageloader = new ImageLoader(MyApplication.requestQueue,
					new BitmapCache());
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View row = convertView;
			// device and position are final so the button and row listeners created for this bind
			// capture this row's user.
			final UserInfo device = list.get(position);
			ViewHolderList viewHolderlist = null;
			if (row == null) {
				row = myInflater.inflate(R.layout.list_people_item, null);
				viewHolderlist = new ViewHolderList();
				viewHolderlist.item_img = (NetworkImageView) row
						.findViewById(R.id.item_img);
				viewHolderlist.item_btn = (Button) row
						.findViewById(R.id.item_btn);
				viewHolderlist.item_name = (TextView) row
						.findViewById(R.id.item_name);
				row.setTag(viewHolderlist);
			} else {
				viewHolderlist = (ViewHolderList) row.getTag();
			}

			HttpProtoHelper.loadPeople(imageloader, device.getSignatureFile(),
					viewHolderlist.item_img);

			viewHolderlist.item_name.setText(device.getNickName());
			// The button shows the followed state only when a user is stored with a user id and
			// the row's isat flag is "1"; any other value, including null, shows the unfollowed
			// state.
			if (userInfo != null && userInfo.getUserId() != null
					&& device.getIsat() != null
					&& device.getIsat().equals("1")) {
				PublicUtil.setFollowBtn(true,
						colorred, colorgray2,
						viewHolderlist.item_btn,
						getString(R.string.followselect));
			} else {
				PublicUtil.setFollowBtn(false,
						colorred, colorgray2,
						viewHolderlist.item_btn,
						getString(R.string.followcancle));
			}
			// The button is hidden on the row whose user id matches the stored user's, and set
			// visible again on recycled rows for other users.
			if (userInfo != null && userInfo.getUserId() != null
					&& userInfo.getUserId().equals(device.getUserId())) {
				viewHolderlist.item_btn.setVisibility(View.GONE);
			} else {
				viewHolderlist.item_btn.setVisibility(View.VISIBLE);
			}
			viewHolderlist.item_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Follow requests need a stored user with an id and userTag 1; otherwise
					// LoginActivity is opened and this screen finishes. The button's tag, compared
					// with "add", picks following over unfollowing.
					if (userInfo != null && userInfo.getId() != null
							&& userInfo.getUserTag() == 1) {
						if (v.getTag().equals("add")) {
							showProgress(R.string.loading_text2);
							// The parameters are the position, the row user's user id and the
							// UserInfo itself, read back by index in doInBackground.
							new AddFollowTask().execute(position,
									device.getUserId(), device);
						} else {
							showProgress(R.string.loading_text2);
							new DeleteFollowTask().execute(position,
									device.getUserId(), device);
						}
					} else {
						Intent intent = new Intent();
						intent.setClass(SearchActivity.this, LoginActivity.class);
						startActivity(intent);
						SearchActivity.this.finish();
					}
				}
			});
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The avatar bitmap field is cleared before the user is put into the Intent
					// extra for UserMsgActivity, so the extra carries no bitmap.
					device.setAvaterBit(null);
					Intent intent = new Intent();
					intent.putExtra("userinfo", device);
					intent.setClass(SearchActivity.this, UserMsgActivity.class);
					startActivity(intent);
				}
			});
			return row;
		}
	}

	/**
	 * 关注用户
	 */
	private class AddFollowTask extends AsyncTask<Object, Void, String> {
		private String resultStr = "";
		private String urlStr = "";
		private int postion = 0;
		private UserInfo user = null;

		@Override
		protected String doInBackground(Object... params) {
			// The row's user was fixed when the row was bound, and its flag is set when the reply
			// arrives.
			postion = (Integer) params[0];
			user = (UserInfo) params[2];
			// Any exception leaves resultStr as "", which new JSONObject rejects with a
			// JSONException in onPostExecute, so a failed request ends in the error405 toast.
			try {
				urlStr = Constants.URL_USER_ADDFOLLOW + "&atUser="
						+ userInfo.getId() + "&atMId=" + params[1]
						+ "&atType=1";
				resultStr = HttpUtil.getRequest(urlStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				// attributes is read as a string and parsed again, which accepts it either as a
				// nested object or as JSON text.
				JSONObject jsonObject = new JSONObject(
						json.getString("attributes"));
				String returnCode = jsonObject
						.getString("returnCode");
				// Any returnCode containing "200" counts as success; anything else shows the
				// failure toast and leaves the flag unchanged.
				if (returnCode.contains("200")) {
					DialogUtil.showToast2(SearchActivity.this, "关注成功");
					// Only the flag on this UserInfo changes; notifyDataSetChanged rebinds the
					// rows so the button switches to the followed state.
					user.setIsat("1");
					list_Adapter.notifyDataSetChanged();
				} else {
					DialogUtil.showToast2(SearchActivity.this, "关注失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast2(SearchActivity.this,
						getString(R.string.error405));
			}
			dismissProgress();
		}
	}

	/**
	 * 取消关注用户
	 */
	private class DeleteFollowTask extends AsyncTask<Object, Void, String> {
		private String resultStr = "";
		private String urlStr = "";
		private int postion = 0;
		private UserInfo user = null;

		@Override
		protected String doInBackground(Object... params) {
			postion = (Integer) params[0];
			user = (UserInfo) params[2];
			try {
				urlStr = Constants.URL_USER_DELETEFOLLOW + "&atUser="
						+ userInfo.getId() + "&atMId=" + params[1]
						+ "&atType=1";
				resultStr = HttpUtil.getRequest(urlStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				JSONObject jsonObject = new JSONObject(
						json.getString("attributes"));
				String returnCode = jsonObject
						.getString("returnCode");
				if (returnCode.contains("200")) {
					DialogUtil.showToast2(SearchActivity.this, "取消关注成功");
					user.setIsat("0");
					list_Adapter.notifyDataSetChanged();
				} else {
					DialogUtil.showToast2(SearchActivity.this, "取消关注失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast2(SearchActivity.this,
						getString(R.string.error405));
			}
			dismissProgress();
		}
	}

	/**
	 * Holds a people row's views so getView can skip findViewById on recycled rows.
	 */
	class ViewHolderList {
		NetworkImageView item_img;
		TextView item_name;
		Button item_btn;
	}

	class ViewHolder {
		ImageView main_bg;
		ImageView main_img;
	}

	/**
	 * Shows the clear button while the box has text and hides it when empty, judged from temp, the
	 * sequence passed to beforeTextChanged.
	 */
	class EditChangedListener implements TextWatcher {
		private CharSequence temp;// 监听前的文本
		private int editStart;
		private int editEnd;
		private final int charMaxNum = 10;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (temp.length() > 0) {
				clearbtn.setVisibility(View.VISIBLE);
			} else {
				clearbtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Created on the first showProgress call and reused afterwards.
	 */
	protected CustomProgressDialog mProgressDialog;// 等待框
	private boolean isStop = false;

	protected void createProgress() {
		this.createProgress(false);
	}

	/**
	 * Back key cancels only when canBack is true; a touch outside always cancels.
	 */
	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Touching outside does not cancel this dialog; canBack is not applied.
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
	 * Dismisses any showing dialog first so repeated calls do not stack; because an existing
	 * dialog is reused, type and canBack only take effect on the first call. An empty message
	 * string leaves the dialog hidden.
	 */
	protected void showProgress(int type, int resId, boolean canBack) {
		dismissProgress();
		if (mProgressDialog == null) {
			if (type == 1)
				createProgress(canBack);
			else
				createAlasProgress(canBack);
		}
		String toShow = getResources().getString(resId);
		if (!ValidateHelper.isEmpty(toShow)) {
			mProgressDialog.setShowMsg(toShow);
			if (!isStop)
				mProgressDialog.show();
		}
	}

	/**
	 * Does nothing when no dialog exists or it is not showing, so the response handlers can call
	 * it unconditionally.
	 */
	protected void dismissProgress() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Callbacks attach only once a dialog exists; set before the first showProgress, they are
	 * dropped.
	 */
	protected void setProgressShowCallback(Runnable r) {
		if (mProgressDialog != null)
			mProgressDialog.setShowTask(r);
	}

	protected void setProgressDismissCallback(Runnable r) {
		if (mProgressDialog != null)
			mProgressDialog.setDismissTask(r);
	}

	/**
	 * True only while a dialog exists and is showing.
	 */
	public boolean isshow() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return true;
		} else {
			return false;
		}
	}
}
