/*
 * Runs the home screen. On creation it starts the push agent and analytics and registers a
 * broadcast receiver; setData then inflates the layout, sizes views from the screen width, and
 * fires asynchronous requests whose callbacks inflate rows into the banner, star-plan, show, star
 * and works sections. Login state comes from PersistHelper and is checked again in onResume, where
 * static flags on Constants decide which sections reload when the user comes back to this screen.
 * A version check, run at most about once a day, can download a new package on a worker thread and
 * hands it to the installer only after its package name and signatures match the running app. One
 * shared progress dialog is shown before the first requests and closed by whichever callback
 * reaches dismissProgress first.
 */
package com.sybevex.starkitchensink.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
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
import com.sybevex.starkitchensink.view.BitmapCache;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.view.Kanner;
import com.sybevex.starkitchensink.view.ScrollViewExtend;
import com.sybevex.starkitchensink.view.roundimageview.RoundedImageView;
import com.sybevex.starkitchensink.vo.AdvertInfo;
import com.sybevex.starkitchensink.vo.CookBookInfo;
import com.sybevex.starkitchensink.vo.CookBookListRep;
import com.sybevex.starkitchensink.vo.ImgInfo;
import com.sybevex.starkitchensink.vo.PartyInfo;
import com.sybevex.starkitchensink.vo.TopicInfo;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.sybevex.starkitchensink.vo.WorksInfo;
import com.sybevex.starkitchensink.volley.VolleyFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	/**
	 * Screen width in pixels, set in setData before initParams runs. Every layout size below and
	 * the PublicUtil layout helpers are computed from it. Because it is static, it keeps the last
	 * value written by any instance.
	 */
	public static int deviceWidth; // 屏幕的宽度
	/**
	 * Re-entry guard for myClickListener. It is cleared while a click's switch runs and set back
	 * to true only after the switch completes normally.
	 */
	private boolean tag = true;

	private ImageButton searchbtn = null;
	private ImageButton photobtn = null;
	private TextView titletv = null; // 表头

	public LinearLayout userlv; // 登录后用户界面
	private LinearLayout nouserlv; // 登录虚图层

	/**
	 * Built in the update dialog's confirm handler, shown by downFile, then advanced and cancelled
	 * from downloadApkThread.
	 */
	private ProgressDialog pBar;
	private int verCode;
	/**
	 * Filled from the version reply. strApkUrl is the download address, appVersion is the server
	 * version code that is compared with verCode, and versionname is the text shown in the update
	 * dialog.
	 */
	private String strApkUrl = "";
	private int appVersion = 0;
	private String versionname = ""; // 更新软件的版本名称
	/**
	 * Stop flag for downloadApkThread. It is reset to false before each download, tested after
	 * every chunk written, and set to true by the thread itself when the stream ends.
	 */
	private boolean cancelUpdate = false;
	/**
	 * Download folder built once at construction from the external storage root. The package is
	 * written as starkitchen.apk inside it and read back from the same path by update.
	 */
	private String sdpath = Environment.getExternalStorageDirectory() + "/download";
	private int progress;
	/**
	 * Holds one long under the key upapp: the time in milliseconds of the last version check, read
	 * and rewritten by getVersonData.
	 */
	private static SharedPreferences upappPreferences;

	/**
	 * Holds the province, city, district, latitude and lontitude strings that setUserAddress
	 * sends. Each defaults to an empty string when missing.
	 */
	private SharedPreferences areaPreferences;
	/**
	 * Cached copy of the stored user, read again in setData and onResume and replaced by
	 * getUserData. The login checks in myClickListener test this copy, not the stored one.
	 */
	private UserInfo userInfo;
	protected CustomProgressDialog mProgressDialog;
	private Context mContext;

	/**
	 * Read only by showProgress; while it is true the dialog receives its message but is not
	 * shown.
	 */
	private boolean isStop = false;

	private Kanner advertLv = null;
	/**
	 * Replaced by a new list on each banner reply and handed whole to advertLv.
	 */
	private List<AdvertInfo> advertList = null;

	private ImageView popularworksLeft = null; // 热门作品
	private ImageView popularworksRight = null; // 热门作品
	private ImageView newworksLeft = null; // 最新作品
	private ImageView newworksRight = null; // 最新作品
	private ImageView popularstarLeft = null; // 大厨明星
	private ImageView popularstarRight = null; // 大厨明星
	private ImageView newstarLeft = null; // 新晋明星
	private ImageView newstarRight = null; // 新晋明星
	private Button voteBtn; // 投票按钮
	private Button registBtn; // 我要报名
	private TextView newworksmore; // 更多
	private TextView popularworksmore; // 更多
	private ImageView mStarMenuIv; // 明星菜单
	private ImageView mStarMenuBgblackIv; // 明星菜单
	private RoundedImageView mStarmPortraitIv; // 菜单上的圆角头像
	private TextView mStarmMenuTitleTv, mStarmMenuAuthorTv, mStarClassTv; // 菜单上的标题和作者

	private TextView newstarmore; // 更多
	private TextView popularstarmore; // 更多
	private ScrollViewExtend maincontent;
	private RelativeLayout loading; // 网络未加载界面
	private Button wifibtn;
	private ImageView chowhoundright = null;

	private RelativeLayout chowhoundrl;

	private ImageView userImage = null;
	private TextView userName = null;
	private TextView userWorknum = null;
	private TextView userFansnum = null;
	private TextView userComprenum = null;
	private Button userVote = null;
	private Button userRegist = null;

	private LinearLayout popularworks_list; // 热门作品
	private LinearLayout popularstar_list; // 大厨明星
	private LinearLayout newworks_list; // 最新作品
	private LinearLayout newstar_list; // 新晋明星
	private LinearLayout mainshow_list;
	private LinearLayout chowhound_themelist;

	private LayoutInflater myInflater;

	private RelativeLayout mStarClassRl;

	/**
	 * Page name passed to MobclickAgent.onPageStart and onPageEnd, which pairs the manual page
	 * timing in onResume and onPause.
	 */
	private final String mPageName = "MainActivity";
	/**
	 * Set to 1 in onPause and tested in onResume. The reload logic there therefore runs only when
	 * returning to this screen, not on the first onResume after onCreate, where setData has
	 * already loaded everything.
	 */
	private int pause = 0;

	/**
	 * Each of these LayoutParams objects is built once in initParams and the same instance is
	 * given to several views. For example, relalpworksLeft goes to both popularworksLeft and
	 * newworksLeft, and relalpworks goes to every works row. Changing a field on one object
	 * changes the layout of all views that share it.
	 */
	public LinearLayout.LayoutParams relalpstarrefreshlv; // 大厨分类的大小
	public RelativeLayout.LayoutParams relalpchowRight; // 吃货线下线大小

	public LinearLayout.LayoutParams relalpAdvert; // 广告头条大小
	public RelativeLayout.LayoutParams relalpworks; // 作品的大小
	public RelativeLayout.LayoutParams relalpworkstou; // 大厨的头像大小
	public RelativeLayout.LayoutParams relalpworksnamewidth; // 作品的宽度
	public RelativeLayout.LayoutParams relalpworkstxtwidth;
	public RelativeLayout.LayoutParams relalppopularnamewidth;
	public RelativeLayout.LayoutParams relalppopulartxtwidth;
	public RelativeLayout.LayoutParams relalpworksLeft; // 作品的图片
	public RelativeLayout.LayoutParams relalpworksRight; // 作品的图片
	public RelativeLayout.LayoutParams relalppeopleRight; // 明星的图片
	public RelativeLayout.LayoutParams relalppeopleLeft; // 明星的图片

	/**
	 * Party records collected by getChowhound. initData, and onResume when Constants.mainrefresh
	 * is set, replace it with a new empty list and clear chowhound_themelist at the same time.
	 */
	private ArrayList<PartyInfo> themeArray = null;

	private RelativeLayout star_refresh;

	/**
	 * Starts the push agent, keeps it in the static Constants.mPushAgent, and passes
	 * mRegisterCallback to enable. MobclickAgent is configured so page timing is tracked by hand
	 * through mPageName rather than per activity. Both preference files must be opened before
	 * setData, because setData reaches getVersonData and setUserAddress, which read them. The
	 * receiver registered here for the two action strings is unregistered in onDestroy, so the two
	 * calls must stay paired.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.mPushAgent = PushAgent.getInstance(this);
		Constants.mPushAgent.onAppStart();
		Constants.mPushAgent.enable(mRegisterCallback);
		mContext = this;
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false); // 禁止默认的页面统计方式，这样将不会再自动统计Activity；
		MobclickAgent.updateOnlineConfig(this); // 更新在线参数
		pause = 0;
		upappPreferences = getSharedPreferences("upapp", Context.MODE_PRIVATE);
		areaPreferences = getSharedPreferences("area", Context.MODE_PRIVATE);
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
		setData();
	}

	/**
	 * Receiver for the two actions registered in onCreate. onReceive reads the intent's action and
	 * takes no further step.
	 */
	public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
		}

	}

	private SDKReceiver mReceiver;

	@Override
	protected void onDestroy() {
		// The base teardown runs first, then the receiver from onCreate is unregistered. Android
		// throws IllegalArgumentException when unregistering a receiver that was never registered,
		// so this must stay matched with onCreate.
		super.onDestroy();
		// 取消注册SDK广播
		unregisterReceiver(mReceiver);
	}

	/**
	 * Reads the stored user on every resume, but acts on it only after a pause. When nobody is
	 * logged in, or when Constants.mainrefresh is set, both user panels are hidden. A full refresh
	 * reloads the theme data and the star and works sections, while the banner, star plan and show
	 * sections keep what they had.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(mContext); // 统计时长
		userInfo = PersistHelper.readUserInfo(this);
		if (pause == 1) {
			pause = 0;
			// Logged-out test used throughout this class: no stored user, or a stored user whose
			// id is null or empty.
			if ((userInfo == null) || ((userInfo != null) && ((userInfo.getId() == null) || (userInfo.getId().equals(""))))) {
				userlv.setVisibility(View.GONE);
				nouserlv.setVisibility(View.GONE);
			} else {
				if (Constants.mainrefresh) {
					userlv.setVisibility(View.GONE);
					nouserlv.setVisibility(View.GONE);
				}
			}

			// Tested before mainrefresh is cleared below. workchangerefresh is therefore consumed,
			// and only the two works sections reload, only when no full refresh is pending; during
			// a full refresh it stays set for a later resume.
			if (!Constants.mainrefresh) {
				if (Constants.workchangerefresh) {
					Constants.workchangerefresh = false;
					getPopularWorks();
					getNewWorks();
				}
			}

			if (Constants.mainrefresh) {
				Constants.mainrefresh = false;
				themeArray = new ArrayList<PartyInfo>();
				themeArray.clear();
				chowhound_themelist.removeAllViews();
				getPopularStar();
				getNewStar();
				getPopularWorks();
				getNewWorks();
			}
		}
	}

	/**
	 * Marks the pause for onResume and ends the manual page timing begun there.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); // 统计页面
		MobclickAgent.onPause(mContext); // 统计时长
		pause = 1;
	}

	/*
	 * 初始化数据
	 */
	public void setData() {
		// Inflates the whole layout again, so a second call, as from the wifibtn click, replaces
		// every view reference and fetches all data again. The order below is required:
		// deviceWidth must be set before initParams sizes anything, initParams must run before
		// initView applies those sizes, and initView must run before initData and initListener
		// touch the views.
		setContentView(R.layout.activity_main);

		myInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		deviceWidth = this.getResources().getDisplayMetrics().widthPixels;

		userInfo = PersistHelper.readUserInfo(this);

		initParams();
		initView();
		initData();
		initListener();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Any exception thrown while the framework restores view state is swallowed, leaving the
		// views as setData built them.
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {

		}

	}

	/*
	 * 初始化位置参数
	 */
	public void initParams() {

		// All sizes are integer fractions of deviceWidth, multiplied before dividing so truncation
		// happens only once. On a 1080-pixel screen the banner is 1080 by 506, from 32400/64
		// truncated.
		relalpAdvert = new LinearLayout.LayoutParams(deviceWidth, deviceWidth * 30 / 64);

		// Works thumbnails are square: 1080*19/90 = 228 pixels on a 1080-pixel screen.
		// relalpworkstou gives 213 pixels for star portraits, and the name and text columns below
		// are 207 wide.
		relalpworks = new RelativeLayout.LayoutParams(deviceWidth * 19 / 90, deviceWidth * 19 / 90);
		relalpworkstou = new RelativeLayout.LayoutParams(deviceWidth * 71 / 360, deviceWidth * 71 / 360);
		relalpworksnamewidth = new RelativeLayout.LayoutParams(deviceWidth * 69 / 360, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The name sits below the element with id webimg, with a gap of deviceWidth/36, which is
		// 30 pixels at 1080. The text under it uses deviceWidth/240, which truncates 4.5 to 4.
		relalpworksnamewidth.topMargin = deviceWidth / 36;
		relalpworksnamewidth.addRule(RelativeLayout.BELOW, R.id.webimg);
		relalpworksnamewidth.addRule(RelativeLayout.CENTER_IN_PARENT);
		relalpworkstxtwidth = new RelativeLayout.LayoutParams(deviceWidth * 69 / 360, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relalpworkstxtwidth.topMargin = deviceWidth / 240;
		relalpworkstxtwidth.addRule(RelativeLayout.BELOW, R.id.webname);
		relalpworkstxtwidth.addRule(RelativeLayout.CENTER_IN_PARENT);

		// Same sizes as the works name and text params but without CENTER_IN_PARENT. The star rows
		// use these.
		relalppopularnamewidth = new RelativeLayout.LayoutParams(deviceWidth * 69 / 360, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relalppopularnamewidth.topMargin = deviceWidth / 36;
		relalppopularnamewidth.addRule(RelativeLayout.BELOW, R.id.webimg);
		relalppopulartxtwidth = new RelativeLayout.LayoutParams(deviceWidth * 69 / 360, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relalppopulartxtwidth.topMargin = deviceWidth / 240;
		relalppopulartxtwidth.addRule(RelativeLayout.BELOW, R.id.webname);

		// Arrow images beside the works sections. At a width of 1080 they are 22 by 42 pixels
		// (3240/144 and 7560/180, truncated), 105 pixels from the top, with 7-pixel side margins.
		// One arrow is pinned left and the other right.
		relalpworksLeft = new RelativeLayout.LayoutParams(deviceWidth * 3 / 144, deviceWidth * 7 / 180);
		relalpworksLeft.topMargin = deviceWidth * 7 / 72;
		relalpworksLeft.leftMargin = deviceWidth / 144;
		relalpworksLeft.rightMargin = deviceWidth / 144;
		relalpworksLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		relalpworksRight = new RelativeLayout.LayoutParams(deviceWidth * 3 / 144, deviceWidth * 7 / 180);
		relalpworksRight.topMargin = deviceWidth * 7 / 72;
		relalpworksRight.leftMargin = deviceWidth / 144;
		relalpworksRight.rightMargin = deviceWidth / 144;
		relalpworksRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		// The star section arrows are the same size but sit higher: 1080*11/120 = 99 pixels from
		// the top instead of 105.
		relalppeopleLeft = new RelativeLayout.LayoutParams(deviceWidth * 3 / 144, deviceWidth * 7 / 180);
		relalppeopleLeft.topMargin = deviceWidth * 11 / 120;
		relalppeopleLeft.leftMargin = deviceWidth / 144;
		relalppeopleLeft.rightMargin = deviceWidth / 144;
		relalppeopleLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		relalppeopleRight = new RelativeLayout.LayoutParams(deviceWidth * 3 / 144, deviceWidth * 7 / 180);
		relalppeopleRight.topMargin = deviceWidth * 11 / 120;
		relalppeopleRight.leftMargin = deviceWidth / 144;
		relalppeopleRight.rightMargin = deviceWidth / 144;
		relalppeopleRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// Arrow for the chowhoundrl row: the same size, pinned right, with no margins.
		relalpchowRight = new RelativeLayout.LayoutParams(deviceWidth * 3 / 144, deviceWidth * 7 / 180);
		relalpchowRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		// Refresh panel for the star plan. It is full width and half as tall, 540 pixels at 1080,
		// and its 25-pixel top and bottom margins are fixed, not scaled with the screen.
		relalpstarrefreshlv = new LinearLayout.LayoutParams(deviceWidth, deviceWidth * 10 / 20);
		relalpstarrefreshlv.topMargin = 25;
		relalpstarrefreshlv.bottomMargin = 25;
	}

	/*
	 * 初始化控件
	 */
	public void initView() {
		// Looks up every view used later and applies the LayoutParams built in initParams. It must
		// run after initParams and before initData and initListener.
		voteBtn = (Button) findViewById(R.id.votebtn);
		registBtn = (Button) findViewById(R.id.mainregistbtn);
		userVote = (Button) findViewById(R.id.uservote);
		userRegist = (Button) findViewById(R.id.userregist);
		popularworksLeft = (ImageView) findViewById(R.id.popularworksleft);
		popularworksRight = (ImageView) findViewById(R.id.popularworksright);
		popularstarLeft = (ImageView) findViewById(R.id.popularstarleft);
		popularstarRight = (ImageView) findViewById(R.id.popularstarright);
		newworksLeft = (ImageView) findViewById(R.id.newworksleft);
		newworksRight = (ImageView) findViewById(R.id.newworksright);
		newstarLeft = (ImageView) findViewById(R.id.newstarleft);
		newstarRight = (ImageView) findViewById(R.id.newstarright);
		chowhoundright = (ImageView) findViewById(R.id.chowhoundright);

		chowhoundright.setLayoutParams(relalpchowRight);
		
		popularworksLeft.setLayoutParams(relalpworksLeft);
		popularworksRight.setLayoutParams(relalpworksRight);
		newworksLeft.setLayoutParams(relalpworksLeft);
		newworksRight.setLayoutParams(relalpworksRight);
		popularstarLeft.setLayoutParams(relalppeopleLeft);
		popularstarRight.setLayoutParams(relalppeopleRight);
		newstarLeft.setLayoutParams(relalppeopleLeft);
		newstarRight.setLayoutParams(relalppeopleRight);
		newworks_list = (LinearLayout) findViewById(R.id.newworks_list);

		mStarClassRl = (RelativeLayout) findViewById(R.id.star_rl);
		star_refresh = (RelativeLayout) findViewById(R.id.star_refresh);
		mStarMenuIv = (ImageView) findViewById(R.id.img_star_menu);
		mStarMenuBgblackIv = (ImageView) findViewById(R.id.img_star_bgblack);
		mStarmPortraitIv = (RoundedImageView) findViewById(R.id.iv_portrait);
		mStarmMenuTitleTv = (TextView) findViewById(R.id.tv_menu_title);
		mStarmMenuAuthorTv = (TextView) findViewById(R.id.tv_menu_author);
		// PublicUtil.setStarClasslayout is given deviceWidth together with the star plan container
		// and its two images, so that card is sized there rather than from the params above.
		PublicUtil.setStarClasslayout(deviceWidth,mStarClassRl, mStarMenuIv, mStarMenuBgblackIv);
		star_refresh.setLayoutParams(relalpstarrefreshlv);
		popularworks_list = (LinearLayout) findViewById(R.id.popularworks_list);
		popularstar_list = (LinearLayout) findViewById(R.id.popularstar_list);
		newstar_list = (LinearLayout) findViewById(R.id.newstar_list);
		mainshow_list = (LinearLayout) findViewById(R.id.mainshow_list);
		chowhound_themelist = (LinearLayout) findViewById(R.id.chowhound_themelist);

		userImage = (ImageView) findViewById(R.id.userimg);
		userName = (TextView) findViewById(R.id.username);
		userWorknum = (TextView) findViewById(R.id.userworknum);
		userFansnum = (TextView) findViewById(R.id.userfansnum);
		userComprenum = (TextView) findViewById(R.id.usercomprenum);
		userVote = (Button) findViewById(R.id.uservote);

		advertLv = (Kanner) findViewById(R.id.advertlv);
		advertLv.setLayoutParams(relalpAdvert);
		searchbtn = (ImageButton) this.findViewById(R.id.leftbtn);
		searchbtn.setBackgroundResource(R.drawable.search_btn);
		photobtn = (ImageButton) findViewById(R.id.rightbtn);
		photobtn.setBackgroundResource(R.drawable.photo_btn);
		titletv = (TextView) this.findViewById(R.id.titletv);
		// The header's left and right buttons become the search and photo-upload entry points.
		// Their clicks are handled under the leftbtn and rightbtn cases of myClickListener.
		searchbtn.setVisibility(View.VISIBLE);
		photobtn.setVisibility(View.VISIBLE);
		titletv.setText(getString(R.string.main_title));

		// userlv shows the logged-in user's summary. This class only ever sets nouserlv to GONE.
		userlv = (LinearLayout) findViewById(R.id.userlv);
		nouserlv = (LinearLayout) findViewById(R.id.nouserlv);
		maincontent = (ScrollViewExtend) findViewById(R.id.maincontent);
		// loading is the offline panel holding wifibtn. initData shows it instead of maincontent
		// when PublicUtil.NetWorkStatus returns false.
		loading = (RelativeLayout) findViewById(R.id.loading);
		wifibtn = (Button) findViewById(R.id.wifibtn);
		popularworksmore = (TextView) findViewById(R.id.popularworksmore);
		newworksmore = (TextView) findViewById(R.id.newworksmore);
		popularstarmore = (TextView) findViewById(R.id.popularstarmore);
		newstarmore = (TextView) findViewById(R.id.newstarmore);

		mStarClassTv = (TextView) findViewById(R.id.tv_starclass_title);

		chowhoundrl = (RelativeLayout) findViewById(R.id.chowhoundrl);
	}

	/*
	 * 初始化数据，判定网络是否可用
	 */
	public void initData() {
		// Runs the version check before anything else. For a logged-in user it then sends the
		// stored area to the server. getChowhound is not among the loaders started here, so
		// chowhound_themelist stays empty after the clear below.
		getVersonData();
		if (!(userInfo == null || (userInfo != null && (userInfo.getId() == null || userInfo.getId().equals(""))))) // 获取地址
		{
			setUserAddress(userInfo.getId());
		}

		themeArray = new ArrayList<PartyInfo>();
		themeArray.clear();
		chowhound_themelist.removeAllViews();
		// When PublicUtil.NetWorkStatus returns true, seven independent requests are started.
		// Their callbacks run in whatever order the replies arrive.
		if (PublicUtil.NetWorkStatus(this)) {
			maincontent.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);

			// Shown before the requests start. The banner, star-star, star-plan and works success
			// paths never dismiss it, so when every request succeeds it is closed only by
			// getShowWorks after parsing its reply. Any failure callback that calls
			// dismissProgress closes it earlier.
			showProgress(R.string.loading_text);

			getBannerData();
			getStarData(); // 添加明星策划
			getShowWorks(); // 添加晒到策划
			getPopularStar();
			getNewStar();
			getPopularWorks();
			getNewWorks();
		} else {
			maincontent.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 添加按钮或者listitem点击事件
	 */
	public void initListener() {
		// All these views share myClickListener, which dispatches on the view id. A view added
		// here needs a matching case in that switch, or its click falls to default and does
		// nothing.
		voteBtn.setOnClickListener(myClickListener);
		registBtn.setOnClickListener(myClickListener);
		userVote.setOnClickListener(myClickListener);
		userRegist.setOnClickListener(myClickListener);
		searchbtn.setOnClickListener(myClickListener);
		photobtn.setOnClickListener(myClickListener);
		wifibtn.setOnClickListener(myClickListener);
		userlv.setOnClickListener(myClickListener);
		mStarClassRl.setOnClickListener(myClickListener);
		star_refresh.setOnClickListener(myClickListener);
		popularworksmore.setOnClickListener(myClickListener);
		newworksmore.setOnClickListener(myClickListener);
		popularstarmore.setOnClickListener(myClickListener);
		newstarmore.setOnClickListener(myClickListener);

		chowhoundrl.setOnClickListener(myClickListener);
	}

	/**
	 * 控件点击事件
	 */
	View.OnClickListener myClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Every branch runs synchronously inside this guard, and tag is restored to true only
			// after the switch.
			if (tag == true) {
				tag = false;
				Intent intent;
				switch (v.getId()) {
				case R.id.votebtn:// 进入投票
					intent = new Intent();
					intent.setClass(MainActivity.this, VoteActivity.class);
					startActivity(intent);
					break;
				case R.id.mainregistbtn:
				{
					// Clears the sign-up form state kept in static Constants fields, and the image
					// selection in PublicUtil, before SignUpActivity opens. The userregist case
					// repeats the same reset for logged-in users, so the two lists must be kept in
					// step.
					Constants.USER_ADDRESS = "";
					Constants.moreImgNum = 0;
					PublicUtil.curImgInfo = new ImgInfo();
					Constants.moreImgInfoList = new ArrayList<>();
					Constants.USER_NAME = "";
					Constants.USER_SEX = "";
					Constants.USER_BIRTH = "";
					Constants.USER_AREA = "";
					Constants.USER_STAR = "";
					Constants.USER_FLAVOR = "";
					Constants.USER_COOK = "";
					intent = new Intent();
					intent.setClass(MainActivity.this, SignUpActivity.class);
					startActivity(intent);
					break;
				}
				case R.id.userlv:// 进入行动力
				{
					// Switches the static tab host held by TableHostActivity to the tab at index 3
					// instead of starting an activity. TableHostActivity.tabHost must already be
					// set when the user panel is tapped.
					TableHostActivity.tabHost.setCurrentTab(3);
				}
					break;
				case R.id.userimg:
				{
					intent = new Intent();
					intent.putExtra("userinfo", userInfo);
					intent.setClass(MainActivity.this,UserActivity.class);
					startActivity(intent);
				}
					break;
				case R.id.uservote:
				{
					intent = new Intent();
					intent.setClass(MainActivity.this, VoteActivity.class);
					startActivity(intent);
				}
					break;
				case R.id.userregist: {

					// A logged-out user is sent to LoginActivity and this activity is finished. A
					// logged-in user gets the same state reset as mainregistbtn before
					// SignUpActivity opens.
					if (userInfo == null || (userInfo != null && (userInfo.getId() == null || userInfo.getId().equals("")))) {
						intent = new Intent();
						intent.setClass(MainActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						Constants.USER_ADDRESS = "";
						Constants.moreImgNum = 0;
						PublicUtil.curImgInfo = new ImgInfo();
						Constants.moreImgInfoList = new ArrayList<>();
						Constants.USER_NAME = "";
						Constants.USER_SEX = "";
						Constants.USER_BIRTH = "";
						Constants.USER_AREA = "";
						Constants.USER_STAR = "";
						Constants.USER_FLAVOR = "";
						Constants.USER_COOK = "";
						intent = new Intent();
						intent.setClass(MainActivity.this, SignUpActivity.class);
						startActivity(intent);
					}

				}
					break;
				// Retry tap on the star plan refresh panel, which getStarData's failure callbacks
				// make visible.
				case R.id.star_refresh:
					getStarData();
					break;
				case R.id.star_rl:// 进入明星分类
					intent = new Intent();
					intent.setClass(MainActivity.this, StarClassListActivity.class);
					startActivity(intent);
					break;
				case R.id.popularworksmore: {
					intent = new Intent();
					// The four more links open the same RankingActivity and differ only in the
					// type extra: popularworks, newworks, popularstar or newstar.
					intent.putExtra("type", "popularworks");
					intent.setClass(MainActivity.this, RankingActivity.class);
					startActivity(intent);
				}
					break;
				case R.id.newworksmore: {
					intent = new Intent();
					intent.putExtra("type", "newworks");
					intent.setClass(MainActivity.this, RankingActivity.class);
					startActivity(intent);
				}
					break;
				case R.id.popularstarmore: {
					intent = new Intent();
					intent.putExtra("type", "popularstar");
					intent.setClass(MainActivity.this, RankingActivity.class);
					startActivity(intent);

				}
					break;
				case R.id.newstarmore: {
					intent = new Intent();
					intent.putExtra("type", "newstar");
					intent.setClass(MainActivity.this, RankingActivity.class);
					startActivity(intent);
				}
					break;
				case R.id.chowhoundrl: {
					intent = new Intent();
					intent.setClass(MainActivity.this, ChowhoundListActivity.class);
					startActivity(intent);
				}
					break;
				case R.id.wifibtn: {
					// The retry on the offline panel reruns the whole of setData, including the
					// network check.
					setData();
					break;
				}
				case R.id.leftbtn: {
					intent = new Intent();
					intent.setClass(MainActivity.this, SearchActivity.class);
					startActivity(intent);
				}
					break;
				case R.id.rightbtn: {
					// Uploading needs a logged-in user. Otherwise this uses the same login
					// redirect as userregist, including finishing this activity.
					if (userInfo == null || (userInfo != null && (userInfo.getId() == null || userInfo.getId().equals("")))) {
						intent = new Intent();
						intent.setClass(MainActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						showDialog();
					}
					break;
				}
				default:
					break;
				}
				tag = true;
			}
		}
	};

	/*
	 * 添加主题或者菜谱
	 */
	public void showDialog() {

		// Shows a chooser with two upload paths. Both window dimensions are taken from the display
		// width: on a 1080-pixel-wide display the dialog is 756 by 648, that is 0.7 and 0.6 of
		// 1080 truncated to int. The attributes are read and written back after show, and touching
		// outside cancels the chooser.
		View view = LayoutInflater.from(this).inflate(R.layout.activity_uploaddata_dialog, null);
		final Dialog selectorDialog = new Dialog(this, R.style.fabuDialog);
		selectorDialog.setContentView(view);
		selectorDialog.show();
		selectorDialog.setCanceledOnTouchOutside(true);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = selectorDialog.getWindow().getAttributes();
		lp.width = (int) (display.getWidth() * 0.7);
		lp.height = (int) (display.getWidth() * 0.6);
		lp.alpha = 1.0f;
		selectorDialog.getWindow().setAttributes(lp);

		// The layout's addtheme button is used to add works and addstar to add menus. Their labels
		// are replaced below to match.
		Button addworks = (Button) view.findViewById(R.id.addtheme);
		Button addmenu = (Button) view.findViewById(R.id.addstar);
		Button cancle = (Button) view.findViewById(R.id.cancle);

		addworks.setText(getString(R.string.addworksstr));
		addmenu.setText(getString(R.string.addmenusstr));

		cancle.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				selectorDialog.cancel();
			}
		});

		addworks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectorDialog.cancel();
				// Resets the shared image counter, current image and image list before
				// UploadWorksActivity starts, the same reset the sign-up cases use. The menus path
				// does not touch them.
				Constants.moreImgNum = 0;
				PublicUtil.curImgInfo = new ImgInfo();
				Constants.moreImgInfoList = new ArrayList<ImgInfo>();
				Intent intent = new Intent();
				intent.putExtra("type", "works");
				intent.setClass(MainActivity.this, UploadWorksActivity.class);
				startActivity(intent);
			}
		});
		addmenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectorDialog.cancel();
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, UploadMenusActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// 软件更新，距上次检查超过一天才再次检查
	public void getVersonData() {
		// Checks for an update at most about once a day. The elapsed milliseconds since the stored
		// time are turned into whole minutes and compared with 1440. A gap of exactly 86,400,000
		// ms gives 1440 and is skipped, while 86,460,000 ms gives 1441 and triggers a check. With
		// no stored time the default 0 makes the gap the whole epoch time, so the first launch
		// always checks.
		Long firstTemDate = upappPreferences.getLong("upapp", 0);
		Long temDiftime = System.currentTimeMillis() - firstTemDate;
		if ((temDiftime / (60 * 1000)) > 1440L) {
			// The new timestamp is committed before the request is sent, so a failed or unparsable
			// reply still postpones the next check by a day.
			SharedPreferences.Editor editor = upappPreferences.edit();
			editor.putLong("upapp", System.currentTimeMillis());
			editor.commit();

			MyApplication.client.get(Constants.APPUPDATE, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					Log.e("tester", "====" + response);

					if (response == null || response.equals("")) {
						DialogUtil.showToast(MainActivity.this, getString(R.string.error405));
						return;
					} else {
						try {
							if (response != null && !response.equals("")) {

								JSONObject json = new JSONObject(response);
								JSONObject jsonatt = new JSONObject(json.getString("attributes"));
								String code = jsonatt.getString("returnCode");
								// returnCode only has to contain 200. The download address is
								// Constants.CLOUDSERVIER followed by ve_url.
								if (code.contains("200")) {

									JSONObject jsonobj = new JSONObject(jsonatt.getString("obj"));
									strApkUrl = Constants.CLOUDSERVIER + jsonobj.getString("ve_url");
									appVersion = Integer.parseInt(jsonobj.getString("ve_code"));
									versionname = jsonobj.getString("ve_name");

									verCode = PublicUtil.getVerCode(MainActivity.this);
									// The update dialog appears only when the installed code from
									// PublicUtil.getVerCode is strictly lower than ve_code. An
									// equal or higher installed code does nothing.
									if (verCode < appVersion) {
										doNewVersionUpdate();
									}
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {

					super.onFailure(arg0, arg1);
				}
			});
		}
	}

	/**
	 * 对话框要显示的内容
	 */
	private void doNewVersionUpdate() {
		String content = "";
		content += getText(R.string.updateapk_content2).toString();
		content += versionname + " , ";
		content += getText(R.string.updateapk_content3).toString();
		// The message is built from two string resources around versionname and a comma.
		// DialogUtil.showContentDialog returns a list: element 0 is cast to the AlertDialog and
		// elements 1 and 2 to clickable views, and the handlers below rely on that order. Element
		// 1 only closes the dialog.
		final List<Object> list = DialogUtil.showContentDialog(this, content, R.string.updateapk_no, R.string.updateapk_yes);

		((View) list.get(1)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				((AlertDialog) list.get(0)).cancel();
			}
		});

		((View) list.get(2)).setOnClickListener(new OnClickListener() {
			// Element 2 closes the dialog and, only when PublicUtil.NetWorkStatus returns true,
			// builds a horizontal progress dialog scaled 0 to 100 and starts the download.
			// cancelUpdate is reset first; a flag left true from a finished run would otherwise
			// stop the new download after its first chunk.
			public void onClick(View v) {

				((AlertDialog) list.get(0)).cancel();
				if (PublicUtil.NetWorkStatus(MainActivity.this)) {
					pBar = new ProgressDialog(MainActivity.this);
					pBar.setCanceledOnTouchOutside(false);
					pBar.setTitle("正在下载");
					pBar.setMessage("请稍候...");
					cancelUpdate = false;
					pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pBar.setMax(100);
					pBar.setProgress(0);
					downFile(strApkUrl);
				}
			}
		});
	}

	/**
	 * 下载APK
	 * 
	 * @param url
	 */
	public void downFile(final String url) {
		// Shows pBar, which the update dialog must already have built, then starts
		// downloadApkThread, which downloads from strApkUrl.
		pBar.show();
		new downloadApkThread().start();
	}

	/**
	 * Runs only while external storage is mounted. It downloads the package in 1024-byte chunks to
	 * sdpath/starkitchen.apk, overwriting any earlier file. Progress is the running byte count
	 * over the reported content length: with a length of 2,048,000 bytes, 1,024,000 bytes read
	 * gives 50. When read returns zero or less, the progress dialog is cancelled, update verifies
	 * and installs the file, and the loop ends.
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					URL url = new URL(strApkUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					int length = conn.getContentLength();

					InputStream is = conn.getInputStream();

					File file = new File(sdpath);
					if (!file.exists()) {
						// mkdir creates only the last folder, so the external storage root must
						// already exist.
						file.mkdir();
					}
					File apkFile = new File(sdpath, "starkitchen.apk");
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[1024];

					while (true) {
						int numread = is.read(buf);
						count += numread;
						progress = (int) (((float) count / length) * 100);
						pBar.setProgress(progress);

						if (numread <= 0) {

							pBar.cancel();
							update();
							cancelUpdate = true;
							break;
						}
						fos.write(buf, 0, numread);
						// Tested after each write, so a true cancelUpdate stops the loop after the
						// current chunk. The streams are then closed below.
						if (cancelUpdate)
							break;
					}
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Installs only a verified file. If the downloaded package fails isSameSigner it is deleted
	 * and nothing is launched. Otherwise ACTION_VIEW with the package-archive MIME type hands a
	 * file Uri to the system installer.
	 */
	private void update() {
		File apkFile = new File(sdpath, "starkitchen.apk");
		if (!isSameSigner(apkFile)) {
			apkFile.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	// 校验下载的安装包与当前应用的包名和签名一致
	private boolean isSameSigner(File apkFile) {
		PackageManager pm = getPackageManager();
		// getPackageArchiveInfo reads the file without installing it. A null result, an empty or
		// missing signature array, or a package name different from this app's all count as a
		// mismatch.
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two Signature arrays element by element and in order, so
			// both the count and the order must match. If the running package cannot be found, the
			// result is also false.
			return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 用户设置地址信息
	public void setUserAddress(String userToken) {

		// Reads the stored location. The parameter is sent as the id field of the change request.
		String provinceString = areaPreferences.getString("province", "");
		String cityString = areaPreferences.getString("city", "");
		String districtString = areaPreferences.getString("district", "");
		
		String latitude = areaPreferences.getString("latitude", "");
		String lontitude = areaPreferences.getString("lontitude", "");
		String area;
		// The province is dropped when it equals the city: province P, city P and district D give
		// PD, while P, C and D give PCD. When all three are empty the result is empty and no
		// request is sent.
		if(provinceString.equals(cityString))
			area = cityString+districtString;
		else
			area = provinceString+cityString+districtString;
		
		if (area != null && !area.equals("")) {
			// Values are appended to the URL as they are, and changeName names the three fields
			// this request carries: area, lat and lng.
			String urlString = Constants.URL_USER_CHANGEMESSAGE + "&id=" + userToken + "&area=" + area + "&lat=" + latitude + "&lng=" + lontitude
					+ "&changeName=area,lat,lng"; // 改变地址

			Log.e("tester", "===" + urlString);
			// The reply is only logged; a failure is passed to the base handler.
			MyApplication.client.get(urlString, new AsyncHttpResponseHandler() {
				public void onSuccess(String response) {
					Log.e("tester", "==chenggong=");
				}

				public void onFailure(Throwable arg0, String arg1) {

					super.onFailure(arg0, arg1);
				}
			});
		}
	}

	// 获取用户信息
	public void getUserData(final String userToken) {
		// Fetches a user by id. On success it rebuilds a UserInfo from attributes.user plus the
		// optional scCount, fsCount, gzCount, zpCount, dzCount, pmCount and isap fields. The
		// result is saved with PersistHelper and then read back, so userInfo holds what was stored
		// rather than the parsed object.
		String userUrlString = Constants.URL_USER_GET + "&id=" + userToken;

		MyApplication.client.get(userUrlString, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				if (response == null || response.equals("")) {
					DialogUtil.showToast(MainActivity.this, getString(R.string.error405));
					return;
				} else {
					try {
						JSONObject json = new JSONObject(response);
						UserInfo userInfoTask = new UserInfo();
						// The id comes from the argument, so a reply without attributes still
						// saves a user carrying only this id.
						userInfoTask.setId(userToken);

						if (json.has("attributes")) {
							JSONObject jsonresult = new JSONObject(json.getString("attributes"));
							userInfoTask.jsonDecoder(jsonresult.getJSONObject("user"));

							if (jsonresult.has("scCount")) {
								userInfoTask.setScCount(jsonresult.getString("scCount"));
							}

							if (jsonresult.has("fsCount")) {
								userInfoTask.setFsCount(jsonresult.getString("fsCount"));
							}

							if (jsonresult.has("gzCount")) {
								userInfoTask.setGzCount(jsonresult.getString("gzCount"));
							}

							if (jsonresult.has("zpCount")) {
								userInfoTask.setZpCount(jsonresult.getString("zpCount"));
							}

							if (jsonresult.has("dzCount")) {
								userInfoTask.setDzCount(jsonresult.getString("dzCount"));
							}

							if (jsonresult.has("pmCount")) {
								userInfoTask.setPmCount(jsonresult.getString("pmCount"));
							}

							if (jsonresult.has("isap")) {
								userInfoTask.setIsap(jsonresult.getString("isap"));
							}
						}

						if (userInfoTask != null) {
							PersistHelper.saveUserInfo(MainActivity.this, userInfoTask);
							userInfo = PersistHelper.readUserInfo(MainActivity.this.getApplicationContext());
							if (userInfo != null && userInfo.getId() != null && !userInfo.getId().equals("")) {
								userlv.setVisibility(View.VISIBLE);
								nouserlv.setVisibility(View.GONE);

								// userFansnum shows fsCount, userComprenum shows pmCount and
								// userWorknum shows dzCount. Each falls back to 0 when its value
								// is null.
								if (userInfo.getFsCount() != null) {
									userFansnum.setText(userInfo.getFsCount());
								} else
									userFansnum.setText("0");

								if (userInfo.getPmCount() != null) {
									userComprenum.setText(userInfo.getPmCount());
								} else
									userComprenum.setText("0");

								if (userInfo.getDzCount() != null) {
									userWorknum.setText(userInfo.getDzCount());
								} else
									userWorknum.setText("0");

								if (userInfo.getNickName() != null) {
									userName.setText(userInfo.getNickName());
								} else
									userName.setText("");

								HttpProtoHelper.loadImage(1, userInfo.getSignatureFile(), userImage);
								
								userRegist.setTag(userInfo.getIsap());
							} else {
								userlv.setVisibility(View.GONE);
								nouserlv.setVisibility(View.GONE);
							}
						} else {
							userlv.setVisibility(View.GONE);
							nouserlv.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						DialogUtil.showToast(MainActivity.this, getString(R.string.error405));
						// A parse error hides both user panels, as does a network failure below.
						userlv.setVisibility(View.GONE);
						nouserlv.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				userlv.setVisibility(View.GONE);
				nouserlv.setVisibility(View.GONE);

			}
		});
	}

	// 获取顶部岀宣
	public void getBannerData() {

		// Loads the top banner. The success field must contain true. Each entry of attributes.list
		// becomes an AdvertInfo, and the whole list is handed to the Kanner at once. An empty list
		// shows the error404 toast, a success of exactly false shows the server's msg, and any
		// other value is ignored. Only the failure path closes the progress dialog.
		MyApplication.client.get(Constants.URL_MAIN_GETBANNER, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				if (response == null || response.equals("")) {
					DialogUtil.showToast(MainActivity.this, getString(R.string.error405));
					return;
				} else {
					try {
						JSONObject json = new JSONObject(response);
						String respCode = json.getString("success");
						String msg = json.getString("msg");
						if (respCode.contains("true")) {

							if (json.has("attributes")) {
								JSONObject jsonattr = json.getJSONObject("attributes");

								if (jsonattr.has("list")) {
									JSONArray array = jsonattr.getJSONArray("list");
									advertList = new ArrayList<AdvertInfo>();
									if (array.length() > 0) {
										for (int i = 0; i < array.length(); i++) {

											AdvertInfo adver = new AdvertInfo();
											adver.jsonDecoder(array.getJSONObject(i));

											advertList.add(adver);
										}
										advertLv.setImagesUrl(advertList);
									} else {
										DialogUtil.showToast(MainActivity.this, getString(R.string.error404));
									}
								}
							}
						} else if (respCode.equals("false")) {
							DialogUtil.showToast(MainActivity.this, msg);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						DialogUtil.showToast(MainActivity.this, getString(R.string.error405));
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				dismissProgress();
			}
		});
	}

	// 获取明星策划
	public void getStarData() {
		// Asks for one cookbook (page 1, one row, ckSource 1) through VolleyFactory as a POST. On
		// success the refresh panel is swapped for the star plan card, which is filled from the
		// first entry. An empty list still shows the card but returns before changing its images
		// or text. Both failure callbacks make the opposite swap, so star_refresh is visible for a
		// retry.
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("page", "1");
		mParams.put("rows", "1");
		mParams.put("ckSource", "1");
		VolleyFactory.instance().post(this, Constants.URL_STAR_COOKBOOK_LIST, mParams, CookBookListRep.class,
				new VolleyFactory.BaseRequest<CookBookListRep>() {

					@Override
					public void requestFailed() {
						star_refresh.setVisibility(View.VISIBLE);
						mStarClassRl.setVisibility(View.GONE);
					}

					@Override
					public void requestSucceed(CookBookListRep object) {
						star_refresh.setVisibility(View.GONE);
						mStarClassRl.setVisibility(View.VISIBLE);
						List<CookBookInfo> mDataList = object.getAttributes().getcList();
						if (mDataList.isEmpty())
							return;

						HttpProtoHelper.loadImage(11, mDataList.get(0).getCk_cover(), mStarMenuIv);
						HttpProtoHelper.loadImage(1, mDataList.get(0).getCk_pic(), mStarmPortraitIv);
						mStarmMenuTitleTv.setText(mDataList.get(0).getCk_name());
						mStarmMenuAuthorTv.setText(mDataList.get(0).getCk_nickname());
					}

					@Override
					public void requestFailed(int resultCode) {
						star_refresh.setVisibility(View.VISIBLE);
						mStarClassRl.setVisibility(View.GONE);
					}

				}, true);
	}

	// 获取晒到策划
	public void getShowWorks() {
		// Clears the section at once, so a retry from its refresh row removes that row before the
		// reply arrives. It requests page 1 with 3 rows.
		mainshow_list.removeAllViews();
		String urlShowstr = Constants.URL_MAIN_GETTOPIC + "&page=" + 1 + "&rows=" + 3;
		MyApplication.client.get(urlShowstr, new AsyncHttpResponseHandler() {
			public void onSuccess(String response) {

				if (response == null || response.equals("")) {
					return;
				} else if (response.equals("") || response == null || response.length() <= 2) {
					return;
				} else {

					try {
						JSONObject json = new JSONObject(response);

						if (json.has("attributes")) {
							JSONObject jsonattr = json.getJSONObject("attributes");
							String respCode = jsonattr.getString("returnCode");
							// returnCode inside attributes only has to contain 200. Any other code
							// adds no rows but still reaches dismissProgress below.
							if (respCode.contains("200")) {
								if (jsonattr.has("list")) {
									JSONArray array = jsonattr.getJSONArray("list");
									if (array.length() > 0) {
										mainshow_list.removeAllViews();
										for (int i = 0; i < array.length(); i++) // 初始化显示作品

										{
											final TopicInfo topicInfo = new TopicInfo();
											topicInfo.jsonDecoder(array.getJSONObject(i));
											// Each topic gets its own main_show_item row, sized by
											// PublicUtil.setShowlayout. topicInfo is final, so the
											// click handler captures this row's topic and passes
											// it as the topicinfo extra.
											final View row = myInflater.inflate(R.layout.main_show_item, null);
											ViewHolder viewHolder = new ViewHolder();

											viewHolder.main_img = (ImageView) row.findViewById(R.id.webimg);
											viewHolder.item_name = (TextView) row.findViewById(R.id.item_name);
											viewHolder.main_bg = (ImageView) row.findViewById(R.id.webbg);
											viewHolder.main_img.setBackgroundResource(R.drawable.nullgif);
											if (topicInfo.getT_img() != null && !topicInfo.getT_img().equals("")) {
												HttpProtoHelper.loadImage(13, topicInfo.getT_img(), viewHolder.main_img);
											}
											viewHolder.item_name.setText(topicInfo.getT_title());

											PublicUtil.setShowlayout(deviceWidth, row, viewHolder.main_img, viewHolder.main_bg);
											row.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													Intent intent = new Intent();
													intent.putExtra("topicinfo", topicInfo);
													intent.setClass(MainActivity.this, ShowWorksActivity.class);
													startActivity(intent);
												}
											});
											// The ViewHolder is kept as the row's tag. The other
											// sections use their holders only as local variables.
											row.setTag(viewHolder);
											mainshow_list.addView(row);
										}
									} else {
										DialogUtil.showToast(MainActivity.this, getString(R.string.error404));
									}
								}
							} else if (respCode.equals("false")) {
							}
						}
						dismissProgress();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {

				super.onFailure(arg0, arg1);
				// On failure a refresh row with tag 1 is appended; tapping it calls getShowWorks
				// again.
				addRefresh(1, mainshow_list);
				dismissProgress();
			}
		});
	}

	/*
	 * 热门大厨
	 */
	public void getPopularStar() {
		// This reply is a quoted JSON string. For example, the reply "{\"returnCode\":\"200\"}",
		// including its outer quotes, has its first and last characters cut and each
		// backslash-quote turned into a plain quote, giving {"returnCode":"200"}. returnCode and
		// list are then read from the top level.
		MyApplication.client.get(Constants.URL_MAIN_POPULARSTAR, new AsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				// The section arrows are made visible on every success callback, even for an empty
				// reply, and made invisible again on failure.
				popularstarLeft.setVisibility(View.VISIBLE);
				popularstarRight.setVisibility(View.VISIBLE);
				if (response == null || response.equals("")) {
					return;
				} else {
					String s = response.substring(1, response.length() - 1);
					s = s.replace("\\\"", "\"");
					try {
						JSONObject json = new JSONObject(s);
						String respCode = json.getString("returnCode");
						if (respCode.contains("200")) {
							if (json.has("list")) {
								JSONArray array = json.getJSONArray("list");
								// Existing rows, including any refresh row left by an earlier
								// failure, are removed only when the new list has entries. An
								// empty list keeps them and shows the error404 toast.
								if (array.length() > 0) {
									popularstar_list.removeAllViews();
									for (int i = 0; i < array.length(); i++) {
										final UserInfo userother = new UserInfo();
										userother.jsonDecoder(array.getJSONObject(i));

										final View row = myInflater.inflate(R.layout.linear_people_item, null);
										ViewHolder viewHolder = new ViewHolder();
										viewHolder.main_name = (TextView) row.findViewById(R.id.webname);
										viewHolder.main_txt = (TextView) row.findViewById(R.id.webtxt);
										viewHolder.main_bg = (ImageView) row.findViewById(R.id.webbg);
										viewHolder.main_img = (ImageView) row.findViewById(R.id.webimg);
										viewHolder.main_name.setText(userother.getNickName());
										if (userother.getCt() != null && !userother.getCt().equals("")) {
											// main_txt receives the like count, but it is set to
											// GONE a few lines below, leaving only the name and
											// portrait visible.
											viewHolder.main_txt.setText("点赞数" + userother.getCt());
										} else {
											viewHolder.main_txt.setText("点赞数" + "0");
										}
										// Every star row reuses the same relalpworkstou,
										// relalppopularnamewidth and relalppopulartxtwidth
										// instances built in initParams.
										viewHolder.main_img.setLayoutParams(relalpworkstou);
										viewHolder.main_bg.setLayoutParams(relalpworkstou);
										viewHolder.main_name.setLayoutParams(relalppopularnamewidth);
										viewHolder.main_txt.setLayoutParams(relalppopulartxtwidth);
										viewHolder.main_txt.setVisibility(View.GONE);
										HttpProtoHelper.loadImage(1, userother.getSignatureFile(), viewHolder.main_img);

										// userother is final and captured per row, so each row
										// opens UserMsgActivity with its own user as the userinfo
										// extra.
										row.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent();
												intent.putExtra("userinfo", userother);
												intent.setClass(MainActivity.this, UserMsgActivity.class);
												startActivity(intent);
											}
										});
										popularstar_list.addView(row);
									}
								} else {
									DialogUtil.showToast(MainActivity.this, getString(R.string.error404));
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {

				super.onFailure(arg0, arg1);
				// On failure a refresh row with tag 4 is appended, the arrows are hidden and the
				// progress dialog is closed.
				addRefresh(4, popularstar_list);
				popularstarLeft.setVisibility(View.INVISIBLE);
				popularstarRight.setVisibility(View.INVISIBLE);
				dismissProgress();
			}
		});
	}

	/*
	 * 热门新俊
	 */
	public void getNewStar() {
		// Unlike the popular star reply, this one is plain JSON. returnCode and list sit inside
		// attributes, which is read as a string and parsed a second time. Rows are built the same
		// way as in getPopularStar.
		MyApplication.client.get(Constants.URL_MAIN_NEWSTAR, new AsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				newstarLeft.setVisibility(View.VISIBLE);
				newstarRight.setVisibility(View.VISIBLE);
				if (response == null || response.equals("")) {
					return;
				} else {
					try {
						JSONObject json = new JSONObject(response);
						String respAttributes = json.getString("attributes");

						JSONObject jsonAttr = new JSONObject(respAttributes);
						String respCode = jsonAttr.getString("returnCode");
						if (respCode.contains("200")) {
							if (jsonAttr.has("list")) {
								JSONArray array = jsonAttr.getJSONArray("list");
								if (array.length() > 0) {
									newstar_list.removeAllViews();
									for (int i = 0; i < array.length(); i++) {

										final UserInfo userother = new UserInfo();
										userother.jsonDecoder(array.getJSONObject(i));

										final View row = myInflater.inflate(R.layout.linear_people_item, null);
										ViewHolder viewHolder = new ViewHolder();
										viewHolder.main_name = (TextView) row.findViewById(R.id.webname);
										viewHolder.main_txt = (TextView) row.findViewById(R.id.webtxt);
										viewHolder.main_bg = (ImageView) row.findViewById(R.id.webbg);
										viewHolder.main_img = (ImageView) row.findViewById(R.id.webimg);
										viewHolder.main_name.setText(userother.getNickName());
										if (userother.getCt() != null && !userother.getCt().equals("")) {
											viewHolder.main_txt.setText("点赞数" + userother.getCt());
										} else {
											viewHolder.main_txt.setText("点赞数" + "0");
										}
										viewHolder.main_img.setLayoutParams(relalpworkstou);
										viewHolder.main_bg.setLayoutParams(relalpworkstou);
										viewHolder.main_name.setLayoutParams(relalppopularnamewidth);
										viewHolder.main_txt.setLayoutParams(relalppopulartxtwidth);
										viewHolder.main_txt.setVisibility(View.GONE);
										HttpProtoHelper.loadImage(1, userother.getSignatureFile(), viewHolder.main_img);

										row.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent();
												intent.putExtra("userinfo", userother);
												intent.setClass(MainActivity.this, UserMsgActivity.class);
												startActivity(intent);
											}
										});

										newstar_list.addView(row);
									}
								} else {
									DialogUtil.showToast(MainActivity.this, getString(R.string.error404));
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {

				super.onFailure(arg0, arg1);
				// Refresh tag 5 retries through getNewStar.
				addRefresh(5, newstar_list);
				newstarLeft.setVisibility(View.INVISIBLE);
				newstarRight.setVisibility(View.INVISIBLE);
				dismissProgress();
			}
		});
	}

	// 热门作品
	public void getPopularWorks() {
		// Popular works arrive wrapped in quotes like the popular star reply. Each row also shows
		// its like count in webnum, with 0 when ct is null or empty.
		MyApplication.client.get(Constants.URL_MAIN_POPULARWORKS, new AsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				popularworksLeft.setVisibility(View.VISIBLE);
				popularworksRight.setVisibility(View.VISIBLE);
				if (response == null || response.equals("")) {
					return;
				} else if (response == null || response.length() <= 2) {
					return;
				} else {
					// Same unwrapping as the popular star reply; an empty array value becomes an
					// empty string and any other "[]" is removed before parsing. Replies of two
					// characters or fewer are ignored.
					String s = response.substring(1, response.length() - 1);
					s = s.replace("\\\"", "\"");
					// For example, the fragment "pro_img":[] becomes "pro_img":"" in the first
					// replacement; the second replacement then removes any "[]" that is left.
					s = s.replace(":[]", ":\"\"").replace("[]", "");
					try {
						JSONObject json = new JSONObject(s);
						String respCode = json.getString("returnCode");
						if (respCode.contains("200")) {
							if (json.has("list")) {
								JSONArray array = json.getJSONArray("list");
								if (array.length() > 0) {

									popularworks_list.removeAllViews();
									for (int i = 0; i < array.length(); i++) {
										final WorksInfo worksInfo = new WorksInfo();
										worksInfo.jsonDecoder(array.getJSONObject(i));
										final View row = myInflater.inflate(R.layout.linear_works_item, null);
										ViewHolder viewHolder = new ViewHolder();
										viewHolder.main_name = (TextView) row.findViewById(R.id.webname);
										viewHolder.main_txt = (TextView) row.findViewById(R.id.webtxt);
										viewHolder.main_lv = (RelativeLayout) row.findViewById(R.id.weblv);
										viewHolder.webnum = (TextView) row.findViewById(R.id.webnum);
										viewHolder.main_img = (ImageView) row.findViewById(R.id.webimg);
										viewHolder.main_bg = (ImageView) row.findViewById(R.id.webbg);
										viewHolder.main_name.setText(worksInfo.getPro_name());
										if (worksInfo.getCt() != null && !worksInfo.getCt().equals("")) {
											viewHolder.webnum.setText(worksInfo.getCt());
										} else
											viewHolder.webnum.setText("0");

										if (worksInfo.getNickName() != null && !worksInfo.getNickName().equals("")) {
											viewHolder.main_txt.setText("by: " + worksInfo.getNickName());
										} else
											viewHolder.main_txt.setText("by");

										// The image, its background and the weblv container all
										// share relalpworks, so all three are the same square.
										viewHolder.main_img.setLayoutParams(relalpworks);
										viewHolder.main_bg.setLayoutParams(relalpworks);
										viewHolder.main_lv.setLayoutParams(relalpworks);
										viewHolder.main_name.setLayoutParams(relalpworksnamewidth);
										viewHolder.main_txt.setLayoutParams(relalpworkstxtwidth);

										// Only the first pro_img entry is loaded. With no images,
										// the nullmainworks drawable is set as the background
										// instead.
										if (worksInfo.getPro_img() != null && worksInfo.getPro_img().size() > 0) {
											HttpProtoHelper.loadMainWorks((String) worksInfo.getPro_img().get(0), viewHolder.main_img);
										} else
											viewHolder.main_img.setBackgroundResource(R.drawable.nullmainworks);
										row.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent();
												// Only the works id is passed, as the worksid extra.
												intent.putExtra("worksid", worksInfo.getId());
												intent.setClass(MainActivity.this, WorksActivity.class);
												startActivity(intent);
											}
										});
										popularworks_list.addView(row);
									}
								} else {
									DialogUtil.showToast(MainActivity.this, getString(R.string.error404));
								}
							}
						} else if (respCode.equals("false")) {
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {

				super.onFailure(arg0, arg1);
				// Refresh tag 2 retries through getPopularWorks.
				addRefresh(2, popularworks_list);
				popularworksLeft.setVisibility(View.INVISIBLE);
				popularworksRight.setVisibility(View.INVISIBLE);
				dismissProgress();
			}
		});
	}

	// 新作品
	public void getNewWorks() {
		// New works use the plain attributes format, as getNewStar does. Rows are built as in
		// getPopularWorks except that the workslv block is hidden, so no count appears.
		MyApplication.client.get(Constants.URL_MAIN_NEWWORKS, new AsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				newworksLeft.setVisibility(View.VISIBLE);
				newworksRight.setVisibility(View.VISIBLE);
				// A null reply, or one of two characters or fewer, is ignored. An empty string
				// also ends here because its length is 0.
				if (response == null || response.length() <= 2) {
					return;
				} else {
					try {
						JSONObject json = new JSONObject(response);
						String respAttributes = json.getString("attributes");

						JSONObject jsonAttr = new JSONObject(respAttributes);
						String respCode = jsonAttr.getString("returnCode");
						if (respCode.contains("200")) {
							if (jsonAttr.has("list")) {
								JSONArray array = jsonAttr.getJSONArray("list");
								if (array.length() > 0) {

									newworks_list.removeAllViews();

									for (int i = 0; i < array.length(); i++) // 初始化显示作品

									{
										final WorksInfo worksInfo = new WorksInfo();
										worksInfo.jsonDecoder(array.getJSONObject(i));
										final View row = myInflater.inflate(R.layout.linear_works_item, null);
										ViewHolder viewHolder = new ViewHolder();
										viewHolder.main_name = (TextView) row.findViewById(R.id.webname);
										viewHolder.main_txt = (TextView) row.findViewById(R.id.webtxt);
										viewHolder.main_lv = (RelativeLayout) row.findViewById(R.id.weblv);
										viewHolder.webnum = (TextView) row.findViewById(R.id.webnum);
										viewHolder.main_img = (ImageView) row.findViewById(R.id.webimg);
										viewHolder.main_bg = (ImageView) row.findViewById(R.id.webbg);
										viewHolder.main_name.setText(worksInfo.getPro_name());
										viewHolder.works_lv = (LinearLayout) row.findViewById(R.id.workslv);
										viewHolder.works_lv.setVisibility(View.GONE);
										if (worksInfo.getNickName() != null && !worksInfo.getNickName().equals("")) {
											viewHolder.main_txt.setText("by: " + worksInfo.getNickName());
										} else
											viewHolder.main_txt.setText("by");

										viewHolder.main_img.setLayoutParams(relalpworks);
										viewHolder.main_bg.setLayoutParams(relalpworks);
										viewHolder.main_lv.setLayoutParams(relalpworks);
										viewHolder.main_name.setLayoutParams(relalpworksnamewidth);
										viewHolder.main_txt.setLayoutParams(relalpworkstxtwidth);
										if (worksInfo.getPro_img() != null && worksInfo.getPro_img().size() > 0) {
											HttpProtoHelper.loadMainWorks((String) worksInfo.getPro_img().get(0), viewHolder.main_img);
										} else
											viewHolder.main_img.setBackgroundResource(R.drawable.nullmainworks);
										row.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent();
												intent.putExtra("worksid", worksInfo.getId());
												intent.setClass(MainActivity.this, WorksActivity.class);
												startActivity(intent);
											}
										});

										newworks_list.addView(row);
									}
								} else {
									DialogUtil.showToast(MainActivity.this, getString(R.string.error404));
								}
							}
						} else if (respCode.equals("false")) {
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {

				super.onFailure(arg0, arg1);
				// Refresh tag 3 retries through getNewWorks.
				addRefresh(3, newworks_list);
				newworksLeft.setVisibility(View.INVISIBLE);
				newworksRight.setVisibility(View.INVISIBLE);
				dismissProgress();
			}
		});
	}

	// 吃货
	public void getChowhound() {
		// Requests up to three parties with evType 2 and evState 1, and adds each one to both
		// themeArray and chowhound_themelist. Here returnCode must equal 200 exactly, while the
		// other sections only test that it contains 200. A missing list shows the error404 toast,
		// an empty list adds nothing, and the progress dialog is dismissed whatever the reply
		// held.
		chowhound_themelist.removeAllViews();
		String urlPartystr = Constants.URL_MAIN_PARTY + "&evType=2&page=" + 1 + "&rows=" + 3 + "&evState=1";
		MyApplication.client.get(urlPartystr, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {

				if (response != null && !response.equals("")) {
					try {
						JSONObject json = new JSONObject(response);
						if (json.has("attributes")) {
							JSONObject jsonresult = new JSONObject(json.getString("attributes"));
							if (jsonresult.has("returnCode") && jsonresult.getString("returnCode").equals("200")) {
								if (jsonresult.has("list")) {
									JSONArray array = jsonresult.getJSONArray("list");
									if (array.length() > 0) {

										// A fresh ImageLoader over MyApplication.requestQueue and
										// a new BitmapCache is created before the rows. addTheme
										// reads it through themeimageloader, so addTheme must not
										// run before this assignment.
										themeimageloader = new ImageLoader(MyApplication.requestQueue, new BitmapCache());
										for (int i = 0; i < array.length(); i++) // 初始化显示作品
										{
											final PartyInfo partyInfo = new PartyInfo();
											partyInfo.jsonDecoder(array.getJSONObject(i));
											themeArray.add(partyInfo);
											addTheme(partyInfo);
										}
									}
								} else {
									DialogUtil.showToast(MainActivity.this, getString(R.string.error404));
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dismissProgress();
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {

				super.onFailure(arg0, arg1);
				// On failure, refresh tag 6 is appended, and addRefresh gives tag 6 the full-width
				// layout.
				addRefresh(6, chowhound_themelist);
				dismissProgress();
			}
		});
	}

	/*
	 * 添加刷新效果
	 */

	public void addRefresh(final int tag, LinearLayout list) {
		// Inflates one network_item row and appends it to the given section. The tag picks which
		// loader a tap calls, following the branches below. Only tag 6 gets
		// PublicUtil.setRefreshlayoutAll; every other tag uses setRefreshlayout. The parameter
		// shadows the tag field used by myClickListener.
		final View row = myInflater.inflate(R.layout.network_item, null);
		if (tag == 6)
			PublicUtil.setRefreshlayoutAll(deviceWidth, row);
		else
			PublicUtil.setRefreshlayout(deviceWidth, row);

		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tag == 0) {

				} else {
					if (tag == 1) // 晒到策划
					{
						getShowWorks();
					} else if (tag == 2) // 热门作品
					{
						getPopularWorks();
					} else if (tag == 3) // 新作品
					{
						getNewWorks();
					} else if (tag == 4) // 热门大厨
					{
						getPopularStar();
					} else if (tag == 5) // 新进大厨
					{
						getNewStar();
					}
				}
			}
		});
		list.addView(row);
	}

	/**
	 * Set by getChowhound just before it calls addTheme.
	 */
	private ImageLoader themeimageloader;

	/**
	 * Builds one theme row. The nullworks placeholder is set first. The first ev_title_b entry is
	 * loaded through themeimageloader when present and non-empty; otherwise loadImage is called
	 * with an empty URL. The name, the author prefixed with by, and ct fill the text.
	 * PublicUtil.setThemelayout sizes the row, and a tap opens ThemeActivity with the party id as
	 * themesid.
	 */
	public void addTheme(final PartyInfo partyInfo) {
		final View row = myInflater.inflate(R.layout.theme_network_item, null);
		NetworkImageView webimg = (NetworkImageView) row.findViewById(R.id.webimg);
		ImageView webbg = (ImageView) row.findViewById(R.id.webbg);
		RelativeLayout weblv = (RelativeLayout) row.findViewById(R.id.weblv);
		TextView item_name = (TextView) row.findViewById(R.id.item_name);
		TextView item_username = (TextView) row.findViewById(R.id.item_username);
		TextView item_num = (TextView) row.findViewById(R.id.item_commentnum);
		webimg.setBackgroundResource(R.drawable.nullworks);
		if (partyInfo.getEv_title_b() != null && partyInfo.getEv_title_b().size() > 0 && partyInfo.getEv_title_b().get(0) != null && !partyInfo.getEv_title_b().get(0).equals(""))
			HttpProtoHelper.loadParty(themeimageloader, partyInfo.getEv_title_b().get(0), webimg);
		else
			HttpProtoHelper.loadImage(2, "", webimg);

		item_name.setText(partyInfo.getEv_title_a());
		item_username.setText("by  " + partyInfo.getNickName());
		item_num.setText(partyInfo.getCt());

		PublicUtil.setThemelayout(deviceWidth, row, webbg, webimg, weblv);
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("themesid", partyInfo.getId());
				intent.setClass(MainActivity.this, ThemeActivity.class);
				startActivity(intent);

			}
		});
		chowhound_themelist.addView(row);
	}

	/**
	 * Holds the views of one inflated row. Each loader fills only the fields its layout has;
	 * webimg and refreshBiao are never assigned in this class and stay null.
	 */
	class ViewHolder {
		ImageView main_img;
		ImageView main_bg;
		RelativeLayout main_lv;
		TextView main_name; // 用户名
		TextView main_txt;
		TextView webnum;
		TextView item_name;
		LinearLayout works_lv;
		NetworkImageView webimg;
		ImageView refreshBiao;

	}

	/**
	 * A first back press (repeat count 0) opens a confirm dialog and returns true, so the key is
	 * consumed and the base class does not finish the activity. Repeated back events and all other
	 * keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// Element 0 of the returned list is the dialog, and elements 1 and 2 are its two
			// buttons; element 1 only closes the dialog.
			final List<Object> list = DialogUtil.showTwoButtonDialog(this, R.string.exit_title, R.string.cancle, R.string.sure);

			((View) list.get(1)).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					((AlertDialog) list.get(0)).cancel();
				}
			});

			((View) list.get(2)).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					((AlertDialog) list.get(0)).cancel();

					// Confirming stops the location client, finishes every activity through
					// ActivityCollector, calls MyApplication.exit, and then ends the process with
					// System.exit(0).
					MyApplication.mLocationClient.stop();
					ActivityCollector.finishAll();
					MyApplication.exit();
					System.exit(0);
				}
			});
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	protected void createProgress() {
		createProgress(false);
	}

	/**
	 * Cancelability follows canBack, and touching outside closes the dialog.
	 */
	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Used for type 2. Touching outside does not close this dialog, and setCancelable is not
	 * called.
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
	 * Closes any visible dialog, then reuses mProgressDialog. Type and canBack take effect only
	 * when no dialog exists yet, so after the first call both stay fixed for this activity. The
	 * message comes from the string resource, and the dialog is shown only when
	 * ValidateHelper.isEmpty rejects that string and isStop is false.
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

		String toShow = this.getResources().getString(resId);
		if (!ValidateHelper.isEmpty(toShow)) {
			mProgressDialog.setShowMsg(toShow);
			if (!isStop) {
				mProgressDialog.show();
			}
		}
	}

	protected void dismissProgress() {
		// Does nothing when no dialog exists or it is already hidden, so every callback can call
		// it in any order.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	protected void setProgressShowCallback(Runnable r) {
		// Has an effect only once a dialog exists, that is after the first showProgress; earlier
		// calls are dropped.
		if (mProgressDialog != null) {
			mProgressDialog.setShowTask(r);
		}
	}

	protected void setProgressDismissCallback(Runnable r) {
		if (mProgressDialog != null) {
			mProgressDialog.setDismissTask(r);
		}
	}

	public boolean isshow() {
		return (mProgressDialog != null && mProgressDialog.isShowing());
	}

	// 友盟推送注册回调
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

		// Posts an empty task to handler2. Activities are constructed on the main thread, so
		// handler2 is bound to it and anything added to run would execute there.
		@Override
		public void onRegistered(final String registrationId) {
			handler2.post(new Runnable() {

				@Override
				public void run() {

				}
			});

		}
	};
	public IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback() {
		@Override
		public void onUnregistered(final String registrationId) {
			// Same pattern as the register callback: an empty task posted to handler2.
			handler2.post(new Runnable() {

				@Override
				public void run() {
				}
			});

		}
	};
	/**
	 * Created during field initialisation, after the two callbacks above. They only read it when
	 * invoked, so the declaration order does not matter.
	 */
	public Handler handler2 = new Handler();

}
