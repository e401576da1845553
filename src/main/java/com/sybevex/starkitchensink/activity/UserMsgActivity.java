/*
 * Shows one user's profile: header fields and counters, a photo strip and three paged lists
 * (works, menus, themes). The owner can edit, upload and delete photos and delete list items,
 * while a visitor can follow, block, invite and message. onCreate picks the profile from the
 * "userinfo" extra or from the persisted login user. setData then builds the layout, and initData
 * resets paging and fires the network requests whose callbacks fill the views and adapters. State
 * is shared through static fields (userInfo, readUser, myHandler, menuWindow, deletepicTag) and
 * through Constants refresh flags that onResume reads on a return from another screen. A photo
 * upload runs as a chain: onActivityResult after cropping, then AddUserImgTask, then
 * AddPictureTask, then getUserPicturesData.
 */
package com.sybevex.starkitchensink.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.adapter.GridMenusAdapter;
import com.sybevex.starkitchensink.adapter.GridWorksAdapter;
import com.sybevex.starkitchensink.adapter.ListThemesAdapter;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.HttpUtil;
import com.sybevex.starkitchensink.util.HttpUtil.HttpResult;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.PublicUtil;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.view.FooterPullToRefreshView;
import com.sybevex.starkitchensink.view.SelectPicPopupWindow;
import com.sybevex.starkitchensink.view.XGridView;
import com.sybevex.starkitchensink.view.XListView;
import com.sybevex.starkitchensink.view.photoview.ImagePagerActivity;
import com.sybevex.starkitchensink.vo.ImgInfo;
import com.sybevex.starkitchensink.vo.MenusInfo;
import com.sybevex.starkitchensink.vo.PartyInfo;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.sybevex.starkitchensink.vo.WorksInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the footer listener in initView, so pulling up at the bottom calls
 * onFooterRefresh, which loads the next page of whichever tab tag selects.
 */
public class UserMsgActivity extends BaseActivity implements FooterPullToRefreshView.OnFooterRefreshListener{

	private RelativeLayout loading;
	private Button wifibtn;
	private ImageButton backbtn,addBlackbtn;
	private TextView titletv;
	private ScrollView scrollview;
	/**
	 * Parallel arrays indexed by tab (0 works, 1 menus, 2 themes), matching the values of tag.
	 * usertxtnum holds the count views and usertxt their captions, and changeButton recolours both
	 * at index tag.
	 */
	private TextView[] usertxt,usertxtnum;
	private TextView user_works,user_menu,user_theme,user_workstxt,user_menutxt,user_themetxt;
	private Button followbtn,trystbtn,letterbtn,editbtn;
	private TextView user_fans,user_follow;
	private TextView user_sex,user_sign,user_star,user_like,user_name;
	private ImageView user_img,userbg,userbgbiao;
	private RelativeLayout userbglv,userlv;
	private View userline;
	public RelativeLayout.LayoutParams relalpimgBg,relalpimg,relalpbiao;
	private XGridView menu_list,works_list;
	private XListView theme_list;
	private LinearLayout workslv,menulv,themelv,userPicture;
	/**
	 * The profile on screen. It is static so the static showSelectBlack can read it, so every
	 * instance of this screen shares it; shownUserInfo keeps each instance's own value. A
	 * getUserTag() of 1 switches the screen to owner mode: edit and add-photo show, follow,
	 * invite, message and block hide, and long-press deletion is enabled.
	 */
	static UserInfo userInfo=null;
	/**
	 * The profile this instance shows. onResume puts it back into userInfo.
	 */
	private UserInfo shownUserInfo=null;
	/**
	 * The persisted login user read in onCreate. Its id is sent as the viewer in the token, atUser
	 * and bkUser parameters, and hasCompleteIntroduction checks its fields.
	 */
	private static UserInfo readUser=null;
	protected CustomProgressDialog mProgressDialog;
	/**
	 * Popup made by showSelectBlack; it is static because that method is static and its button
	 * listeners dismiss it.
	 */
	public static SelectPicPopupWindow menuWindow = null; 
	/**
	 * Read in onResume: when deletepicTag is 1 on a return, it is reset to 0 and the photo at
	 * index deletepicnum of moreImgInfoList is deleted with DeletePictureTask.
	 */
	public static int deletepicTag=0;
	public static int deletepicnum=0;
	
	/**
	 * Each adapter is built over the list instance that is current at that moment, so appended
	 * items show up through notifyDataSetChanged. When initData or onResume swaps in a new list,
	 * the matching getTag counter is reset to 0, so the next non-empty page builds a new adapter
	 * over the new list.
	 */
	private ArrayList<WorksInfo> worksArray = null;
	private ArrayList<PartyInfo> themesArray = null;
	private ArrayList<MenusInfo> menusArray = null;
	private ListThemesAdapter theme_popAdapter = null;
	private GridMenusAdapter menu_popAdapter = null;
	private GridWorksAdapter works_popAdapter = null;

	/**
	 * Filled by loadViewPage as its requests answer, so its order follows response arrival, not
	 * photo order. The tile click uses each entry's imgIndex to rebuild pictureUrl in photo order.
	 */
	private ArrayList<ImgInfo> pictureImgInfo;
	private ArrayList pictureUrl;
	private ImageView photoLeft=null,photoRight=null;
	private RelativeLayout userrl=null; 
	private LinearLayout photo_list;
	private ImageView addPhoto,morePhoto;
	public RelativeLayout.LayoutParams relalpphoto,relalpphotoLeft,relalpphotoRight;
	public LinearLayout.LayoutParams relalpaddphoto;
	private LayoutInflater myInflater;

	/**
	 * Set to 1 by onPause, so the refresh block in onResume runs only on a return to this screen
	 * and not on the first start.
	 */
	private int pause=0;

	/**
	 * Paging state for each tab. pageNum is rows per request, pageTag is the next 1-based page,
	 * pageCont is the total number of items received, and getTag stays 0 until the first non-empty
	 * page arrives. onFooterRefresh asks for more only while pageCont is a multiple of pageNum:
	 * after two full pages 30 % 15 == 0 and page 3 is requested; after a page of 7, 22 % 15 == 7
	 * and no request is made.
	 */
	private int workspageNum=15;
	private int workspageTag=1;
	private int workspageCont=0;
	private int worksgetTag=0;
	/**
	 * Selected tab: 0 works, 1 menus, 2 themes. It drives changeButton and onFooterRefresh.
	 */
	private int tag=0;
	private int menuspageNum=15;
	private int menuspageTag=1;
	private int menuspageCont=0;
	private int menusgetTag=0;
	private int themespageNum=15;
	private int themespageTag=1;
	private int themespageCont=0;
	private int themesgetTag=0;
	public FooterPullToRefreshView mPullToRefreshView;
	/**
	 * Screen size in pixels, set in setData before initParams derives every layout size from it;
	 * it is also passed to the popups and adapters.
	 */
	public static int deviceWidth=0;
	public static int deviceHeight=0;
	private int colorgray,colorred;
	/**
	 * Count and caption colours for the selected tab (the red pair) and for the other tabs (the
	 * gray pair), loaded in onCreate.
	 */
	private int colorredtop=0,colorredbottom=0,colorgraytop=0,colorgraybottom=0;
	/**
	 * cbNum and evNum are the menu and theme counts from getUserEventData, lowered by one after
	 * each successful delete. pictureNum is the size of the last photo list and sets the length of
	 * the URL array built on a tile click.
	 */
	private int cbNum=0,evNum=0,pictureNum=0;
	private List<ImgInfo> moreImgInfoList;
	/**
	 * uploadtag is 1 from the crop result until AddUserImgTask fails or AddPictureTask finishes.
	 * onResume uses it together with isrun to restart an upload that onPause cut short.
	 */
	private int changePicture=0,uploadtag=0;
	/**
	 * False while an upload task runs. onPause cancels the tasks and sets it true, so a following
	 * onResume with uploadtag still 1 starts the upload again from PublicUtil.curImgInfo.
	 * onActivityResult runs before onResume and sets it false, so a fresh upload is not started
	 * twice.
	 */
	private static boolean isrun=true;
	/**
	 * Holds the upload tasks (AddUserImgTask and AddPictureTask) so onPause can cancel them; the
	 * delete, follow and block tasks are not added.
	 */
	private ArrayList<AsyncTask> taskList=null;
	private int photoNum=0;
	/**
	 * Set in onDestroy; showProgress then skips show() so a late network callback does not open
	 * the dialog on a destroyed activity.
	 */
	private boolean isStop=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent=getIntent();
		// An explicit "userinfo" extra replaces the static profile; without one, the static value
		// left by an earlier instance stays in place.
		if(intent.getExtras()!=null){
			if(intent.getExtras().get("userinfo")!=null){
				userInfo=(UserInfo) (intent.getExtras().get("userinfo"));
			}
		}
		colorred=getResources().getColor(R.color.title_bgcolor);
		colorgray=getResources().getColor(R.color.btngray);

		readUser = PersistHelper.readUserInfo(this);
		// With no profile given, the screen shows the login user's own persisted profile.
		if(userInfo == null){
			userInfo = readUser;
		}
		// Per-instance copy, needed because userInfo is static and another instance of this screen
		// opened on top may replace it.
		shownUserInfo=userInfo;

		// Binds the static handler to this instance so that messages from the block popup start
		// this screen's tasks.
		myHandler=new MyHandler();
		changePicture=0;
		uploadtag=0;
		isrun=true;
		colorredtop=getResources().getColor(R.color.title_bgcolor);
		colorredbottom=getResources().getColor(R.color.userbottom_txt);	
		colorgraytop=getResources().getColor(R.color.search_cancle);
		colorgraybottom=getResources().getColor(R.color.search_et);
		pause=0;
		// Builds the layout and starts the first loads; both need the userInfo chosen above.
		setData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Puts this instance's profile back into the static field, which an instance opened on top
		// for another user may have replaced.
		if(shownUserInfo!=null){
			userInfo=shownUserInfo;
		}
		myHandler=new MyHandler();
		// The block below runs only on a return from another screen, because only onPause sets
		// pause to 1.
		if(pause==1){
			pause=0;
			// A user reload fetches the menus, themes and works as well, so it stands for their
			// own reloads.
			if(Constants.userrefresh){
				Constants.menuchangerefresh=false;
				Constants.themechangerefresh=false;
				Constants.workchangerefresh=false;
			}
			if(Constants.menuchangerefresh){
				Constants.menuchangerefresh=false;
				// Fresh paging and a new list with menusgetTag at 0, so the first non-empty page
				// builds a new adapter. getUserEventData reloads cbNum and evNum because the menu
				// count may have changed.
				menuspageNum=15;
				menuspageTag=1;
				menuspageCont=0;
				menusgetTag=0;
				menusArray = new ArrayList<MenusInfo>();
				menusArray.clear();
				getMenuData();
				getUserEventData();
			}
			if(Constants.themechangerefresh){
				Constants.themechangerefresh=false;
				// Same reset for themes; the event counts are reloaded for evNum.
				themespageNum=15;
				themespageTag=1;
				themespageCont=0;
				themesgetTag=0;
				themesArray = new ArrayList<PartyInfo>();
				themesArray.clear();
				getThemeData();
				getUserEventData();
			}
			if(Constants.workchangerefresh){
				Constants.workchangerefresh=false;
				// Same reset for works; getUserData is reloaded because the works count comes from
				// zpCount there.
				workspageNum=15;
				workspageTag=1;
				workspageCont=0;
				worksgetTag=0;
				worksArray = new ArrayList<WorksInfo>();
				worksArray.clear();
				getWorksData();
				getUserData();
			}
			if(Constants.userrefresh){
				// Full reload of header, counts, lists and photos through initData, which also
				// resets all paging.
				Constants.userrefresh = false;
				initData();
			}
			if(Constants.userdeleterefresh){
				// Reloads only the photo strip, with the loading dialog shown until that request
				// answers.
				Constants.userdeleterefresh = false;
				showProgress(R.string.loading_text);
				getUserPicturesData();
			}
			
			// Restarts an upload that onPause cut off. As in onActivityResult, the crop fields are
			// copied from PublicUtil.curImgInfo into a new ImgInfo, and the task is tracked so a
			// later pause can cancel it.
			if(uploadtag==1&&isrun){
				ImgInfo imgInfo = new ImgInfo();
				imgInfo.setCropPath(PublicUtil.curImgInfo.getCropPath());
				imgInfo.setCropUri(PublicUtil.curImgInfo.getCropUri());
				imgInfo.setImgcontent(PublicUtil.curImgInfo.getImgcontent());
				imgInfo.setOrigPath(PublicUtil.curImgInfo.getOrigPath());
				imgInfo.setOrigUri(PublicUtil.curImgInfo.getOrigUri());
				showAlasProgress(R.string.uploadstr);
				isrun=false;
				AddUserImgTask task = new AddUserImgTask();
				task.execute(imgInfo);
				taskList.add(task);
			}
			// Deletes the photo chosen at index deletepicnum; moreImgInfoList must still hold that
			// index from the last getUserPicturesData.
			if(deletepicTag==1){
				deletepicTag=0;
				showAlasProgress(R.string.deletestr);
				int id=deletepicnum; 
				DeletePictureTask task=new DeletePictureTask();
				task.execute(moreImgInfoList.get(id));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks the next onResume as a return. isrun is set true so that onResume can restart an
		// upload the cancellation below cuts off.
		pause=1;
		isrun=true;
		if (taskList != null) {
			for (int i = 0; i < taskList.size(); i++) {
				taskList.get(i).cancel(true);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (newConfig.orientation) {		
		case Configuration.ORIENTATION_LANDSCAPE:			
			break;		
		case Configuration.ORIENTATION_PORTRAIT:			
			break;		
		case Configuration.ORIENTATION_SQUARE:
			break;		
		case Configuration.ORIENTATION_UNDEFINED:			
			break;		
		default:			
			break;		
		}	
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The ImgInfo list goes into the static Constants.moreImgInfoList instead of the Bundle;
		// onRestoreInstanceState reads it back from there.
		Constants.moreImgInfoList=moreImgInfoList;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A restored null or empty list becomes a new empty list, and PublicUtil.curImgInfo is
		// created if it is missing so the crop and upload paths can read its fields.
		if(savedInstanceState!=null){
			moreImgInfoList=Constants.moreImgInfoList;
			if(moreImgInfoList!=null&&moreImgInfoList.size()>0){
				for(int i=0;i<moreImgInfoList.size();i++){
				}
			}else{
				moreImgInfoList=new ArrayList<ImgInfo>();
			}
			if(PublicUtil.curImgInfo==null){
				PublicUtil.curImgInfo=new ImgInfo();
			}
		}
	}

	/**
	 * 设置数据
	 * */
	public void setData(){
		// Order matters: the device size is read before initParams, the params exist before
		// initView sets them on views, the views exist before initListener, and taskList exists
		// before any upload can start.
		setContentView(R.layout.activity_usermsg);
		deviceWidth=getResources().getDisplayMetrics().widthPixels;
		deviceHeight=getResources().getDisplayMetrics().heightPixels;
		myInflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		taskList=new ArrayList<AsyncTask>();
		initParams();
		initView();
		initListener();
		initData();
	}

	/**
	 * 设置布局参数
	 * */
	public void initParams(){
		// Header height is 7/16 of the width with integer division; a 1080 px screen gives
		// 1080*7/16 = 472.
		relalpimgBg=new RelativeLayout.LayoutParams(deviceWidth, deviceWidth*7/16);
		// Fixed 224 x 158 pixel mark centred in the header; getUserData hides it once data
		// arrives.
		relalpbiao=new RelativeLayout.LayoutParams(224,158);
		relalpbiao.addRule(RelativeLayout.CENTER_IN_PARENT);
		relalpimg=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Avatar block offsets come from the width: on 1080 px the top margin is 1080*35/108 = 350
		// and the left margin is 1080*4/108 = 40.
		relalpimg.topMargin=deviceWidth*35/108;
		relalpimg.leftMargin=deviceWidth*4/108;
		relalpimg.addRule(RelativeLayout.ALIGN_TOP,RelativeLayout.TRUE);
		// Square photo tiles one sixth of the width, 1080*15/90 = 180 px. The add and more buttons
		// use the same size with 10 px side margins.
		relalpphoto=new RelativeLayout.LayoutParams(deviceWidth*15/90, deviceWidth*15/90);
		relalpaddphoto=new LinearLayout.LayoutParams(deviceWidth*15/90, deviceWidth*15/90);
		relalpaddphoto.rightMargin=10;
		relalpaddphoto.leftMargin=10;
		// Side arrows are width*3/144 by width*7/180, which is 22 by 42 px on a 1080 px screen.
		// They sit width*7/72 = 105 px down, against the left and right edges.
		relalpphotoLeft=new RelativeLayout.LayoutParams(deviceWidth*3/144,deviceWidth*7/180);
		relalpphotoLeft.topMargin=deviceWidth*7/72;
		relalpphotoLeft.leftMargin=deviceWidth/144;
		relalpphotoLeft.rightMargin=deviceWidth/144;
		relalpphotoLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relalpphotoRight=new RelativeLayout.LayoutParams(deviceWidth*3/144, deviceWidth*7/180);
		relalpphotoRight.topMargin=deviceWidth*7/72;
		relalpphotoRight.leftMargin=deviceWidth/144;
		relalpphotoRight.rightMargin=deviceWidth/144;
		relalpphotoRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
	}

	/**
	 * 绑定控件
	 * */
	public void initView() {
		// The follow, invite, message and edit buttons start hidden here; getUserData sets their
		// final visibility once it knows whether this is the owner's profile.
		backbtn=(ImageButton) findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		addBlackbtn=(ImageButton) findViewById(R.id.rightbtn);
		addBlackbtn.setBackgroundResource(R.drawable.user_more);
		addBlackbtn.setVisibility(View.VISIBLE);
		titletv=(TextView) findViewById(R.id.titletv);
		backbtn.setVisibility(View.VISIBLE);
		scrollview=(ScrollView) findViewById(R.id.scrollview);
		followbtn=(Button) findViewById(R.id.followbtn);
		followbtn.setVisibility(View.GONE);
		user_fans=(TextView) findViewById(R.id.user_fans);
		userline=(View) findViewById(R.id.userline);
		userline.setVisibility(View.GONE);
		user_follow=(TextView) findViewById(R.id.user_follow);
		trystbtn=(Button) findViewById(R.id.trystbtn);
		letterbtn=(Button) findViewById(R.id.letterbtn);
		editbtn=(Button) findViewById(R.id.editbtn);
		user_works=(TextView) findViewById(R.id.user_works);
		user_menu=(TextView) findViewById(R.id.user_menu);
		user_theme=(TextView) findViewById(R.id.user_theme);
		user_workstxt=(TextView) findViewById(R.id.user_workstxt);
		user_menutxt=(TextView) findViewById(R.id.user_menutxt);
		user_themetxt=(TextView) findViewById(R.id.user_themetxt);
		workslv=(LinearLayout) findViewById(R.id.workslv);
		menulv=(LinearLayout) findViewById(R.id.menulv);
		themelv=(LinearLayout) findViewById(R.id.themelv);
		userPicture=(LinearLayout) findViewById(R.id.userpicture);
		trystbtn.setVisibility(View.GONE);
		letterbtn.setVisibility(View.GONE);
		editbtn.setVisibility(View.GONE);
		// Index order must match tag: 0 works, 1 menus, 2 themes.
		usertxtnum=new TextView[3];
		usertxtnum[0]=user_works;
		usertxtnum[1]=user_menu;
		usertxtnum[2]=user_theme;
		usertxt=new TextView[3];
		usertxt[0]=user_workstxt;
		usertxt[1]=user_menutxt;
		usertxt[2]=user_themetxt;

		user_sex=(TextView) findViewById(R.id.user_sex);
		user_sign=(TextView) findViewById(R.id.user_sign);
		user_star=(TextView) findViewById(R.id.user_star);
		user_like=(TextView) findViewById(R.id.user_like);
		user_name=(TextView) findViewById(R.id.user_name);

		user_img=(ImageView) findViewById(R.id.user_img);
		theme_list=(XListView) findViewById(R.id.theme_list);
		// Menu and theme lists start hidden, matching the default tab 0.
		theme_list.setVisibility(View.GONE);
		menu_list=(XGridView) findViewById(R.id.menu_list);
		menu_list.setVisibility(View.GONE);
		works_list=(XGridView) findViewById(R.id.works_list);

		userbglv=(RelativeLayout) findViewById(R.id.userbglv);
		userbg=(ImageView) findViewById(R.id.userbg);
		userlv=(RelativeLayout) findViewById(R.id.userlv);
		userbgbiao=(ImageView) findViewById(R.id.userbgbiao);
		userbglv.setLayoutParams(relalpimgBg);
		userbg.setLayoutParams(relalpimgBg);
		userlv.setLayoutParams(relalpimg);
		userbgbiao.setLayoutParams(relalpbiao);

		addPhoto=(ImageView) findViewById(R.id.addphoto);
		addPhoto.setLayoutParams(relalpaddphoto);
		addPhoto.setVisibility(View.GONE);
		morePhoto=(ImageView) findViewById(R.id.morephoto);
		morePhoto.setLayoutParams(relalpaddphoto);
		morePhoto.setVisibility(View.GONE);
		
		photoLeft=(ImageView) findViewById(R.id.userphotoleft);
		photoRight=(ImageView) findViewById(R.id.userphotoright);
		photo_list=(LinearLayout) findViewById(R.id.userphoto_list);
		photoLeft.setLayoutParams(relalpphotoLeft);
		photoRight.setLayoutParams(relalpphotoRight);
		// Invisible rather than gone, so the arrows keep their space in the strip layout.
		photoLeft.setVisibility(View.INVISIBLE);
		photoRight.setVisibility(View.INVISIBLE);

		// loading is the retry page shown on failure; wifibtn on it reruns initData.
		loading=(RelativeLayout) findViewById(R.id.loadingpage);
		wifibtn=(Button) findViewById(R.id.wifibtn);

	    mPullToRefreshView = (FooterPullToRefreshView) findViewById(R.id.main_pull_refresh_view);
	    mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	/**
	 * 各个参数初始化并获取数据
	 * */
	public void initData(){
		// Resets every tab's paging to page 1 with 15 rows and replaces all lists, so a reload
		// starts clean. The adapters are rebuilt by each tab's first page because the getTag
		// counters return to 0.
		workspageNum=15;
		workspageTag=1;
		workspageCont=0;
		worksgetTag=0;
		menuspageNum=15;
		menuspageTag=1;
		menuspageCont=0;
		menusgetTag=0;
		themespageNum=15;
		themespageTag=1;
		themespageCont=0;
		themesgetTag=0;
		changePicture=0;
		moreImgInfoList=new ArrayList<ImgInfo>();
		worksArray = new ArrayList<WorksInfo>();
		worksArray.clear();
		menusArray = new ArrayList<MenusInfo>();
		menusArray.clear();
		themesArray = new ArrayList<PartyInfo>();
		themesArray.clear();
		pictureUrl=new ArrayList();
		pictureUrl.clear();
		pictureImgInfo=new ArrayList<ImgInfo>();
		pictureImgInfo.clear();
		// Six requests run at once, and whichever list or photo callback finishes first dismisses
		// the dialog. With no profile, nothing is loaded.
		if(userInfo!=null){
			showProgress(R.string.loading_text);
			getUserData();
			getUserEventData();
			getMenuData();
			getWorksData();
			getThemeData();
			getUserPicturesData();
		}
	}

	/**
     * 绑定监听函数
     * */
	public void initListener() {
		backbtn.setOnClickListener(myClickListener);
		addBlackbtn.setOnClickListener(myClickListener);
		user_fans.setOnClickListener(myClickListener);
		user_follow.setOnClickListener(myClickListener);
		user_img.setOnClickListener(myClickListener);
		user_name.setOnClickListener(myClickListener);
		followbtn.setOnClickListener(myClickListener);
		wifibtn.setOnClickListener(myClickListener);
		trystbtn.setOnClickListener(myClickListener);
		letterbtn.setOnClickListener(myClickListener);
		editbtn.setOnClickListener(myClickListener);
		workslv.setOnClickListener(myClickListener);
		menulv.setOnClickListener(myClickListener);
		themelv.setOnClickListener(myClickListener);
		addPhoto.setOnClickListener(myClickListener);
		morePhoto.setOnClickListener(myClickListener);
		// position indexes worksArray directly, the same list the works adapter was built over.
		works_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent detailIntent = new Intent();
				detailIntent.putExtra("worksid", worksArray.get(position).getId());
				detailIntent.setClass(UserMsgActivity.this, WorksActivity.class);
				startActivity(detailIntent);
			}
		});

		works_list.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
				// Only the owner gets the delete dialog. showTwoButtonDialog returns the dialog at
				// index 0, the cancel view at 1 and the confirm view at 2. Returning true consumes
				// the long press, so no item click follows.
				if(userInfo.getUserTag()==1){
					final List<Object> list = DialogUtil.showTwoButtonDialog(UserMsgActivity.this, R.string.userdeletetitle, R.string.cancle, R.string.sure);
					((View)list.get(1)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							((AlertDialog)list.get(0)).cancel();
						}
					});

					((View)list.get(2)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Passes the list position and the item id; the task removes that
							// position from worksArray when the server reports success.
							new DeleteWorksTask().execute(position,worksArray.get(position).getId());
							((AlertDialog)list.get(0)).cancel();
						}
					});
				}
				return true;
			}
		});

		menu_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent();
				intent.putExtra("extra_id", menusArray.get(position).getId());
				intent.setClass(UserMsgActivity.this, CookBookActivity.class);
				startActivity(intent);
			}
		});

		menu_list.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,long id) {
				// Same owner-only delete dialog as the works grid, running DeleteMenusTask with
				// the menu's position and id.
				if(userInfo.getUserTag()==1){
					final List<Object> list = DialogUtil.showTwoButtonDialog(UserMsgActivity.this, R.string.userdeletetitle,R.string.cancle, R.string.sure);
					((View)list.get(1)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							((AlertDialog)list.get(0)).cancel();
						}
					});

					((View)list.get(2)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							new DeleteMenusTask().execute(position, menusArray.get(position).getId());
							((AlertDialog)list.get(0)).cancel();
						}
					});
				}
				return true;
			}
		});

		theme_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent detailIntent = new Intent();
				detailIntent.putExtra("themesid", themesArray.get(position).getId());
				detailIntent.setClass(UserMsgActivity.this, ThemeActivity.class);
				startActivity(detailIntent);
			}
		});

		theme_list.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,long id) {
				// Same owner-only delete dialog for themes, running DeleteThemesTask.
				if(userInfo.getUserTag()==1){
					final List<Object> list = DialogUtil.showTwoButtonDialog(UserMsgActivity.this, R.string.userdeletetitle,R.string.cancle, R.string.sure);
					((View)list.get(1)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							((AlertDialog)list.get(0)).cancel();
						}
					});

					((View)list.get(2)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							new DeleteThemesTask().execute(position, themesArray.get(position).getId());
							((AlertDialog)list.get(0)).cancel();
						}
					});
				}
				return true;
			}
		});
	}
	View.OnClickListener myClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// One listener serves every clickable view, switched on the view id.
			switch(v.getId()){
			case R.id.leftbtn:
				finish();
				break;
			// Hides the soft keyboard if a view has focus, then shows the block popup anchored to
			// the root layout.
			case R.id.rightbtn:
				if(UserMsgActivity.this.getCurrentFocus()!=null){
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(UserMsgActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);				
				}
				showSelectBlack(R.id.usermsglv,deviceWidth,deviceHeight, UserMsgActivity.this);
				break;
			case R.id.user_fans:
				// The fans and follow lists get the profile plus a "tag" extra that selects which
				// list to show.
				Intent fansIntent = new Intent();
				fansIntent.putExtra("tag", "fans");
				fansIntent.putExtra("userinfo", userInfo);
				fansIntent.setClass(UserMsgActivity.this, UserFansAndFollowActivity.class);
				startActivity(fansIntent);
				break;
			case R.id.user_follow:
				Intent followIntent = new Intent();
				followIntent.putExtra("tag", "follow");
				followIntent.putExtra("userinfo", userInfo);
				followIntent.setClass(UserMsgActivity.this, UserFansAndFollowActivity.class);
				startActivity(followIntent);
				break;
			case R.id.user_img:
				break;
			case R.id.user_name:
				break;
			case R.id.followbtn:
				// After getUserData, userInfo's id holds the viewer's login id, so an empty id
				// means nobody is logged in. In that case the login screen opens and this one
				// finishes.
				if(userInfo==null||userInfo.getId()==null||userInfo.getId().equals("")){
					Intent loginIntent = new Intent();
					loginIntent.setClass(UserMsgActivity.this, LoginActivity.class);
					startActivity(loginIntent);
					finish();
				}else{
					// The button tag selects the action: "add" follows and any other value
					// unfollows. The follow tasks flip the tag after a successful reply.
					if(v.getTag().equals("add")){
						showProgress(R.string.loading_text2);
						new AddFollowTask().execute();
					}else{
						showProgress(R.string.loading_text2);
						new DeleteFollowTask().execute();
					}
				}
				break;
			case R.id.trystbtn:
				if(userInfo==null||userInfo.getId()==null||userInfo.getId().equals("")){
					Intent loginIntent = new Intent();
					loginIntent.setClass(UserMsgActivity.this, LoginActivity.class);
					startActivity(loginIntent);
					finish();
				}else{
					// Clears Constants.EAT_BUSSESSID and EAT_BUSSESSNAME before AddEatActivity
					// opens. When getIsheblack() is 1, a toast shows instead and nothing opens.
					Constants.EAT_BUSSESSID = 0;
					Constants.EAT_BUSSESSNAME = "";
					//判断是否拉黑
					if (userInfo.getIsheblack()==1) {
						DialogUtil.showToast(UserMsgActivity.this, getString(R.string.blackaler));
						return;
					}
					Intent intent = new Intent();
					intent.putExtra("extra_target", userInfo.getUserId());
					intent.setClass(UserMsgActivity.this, AddEatActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.letterbtn:
				if(userInfo==null||userInfo.getId()==null||userInfo.getId().equals("")){
					Intent loginIntent = new Intent();
					loginIntent.setClass(UserMsgActivity.this, LoginActivity.class);
					startActivity(loginIntent);
					finish();
				}else{
					//判断是否拉黑
					if (userInfo.getIsheblack()==1) {
						DialogUtil.showToast(UserMsgActivity.this, getString(R.string.blackaler));
						return;
					}
					Intent intent = new Intent();
					intent.setClass(UserMsgActivity.this, SendMsgActivity.class);
					intent.putExtra("extra_target", userInfo.getUserId());
					startActivity(intent);
				}
				break;
			case R.id.editbtn:
				// Owner only: the edit fields in Constants and PublicUtil.curImgInfo are reset so
				// UserEditActivity starts empty.
				if(userInfo!=null&&userInfo.getUserTag()==1){
					Constants.USER_SIGN = "";
					Constants.USER_NAME = "";
					Constants.userImgInfo = new ImgInfo();
					PublicUtil.curImgInfo = new ImgInfo();
					Constants.USER_SEX = "";
					Constants.USER_BIRTH = "";
					Constants.USER_AREA = "";
					Intent editIntent = new Intent();
					editIntent.setClass(UserMsgActivity.this, UserEditActivity.class);
					startActivity(editIntent);
				}
				break;
			case R.id.workslv:
				// Tab switch: tag selects the tab for onFooterRefresh and changeButton, and
				// exactly one of the three lists is made visible.
				tag=0;
				changeButton();
				theme_list.setVisibility(View.GONE);
				works_list.setVisibility(View.VISIBLE);
				menu_list.setVisibility(View.GONE);
				break;
			case R.id.menulv:
				tag=1;
				changeButton();
				works_list.setVisibility(View.GONE);
				menu_list.setVisibility(View.VISIBLE);
				theme_list.setVisibility(View.GONE);
				break;
			case R.id.themelv:
				tag=2;
				changeButton();
				works_list.setVisibility(View.GONE);
				theme_list.setVisibility(View.VISIBLE);
				menu_list.setVisibility(View.GONE);
				break;
			case R.id.addphoto:
				// Opens the photo source popup; the chosen image comes back through
				// onActivityResult.
				if(UserMsgActivity.this.getCurrentFocus()!=null){
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(UserMsgActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);				
				}
				PublicUtil.showSelectPopup(R.id.usermsglv, deviceWidth, deviceHeight, UserMsgActivity.this);
				break;
			case R.id.morephoto:
				Intent photoIntent = new Intent();
				photoIntent.putExtra("userinfo", userInfo);
				photoIntent.setClass(UserMsgActivity.this, MorePictureActivity.class);
				startActivity(photoIntent);
				break;
			case R.id.wifibtn:
				// Retry from the loading page reruns the whole initial load.
				initData();
				break;
			}
		}		
	};

	/**
	 * 验证数据,如果生日，头像，性别，昵称有一个为空为true
	 * */
	private boolean hasCompleteIntroduction() {
		// Returns true, after a toast, when any of readUser's birthday, signature file, sex or
		// nick name is empty; returns false when all four are set.
		boolean completeIntroduction = false;
		String mBirthday = readUser.getBirthday();
		String mPortrait = readUser.getSignatureFile();
		String mGender = readUser.getSex();
		String mNickName = readUser.getNickName();
		if (TextUtils.isEmpty(mBirthday) || TextUtils.isEmpty(mPortrait)
				|| TextUtils.isEmpty(mGender) || TextUtils.isEmpty(mNickName)) {
			completeIntroduction = true;
			DialogUtil.showToast(this,
					getString(R.string.addeat_intradution_toast));
		} else {
			completeIntroduction = false;
		}
		return completeIntroduction;
	}

	/**
	 * 显示拉黑或取消拉黑的弹窗
	 * */
	public static void showSelectBlack(int layoutid,int width,int height,Activity act){
		// Static, so it works with any activity and reaches this screen only through the static
		// myHandler and userInfo. The confirm button's tag, set below from getIsmyblack(), selects
		// the message: "add" sends what 0 and anything else sends what 1, and
		// MyHandler.handleMessage runs the matching blacklist task.
		menuWindow = new SelectPicPopupWindow(width,height,0,0, act);
		menuWindow.showAtLocation((View) act.findViewById(layoutid),Gravity.CENTER_HORIZONTAL| Gravity.TOP, 0, 0); 
		menuWindow.camerabtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				//判断是将某人拉黑或者取消拉黑
				if(v.getTag()!=null){
					if(v.getTag().equals("add")){
						Message message = new Message();
						message.what=0;
						myHandler.sendMessage(message);
					}else{
						Message message = new Message();
						message.what=1;
						myHandler.sendMessage(message);
					}
					menuWindow.dismiss();
				}
			}
		}); 
		menuWindow.cancelbtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				menuWindow.dismiss();
			}
		});
		// Only the confirm and cancel buttons are used; the album button is hidden.
		menuWindow.albumbtn.setVisibility(View.GONE);
		if(userInfo.getIsmyblack()==1){//已在黑名单中
			menuWindow.camerabtn.setText(R.string.set_str18);
			menuWindow.camerabtn.setTag("delete");
		}else{
			menuWindow.camerabtn.setText(R.string.set_str17);
			menuWindow.camerabtn.setTag("add");
		}
	}

	/**
	 * 更改按钮颜色
	 * */
	public void changeButton(){
		// Walks the three tab indexes, giving the index equal to tag the red pair and the others
		// the gray pair.
		for(int i=0;i<usertxt.length;i++){
			if(i==tag){
				usertxtnum[i].setTextColor(colorredtop);
				usertxt[i].setTextColor(colorredbottom);
			}else{
				usertxtnum[i].setTextColor(colorgraytop);
				usertxt[i].setTextColor(colorgraybottom);
			}
		}
	}
	
	/**
	 * Deletes one photo. doInBackground posts the photo's imgNo and the profile id, and returns
	 * the raw response, or null if the request threw.
	 */
	private class DeletePictureTask extends AsyncTask<ImgInfo, Void, String>{
		public String resultStr = "";
		public HttpResult result= null;
		private String urlstr = "";
		private ImgInfo tempInfo=null;

		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(ImgInfo... args) {
			String stateTag = null;
			tempInfo = args[0];
			try {
				HashMap<String, String> postValues = new HashMap<String, String>();
				postValues.put("userImg",tempInfo.getImgNo());
				postValues.put("userId", userInfo.getId());
				result = HttpUtil.doPost(Constants.URL_USERPICTURE_DELETE, postValues);
				resultStr = result.getRespString();
				stateTag = resultStr;
			} catch (Exception e) {
			}
			return stateTag;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgress();
			// null means the request failed. Otherwise a returnCode containing "200" reloads the
			// photo strip, which clears and rebuilds the tiles.
			if (result == null) {
				DialogUtil.showToast(UserMsgActivity.this, "删除失败,请检查网络");
			}else {
				JSONObject json;
				try {
					json = new JSONObject(result);
					JSONObject jsonattr = new JSONObject(json.getString("attributes"));
					String succCode = jsonattr.getString("returnCode");
					if(succCode.contains("200")){
						getUserPicturesData();
						DialogUtil.showToast(UserMsgActivity.this, "删除成功");
					}else{
						DialogUtil.showToast(UserMsgActivity.this, "删除失败,请检查网络");
					}
				} catch (JSONException e) {
					DialogUtil.showToast(UserMsgActivity.this, "删除失败,请检查网络");
					e.printStackTrace();
				}
			}
		 }
	}
	
	/**
	 * Opens the full-screen pager at the tapped index, with delete_type "1" for the owner and "0"
	 * for a visitor.
	 */
	public void imageBrower(int position, ArrayList<String> urls) {
		  Intent intent = new Intent(this, ImagePagerActivity.class);
		  if(userInfo.getUserTag()==1){
			  intent.putExtra("delete_type", "1");
		  }else{
			  intent.putExtra("delete_type", "0");
		  }
		  intent.putExtra("image_urls", urls);
		  intent.putExtra("image_index", position);
		  startActivity(intent);
	}
	
	/**
	 * Adds one tile to the photo strip: it loads the thumbnail by md5, stores the ImgInfo as the
	 * view's tag, and starts loadViewPage to get the large-image URL for the pager.
	 */
	public void addphotoMD5(ImgInfo imginfo){
		View row =myInflater.inflate(R.layout.linear_worksimg_item,null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.webbg = (ImageView) row.findViewById(R.id.webbg);
		viewHolder.webimg = (ImageView) row.findViewById(R.id.webimg);
		viewHolder.webbg.setLayoutParams(relalpphoto);
		viewHolder.webimg.setLayoutParams(relalpphoto);
		if(imginfo.getImgMd5()!=null){
			HttpProtoHelper.loadImage(1, imginfo.getImgMd5(),viewHolder.webimg);
		}
		row.setTag(imginfo);
		row.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds an array of pictureNum slots and writes each known URL at its imgIndex,
				// because pictureImgInfo fills in response order. With three photos of which only
				// 2 and 0 have answered, pictureUrl becomes url0, null, url2.
				String[] arrayStrings = new String[pictureNum];  
				for(int i=0;i<pictureImgInfo.size();i++){
					arrayStrings[((ImgInfo)pictureImgInfo.get(i)).getImgIndex()]=((ImgInfo)pictureImgInfo.get(i)).getPageUrl();
				}
				// 每次点击重新生成地址列表,避免重复添加
				pictureUrl.clear();
				for(int i=0;i<arrayStrings.length;i++){
					pictureUrl.add(arrayStrings[i]);
				}
				imageBrower(((ImgInfo)v.getTag()).getImgIndex(), pictureUrl);
			}
		});
		ImageView imgImageView=new ImageView(this);
		if(imginfo.getImgMd5()!=null){
			HttpProtoHelper.loadImage(10, imginfo.getImgMd5(), imgImageView);
		}
		loadViewPage(imginfo);
		photo_list.addView(row);
		// Shows the add button; getUserPicturesData hides it again after its loop when a visitor
		// is viewing.
		addPhoto.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Works on this screen's pictureImgInfo. The picture is added with a
	 * size-limited URL when "info" is present. On ret false, a JSON error or a failure it is added
	 * with the plain URL.
	 */
	public void loadViewPage(final ImgInfo imgInfo){
		final String md5temp=imgInfo.getImgMd5();
		MyApplication.client.get(Constants.URL_USER_IMG_GET+"info?md5="+md5temp,new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String s) {
					JSONObject json=null;
					JSONObject jsonresult=null;
					try {
						json = new JSONObject(s);
						if(json.has("info")){//图片尺寸信息
							jsonresult=new JSONObject(json.getString("info"));
							int width = jsonresult.getInt("width");
							int height = jsonresult.getInt("height");
							// Requests the image at half its reported size: a width of 800 and a
							// height of 601 give w=400 and h=300 by integer division.
							imgInfo.setPageUrl(Constants.URL_USER_IMG_GET+md5temp+"?w="+width*10/20+"&h="+height*10/20);
							pictureImgInfo.add(imgInfo);
						}
						if(json.has("ret")){
							boolean ret=json.getBoolean("ret");
							if(!ret){
								imgInfo.setPageUrl(Constants.URL_USER_IMG_GET+md5temp);
								pictureImgInfo.add(imgInfo);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						imgInfo.setPageUrl(Constants.URL_USER_IMG_GET+md5temp);
						pictureImgInfo.add(imgInfo);
					}
				}
	
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					imgInfo.setPageUrl(Constants.URL_USER_IMG_GET+md5temp);
					pictureImgInfo.add(imgInfo);
				}
		 });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 brings a picked image's Uri and code 1 means the capture at curImgInfo's
		// original Uri is ready; both go to PublicUtil.startActionCrop. Code 3 is the crop result
		// and starts the upload. Other codes and non-OK results are ignored.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 0:
				PublicUtil.startActionCrop(this, data.getData(), 5,5);
				break;
			case 1:
				PublicUtil.startActionCrop(this, PublicUtil.curImgInfo.getOrigUri(), 5,5);
				break;
			case 3:
				// Copies the crop fields into a new ImgInfo for the task. uploadtag and isrun are
				// set before onResume runs, so onResume does not start a second upload.
				ImgInfo imgInfo = new ImgInfo();
				imgInfo.setCropPath(PublicUtil.curImgInfo.getCropPath());
				imgInfo.setCropUri(PublicUtil.curImgInfo.getCropUri());
				imgInfo.setImgcontent(PublicUtil.curImgInfo.getImgcontent());
				imgInfo.setOrigPath(PublicUtil.curImgInfo.getOrigPath());
				imgInfo.setOrigUri(PublicUtil.curImgInfo.getOrigUri());
				uploadtag=1;
				Handler handler = new Handler();
				// The upload dialog appears 150 ms later through a Handler created on the main
				// thread.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showAlasProgress(R.string.uploadstr);
					}
				}, 150);
				isrun=false;
				AddUserImgTask task = new AddUserImgTask();
				task.execute(imgInfo);
				taskList.add(task);
				break;
			}
		}
	}

	/**
	 * Posts the file as multipart "profile_picture" with an empty name and its file name, and
	 * ignores the response. A missing or zero-length file shows a toast instead.
	 */
	public void postFile(String path) throws Exception {
		File file = new File(path);
		if (file.exists() && file.length() > 0) {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("profile_picture", file);
			params.put("name", "");
			params.put("fileName", file.getName());
			client.post(Constants.URL_USER_IMG_UPLOAD,params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String s) {}
				});
		} else {
			Toast.makeText(this, "文件不存在", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isStop=true;
	}

	/**
	 * 获取个人数据
	 * direction: GET
	 * */
	public void getUserData(){
		// Owner mode asks by id. A visitor asks by userId and adds the viewer's login id as token
		// when someone is logged in.
		String userUrl = "";
		if(userInfo.getUserTag()==1){
			userUrl = Constants.URL_USER_GET+"&id="+userInfo.getId();	
		}else{
			if(readUser.getId()!=null&&!readUser.getId().equals("")){
				userUrl = Constants.URL_USER_GET+"&id="+userInfo.getUserId()+"&token="+readUser.getId();
			}else{
				userUrl = Constants.URL_USER_GET+"&id="+userInfo.getUserId();
			}
		}
		MyApplication.client.get(userUrl,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String s) {
				if (s!=null&&!s.equals("")) {
					JSONObject json;
					try {
						json = new JSONObject(s);
						// The new object's id starts as the owner's id or the viewer's login id;
						// the login checks on the follow, invite and message buttons read getId()
						// this way.
						UserInfo userInfoTask=new UserInfo();
						if(userInfo.getUserTag()==1){
							userInfoTask.setId(userInfo.getId());
						}else{
							userInfoTask.setId(readUser.getId());
						}
						if (json.has("attributes")) {//返回的状态
							JSONObject jsonresult = new JSONObject(json.getString("attributes"));
							JSONObject jsonTask=jsonresult.getJSONObject("user");
							// Decodes the "user" object, then copies the optional relation flags
							// and counters that sit beside it in attributes; missing keys are
							// skipped.
							userInfoTask.jsonDecoder(jsonTask);
							if(jsonresult.has("isheblack")){
								userInfoTask.setIsheblack(jsonresult.getInt("isheblack"));
							}
							if(jsonresult.has("ismyblack")){
								userInfoTask.setIsmyblack(jsonresult.getInt("ismyblack"));
							}
							if(jsonresult.has("scCount")){
								userInfoTask.setScCount(jsonresult.getString("scCount"));	
							}
							if(jsonresult.has("fsCount")){
								userInfoTask.setFsCount(jsonresult.getString("fsCount"));
							}
							if(jsonresult.has("gzCount")){
								userInfoTask.setGzCount(jsonresult.getString("gzCount"));
							}
							if(jsonresult.has("zpCount")){
								userInfoTask.setZpCount(jsonresult.getString("zpCount"));
							}
							if(jsonresult.has("dzCount")){
								userInfoTask.setDzCount(jsonresult.getString("dzCount"));
							}
							if(jsonresult.has("pmCount")){
								userInfoTask.setPmCount(jsonresult.getString("pmCount"));
							}
							if(jsonresult.has("isat")){
								userInfoTask.setIsat(jsonresult.getString("isat"));
							}
							if(jsonresult.has("isap")){
								userInfoTask.setIsap(jsonresult.getString("isap"));
							}
						}
						mPullToRefreshView.setVisibility(View.VISIBLE);
						loading.setVisibility(View.GONE);
						// The owner's profile is saved and read back through PersistHelper; a
						// visitor's profile replaces userInfo directly.
						if(userInfo.getUserTag()==1){
							PersistHelper.saveUserInfo(UserMsgActivity.this, userInfoTask);
							userInfo = PersistHelper.readUserInfo(getApplicationContext());
						}else{
							userInfo=userInfoTask;
						}		
						// Keeps the per-instance copy current so onResume restores the newest
						// profile.
						shownUserInfo=userInfo;
						if(userInfo != null){
							if(userInfo.getFsCount()!=null){
								user_fans.setText(getString(R.string.user_str7)+userInfo.getFsCount());
							}else{
								user_fans.setText(getString(R.string.user_str7)+"0");
							}
							if(userInfo.getGzCount()!=null){
								user_follow.setText(getString(R.string.user_str8)+userInfo.getGzCount());
							}else{
								user_follow.setText(getString(R.string.user_str8)+"0");
							}
							// The works count is shown alone when present; otherwise the caption
							// string is shown followed by "0".
							if(userInfo.getZpCount()!=null){
								user_works.setText(userInfo.getZpCount());
							}else{
								user_works.setText(getString(R.string.user_str9)+"0");
							}
							if(userInfo.getNickName()!=null){
								user_name.setText(userInfo.getNickName());
							}else{
								user_name.setText("");
							}
							// An empty location keeps the text "null" out of the sex line below.
							if(userInfo.getLocation()==null){
								userInfo.setLocation("");
							}
							if(userInfo.getSex()!=null){
								if(userInfo.getAge()!=null){
									user_sex.setText(userInfo.getSex()+"  "+userInfo.getAge()+"岁  "+userInfo.getLocation());
								}else{
									user_sex.setText(userInfo.getSex()+"  "+userInfo.getLocation());
								}
							}else{
								user_sex.setText("");
							}
							if(userInfo.getSignatureText()!=null){
								user_sign.setText(userInfo.getSignatureText());
							}else{
								user_sign.setText("");
							}
							if(userInfo.getLstar()!=null){
								user_star.setText(userInfo.getLstar());
							}else{
								user_star.setText("");
							}
							if(userInfo.getInterest()!=null){
								user_like.setText(userInfo.getInterest());
							}else{
								user_like.setText("");
							}
							// The owner gets only the edit button. A visitor gets follow, invite,
							// message and block, with the follow button styled from isat, where
							// "1" means already followed.
							if(userInfo.getUserTag() == 1){
								titletv.setText(R.string.bottom_str4);
								followbtn.setVisibility(View.GONE);
								trystbtn.setVisibility(View.GONE);
								letterbtn.setVisibility(View.GONE);
								editbtn.setVisibility(View.VISIBLE);
								addBlackbtn.setVisibility(View.GONE);
							}else{
								followbtn.setVisibility(View.VISIBLE);
								trystbtn.setVisibility(View.VISIBLE);
								letterbtn.setVisibility(View.VISIBLE);
								editbtn.setVisibility(View.GONE);
								addBlackbtn.setVisibility(View.VISIBLE);
								followbtn.setOnClickListener(myClickListener);
								if(userInfo.getIsat()!=null&&userInfo.getIsat().equals("1")){//已经关注
									PublicUtil.setFollowBtn(true, colorred, colorgray, followbtn,getString(R.string.followselect));
								}else{
									PublicUtil.setFollowBtn(false, colorred, colorgray, followbtn,getString(R.string.followcancle));
								}
								if(userInfo.getNickName()!=null){
									titletv.setText(userInfo.getNickName());
								}else{
									titletv.setText("");
								}
							}
							// Viewing one's own userId in visitor mode hides the visitor actions
							// as well.
							if(readUser!=null&&readUser.getUserId()!=null&&userInfo.getUserId().equals(readUser.getUserId())){
								followbtn.setVisibility(View.GONE);
								trystbtn.setVisibility(View.GONE);
								letterbtn.setVisibility(View.GONE);
								addBlackbtn.setVisibility(View.GONE);
							}
							userbgbiao.setVisibility(View.GONE);
							userline.setVisibility(View.VISIBLE);
							HttpProtoHelper.loadImage(6, userInfo.getSignatureFile(), user_img);
						}
					}catch(JSONException e){
						e.printStackTrace();
						mPullToRefreshView.setVisibility(View.GONE);
						loading.setVisibility(View.VISIBLE);
						userbgbiao.setVisibility(View.GONE);
						userline.setVisibility(View.GONE);
						userbglv.setBackgroundResource(R.drawable.user_imgbg);
					}
				}else{
					DialogUtil.showToast(UserMsgActivity.this, getString(R.string.error405));
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
	            super.onFailure(error, content);
	            // A network failure shows the same retry page and dismisses the dialog.
	            mPullToRefreshView.setVisibility(View.GONE);
	            loading.setVisibility(View.VISIBLE);
	            userbgbiao.setVisibility(View.GONE);
 				userline.setVisibility(View.GONE);
	            userbglv.setBackgroundResource(R.drawable.user_imgbg);
	            dismissProgress();
			}
		});
	}

	/**
	 * 获取个人关联数据
	 * */
	public void getUserEventData(){
		// createU is the owner's id in owner mode and the visited user's userId otherwise.
		String userUrl = "";
		if(userInfo.getUserTag()==1){
			userUrl = Constants.URL_USER_GETEVENTNUM+"&createU="+userInfo.getId();	
		}else{
			if(readUser.getId()!=null&&!readUser.getId().equals("")){
				userUrl = Constants.URL_USER_GETEVENTNUM+"&createU="+userInfo.getUserId();
			}else{
				userUrl = Constants.URL_USER_GETEVENTNUM+"&createU="+userInfo.getUserId();
			}
		}
		MyApplication.client.get(userUrl,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String s) {
				// cbNum and evNum are read only when returnCode contains "200"; they back the menu
				// and theme counts and the decrements after deletes.
				dismissProgress();
				if (s!=null&&!s.equals("")) {
					JSONObject json;
					JSONObject jsonattr;
					try {
						json = new JSONObject(s);
						if (json.has("attributes")) {//返回的状态
							jsonattr = json.getJSONObject("attributes");
							if(jsonattr.getString("returnCode").contains("200")){
								if(jsonattr.has("cbNum")){
									cbNum=jsonattr.getInt("cbNum");
									user_menu.setText(cbNum+"");
								}
								if(jsonattr.has("evNum")){
									evNum=jsonattr.getInt("evNum");
									user_theme.setText(evNum+"");
								}
							}
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}else{
					DialogUtil.showToast(UserMsgActivity.this, getString(R.string.error405));
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
	            super.onFailure(error, content);
			}
		});
	}

	/**
	 * 获取我的作品列表
	 * direction: GET
	 * */
	public void getWorksData(){
		// Owner mode falls back to userId when id is null; page and rows come from the works
		// paging fields.
		String urlstr = "";
		if(userInfo.getUserTag()==1){
			if(userInfo.getId()==null){
				urlstr = Constants.URL_WORKS_GET+"&createU="+userInfo.getUserId()+"&page="+workspageTag+"&rows="+workspageNum;
			}else{
				urlstr = Constants.URL_WORKS_GET+"&createU="+userInfo.getId()+"&page="+workspageTag+"&rows="+workspageNum;
			}
		}else{
			urlstr = Constants.URL_WORKS_GET+"&createU="+userInfo.getUserId()+"&page="+workspageTag+"&rows="+workspageNum;
		}
		MyApplication.client.get(urlstr,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String s) {
				dismissProgress();
				if(s!=null&&!s.equals("")){
					loading.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);
					try {
						JSONObject json=new JSONObject(s);
						// Works replies report status in a "success" field: "true" parses
						// attributes.list, while "false" shows msg.
						String respCode=json.getString("success");
						String msg = json.getString("msg");
						if(respCode.contains("true")){
							if (json.has("attributes")) {//返回的状态
								JSONObject jsonattr = json.getJSONObject("attributes");
								if(jsonattr.has("list")){
									JSONArray array = jsonattr.getJSONArray("list");
									// A non-empty page advances the paging and appends. Trace: on
									// the first load worksgetTag goes from 0 to 1 and builds the
									// adapter; a footer pull raises it to 2 before the request and
									// the reply raises it to 3, so later pages only notify.
									if(array.length()>0){
										worksgetTag++;
										workspageTag++;
										workspageCont=workspageCont+array.length();
										for (int i = 0; i < array.length(); i++) {
											WorksInfo worksInfo = new WorksInfo();
											worksInfo.jsonDecoder(array.getJSONObject(i));
											worksArray.add(worksInfo);
										}

										if(worksgetTag==1||works_popAdapter==null){
											works_popAdapter=new GridWorksAdapter(UserMsgActivity.this, 0, deviceWidth, worksArray, myInflater);
											works_list.setAdapter(works_popAdapter);
										}else{
											works_popAdapter.notifyDataSetChanged();
										}
									}else{
										// An empty page after earlier pages shows the no-more
										// toast; an empty first page still sets an adapter over
										// the empty list.
										if(worksgetTag!=0){
											DialogUtil.showToast(UserMsgActivity.this, getString(R.string.nomore));
										}else{
											works_popAdapter=new GridWorksAdapter(UserMsgActivity.this, 0,deviceWidth, worksArray, myInflater);
											works_list.setAdapter(works_popAdapter);
										}
									}
								}
							}
						}else if(respCode.equals("false")){
							DialogUtil.showToast(UserMsgActivity.this, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					DialogUtil.showToast(UserMsgActivity.this, getString(R.string.error405));
				}
				// Ends the footer animation whether the reply parsed or not.
				mPullToRefreshView.onFooterRefreshComplete();
		        dismissProgress();
				if(worksgetTag==1){
					scrollview.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollview.scrollTo(0, 1);
						}
					}, 50);
					dismissProgress();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
	            super.onFailure(error, content);
	            // On failure the retry page shows only if no works page has arrived.
	            if(worksgetTag==0){
	            	loading.setVisibility(View.VISIBLE);
	            }
	            mPullToRefreshView.onFooterRefreshComplete();
	    		dismissProgress();
			}
		});
	}

	/**
	 * 获取我的菜谱列表
	 * direction: GET
	 * */
	public void getMenuData(){
		// Same URL scheme as getWorksData, with ckSource=0 added.
		String urlstr="";
		if(userInfo.getUserTag()==1){
			if(userInfo.getId()==null){
				urlstr = Constants.URL_MENU_GETLIST+"&createU="+userInfo.getUserId()+"&ckSource=0"+"&page="+menuspageTag+"&rows="+menuspageNum;
			}else{
				urlstr = Constants.URL_MENU_GETLIST+"&createU="+userInfo.getId()+"&ckSource=0"+"&page="+menuspageTag+"&rows="+menuspageNum;
			}
		}else{
			urlstr = Constants.URL_MENU_GETLIST+"&createU="+userInfo.getUserId()+"&ckSource=0"+"&page="+menuspageTag+"&rows="+menuspageNum;
		}
		MyApplication.client.get(urlstr,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String s) {
				dismissProgress();
				if(s!=null&&!s.equals("")){
					mPullToRefreshView.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					JSONObject json;
					JSONObject jsonattr;
					try {
						json = new JSONObject(s);
						if (json.has("attributes")) {//返回的状态
							jsonattr = json.getJSONObject("attributes");
							// Menus report success through a returnCode containing "200" rather
							// than a success field; the paging and adapter steps match
							// getWorksData.
							if(jsonattr.getString("returnCode").contains("200")){//返回成功
								if(jsonattr.has("list")){
									JSONArray array = jsonattr.getJSONArray("list");
									if(array.length()>0){
										menusgetTag++;
										menuspageTag++;
										menuspageCont=menuspageCont+array.length();
										for (int i = 0; i < array.length(); i++) {
											MenusInfo menusInfo = new MenusInfo();
											menusInfo.jsonDecoder(array.getJSONObject(i));
											menusArray.add(menusInfo);
										}
										if(menusgetTag==1||menu_popAdapter==null){
											menu_popAdapter=new GridMenusAdapter(UserMsgActivity.this, 0, deviceWidth, menusArray, myInflater);
											menu_list.setAdapter(menu_popAdapter);
										}else{
											if(menu_popAdapter!=null){
												menu_popAdapter.notifyDataSetChanged();
											}
										}
									}else{
										if(menusgetTag!=0){
											DialogUtil.showToast(UserMsgActivity.this, getString(R.string.nomore));
										}else{
											menu_popAdapter=new GridMenusAdapter(UserMsgActivity.this, 0, deviceWidth, menusArray, myInflater);
											menu_list.setAdapter(menu_popAdapter);
										}
									}
								}
							}
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}else{
					DialogUtil.showToast(UserMsgActivity.this, getString(R.string.error405));
				}
				mPullToRefreshView.onFooterRefreshComplete();
		        dismissProgress();
				if(menusgetTag==1){
					scrollview.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollview.scrollTo(0, 1);
						}
					}, 50);
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
	            super.onFailure(error, content);
	            // Hides the content and shows the retry page only before any menu page has
	            // arrived.
	            if(menusgetTag==0){
	            	mPullToRefreshView.setVisibility(View.GONE);
		            loading.setVisibility(View.VISIBLE);
	            }
	            dismissProgress();
	    		mPullToRefreshView.onFooterRefreshComplete();
			}
		});
	}

	/**
	 * 获取我的趴列表
	 * direction: GET
	 * */
	public void getThemeData(){
		// Same URL scheme as getWorksData, using the theme list endpoint.
		String urlstr = "";
		if(userInfo.getUserTag()==1){
			if(userInfo.getId()==null){
				urlstr = Constants.URL_USER_GETTHEMELIST+"&createU="+userInfo.getUserId()+"&page="+themespageTag+"&rows="+themespageNum;
			}else{
				urlstr = Constants.URL_USER_GETTHEMELIST+"&createU="+userInfo.getId()+"&page="+themespageTag+"&rows="+themespageNum;
			}
		}else{
			urlstr = Constants.URL_USER_GETTHEMELIST+"&createU="+userInfo.getUserId()+"&page="+themespageTag+"&rows="+themespageNum;
		}
		MyApplication.client.get(urlstr,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String s) {
				dismissProgress();
				if(s!=null&&!s.equals("")){
					mPullToRefreshView.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					JSONObject json;
					try {
						json = new JSONObject(s);
						String respCode=json.getString("success");
						String msg = json.getString("msg");
						if(respCode.contains("true")){
							if (json.has("attributes")) {//返回的状态
								JSONObject jsonattr = json.getJSONObject("attributes");
								if(jsonattr.has("list")){
									JSONArray array = jsonattr.getJSONArray("list");
									if(array.length()>0){
										themesgetTag++;
										themespageTag++;
										themespageCont=themespageCont+array.length();
										for (int i = 0; i < array.length(); i++) {
											PartyInfo partyInfo = new PartyInfo();
											partyInfo.jsonDecoder(array.getJSONObject(i));
											// cnum is read with optString, so a missing key stores
											// an empty string through setCt.
											String cnum = array.getJSONObject(i).optString("cnum");
											partyInfo.setCt(cnum);
											themesArray.add(partyInfo);
										}
										if(themesgetTag==1||theme_popAdapter==null){
											theme_popAdapter=new ListThemesAdapter(deviceWidth,themesArray, myInflater);
											theme_list.setAdapter(theme_popAdapter);
										}else{
											theme_popAdapter.notifyDataSetChanged();
										}
									}else{
										if(themesgetTag!=0){
											DialogUtil.showToast(UserMsgActivity.this, getString(R.string.nomore));
										}else{
											theme_popAdapter=new ListThemesAdapter(deviceWidth,themesArray, myInflater);
											theme_list.setAdapter(theme_popAdapter);
										}
									}
								}
							}
						}else if(respCode.equals("false")){
							DialogUtil.showToast(UserMsgActivity.this, msg);
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}else{
					DialogUtil.showToast(UserMsgActivity.this, getString(R.string.error405));
				}
				if(themesgetTag==1){
					scrollview.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollview.scrollTo(0, 1);
						}
					}, 50);
				}
				mPullToRefreshView.onFooterRefreshComplete();
		        dismissProgress();
			}
			@Override
			public void onFailure(Throwable error, String content) {
	            super.onFailure(error, content);
	            // Shows the retry page only when no theme page has arrived yet.
	            if(themesgetTag==0){
	            	mPullToRefreshView.setVisibility(View.GONE);
		            loading.setVisibility(View.VISIBLE);
	            }
	            mPullToRefreshView.onFooterRefreshComplete();
			}
		});
	}
	
	/**
	 * 获取用户图片列表
	 * direction: GET
	 * */
	public void getUserPicturesData(){
		// Clears the list and the tiles first, so each reload rebuilds the strip instead of
		// appending to it.
		moreImgInfoList.clear();
		photo_list.removeAllViews();
		String urlstr = "";
		if(userInfo.getUserTag()==1){
			if(userInfo.getId()==null){
				urlstr = Constants.URL_USERPICTURE_GET+"&userId="+userInfo.getUserId();
			}else{
				urlstr = Constants.URL_USERPICTURE_GET+"&userId="+userInfo.getId();
			}
		}else{
			urlstr = Constants.URL_USERPICTURE_GET+"&userId="+userInfo.getUserId();
		}
		MyApplication.client.get(urlstr,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String s) {
				dismissProgress();
				if(s!=null&&!s.equals("")){
					mPullToRefreshView.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					JSONObject json;
					JSONObject jsonattr;
					try {
						json = new JSONObject(s);
						if (json.has("attributes")) {//返回的状态
							jsonattr = json.getJSONObject("attributes");
							if(jsonattr.getString("returnCode").contains("200")){
								if(jsonattr.has("imgCount")){
									// imgCount is the total photo count reported by the server,
									// while list holds the photos returned in this reply.
									photoNum=jsonattr.getInt("imgCount");
								}	
								if(jsonattr.has("list")){
									JSONArray array = jsonattr.getJSONArray("list");
									if(array.length()>0){
										// Each photo gets imgIndex equal to its position, which
										// lines up the pager's URL array; the first photo also
										// becomes the header background.
										changePicture=1;
										pictureNum=array.length();
										pictureUrl.clear();
										pictureImgInfo.clear();
										for (int i = 0; i < array.length(); i++) {
											ImgInfo imgInfo = new ImgInfo();
											imgInfo.jsonDecoder(array.getJSONObject(i));
											imgInfo.setImgIndex(i);
											moreImgInfoList.add(imgInfo);
											addphotoMD5(imgInfo);
											if(i==0){
												HttpProtoHelper.loadUserBgImage(imgInfo.getImgMd5(), userbg,UserMsgActivity.this);
											}
										}
										// The add button is set after the loop, because
										// addphotoMD5 shows it on every tile.
										if(userInfo.getUserTag() == 1){
											addPhoto.setVisibility(View.VISIBLE);
										}else{
											addPhoto.setVisibility(View.GONE);
										}
										
										// The more button appears when the total exceeds eight
										// photos.
										if(photoNum>8){
											morePhoto.setVisibility(View.VISIBLE);
										}else{
											morePhoto.setVisibility(View.GONE);
										}
									}else{
										// With no photos the header gets the default background.
										// The owner keeps the add button, while a visitor loses
										// the whole photo section.
										userbg.setBackgroundResource(R.drawable.user_imgbg);
										if(userInfo.getUserTag() == 1){
											morePhoto.setVisibility(View.GONE);
											addPhoto.setVisibility(View.VISIBLE);
										}else{
											userPicture.setVisibility(View.GONE);
											addPhoto.setVisibility(View.GONE);
										}
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					DialogUtil.showToast(UserMsgActivity.this, getString(R.string.error405));
				}
				// Runs whatever the outcome of the parse.
				scrollview.postDelayed(new Runnable() {
					@Override
					public void run() {
						scrollview.scrollTo(0, 1);
					}
				}, 50);
				dismissProgress();
			}
			@Override
			public void onFailure(Throwable error, String content) {
	            super.onFailure(error, content);
	            dismissProgress();
			}
		});
	}
	/**
	 * Holder for inflated rows; addphotoMD5 fills only webbg and webimg.
	 */
	class ViewHolder{
		LinearLayout item_lv;
		ImageView item_img;
		ImageView item_userimg;
		TextView item_name;
		LinearLayout item_usermessage;
		TextView item_username;
		TextView item_follow;
		TextView item_content;
	    TextView item_num;
	    RelativeLayout weblv;
	    NetworkImageView netimg;
	    ImageView webbg;
	    ImageView webimg;
	    View item_line;
	};

	/**
	 * First step of an upload: sends the file at getCropPath() through HttpUtil.uploadZimg and
	 * pulls the image md5 out of the reply text.
	 */
	private class AddUserImgTask extends AsyncTask<Object, Void, Boolean> {
		ImgInfo tempInfo;
		String resp,md5;
		int errCode;

		@Override
		protected Boolean doInBackground(Object... params) {
			if(params!=null){
				tempInfo = (ImgInfo) params[0];
				File imgFile = new File(tempInfo.getCropPath());
				if (imgFile != null) {
					resp = HttpUtil.uploadZimg(imgFile);
				}
				if(resp!=null){
					// Success needs the fixed success text. The md5 is the 32 characters starting
					// 5 past "MD5", so with "MD5" at index 40 it is substring(45, 77). null is
					// returned when params or the reply is null.
					if(resp.contains("Image upload successfully!")){
						int md5Index=resp.indexOf("MD5");
						if(md5Index==-1){
							return false;
						}
						md5 = resp.substring(md5Index+5, md5Index+5+32);
						return true;
					}else{
						return false;
					}
				}
			}
			return null;
		}
		/**
		 * 获取md5值并根据返回的md5值添加用户图片
		 */
		protected void onPostExecute(Boolean success){
			// null and false both count as failure. On success the md5 is stored and
			// AddPictureTask links it to the user, tracked in taskList. On failure uploadtag and
			// isrun are reset so onResume does not retry.
			if(success!=null&&success){
				tempInfo.setImgMd5(md5);
			    AddPictureTask upload=new AddPictureTask();
			    upload.execute(tempInfo);
			    taskList.add(upload);
			}else{
				uploadtag=0;
			    isrun=true;
				if(errCode==404){
					DialogUtil.showToast(UserMsgActivity.this, "该用户不存在");
				}else{
					DialogUtil.showToast(UserMsgActivity.this, "发布失败,请检查网络");
				}
			}
		}
	}
	
	@SuppressLint("NewApi")
	private class AddPictureTask extends AsyncTask<ImgInfo, Void, String> {
		public String resultStr = "";
		public HttpResult result=null;
		private String urlstr="";
		private ImgInfo tempInfo=null;

		@Override
		protected String doInBackground(ImgInfo... args) {
			String stateTag = null;
			
			tempInfo=args[0];
			try {
				
			    HashMap<String, String> postValues = new HashMap<String, String>();
				postValues.put("userId", userInfo.getId());
				postValues.put("userImg",tempInfo.getImgMd5());
				result = HttpUtil.doPost(Constants.URL_USERPICTURE_ADD,postValues);
				resultStr = result.getRespString();		
				stateTag = resultStr;
			} catch (Exception e) {
			}
			return stateTag;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgress();
			// Clears the upload state whatever the result, then reloads the strip when returnCode
			// contains "200".
			uploadtag=0;
			isrun=true;
			if (result == null) {
				DialogUtil.showToast(UserMsgActivity.this, "上传失败,请检查网络");
			}else {
				JSONObject json;
				try {
					json = new JSONObject(result);
					JSONObject jsonattr = new JSONObject(json.getString("attributes"));
					String succCode = jsonattr.getString("returnCode");
					if(succCode.contains("200")){
						getUserPicturesData();
						DialogUtil.showToast(UserMsgActivity.this, "上传成功");
					}else{
						DialogUtil.showToast(UserMsgActivity.this, "上传失败,请检查网络");
					}
				} catch (JSONException e) {
					DialogUtil.showToast(UserMsgActivity.this, "上传失败,请检查网络");
					e.printStackTrace();
				}
			}
		 }
	}
	
	/**
	 * Deletes a work; params are the list position (Integer) and the work id.
	 */
	private class DeleteWorksTask extends AsyncTask<Object, Void, String> {
		 private String resultStr = "";
		 private String urlStr = "";
		 private int postion=0;
		
		 @Override	 
		 protected String doInBackground(Object... params) {	 	
			try {
				postion=(Integer) params[0];
				urlStr = Constants.URL_WORKS_DELETE+"&id="+params[1];			 
				resultStr = HttpUtil.getRequest(urlStr);
			} catch (Exception e) {
				e.printStackTrace();
			}	
			return resultStr;
		}	
		protected void onPostExecute(String result){	
			super.onPostExecute(result);
			JSONObject json;
			try {
				json = new JSONObject(result);
				JSONObject jsonattr = new JSONObject(json.getString("attributes"));
				String succCode = jsonattr.getString("returnCode");
				if(succCode.contains("200")){//删除成功
					DialogUtil.showToast(UserMsgActivity.this, getString(R.string.userdeletesuccess));
					// Removes the item at the position captured at long press and lowers zpCount
					// by one, so "12" becomes 11 on screen and in userInfo; Constants.mainrefresh
					// is also raised.
					worksArray.remove(postion);
					works_popAdapter.notifyDataSetChanged();
					
					if(userInfo.getZpCount()!=null){
						int zpcont=Integer.parseInt(userInfo.getZpCount());
						--zpcont;
						user_works.setText(""+zpcont);
						userInfo.setZpCount(zpcont+"");
					}else{
						user_works.setText("0");
					}
					Constants.mainrefresh=true;
				}else{
					DialogUtil.showToast(UserMsgActivity.this, getString(R.string.userdeletefail));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(UserMsgActivity.this, getString(R.string.error405));
			}
			dismissProgress();
		}
	}

	@SuppressLint("NewApi")
	private class DeleteMenusTask extends AsyncTask<Object, Void, String> {
		private String resultStr = "";
		private String urlStr = "";
		private int postion=0;

		@Override
		protected String doInBackground(Object... params) {
			try {
				postion=(Integer) params[0];
				urlStr = Constants.URL_MENU_DELETE+"&id="+params[1]+"&createU="+userInfo.getId();
				resultStr = HttpUtil.getRequest(urlStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultStr;
		}
		protected void onPostExecute(String result){	
			super.onPostExecute(result);
			JSONObject json;
			try {
				json = new JSONObject(result);
				JSONObject jsonattr = new JSONObject(json.getString("attributes"));
				String succCode = jsonattr.getString("returnCode");
				if(succCode.contains("200")){//删除成功
					DialogUtil.showToast(UserMsgActivity.this, getString(R.string.userdeletesuccess));
					menusArray.remove(postion);
					menu_popAdapter.notifyDataSetChanged();
					// cbNum is lowered by one but never below 0.
					if(cbNum>0){
						cbNum=cbNum-1;
						user_menu.setText(cbNum+"");
					}else{
						user_menu.setText("0");
					}
				}else{
					DialogUtil.showToast(UserMsgActivity.this, getString(R.string.userdeletefail));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(UserMsgActivity.this, getString(R.string.error405));
			}
			dismissProgress();
		}
	}

	@SuppressLint("NewApi")
	private class DeleteThemesTask extends AsyncTask<Object, Void, String> {
		private String resultStr = "";
		private String urlStr = "";
		private int postion=0;

		@Override
		protected String doInBackground(Object... params) {
			try {
				postion=(Integer) params[0];
				urlStr = Constants.URL_USER_DELETETHEME+"&id="+params[1]+"&createU="+userInfo.getId();
				resultStr = HttpUtil.getRequest(urlStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultStr;
		}
		protected void onPostExecute(String result){	
			super.onPostExecute(result);
			JSONObject json;
			try {
				json = new JSONObject(result);
				JSONObject jsonattr = new JSONObject(json.getString("attributes"));
				String succCode = jsonattr.getString("returnCode");
				if(succCode.contains("200")){//删除成功
					DialogUtil.showToast(UserMsgActivity.this, getString(R.string.userdeletesuccess));
					themesArray.remove(postion);
					theme_popAdapter.notifyDataSetChanged();
					// evNum is lowered by one but never below 0, and three list refresh flags are
					// raised.
					if(evNum>0){
						evNum=evNum-1;
						user_theme.setText(evNum+"");
					}else{
						user_theme.setText("0");
					}
					Constants.starrefresh=true;
					Constants.corpsrefresh=true;
					Constants.chowhoundrefresh=true;
				}else{
					DialogUtil.showToast(UserMsgActivity.this, getString(R.string.userdeletefail));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(UserMsgActivity.this, getString(R.string.error405));
			}
			dismissProgress();
		}
	}
	/**
	 * 添加关注
	 * */
	private class AddFollowTask extends AsyncTask<Void, Void, String> {		
		private String resultStr = "";
		private String urlStr = "";		
		@Override
		protected String doInBackground(Void... params) {		
			try {	
				urlStr = Constants.URL_USER_ADDFOLLOW+"&atUser="+readUser.getId()+"&atMId="+userInfo.getUserId()+"&atType=1";			 
				resultStr = HttpUtil.getRequest(urlStr);
			} catch (Exception e) {
				e.printStackTrace();
			}			
			return resultStr;		
		}		
		protected void onPostExecute(String result) {	
			super.onPostExecute(result);
			JSONObject json;
			try {
				json = new JSONObject(result);
				JSONObject jsonattr = new JSONObject(json.getString("attributes"));
				String succCode = jsonattr.getString("returnCode");	
				// On success the button tag becomes "delete", so the next click unfollows. The
				// refresh flags are raised, including userrefresh, so this screen reloads fully on
				// its next return, and getUserData refreshes the counts and isat right away.
				if(succCode.contains("200")){
					DialogUtil.showToast(UserMsgActivity.this, "关注成功");
					followbtn.setText("取消关注");
					followbtn.setTag("delete");
					Constants.mainrefresh=true;
					Constants.userrefresh=true;
					Constants.themerefresh=true;
					Constants.worksrefresh=true;
					Constants.friendrefresh=true;
					Constants.rankrefresh=true;
					getUserData();
				}else{
					DialogUtil.showToast(UserMsgActivity.this, "关注失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(UserMsgActivity.this, getString(R.string.error405));
			}
			dismissProgress();
		}
	}
	/**
	 * 执行删除关注
	 * */
	private class DeleteFollowTask extends AsyncTask<Void, Void, String> {		
		private String resultStr = "";
		private String urlStr = "";		
		@Override
		protected String doInBackground(Void... params) {		
			try {	
				urlStr = Constants.URL_USER_DELETEFOLLOW+"&atUser="+readUser.getId()+"&atMId="+userInfo.getUserId()+"&atType=1";			 
				resultStr = HttpUtil.getRequest(urlStr);
			} catch (Exception e) {
				e.printStackTrace();
			}			
			return resultStr;		
		}		
		protected void onPostExecute(String result) {	
			super.onPostExecute(result);
			JSONObject json;
			try {
				json = new JSONObject(result);
				JSONObject jsonattr = new JSONObject(json.getString("attributes"));
				String succCode = jsonattr.getString("returnCode");
				if(succCode.contains("200")){
					DialogUtil.showToast(UserMsgActivity.this, "取消关注成功");
					followbtn.setText("关注");
					followbtn.setTag("add");
					Constants.mainrefresh=true;
					Constants.userrefresh=true;
					Constants.themerefresh=true;
					Constants.worksrefresh=true;
					Constants.friendrefresh=true;
					Constants.rankrefresh=true;
					getUserData();
				}else{
					DialogUtil.showToast(UserMsgActivity.this, "取消关注失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(UserMsgActivity.this, getString(R.string.error405));
			}
			dismissProgress();
		}
	}
	/**
	 * Blocks the visited user: bkUser is the viewer's login id and bkMId is the visited userId.
	 */
	private class AddBlackListTask extends AsyncTask<Void, Void, String>{
		private String resultStr = "";
		private String urlStr = "";		
		
		@Override
		protected String doInBackground(Void... params) {		
			try {	
				urlStr = Constants.URL_BLACKLIST_ADD+"&bkUser="+readUser.getId()+"&bkMId="+userInfo.getUserId();			 
				resultStr = HttpUtil.getRequest(urlStr);
			} catch (Exception e) {
				e.printStackTrace();
			}			
			return resultStr;
		}
		
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			JSONObject json;
			try {
				json = new JSONObject(result);
				JSONObject jsonattr = new JSONObject(json.getString("attributes"));
				String succCode = jsonattr.getString("returnCode");
				if(succCode.contains("200")){
					DialogUtil.showToast(UserMsgActivity.this, getString(R.string.addblacksuccess));
					// After a block, a followed user (isat "1") is also unfollowed, and that task
					// reloads the profile itself; otherwise the profile is reloaded here.
					if(userInfo.getIsat() != null && userInfo.getIsat().equals("1")){
						showProgress(R.string.loading_text2);
						new DeleteFollowTask().execute();
					}else{
						getUserData();
					}
				}else{
					DialogUtil.showToast(UserMsgActivity.this, getString(R.string.addblackfail));
				}
			}catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(UserMsgActivity.this, getString(R.string.error405));
			}
			dismissProgress();
		}
	}
	
	/**
	 * Unblocks with the same parameters as AddBlackListTask and reloads the profile on success.
	 */
	private class DeleteBlackListTask extends AsyncTask<Void, Void, String>{
		private String resultStr = "";
		private String urlStr = "";		
		
		@Override
		protected String doInBackground(Void... params) {		
			try {	
				urlStr = Constants.URL_BLACKLIST_DELETE+"&bkUser="+readUser.getId()+"&bkMId="+userInfo.getUserId();			 
				resultStr = HttpUtil.getRequest(urlStr);
			} catch (Exception e) {
				e.printStackTrace();
			}			
			return resultStr;
		}
		
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			JSONObject json;
			try {
				json = new JSONObject(result);
				JSONObject jsonattr = new JSONObject(json.getString("attributes"));
				String succCode = jsonattr.getString("returnCode");
				if(succCode.contains("200")){
					DialogUtil.showToast(UserMsgActivity.this, getString(R.string.deleteblacksuccess));
					getUserData();
				}else{
					DialogUtil.showToast(UserMsgActivity.this, getString(R.string.deleteblackfail));
				}
			}catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(UserMsgActivity.this, getString(R.string.error405));
			}
			dismissProgress();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen; auto-repeats go to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void createProgress() {
		// The default dialog cannot be cancelled with back.
		createProgress(false);
	}

	/**
	 * 声明一个有旋转菊花的加载对话框
	 * */
	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}
	/**
	 * Dialog for upload and delete: canBack is not applied, and touches outside do not close it.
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
	 * 展示对话框
	 * */
	protected void showProgress(int type,int resId, boolean canBack){
		// The single dialog is created on first use with that call's type; later calls reuse it
		// whatever type they pass. An empty message shows nothing, and after onDestroy the message
		// is set but the dialog is not shown.
		dismissProgress();

		if (mProgressDialog == null) {
			if(type == 1){
				createProgress(canBack);
			}else{
				createAlasProgress(canBack);
			}
		}
		String toShow = getResources().getString(resId);
		if(!ValidateHelper.isEmpty(toShow)){
			mProgressDialog.setShowMsg(toShow);
			if(!isStop)
			mProgressDialog.show();
		}
	}
	
	/**
	 * 对话框消失
	 * */
	protected void dismissProgress(){
		// Does nothing when there is no dialog or it is already hidden, so callbacks may call it
		// more than once.
		if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Callbacks attach only to an existing dialog; before the first showProgress they are dropped.
	 */
	protected void setProgressShowCallback(Runnable callback){
		if (mProgressDialog != null) {
			mProgressDialog.setShowTask(callback);
		}
	}

	protected void setProgressDismissCallback(Runnable callback) {
		if (mProgressDialog != null) {
			mProgressDialog.setDismissTask(callback);
		}
	}
	public boolean isshow(){
		return (mProgressDialog != null) && mProgressDialog.isShowing();
	}
	@Override
	public void onFooterRefresh(FooterPullToRefreshView view) {
	    // Loads the next page of the selected tab while its item count is a multiple of 15,
	    // meaning the last page was full; otherwise it stops the footer and shows the no-more
	    // toast. A first page that came back empty leaves the count at 0, which passes the test
	    // and requests page 1 again.
	    if(tag==0){
	    	if(workspageCont%workspageNum==0){
	    		worksgetTag++;
	    		showProgress(R.string.loading_text);
			    getWorksData();
			}else{
			    mPullToRefreshView.onFooterRefreshComplete();
			    DialogUtil.showToast(UserMsgActivity.this, getString(R.string.nomore));
			}
	    }else if(tag==1){
	    	if(menuspageCont%menuspageNum==0){
	    		menusgetTag++;
	    		showProgress(R.string.loading_text);
			    getMenuData();
			}else{
			    mPullToRefreshView.onFooterRefreshComplete();
			    DialogUtil.showToast(UserMsgActivity.this, getString(R.string.nomore));
			}
	    }else{
	    	if(themespageCont%themespageNum==0){
	    		themesgetTag++;
	    		showProgress(R.string.loading_text);
			    getThemeData();
			}else{
			    mPullToRefreshView.onFooterRefreshComplete();
			    DialogUtil.showToast(UserMsgActivity.this, getString(R.string.nomore));
			}
		}
	}
	/**
	 * Static so the static popup listeners in showSelectBlack can reach it. Each onCreate and
	 * onResume set it to the screen in front.
	 */
	public static MyHandler myHandler=null;
    /**
     * Runs messages on the thread that created it; onCreate and onResume create it on the main
     * thread, so the blacklist tasks start there. what 0 blocks and any other value unblocks.
     */
    public class MyHandler extends Handler {
 	   public MyHandler() {
 	    }
 	
 	    public MyHandler(Looper L) {
 	        super(L);
 	    }  
 	    @Override  
 	    public void handleMessage(Message msg) {
 	        // 接收消息并执行拉黑或取消拉黑
 	    	if(msg.what==0){
 	    		showProgress(R.string.loading_text);
 	    		new AddBlackListTask().execute();
 	    	}else{
 	    		showProgress(R.string.loading_text);
 	    		new DeleteBlackListTask().execute();
 	    	}
 	        super.handleMessage(msg);     
 	    } 
    }

}
