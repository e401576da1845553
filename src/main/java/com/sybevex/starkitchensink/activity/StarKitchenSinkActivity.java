/*
 * Builds the star kitchen screen from three HTTP requests: a horizontal strip of up to 20 stars,
 * up to 3 current activities, and a paged list of star kitchen records that grows when the user
 * pulls up at the footer. setData inflates the layout, measures the screen width, and builds
 * shared layout params. It then wires the views and listeners and starts the first load. Each
 * response handler parses the JSON "attributes" object, inflates one row per list entry, and
 * appends it. On failure it adds a tappable retry row that repeats only that section's request.
 * All three requests share one progress dialog and the pull-to-refresh view, and static flags in
 * Constants trigger a reload when the activity resumes after a pause.
 */
package com.sybevex.starkitchensink.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.ActivityCollector;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.PublicUtil;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.BitmapCache;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.view.HeaderPullToRefreshView;
import com.sybevex.starkitchensink.vo.PartyInfo;
import com.sybevex.starkitchensink.vo.StarInfo;
import com.sybevex.starkitchensink.vo.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 明星厨房页面 **/
public class StarKitchenSinkActivity extends BaseActivity implements
		HeaderPullToRefreshView.OnHeaderRefreshListener, HeaderPullToRefreshView.OnFooterRefreshListener {
	/**
	 * Set to this activity in setData; kept for code that needs a Context reference.
	 */
	private Context mContext;
	/** 活动列表布局 */
	private LinearLayout star_activitylist;
	/** 就在明星厨房布局 */
	private LinearLayout star_themelist;
	/** 用户信息 */
	private UserInfo userInfo;
	/** 标题 */
	private TextView titletv;
	/** 屏幕宽度 */
	public static int deviceWidth;
	/** 明星列表布局参数 */
	public RelativeLayout.LayoutParams relalpstarpeoplebiaowidth,
			relalpstarpeoplenamewidth, relalpstarpeopletxtwidth,
			relalpstarPerson, relalpstarpeopleLeft, relalpstarpeopleRight;
	/** 查看更多-专题/新闻 */
	private TextView starmore, thememore, actmore;
	private LayoutInflater myInflater;
	/**
	 * Volley image loaders, each rebuilt with a new BitmapCache every time its list response has
	 * entries; addParty and addTheme read them, so they must be set before the rows are built.
	 */
	private ImageLoader partyimageloader, themeimageloader;
	/** 明星列表 */
	private ArrayList<StarInfo> starArray = null;
	/** 活动页面数组 **/
	private ArrayList<PartyInfo> partyArray = null;
	/** 明星厨房记录页面所有数组 */
	private ArrayList<PartyInfo> themeArray = null;
	/** 明星滚动主页面 */
	private ScrollView star_scroll = null;
	/** 明星列表 */
	private LinearLayout starpeople_list = null;
	/**
	 * Left and right arrow images beside the star strip; they are hidden when the star request
	 * fails and shown again on its success.
	 */
	private ImageView starpeopleLeft = null, starpeopleRight = null;
	/** 刷新加载布局 */
	private RelativeLayout loading;
	/** 重试 */
	private Button wifibtn;
	/** 明星厨房刷新 */
	public HeaderPullToRefreshView mPullToRefreshView;

	// 明星厨房
	/** 明星记录每页个数 */
	private int themespageNum = 15;
	/** 明星记录当前页面 */
	private int themespageTag = 1;
	/** 明星页面记录条数 */
	private int themespageCont = 0;
	/** 明星记录已加载次数 */
	private int themesgetTag = 0;

	/**
	 * Read by onResume so its reload logic runs only when the activity returns from onPause, not
	 * on the first resume after onCreate.
	 */
	private int pause=0;//是否暂停界面 0 初始 1 已暂停
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setData already starts the first load through initData, which is why onResume skips
		// reloading until a pause has happened.
		setData();
		pause=0;
	}

	protected void onResume() {
		super.onResume();
		// Everything below, including the theme-change branch, runs only after a pause.
		if(pause==1){
		pause =0;
		// A full reload request resets the record paging to page 1 with 15 rows and refetches all
		// three sections, but only while the network is reachable.
		if (Constants.starrefresh) {
			themespageNum = 15;
			themespageTag = 1;
			themespageCont = 0;
			themesgetTag = 0;
			// The static flags are reset before the reload starts, so one request triggers one
			// reload; it covers a theme change too.
			Constants.starrefresh = false;
			Constants.themechangerefresh = false;
			// The old record rows must go before getThemeData appends page 1 again, or the list
			// would show duplicates.
			star_themelist.removeAllViews();
			if (PublicUtil.NetWorkStatus(StarKitchenSinkActivity.this)) {
				mPullToRefreshView.setVisibility(View.VISIBLE);
				star_scroll.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				showProgress(R.string.loading_text);
				getStarData();
				getPartyData();
				getThemeData();
			} else {
				mPullToRefreshView.setVisibility(View.GONE);
				star_scroll.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
			}

		}

		// A theme change reloads only the activities and the records, not the star strip, and
		// resets record paging the same way.
		if (Constants.themechangerefresh) {
			Constants.themechangerefresh = false;
			showProgress(R.string.loading_text);
			themespageNum = 15;
			themespageTag = 1;
			themespageCont = 0;
			themesgetTag = 0;
			themeArray = new ArrayList<PartyInfo>();
			themeArray.clear();
			star_themelist.removeAllViews();
			getPartyData();
			getThemeData();
		}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Marks the pause so the next onResume may check the Constants refresh flags.
		pause=1;
	}
	/**
	 * Order matters: initParams needs deviceWidth, initView applies the arrow params built by
	 * initParams, initListener needs the views, and initData needs all of them before it issues
	 * requests.
	 */
	public void setData() {
		setContentView(R.layout.activity_starkitchen);
		mContext = this;
		myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Stored in a public static field so other code can size rows from it; it is read once per
		// onCreate.
		deviceWidth = getResources().getDisplayMetrics().widthPixels;

		// The user is read once here; the star request adds createU only when this user has a
		// non-empty id.
		userInfo = PersistHelper.readUserInfo(this);
		initParams();
		initView();
		initListener();
		initData();
	}

	/** 赋值布局属性 */
	public void initParams() {
		// Sizes scale from a 360-unit design width with integer division that truncates. For
		// example, at 1080 px the avatar is 1080*71/360 = 213 px square.
		relalpstarPerson = new RelativeLayout.LayoutParams((deviceWidth) * 71
				/ (360), (deviceWidth) * 71 / (360));
		relalpstarPerson.topMargin = 15;

		relalpstarpeoplenamewidth = new RelativeLayout.LayoutParams(
				(deviceWidth) * 69 / (360), RelativeLayout.LayoutParams.WRAP_CONTENT);
		// At 1080 px the name column is 1080*69/360 = 207 px wide with a 1080/36 = 30 px top
		// margin; the count below it gets 1080/240 = 4 px, because 4.5 is truncated.
		relalpstarpeoplenamewidth.topMargin = (deviceWidth) / 36;
		relalpstarpeoplenamewidth.addRule(RelativeLayout.BELOW, R.id.webimg);
		relalpstarpeopletxtwidth = new RelativeLayout.LayoutParams(
				deviceWidth * 69 / 360, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relalpstarpeopletxtwidth.topMargin = deviceWidth / 240;
		relalpstarpeopletxtwidth.addRule(RelativeLayout.BELOW, R.id.webtxt);

		// The badge uses a fixed 41x31 px size rather than one scaled by width.
		relalpstarpeoplebiaowidth = new RelativeLayout.LayoutParams(41, 31);
		relalpstarpeoplebiaowidth.topMargin = deviceWidth / 240;
		relalpstarpeoplebiaowidth.addRule(RelativeLayout.BELOW, R.id.webnum);
		relalpstarpeoplebiaowidth.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Arrow width 3/144 and height 7/180 of the screen; at 1080 px that is 22x42 px, with a 99
		// px top margin and 7 px side margins.
		relalpstarpeopleLeft = new RelativeLayout.LayoutParams(deviceWidth * 3
				/ 144, deviceWidth * 7 / 180);
		relalpstarpeopleLeft.topMargin = deviceWidth * 11 / 120;
		relalpstarpeopleLeft.leftMargin = deviceWidth / 144;
		relalpstarpeopleLeft.rightMargin = deviceWidth / 144;
		relalpstarpeopleLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relalpstarpeopleRight = new RelativeLayout.LayoutParams(deviceWidth * 3
				/ 144, deviceWidth * 7 / 180);
		relalpstarpeopleRight.topMargin = deviceWidth * 11 / 120;
		relalpstarpeopleRight.leftMargin = deviceWidth / 144;
		relalpstarpeopleRight.rightMargin = deviceWidth / 144;
		relalpstarpeopleRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	}

	/** 初始化布局组件 */
	public void initView() {
		titletv = (TextView) findViewById(R.id.titletv);
		titletv.setText(R.string.bottom_str3);
		// 明星
		starpeople_list = (LinearLayout) findViewById(R.id.starpeople_list);// 加载明星
		star_scroll = (ScrollView) findViewById(R.id.star_scroll);
		star_activitylist = (LinearLayout) findViewById(R.id.star_activitylist);
		star_themelist = (LinearLayout) findViewById(R.id.star_themelist);
		starpeopleLeft = (ImageView) findViewById(R.id.starpeopleleft);
		starpeopleRight = (ImageView) findViewById(R.id.starpeopleright);
		// These params objects were built in initParams, so initParams must run first.
		starpeopleLeft.setLayoutParams(relalpstarpeopleLeft);
		starpeopleRight.setLayoutParams(relalpstarpeopleRight);

		thememore = (TextView) findViewById(R.id.thememore);// 查看更多专题
		actmore = (TextView) findViewById(R.id.actmore);// 查看更多活动
		starmore = (TextView) findViewById(R.id.starmore);// 查看更多明星
		// The "more" links for records and activities stay hidden; only the star "more" link is
		// left visible here.
		thememore.setVisibility(View.GONE);
		actmore.setVisibility(View.GONE);
		loading = (RelativeLayout) findViewById(R.id.loading);// 刷新
		wifibtn = (Button) findViewById(R.id.wifibtn);
		mPullToRefreshView = (HeaderPullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// This activity handles both header (reload all) and footer (next record page) pulls.
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	/** 初始化数据 */
	public void initData() {
		// Resets record paging so the next getThemeData fetches page 1 of 15 rows into an empty
		// list.
		themespageNum = 15;
		themespageTag = 1;
		themespageCont = 0;
		themesgetTag = 0;
		themeArray = new ArrayList<PartyInfo>();
		themeArray.clear();
		star_themelist.removeAllViews();
		myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The three requests run concurrently, and any of their handlers may dismiss the shared
		// progress dialog first.
		if (PublicUtil.NetWorkStatus(StarKitchenSinkActivity.this)) {
			mPullToRefreshView.setVisibility(View.VISIBLE);
			star_scroll.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			showProgress(R.string.loading_text);
			getStarData();
			getPartyData();
			getThemeData();
		} else {
			mPullToRefreshView.setVisibility(View.GONE);
			star_scroll.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
		}

	}

	public void initListener() {
		// One shared listener dispatches on view id for the three "more" links and the retry
		// button.
		starmore.setOnClickListener(myClickListener);
		thememore.setOnClickListener(myClickListener);
		actmore.setOnClickListener(myClickListener);
		wifibtn.setOnClickListener(myClickListener);
	}

	/**
	 * 历史任务记录保存数据
	 * 
	 * @param savedInstanceState
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/* 历史任务记录回复数据 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Exceptions thrown by the framework restore are caught and dropped, so the activity
		// continues with the state built in onCreate.
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {

		}
	}

	/**
	 * 获取明星
	 */
	public void getStarData() {
		// Clears the strip first so a reload or retry replaces the stars instead of appending to
		// them.
		starpeople_list.removeAllViews();
		starArray = new ArrayList<StarInfo>();
		starArray.clear();
		String urlstr;
		// A non-empty user id adds a createU parameter to the fixed first page of 20 stars of type
		// 1.
		if (userInfo != null && userInfo.getId() != null
				&& !userInfo.getId().equals("")) {
			urlstr = Constants.URL_STARLIST + "&page=1&rows=20&type=1"
					+ "&createU=" + userInfo.getId();
		} else {
			urlstr = Constants.URL_STARLIST + "&page=1&rows=20&type=1";
		}
		// The handler callbacks touch views directly, so they depend on the HTTP client delivering
		// results on the main thread.
		MyApplication.client.get(urlstr, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// The arrows are shown on any successful HTTP response, even when the body is
				// empty or later parsing fails.
				starpeopleLeft.setVisibility(View.VISIBLE);
				starpeopleRight.setVisibility(View.VISIBLE);
				dismissProgress();
				if (response != null && !response.equals("")) {
					star_scroll.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);
					try {
						JSONObject json = new JSONObject(response);
						// getJSONObject throws when "attributes" is missing, which falls into the
						// catch and adds a star retry row.
						JSONObject jsonattr = json.getJSONObject("attributes");
						// A returnCode other than "200" adds nothing and shows no message; only a
						// missing "list" shows the error404 toast.
						if (jsonattr.has("returnCode")
								&& jsonattr.getString("returnCode").equals(
										"200")) {
							if (jsonattr.has("list")) {
								JSONArray array = jsonattr.getJSONArray("list");
								if (array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										final StarInfo starInfo = new StarInfo();
										starInfo.jsonDecoder(array
												.getJSONObject(i));
										View row = myInflater
												.inflate(
														R.layout.activity_starkitchen_staritem,
														null);
										// The holder only groups the views found in this one row;
										// it is not attached to the row or reused.
										PersonViewHolder viewHolder = new PersonViewHolder();
										viewHolder.webnum = (TextView) row
												.findViewById(R.id.webnum);
										viewHolder.webtxt = (TextView) row
												.findViewById(R.id.webtxt);
										viewHolder.webbiao = (ImageView) row
												.findViewById(R.id.webbiao);
										viewHolder.webbg = (ImageView) row
												.findViewById(R.id.webbg);
										viewHolder.webimg = (ImageView) row
												.findViewById(R.id.webimg);

										viewHolder.webnum.setText(starInfo
												.getCt());
										// The badge shows only when the isat field is non-empty.
										if (starInfo.getIsat() == null
												|| starInfo.getIsat().equals(
														"")) {

											viewHolder.webbiao
													.setVisibility(View.GONE);
										} else {
											viewHolder.webbiao
													.setVisibility(View.VISIBLE);

										}

										viewHolder.webtxt.setText(starInfo
												.getSe_name());
										HttpProtoHelper
												.loadImage(1, starInfo
														.getImage(),
														viewHolder.webimg);
										// The same params instances are applied to every star row,
										// so a change in initParams resizes all rows.
										viewHolder.webimg
												.setLayoutParams(relalpstarPerson);
										viewHolder.webbg
												.setLayoutParams(relalpstarPerson);
										viewHolder.webtxt
												.setLayoutParams(relalpstarpeoplenamewidth);
										viewHolder.webnum
												.setLayoutParams(relalpstarpeopletxtwidth);
										viewHolder.webbiao
												.setLayoutParams(relalpstarpeoplebiaowidth);
										// starInfo is final so this click handler opens
										// StarCorpsActivity with this row's star id.
										row.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent starIntent = new Intent();
												starIntent.putExtra("starid",
														starInfo.getId());
												starIntent
														.setClass(
																StarKitchenSinkActivity.this,
																StarCorpsActivity.class);
												startActivity(starIntent);

											}
										});

										starpeople_list.addView(row);

									}

								}
							} else {
								DialogUtil
										.showToast(StarKitchenSinkActivity.this,
												getString(R.string.error404));
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						// A parse error adds a retry row with tag 0, which calls getStarData
						// again.
						addRefresh(0, starpeople_list);
					}

				}

				// The header refresh is completed on every successful response, whatever the body
				// held.
				mPullToRefreshView.onHeaderRefreshComplete();
				dismissProgress();
			}

			@Override
			public void onFailure(Throwable error, String message) {
				super.onFailure(error, message);
				// Tag 0 selects the star-specific retry layout and a retry that reloads only the
				// stars.
				addRefresh(0, starpeople_list);
				starpeopleLeft.setVisibility(View.INVISIBLE);
				starpeopleRight.setVisibility(View.INVISIBLE);
				mPullToRefreshView.onHeaderRefreshComplete();
				dismissProgress();
			}

		});

	}

	/**
	 * 获取当前发布的活动
	 */
	public void getPartyData() {
		// Clears the activity rows so each call shows only the latest response.
		star_activitylist.removeAllViews();
		partyArray = new ArrayList<PartyInfo>();
		partyArray.clear();
		// Fetches only page 1 with 3 rows, so this section never pages.
		String urlActivitystr = Constants.URL_MAIN_PARTY
				+ "&evType=1&page=1&rows=3&seId=99";

		star_scroll.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
		MyApplication.client.get(urlActivitystr,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response != null && !response.equals("")) {
							try {
								JSONObject json = new JSONObject(response);
								// Unlike the star handler, a missing "attributes" is skipped
								// silently; "attributes" is read as a string and parsed again.
								if (json.has("attributes")) {
									JSONObject jsonresult = new JSONObject(
											json.getString("attributes"));
									if (jsonresult.has("returnCode")
											&& jsonresult.getString(
													"returnCode").equals("200")) {
										if (jsonresult.has("list")) {
											JSONArray array = jsonresult
													.getJSONArray("list");
											if (array.length() > 0) {
												// The list is cleared again so it holds only this
												// response's entries, in server order.
												partyArray.clear();
												// A fresh loader is built before the loop, because
												// addParty reads partyimageloader for each row.
												partyimageloader = new ImageLoader(
														MyApplication.requestQueue,
														new BitmapCache());

												for (int i = 0; i < array
														.length(); i++) {// 遍历活动列表

													final PartyInfo partyInfo = new PartyInfo();
													partyInfo
															.jsonDecoder(array
																	.getJSONObject(i));
													partyArray.add(partyInfo);
													// Each entry is both kept in partyArray and appended
													// as a row right away.
													addParty(partyInfo);

												}
											}

										} else {
											DialogUtil
													.showToast(
															StarKitchenSinkActivity.this,
															getString(R.string.error404));
										}
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String message) {
						// Failure adds a tag 1 retry row, which reloads only the activities.
						super.onFailure(error, message);
						addRefresh(1, star_activitylist);
						mPullToRefreshView.onHeaderRefreshComplete();
						dismissProgress();
					}

				});
	}

	/**
	 * 获取当前发布的明星厨房记录
	 */
	public void getThemeData() {
		// themespageTag is the next page to fetch; it starts at 1 and advances only after a
		// non-empty page.
		String urlPartystr = Constants.URL_MAIN_PARTY + "&evType=2&page="
				+ themespageTag + "&rows=" + themespageNum;
		star_scroll.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
		MyApplication.client.get(urlPartystr, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (response != null && !response.equals("")) {
					try {
						JSONObject json = new JSONObject(response);
						if (json.has("attributes")) {
							JSONObject jsonresult = new JSONObject(
									json.getString("attributes"));
							if (jsonresult.has("returnCode")
									&& jsonresult.getString("returnCode")
											.equals("200")) {
								if (jsonresult.has("list")) {
									JSONArray array = jsonresult
											.getJSONArray("list");
									// After two full pages of 15, themespageTag is 3 and
									// themespageCont is 30; onFooterRefresh uses 30 % 15 == 0 to
									// allow another request.
									if (array.length() > 0) {
										// Counts successful non-empty loads; a value above 0 turns
										// a later empty page into a "no more" toast, and a later
										// failure does not add a retry row.
										themesgetTag++;
										themespageTag++;
										themespageCont = themespageCont
												+ array.length();
										// Rebuilt before the loop because addTheme reads
										// themeimageloader for each row.
										themeimageloader = new ImageLoader(
												MyApplication.requestQueue,
												new BitmapCache());

										for (int i = 0; i < array.length(); i++) {// 遍历themeArray

											final PartyInfo partyInfo = new PartyInfo();
											partyInfo.jsonDecoder(array
													.getJSONObject(i));
											themeArray.add(partyInfo);
											addTheme(partyInfo);

										}

										thememore.setVisibility(View.GONE);
									} else {
										// An empty first page shows no toast, and themespageTag
										// stays where it was, so the same page is asked for again
										// next time.
										if (themesgetTag > 0) {
											DialogUtil
													.showToast(
															StarKitchenSinkActivity.this,
															getString(R.string.nomore));
										}
										thememore.setVisibility(View.GONE);
									}

								} else {
									DialogUtil
											.showToast(
													StarKitchenSinkActivity.this,
													getString(R.string.error404));
								}
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Both header and footer refresh are completed here because this request serves
				// the header reload and the footer paging.
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				dismissProgress();
			}

			@Override
			public void onFailure(Throwable error, String message) {
				super.onFailure(error, message);
				// A retry row is added only when nothing has loaded yet, so a failed footer page
				// keeps the rows already shown.
				if (themesgetTag == 0)
					addRefresh(2, star_themelist);
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				dismissProgress();
			}

		});
	}

	/**
	 * 添加活动专题数据
	 */
	public void addParty(final PartyInfo partyInfo) {
		// Rows are inflated without a parent, so the root layout params of the item XML are not
		// applied; PublicUtil.setThemelayout sizes the row instead.
		View row = myInflater.inflate(R.layout.party_network_item, null);
		NetworkImageView webimg = (NetworkImageView) row
				.findViewById(R.id.webimg);
		ImageView webbg = (ImageView) row.findViewById(R.id.webbg);
		RelativeLayout weblv = (RelativeLayout) row.findViewById(R.id.weblv);
		TextView item_name = (TextView) row.findViewById(R.id.item_name);
		TextView item_content = (TextView) row.findViewById(R.id.item_content);
		webimg.setBackgroundResource(R.drawable.nullworks);

		// Only the first entry of ev_title_b is used as the image URL, and it is loaded only when
		// non-null and non-empty.
		if (partyInfo.getEv_title_b() != null
				&& partyInfo.getEv_title_b().size() > 0
				&& partyInfo.getEv_title_b().get(0) != null
				&& !partyInfo.getEv_title_b().get(0).equals("")) {
			HttpProtoHelper.loadParty(partyimageloader, (String) partyInfo
					.getEv_title_b().get(0), webimg);
		} else {
			// Otherwise HttpProtoHelper.loadImage is called with type 2 and an empty URL for this
			// view.
			HttpProtoHelper.loadImage(2, "", webimg);
		}

		item_name.setText(partyInfo.getEv_title_a());
		// An empty or missing content falls back to the fixed text "副标题".
		if (partyInfo.getEv_content() == null
				|| partyInfo.getEv_content().equals("")) {
			item_content.setText("副标题");
		} else {
			item_content.setText(partyInfo.getEv_content());
		}
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent themeIntent = new Intent();
				themeIntent.putExtra("themesid", partyInfo.getId());
				themeIntent.setClass(StarKitchenSinkActivity.this,
						ThemeActivity.class);
				startActivity(themeIntent);
			}
		});
		// The layout is set from the current screen width before the row is added to the list.
		PublicUtil.setThemelayout(deviceWidth, row, webbg, webimg, weblv);
		star_activitylist.addView(row);
	}

	/**
	 * 就在明星厨房
	 */
	public void addTheme(final PartyInfo partyInfo) {
		// Same row build as addParty, but with the record layout, the author name and a count
		// instead of content text.
		View row = myInflater.inflate(R.layout.theme_network_item, null);
		NetworkImageView webimg = (NetworkImageView) row
				.findViewById(R.id.webimg);
		ImageView webbg = (ImageView) row.findViewById(R.id.webbg);
		RelativeLayout weblv = (RelativeLayout) row.findViewById(R.id.weblv);
		TextView item_name = (TextView) row.findViewById(R.id.item_name);
		TextView item_username = (TextView) row
				.findViewById(R.id.item_username);
		TextView item_num = (TextView) row.findViewById(R.id.item_commentnum);
		webimg.setBackgroundResource(R.drawable.nullworks);
		if (partyInfo.getEv_title_b() != null
				&& partyInfo.getEv_title_b().size() > 0
				&& partyInfo.getEv_title_b().get(0) != null
				&& !partyInfo.getEv_title_b().get(0).equals("")) {
			HttpProtoHelper.loadParty(themeimageloader, (String) partyInfo
					.getEv_title_b().get(0), webimg);
		} else {
			HttpProtoHelper.loadImage(2, "", webimg);
		}

		item_name.setText(partyInfo.getEv_title_a());
		// The nickname is shown after a fixed "by" prefix with two spaces.
		item_username.setText("by  " + partyInfo.getNickName());
		item_num.setText(partyInfo.getCt());
		PublicUtil.setThemelayout(deviceWidth, row, webbg, webimg, weblv);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent themeIntent = new Intent();
				themeIntent.putExtra("themesid", partyInfo.getId());
				themeIntent.setClass(StarKitchenSinkActivity.this,
						ThemeActivity.class);
				startActivity(themeIntent);
			}
		});
		star_themelist.addView(row);
	}

	/**
	 * 添加刷新按钮
	 * 
	 * @param tag
	 */
	public void addRefresh(final int tag, LinearLayout list) {
		// tag picks both the retry layout and which request a tap repeats: 0 for stars, 1 for
		// activities, 2 for records.
		View row = myInflater.inflate(R.layout.network_item, null);
		// Only the star strip uses the star-sized retry layout; the other two sections share the
		// full-width one.
		if (tag == 0) {
			PublicUtil.setRefreshlayout(deviceWidth, row);
		} else {
			PublicUtil.setRefreshlayoutAll(deviceWidth, row);
		}
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The star and activity requests clear their own containers, so the retry row is
				// removed by the reload itself.
				if (tag == 0) {
					getStarData();
				} else if (tag == 1) {
					getPartyData();
				} else if (tag == 2) {
					// Records append rather than replace, so their retry resets paging and clears
					// the container, retry row included, before loading page 1.
					themespageNum = 15;
					themespageTag = 1;
					themespageCont = 0;
					themesgetTag = 0;
					themeArray = new ArrayList<PartyInfo>();
					themeArray.clear();
					star_themelist.removeAllViews();
					getThemeData();
				}

			}
		});
		list.addView(row);
	}

	/**
	 * Groups the views of one star row while it is being filled in getStarData.
	 */
	class PersonViewHolder {
		TextView webtxt, webnum;
		ImageView webbg, webimg, webbiao;
	}

	/**
	 * Checked by showProgress; while true, the dialog text is set but the dialog is not shown.
	 */
	private boolean isStop= false;
	/** 查看更多点击事件 */
	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Both "more" links open StarThemeListActivity with type "star"; only typesearch
			// ("act" or "theme") differs.
			switch (view.getId()) {
			case R.id.actmore:
				Intent actIntent = new Intent();
				actIntent.setClass(StarKitchenSinkActivity.this,
						StarThemeListActivity.class);
				actIntent.putExtra("type", "star");
				actIntent.putExtra("typesearch", "act");
				startActivity(actIntent);
				break;
			case R.id.thememore:
				Intent themeIntent = new Intent();
				themeIntent.setClass(StarKitchenSinkActivity.this,
						StarThemeListActivity.class);
				themeIntent.putExtra("type", "star");
				themeIntent.putExtra("typesearch", "theme");
				startActivity(themeIntent);
				break;
			case R.id.starmore:
				Intent corpsIntent = new Intent();
				corpsIntent.setClass(StarKitchenSinkActivity.this,
						SearchCorpsActivity.class);
				startActivity(corpsIntent);
				break;
			case R.id.wifibtn:
				// Retry with the full reload path, which checks the network again and resets
				// record paging.
				initData();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 退出程序时的事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back is handled, so a held key does not open several dialogs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// The returned list holds the dialog at index 0, then the cancel view at 1 and the
			// confirm view at 2, as the casts below rely on.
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
					// Confirm stops location updates, finishes every tracked activity, runs the
					// app exit hook and then ends the process.
					MyApplication.mLocationClient.stop();
					ActivityCollector.finishAll();
					MyApplication.exit();
					System.exit(0);
				}
			});
			// Returning true consumes the back key, so the activity is not finished unless exit is
			// confirmed.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Created lazily by showProgress and reused afterwards; the kind chosen at first creation
	 * stays for later calls.
	 */
	protected CustomProgressDialog mProgressDialog;

	protected void createProgress() {
		createProgress(false);
	}

	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		// Touching outside cancels the dialog, while the back key depends on canBack.
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	protected void createAlasProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		// This variant cannot be cancelled by touching outside, and the back key is left at the
		// dialog's default.
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	protected void showProgress(int resId) {
		showProgress(1, resId, false);
	}

	protected void showAlasProgress(int resId) {
		showProgress(2, resId, false);
	}

	protected void showProgress(int type, int resId, boolean canBack) {

		// Any dialog already showing is closed first, so repeated calls never stack dialogs.
		dismissProgress();

		// type and canBack matter only when no dialog exists yet: type 1 builds the
		// cancellable-outside kind and any other value builds the other kind.
		if (mProgressDialog == null) {
			if (type == 1)
				createProgress(canBack);
			else
				createAlasProgress(canBack);
		}
		String toShow = getResources().getString(resId);
		// An empty resource string shows nothing.
		if (!ValidateHelper.isEmpty(toShow)) {
			mProgressDialog.setShowMsg(toShow);

			if (!isStop) {
				mProgressDialog.show();
			}
		}
	}

	/**
	 * Safe to call repeatedly or before any dialog exists; it only dismisses a dialog that is
	 * showing.
	 */
	protected void dismissProgress() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * These callbacks attach to the current dialog only, so calls made before the first
	 * showProgress do nothing.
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
	 * Reports false when no dialog has been created.
	 */
	public boolean isshow() {
		if (mProgressDialog != null) {
			return mProgressDialog.isShowing();
		}
		return false;
	}

	@Override
	public void onHeaderRefresh(HeaderPullToRefreshView view) {
		// The header spinner is closed at once; initData then reloads every section and shows the
		// progress dialog instead.
		mPullToRefreshView.onHeaderRefreshComplete();
		initData();
	}

	@Override
	public void onFooterRefresh(HeaderPullToRefreshView view) {
		// A total that is a multiple of the page size suggests more may follow. For example, 30
		// loaded rows give 30 % 15 == 0 and fetch the next page, while 27 give 12 and stop. Zero
		// rows also pass this check.
		if (themespageCont % themespageNum == 0) {
			// The count is raised before the request, so a failed footer load adds no retry row
			// and an empty page shows the "no more" toast.
			themesgetTag++;
			showProgress(R.string.loading_text);
			getThemeData();
		} else {
			// The footer spinner must be closed here because no request runs to close it.
			mPullToRefreshView.onFooterRefreshComplete();
			DialogUtil.showToast(StarKitchenSinkActivity.this,
					getString(R.string.nomore));
		}
	}
}
