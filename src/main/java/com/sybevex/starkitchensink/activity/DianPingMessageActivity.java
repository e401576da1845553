/*
 * Shows the details of one business fetched from the Dianping API and offers actions on it.
 * onCreate reads the business id and url from the launching Intent. setData then builds the image
 * loader, records the screen width, lays out the views, wires one shared click listener and starts
 * a background request. When the request finishes, onPostExecute parses the JSON, stores the
 * result in dianPingInfo and fills the views; until then dianPingInfo is null and every tap that
 * needs it does nothing. A progress dialog owned by this activity is shown while loading and
 * dismissed when the result arrives or the activity is destroyed.
 */
package com.sybevex.starkitchensink.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.baidulocation.BaiduRoute;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.DianpingApiTool;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.PublicUtil;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.BitmapCache;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.vo.DianPingInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DianPingMessageActivity extends BaseActivity {
	/**
	 * Static, so it is shared by every instance; initView rebuilds it from the current
	 * deviceWidth.
	 */
	public static LinearLayout.LayoutParams relalpmsg;
	public RelativeLayout.LayoutParams relalpbottom;

	private ImageButton backbtn = null;
	private TextView titletv = null;
	public RelativeLayout item_menu;
	private TextView item_name;
	private TextView item_distance;
	private NetworkImageView item_img;
	private ImageView item_bg;
	private NetworkImageView item_rating;
	private TextView item_avg_price;
	private RelativeLayout lv_address;
	private TextView item_address;
	private RelativeLayout lv_phone;
	private TextView item_phone;
	private RelativeLayout lv_recommend;
	private RelativeLayout lv_comments;
	private TextView item_comments;
	private RelativeLayout weblv;
	private Button addressBtn;

	private ImageLoader imageloader;
	private LayoutInflater myInflater;
	private int bussessid = 0;
	private String bussessurl = "";
	private DianPingInfo dianPingInfo = null;
	/**
	 * Screen width in pixels, static, set in setData before initView reads it for sizing.
	 */
	public static int deviceWidth;
	/**
	 * Intent extra keys that callers use to pass the business id (an int) and its url (a String).
	 */
	public static String EXTRA_DIANPING_ID = "DIANPING_ID";
	public static String EXTRA_DIANPING_URL = "DIANPING_URL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dianping_message);
		// This is -1 when the extra is absent, and that value is still sent as business_id in the
		// request.
		bussessid = getIntent().getIntExtra(EXTRA_DIANPING_ID, -1);
		bussessurl = getIntent().getStringExtra(EXTRA_DIANPING_URL);
		Log.e("stardebug", "=====" + bussessid + "====" + bussessurl);
		setData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void setData() {
		// Volley image loader on the app-wide request queue with a BitmapCache, used later to fill
		// the two NetworkImageViews.
		imageloader = new ImageLoader(MyApplication.requestQueue, new BitmapCache());
		myInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		deviceWidth = dm.widthPixels;
		// Order matters: initView finds the views, initListener needs them non-null, and initData
		// starts loading, which later writes into them.
		initView();
		initListener();
		initData();
	}

	public void initData() {
		// Shown before the task starts; onPostExecute dismisses it on every path, including empty
		// or unparseable responses.
		showProgress(R.string.loading_text);
		getDianpingMessageData();
	}

	public void initView() {
		backbtn = (ImageButton) findViewById(R.id.leftbtn);
		titletv = (TextView) findViewById(R.id.titletv);
		addressBtn = (Button) findViewById(R.id.addressbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		backbtn.setVisibility(View.VISIBLE);
		titletv.setText(getString(R.string.dianpingmessagestr));

		item_menu = (RelativeLayout) findViewById(R.id.item_menu);
		item_name = (TextView) findViewById(R.id.item_name);
		item_distance = (TextView) findViewById(R.id.item_distance);
		item_img = (NetworkImageView) findViewById(R.id.item_img);
		item_rating = (NetworkImageView) findViewById(R.id.item_rating);
		item_avg_price = (TextView) findViewById(R.id.item_avg_price);
		item_bg = (ImageView) findViewById(R.id.item_bg);
		weblv = (RelativeLayout) findViewById(R.id.weblv);
		item_address = (TextView) findViewById(R.id.item_address);
		item_phone = (TextView) findViewById(R.id.item_phone);
		lv_address = (RelativeLayout) findViewById(R.id.lv_address);
		lv_phone = (RelativeLayout) findViewById(R.id.lv_phone);
		item_comments = (TextView) findViewById(R.id.item_comments);
		lv_recommend = (RelativeLayout) findViewById(R.id.lv_recommend);
		lv_comments = (RelativeLayout) findViewById(R.id.lv_comments);

		PublicUtil.setDianPinglayout(deviceWidth, null, item_bg, item_img, weblv, item_rating);
		// The header height is a third of the width, e.g. a 1080 px wide screen gives 1080*12/36 =
		// 360 px.
		relalpmsg = new LinearLayout.LayoutParams(deviceWidth, deviceWidth * 12 / 36);
		item_menu.setLayoutParams(relalpmsg);

	}

	/**
	 * One listener dispatches on view id for all tappable views; each case that uses dianPingInfo
	 * stops early while it is null, i.e. before the request has filled it.
	 */
	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.leftbtn:
				finish();
				break;
			case R.id.lv_recommend: {
				if (dianPingInfo == null) {
					break;
				}
				Intent intent = new Intent();
				// The type value picks the title in DianPingWebActivity: 2 here for the photo
				// list, 1 in the comments case below.
				intent.putExtra("type", 2);
				intent.putExtra("weburl", dianPingInfo.getPhoto_list_url());
				intent.setClass(DianPingMessageActivity.this, DianPingWebActivity.class);
				startActivity(intent);
			}
				break;
			case R.id.addressbtn: {
				if (dianPingInfo == null) {
					break;
				}
				// Hands the chosen business to AddEatActivity through static fields in Constants
				// rather than Intent extras, then closes this screen.
				Constants.EAT_BUSSESSID = bussessid;
				Constants.EAT_BUSSESSNAME = dianPingInfo.getName();
				Constants.EAT_BUSSESSURL = dianPingInfo.getBusiness_url();

				Intent intent = new Intent();
				intent.setClass(DianPingMessageActivity.this, AddEatActivity.class);
				startActivity(intent);

				finish();
			}
				break;
			case R.id.lv_address: {
				if (dianPingInfo == null) {
					break;
				}
				Intent intent = new Intent();
				// Passes the whole object; putExtra accepts it only because DianPingInfo is
				// Parcelable or Serializable.
				intent.putExtra("dianpingInfo", dianPingInfo);
				intent.setClass(DianPingMessageActivity.this, BaiduRoute.class);
				startActivity(intent);
			}
				break;
			case R.id.lv_phone:
				// Only a non-empty number opens the dialog; otherwise the tap is ignored.
				if (dianPingInfo != null && dianPingInfo.getTelephone() != null
						&& !dianPingInfo.getTelephone().equals("")) {
					// The returned list holds the dialog at index 0; the view at index 1 only
					// closes it, while the view at index 2 closes it and starts the call.
					final List<Object> list = DialogUtil.showTwoButtonDialog(DianPingMessageActivity.this,
							R.string.callphonetitle, R.string.cancle, R.string.sure);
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
							// ACTION_CALL places the call directly instead of opening the dialer,
							// which requires the call-phone permission.
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + dianPingInfo.getTelephone()));
							startActivity(intent);
						}
					});
				}
				break;
			case R.id.lv_comments: {
				if (dianPingInfo == null) {
					break;
				}
				Intent intent = new Intent();
				intent.putExtra("type", 1);
				intent.putExtra("weburl", dianPingInfo.getReview_list_url());
				intent.setClass(DianPingMessageActivity.this, DianPingWebActivity.class);
				startActivity(intent);
			}
				break;

			default:
				break;
			}
		}
	};

	public void initListener() {
		backbtn.setOnClickListener(myClickListener);
		addressBtn.setOnClickListener(myClickListener);
		lv_address.setOnClickListener(myClickListener);
		lv_phone.setOnClickListener(myClickListener);
		lv_recommend.setOnClickListener(myClickListener);
		lv_comments.setOnClickListener(myClickListener);
		// item_menu has no case in the switch, so its taps reach default and do nothing.
		item_menu.setOnClickListener(myClickListener);
	}

	@Override
	protected void onDestroy() {
		// A cancelled AsyncTask skips onPostExecute, so no result is written into the views of a
		// destroyed activity.
		if (dianTask != null) {
			dianTask.cancel(true);
		}
		dismissProgress();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first event of a held back key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class ViewHolder {
		ImageView main_img;
		ImageView main_bg;
	}

	private GetDianpingMessageTask dianTask;

	/**
	 * Each call makes a new task, because an AsyncTask instance can run only once; the field keeps
	 * the latest one for onDestroy.
	 */
	public void getDianpingMessageData() {
		dianTask = new GetDianpingMessageTask();
		dianTask.execute();
	}

	private class GetDianpingMessageTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Runs off the main thread and only builds the request and returns the raw body; all
			// view updates wait for onPostExecute on the main thread.
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("business_id", bussessid + "");
			String requestResult = DianpingApiTool.requestApi(Constants.URL_DIANPING_MESSAGE, Constants.DIANPING_APPKEY,
					Constants.DIANPING_SECRET, paramMap);
			return requestResult;
		}

		@Override
		protected void onPostExecute(String requestResult) {
			super.onPostExecute(requestResult);
			Log.e("stardebug", "===" + requestResult);
			if (requestResult != null && !requestResult.equals("")) {
				try {
					JSONObject json = new JSONObject(requestResult);
					final String respCode = json.getString("status");
					// The check uses contains, so any status that includes "OK" counts as success.
					if (respCode.contains("OK")) {
						if (json.has("businesses")) {
							JSONArray array = json.getJSONArray("businesses");
							if (array.length() > 0) {
								// Each entry replaces dianPingInfo and rewrites the same views, so
								// with several entries the last one stays shown and is what the
								// click handlers use.
								for (int i = 0; i < array.length(); i++) {
									dianPingInfo = new DianPingInfo();
									dianPingInfo.jsonDecoder(array.getJSONObject(i));
									// 相对路径的图片地址补全图片域名
									if (dianPingInfo.getPhoto_url() != null && !dianPingInfo.getPhoto_url().equals("")
											&& !dianPingInfo.getPhoto_url().contains("http")) {
										dianPingInfo.setPhoto_url("http://i2.s1.dpfile.com" + dianPingInfo.getPhoto_url());
									}
									// Images load asynchronously through the Volley loader, while
									// the text fields below are set at once.
									HttpProtoHelper.loadDianping(imageloader, dianPingInfo.getPhoto_url(), item_img);
									HttpProtoHelper.loadDianping(imageloader, dianPingInfo.getRating_img_url(), item_rating);

									// The average price gets a currency sign and a per-person
									// suffix, e.g. 85 becomes "￥85/人".
									item_avg_price.setText("￥" + dianPingInfo.getAvg_price() + "/人");
									item_name.setText(dianPingInfo.getName());
									item_distance.setText(PublicUtil.changeDistance(dianPingInfo.getDistance() + ""));
									item_comments.setText(getString(R.string.dianpingstr1) + "(" + dianPingInfo.getReview_count() + ")");
									item_address.setText(dianPingInfo.getAddress());
									item_phone.setText(dianPingInfo.getTelephone());
								}
							}
						}
					} else if (respCode.equals("ERROR")) {
					}
				} catch (JSONException e1) {
					// A parse failure is only logged; views keep what they had, and dianPingInfo
					// stays null unless an entry was decoded first.
					e1.printStackTrace();
				}
			}
			// Reached on every path, including a null or empty body.
			dismissProgress();
		}
	}

	/**
	 * Created lazily on the first show and reused after that.
	 */
	protected CustomProgressDialog mProgressDialog;
	private boolean isStop = false;

	protected void createProgress() {
		createProgress(false);
	}

	/**
	 * The flag decides whether back can cancel the dialog; a touch outside always cancels it.
	 */
	protected void createProgress(boolean cobackcanle) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(cobackcanle);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	protected void createAlasProgress(boolean cobackcanle) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	protected void showProgress(int id) {
		showProgress(1, id, false);
	}

	protected void showAlasProgress(int id) {
		showProgress(2, id, false);
	}

	/**
	 * A new dialog is built only when none exists: type 1 goes through createProgress and any
	 * other type through createAlasProgress. Later calls reuse the first dialog whatever type they
	 * pass, and an empty title string shows nothing.
	 */
	protected void showProgress(int type, int id, boolean cobackcanle) {
		// Hides any visible dialog first so show is not called on one already showing.
		dismissProgress();
		if (mProgressDialog == null) {
			if (type == 1) {
				createProgress(cobackcanle);
			} else {
				createAlasProgress(cobackcanle);
			}
		}
		String showTitle = getResources().getString(id);
		if (!ValidateHelper.isEmpty(showTitle)) {
			mProgressDialog.setShowMsg(showTitle);
			if (!isStop) {
				mProgressDialog.show();
			}
		}
	}

	/**
	 * Does nothing when no dialog exists or it is already hidden, so it can be called from any
	 * path.
	 */
	protected void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Attaches only to an existing dialog; if called before the first showProgress, the runnable
	 * is dropped.
	 */
	protected void setProgressShowCallback(Runnable runnable) {
		if (mProgressDialog != null) {
			mProgressDialog.setShowTask(runnable);
		}
	}

	protected void setProgressDismissCallback(Runnable runnable) {
		if (mProgressDialog != null) {
			mProgressDialog.setDismissTask(runnable);
		}
	}

	public boolean isshow() {
		return mProgressDialog != null && mProgressDialog.isShowing();
	}
}
