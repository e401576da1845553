/*
 * Lists the stored user's star circle entries in a pull-to-refresh list, loaded page by page with
 * VolleyFactory POST requests to URL_STAR_CIRCLE. initData resets the paging state and installs a
 * fresh adapter, then getListData fetches page 1. Pulling up asks for the next page only when the
 * loaded count is a multiple of pageNum. Page 1 replaces mCircleInfos and later pages are
 * appended, and the adapter gets the whole list each time. onResume reloads when any of four
 * shared change flags in Constants was set while the screen was paused.
 */
package com.sybevex.starkitchensink.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.adapter.CircleAdapter;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.vo.CircleInfo;
import com.sybevex.starkitchensink.vo.CircleRep;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.sybevex.starkitchensink.volley.VolleyFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StarCircleActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backbtn = null;
	private TextView titletv = null;
	private PullToRefreshListView mCircleList;
	private CircleAdapter mCircleAdapter;
	private int pageNum = 15;
	private int pageIndex = 1;
	/**
	 * Total entries loaded, copied from the list size after each successful response.
	 */
	private int pageCont = 0;
	private int getTag = 0;
	/**
	 * 1 between onPause and the next onResume, so onResume reloads only when coming back to the
	 * screen.
	 */
	private int pause = 0;

	private List<CircleInfo> mCircleInfos;
	private UserInfo mUserInfo;
	private View mListnocontent;
	/**
	 * The "upapp" preferences; each request writes "isStar" as "0" here.
	 */
	private static SharedPreferences upappPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_layout);
		upappPreferences = getSharedPreferences("upapp", MODE_PRIVATE);
		mUserInfo = PersistHelper.readUserInfo(this);
		mCircleInfos = new ArrayList<CircleInfo>();
		pause = 0;
		initView();
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause = 1;
	}

	private void initData() {
		mCircleInfos.clear();
		// A new adapter per reload, so no rows from the previous load stay on screen.
		mCircleAdapter = new CircleAdapter(this);
		mCircleList.setAdapter(mCircleAdapter);
		pageIndex = 1;
		pageNum = 15;
		pageCont = 0;
		getTag = 0;
		getListData();
	}

	private void initView() {
		backbtn = (ImageButton) findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		titletv = (TextView) findViewById(R.id.titletv);
		mCircleList = (PullToRefreshListView) findViewById(R.id.lv_circle);
		mListnocontent = findViewById(R.id.listnocontent);
		titletv.setText(getString(R.string.user_str16));
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(this);
		mCircleList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				initData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// For example, with 15 rows a total of 30 asks for page 3, while 22 shows "no
				// more" and ends the refresh.
				if (pageCont % pageNum == 0) {
					getTag = getTag + 1;
					pageIndex = pageIndex + 1;
					getListData();
				} else {
					DialogUtil.showToast(StarCircleActivity.this,
							getString(R.string.nomore));
					mCircleList.onRefreshComplete();
				}
			}
		});
	}

	private void getListData() {
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("page", pageIndex + "");
		mParams.put("rows", pageNum + "");
		// The stored user's id is sent as the creator filter, so a stored user is needed here.
		mParams.put("createU", mUserInfo.getId());
		SharedPreferences.Editor editor = upappPreferences.edit();
		editor.putString("isStar", "0");
		// The flag is committed before each request, whether or not the request then succeeds.
		editor.commit();
		VolleyFactory.instance().post(this, Constants.URL_STAR_CIRCLE, mParams, CircleRep.class,
				new VolleyFactory.BaseRequest<CircleRep>() {

					@Override
					public void requestFailed() {
						// Steps back the page raised by pull-up, so the next pull-up asks for the
						// same page again; page 3 goes back to 2.
						if (pageIndex > 1) {
							pageIndex = pageIndex - 1;
						}
						if(mCircleInfos.size() == 0){
							mListnocontent.setVisibility(View.VISIBLE);
						}
						mCircleList.onRefreshComplete();
					}

					@Override
					public void requestSucceed(CircleRep object) {
						if (pageIndex == 1) {
							// Page 1 takes the response's list as it is, and later pages are
							// appended into that list.
							mCircleInfos = object.getAttributes().getList();
						} else {
							mCircleInfos.addAll(object.getAttributes().getList());
						}
						pageCont = mCircleInfos.size();
						mCircleAdapter.setListData(mCircleInfos);
						mCircleList.onRefreshComplete();
						// An empty result swaps the list for the empty view; any result hides the
						// empty view again.
						if(mCircleInfos.size() == 0){
							mCircleList.setVisibility(View.GONE);
							mListnocontent.setVisibility(View.VISIBLE);
						} else {
							mCircleList.setVisibility(View.VISIBLE);
							mListnocontent.setVisibility(View.GONE);
						}
					}

					@Override
					public void requestFailed(int resultCode) {
						if (pageIndex > 1) {
							pageIndex = pageIndex - 1;
						}
						if(mCircleInfos.size() == 0){
							mListnocontent.setVisibility(View.VISIBLE);
						}
					}
				}, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pause == 1) {
			pause = 0;
			// Clearing workchangerefresh here also clears the flag that ShowWorksActivity.onResume
			// checks.
			if (Constants.eatchangerefresh || Constants.menuchangerefresh
					|| Constants.themechangerefresh
					|| Constants.workchangerefresh) {
				Constants.eatchangerefresh = false;
				Constants.menuchangerefresh = false;
				Constants.themechangerefresh = false;
				Constants.workchangerefresh = false;
				initData();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the back button has this activity as its click listener.
		switch (id) {
		case R.id.leftbtn:
			finish();
			break;
		default:
			break;
		}
	}
}
