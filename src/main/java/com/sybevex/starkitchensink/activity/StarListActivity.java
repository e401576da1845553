/*
 * Lists the users who signed up for one event, given by the eat_id intent extra, in a
 * pull-to-refresh list that pulls down to reload and up for the next page. initData resets paging
 * and a fresh starArray, then getListData queues the request through getCityWillList and, for page
 * 1, installs a new adapter over that empty list. Each response replaces or extends mStarList and
 * hands it to the adapter; pageCont then holds the row count that decides whether a further page
 * may exist.
 */
package com.sybevex.starkitchensink.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.adapter.list_star_record;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.vo.MeetUserRep;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.sybevex.starkitchensink.volley.VolleyFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报名用户列表
 */
public class StarListActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Intent key for the event id; a missing extra yields 0, which is still sent as meId.
	 */
	public static final String EXTRA_EAT_ID = "eat_id";

	private list_star_record list_starAdapter = null;
	private PullToRefreshListView listview;
	private ImageButton backbtn = null;
	private TextView titletv = null;

	private int pageNum = 15;// 每页的条数
	private int pageIndex = 1;// 当前页数
	private int pageCont = 0;// 当前已经请求到的数据条数
	private int getTag = 0;// 加载更多次数

	private UserInfo mUserInfo;

	List<UserInfo> mStarList;

	private int mEatId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.star_list_layout);
		mEatId = getIntent().getIntExtra(EXTRA_EAT_ID, 0);
		mUserInfo = PersistHelper.readUserInfo(this);
		initView();
		initData();
	}

	private void initData() {
		pageNum = 15;// 每页的条数
		pageCont = 0;// 当前已经请求到的数据条数
		pageIndex = 1;// 当前页数
		getTag = 0;// 加载更多次数
		starArray = new ArrayList<UserInfo>();
		getListData();
	}

	private List<UserInfo> starArray = null;

	/**
	 * The request goes out first; on page 1 the list is then given a new adapter over the empty
	 * starArray, so old rows vanish until the response arrives and setDataList fills it.
	 */
	private void getListData() {
		getCityWillList();
		if (pageIndex == 1) {
			list_starAdapter = new list_star_record(starArray, this);
			listview.setAdapter(list_starAdapter);
		}
	}

	private void getCityWillList() {
		// Start time in milliseconds; the success log prints the round trip, so a start of 1000
		// and an end of 1350 logs 350.
		long star = System.currentTimeMillis();
		Log.e("timing", "==star==" + star);

		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("meId", mEatId + "");
		// A user without an id still sends the userId key, with an empty value.
		if (TextUtils.isEmpty(mUserInfo.getId())) {
			mParams.put("userId", "");
		} else {
			mParams.put("userId", mUserInfo.getId());
		}
		mParams.put("page", pageIndex + "");
		mParams.put("rows", pageNum + "");
		VolleyFactory.instance().post(this,
				Constants.URL_MEETMEAL_USERS_LIST, mParams,
				MeetUserRep.class, new VolleyFactory.BaseRequest<MeetUserRep>() {

					@Override
					public void requestSucceed(MeetUserRep object) {
						Log.e("timing", "==end==" + System.currentTimeMillis()
								+ "====" + (System.currentTimeMillis() - star));
						
						// Page 1, or the first page that succeeds, replaces the list and later
						// pages append to it.
						if (pageIndex == 1 || mStarList == null) {
							mStarList = object.getAttributes().getList();
						} else {
							mStarList.addAll(object.getAttributes().getList());
						}
						list_starAdapter.setDataList(mStarList);
						
						listview.onRefreshComplete();
						((ListView) listview.getRefreshableView())
								.setSelection(pageCont);
						pageCont = mStarList.size();
					}

					@Override
					public void requestFailed(int resultCode) {
						requestFailed();
					};

					@Override
					public void requestFailed() {
						// Failure stops the refresh indicator and steps the page back so it is
						// asked for again; the list stays as it is.
						pageIndex = pageIndex - 1;
						getTag = getTag - 1;
						listview.onRefreshComplete();
					};
				}, true);
	}

	private void initView() {
		backbtn = (ImageButton) findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		titletv = (TextView) findViewById(R.id.titletv);

		backbtn.setVisibility(View.VISIBLE);
		titletv.setText("报名用户");

		listview = (PullToRefreshListView) findViewById(R.id.listview);

		// 设置上拉下拉的文字显示
		ILoadingLayout startLabels = listview
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");
		startLabels.setRefreshingLabel("正在加载...");
		startLabels.setReleaseLabel("松开刷新");
		ILoadingLayout endLabels = listview.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("松开加载更多");

		backbtn.setOnClickListener(this);

		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				initData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Same full-page test: 30 rows at 15 per page leaves 0, so page 3 is asked for; 22
				// rows leaves 7 and only a toast appears.
				if (pageCont % pageNum == 0) {
					getTag = getTag + 1;
					pageIndex = pageIndex + 1;
					getListData();
				} else {
					DialogUtil.showToast(StarListActivity.this,
							getString(R.string.nomore));
					listview.onRefreshComplete();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.leftbtn:
			finish();
			break;

		default:
			break;
		}
	}

}
