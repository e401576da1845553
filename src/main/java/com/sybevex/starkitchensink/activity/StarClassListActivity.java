/*
 * Fetches a paged list of star-class cookbooks and shows it in a pull-to-refresh list that only
 * pulls from the end to load the next page. setData inflates the layout, wires the views and calls
 * initData, which resets paging and asks for page 1 through getListData. Each response replaces or
 * extends mDataList, which the adapter holds by reference, and pageCont keeps its size to decide
 * whether another page can exist. A failed request hides the list behind a loading layout whose
 * button restarts from page 1, and tapping a row opens CookBookActivity.
 */
package com.sybevex.starkitchensink.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.view.roundimageview.RoundedImageView;
import com.sybevex.starkitchensink.vo.CookBookInfo;
import com.sybevex.starkitchensink.vo.CookBookListRep;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.sybevex.starkitchensink.volley.VolleyFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 明星课堂菜谱列表
 */
public class StarClassListActivity extends BaseActivity {
	private ImageButton backbtn;
	private TextView titletv;

	private UserInfo mUserInfo;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Rows asked per request; also the divisor that tells whether the last page came back full.
	 */
	private int pageNum = 15;// 每页条数
	private int pageIndex = 1;// 页数
	/**
	 * Rows held after the last successful response; compared with pageNum before loading more.
	 */
	private int pageCont = 0;
	private int getTag = 0;

	private RelativeLayout loading;
	private Button wifibtn;

	private StarListAdapter mStarListAdapter;

	List<CookBookInfo> mDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserInfo = PersistHelper.readUserInfo(this);
		// Keeps the first onResume after onCreate from reloading; only a resume that follows
		// onPause can do so.
		pause = false;
		setData();
	}

	private boolean pause = false;

	@Override
	protected void onResume() {
		super.onResume();

		// 非第一次加载，则判断是否要刷新数据
		if (pause) {
			pause = false;
			// The shared flag is reset before reloading so one change causes one reload, which
			// restarts from page 1.
			if (Constants.menuchangerefresh) {
				Constants.menuchangerefresh = false;
				initData();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause = true;
	}

	private void setData() {
		setContentView(R.layout.activity_starclass_list);
		initView();
		initListener();
		initData();

	}

	public void initView() {
		backbtn = (ImageButton) findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		backbtn.setVisibility(View.VISIBLE);
		titletv = (TextView) findViewById(R.id.titletv);
		titletv.setText(getString(R.string.star_class_title));

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.star_class_list);
		// Only the end pull is enabled, so pulling up drives paging and the pull-down handler is
		// not reached by a gesture.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						initData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A full last page means more may follow: with 30 rows and 15 per page the
						// remainder is 0 and page 3 is asked for; with 37 rows it is 7, so only
						// the toast shows. An empty list (0 rows) also counts as full.
						if (pageCont % pageNum == 0) {
							pageIndex++;
							getListData();
						} else {
							DialogUtil.showToast(StarClassListActivity.this,
									getString(R.string.nomore));
							mPullToRefreshListView.onRefreshComplete();
						}
					}
				});
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();

				// The whole entry is serialized with the app's shared Gson and sent along with its
				// id.
				String info = MyApplication.instance().gson()
						.toJson(mDataList.get(position));
				intent.putExtra("extra_id", mDataList.get(position).getId());
				intent.putExtra("extra_info", info);
				intent.putExtra("extra_store", false);
				intent.setClass(StarClassListActivity.this,
						CookBookActivity.class);
				startActivity(intent);
			}
		});
		loading = (RelativeLayout) findViewById(R.id.loading);
		wifibtn = (Button) findViewById(R.id.wifibtn);
		wifibtn.setOnClickListener(myClickListener);
	}

	private void initListener() {
		backbtn.setOnClickListener(myClickListener);
	}

	/**
	 * Clears the old rows, installs a fresh empty adapter and resets paging so loading starts over
	 * from page 1.
	 */
	private void initData() {
		if (mDataList != null) {
			mDataList.clear();
		}
		mStarListAdapter = new StarListAdapter(this);
		mPullToRefreshListView.setAdapter(mStarListAdapter);

		pageIndex = 1;
		pageNum = 15;
		pageCont = 0;
		getTag = 0;

		getListData();
	}

	private void getListData() {
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("page", pageIndex + "");
		mParams.put("rows", pageNum + "");
		mParams.put("ckSource", "1");

		VolleyFactory.instance().post(this, Constants.URL_STAR_COOKBOOK_LIST,
				mParams, CookBookListRep.class,
				new VolleyFactory.BaseRequest<CookBookListRep>() {

					@Override
					public void requestSucceed(CookBookListRep object) {
						// Page 1 takes the server's list as mDataList; later pages append to it,
						// and the adapter is handed the same list each time so it redraws.
						if (pageIndex == 1) {
							mDataList = object.getAttributes().getcList();
							mStarListAdapter.setDataList(mDataList);
						} else {
							mDataList.addAll(object.getAttributes().getcList());
							mStarListAdapter.setDataList(mDataList);
						}
						// Updated only on success, so the next pull-up compares against rows
						// actually held.
						pageCont = mDataList.size();
						mPullToRefreshListView.onRefreshComplete();
					}

					@Override
					public void requestFailed(int resultCode) {
						requestFailed();
					};

					@Override
					public void requestFailed() {
						mPullToRefreshListView.onRefreshComplete();
						mPullToRefreshListView.setVisibility(View.GONE);
						loading.setVisibility(View.VISIBLE);

					};
				}, true);
	}

	View.OnClickListener myClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.wifibtn:
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				// Retries from page 1 on the existing adapter; the page-1 success branch replaces
				// its list.
				pageIndex = 1;
				pageNum = 15;
				pageCont = 0;
				getTag = 0;
				getListData();
				break;
			case R.id.leftbtn:
				finish();
				break;
			default:
				break;
			}
		}
	};

	class StarListAdapter extends BaseAdapter {
		private List<CookBookInfo> mDataList;
		private Context mContext;

		public StarListAdapter(Context context) {
			mContext = context;
			mDataList = new ArrayList<CookBookInfo>();
		}

		/**
		 * Keeps the caller's list itself, so rows the activity appends show after
		 * notifyDataSetChanged.
		 */
		public void setDataList(List<CookBookInfo> dataList) {
			mDataList = dataList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = null;
			// A new row is inflated and its views looked up once, then kept in a ViewHolder on the
			// view's tag; recycled rows reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_starmenu_list, null);
				mViewHolder = new ViewHolder();
				mViewHolder.mStarMenuIv = (ImageView) convertView
						.findViewById(R.id.img_star_menu);
				mViewHolder.mPortraitIv = (RoundedImageView) convertView
						.findViewById(R.id.iv_portrait);
				mViewHolder.mMenuTitleTv = (TextView) convertView
						.findViewById(R.id.tv_menu_title);
				mViewHolder.mMenuAuthorTv = (TextView) convertView
						.findViewById(R.id.tv_menu_author);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			// Every call refills all four views from the entry at position, so a recycled row
			// never keeps another entry's cover, portrait or text.
			HttpProtoHelper.loadImage(11,
					mDataList.get(position).getCk_cover(),
					mViewHolder.mStarMenuIv);
			HttpProtoHelper.loadImage(1,
					mDataList.get(position).getCk_pic(),
					mViewHolder.mPortraitIv);
			mViewHolder.mMenuTitleTv.setText(mDataList.get(position)
					.getCk_name());
			mViewHolder.mMenuAuthorTv.setText(mDataList.get(position)
					.getCk_nickname());
			return convertView;
		}

		class ViewHolder {
			public ImageView mStarMenuIv;
			public RoundedImageView mPortraitIv;
			public TextView mMenuTitleTv;
			public TextView mMenuAuthorTv;
		}

	}

}
