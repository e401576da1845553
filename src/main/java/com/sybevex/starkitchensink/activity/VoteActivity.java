/*
 * Shows a list of stars fetched from the server and lets a logged-in user vote for the one
 * selected, with extra popups for a GIF and for sharing. setData wires the screen and then starts
 * the list request. The response callback builds one tappable row per star and keeps the selection
 * in curStar and preHolder, which the vote, gift and share buttons then read. A vote goes through
 * a confirm dialog that either starts VoteStarTask directly or chains CheckPhoneTask,
 * ChangeUserTask and VoteStarTask. Every task started is added to taskList so onDestroy can cancel
 * it, and a successful vote rebuilds the whole screen through setData.
 */
package com.sybevex.starkitchensink.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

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
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.vo.StarInfo;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票
 * 
 */
public class VoteActivity extends BaseActivity {
	/**
	 * Screen width in pixels, read in setData; every size built in initParams is a fraction of it.
	 */
	public static int deviceWidth = 0;
	/**
	 * Set in setData and cleared in onDestroy; used as the context for the GIF dialog builder and
	 * the analytics events.
	 */
	private static Context mContext = null;

	private ImageButton backbtn;
	private TextView titletv;
	private Button vote_share = null;     //分享按钮
	private Button vote_btn = null;            //投票按钮
	public RelativeLayout vote_bg = null;            //投票列表背景容器
	private ImageView vote_web = null;             //大图容器
	private ImageView giftbtn = null;
	/**
	 * Holder of the row currently drawn large; a tap on another row shrinks this one before the
	 * tapped row takes its place.
	 */
	private ViewHolder preHolder = null;
	private List<StarInfo> starLsit = null;
	private UserInfo userInfo = null;
	private RelativeLayout loading;
	/**
	 * Star that the vote, gift and share actions act on: the first row after loading, then
	 * whichever row was tapped. It is a blank StarInfo when the list comes back empty.
	 */
	private StarInfo curStar = null;
	/**
	 * Every task started by this screen is added here so onDestroy can cancel it; initData
	 * replaces the list with a new empty one.
	 */
	private ArrayList<AsyncTask> taskList = null;
	private LayoutInflater myInflater;
	private LinearLayout vote_list;
	private ScrollView votescroll=null;
	/**
	 * Name of the star whose isvo flag is "1" in the latest list; it is shown in the disabled vote
	 * button text and is reset before each rebuild.
	 */
	private String votestar="";
	
	public RelativeLayout.LayoutParams relalpvotebg;
	public RelativeLayout.LayoutParams relalpvoteimg;
	public RelativeLayout.LayoutParams relalplistimgbgbig;
	public RelativeLayout.LayoutParams relalplistimgbgsmaill;
	public LinearLayout.LayoutParams relalplistimgbig;
	public LinearLayout.LayoutParams relalplistimgsmaill;
	private RelativeLayout.LayoutParams gifrl;
	
	private Button wifibtn;
	
	protected CustomProgressDialog mProgressDialog;

	/**
	 * votestar is cleared before setData so a name from an earlier list cannot carry over.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote);
		votestar=null;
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

	/**
	 * Runs from onCreate and again after a successful vote, following a new setContentView, so
	 * every view is looked up again on the fresh layout. The order matters: deviceWidth must be
	 * known before initParams, initParams before initView applies its params, and initView before
	 * initListener attaches to the found views.
	 */
	public void setData() {
		// ShareSDK is started here with 20-second connect and read timeouts and stopped in
		// onDestroy.
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(20 * 1000);
		ShareSDK.setReadTimeout(20 * 1000);
		mContext = this;
		myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		deviceWidth = getResources().getDisplayMetrics().widthPixels;
		userInfo = PersistHelper.readUserInfo(this);
		initParams();
		initView();
		initListener();
		initData();
	}

	public void initView() {
		
		backbtn = (ImageButton) findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		titletv = (TextView) findViewById(R.id.titletv);
		backbtn.setVisibility(View.VISIBLE);
		titletv.setText(R.string.user_str4);
		vote_btn = (Button) findViewById(R.id.vote_btn);
		vote_share = (Button) findViewById(R.id.vote_share);
		giftbtn=(ImageView) findViewById(R.id.giftbtn);
		vote_web = (ImageView) findViewById(R.id.vote_web);
		vote_bg = (RelativeLayout) findViewById(R.id.vote_bg);
		vote_list=(LinearLayout) findViewById(R.id.vote_list);
		// These params come from initParams, which must already have run.
		vote_bg.setLayoutParams(relalpvotebg);
		vote_web.setLayoutParams(relalpvoteimg);
		loading=(RelativeLayout) findViewById(R.id.loading);
		wifibtn = (Button) findViewById(R.id.wifibtn);
		wifibtn.setOnClickListener(myClickListener);
		votescroll=(ScrollView) findViewById(R.id.votescroll);
		
	}

	/**
	 * mContext is released here.
	 */
	@Override
	protected void onDestroy() {
		mContext = null;
		ShareSDK.stopSDK(this);
		super.onDestroy();
		// cancel(true) may interrupt a running background call, and a cancelled task does not
		// reach onPostExecute, so no callback touches this finished screen.
		for (int i = 0; taskList != null && i < taskList.size(); i++) {
			taskList.get(i).cancel(true);
		}
	}

	/**
	 * Builds shared LayoutParams as width fractions using integer math. For a 1080 px width: GIF
	 * 675x781, small row background 200x240, large row background 230x280, large row image
	 * 210x220, small row image 180x185, top margin 5, vote background 940x680, vote image 886x662.
	 * The same objects are reused by every row, so changing one resizes all rows that use it.
	 */
	public void initParams() {
		//投票GIF弹出框
		gifrl=new RelativeLayout.LayoutParams(deviceWidth*5/8,deviceWidth*521/720);
		gifrl.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		//投票列表明星背景小图
		relalplistimgbgsmaill = new RelativeLayout.LayoutParams(deviceWidth*5/27,deviceWidth*2/9);
		
		//投票列表明星背景大图
		relalplistimgbgbig = new RelativeLayout.LayoutParams(deviceWidth*23/108,deviceWidth*7/27);
		
		//投票列表明星图片
		relalplistimgbig = new LinearLayout.LayoutParams(deviceWidth*7/36,deviceWidth*11/54);
		relalplistimgbig.gravity=Gravity.CENTER_HORIZONTAL;
		relalplistimgbig.topMargin=deviceWidth/216;
		
		relalplistimgsmaill = new LinearLayout.LayoutParams(deviceWidth/6,deviceWidth*37/216);
		relalplistimgsmaill.gravity=Gravity.CENTER_HORIZONTAL;
		relalplistimgsmaill.topMargin=deviceWidth/216;
		
		//投票名星图片背景
		relalpvotebg = new RelativeLayout.LayoutParams(deviceWidth*47/54,deviceWidth*17/27);
		relalpvotebg.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		//投票名星图片
		relalpvoteimg = new RelativeLayout.LayoutParams(deviceWidth*443/540,deviceWidth*331/540);
		relalpvoteimg.addRule(RelativeLayout.CENTER_IN_PARENT);
	}

	public void initListener() {
		backbtn.setOnClickListener(myClickListener);
		vote_btn.setOnClickListener(myClickListener);
		vote_share.setOnClickListener(myClickListener);
		giftbtn.setOnClickListener(myClickListener);
	}

	/**
	 * Also called by the retry button; it shows the progress dialog, which the list callback
	 * dismisses.
	 */
	public void initData() {
		taskList = new ArrayList<AsyncTask>();
		starLsit = new ArrayList<StarInfo>();
		showProgress(R.string.loading_text);
		getStarData();
	}

	/**
	 * One listener for every button on the screen, dispatched by view id.
	 */
	@SuppressLint("NewApi")
	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// curStar stays null until the list has loaded, so before that the gift button does
			// nothing.
			case R.id.giftbtn:
				if (curStar != null)
					showGifDialog();
				break;
			// With no stored user id, the login screen opens and this one finishes.
			case R.id.vote_btn:
				if (userInfo == null || userInfo.getId() == null
						|| userInfo.getId().equals("")) {
					Intent intent = new Intent();
					intent.setClass(VoteActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				} else if (curStar != null) {
					// New task objects are made on each click because an AsyncTask instance can be
					// executed only once.
					CheckPhoneTask checkPhoneTask = new CheckPhoneTask();
					VoteStarTask voteStarTask = new VoteStarTask();
					showVoteDialog(checkPhoneTask, voteStarTask, curStar);
				}
				break;
			// The analytics event carries the star name only when a star is selected.
			case R.id.vote_share:
				showShare(false, null, false);
				Map<String, String> map_ekv = new HashMap<String, String>(); 
				if (curStar != null) {
					map_ekv.put("starname", curStar.getSe_name());
				}
				MobclickAgent.onEvent(mContext, "share", map_ekv);
				break;
			case R.id.wifibtn:
				initData();
				break;
			case R.id.leftbtn:
				VoteActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Popup for the selected star's GIF, sized with gifrl (5/8 of the width wide).
	 */
	public void showGifDialog() {
		final AlertDialog dialogPop = new AlertDialog.Builder(mContext).create();
		// The custom layout is set on the window after show(), once the dialog has built its own
		// content, so the layout replaces it.
		dialogPop.show();
		Window windowPop = dialogPop.getWindow();
		windowPop.setContentView(R.layout.activity_vote_gifdialog);
		Button dialog_close;
		RelativeLayout votedialog_lv;
		ImageView votedialog_img;
		dialog_close = (Button) windowPop
				.findViewById(R.id.dialog_close);
		votedialog_lv=(RelativeLayout) windowPop.findViewById(R.id.votedialog_lv);
		votedialog_img=(ImageView) windowPop.findViewById(R.id.votedialog_img);
		dialog_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogPop.cancel();
			}
		});
		votedialog_img.setLayoutParams(gifrl);
		votedialog_lv.setLayoutParams(gifrl);
		// Ext1 holds the GIF address. Null, an empty string or the literal text "null" all fall
		// back to the nullgif drawable.
		if(curStar.getExt1()!=null && !curStar.getExt1().equals("") && !curStar.getExt1().equals("null")){
			HttpProtoHelper.loadGif(curStar.getExt1(), votedialog_img,deviceWidth*5/8,deviceWidth*521/720);
		}else{
			votedialog_img.setBackgroundResource(R.drawable.nullgif);
		}
	}
	
	/**
	 * Confirm dialog for voting for tempstar; the two tasks passed in are the ones submit will
	 * run.
	 */
	public void showVoteDialog(CheckPhoneTask vottst, VoteStarTask vottst2, StarInfo tempstar) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_vote_dialog, null);
		final Dialog selectorDialog = new Dialog(this, R.style.selectorDialog);
		selectorDialog.setContentView(view);
		selectorDialog.show();
		selectorDialog.setCanceledOnTouchOutside(true);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = selectorDialog.getWindow().getAttributes();
		// Both sides are 90% of the display width, so the dialog is square: 972x972 on a 1080 px
		// screen.
		lp.width = (int) (display.getWidth() * 0.9);
		lp.height = (int) (display.getWidth() * 0.9);
		lp.alpha = 1f; // 设置本身透明度  
		selectorDialog.getWindow().setAttributes(lp);

		RelativeLayout votedialog_lv;
		LinearLayout dialog_lv;
		TextView dialog_title;
		EditText dialog_phone;
		Button dialog_submit;
		TextView dialog_error;
		Button dialogClose;

		votedialog_lv = (RelativeLayout) view.findViewById(R.id.votedialog_lv);
		dialog_lv = (LinearLayout) view.findViewById(R.id.dialog_lv);
		dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		dialog_phone = (EditText) view.findViewById(R.id.dialog_phone);
		dialog_submit = (Button) view.findViewById(R.id.dialog_submit);
		dialog_error = (TextView) view.findViewById(R.id.dialog_error);
		dialogClose = (Button) view.findViewById(R.id.dialog_close);
		dialogClose.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectorDialog.cancel();
			}});

		votedialog_lv.setBackgroundResource(R.drawable.vote_dialog_white);

		dialog_lv.setVisibility(View.VISIBLE);
		dialog_title.setText("确认投给" + tempstar.getSe_name()+"吗？");
		// The analytics event is sent on every submit press, before the phone number is checked.
		dialog_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> map_ekv = new HashMap<String, String>(); 
				map_ekv.put("starname", tempstar.getSe_name());
				MobclickAgent.onEvent(mContext, "voteid", map_ekv);
				// An empty number cancels the dialog and votes at once. A badly formed number, or
				// one equal to the user's own user name, only sets the error text and leaves the
				// dialog open. Any other number starts the phone check chain.
				String phoneStr = dialog_phone.getText().toString().trim();
				if(phoneStr == null || phoneStr.equals("")){
					selectorDialog.cancel();
					taskList.add(vottst2.execute());
				}else if(!ValidateHelper.isMobileNum(phoneStr)){
					dialog_error.setText("手机号码格式错误");
				} else if (userInfo.getUserName().equals(phoneStr)) {
					dialog_error.setText("请输入邀请人的手机号码");
				} else {
					selectorDialog.cancel();
					taskList.add(vottst.execute(phoneStr));
				}
			}
		});
	}

	/**
	 * Builds the one-key share panel for the app's download link and icon. A non-null platform
	 * sends the share to that platform.
	 */
	private void showShare(boolean silent, String platform,
			boolean captureView) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(getString(R.string.app_name));
		oks.setTitleUrl(Constants.USER_SHAREDOWN);
		String customText = null;
		if (customText != null) {
			oks.setText(customText);
		} else {
			if(getString(R.string.sharecontent)!=null){
				oks.setText(getString(R.string.sharecontent));
			}
		}

		if (!captureView) {
			oks.setImageUrl(Constants.URL_ICON);
		}

		oks.setUrl(Constants.USER_SHAREDOWN);
		oks.setFilePath(Constants.URL_SDCARD);
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(Constants.USER_SHAREDOWN);
		oks.setVenueName(getString(R.string.app_name));
		oks.setVenueDescription(getString(R.string.share));
		oks.setLatitude(23.056082f);
		oks.setLongitude(113.38571f);
		oks.setSilent(silent);
		oks.setShareFromQQAuthSupport(Constants.shareFromQQLogin);
		// The theme is fixed to "classic", so the CLASSIC branch is taken.
		String theme = "classic";
		if (OnekeyShareTheme.SKYBLUE.toString().toLowerCase().equals(theme)) {
			oks.setTheme(OnekeyShareTheme.SKYBLUE);
		} else {
			oks.setTheme(OnekeyShareTheme.CLASSIC);
		}

		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.show(this);
	}


	/**
	 * Requests page 1 of up to 25 stars of type 2, adding createU with the user id when someone is
	 * logged in.
	 */
	public void getStarData() {
		String urlStr;
		if (userInfo == null || userInfo.getId() == null
				|| userInfo.getId().equals("")) {
			urlStr = Constants.URL_STARLIST
					+ "&page=1&rows=25&type=2";
		} else {
			urlStr = Constants.URL_STARLIST
					+ "&page=1&rows=25&type=2&createU="
					+ userInfo.getId();
		}
		// Both callbacks below run on the main thread, so they can touch views directly.
		MyApplication.client.get(urlStr, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) { //传入字符串
				dismissProgress();
				if (null != response && !response.equals("")) {
					votescroll.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					try {
						// Expected shape: an "attributes" object holding returnCode, a "list"
						// array and an optional "vote" string.
						JSONObject jsonobj = new JSONObject(response);
						JSONObject jsonattr = jsonobj.getJSONObject("attributes");
						if (jsonattr.has("returnCode")) {
							String returnCode = jsonattr
									.getString("returnCode");
							// A returnCode other than "200" is ignored without any message, while
							// a 200 reply with no list shows the error404 toast.
							if (returnCode.equals("200")) {
								if (jsonattr.has("list")) {
									JSONArray array= jsonattr.getJSONArray("list");
									String vote="";
									// vote belongs to the whole reply and is copied onto every
									// star; "1" disables the vote button.
									if (jsonattr.has("vote")) {
										vote=jsonattr.getString("vote");
									}
									// curStar is reset before the loop, so an empty array leaves a
									// blank star selected and no rows.
									curStar = new StarInfo();
									if (array.length() > 0) {
										
										// Each star gets its own inflated row and holder, with its
										// index stored as both the holder id and the star's device
										// id.
										for (int i = 0; i < array.length(); i++) { 
											StarInfo starInfo = new StarInfo();
											starInfo.jsonDecoder(array
													.getJSONObject(i));
											starInfo.setDeviceid(i);
											starInfo.setVote(vote);
											
											View row = myInflater.inflate(R.layout.activity_vote_item, null);
											final ViewHolder viewHolder=new ViewHolder();
											viewHolder.id = i;
											viewHolder.vote_name = (TextView) row.findViewById(R.id.vote_name);
											viewHolder.vote_num = (TextView) row.findViewById(R.id.vote_num);
											viewHolder.vote_img = (ImageView) row.findViewById(R.id.vote_img);
											viewHolder.vote_xiaobg = (LinearLayout) row.findViewById(R.id.vote_bg2);
											viewHolder.vote_name.setText(starInfo.getSe_name());
											// A missing or empty count is shown as "0".
											if(starInfo.getCt()!=null && !starInfo.getCt().equals("")){
												viewHolder.vote_num.setText(starInfo.getCt());
											}else{
												viewHolder.vote_num.setText("0");
											}
											// The last star flagged "1" in list order sets
											// votestar.
											if (starInfo.getIsvo()!=null && starInfo.getIsvo().equals("1")) {
												votestar=starInfo.getSe_name();
											}
										
											HttpProtoHelper.loadImage(1, starInfo.getImage(), viewHolder.vote_img);
											
											// Row 0 starts large with 12-point count text and
											// becomes the selection; the other rows start small
											// with 10-point text.
											if(i==0){
												viewHolder.vote_img
														.setLayoutParams(relalplistimgbig);
												viewHolder.vote_xiaobg
														.setLayoutParams(relalplistimgbgbig);
												viewHolder.vote_num
														.setTextSize(12);
												preHolder=viewHolder;
												curStar = starInfo;
											}else{
												viewHolder.vote_img
														.setLayoutParams(relalplistimgsmaill);
												viewHolder.vote_xiaobg
														.setLayoutParams(relalplistimgbgsmaill);
												viewHolder.vote_num
														.setTextSize(10);
											}
											
											row.setTag(starInfo);
											// On a tap the row grows and becomes curStar. Only
											// when it differs from the previous row does the old
											// row shrink and the big image and vote button update.
											// Example: with row 0 selected, a tap on row 2 shrinks
											// row 0, loads star 2's image into vote_web and
											// relabels the button; a second tap on row 2 changes
											// nothing else.
											row.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													
													StarInfo rowstar = (StarInfo) row.getTag();

													viewHolder.vote_xiaobg
															.setLayoutParams(relalplistimgbgbig);
													viewHolder.vote_img
															.setLayoutParams(relalplistimgbig);
													viewHolder.vote_num
															.setTextSize(12);
													curStar = rowstar;
													// Holders are compared by id, the row index, to tell
													// a new selection from a repeat tap.
													if (null!=preHolder&&preHolder.id!=viewHolder.id) {
														preHolder.vote_xiaobg.setLayoutParams(relalplistimgbgsmaill);
														preHolder.vote_img.setLayoutParams(relalplistimgsmaill);
														preHolder.vote_img.setTag(starInfo.getId()); // 给控件保存一个ID		
														preHolder.vote_num.setTextSize(10);
														
														HttpProtoHelper.loadImage(5, starInfo.getImage(),vote_web);
														if (curStar.getVote() != null
																&& curStar.getVote().equals("1")) {
															vote_btn.setText(getString(R.string.vote_str5)+votestar+getString(R.string.vote_str6));
															vote_btn.setEnabled(false);
															vote_btn.setBackgroundResource(R.drawable.gray_btn);
														} else {
															vote_btn.setText(getString(R.string.vote_str2)+curStar.getSe_name()+getString(R.string.vote_str3));
															vote_btn.setEnabled(true);
															vote_btn.setBackgroundResource(R.drawable.red_btn);
														}
													}
													preHolder = viewHolder;
												}
											});
											vote_list.addView(row);
										}
										 // After the loop the big image and vote button show the
										 // first star, matching the initial selection.
										 HttpProtoHelper.loadImage(5, curStar.getImage(),vote_web);
										
										if (curStar.getVote() != null
												&& curStar.getVote().equals("1")) {
											vote_btn.setText(getString(R.string.vote_str5)+votestar+getString(R.string.vote_str6));
											vote_btn.setEnabled(false);
											vote_btn.setBackgroundResource(R.drawable.gray_btn);
										} else {
											vote_btn.setText(getString(R.string.vote_str2)+curStar.getSe_name()+getString(R.string.vote_str3));
											vote_btn.setEnabled(true);
											vote_btn.setBackgroundResource(R.drawable.red_btn);
										}
									}
								} else {
									DialogUtil.showToast(VoteActivity.this,
											getString(R.string.error404));
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						DialogUtil.showToast(VoteActivity.this,
								getString(R.string.error405));
					}

				} else {
					DialogUtil.showToast(VoteActivity.this,
							getString(R.string.error405));
				}

			}

			// On a network failure the list is hidden and the loading panel is shown in its place.
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				votescroll.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				dismissProgress();
			}
		});
	}


	/**
	 * Sets the user's mobilePhone to the given number and, when the reply carries a non-empty
	 * attributes.obj, starts VoteStarTask.
	 */
	@SuppressLint("NewApi")
	private class ChangeUserTask extends
			AsyncTask<String, Void, String> {
		int errStringId = R.string.http_err_default;
		private String resutlStr = "";
		private String urlstr = "";

		/**
		 * Any exception leaves the response null, which onPostExecute reports as a failed vote.
		 */
		@Override
		protected String doInBackground(String... params) {
			String responese = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", userInfo.getId());
				map.put("mobilePhone", params[0]);
				map.put("changeName", "mobilePhone");
				responese = HttpProtoHelper.updateUserInfo(map);

			} catch (Exception e) {
			}
			return responese;
		}

		@Override
		protected void onPostExecute(String result) {
			String jsonResult = result;
			if (jsonResult == null) {
				DialogUtil.showToast(VoteActivity.this, "投票失败");
			} else {
				try {
					JSONObject json = new JSONObject(jsonResult);
					JSONObject jsonatt = new JSONObject(json
							.getString("attributes"));
					// A missing obj key throws JSONException, which lands in the failure toast
					// below.
					if (jsonatt.getString("obj") != null
							&& !jsonatt.getString("obj").equals("")) {
						taskList.add(new VoteStarTask().execute());
					} else {
						DialogUtil.showToast(VoteActivity.this, "投票失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtil.showToast(VoteActivity.this, "投票失败");
				}
				dismissProgress();
			}

		}
	}

	/**
	 * Asks the server whether an account with the given phone as user name exists; a reply of "1"
	 * starts ChangeUserTask with the same number.
	 */
	private class CheckPhoneTask extends
			AsyncTask<String, Void, String> {
		int errStringId = R.string.http_err_default;
		private String urlStr = "";
		private String mobilephone = "";

		/**
		 * The phone is kept in a field so onPostExecute can pass it on to ChangeUserTask.
		 */
		@Override
		protected String doInBackground(String... params) {
			mobilephone = params[0];
			String responese = null;
			try {
				urlStr = Constants.URL_USER_EXIST + "&userName="
						+ mobilephone;
				responese = HttpProtoHelper.checkMoblieIsExist(urlStr);

			} catch (HttpProtoHelper.HttpException e) {
				errStringId = e.getErrStrId();
			}
			return responese;
		}

		/**
		 * A null result means the request failed, and errStringId then holds either the default
		 * message or the one from HttpException.
		 */
		@Override
		protected void onPostExecute(String result) {
			dismissProgress();
			String jsonResult = result;
			if (jsonResult == null) {
				DialogUtil.showToast(VoteActivity.this,
						getString(errStringId));
			} else if (result.equals("1")) {
				taskList.add(new ChangeUserTask().execute(mobilephone));

			} else {
				DialogUtil.showToast(VoteActivity.this, "不存在这个账号");
			}

		}
	}

	/**
	 * Views of one list row plus its index, which serves as the identity check when switching the
	 * selection.
	 */
	class ViewHolder {
		int id;
		TextView vote_name;
		TextView vote_num;
		ImageView vote_img;
		LinearLayout vote_xiaobg;
	}

	/**
	 * Only the first back press finishes the screen; repeated key events go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
		protected void createProgress() {
			createProgress(false);
		}
		
		/**
		 * Back cancels only when canBack is true, and a touch outside always cancels.
		 */
		protected void createProgress(boolean canBack) {
			mProgressDialog = new CustomProgressDialog(this);
			mProgressDialog.setCancelable(canBack);
			mProgressDialog.setCanceledOnTouchOutside(true);
		}
	
		/**
		 * canBack is not applied here, so cancelability keeps the dialog default, and a touch
		 * outside does not cancel.
		 */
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
		 * An open dialog is dismissed first. An existing dialog is reused, so type and canBack
		 * matter only when the first one is created. An empty message string skips showing, and
		 * nothing is shown while isStop is true.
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
				if (!isStop) {
					mProgressDialog.show();
				}
			}
		}
		
	
		/**
		 * Safe to call repeatedly or before any dialog exists, since it only acts on a showing
		 * dialog.
		 */
		protected void dismissProgress() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
		
		protected void setProgressShowCallback(Runnable r) {
			if (mProgressDialog != null) {
				mProgressDialog.setShowTask(r);
			}
		}
		
		protected void setProgressDismissCallback(Runnable r) {
			if (mProgressDialog != null) {
				mProgressDialog.setDismissTask(r);
			}
		}
		
		/**
		 * Reports whether the progress dialog exists and is currently showing.
		 */
		public boolean isshow(){
			if(mProgressDialog!=null&&mProgressDialog.isShowing()){
				return true;
			}else{
				return false;
			}
		}
		/**
		 * Blocks showProgress from displaying the dialog while it is true.
		 */
		private boolean isStop = false;
		
		
		/**
		 * Sends the vote for curStar and, on success, rebuilds the screen so the counts and button
		 * state are reloaded.
		 */
		private class VoteStarTask extends
				AsyncTask<Void, Void, String> {
			private String resultStr = "";

			@Override
			protected String doInBackground(Void... params) {
				try {
					// curStar is read when the background work runs, so the star selected at that
					// moment is the one voted for.
					resultStr = HttpUtil.getRequest(Constants.URL_USER_VOTE
                            +"&voUser="
							+userInfo.getId() + "&voMId="
							+curStar.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return resultStr;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// If the request threw, resultStr is still "", which makes the JSONObject
				// constructor throw and leads to the error405 toast.
				try {
					JSONObject json = new JSONObject(result);
					JSONObject jsonattr = json.getJSONObject("attributes");
					// An empty attributes object is also treated as success; otherwise "200" means
					// success, "404" means already voted, and anything else means failure.
					if (!json.getString("attributes").equals("{}")) {
						if (jsonattr.has("returnCode")
								&& jsonattr.getString("returnCode").equals("200")) {
							// Rows are cleared and the layout is set again before setData, which
							// fetches the list anew and shows its own progress dialog.
							vote_list.removeAllViews();
							setContentView(R.layout.activity_vote);
							votestar=null;
							setData();
							DialogUtil.showToast(VoteActivity.this, "投票成功");
						} else if (jsonattr.has("returnCode")
								&& jsonattr.getString("returnCode").equals("404")) {
							DialogUtil.showToast(VoteActivity.this,
									"您已经投过票了");
							dismissProgress();
						} else {
							DialogUtil
									.showToast(VoteActivity.this, "投票失败");
							dismissProgress();
						}
					} else {
						setContentView(R.layout.activity_vote);
						votestar=null;
						setData();
						DialogUtil.showToast(VoteActivity.this, "投票成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtil.showToast(VoteActivity.this,
							getString(R.string.error405));
					dismissProgress();
				}
			}
		}
}
