/*
 * Shows the logged-in user's blacklist as a swipeable list that is fetched page by page over HTTP
 * and bound to a custom adapter. initData resets the paging state and calls getPeopleData. Its
 * response handler appends decoded users to userArray, creates the adapter on the first non-empty
 * page and only refreshes it on later pages. Swiping a row, or tapping its delete button, goes
 * through the swipe listener, which asks for confirmation and runs DeleteBlackListTask. On a
 * success code that task removes the user from the same userArray and refreshes the adapter.
 * Loading and deleting share one progress dialog, and any dialog already showing is dismissed
 * before a new one is shown.
 */
package com.sybevex.starkitchensink.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.HttpUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.BaseSwipeListViewListener;
import com.sybevex.starkitchensink.view.BitmapCache;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.view.SwipeListView;
import com.sybevex.starkitchensink.vo.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackListActivity extends BaseActivity {

	private ImageButton backbtn;

	private SwipeListView blackList;

	private TextView titletv;

	/**
	 * Set in onCreate before initView, which derives the button size and swipe offset from it.
	 */
	public static int deviceWidth;

	private list_pop_record list_popAdapter = null;

	private RelativeLayout loading;

	private UserInfo userInfo;

	private LayoutInflater myInflater;

	private ArrayList<UserInfo> userArray = null;

	private Button wifibtn;

	/**
	 * Rows asked for per request; also the divisor that decides whether another page may exist.
	 */
	private int pageNum = 15;

	/**
	 * One-based page number sent with the next request.
	 */
	private int pageTag = 1;

	/**
	 * Running total of users received since the last initData.
	 */
	private int pageCont = 0;

	/**
	 * Number of non-empty pages loaded so far. Zero means nothing is shown yet, which selects
	 * adapter creation and hides the list on an empty page or a failure.
	 */
	private int getTag = 0;

	private TextView loadmore;

	/**
	 * Set in onPause so that onResume reloads the list when the user comes back, but not on the
	 * first resume after onCreate.
	 */
	private int pause = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(20000);
		ShareSDK.setReadTimeout(20000);
		// Read before setData because initView sizes the row buttons from this width.
		deviceWidth = getResources().getDisplayMetrics().widthPixels;
		setContentView(R.layout.activity_blacklist);
		userInfo = PersistHelper.readUserInfo(this);
		setData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pause == 1) {
			pause = 0;
			initData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause = 1;
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	public void setData() {
		initView();
		initData();
	}

	/**
	 * These layout params are built once in initView and shared by every row that getView binds.
	 */
	public RelativeLayout.LayoutParams relalpBlackDelete;

	public FrameLayout.LayoutParams relalpBlackLvDelete;

	public RelativeLayout.LayoutParams relalpMsg;

	public void initView() {
		// For example, a width of 1080 gives a 270 px square button and a left offset of 810, so
		// the 1080 - 810 = 270 px left over matches btnwidth.
		int btnwidth = deviceWidth * 2 / 8;
		relalpBlackDelete = new RelativeLayout.LayoutParams(btnwidth, btnwidth);
		relalpBlackDelete.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relalpBlackDelete.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relalpBlackLvDelete = new FrameLayout.LayoutParams(btnwidth, btnwidth);
		relalpBlackLvDelete.gravity = Gravity.RIGHT;
		relalpMsg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, btnwidth);

		backbtn = (ImageButton) findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		titletv = (TextView) findViewById(R.id.titletv);
		backbtn.setVisibility(View.VISIBLE);
		blackList = (SwipeListView) findViewById(R.id.user_list);
		backbtn.setOnClickListener(myClickListener);
		titletv.setText(getString(R.string.set_str9));
		loading = (RelativeLayout) findViewById(R.id.loadingpage);
		wifibtn = (Button) findViewById(R.id.wifibtn);
		wifibtn.setOnClickListener(myClickListener);
		blackList.setSwipeMode(3);
		blackList.setSwipeActionLeft(0);
		blackList.setOffsetLeft(deviceWidth * 6 / 8);
		blackList.setAnimationTime(0);
		blackList.setSwipeOpenOnLongPress(false);

		loadmore = (TextView) findViewById(R.id.loadmore);
		loadmore.setOnClickListener(myClickListener);
	}

	@Override
	public void onUserInteraction() {
		// Any touch closes the rows that are open, so a row only stays open right after it is
		// swiped.
		blackList.closeOpenedItems();
	}

	public void initData() {
		// Resets paging so a reload starts again at page 1 with a new list. Because getTag returns
		// to 0, the next non-empty page also builds a new adapter bound to that list.
		pageNum = 15;
		pageCont = 0;
		pageTag = 1;
		getTag = 0;
		userArray = new ArrayList<UserInfo>();
		userArray.clear();
		showProgress(R.string.loading_text);
		blackList.setVisibility(View.VISIBLE);
		getPeopleData();
	}

	public void getPeopleData() {
		// Example: the first call after initData sends page=1&rows=15, and the second sends
		// page=2.
		String urlStr = Constants.URL_BLACKLIST + "&bkUser=" + userInfo.getId() + "&page=" + pageTag + "&rows="
				+ pageNum;
		MyApplication.client.get(urlStr, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				dismissProgress();
				// An empty body only shows a toast and leaves the list and paging state unchanged.
				if (response == null || response.equals("")) {
					DialogUtil.showToast(BlackListActivity.this, getString(R.string.error405));
				} else {
					blackList.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					JSONObject json;
					try {
						json = new JSONObject(response);
						// Only a response whose attributes hold returnCode "200" and a list is
						// applied. Any other shape falls through to closeOpenedItems without a
						// message.
						if (json.has("attributes")) {
							JSONObject jsonresult = new JSONObject(json.getString("attributes"));
							if (jsonresult.has("returnCode") && jsonresult.getString("returnCode").equals("200")) {
								if (jsonresult.has("list")) {
									JSONArray array = jsonresult.getJSONArray("list");
									if (array.length() > 0) {
										// Incremented before the check below, so the first
										// non-empty page sees 1 and creates the adapter.
										getTag += 1;
										// advances to the next page for the following request
										pageTag += 1;
										pageCont += array.length();
										for (int i = 0; i < array.length(); i++) {
											UserInfo user = new UserInfo();
											user.jsonDecoder(array.getJSONObject(i));
											userArray.add(user);
										}
										myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
										blackList.setVisibility(View.VISIBLE);
										if (getTag == 1) {
											list_popAdapter = new list_pop_record(userArray, myInflater);
											blackList.setAdapter(list_popAdapter);
											// The swipe listener is attached only once, together
											// with the adapter.
											blackList.setSwipeListViewListener(new TestBaseSwipeListViewListener());
										} else {
											list_popAdapter.notifyDataSetChanged();
										}
										// Example: totals of 15 or 30 leave "load more" visible,
										// while 15 then 22 hides it. A last page of exactly 15
										// keeps it visible, and the next empty page reaches the
										// "no more" toast below.
										if (pageCont % pageNum == 0) {
											loadmore.setVisibility(View.VISIBLE);
										} else {
											loadmore.setVisibility(View.GONE);
										}

									} else {
										// An empty first page hides the list, while an empty later
										// page only tells the user there is nothing more.
										if (getTag == 0) {
											blackList.setVisibility(View.GONE);
										} else {
											DialogUtil.showToast(BlackListActivity.this, getString(R.string.nomore));
										}
										loadmore.setVisibility(View.GONE);
									}

								}
							}
						}
						blackList.closeOpenedItems();
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse error hides the list only if nothing has been shown yet, so rows
						// from earlier pages stay visible.
						if (getTag == 0) {
							blackList.setVisibility(View.GONE);
						}
						blackList.closeOpenedItems();
					}
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A failure on the first load swaps the list for the loading view. wifibtn
				// restarts the load through initData.
				if (getTag == 0) {
					blackList.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
				}
				blackList.closeOpenedItems();
				dismissProgress();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the activity; repeated events from a held key go to
		// the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.loadmore:
				// More rows are requested only while the total is a multiple of pageNum, matching
				// the visibility rule in the response handler.
				if (pageCont % pageNum == 0) {
					showProgress(R.string.loading_text);
					getPeopleData();
				} else {
					DialogUtil.showToast(BlackListActivity.this, getString(R.string.nomore));
				}
				break;
			case R.id.wifibtn:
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

	protected CustomProgressDialog mProgressDialog;

	/**
	 * showProgress shows the dialog only while this flag is false.
	 */
	private boolean isStop = false;

	protected void createProgress() {
		createProgress(false);
	}

	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(BlackListActivity.this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Unlike createProgress, this does not set cancelable and blocks dismissal by an outside
	 * touch.
	 */
	protected void createAlasProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(BlackListActivity.this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	protected void showProgress(int resId) {
		showProgress(1, resId, false);
	}

	protected void showAlasProgress(int resId) {
		showProgress(2, resId, false);
	}

	/**
	 * The dialog is created only once. type chooses which creator runs on that first call, and
	 * later calls reuse the same dialog whatever type they pass. A message resource that resolves
	 * to an empty string leaves the dialog hidden.
	 */
	protected void showProgress(int type, int resId, boolean canBack) {
		dismissProgress();
		if (null == mProgressDialog) {
			if (type == 1)
				createProgress(canBack);
			else
				createAlasProgress(canBack);
		}

		String toShow = getResources().getString(resId);
		if (!ValidateHelper.isEmpty(toShow)) {
			mProgressDialog.setShowMsg(toShow);
			if (!isStop) {
				mProgressDialog.show();
			}
		}
	}

	protected void dismissProgress() {
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Has an effect only after the first showProgress has created the dialog.
	 */
	protected void setProgressShowCallback(Runnable r) {
		if (null != mProgressDialog) {
			mProgressDialog.setShowTask(r);
		}
	}

	protected void setProgressDismissCallback(Runnable r) {
		if (null != mProgressDialog) {
			mProgressDialog.setDismissTask(r);
		}
	}

	public boolean isshow() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return true;
		} else {
			return false;
		}
	}

	class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			// Each dismissed position gets its own confirmation dialog. In the returned list,
			// index 0 is the dialog, 1 the cancel view and 2 the confirm view.
			for (int position : reverseSortedPositions) {
				int posi = position;
				final List<Object> list = DialogUtil.showBlackButtonDialog(BlackListActivity.this,
						R.string.deleteblacktitle, R.string.userdeleteblacktitle, R.string.cancle, R.string.sure);
				((View) list.get(1)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((AlertDialog) list.get(0)).cancel();
					}
				});
				((View) list.get(2)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showProgress(R.string.loading_text);
						DeleteBlackListTask task = new DeleteBlackListTask();
						// The user is read from userArray when the user confirms and stored on the
						// task, so the request and the later removal both use that object.
						task.target = userArray.get(posi);
						task.execute(new String[] { posi + "" });
						((AlertDialog) list.get(0)).cancel();
					}
				});

			}
		}
	}

	/**
	 * Holds a recycled row's child views in the row tag, so getView looks them up only when it
	 * inflates a new row.
	 */
	class ViewHolder {
		NetworkImageView item_img;
		TextView item_name;
		RelativeLayout item_btn;
		RelativeLayout item_btnlv;
		RelativeLayout item_msg;
	}

	/**
	 * Wraps the same list object as userArray, so any change made to userArray appears after
	 * notifyDataSetChanged.
	 */
	public class list_pop_record extends BaseAdapter {
		private List<UserInfo> list = null;

		private LayoutInflater myInflater;

		private ImageLoader imageloader;

		public list_pop_record(List<UserInfo> liste, LayoutInflater mInflater) {
			this.list = liste;
			myInflater = mInflater;
			imageloader = new ImageLoader(MyApplication.requestQueue, new BitmapCache());
		}

		@Override
		public int getCount() {
			return this.list.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			final UserInfo device = list.get(position);
			ViewHolder viewHolder;
			if (row == null) {
				row = myInflater.inflate(R.layout.blacklist_people_item, null);
				viewHolder = new ViewHolder();
				viewHolder.item_img = (NetworkImageView) row.findViewById(R.id.item_img);
				viewHolder.item_name = (TextView) row.findViewById(R.id.item_name);
				viewHolder.item_btn = (RelativeLayout) row.findViewById(R.id.item_btn);
				viewHolder.item_btnlv = (RelativeLayout) row.findViewById(R.id.back3);
				viewHolder.item_msg = (RelativeLayout) row.findViewById(R.id.item_menu);
				row.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) row.getTag();
			}
			// The shared layout params are applied again on every bind, because a recycled row may
			// be reused at any position.
			viewHolder.item_btnlv.setLayoutParams(relalpBlackLvDelete);
			viewHolder.item_btn.setLayoutParams(relalpBlackDelete);
			viewHolder.item_msg.setLayoutParams(relalpMsg);
			HttpProtoHelper.loadPeople(imageloader, device.getSignatureFile(), viewHolder.item_img);
			viewHolder.item_name.setText(device.getNickName());
			viewHolder.item_msg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					device.setAvaterBit(null);
					Intent intent = new Intent();
					intent.putExtra("userinfo", device);
					intent.setClass(BlackListActivity.this, UserMsgActivity.class);
					startActivity(intent);
				}
			});
			viewHolder.item_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The delete button closes the row and calls onDismiss directly, so it goes
					// through the same confirmation dialog as a swipe.
					blackList.closeAnimate(position);
					int[] tempstr = new int[] { position };
					blackList.onDismiss(tempstr);

				}
			});
			return row;
		}

	}

	private class DeleteBlackListTask extends AsyncTask<String, Void, String> {
		/**
		 * Stays empty if the request throws. new JSONObject("") then throws in onPostExecute,
		 * which shows the error405 toast.
		 */
		private String resultStr = "";

		private String urlStr = "";

		private int position = 0;

		private UserInfo target;

		@Override
		protected String doInBackground(String... params) {
			// The list position arrives as a string. The user itself was picked on the UI thread
			// before execute, so a reloaded list does not change which user is removed.
			position = Integer.parseInt(params[0]);
			try {
				// The request names the blacklisted user by the target's user id, not by its list
				// position.
				urlStr = Constants.URL_BLACKLIST_DELETE + "&bkUser=" + userInfo.getId() + "&bkMId="
						+ target.getUserId();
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
				// A missing attributes or returnCode key throws JSONException and is reported with
				// the same error toast.
				JSONObject jsonresult = new JSONObject(json.getString("attributes"));
				String code = jsonresult.getString("returnCode");
				// Matches any code containing "200", which is looser than the equals check used
				// when loading.
				if (code.contains("200")) {
					DialogUtil.showToast(BlackListActivity.this, getString(R.string.userdeletesuccess));
					// ArrayList.remove(Object) removes the first element equal to target, so the
					// removal does not depend on the position the row had when it was swiped.
					userArray.remove(target);
					list_popAdapter.notifyDataSetChanged();
					blackList.closeOpenedItems();
				} else {
					DialogUtil.showToast(BlackListActivity.this, getString(R.string.userdeletefail));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(BlackListActivity.this, getString(R.string.error405));
			}
			// Runs on every path, so the dialog shown by the confirm click always closes.
			dismissProgress();
		}
	}
}
