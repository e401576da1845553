/*
 * Shows a two-column grid of a user's works or stored items, chosen by the intent extra "tag"
 * ("works" or "store"). Each onResume runs setData, which resets the paging counters, builds
 * per-width layout params, wires the views and starts a GetWorksTask for page 1. GetWorksTask
 * appends each parsed page to worksArray and either creates the list_pop_record adapter or
 * refreshes it. pageTag, pageNum, pageCont and getTag are shared by the refresh listener and the
 * tasks. Long-pressing one's own work can start a DeleteWorksTask, which removes that row once the
 * server confirms.
 */
package com.sybevex.starkitchensink.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.HttpUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.sybevex.starkitchensink.vo.WorksInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户作品/收藏列表界面
 */
public class UserWorksAndStoreActivity extends BaseActivity {
	/**
	 * Screen width in pixels, refreshed in setData; every size and margin in the layout params
	 * below is a fraction of it.
	 */
	public static int deviceWidth;
	private ImageButton backbtn;
	private TextView titletv;
	private UserInfo userInfo;
	private PullToRefreshGridView userList;
	/**
	 * Created only by the first successful non-empty page (getTag == 1) and reused for later pages
	 * and deletes.
	 */
	private list_pop_record list_popAdapter = null;
	private ArrayList<WorksInfo> worksArray = null;
	private LayoutInflater myInflater;
	/**
	 * Either "works" or "store", read from the intent; it picks the layout heights, the title, the
	 * request URL and whether rows show the owner line.
	 */
	private String tag = "";
	private LinearLayout listnocontent = null;
	private RelativeLayout loading;
	private Button wifibtn;
	/**
	 * Every running load task, so onPause and initData can cancel them before anything new starts.
	 */
	private ArrayList<AsyncTask> taskList = null;

	/**
	 * Shared by every grid row, so changing one object here resizes all rows.
	 */
	public LinearLayout.LayoutParams relalpimg;
	public LinearLayout.LayoutParams relalpitemlvLeft;
	public LinearLayout.LayoutParams relalpitemlvRight;
	public AbsListView.LayoutParams relalplv;

	/**
	 * Rows requested per page; pageTag is the next page to ask for, and pageCont is the total
	 * count of items received so far.
	 */
	private int pageNum = 15;
	private int pageTag = 1;
	private int pageCont = 0;
	/**
	 * Zero means nothing has loaded yet, which decides whether errors hide the grid; it is also 1
	 * only right after the first page arrives, which is when the adapter is created.
	 */
	private int getTag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usermsg_grid);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running setData here reloads from page 1 each time the screen returns to the foreground,
		// not only on the first creation.
		setData();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Cancelling with interruption stops pending loads so that they no longer update the views
		// while the screen is paused.
		if (taskList != null) {
			for (int i = 0; i < taskList.size(); i++) {
				taskList.get(i).cancel(true);
			}
		}
	}
	public void setData() {
		// These resets make a resumed screen request page 1 again with a fresh count.
		pageNum = 15;
		pageCont = 0;
		pageTag = 1;
		getTag = 0;
		deviceWidth = this.getResources().getDisplayMetrics().widthPixels;
		userInfo = PersistHelper.readUserInfo(this);
		Bundle bdl = getIntent().getExtras();
		tag = bdl.getString("tag");
		// Any other tag leaves the layout params from the previous call, or null on the first one.
		if (tag.equals("works"))
			initParamsWorks();
		else if (tag.equals("store"))
			initParamsStore();
		initView();
		initData();
	}

	/**
	 * For a 720-pixel width: image 310x280 with top margin 8; cell 360x415; each column 330 wide
	 * with margins 20 and 10, so 330+20+10 fills the 360 half. A width of exactly 480 uses 87/144
	 * instead of 83/144, giving a height of 290.
	 */
	public void initParamsWorks() {
		if (deviceWidth != 480) {
			/* 初始化动画图片展示 */
			relalpimg = new LinearLayout.LayoutParams(deviceWidth * 31 / 72,
					deviceWidth * 7 / 18);
			relalpimg.gravity = Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL;
			relalpimg.topMargin = deviceWidth / 90;

			/* 初始化每个item的长度和宽度 */
			relalplv = new AbsListView.LayoutParams(deviceWidth / 2,
					83 * deviceWidth / 144);

			relalpitemlvLeft = new LinearLayout.LayoutParams(
					11 * deviceWidth / 24, 83 * deviceWidth / 144);
			relalpitemlvLeft.leftMargin = deviceWidth / 36;
			relalpitemlvLeft.rightMargin = deviceWidth / 72;

			relalpitemlvRight = new LinearLayout.LayoutParams(
					11 * deviceWidth / 24, 83 * deviceWidth / 144);
			relalpitemlvRight.rightMargin = deviceWidth / 36;
			relalpitemlvRight.leftMargin = deviceWidth / 72;

		} else {// 480
			/* 初始化动画图片展示 */
			relalpimg = new LinearLayout.LayoutParams(deviceWidth * 31 / 72,
					deviceWidth * 7 / 18);
			relalpimg.gravity = Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL;
			relalpimg.topMargin = deviceWidth / 90;

			/* 初始化每个item的长度和宽度 */
			relalplv = new AbsListView.LayoutParams(deviceWidth / 2,
					87 * deviceWidth / 144);

			relalpitemlvLeft = new LinearLayout.LayoutParams(
					11 * deviceWidth / 24, 87 * deviceWidth / 144);
			relalpitemlvLeft.leftMargin = deviceWidth / 36;
			relalpitemlvLeft.rightMargin = deviceWidth / 72;

			relalpitemlvRight = new LinearLayout.LayoutParams(
					11 * deviceWidth / 24, 87 * deviceWidth / 144);
			relalpitemlvRight.rightMargin = deviceWidth / 36;
			relalpitemlvRight.leftMargin = deviceWidth / 72;
		}
	}

	/**
	 * Same as initParamsWorks but with taller cells to fit the owner line: 3/4 of the width (540
	 * at 720), or 13/16 at exactly 480 (390).
	 */
	public void initParamsStore() {
		if (deviceWidth != 480) {
			/* 初始化动画图片展示 */
			relalpimg = new LinearLayout.LayoutParams(deviceWidth * 31 / 72,
					deviceWidth * 7 / 18);
			relalpimg.gravity = Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL;
			relalpimg.topMargin = deviceWidth / 90;

			/* 初始化每个item的长度和宽度 */
			relalplv = new AbsListView.LayoutParams(deviceWidth / 2,
					3 * deviceWidth / 4);

			relalpitemlvLeft = new LinearLayout.LayoutParams(
					11 * deviceWidth / 24, 3 * deviceWidth / 4);
			relalpitemlvLeft.leftMargin = deviceWidth / 36;
			relalpitemlvLeft.rightMargin = deviceWidth / 72;

			relalpitemlvRight = new LinearLayout.LayoutParams(
					11 * deviceWidth / 24, 3 * deviceWidth / 4);
			relalpitemlvRight.rightMargin = deviceWidth / 36;
			relalpitemlvRight.leftMargin = deviceWidth / 72;

		} else {// 480
			/* 初始化动画图片展示 */
			relalpimg = new LinearLayout.LayoutParams(deviceWidth * 31 / 72,
					deviceWidth * 7 / 18);
			relalpimg.gravity = Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL;
			relalpimg.topMargin = deviceWidth / 90;

			/* 初始化每个item的长度和宽度 */
			relalplv = new AbsListView.LayoutParams(deviceWidth / 2,
					13 * deviceWidth / 16);

			relalpitemlvLeft = new LinearLayout.LayoutParams(
					11 * deviceWidth / 24, 13 * deviceWidth / 16);
			relalpitemlvLeft.leftMargin = deviceWidth / 36;
			relalpitemlvLeft.rightMargin = deviceWidth / 72;

			relalpitemlvRight = new LinearLayout.LayoutParams(
					11 * deviceWidth / 24, 13 * deviceWidth / 16);
			relalpitemlvRight.rightMargin = deviceWidth / 36;
			relalpitemlvRight.leftMargin = deviceWidth / 72;
		}
	}

	public void initView() {
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		titletv = (TextView) findViewById(R.id.titletv);
		backbtn.setVisibility(View.VISIBLE);

		userList = (PullToRefreshGridView) findViewById(R.id.user_list);
		backbtn.setOnClickListener(myClickListener);
		if (tag.equals("works")) {
			titletv.setText(R.string.userworks_title);
		} else if (tag.equals("store")) {
			titletv.setText(R.string.userstore_title);
		}

		listnocontent = (LinearLayout) findViewById(R.id.listnocontent);
		loading = (RelativeLayout) findViewById(R.id.loading);
		wifibtn = (Button) findViewById(R.id.wifibtn);
		wifibtn.setOnClickListener(myClickListener);

		// The first proxy sets the labels for pulling down from the top, and the second for
		// pulling up at the bottom.
		ILoadingLayout startLabels = userList.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在加载。。。");// 刷新时
		startLabels.setReleaseLabel("松开刷新数据");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = userList
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载。。。");// 刷新时
		endLabels.setReleaseLabel("松开刷新数据");// 上拉达到一定距离时，显示的提示
		userList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down resets everything to page 1; initData then replaces worksArray, so the
				// next success creates a new adapter bound to the new list.
				if (worksArray != null)
					worksArray.clear();
				pageTag = 1;
				pageNum = 15;
				pageCont = 0;
				getTag = 0;
				initData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// 上一页已满，说明可能还有更多数据
				if (pageCont % pageNum == 0) {
					// This increment keeps getTag above 1 after a pull-up, so onPostExecute reuses
					// the existing adapter instead of creating a new one. This task is added
					// to taskList, so onPause and initData cancel it.
					getTag++;
					GetWorksTask fanstask = new GetWorksTask();
					fanstask.execute();
					taskList.add(fanstask);

				} else {
					DialogUtil.showToast(UserWorksAndStoreActivity.this, "没有更多数据");
					userList.onRefreshComplete();
				}
			}

		});
	}

	/**
	 * Cancels old loads, then starts over with an empty worksArray and the progress dialog; it
	 * does not reset the page counters, so callers reset those first.
	 */
	public void initData() {

		if (taskList != null) {
			for (int i = 0; i < taskList.size(); i++) {
				taskList.get(i).cancel(true);
			}
		}
		taskList = new ArrayList<AsyncTask>();
		worksArray = new ArrayList<WorksInfo>();
		showProgress(R.string.loading_text);
		GetWorksTask getworks = new GetWorksTask();
		getworks.execute();
		taskList.add(getworks);
	}

	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.backbtn:
				finish();
				break;
			case R.id.wifibtn:
				// Retry after a failed first load, which left the loading view showing.
				initData();
				break;
			}
		}
	};

	/**
	 * 获取作品或者作品商店
	 */
	private class GetWorksTask extends AsyncTask<Void, Void, Boolean> {
		private String resultStr = "";
		private String urlStr = "";

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			try {
				// Builds the query with the user's id, page number pageTag and row count pageNum;
				// works and store use different endpoints and user parameters.
				if (tag.equals("works")) {
					urlStr = Constants.URL_WORKS_GET + "&createU="
							+ userInfo.getId() + "&page=" + pageTag + "&rows="
							+ pageNum;
				} else if (tag.equals("store")) {
					urlStr = Constants.URL_USER_STORE + "&coUser="
							+ userInfo.getId() + "&page=" + pageTag + "&rows="
							+ pageNum;
				}
				resultStr = HttpUtil.getRequest(urlStr);
				// Any non-empty reply counts as success here; whether it parses is checked in
				// onPostExecute.
				if (resultStr != null && !resultStr.equals("")) {
					result = true;
				}
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				userList.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				listnocontent.setVisibility(View.GONE);
				try {
					JSONObject json = new JSONObject(resultStr);
					// The response has "success" and "msg" at the top level, and the items sit in
					// attributes.list. A success value that only contains "true" is accepted.
					String respCode = json.getString("success");
					String msg = json.getString("msg");
					if (respCode.contains("true")) {
						if (json.has("attributes")) {
							JSONObject jsonattr = json
									.getJSONObject("attributes");
							if (jsonattr.has("list")) {
								JSONArray array = jsonattr.getJSONArray("list");
								if (array.length() > 0) {
									// Counters move only on a non-empty page, so an empty reply
									// leaves pageTag pointing at the same page for the next
									// pull-up.
									getTag++;
									pageTag++;
									pageCont += array.length();
									for (int i = 0; i < array.length(); i++) {
										WorksInfo worksInfo = new WorksInfo();
										worksInfo.jsonDecoder(array
												.getJSONObject(i));
										worksArray.add(worksInfo);
									}
									myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									listnocontent.setVisibility(View.GONE);
									userList.setVisibility(View.VISIBLE);
									// A first page creates and sets the adapter; later pages,
									// whose getTag is already past 1 from the pull-up increment,
									// just notify it.
									if (getTag == 1) {

										list_popAdapter = new list_pop_record(
												worksArray, myInflater);
										userList.setAdapter(list_popAdapter);
									} else {
										list_popAdapter.notifyDataSetChanged();
										userList.onRefreshComplete();
									}
								} else {
									DialogUtil.showToast(
											UserWorksAndStoreActivity.this,
											getString(R.string.error404));
									// An empty page only hides the grid when nothing was ever
									// loaded; otherwise the rows already shown stay.
									if (getTag == 0) {
										listnocontent
												.setVisibility(View.VISIBLE);
										userList.setVisibility(View.GONE);
									}
								}
							}
						}
					} else if (respCode.equals("false")) {

						DialogUtil.showToast(UserWorksAndStoreActivity.this,
								msg);
						if (getTag == 0) {
							listnocontent.setVisibility(View.VISIBLE);
							userList.setVisibility(View.GONE);
						}
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
					DialogUtil.showToast(UserWorksAndStoreActivity.this,
							getString(R.string.error405));
					if (getTag == 0) {
						listnocontent.setVisibility(View.VISIBLE);
						userList.setVisibility(View.GONE);
					}
				}

			} else {
				// On a failed request before anything has loaded, the grid is hidden and the
				// loading view is shown instead; later failures leave the grid as it is.
				if (getTag == 0) {
					listnocontent.setVisibility(View.GONE);
					userList.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
				}
			}
			// Called on every path so the pull indicator stops spinning, whichever branch ran.
			userList.onRefreshComplete();
			dismissProgress();

		}
	}

	/**
	 * 删除作品
	 * 
	 */
	private class DeleteWorksTask extends AsyncTask<Object, Void, String> {
		/**
		 * Stays "" if the request throws, and a reply that isn't JSON fails parsing in
		 * onPostExecute, showing the error405 toast.
		 */
		private String resultStr = "";
		private String urlStr = "";
		private int postion = 0;

		@Override
		protected String doInBackground(Object... params) {
			try {
				// Expects two params: the grid position as an Integer first, then the work id,
				// which is appended to the delete URL.
				postion = (Integer) params[0];
				urlStr = Constants.URL_WORKS_DELETE + "&id=" + params[1];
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
				// "attributes" is read as a string and parsed again; success means its returnCode
				// contains "200".
				boolean b = new JSONObject(json.getString("attributes"))
						.getString("returnCode").contains("200");
				if (b) {
					DialogUtil.showToast(UserWorksAndStoreActivity.this,
							"删除作品成功");
					// Removes by the position captured when the long press happened, then redraws
					// the grid from the shortened list.
					worksArray.remove(postion);
					list_popAdapter.notifyDataSetChanged();
				} else {
					DialogUtil.showToast(UserWorksAndStoreActivity.this,
							"删除作品失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(UserWorksAndStoreActivity.this,
						getString(R.string.error405));
			}
			dismissProgress();
		}
	}

	/**
	 * GridView内容适配
	 */
	public class list_pop_record extends BaseAdapter {
		/**
		 * The same list object as worksArray, so appends and removals there show up after
		 * notifyDataSetChanged.
		 */
		private List<WorksInfo> list;
		private LayoutInflater myInflater;

		public list_pop_record(List<WorksInfo> liste,
				LayoutInflater mInflater) {
			list = liste;
			myInflater = mInflater;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View row = convertView;
			ViewHolder viewHolder = null;
			final WorksInfo device = list.get(position);
			// Rows are recycled through ViewHolder; a new row is inflated only when the grid has
			// none to reuse.
			if (row == null) {
				row = myInflater.inflate(
						R.layout.activity_usermsg_worksandstoreitem, null);
				viewHolder = new ViewHolder();

				viewHolder.item_lv = (LinearLayout) row
						.findViewById(R.id.item_lv);
				viewHolder.item_line = (View) row.findViewById(R.id.item_line);

				viewHolder.item_usermessage = (LinearLayout) row
						.findViewById(R.id.usermessage);
				viewHolder.item_img = (ImageView) row
						.findViewById(R.id.item_img);
				viewHolder.item_userimg = (ImageView) row
						.findViewById(R.id.item_userimg);
				viewHolder.item_name = (TextView) row
						.findViewById(R.id.item_name);
				viewHolder.item_follow = (TextView) row
						.findViewById(R.id.item_follow);
				viewHolder.item_username = (TextView) row
						.findViewById(R.id.item_username);
				row.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) row.getTag();
			}

			// Even positions are the left column and odd the right, so each gets the mirrored
			// margins: position 3 uses relalpitemlvRight.
			if (position % 2 != 0) {
				viewHolder.item_lv.setLayoutParams(relalpitemlvRight);
			} else {
				viewHolder.item_lv.setLayoutParams(relalpitemlvLeft);
			}

			// Only the first entry of the work's image list is shown; with no images a placeholder
			// drawable is set.
			if (device.getPro_img() != null && device.getPro_img().size() > 0) {
				HttpProtoHelper.loadImage(4, (String) device.getPro_img().get(0),
						viewHolder.item_img);
			} else {
				viewHolder.item_img.setImageResource(R.drawable.nullgif);
			}

			viewHolder.item_name.setText(device.getPro_name());
			viewHolder.item_follow.setText(device.getPro_remark());
			viewHolder.item_username.setText(device.getNickName());
			viewHolder.item_img.setLayoutParams(relalpimg);

			row.setLayoutParams(relalplv);
			// Works rows hide the owner line and avatar; store rows load the owner's avatar from
			// getSignatureFile instead.
			if (tag.equals("works")) {
				viewHolder.item_line.setVisibility(View.GONE);
				viewHolder.item_usermessage.setVisibility(View.GONE);
			} else {
				HttpProtoHelper.loadImage(1, device.getSignatureFile(),
						viewHolder.item_userimg);
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// WorksActivity receives the work id under the extra "worksid".
					intent.putExtra("worksid", (device.getId()));
					intent.setClass(UserWorksAndStoreActivity.this,
							WorksActivity.class);
					startActivity(intent);
				}
			});
			row.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Deleting is offered only on the works list and only when the stored user has
					// userTag 1.
					if (tag.equals("works") && userInfo.getUserTag() == 1) {
						final List<Object> list = DialogUtil
								.showTwoButtonDialog(
										UserWorksAndStoreActivity.this,
										R.string.deleteworkstitle,
										R.string.cancle, R.string.sure);
						((View) list.get(1))
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										((AlertDialog) list.get(0)).cancel();
									}
								});
						((View) list.get(2))
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										new DeleteWorksTask().execute(position,
												device.getId());
										((AlertDialog) list.get(0)).cancel();
									}
								});
					}
					// Returning true consumes the long press, so the row's click listener doesn't
					// also open the work.
					return true;
				}
			});

			return row;
		}
	}

	/**
	 * Holds each row's subviews so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		LinearLayout item_lv;
		ImageView item_img;
		LinearLayout item_usermessage;
		ImageView item_userimg;
		TextView item_name;
		TextView item_follow;
		TextView item_username;
		View item_line;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes; repeat events from holding the key go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
