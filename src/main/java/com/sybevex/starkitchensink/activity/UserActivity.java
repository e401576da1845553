/*
 * Shows the signed-in user's profile screen: it loads the stored user, fetches fresh profile data
 * and an update-state summary over HTTP, and turns that summary into red-dot badges on three menu
 * rows and on the last tab of TableHostActivity's tab host. Badge flags are kept as "0"/"1"
 * strings in the "upapp" SharedPreferences; the update request writes flags and a new "letterdate"
 * there, then rereads them to set badge visibility. onCreate builds the views and runs initData
 * once. Resuming after a pause either reloads everything, when Constants.usersetrefresh is set, or
 * only polls the badges again. The activity also owns its progress-dialog helpers, and a back
 * press offers an exit confirmation that shuts the whole app down.
 */
package com.sybevex.starkitchensink.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.ActivityCollector;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.PublicUtil;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.vo.ImgInfo;
import com.sybevex.starkitchensink.vo.UserInfo;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends BaseActivity{
	private ImageView addRight;
	/**
	 * Static, so these hold the badge views of the most recently created instance; initView hides
	 * all three and getUserUploadData decides which to show.
	 */
	public static ImageView tryst_news,dynamic_news,letter_news;
	private TextView titletv;
	private ImageView userimg;
	private TextView username;
	private RelativeLayout lv_user,lv_dynamic,lv_tryst,lv_letter,lv_store,lv_friends,lv_set,lv_member,lv_gift,lv_game;
	/**
	 * Read from PersistHelper in onCreate and replaced after each successful getUserData; while it
	 * is null, initData and onResume start no network requests.
	 */
	private UserInfo userInfo = null;
	
	private ScrollView user_scroll;
	private RelativeLayout loading;
	private Button wifibtn;
	
	/**
	 * Set to 1 in onPause and cleared in onResume, so the refresh logic in onResume runs only when
	 * returning to this screen, not on the first resume after onCreate.
	 */
	private int pause=0;
	/**
	 * Raw integers from the last update-state response; only their effect on the stored preference
	 * flags reaches the badges.
	 */
	private int isChat=0;//是否有新私信
	private int isMeet=0;//是否有新约会(自己/别人)
	private int isBmMeet=0;//是否有新成功报名
	private int isPro=0;//是否有是否创下新作品
	private int isEv=0;//是否有是否创下新活动
	private int isCB=0;//是否有是否有作品获奖
	private int isNewMeet=0;//是否有新约会报名
	
	/**
	 * String copies of the "upapp" flags; "1" shows a badge and any other value hides it.
	 */
	private String spisChat = "0";
	private String spisMeet = "0";
	private String spisBmMeet = "0";
	private String spisStar = "0";
	/**
	 * Static handle to the "upapp" preference file, assigned in onCreate; initData, onResume and
	 * getUserUploadData all read it.
	 */
	private static SharedPreferences upappPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo = PersistHelper.readUserInfo(UserActivity.this);
		/**
		 * 更新内容
		 */
		upappPreferences = getSharedPreferences("upapp", 0);
		pause=0;
		// Must come after upappPreferences is assigned, because setData ends in initData, which
		// reads the preferences.
		setData();
	}
	
	@Override  
    protected void onResume() {  
        super.onResume();  
        if(pause==1){
        	pause=0;
        	// A set usersetrefresh flag asks for a full reload of profile and badges; it is
        	// cleared here so the reload happens once.
        	if(Constants.usersetrefresh){
        		Constants.usersetrefresh=false;
        		initData();
        	}else{
        		// Without that flag only the badge flags are reread and the update-state request
        		// is repeated; the profile itself is not fetched again.
        		spisChat = upappPreferences.getString("isChat", "0");//是否有新私信
        		spisMeet = upappPreferences.getString("isMeet", "0");//是否有新约会(自己/别人)
        		spisBmMeet = upappPreferences.getString("isBmMeet", "0");//是否有新成功报名
        		spisStar = upappPreferences.getString("isStar", "0");//是否有是否创下新作品获得评赞或评论
        		if (userInfo != null) {
        			showProgress(R.string.loading_text);
        			getUserUploadData();//更新小红点
        		}
        	}
        }
    }  
	
	@Override
	protected void onPause() {
		super.onPause();
		pause=1;
	}
	
	/**
	 * The layout has to be set before initView looks views up, and views must exist before
	 * listeners are attached and data callbacks update them.
	 */
	public void setData() {
		setContentView(R.layout.activity_user);
		initView();
		initListener();
		initData();
	}
	
	public void initView(){
		userimg=(ImageView)findViewById(R.id.user_img);
		username=(TextView)findViewById(R.id.user_name);
		lv_user=(RelativeLayout)findViewById(R.id.lv_user);
		lv_dynamic=(RelativeLayout)findViewById(R.id.lv_dynamic);//最新动态
		lv_tryst=(RelativeLayout)findViewById(R.id.lv_tryst);//约会邀请
		lv_letter=(RelativeLayout)findViewById(R.id.lv_letter);//最新私信
		lv_store=(RelativeLayout)findViewById(R.id.lv_store);
		lv_set=(RelativeLayout)findViewById(R.id.lv_set);//设置
		lv_member=(RelativeLayout)findViewById(R.id.lv_member);//会员中心
		lv_gift=(RelativeLayout)findViewById(R.id.lv_gift);//我的礼物
		lv_game=(RelativeLayout)findViewById(R.id.lv_game);//游戏中心
		lv_friends=(RelativeLayout)findViewById(R.id.lv_friends);
		titletv = (TextView) findViewById(R.id.titletv);
		titletv.setText(getString(R.string.bottom_str4));
		addRight = (ImageView) findViewById(R.id.rightbtn);
		addRight.setBackgroundResource(R.drawable.photo_btn);
		addRight.setVisibility(View.VISIBLE);
		user_scroll=(ScrollView)findViewById(R.id.user_scroll);
		wifibtn=(Button)findViewById(R.id.wifibtn);
		loading=(RelativeLayout)findViewById(R.id.loadingpage);
		tryst_news=(ImageView)findViewById(R.id.tryst_news);
		letter_news=(ImageView)findViewById(R.id.letter_news);
		dynamic_news=(ImageView)findViewById(R.id.dynamic_news);		
		// All three badges start hidden until an update-state response says otherwise.
		dynamic_news.setVisibility(View.GONE);
		tryst_news.setVisibility(View.GONE);
		letter_news.setVisibility(View.GONE);		
	}
	
	/**
	 * Reads the badge flags, then, only with a stored user, shows one loading dialog and starts
	 * two independent requests; each callback dismisses that shared dialog, so whichever finishes
	 * first hides it.
	 */
	public void initData(){
		spisChat = upappPreferences.getString("isChat", "0");
		spisMeet = upappPreferences.getString("isMeet", "0");
		spisBmMeet = upappPreferences.getString("isBmMeet", "0");
		spisStar = upappPreferences.getString("isStar", "0");
		
		if (userInfo != null) {
			showProgress(R.string.loading_text);
			getUserData();
			getUserUploadData();//更新小红点
		}
	}
	
	public void initListener(){
		lv_user.setOnClickListener(myClickListener);
		lv_dynamic.setOnClickListener(myClickListener);
		lv_tryst.setOnClickListener(myClickListener);
		lv_letter.setOnClickListener(myClickListener);
		lv_store.setOnClickListener(myClickListener);
		lv_set.setOnClickListener(myClickListener);
		lv_friends.setOnClickListener(myClickListener);
		lv_member.setOnClickListener(myClickListener);
		lv_gift.setOnClickListener(myClickListener);
		lv_game.setOnClickListener(myClickListener);
		addRight.setOnClickListener(myClickListener);
		wifibtn.setOnClickListener(myClickListener);
	}
	
	/**
	 * One listener serves every row; only the profile and follow-list screens receive the current
	 * userInfo, and the member, gift and game rows just show a toast.
	 */
	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lv_user:
				Intent msgintent=new Intent();
				msgintent.putExtra("userinfo", userInfo);
				msgintent.setClass(UserActivity.this, UserMsgActivity.class);
				UserActivity.this.startActivity(msgintent);
				break;
			case R.id.lv_dynamic:
				Intent dyintent=new Intent();
				dyintent.setClass(UserActivity.this, StarCircleActivity.class);
				UserActivity.this.startActivity(dyintent);
				break;
			case R.id.lv_tryst:
				Intent tryintent=new Intent();
				tryintent.setClass(UserActivity.this, AppointmentActivity.class);
				UserActivity.this.startActivity(tryintent);
				break;
			case R.id.lv_letter:
				Intent letintent=new Intent();
				letintent.setClass(UserActivity.this, ConversationListActivity.class);
				UserActivity.this.startActivity(letintent);
				break;
			case R.id.lv_store:
				Intent storeintent=new Intent();
				storeintent.setClass(UserActivity.this, UserStoreActivity.class);
				UserActivity.this.startActivity(storeintent);
				break;
			case R.id.lv_friends:
				Intent friendintent=new Intent();
				// The fans/follow screen is opened with the "follow" tag together with the user.
				friendintent.putExtra("tag", "follow");
				friendintent.putExtra("userinfo", userInfo);
				friendintent.setClass(UserActivity.this, UserFansAndFollowActivity.class);
				UserActivity.this.startActivity(friendintent);
				break;
			case R.id.lv_member:
				DialogUtil.showToast(UserActivity.this,getString(R.string.set_str14));
				break;
			case R.id.lv_gift:
				DialogUtil.showToast(UserActivity.this,getString(R.string.set_str14));
				break;
			case R.id.lv_game:
				DialogUtil.showToast(UserActivity.this,getString(R.string.set_str14));
				break;
			case R.id.lv_set:
				Intent setintent=new Intent();
				setintent.setClass(UserActivity.this, SettingActivity.class);
				UserActivity.this.startActivity(setintent);
				break;
			// The retry button on the loading page reruns initData, which repeats both requests.
			case R.id.wifibtn:
				initData();
				break;
			case R.id.rightbtn:
				showDialog();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Opens the upload chooser sized from the screen width alone: on a 1080 px wide display it is
	 * 756 px wide and 648 px tall.
	 */
	public void showDialog(){
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_uploaddata_dialog, null);
		final Dialog selectorDialog = new Dialog(this, R.style.fabuDialog);
		selectorDialog.setContentView(view);
		selectorDialog.show();
		selectorDialog.setCanceledOnTouchOutside(true);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = selectorDialog.getWindow()
				.getAttributes();
		lp.width = (int) (display.getWidth() * 0.7); // 设置宽度
		lp.height = (int) (display.getWidth() * 0.6); // 设置高度
		lp.alpha = 1.0f; // 设置本身透明度
		// The size is set after show() and written back with setAttributes so it applies to the
		// shown window.
		selectorDialog.getWindow().setAttributes(lp);
		final Button addworks = (Button) view.findViewById(R.id.addtheme);
		final Button addmenu = (Button) view.findViewById(R.id.addstar);
		final Button cancle = (Button) view.findViewById(R.id.cancle);
		
		addworks.setText(getString(R.string.addworksstr));
		addmenu.setText(getString(R.string.addmenusstr));
		
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectorDialog.cancel();
			}
		});
		
		addworks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectorDialog.cancel();
				// Resets the shared upload state (image count, current image and image list) so
				// the works upload screen starts empty.
				Constants.moreImgNum = 0;
				PublicUtil.curImgInfo = new ImgInfo();
				Constants.moreImgInfoList = new ArrayList<ImgInfo>();
				Intent addintent=new Intent();
				addintent.putExtra("type", "works");//标记添加作品
				addintent.setClass(UserActivity.this, UploadWorksActivity.class);
				UserActivity.this.startActivity(addintent);
			}
		});
		addmenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectorDialog.cancel();
				Intent addintent=new Intent();
				addintent.setClass(UserActivity.this, UploadMenusActivity.class);
				UserActivity.this.startActivity(addintent);
			}
		});		
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// An exception while restoring view state is swallowed, so the views stay as setData built
		// them instead of the exception propagating.
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Fetches the profile and merges it into a fresh UserInfo: the id is carried over, the "user"
	 * object is decoded, and each count field is set only when its key is present. The URL is
	 * built only when getUserTag() is 1; for any other tag an empty URL is requested.
	 */
	public void getUserData() {
	    String userUrl = "";
	    if (userInfo.getUserTag() == 1) {
	    	userUrl = Constants.URL_USER_GET + "&id=" + userInfo.getId();
	    }
	    MyApplication.client.get(userUrl, new AsyncHttpResponseHandler() {
	      @Override
	      	public void onSuccess(String response) {
	        	// A null or empty body shows the error toast and leaves the scroll view and
	        	// loading page as they were.
	        	if (response != null && !response.equals("")) {
					try {
						JSONObject json = new JSONObject(response);
						UserInfo userInfoTask = new UserInfo();
						if (userInfo.getUserTag() == 1) {
							userInfoTask.setId(userInfo.getId());
						}
						if (json.has("attributes")) {
							JSONObject jsonresult = new JSONObject(
									json.getString("attributes"));
							userInfoTask.jsonDecoder(jsonresult
									.getJSONObject("user"));
							if (jsonresult.has("scCount")) {
								userInfoTask.setScCount(jsonresult
										.getString("scCount"));
							}
							if (jsonresult.has("fsCount")) {
								userInfoTask.setFsCount(jsonresult
										.getString("fsCount"));
							}
							if (jsonresult.has("gzCount")) {
								userInfoTask.setGzCount(jsonresult
										.getString("gzCount"));
							}
							if (jsonresult.has("zpCount")) {
								userInfoTask.setZpCount(jsonresult
										.getString("zpCount"));
							}
							if (jsonresult.has("dzCount")) {
								userInfoTask.setDzCount(jsonresult
										.getString("dzCount"));
							}
							if (jsonresult.has("pmCount")) {
								userInfoTask.setPmCount(jsonresult
										.getString("pmCount"));
							}
							if (jsonresult.has("isat")) {
								userInfoTask.setIsat(jsonresult
										.getString("isat"));
							}
							if (jsonresult.has("isap")) {
								userInfoTask
										.setIsap(jsonresult.getString("isap"));
							}
						}
						// The profile is shown only after a successful parse; a JSONException
						// shows the loading page instead, whose button retries.
						user_scroll.setVisibility(View.VISIBLE);
						loading.setVisibility(View.GONE);
						// The merged user is saved and then read back, so userInfo always matches
						// what PersistHelper stores.
						PersistHelper.saveUserInfo(UserActivity.this,
								userInfoTask);
						userInfo = PersistHelper
								.readUserInfo(getApplicationContext());
						HttpProtoHelper.loadImage(1,
								userInfo.getSignatureFile(), userimg);
						username.setText(userInfo.getNickName());
					} catch (JSONException e) {
						e.printStackTrace();
						user_scroll.setVisibility(View.GONE);
						loading.setVisibility(View.VISIBLE);
					}
				} else {
					DialogUtil.showToast(UserActivity.this,getString(R.string.error405));
				}
	        	// Runs after both the parse and the empty-body branches, so the dialog is hidden
	        	// on every successful response.
	        	dismissProgress();
	      }
	      @Override
	      public void onFailure(Throwable throwable, String content) {
	    	  super.onFailure(throwable, content);
	    	  // A network failure switches to the loading page so the user can retry.
	    	  user_scroll.setVisibility(View.GONE);
	    	  loading.setVisibility(View.VISIBLE);
	    	  dismissProgress();
	      }
	    });
	}
	
	/**
	 * Asks the server what changed since the stored "letterdate" and records badge flags. The date
	 * is URL-encoded because it holds a space and colons: the space becomes + and each colon %3A.
	 */
	public void getUserUploadData() {
		String letterdate = upappPreferences.getString("letterdate", "");
		// With no stored date the current time is used, so the first query only covers changes
		// from that moment on.
		if(letterdate==null||letterdate.equals("")){
			//从来不登录的用户，第一次登陆给一个初使时间进查询
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间         
			letterdate= formatter.format(curDate);
		}
		Log.e("devtag", "==="+letterdate);
		letterdate=URLEncoder.encode(letterdate);
	    String userUrl = "";
	    if (userInfo.getUserTag() == 1) {
	    	userUrl = Constants.URL_USER_UPDATASTATE + "&createU=" + userInfo.getId()+"&createDt="+letterdate;
	    }
	    Log.e("devtag", "==="+userUrl+"====");
	    MyApplication.client.get(userUrl, new AsyncHttpResponseHandler() {
	      @Override
	      	public void onSuccess(String response) {
	        	if (response != null && !response.equals("")) {
					// Here the dialog is dismissed before parsing, whereas getUserData dismisses
					// it after updating the views.
					dismissProgress();
					try {
						JSONObject json = new JSONObject(response);
						if (json.has("attributes")) {
							JSONObject jsonattr = json.getJSONObject("attributes");
		               		// Flags are written only when returnCode contains "200"; any other
		               		// code leaves the preferences and badges unchanged.
		               		if(jsonattr.getString("returnCode").contains("200")){
		               			SharedPreferences.Editor editor = upappPreferences.edit();
		               			// This method never clears a flag: a 0 in the response keeps an
		               			// earlier "1", so badges only ever turn on here.
		               			if (jsonattr.has("isChat")) {
									isChat = jsonattr.getInt("isChat");
									// isChat counts as new for any positive value, while the other
									// fields must equal exactly 1; for example isChat 3 sets its
									// flag but isMeet 3 does not.
									if(isChat>0){
										editor.putString("isChat", "1");
									}
								}
		               			if (jsonattr.has("isMeet")) {
		               				isMeet = jsonattr.getInt("isMeet");
		               				if (isMeet==1) {
		               					editor.putString("isMeet", ""+isMeet);
									}
		               			}
		               			if (jsonattr.has("isBmMeet")) {
		               				isBmMeet = jsonattr.getInt("isBmMeet");
		               				if (isBmMeet==1) {
		               					editor.putString("isBmMeet", ""+isBmMeet);
									}
		               			}
		               			// isPro, isEv, isCB and isNewMeet all feed the single "isStar"
		               			// flag, so any one of them equal to 1 shows the dynamic badge.
		               			if (jsonattr.has("isPro")) {
		               				isPro = jsonattr.getInt("isPro");
		               				if (isPro==1) {
		               					editor.putString("isStar", ""+isPro);
									}
		               			}
		               			if (jsonattr.has("isEv")) {
		               				isEv = jsonattr.getInt("isEv");
		               				if (isEv==1) {
		               					editor.putString("isStar", ""+isEv);
									}
		               			}
		               			if (jsonattr.has("isCB")) {
		               				isCB = jsonattr.getInt("isCB");
		               				if (isCB==1) {
		               					editor.putString("isStar", ""+isCB);
									}
		               			}
		               			if (jsonattr.has("isNewMeet")) {
		               				isNewMeet = jsonattr.getInt("isNewMeet");
		               				if (isNewMeet==1) {
		               					editor.putString("isStar", ""+isNewMeet);
									}
		               			}
		               			// The server's nowDate becomes the start of the next query, so
		               			// each poll reports only changes since the last one that returned
		               			// a date.
		               			if (jsonattr.has("nowDate")) {
		               				editor.putString("letterdate", jsonattr.getString("nowDate"));
		               			}
		               			// commit applies the edits before the flags are reread below.
		               			editor.commit();
		               			spisChat = upappPreferences.getString("isChat", "0");
		               			spisMeet = upappPreferences.getString("isMeet", "0");
		               			spisBmMeet = upappPreferences.getString("isBmMeet", "0");
		               			spisStar = upappPreferences.getString("isStar", "0");
		               			if(spisChat.equals("1")){
		            				letter_news.setVisibility(View.VISIBLE);
		            			}else{
		            				letter_news.setVisibility(View.GONE);
		            			}
		            			// The tryst badge combines two flags: either a new meet or a new
		            			// successful sign-up shows it.
		            			if(spisMeet.equals("1")||spisBmMeet.equals("1")){
		            				tryst_news.setVisibility(View.VISIBLE);
		            			}else{
		            				tryst_news.setVisibility(View.GONE);
		            			}
		            			if(spisStar.equals("1")){
		            				dynamic_news.setVisibility(View.VISIBLE);
		            			}else{
		            				dynamic_news.setVisibility(View.GONE);
		            			}
		            			// The last tab of the static TableHostActivity.tabHost carries the
		            			// overall user badge, so this step needs that tab host to exist;
		            			// it shows when any of the four flags is "1".
		            			View view = TableHostActivity.tabHost.getTabWidget().getChildAt(TableHostActivity.tabHost.getTabWidget().getChildCount()-1);
		            			ImageView userchange = (ImageView) view.findViewById(R.id.userchange);
		            			if(spisChat.equals("1")||spisMeet.equals("1")||spisBmMeet.equals("1")||spisStar.equals("1")){
		            				userchange.setVisibility(View.VISIBLE);
		            			}else{
		            				userchange.setVisibility(View.GONE);
		            			}
		               		}
		            	}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	        	}else{
					dismissProgress();
					DialogUtil.showToast(UserActivity.this,getString(R.string.error405));
				}
	      	}
	      
		      @Override
		      public void onFailure(Throwable throwable, String content) {
		    	  super.onFailure(throwable, content);
		    	  dismissProgress();
		      }
	    });
	}

	/**
	 * A first back press (repeat count 0) is always consumed: a user with tag 1 gets an exit
	 * confirmation and anyone else gets no reaction. Held-key repeats and all other keys go to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(userInfo!=null&&userInfo.getUserTag() == 1) {
				// The returned list holds the dialog at index 0 and the cancel and confirm views
				// at 1 and 2, as the casts below use it.
				final List<Object> list = DialogUtil.showTwoButtonDialog(UserActivity.this, R.string.exit_title, R.string.cancle, R.string.sure);
				((View) list.get(1))/*取消*/.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((AlertDialog)list.get(0)).cancel();
					}
				});
				((View) list.get(2))/*确定*/.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((AlertDialog)list.get(0)).cancel();
						// Confirming stops the location client, finishes every collected activity,
						// calls MyApplication.exit and then ends the process.
						MyApplication.mLocationClient.stop();
						ActivityCollector.finishAll();
						MyApplication.exit();
						System.exit(0);
					}
				});
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * One dialog instance, created on the first showProgress and reused by later calls.
	 */
	protected CustomProgressDialog mProgressDialog;

	protected void createProgress() {
		createProgress(false);
	}

	/**
	 * canBack decides whether the back key cancels the dialog; a touch outside always cancels it.
	 */
	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Unlike createProgress, touches outside do not cancel this dialog.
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
	 * Any showing dialog is dismissed first. type and canBack matter only when the dialog is first
	 * created; later calls reuse it, so new values have no effect. The dialog is shown only for a
	 * non-empty message and while isStop is false.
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
	 * Does nothing when no dialog exists or it is already hidden, so both request callbacks can
	 * call it without checking.
	 */
	protected void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Callbacks are attached only if the dialog already exists; before the first showProgress they
	 * are dropped.
	 */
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

	private boolean isStop = false;

	public boolean isshow() {
		return mProgressDialog != null && mProgressDialog.isShowing();
	}
}
