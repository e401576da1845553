/*
 * Shows a server-paged list of forum topics (PartyInfo items requested with evType 2 and evState
 * 1), fifteen rows per page, inside a pull-to-refresh scroll view. Four counters drive paging:
 * pageTag is the next page to ask for, pageNum the rows per page, pageCont the rows loaded and
 * getTag the number of requests, and every full reload resets them before calling initData.
 * getThemesData appends each returned page to themesArray and either builds the adapter or
 * notifies it. Static flags in Constants, read in onResume and cleared on exit, tell the screen to
 * reload after another screen changed the topics. A single lazily created progress dialog covers
 * the first load of each reload.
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
import com.sybevex.starkitchensink.adapter.ListThemesAdapter;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.PublicUtil;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.view.XListView;
import com.sybevex.starkitchensink.vo.ImgInfo;
import com.sybevex.starkitchensink.vo.PartyInfo;
import com.sybevex.starkitchensink.vo.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 论坛
 * 
 */
public class ChowhoundListActivity extends BaseActivity {
	// 屏幕分辨率相关
	public static int deviceWidth;
	private ImageButton backbtn;// 返回按钮
	private ImageButton addbtn; // 添加按钮
	private TextView titletv;// 标题
	private ListThemesAdapter list_popAdapter = null;// 列表适配器
	private ArrayList<PartyInfo> themesArray = null;// 列表内容
	private XListView themesList;// 列表控件
	private LinearLayout listnocontent = null;// 列表无内容提示
	/**
	 * Rows asked for per page; the pull-up check compares pageCont against it to tell whether the
	 * last page came back full.
	 */
	private int pageNum = 15;// 结果集数量
	/**
	 * One-based number of the next page to request; it moves forward only after a non-empty page
	 * arrives, so a value of 2 marks the first page since a reset.
	 */
	private int pageTag = 1;// 当前页数
	/**
	 * Rows appended since the last reset, summed from each page's list length.
	 */
	private int pageCont = 0;// 当前总数
	/**
	 * Zero until a page arrives or a pull-up starts; while zero, an empty, unparsable or failed
	 * result is handled as a failed first load rather than as the end of the list.
	 */
	private int getTag = 0;// 服务器请求次数
	/**
	 * Total reported by the server in listCount, shown in show_content as the post count.
	 */
	private int listCount = 0;// 活动列表总数
	private RelativeLayout loading;// 加载
	private Button wifibtn;// 重新加载按钮
	private UserInfo userInfo; // 用户信息
	/**
	 * Set in onPause, so onResume reloads only when coming back to this screen, not on the first
	 * resume after onCreate.
	 */
	private boolean pause = false;// 是否已暂停
	private LayoutInflater myInflater;
	protected CustomProgressDialog mProgressDialog;
	private TextView show_name;//显示名称
	private TextView show_content;//显示内容
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chowhoundlist);
		pause = false;
		Constants.comechowrefresh = true;
		setData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// 重新开始请求
		if (pause) {
			pause = false;
			// 实时更新活动列表
			if (Constants.chowhoundrefresh) {
				// Both flags are cleared before the reload, so when chowhoundrefresh was set the
				// themechangerefresh block below is skipped and only one request goes out.
				Constants.chowhoundrefresh = false;
				Constants.themechangerefresh = false;
				pageNum = 15;
				pageCont = 0;
				pageTag = 1;
				getTag = 0;
				initData();
			}
			// 更新活动列表
			if (Constants.themechangerefresh) {
				Constants.themechangerefresh = false;
				pageNum = 15;
				pageCont = 0;
				pageTag = 1;
				getTag = 0;
				initData();
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		pause = true;
	}
	/**
	 * 变量初始化
	 */
	public void setData() {
		pageNum = 15;
		pageCont = 0;
		pageTag = 1;
		getTag = 0;
		deviceWidth = getResources().getDisplayMetrics().widthPixels;
		// The stored user is read once here; the add button later uses its id to choose between
		// the upload screen and the login screen.
		userInfo = PersistHelper.readUserInfo(this);
		initView();
		initData();
	}
	public void initView() {
		backbtn = (ImageButton) findViewById(R.id.leftbtn);// 返回按钮
		backbtn.setBackgroundResource(R.drawable.back_btn);
		addbtn = (ImageButton) findViewById(R.id.rightbtn);// 添加按钮
		addbtn.setBackgroundResource(R.drawable.addeat_btn);
		titletv = (TextView) findViewById(R.id.titletv);// 标题
		backbtn.setVisibility(View.VISIBLE);
		addbtn.setVisibility(View.VISIBLE);
		titletv.setVisibility(View.VISIBLE);
		themesList = (XListView) findViewById(R.id.listview);
		backbtn.setOnClickListener(myClickListener);
		titletv.setText(R.string.chowhound_str);
		listnocontent = (LinearLayout) findViewById(R.id.listnocontent);// 列表无内容提示
		listnocontent.setVisibility(View.GONE);
		loading = (RelativeLayout) findViewById(R.id.loading);// 加载提示
		wifibtn = (Button) findViewById(R.id.wifibtn);// 重新连接按钮
		wifibtn.setOnClickListener(myClickListener);
		addbtn.setOnClickListener(myClickListener);
		show_name = (TextView) findViewById(R.id.show_name);//列表名称（默认显示吃货）
		show_content = (TextView) findViewById(R.id.show_content);//列表数量
		show_name.setText(getString(R.string.chowhound_str));
		// Placeholder count until the first reply supplies listCount.
		show_content.setText("帖子:- -");
		themesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// A reload has put in a new list that the shown rows may outrun until it arrives.
				if (position >= themesArray.size()) {
					return;
				}
				Intent themeIntent = new Intent();
				themeIntent.putExtra("themesid", themesArray.get(position).getId());
				themeIntent.setClass(ChowhoundListActivity.this, ThemeActivity.class);
				startActivity(themeIntent);
			}
		});
		loading = (RelativeLayout) findViewById(R.id.loading);// 加载提示
		wifibtn = (Button) findViewById(R.id.wifibtn);// 重新连接按钮
		wifibtn.setOnClickListener(myClickListener);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Clearing the shown rows at once empties the list while the reload runs; the
				// adapter still holds this list until the first new page rebuilds it.
				if(themesArray != null){
					themesArray.clear();
					if (list_popAdapter != null) {
						list_popAdapter.notifyDataSetChanged();
					}
				}
				pageTag = 1;// 当前页数
				pageNum = 15;// 每页请求数量
				pageCont = 0;// 已有数量
				getTag = 0;// 请求次数
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Loads more only when the rows so far fill whole pages: with pageNum 15, pageCont
				// 30 gives 30 % 15 == 0 and asks for page 3, while 37 gives 7 and shows the
				// no-more toast. getTag is raised first so an empty reply counts as the end of the
				// list.
				if (pageCont % pageNum == 0) {
					getTag++;
					getThemesData();
				} else {
					DialogUtil.showToast(ChowhoundListActivity.this, getString(R.string.nomore));
					mPullRefreshScrollView.onRefreshComplete();
				}
			}
		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
	}
	/**
	 * 初始化获取活动数据
	 */
	public void initData() {
		// 初始化列表数据
		themesArray = new ArrayList<PartyInfo>();
		if(themesArray != null){
			themesArray.clear();
		}
		// 开启加载提示
		showProgress(R.string.loading_text);
		// 访问服务器获取数据
		getThemesData();
	}
	/**
	 * 访问服务器获取数据
	 */
	public void getThemesData() {
		// page and rows come from pageTag and pageNum, so the request position follows the
		// counters that onSuccess advances.
		String urlStr = Constants.URL_MAIN_PARTY + "&evType=" + "2" + "&page=" + pageTag + "&rows=" + pageNum + "&evState=" + 1;
		// 请求
		MyApplication.client.get(urlStr, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						dismissProgress();
						// A null or empty body only shows the error toast and leaves the list as
						// it is.
						if (response != null&& !response.equals("")) {
							themesList.setVisibility(View.VISIBLE); // 数据列表
							loading.setVisibility(View.GONE); // loading动画
							listnocontent.setVisibility(View.GONE);
							try {
								JSONObject json = new JSONObject(response);
								if (json.has("attributes")) {
									JSONObject jsonresult = new JSONObject(
											json.getString("attributes"));
									// Only returnCode "200" is used; any other code, or a missing
									// attributes or list key, leaves the list unchanged apart from
									// hiding the loading views.
									if (jsonresult.has("returnCode")&& jsonresult.getString("returnCode").equals("200")) {
										if (jsonresult.has("listCount")) {
											listCount = jsonresult.getInt("listCount");
											show_content.setText("帖子:" + listCount);
										}
										if (jsonresult.has("list")) {
											JSONArray list = jsonresult.getJSONArray("list");
											if (list.length() > 0) {
												getTag = getTag + 1;
												pageTag = pageTag + 1;
												// The counters advance only for a non-empty page, so
												// an empty reply leaves the next request on the same
												// page.
												pageCont = pageCont + list.length();
												// 获取数据数组
												for (int i = 0; i < list.length(); i++) {
													PartyInfo themesinfo = new PartyInfo();
													JSONObject jsobj = list.getJSONObject(i);
													themesinfo.jsonDecoder(jsobj);
													themesArray.add(themesinfo);
												}
												myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
												listnocontent.setVisibility(View.GONE);
												themesList.setVisibility(View.VISIBLE);
												// pageTag is 2 only after the first non-empty page
												// since a reset, so the adapter is built once on the
												// fresh list; any later page only notifies it.
												if (pageTag == 2) {
													list_popAdapter = new ListThemesAdapter(deviceWidth,
															themesArray,myInflater);
													themesList
															.setAdapter(list_popAdapter);
												} else {
													list_popAdapter.notifyDataSetChanged();
													mPullRefreshScrollView.onRefreshComplete();
												}
											} else {
												// An empty first page hides both the list and the
												// no-content hint; an empty page after that means
												// the end of the list.
												if (getTag == 0) {
													listnocontent
															.setVisibility(View.GONE);
													themesList
															.setVisibility(View.GONE);
												} else {
													DialogUtil.showToast(
															ChowhoundListActivity.this,
															getString(R.string.nomore));
												}
											}
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A parse error on the first load hides the list; on a later page
								// the rows already loaded stay.
								if (getTag == 0) {
									listnocontent.setVisibility(View.GONE);
									themesList.setVisibility(View.GONE);
								}
							}
						} else {
							DialogUtil.showToast(ChowhoundListActivity.this, getString(R.string.error405));
						}
						// Ends the pull animation on every success path, including the
						// adapter-creation branch that does not end it itself.
						mPullRefreshScrollView.onRefreshComplete();
						dismissProgress();
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// 请求错误
						if (getTag == 0) {
							listnocontent.setVisibility(View.GONE);
							mPullRefreshScrollView.setVisibility(View.GONE);
							loading.setVisibility(View.VISIBLE);
						}
						mPullRefreshScrollView.onRefreshComplete();
						dismissProgress();
					}
				});
	}
	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 重新加载
			case R.id.wifibtn:
				// Resets paging, restores the scroll view hidden by onFailure and reloads from
				// page one.
				pageNum = 15;
				pageCont = 0;
				pageTag = 1;
				getTag = 0;
				mPullRefreshScrollView.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				initData();
				break;
			case R.id.leftbtn:
				// Clears the static refresh flags before closing; the back key does the same in
				// onKeyDown.
				Constants.chowhoundrefresh = false;
				Constants.themechangerefresh = false;
				Constants.mainrefresh = false;
				finish();
				break;
			case R.id.rightbtn:
				// A user counts as logged in only with a non-null, non-empty id. The shared upload
				// image state is reset before the upload screen opens in topic mode; otherwise
				// login opens and this screen closes.
				if(userInfo != null && userInfo.getId() != null && !userInfo.getId().equals("")){
					// 改变全局上传图片数量为0
					Constants.moreImgNum = 0;
					PublicUtil.curImgInfo  = new ImgInfo();
					Constants.moreImgInfoList=new ArrayList<ImgInfo>();
					Intent intentadd = new Intent();
					intentadd.putExtra("type", "topictheme");
					intentadd.setClass(ChowhoundListActivity.this,UploadWorksActivity.class);
					startActivity(intentadd);
				}else{
					Intent intent = new Intent();
					intent.setClass(ChowhoundListActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Read only by showProgress, which skips show() while it is true.
	 */
	private boolean isStop = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled here; repeated events go to the default
		// handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Constants.chowhoundrefresh = false;
			Constants.themechangerefresh = false;
			Constants.mainrefresh = false;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	protected void createProgress() {
		createProgress(false);
	}
	protected void createProgress(boolean canBack) {
		// canBack decides whether the back key cancels the dialog; a touch outside always cancels
		// it.
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}
	protected void createAlasProgress(boolean canBack) {
		// canBack is not used; this dialog is not cancelled by a touch outside.
		mProgressDialog = new CustomProgressDialog(this);

		mProgressDialog.setCanceledOnTouchOutside(false);
	}
	protected void showProgress(int resString) {
		showProgress(1, resString, false);
	}
	protected void showAlasProgress(int resString) {
		showProgress(2, resString, false);
	}

	protected void showProgress(int type, int resString, boolean cancelable) {

		// Any dialog on screen is dismissed first, then the one dialog is reused. type and
		// cancelable only matter on the first call, when the dialog is created, so later calls
		// keep that call's settings.
		dismissProgress();
		if (mProgressDialog == null) {
			if (type == 1) {
				createProgress(cancelable);
			} else {
				createAlasProgress(cancelable);
			}
		}

		String strMsg = getResources().getString(resString);

		// An empty message string leaves the dialog hidden.
		if (!ValidateHelper.isEmpty(strMsg)) {
			mProgressDialog.setShowMsg(strMsg);
			if (!isStop)
				mProgressDialog.show();
		}
	}
	/**
	 * 关闭activity自带的等待框
	 */
	protected void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	/**
	 * 设置等待框显示callback
	 */
	protected void setProgressShowCallback(Runnable task) {
		// Has no effect before the first showProgress call, since the dialog is only created
		// there.
		if (mProgressDialog != null) {
			mProgressDialog.setShowTask(task);
		}
	}

	/**
	 * 设置等待框终止callback
	 */
	protected void setProgressDismissCallback(Runnable task) {
		if (mProgressDialog != null) {
			mProgressDialog.setDismissTask(task);
		}
	}

	public boolean isshow() {
		// True only while the dialog exists and is on screen.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return true;
		}
		return false;
	}
}
