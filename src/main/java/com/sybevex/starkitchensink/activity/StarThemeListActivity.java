/*
 * Shows a paged list of either themes or parties fetched from the server, picked by the intent
 * extras "type", "typesearch" and "starid". onCreate calls setData, which binds the views, wires
 * the listeners and starts the first request through initData and getPartyData. getPartyData
 * builds the query URL from the paging fields, parses the JSON reply into partyList and builds or
 * refreshes the adapter that matches typesearch. partyList, pageTag, pageCont and getTag are
 * shared by the first load, the pull-up handler, the retry button and both response callbacks, so
 * their order of updates decides whether a new adapter is set or the existing one is refreshed.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.adapter.ListPartysAdapter;
import com.sybevex.starkitchensink.adapter.ListThemesAdapter;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.vo.PartyInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarThemeListActivity extends BaseActivity {
	private PullToRefreshListView starthemelist;// 结果列表
	private ListPartysAdapter list_partyAdapter = null;
	/**
	 * Only one of the two adapters is ever built: the theme adapter when typesearch is "theme",
	 * otherwise the party adapter.
	 */
	private ListThemesAdapter list_themeAdapter = null;
	private LayoutInflater myInflater;
	private Button wifibtn;// 网络访问失败_重新链接按钮
	private ImageButton backbtn;// 返回按钮
	private RelativeLayout loading;//加载状态图标
	private TextView titletv;
	private ArrayList<PartyInfo> partyList = null;
	/**
	 * When this is "star", the party query sends a fixed seId and the theme query sends none; any
	 * other value sends starid as seId in both cases.
	 */
	private String type = "";// 该页面类型(明星主页)
	private String typesearch = "";//party/theme
	private String starid = "";//明星id

	/**
	 * Sent as the rows parameter; the pull-up handler also uses it to tell a full page from a
	 * short last page.
	 */
	private int pageNum = 15;// 每页请求返回条目数
	private int pageTag = 1;// 当前第几页
	private int pageCont = 0;// 当前显示条目数
	/**
	 * Reaches 1 after the first non-empty reply, which is when the adapter is created; each
	 * pull-up raises it again, so later replies refresh the existing adapter.
	 */
	private int getTag = 0;// 获取列表时，判断是否已完成初始化

	public LinearLayout.LayoutParams relalpnolv;
	/**
	 * Static and written in setData, then passed to whichever adapter is built.
	 */
	public static int deviceWidth; //设备宽度
	// 注册所有需要使用的控件的点击事件
	View.OnClickListener myClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wifibtn:
				// WIFI网络连接失败点击重新链接
				initData();
				break;
			case R.id.leftbtn:
				finish();
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setData();
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	};

	/**
	 * 获取上一个页面传递的数据
	 * */
	public void setData() {
		setContentView(R.layout.activity_starthemelist);
		myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		deviceWidth = getResources().getDisplayMetrics().widthPixels;
		// The extras must be present, and typesearch and type must not be null, because they are
		// compared with equals further on.
		Bundle bundle = this.getIntent().getExtras();
		type = bundle.getString("type");
		typesearch = bundle.getString("typesearch");
		starid = bundle.getString("starid");
		initView();
		initListener();
		initData();
	}

	/**
	 * 初始化各组件
	 * */
	public void initView() {
		backbtn = (ImageButton) findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		titletv = (TextView) findViewById(R.id.titletv);
		backbtn.setVisibility(View.VISIBLE);
		// Any value other than "theme" gets the party title.
		if(typesearch.equals("theme")){
			titletv.setText("热门话题");
		}else{
			titletv.setText("热门活动");
		}
		starthemelist = (PullToRefreshListView) findViewById(R.id.starthemelist);
		loading = (RelativeLayout) findViewById(R.id.loading);
		wifibtn = (Button) findViewById(R.id.wifibtn);
		// Only pulling from the end of the list is enabled, so the list grows one page at a time.
		starthemelist.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		starthemelist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 重置分页状态后重新加载
				partyList.clear();
				pageTag = 1;
				pageNum = 15;
				pageCont = 0;
				getTag = 0;
				initData();
			}
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A page that came back full means more may follow. With 15 rows per page, 15
				// loaded gives 15 % 15 == 0, so page 2 is requested; 22 loaded gives 22 % 15 == 7,
				// so the no-more toast is shown instead.
				if (pageCont % pageNum == 0) {
					getTag +=1;
					//进行下一页数据请求
					getPartyData();
				} else {
					DialogUtil.showToast(StarThemeListActivity.this,
							getString(R.string.nomoremessage));
					starthemelist.onRefreshComplete();
				}
			}
		});
		starthemelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent=new Intent();
				// Both themes and parties open ThemeActivity, keyed by the item's id.
				intent.putExtra("themesid", partyList.get(position).getId());
				intent.setClass(StarThemeListActivity.this, ThemeActivity.class);
				startActivity(intent);
			}
		});

	}
	
	
	/**
	 * 初始化各数据
	 * */
	public void initData() {
		// A new list is created on every call, and getPartyData appends to whatever list is
		// current.
		partyList = new ArrayList<PartyInfo>();
		showProgress(R.string.loading_text);
		getPartyData();
	}

	/**
	 * 初始化各组件动作
	 * */
	public void initListener() {
		backbtn.setOnClickListener(myClickListener);
		wifibtn.setOnClickListener(myClickListener);
	}

	/**
	 * 发起请求获取列表数据
	 * 
	 */
	public void getPartyData() {
		String urlstr="";
		if(type.equals("star")){
			if(typesearch.equals("theme")){
				// evType is 2 for themes and 1 for parties; page and rows come from pageTag and
				// pageNum.
				urlstr=Constants.URL_MAIN_PARTY+"&evType=2"+"&page="+pageTag+"&rows="+pageNum;
			}else{
				urlstr=Constants.URL_MAIN_PARTY+"&evType=1"+"&seId=99"+"&page="+pageTag+"&rows="+pageNum;
			}
		}else{
			if(typesearch.equals("theme")){
				urlstr=Constants.URL_MAIN_PARTY+"&evType=2"+"&page="+pageTag+"&rows="+pageNum+"&seId="+starid;
			}else{
				urlstr=Constants.URL_MAIN_PARTY+"&evType=1"+"&page="+pageTag+"&rows="+pageNum+"&seId="+starid;
			}
		}
		
		MyApplication.client.get(urlstr,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						// 请求接口响应成功时处理获取到的json数据，并展示获取样式
						if (response != null&&!response.equals("")) {
							starthemelist.setVisibility(View.VISIBLE);
							loading.setVisibility(View.GONE);
							try {
								JSONObject json = new JSONObject(response);
								if(json.has("attributes")){
								JSONObject jsonresult = new JSONObject(json.getString("attributes"));
								// Any returnCode other than "200" is skipped without a toast; a
								// "200" reply that has no list shows error404.
								if(jsonresult.has("returnCode")&&jsonresult.getString("returnCode").equals("200")){
									if (jsonresult.has("list")) {
										JSONArray array = jsonresult
												.getJSONArray("list");
										// An empty array leaves pageTag and pageCont unchanged, so
										// the next pull-up asks for the same page again.
										if (array.length() > 0) {
											getTag +=1;
											pageTag += 1;
											pageCont += array.length();
											for (int i = 0; i < array.length(); i++) {
												PartyInfo partyInfo = new PartyInfo();
												partyInfo.jsonDecoder(array
														.getJSONObject(i));
												partyList.add(partyInfo);
											}
											// On the first batch the adapter is bound to the list;
											// on later batches the same adapter is only notified.
											if (getTag == 1) {
												if(typesearch.equals("theme")){
													list_themeAdapter = new ListThemesAdapter(deviceWidth, partyList, myInflater);
													starthemelist.setAdapter(list_themeAdapter);
												}else{
													list_partyAdapter = new ListPartysAdapter(deviceWidth, partyList, myInflater);
													starthemelist.setAdapter(list_partyAdapter);
												}
											} else {
												if(typesearch.equals("theme")){
													list_themeAdapter.notifyDataSetChanged();
												}else{
													list_partyAdapter.notifyDataSetChanged();
												}
												starthemelist.onRefreshComplete();
											}
										}
									} else {
										DialogUtil.showToast(
												StarThemeListActivity.this,
												getString(R.string.error404));
									}}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								DialogUtil.showToast(
										StarThemeListActivity.this,
										getString(R.string.error405));
							}
						} else {
							DialogUtil.showToast(
									StarThemeListActivity.this,
									getString(R.string.error405));
						}
						// If an adapter exists, it is refreshed and the pull indicator is closed;
						// if no data has ever arrived, the list is hidden and the loading view is
						// shown in its place.
						if(typesearch.equals("theme")){
							if (list_themeAdapter != null
								&& starthemelist != null) {
							list_themeAdapter.notifyDataSetChanged();
							starthemelist.onRefreshComplete();
						} else {
							starthemelist
									.setVisibility(View.GONE);
							loading.setVisibility(View.VISIBLE);
						}
						}else{
							if (list_partyAdapter != null
									&& starthemelist != null) {
								list_partyAdapter.notifyDataSetChanged();
								starthemelist.onRefreshComplete();
							} else {
								starthemelist
										.setVisibility(View.GONE);
								loading.setVisibility(View.VISIBLE);
							}
						}
						// The dialog is closed on every success path, including a parse error.
						dismissProgress();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// 请求失败时处理错误
						if (getTag == 0) {
							starthemelist
									.setVisibility(View.GONE);
							loading.setVisibility(View.VISIBLE);
						}
						if(typesearch.equals("theme")){
							if (list_themeAdapter != null
								&& starthemelist != null) {
							list_themeAdapter.notifyDataSetChanged();
							starthemelist.onRefreshComplete();
						}
						}else{
							if (list_partyAdapter != null
									&& starthemelist != null) {
								list_partyAdapter.notifyDataSetChanged();
								starthemelist.onRefreshComplete();
							}
						}
						dismissProgress();
					}
				});

	}

	/**
	 * 定义返回键事件
	 * */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		// Only the first press of the back key closes the screen; repeated key events go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			isKeyDown = true;
		} else {
			isKeyDown = super.onKeyDown(keyCode, event);
		}
		return isKeyDown;
	}
	
	/**
	 * 等待对话框
	 */
	protected CustomProgressDialog mProgressDialog;

	protected void createProgress() {
		createProgress(false);
	}

	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		// The dialog can still be closed by a touch outside it, even when canBack is false.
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
	 * Any dialog that is open is closed first. The dialog is built only once, on first use, so the
	 * type and canBack of later calls do not change it. A message is shown only if the string
	 * resource is non-empty and isStop is false.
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
			if (!isStop)
				mProgressDialog.show();
		}
	}

	protected void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	/**
	 * If the dialog has not been created yet, for example before the first showProgress, the
	 * callback is dropped.
	 */
	protected void setProgressShowCallback(Runnable task) {
		if (mProgressDialog != null) {
			mProgressDialog.setShowTask(task);
		}
	}

	/**
	 * Like the show callback, this is ignored until the dialog exists.
	 */
	protected void setProgressDismissCallback(Runnable task) {
		if (mProgressDialog != null) {
			mProgressDialog.setDismissTask(task);
		}
	}

	public boolean isshow() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return true;
		return false;
	}

	private boolean isStop = false;

}
