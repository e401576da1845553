/*
 * Shows a paged list of either the fans or the followed users of the profile passed in the
 * launching intent, with a follow button on each row. Every resume binds the views and calls
 * initData, which resets the paging counters, starts a new request generation and fetches page one
 * through getPeopleData. getPeopleData's reply handler drops replies from an older generation,
 * appends decoded users to userArray and binds or refreshes the adapter. Pulling up fetches the
 * next page, and row buttons run AddFollowTask or DeleteFollowTask, which flip the row user's isat
 * flag and redraw the list.
 */
package com.sybevex.starkitchensink.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFansAndFollowActivity extends BaseActivity {
	private UserInfo userInfo;
	private UserInfo otherInfo;
	private String tag = "";
	private LinearLayout listnocontent = null;
	private list_pop_record list_popAdapter = null;
	private ArrayList<UserInfo> userArray = null;
	private PullToRefreshListView userList;
	private LayoutInflater myInflater;
	private ImageButton backbtn;
	private TextView titletv;
	/**
	 * Holds the three views of one inflated row, kept in the row's tag so a recycled row skips the
	 * findViewById lookups.
	 */
	class ViewHolder {
		NetworkImageView item_img;
		Button item_btn;
		TextView item_name;
	}

	private RelativeLayout loading;
	private Button wifibtn;

	/**
	 * Read once in onCreate and passed to PublicUtil.setFollowBtn for both button states.
	 */
	private int colorred, colorgray;
	/**
	 * Each entry is cancelled in onPause and in initData, and initData then replaces the list with
	 * a new empty one.
	 */
	private ArrayList<AsyncTask> taskList = null;
	/**
	 * Bumped by every initData; each request captures the current value, and its handler returns
	 * early if the value has changed, so a reply to an older load cannot touch the new list.
	 */
	private int requestGen = 0;
	/**
	 * Sent as the "rows" parameter and used as the page size in the pull-up check.
	 */
	private int pageNum = 15;// 每页显示多少条数据
	/**
	 * Page number sent to the server; starts at 1 and advances by one after each non-empty page.
	 */
	private int pageTag = 1;
	/**
	 * Users received since the last reset. Pull-up fetches more only when this is a multiple of
	 * pageNum: 30 after two full pages of 15 allows a third request, while 27 means the last page
	 * was short.
	 */
	private int pageCont = 0;
	/**
	 * Raised on every pull-up and after every non-empty page; a value of exactly 1 makes the
	 * success handler create the adapter instead of notifying it.
	 */
	private int getTag = 0;// 数据加载标记：0表示尚未加载到数据

	/**
	 * wifibtn reruns the whole first-page load, and leftbtn closes the screen.
	 */
	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usermsg_list);
		// The signed-in user; it may be null, and later code checks for that before using it.
		userInfo = PersistHelper.readUserInfo(UserFansAndFollowActivity.this);
		colorred = getResources().getColor(R.color.title_bgcolor);
		colorgray = getResources().getColor(R.color.btngray);
		// Expects extras "userinfo" and "tag"; tag must not be null, because equals is called on
		// it here and in several later methods.
		Bundle bundle = getIntent().getExtras();
		otherInfo = (UserInfo) bundle.get("userinfo");
		tag = bundle.getString("tag");
		if (tag.equals("fans")) {

		} else if (tag.equals("follow")) {

		}
	}
	/**
	 * When true, showProgress sets the dialog message but does not show the dialog.
	 */
	private boolean isStop = false;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from a profile or the login screen reloads the list
		// from page one.
		setData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops pending tasks so their results do not arrive while the screen is paused.
		if (taskList != null) {
			for (int i = 0; i < taskList.size(); i++) {
				taskList.get(i).cancel(true);
			}
		}
	}

	public void setData() {
		// Views must be bound first, since the reply handler started by initData uses userList,
		// loading and listnocontent.
		initView();
		initData();
	}

	public void initView() {
		backbtn = (ImageButton) this.findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		titletv = (TextView) this.findViewById(R.id.titletv);
		backbtn.setVisibility(View.VISIBLE);
		userList = (PullToRefreshListView) findViewById(R.id.user_list);
		backbtn.setOnClickListener(myClickListener);
		// A profile whose user tag is 1 gets its title from string resources; any other profile
		// gets literal text.
		if (tag.equals("fans")) {
			if (otherInfo.getUserTag() == 1) {
				titletv.setText(R.string.userfans_title);
			} else {
				titletv.setText("粉丝");
			}
		} else if (tag.equals("follow")) {
			if (otherInfo.getUserTag() == 1) {
				titletv.setText(R.string.userfollow_title);
			} else {
				titletv.setText("关注");
			}
		}
		listnocontent = (LinearLayout) this.findViewById(R.id.listnocontent);
		listnocontent.setVisibility(View.GONE);
		loading = (RelativeLayout) this.findViewById(R.id.loading);
		wifibtn = (Button) this.findViewById(R.id.wifibtn);
		wifibtn.setOnClickListener(myClickListener);
		// Only pulling up is enabled, and it loads the next page.
		userList.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		userList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resets the same counters as initData; initData then replaces userArray anyway.
				userArray.clear();
				pageTag = 1;
				pageNum = 15;
				pageCont = 0;
				getTag = 0;
				initData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// With pageNum at 15, pageCont values of 15, 30 and so on pass this check.
				if (pageCont % pageNum == 0) {
					getTag += 1;
					getPeopleData();
				} else {
					DialogUtil.showToast(UserFansAndFollowActivity.this, getString(R.string.nomore));
					// No request runs on this branch, so the pull indicator has to be stopped
					// here.
					userList.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * Cancels old tasks, restores page 1 with 15 rows, starts a new generation, gives the load a
	 * new empty list, shows the progress dialog and requests the first page.
	 */
	public void initData() {
		if (taskList != null) {
			for (int i = 0; i < taskList.size(); i++) {
				taskList.get(i).cancel(true);
			}
		}
		pageNum = 15;
		pageCont = 0;
		pageTag = 1;
		getTag = 0;
		requestGen++;
		taskList = new ArrayList<AsyncTask>();
		userArray = new ArrayList<UserInfo>();
		// The list is already empty; the adapter is rebuilt against it when the first page
		// arrives.
		userArray.clear();
		showProgress(R.string.loading_text);
		getPeopleData();
	}

	/**
	 * Builds the page URL from the tag. A profile with user tag 1 is queried by getId() with no
	 * token; otherwise getUserId() is used, and a token is added when the signed-in user has a
	 * non-empty id. Fans requests use atMId and follow requests use atUser. If tag matches
	 * neither, urlStr stays empty.
	 */
	public void getPeopleData() {
		String urlStr = "";
		if (tag.equals("fans")) {
			if (otherInfo != null && otherInfo.getUserTag() == 1) {
				urlStr = Constants.URL_USER_FANS + "&atMId="
						+ otherInfo.getId() + "&page=" + pageTag + "&rows="
						+ pageNum;
			} else {
				if (userInfo != null && userInfo.getId() != null
						&& !userInfo.getId().equals("")) {
					urlStr = Constants.URL_USER_FANS + "&token="
							+ userInfo.getId() + "&atMId="
							+ otherInfo.getUserId() + "&page=" + pageTag
							+ "&rows=" + pageNum;
				} else {
					urlStr = Constants.URL_USER_FANS + "&atMId="
							+ otherInfo.getUserId() + "&page=" + pageTag
							+ "&rows=" + pageNum;
				}
			}
		} else if (tag.equals("follow")) {
			if (otherInfo != null && otherInfo.getUserTag() == 1) {
				urlStr = Constants.URL_USER_FOLLOW + "&atUser="
						+ otherInfo.getId() + "&page=" + pageTag + "&rows="
						+ pageNum;
			} else {
				if (userInfo != null && userInfo.getId() != null
						&& !userInfo.getId().equals("")) {
					urlStr = Constants.URL_USER_FOLLOW + "&token="
							+ userInfo.getId() + "&atUser="
							+ otherInfo.getUserId() + "&page=" + pageTag
							+ "&rows=" + pageNum;
				} else {
					urlStr = Constants.URL_USER_FOLLOW + "&atUser="
							+ otherInfo.getUserId() + "&page=" + pageTag
							+ "&rows=" + pageNum;
				}
			}
		}
		// Captured so the handler can tell whether initData has run since this request was sent.
		final int gen = requestGen;
		MyApplication.client.get(urlStr, new AsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				if (gen != requestGen) {
					return;
				}
				dismissProgress();
				// An empty reply only shows the error toast; the list and the loading view are
				// left as they were.
				if (response != null && !response.equals("")) {
					userList.onRefreshComplete();
					userList.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					listnocontent.setVisibility(View.GONE);
					try {
						JSONObject json = new JSONObject(response);
						// "success" is read as a string and tested with contains. getString throws
						// when "msg" is missing, so a reply without "msg" lands in the catch
						// block.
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
										// For a first page of 15: getTag goes from 0 to 1, pageTag
										// from 1 to 2 and pageCont from 0 to 15.
										getTag += 1;
										pageTag += 1;
										pageCont += array.length();
										for (int i = 0; i < array.length(); i++) {
											UserInfo user = new UserInfo();
											user.jsonDecoder(array
													.getJSONObject(i));
											// For the follow list of a profile with user tag 1,
											// every row is marked as followed, whatever the
											// decoded value was.
											if (tag.equals("follow") &&otherInfo!=null&&otherInfo.getUserTag()==1) {
												user.setIsat("1");
											}
											userArray.add(user);
										}
										myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
										listnocontent.setVisibility(View.GONE);
										userList.setVisibility(View.VISIBLE);
										// On the first page of a generation a new adapter is bound
										// to the current userArray. Later pages append to that
										// same list, so a notify is enough.
										if (getTag == 1) {
											list_popAdapter = new list_pop_record(
													userArray, myInflater);
											userList.setAdapter(list_popAdapter);
										} else {
											list_popAdapter
													.notifyDataSetChanged();
											userList.onRefreshComplete();
										}
									} else {
										// An empty page hides the list if nothing has loaded yet;
										// otherwise it shows the no-more toast.
										if (getTag == 0) {
											listnocontent
													.setVisibility(View.GONE);
											userList.setVisibility(View.GONE);
										} else {
											DialogUtil.showToast(
													UserFansAndFollowActivity.this,
													getString(R.string.nomore));
										}
									}
								}
							}

						} else if (respCode.equals("false")) {
							if (getTag == 0) {
								listnocontent.setVisibility(View.GONE);
								userList.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (getTag == 0) {
							listnocontent.setVisibility(View.GONE);
							userList.setVisibility(View.GONE);
						}
					}
				} else {
					DialogUtil.showToast(UserFansAndFollowActivity.this, getString(R.string.error405));
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				if (gen != requestGen) {
					return;
				}
				userList.onRefreshComplete();
				if (getTag == 0) {
					listnocontent.setVisibility(View.GONE);
					userList.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
				}
				dismissProgress();
			}
		});
	}


	/**
	 * Wraps the list it is given by reference, so rows appended to userArray show up after
	 * notifyDataSetChanged. Avatars are loaded through its own Volley ImageLoader backed by a
	 * BitmapCache.
	 */
	public class list_pop_record extends BaseAdapter {
		private LayoutInflater myInflater;
		private List<UserInfo> list;
		private ImageLoader imageloader;

		public list_pop_record(List<UserInfo> liste, LayoutInflater mInflater) {
			this.list = liste;
			myInflater = mInflater;
			imageloader = new ImageLoader(MyApplication.requestQueue,
					new BitmapCache());
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int itempos) {
			return null;
		}

		@Override
		public long getItemId(int itempos) {
			return 0;
		}

		@Override
		public View getView(final int pos, View itemView, ViewGroup itemGroup) {
			// Reuses the recycled row and its ViewHolder when there is one; otherwise it inflates
			// a new row and stores the holder in its tag.
			View row = itemView;
			ViewHolder viewHolder;
			final UserInfo device = list.get(pos);
			if (row == null) {
				row = myInflater.inflate(R.layout.list_people_item, null);
				viewHolder = new ViewHolder();
				viewHolder.item_img = (NetworkImageView) row
						.findViewById(R.id.item_img);
				viewHolder.item_btn = (Button) row.findViewById(R.id.item_btn);
				viewHolder.item_name = (TextView) row
						.findViewById(R.id.item_name);
				row.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) row.getTag();
			}
			HttpProtoHelper.loadPeople(imageloader,
					device.getSignatureFile(), viewHolder.item_img);
			viewHolder.item_name.setText(device.getNickName());
			// The button is drawn in its followed state only when there is a signed-in user with a
			// userId and the row's isat is "1"; every other case draws the unfollowed state.
			if (userInfo != null && userInfo.getUserId() != null) {
				if (device.getIsat() != null && device.getIsat().equals("1")) {
					PublicUtil.setFollowBtn(true, colorred, colorgray,
							viewHolder.item_btn,
							getString(R.string.followselect));
				} else {
					PublicUtil.setFollowBtn(false, colorred, colorgray,
							viewHolder.item_btn,
							getString(R.string.followcancle));
				}
			} else {
				PublicUtil.setFollowBtn(false, colorred, colorgray,
						viewHolder.item_btn, getString(R.string.followcancle));
			}
			// Hides the follow button on the signed-in user's own row.
			if (userInfo != null && userInfo.getUserId() != null
					&& userInfo.getUserId().equals(device.getUserId())) {
				viewHolder.item_btn.setVisibility(View.GONE);
			} else {
				viewHolder.item_btn.setVisibility(View.VISIBLE);
			}
			viewHolder.item_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Following needs a signed-in user with an id and user tag 1; anyone else is
					// sent to LoginActivity and this screen finishes.
					if (userInfo != null && userInfo.getId() != null&&userInfo.getUserTag()==1) {
						// The button's tag picks the request: "add" follows, anything else
						// unfollows. The reply marks the row's own user, even after a reload.
						if (v.getTag().equals("add")) {
							showProgress(R.string.loading_text2);
							new AddFollowTask().execute(pos,device.getUserId(),device);
						}else{
							showProgress(R.string.loading_text2);
							new DeleteFollowTask().execute(pos,device.getUserId(),device);
						}
					}else{
						Intent intent = new Intent();
						intent.setClass(UserFansAndFollowActivity.this, LoginActivity.class);
						startActivity(intent);	
						UserFansAndFollowActivity.this.finish();
					}
				}
			});
			// Clears the row user's avatar bitmap, then opens UserMsgActivity with that user as
			// the "userinfo" extra.
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					device.setAvaterBit(null);
					Intent intent = new Intent();
					intent.putExtra("userinfo", device);
					intent.setClass(UserFansAndFollowActivity.this,
							UserMsgActivity.class);
					startActivity(intent);
				}
			});
			return row;
		}
	}

	/**
	 * Takes the row position as an Integer, the target user id and the row's UserInfo, in that
	 * order. It sends the follow request off the main thread, and on a returnCode containing "200"
	 * it marks the user followed and redraws the list.
	 */
	private class AddFollowTask extends AsyncTask<Object, Void, String> {
		private String resultStr = "";
		private String urlStr = "";
		private int postion = 0;
		private UserInfo user;

		@Override
		protected String doInBackground(Object... arg0) {
			postion = (Integer) arg0[0];
			user = (UserInfo) arg0[2];
			try {
				// If the request throws, resultStr stays "" and the JSONObject constructor in
				// onPostExecute throws, which shows the error405 toast.
				urlStr = Constants.URL_USER_ADDFOLLOW + "&atUser="
						+ userInfo.getId() + "&atMId=" + arg0[1]+"&atType=1";
				resultStr = HttpUtil.getRequest(urlStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultStr;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				// "attributes" is read as a string and parsed a second time to reach returnCode.
				JSONObject json1 = new JSONObject(json.getString("attributes"));
				String tag = json1.getString("returnCode");
				if (tag.contains("200")) {
					DialogUtil.showToast(UserFansAndFollowActivity.this, "关注成功");
					// Sets static flags in Constants for code elsewhere that reads them.
					Constants.mainrefresh = true;
					Constants.userrefresh = true;
					user.setIsat("1");
					list_popAdapter.notifyDataSetChanged();
				} else {
					DialogUtil.showToast(UserFansAndFollowActivity.this, "关注失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(UserFansAndFollowActivity.this, getString(R.string.error405));
			}
			// Runs after success, after a rejected request and after a parse error alike, so the
			// dialog always closes.
			dismissProgress();
		}
	}
	
	/**
	 * Same as AddFollowTask, but sends the delete-follow URL and sets isat to "0" on success.
	 */
	private class DeleteFollowTask extends AsyncTask<Object, Void, String> {
		private String resultStr = "";
		private String urlStr = "";
		private int postion = 0;
		private UserInfo user;

		@Override
		protected String doInBackground(Object... arg0) {
			postion = (Integer) arg0[0];
			user = (UserInfo) arg0[2];
			try {
				urlStr = Constants.URL_USER_DELETEFOLLOW + "&atUser="
						+ userInfo.getId() + "&atMId=" + arg0[1]+"&atType=1";
				resultStr = HttpUtil.getRequest(urlStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultStr;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				JSONObject json1 = new JSONObject(json.getString("attributes"));
				String tag = json1.getString("returnCode");
				if (tag.contains("200")) {
					DialogUtil.showToast(UserFansAndFollowActivity.this, "取消关注成功");
					Constants.mainrefresh = true;
					Constants.userrefresh = true;
					user.setIsat("0");
					list_popAdapter.notifyDataSetChanged();
				} else {
					DialogUtil.showToast(UserFansAndFollowActivity.this, "取消关注失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(UserFansAndFollowActivity.this, getString(R.string.error405));
			}
			dismissProgress();
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press finishes the screen and consumes the event; repeats of back and every
		// other key go to the superclass.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * One dialog per activity, created on the first showProgress and reused from then on.
	 */
	protected CustomProgressDialog mProgressDialog;

	protected void createProgress() {
		createProgress(false);
	}

	/**
	 * Back can cancel the dialog only when canBack is true; a touch outside always cancels it.
	 */
	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(
				this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * A touch outside does not cancel this variant, and canBack is not applied to it.
	 */
	protected void createAlasProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(
				this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	protected void showProgress(int resid) {
		showProgress(1, resid, false);
	}

	protected void showAlasProgress(int resid) {
		showProgress(2, resid, false);
	}

	/**
	 * Dismisses any visible dialog before showing it with new text. flag and canBack matter only
	 * on the first call, because later calls reuse the dialog. A message that
	 * ValidateHelper.isEmpty rejects leaves the dialog hidden.
	 */
	protected void showProgress(int flag, int resid, boolean canBack) {
		dismissProgress();
		if (mProgressDialog == null) {
			if (flag == 1) {
				createProgress(canBack);
			} else {
				createAlasProgress(canBack);
			}
		}
		String msg = getResources().getString(resid);
		if (!ValidateHelper.isEmpty(msg)) {
			mProgressDialog.setShowMsg(msg);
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
	 * Does nothing until the dialog has been created.
	 */
	protected void setProgressShowCallback(Runnable r) {
		if (mProgressDialog != null) {
			mProgressDialog.setShowTask(r);
		}
	}

	/**
	 * Like setProgressShowCallback, this does nothing until the dialog exists.
	 */
	protected void setProgressDismissCallback(Runnable r) {
		if (mProgressDialog != null) {
			mProgressDialog.setDismissTask(r);
		}
	}

	/**
	 * Reports false when the dialog has not been created yet.
	 */
	public boolean isshow() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return true;
		} else {
			return false;
		}
	}
}
