/*
 * Shows one work's detail screen: its author, text, images and counts, a paged comment list, and
 * buttons to collect, like, comment on, follow and share the work. setData runs once from
 * onCreate: it reads the required "worksid" extra, sizes views from the screen width, and calls
 * initData. initData starts two independent loopj requests, getWorksMessage for the details and
 * getCommentData for the first comment page. Both write into the shared worksInfo and the view
 * fields. The like, collect, follow and comment buttons run AsyncTasks that call the server and
 * then patch worksInfo and the views from the response instead of reloading. Successful tasks also
 * set static refresh flags on Constants, and onResume reloads the details when
 * Constants.worksrefresh is set.
 */
package com.sybevex.starkitchensink.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.adapter.CommentAdapter;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.HttpUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.PublicUtil;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.BitmapCache;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.view.FooterPullToRefreshView;
import com.sybevex.starkitchensink.view.XListView;
import com.sybevex.starkitchensink.vo.CommentInfo;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.sybevex.starkitchensink.vo.WorksInfo;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品页
 */
public class WorksActivity extends BaseActivity implements
		FooterPullToRefreshView.OnFooterRefreshListener {
	/** 返回按钮 */
	private ImageButton backbtn = null;
	/** 分享按钮 */
	private ImageButton sharebtn = null;
	/** 标题 */
	private TextView titletv = null;

	private LinearLayout worksimg_list = null;// 作品列表
	private LinearLayout ll_comment;

	/*** 作品详细信息 **/
	// 头像
	private ImageView user_img = null;
	private TextView user_name = null;
	private TextView works_date = null;// 日期
	private Button follow_btn = null;// 关注按钮

	private TextView works_name = null, works_content = null;// 正文

	// 状态
	private TextView works_follownum = null, works_zannum = null,
			works_commentnum = null;// 收藏，点赞数
	private ImageView works_followimg = null, works_zanimg = null,
			works_commentimg = null;
	private LinearLayout works_follow = null, works_zan = null,
			works_comment = null;

	// 列表参数
	private LayoutInflater myInflater;
	/**
	 * Set in setData before initParams, and used both to build the layout params and to size
	 * loaded images. Being static, it holds the width from the most recently created instance.
	 */
	public static int deviceWidth;// 屏幕宽
	/**
	 * Built in initParams from deviceWidth; one shared instance is applied to every image view
	 * added in getWorksMessage.
	 */
	public LinearLayout.LayoutParams relalpworksimg;
	public RelativeLayout.LayoutParams relalpbottom, relalpinput, relalpbiao;

	private ScrollView wokssv = null;// 滚动栏
	private EditText works_input = null;
	private Button commentsend = null;
	private RelativeLayout commentsendlv = null, mylayout = null;
	private LinearLayout bottomlv = null;

	// 作品数据
	private String worksId = "";
	/**
	 * Replaced wholesale by the parsed object in getWorksMessage; the tasks and getCommentData
	 * mutate whichever instance is current.
	 */
	private WorksInfo worksInfo = null;

	// 评论
	private XListView lv_works_comments;
	private CommentAdapter commentAdapter;
	private ArrayList<CommentInfo> commentList;
	/**
	 * Its footer-pull callback is this activity's onFooterRefresh, and each comment response must
	 * call onFooterRefreshComplete to end the footer's loading state.
	 */
	public FooterPullToRefreshView mPullToRefreshView;

	private RelativeLayout loading;

	private Button wifibtn;

	private int pageNum = 15;// 每页显示条数
	private int pageTag = 1;// 页码
	private int pageCont = 0;// 总条数
	private int getTag = 0;// 判断是否加载有内容

	private ImageLoader imageloader;

	private int colorred, colorgray;
	private String shareurl = "";
	private LinearLayout listnocontent = null;

	/**
	 * Static, so the value is shared by every instance of this activity.
	 */
	private static int commentFalg = 0;

	private UserInfo userInfo;
	private UserInfo chuanUserInfo;

	/**
	 * Set to 1 in onPause and read in onResume, so the first onResume after onCreate never
	 * triggers a reload; only a return from a pause can.
	 */
	private int pause = 0;
	/**
	 * Passed to CommentAdapter as its click listener; it expects the clicked view's tag to be an
	 * Integer and stores it in commentFalg.
	 */
	private View.OnClickListener myOnitemcListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			commentFalg = (Integer) v.getTag();

		}
	};

	/**
	 * 点击事件处理
	 */
	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves every clickable view; the case is chosen by view id. Each action
			// except back, share, wifi retry and opening the author's page first requires a user
			// that is logged in: userInfo and its id are non-null and getUserTag() is 1.
			switch (v.getId()) {
			// Retry: resets paging and reloads both the details and the first comment page.
			case R.id.wifibtn:
				initData();
				break;
			// The author's name, date and avatar all open UserMsgActivity, passing a UserInfo
			// built from the author fields of worksInfo with no avatar bitmap.
			case R.id.user_name:
			case R.id.works_date:
			case R.id.user_img:
				chuanUserInfo =new UserInfo();
				chuanUserInfo.setAvaterBit(null);
				chuanUserInfo.setUserId(worksInfo.getUserid());
				chuanUserInfo.setNickName(worksInfo.getNickName());
				chuanUserInfo.setSignatureFile(worksInfo.getSignatureFile());
				Intent userIntent = new Intent();
				userIntent.putExtra("userinfo",chuanUserInfo);
				userIntent.setClass(WorksActivity.this, UserMsgActivity.class);
				startActivity(userIntent);
				break;
			case R.id.leftbtn:
				WorksActivity.this.finish();
				break;

			// worksInfo is assigned in onCreate and only ever replaced by a parsed object, so this
			// check always passes and sharing can run before details load, with empty fields.
			case R.id.rightbtn:
				if (worksInfo != null) {
					showShare(false, null, false);
				}
				break;
			case R.id.works_follow:// 收藏
				if (userInfo != null && userInfo.getId() != null&&userInfo.getUserTag()==1) {
					// The "add" or "delete" tag is set from the server's isco flag in
					// getWorksMessage and flipped by the collect tasks, so it picks between
					// collecting and uncollecting.
					if (v.getTag().equals("add")) {
						// 执行收藏接口
						WorksActivity.this.showProgress(R.string.loading_text2);
						new AddStoreTask().execute(worksInfo.getId());
					} else {
						WorksActivity.this.showProgress(R.string.loading_text2);
						new DeleteStoreTask().execute(worksInfo.getId());
					}
				} else {
					DialogUtil.showToast(WorksActivity.this,
							getString(R.string.nologin));
				}

				break;
			case R.id.works_zan:// 点赞
				if (userInfo != null && userInfo.getId() != null&&userInfo.getUserTag()==1) {
					// The like tag is "delete" once liked; there is no unlike task, so a second
					// tap only shows a toast.
					if (v.getTag().equals("add")) {
						// 执行点赞接口
						WorksActivity.this.showProgress(R.string.loading_text2);
						new AddZanTask().execute(worksInfo.getId());
					} else {
						DialogUtil.showToast(WorksActivity.this,"已点过赞啦~");
					}
				} else {
					DialogUtil.showToast(WorksActivity.this,
							getString(R.string.nologin));
				}

				break;
			case R.id.works_comment:// 评论
				// Opens the comment input panel and asks for the soft keyboard. ADJUST_RESIZE
				// makes the window shrink while the keyboard is up, and that shrink is what the
				// global layout listener in initListener uses to keep the panel visible.
				if (userInfo != null && userInfo.getId() != null&&userInfo.getUserTag()==1) {
					commentsendlv.setVisibility(View.VISIBLE);
					commentsend.setOnClickListener(myClickListener);
					InputMethodManager inputManager = (InputMethodManager) works_input
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(works_input, 0);
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
									| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				} else {
					DialogUtil.showToast(WorksActivity.this,
							getString(R.string.nologin));
				}

				break;
			case R.id.commentsend:// 发送评论
				// Empty or whitespace-only text is rejected; the trimmed text and the work id are
				// passed to AddCommentTask.
				if (userInfo != null && userInfo.getId() != null&&userInfo.getUserTag()==1) {
					if (!works_input.getText().toString().trim().equals("")) {
						// 执行评论接口
						WorksActivity.this.showProgress(R.string.loading_text2);
						new AddCommentTask().execute(worksInfo.getId(),
								works_input.getText().toString().trim());
					} else {
						DialogUtil.showToast(WorksActivity.this, "请输入评论");
					}
				} else {
					DialogUtil.showToast(WorksActivity.this,
							getString(R.string.nologin));
				}

				break;
			case R.id.follow_btn:// 关注
				if (userInfo != null && userInfo.getId() != null&&userInfo.getUserTag()==1) {
					// params[0] for both follow tasks is the author's user id, not the work id.
					if (v.getTag().equals("add")) {
						// 执行关注接口
						WorksActivity.this.showProgress(R.string.loading_text2);
						new AddFollowTask().execute(worksInfo.getUserid());
					} else {
						WorksActivity.this.showProgress(R.string.loading_text2);
						new DeleteFollowTask().execute(worksInfo.getUserid());
					}
				} else {
					// Unlike the other actions, following while logged out opens LoginActivity and
					// closes this screen.
					Intent intent = new Intent();
					intent.setClass(WorksActivity.this, LoginActivity.class);
					startActivity(intent);
					WorksActivity.this.finish();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_works);
		// Sharing is initialised here with 20000 ms connect and read timeouts, and onDestroy stops
		// it again.
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(20000);
		ShareSDK.setReadTimeout(20000);

		colorred = getResources().getColor(R.color.title_bgcolor);
		colorgray = getResources().getColor(R.color.btngray);

		// Images load through the application's shared Volley request queue with a BitmapCache.
		imageloader = new ImageLoader(MyApplication.requestQueue,
				new BitmapCache());
		// An empty placeholder, so getCommentData and the share button can write to or read
		// worksInfo before the details response arrives.
		worksInfo = new WorksInfo();

		setData();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads only when returning from a pause and only if another screen set
		// Constants.worksrefresh. The flag is cleared first, so one set flag causes one reload.
		if (pause == 1) {
			pause = 0;
			if (Constants.worksrefresh) {
				Constants.worksrefresh = false;
				WorksActivity.this.showProgress(R.string.loading_text);
				getWorksMessage();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		pause = 1;
	}

	@Override
	protected void onDestroy() {
		// Stops the share SDK started in onCreate before the activity is torn down.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 */
	public void setData() {

		myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		deviceWidth = getResources().getDisplayMetrics().widthPixels;// 获取分辨率

		// The "worksid" extra is required: getExtras() returning null here would throw. The id
		// feeds every request URL and the share page link.
		worksId = getIntent().getExtras().getString("worksid");

		//读取用户资料
		userInfo=PersistHelper.readUserInfo(this);

		worksimg_list = (LinearLayout) findViewById(R.id.worksimg_list);

		commentList = new ArrayList<CommentInfo>();
		// The share link is the cloud server's static share page with the work id as its id query
		// value.
		shareurl = Constants.CLOUDSERVIER + "static/share1.html?id=" + worksId;

		// Order matters: initParams needs deviceWidth, initView applies the params, initData needs
		// the views, and initListener wires them last.
		initParams();

		initView();

		initData();

		initListener();

	}

	/**
	 * 初始化参数
	 */
	public void initParams() {
		// Image views are full width and half as tall. For example, with a 1080 px wide screen
		// each image is 1080 by 540 px.
		relalpworksimg = new LinearLayout.LayoutParams(deviceWidth,
				deviceWidth / 2);
		relalpworksimg.topMargin = 15;
		relalpworksimg.gravity = Gravity.CENTER;

		// Bottom bar height is one sixth of the width: 1080 px gives 180 px.
		relalpbottom = new RelativeLayout.LayoutParams(deviceWidth,
				deviceWidth / 6);
		relalpbottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// For 1080 px the input is 1080 wide and 135 tall, with left and right margins of 1080 * 5
		// / 108 = 50 px each.
		relalpinput = new RelativeLayout.LayoutParams(
				(deviceWidth * 16) / 16, deviceWidth / 8);
		relalpinput.leftMargin = (deviceWidth * 5) / 108;
		relalpinput.rightMargin = (deviceWidth * 5) / 108;
		relalpinput.addRule(RelativeLayout.CENTER_IN_PARENT);

		// For 1080 px the send button is 1080 * 108 / 720 = 162 px wide and 1080 / 9 = 120 px
		// tall.
		relalpbiao = new RelativeLayout.LayoutParams((deviceWidth * 108) / 720,
				deviceWidth / 9);
		relalpbiao.addRule(RelativeLayout.CENTER_IN_PARENT);
	}

	/**
	 * 获取数据
	 */
	public void initData() {
		// Resets the paging state to page 1, so the next comment response counts as the first one
		// and creates a new adapter.
		pageNum = 15;
		pageTag = 1;
		pageCont = 0;
		getTag = 0;
		commentList.clear();

		WorksActivity.this.showProgress(R.string.loading_text);
		// The two requests run concurrently and each one dismisses the progress dialog when it
		// finishes, so the dialog closes when the first of them finishes.
		getWorksMessage();
		getCommentData();
		// Scrolls the detail ScrollView to y = 1 after 50 ms, once the views have had time to lay
		// out.
		wokssv.postDelayed(new Runnable() {
			@Override
			public void run() {
				wokssv.scrollTo(0, 1);
			}

		}, 50);

	}

	/**
	 * 初始化控件
	 */
	public void initView() {

		backbtn = (ImageButton) findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);

		titletv = (TextView) findViewById(R.id.titletv);
		sharebtn = (ImageButton) findViewById(R.id.rightbtn);
		sharebtn.setBackgroundResource(R.drawable.share_btn);

		backbtn.setVisibility(View.VISIBLE);
		sharebtn.setVisibility(View.VISIBLE);

		titletv.setText("");

		listnocontent = (LinearLayout) findViewById(R.id.listnocontent);
		listnocontent.setVisibility(View.GONE);
		wifibtn = (Button) findViewById(R.id.wifibtn);
		loading = (RelativeLayout) findViewById(R.id.loadingpage);

		mylayout = (RelativeLayout) findViewById(R.id.workslv);

		// 用户内容
		user_img = (ImageView) findViewById(R.id.user_img);
		user_name = (TextView) findViewById(R.id.user_name);
		works_date = (TextView) findViewById(R.id.works_date);
		follow_btn = (Button) findViewById(R.id.follow_btn);

		works_name = (TextView) findViewById(R.id.works_name);
		works_content = (TextView) findViewById(R.id.works_content);

		works_follownum = (TextView) findViewById(R.id.works_follownum);
		works_zannum = (TextView) findViewById(R.id.works_zannum);
		works_commentnum = (TextView) findViewById(R.id.works_commentnum);

		works_followimg = (ImageView) findViewById(R.id.works_followimg);
		works_zanimg = (ImageView) findViewById(R.id.works_zanimg);
		works_commentimg = (ImageView) findViewById(R.id.works_commentimg);

		works_follow = (LinearLayout) findViewById(R.id.works_follow);
		works_zan = (LinearLayout) findViewById(R.id.works_zan);
		works_comment = (LinearLayout) findViewById(R.id.works_comment);

		wokssv = (ScrollView) findViewById(R.id.wokssv);
		works_input = (EditText) findViewById(R.id.commentet);

		commentsendlv = (RelativeLayout) findViewById(R.id.commentsendlv);
		commentsend = (Button) findViewById(R.id.commentsend);
		// The comment input panel starts hidden; the comment button, touching the input, or the
		// keyboard opening reveal it.
		commentsendlv.setVisibility(View.GONE);
		bottomlv = (LinearLayout) findViewById(R.id.bottomlv);
		// These params were sized in initParams from the screen width.
		bottomlv.setLayoutParams(relalpbottom);
		works_input.setLayoutParams(relalpinput);
		commentsend.setLayoutParams(relalpbiao);

		// 评论
		lv_works_comments = (XListView) findViewById(R.id.lv_comments);
		// 上拉加载更多
		mPullToRefreshView = (FooterPullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	/**
	 * 注册监听
	 */
	public void initListener() {
		wifibtn.setOnClickListener(myClickListener);
		follow_btn.setOnClickListener(myClickListener);

		backbtn.setOnClickListener(myClickListener);
		sharebtn.setOnClickListener(myClickListener);
		works_follow.setOnClickListener(myClickListener);
		works_zan.setOnClickListener(myClickListener);
		works_comment.setOnClickListener(myClickListener);
		commentsend.setOnClickListener(myClickListener);

		user_img.setOnClickListener(myClickListener);
		user_name.setOnClickListener(myClickListener);
		works_date.setOnClickListener(myClickListener);

		// Touching the input reveals the send panel and sets the resize mode. Returning false lets
		// the EditText still handle the touch, so it takes focus.
		works_input.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				commentsendlv.setVisibility(View.VISIBLE);
				commentsend.setOnClickListener(myClickListener);
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				return false;
			}

		});

		lv_works_comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position is used directly as an index into commentList to get the
				// commenter's id for UserMsgActivity.
				Log.e("worksdebug", "===="+position+"==="+commentList.get(position).getCreate_u());

				UserInfo userother=new UserInfo();
				userother.setUserId(commentList.get(position).getCreate_u());
				Intent userIntent = new Intent();
				userIntent.putExtra("userinfo",userother);
				userIntent.setClass(WorksActivity.this, UserMsgActivity.class);
				startActivity(userIntent);

			}
		});

		// 监听键盘的弹出
		mylayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The root view's height minus this layout's height approximates the space taken
                // by the keyboard under ADJUST_RESIZE; more than 100 px is treated as the keyboard
                // being up. For example, 1920 - 1100 = 820 shows the panel, while 0 hides it.
                int heightDiff = mylayout.getRootView().getHeight() - mylayout.getHeight();
                if (heightDiff > 100) { 
					commentsendlv.setVisibility(View.VISIBLE);
                } else {  
                    commentsendlv.setVisibility(View.GONE);
                }
            }
        });

	}

	/**
	 * 获取作品详细信息
	 */
	public void getWorksMessage() {
		String urlstr = "";
		// The createU parameter carries the viewer's id only when one exists; without it the
		// request sends only the work id.
		if (userInfo != null && userInfo.getId() != null&&!userInfo.getId().equals("")) {
			urlstr = Constants.URL_WORKS_MESSAGE + "&id=" + worksId
					+ "&createU=" + userInfo.getId();
		} else {
			urlstr = Constants.URL_WORKS_MESSAGE + "&id=" + worksId;
		}

		// 清空图片列表

		worksimg_list.removeAllViews();
		// The image list was cleared just above, so a reload does not add a second set of images.
		MyApplication.client.get(urlstr, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String responseStr) {
				// An empty body is reported with the error405 toast. Success with a body reveals
				// the content and bottom bar and hides the loading view.
				if (responseStr != null && !responseStr.equals("")) {
					mPullToRefreshView.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					bottomlv.setVisibility(View.VISIBLE);
					try {
						JSONObject json = new JSONObject(responseStr);
						String respCode = json.getString("success");
						String msg = json.getString("msg");
						// success is matched with contains("true"), and only an exact "false"
						// shows the server's msg. Missing "success" or "msg" keys throw
						// JSONException, which is caught below.
						if (respCode.contains("true")) {// 获取成功
							if (json.has("attributes")) {
								JSONObject jsonattributes = json
										.getJSONObject("attributes");

								// A returnCode of 500 shows a toast that finishes the activity
								// when cancelled and sets Constants.workchangerefresh. Parsing
								// continues, so any "obj" present is still shown until then.
								if (jsonattributes.has("returnCode")
										&& ((Integer) jsonattributes.get("returnCode")).intValue() == 500) {

									Constants.workchangerefresh = true;
									DialogUtil.showToast(WorksActivity.this,
											"该信息已被删除",

											new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(
														DialogInterface dialog) {
													WorksActivity.this.finish();
												}
											});

								}

								if (jsonattributes.has("obj")) {
									// Everything is parsed into a new WorksInfo before it replaces
									// the field, so a JSONException part way through leaves the
									// previous worksInfo in place.
									WorksInfo mworksInfo = new WorksInfo();
									mworksInfo
											.jsonWroksMessage(jsonattributes
													.getJSONObject("obj"));
									mworksInfo
											.jsonAuthor(jsonattributes
													.getJSONObject("author"));
									mworksInfo.setIsat(jsonattributes
											.getString("isat"));

									mworksInfo.setScCount(jsonattributes
											.getString("scCount"));// 收藏数

									mworksInfo.setPlCount(jsonattributes
											.getString("plCount"));// 评论数

									mworksInfo.setDzCount(jsonattributes
											.getString("dzCount"));// 点赞数

									mworksInfo.setIspr(jsonattributes
											.getString("ispr"));// 是否点赞

									mworksInfo.setIsco(jsonattributes
											.getString("isco"));// 是否收藏

									// 将完整作品数据赋予worksInfo对象
									worksInfo = mworksInfo;

									// 头像和名称
									HttpProtoHelper.loadImage(1,worksInfo.getSignatureFile(),user_img);
									// The date view keeps the first 11 characters of create_dt and
									// is left unchanged when the value is null or empty.
									user_name.setText(worksInfo.getNickName());
									// 日期
									if (worksInfo.getCreate_dt() != null
											&& !worksInfo.getCreate_dt()
													.equals(""))
										works_date.setText(worksInfo
												.getCreate_dt().subSequence(0,
														11));

									// Follow button rule: with no user id it shows the
									// not-followed state; for the viewer's own work it is hidden;
									// otherwise it reflects the isat flag ("1" means followed).
									if(userInfo==null||userInfo.getUserId()==null)
									{	PublicUtil
											.setFollowBtn(
													false,
													colorred,
													colorgray,
													follow_btn,
													WorksActivity.this
															.getString(R.string.followcancle));
									    // This branch is reached only when userInfo and its userId
									    // are non-null.
									    follow_btn.setVisibility(View.VISIBLE);}else
									    if(!userInfo.getUserId().equals(mworksInfo.getUserid()))
									{	follow_btn.setVisibility(View.VISIBLE);
									
									// 关注按钮
									if (userInfo != null&& userInfo.getUserId() != null&& mworksInfo.getIsat() != null&& mworksInfo.getIsat().equals("1")) {
										PublicUtil.setFollowBtn(
														true,
														colorred,
														colorgray,
														follow_btn,
														WorksActivity.this
																.getString(R.string.followselect));
									} else {
										PublicUtil
												.setFollowBtn(
														false,
														colorred,
														colorgray,
														follow_btn,
														WorksActivity.this
																.getString(R.string.followcancle));
									}
									}else
									{
										// The viewer is the author, so there is no one to follow.
										follow_btn.setVisibility(View.GONE);
									}

									// 详细名称
									works_name.setText(worksInfo.getPro_name());
									// 详细内容
									if (worksInfo.getPro_remark() != null
											&& !worksInfo.getPro_remark()
													.equals("")) {
										works_content.setText(worksInfo
												.getPro_remark());
										works_content.setVisibility(View.VISIBLE);
									} else {
										works_content.setVisibility(View.GONE);
									}
									// 图片集
									if (worksInfo.getPro_img() != null
											&& worksInfo.getPro_img().size() > 0) {
										// One NetworkImageView is added per image entry, in list
										// order, each loaded at deviceWidth through the shared
										// imageloader.
										for (int i = 0; i < worksInfo
												.getPro_img().size(); i++) {
											NetworkImageView imageView = new NetworkImageView(
													WorksActivity.this);
											imageView.setLayoutParams(relalpworksimg);
											HttpProtoHelper.loadWorksMessage(
													deviceWidth, imageloader,
													worksInfo.getPro_img()
															.get(i), imageView);
											worksimg_list.addView(imageView);
										}
									}

									// 参数状态
									if (userInfo != null
											&& userInfo.getUserId() != null
											&& mworksInfo.getIsco() != null
											&& mworksInfo.getIsco().equals("1")) {

										// Collected and liked states come from isco and ispr being
										// "1", and are shown only when a user id is present. The
										// tags set here drive the add or delete branch in
										// myClickListener.
										works_follow.setTag("delete");

										works_followimg
												.setBackgroundResource(R.drawable.works_biaofollowpre);

									} else {
										works_follow.setTag("add");
										works_followimg
												.setBackgroundResource(R.drawable.works_biaofollow);
									}

									if (userInfo != null
											&& userInfo.getUserId() != null
											&& mworksInfo.getIspr() != null
											&& mworksInfo.getIspr().equals("1")) {

										works_zan.setTag("delete");

										works_zanimg
												.setBackgroundResource(R.drawable.works_biaozanpre);

									} else {
										works_zan.setTag("add");
										works_zanimg
												.setBackgroundResource(R.drawable.works_biaozan);
									}

									// The counts are shown as the server's strings. The tasks
									// later parse them as integers to step them by one.
									works_follownum.setText(worksInfo
											.getScCount());

									works_zannum.setText(worksInfo.getDzCount());

									works_commentnum.setText(worksInfo
											.getPlCount());

									
								}
							}

						} else if (respCode.equals("false")) {
							DialogUtil.showToast(WorksActivity.this, msg);
						}
					} catch (JSONException e) {
						// Hides the content and shows the error405 toast; the progress dialog is
						// still dismissed after this block.
						e.printStackTrace();
						mPullToRefreshView.setVisibility(View.GONE);
						DialogUtil.showToast(WorksActivity.this,getString(R.string.error405));
					}

				} else {
					DialogUtil.showToast(WorksActivity.this,
							getString(R.string.error405));
				}
				// Reached after every success path, including the error toasts.
				WorksActivity.this.dismissProgress();
			}

			@Override
			public void onFailure(Throwable arg0, String content) {
				super.onFailure(arg0, content);
				// On a network failure, the content and bottom bar are hidden and the loading view
				// is shown instead; the wifi button's click calls initData to retry.
				mPullToRefreshView.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				bottomlv.setVisibility(View.GONE);

				WorksActivity.this.dismissProgress();
			}
		});
	}

	/**
	 * 获取评论列表
	 */
	public void getCommentData() {
		String urlstr = Constants.URL_WORKS_COMMENTLIST;
		// coType=1 selects comments on a work. page is the next page to fetch and rows is the page
		// size, for example page=2&rows=15 for the second page.
		urlstr = urlstr + "&coType=1&evId=" + worksId + "&page=" + pageTag
				+ "&rows=" + pageNum;
		MyApplication.client.get(urlstr, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String responseStr) {
				// Logs the raw comment response body under the "worksdebug" tag.
				Log.e("worksdebug", "==="+responseStr);
				if (responseStr != null && !responseStr.equals("")) {
					try {
						JSONObject json = new JSONObject(responseStr);
						String respCode = json.getString("success");
						String msg = json.getString("msg");
						if (respCode.contains("true")) {
							if (json.has("attributes")) {
								JSONObject jsonData = json
										.getJSONObject("attributes");
								// The total comment count from this response overwrites the count
								// from the details response.
								if (jsonData.has("count")) {
									worksInfo.setPlCount(jsonData
											.getInt("count") + "");// 评论数
									works_commentnum.setText(worksInfo
											.getPlCount());
								}

								if (jsonData.has("list")) {
									JSONArray jsonpostlist = jsonData
											.getJSONArray("list");
									if (jsonpostlist.length() > 0) {
										// Only non-empty pages advance the paging state. For
										// example, a first page of 15 gives getTag 1, pageTag 2
										// and pageCont 15; a following page of 6 gives getTag 2,
										// pageTag 3 and pageCont 21.
										getTag = getTag + 1;
										pageTag = pageTag + 1;
										pageCont = pageCont
												+ jsonpostlist.length();
										for (int i = 0; i < jsonpostlist
												.length(); i++) {
											CommentInfo commentitem = new CommentInfo();
											commentitem
													.jsonDecoder(jsonpostlist
															.getJSONObject(i));
											commentList.add(commentitem);
										}

										// The adapter is created on the first non-empty page after
										// a reset and bound to commentList; later pages only
										// notify it, because it keeps a reference to the same
										// list.
										if (getTag == 1) {
											listnocontent
													.setVisibility(View.GONE);
											lv_works_comments
													.setVisibility(View.VISIBLE);
											commentAdapter = new CommentAdapter(
													WorksActivity.this,
													commentList,
													myOnitemcListener);
											lv_works_comments
													.setAdapter(commentAdapter);
										} else {
											commentAdapter
													.notifyDataSetChanged();
										}
									} else {
										// An empty page before any content shows the empty-list
										// view; after content has loaded it only shows the no-more
										// toast.
										if (getTag == 0) {
											listnocontent
													.setVisibility(View.VISIBLE);
											lv_works_comments
													.setVisibility(View.GONE);
										} else {
											DialogUtil
													.showToast(
															WorksActivity.this,
															getString(R.string.nomore));
										}
									}
									// Called after every list change so the list's height fits its
									// rows.
									DialogUtil
											.setListViewHeightBasedOnChildren(lv_works_comments);
								}
							}

						} else if (respCode.equals("false")) {
							DialogUtil.showToast(WorksActivity.this, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						DialogUtil.showToast(WorksActivity.this,
								getString(R.string.error405));
					}
				} else {
					DialogUtil.showToast(WorksActivity.this,
							getString(R.string.error405));
				}
				// Closes the progress dialog and the footer loading state whether the response was
				// usable or not.
				WorksActivity.this.dismissProgress();

				mPullToRefreshView.onFooterRefreshComplete();

			}

			@Override
			public void onFailure(Throwable arg0, String content) {
				super.onFailure(arg0, content);
				DialogUtil.showToast(WorksActivity.this,
						getString(R.string.error405));
				WorksActivity.this.dismissProgress();
				mPullToRefreshView.onFooterRefreshComplete();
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

	/**
	 * 监听返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyDown = false;
		// Only the first back-key event finishes the screen and is consumed; held repeats and
		// other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			keyDown = true;
		} else {
			keyDown = super.onKeyDown(keyCode, event);
		}
		return keyDown;
	}

	/**
	 * 点赞
	 */
	private class AddZanTask extends AsyncTask<Object, Void, String> {
		/**
		 * Sends a like for the work id in params[0] on behalf of the stored user id.
		 */
		private String resultStr = "";
		private String urlStr = "";

		@Override
		protected String doInBackground(Object... params) {

			try {
				urlStr = Constants.URL_USER_DIANZANADD + "&prUser="
						+ userInfo.getId() + "&prProduct=" + params[0];
				resultStr = HttpUtil.getRequest(urlStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the request throws, the empty default is returned. Parsing "" in onPostExecute
			// then throws JSONException, which shows the error405 toast.
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The response must hold "attributes" as a JSON object string whose returnCode
				// contains "200"; anything else counts as a failure.
				JSONObject json = new JSONObject(result);
				JSONObject jsonReturn = new JSONObject(json.getString("attributes"));
				if (jsonReturn.getString("returnCode").contains("200")) {

					DialogUtil.showToast(WorksActivity.this, "点赞成功");
					Constants.mainrefresh = true;
					Constants.userrefresh = true;
					worksInfo.setIspr("1");

					works_zan.setTag("delete");
					works_zanimg.setBackgroundResource(R.drawable.works_biaozanpre);
					// Steps the displayed like count locally instead of reloading; for example,
					// "12" becomes "13".
					int dzcount = Integer.parseInt(worksInfo.getDzCount());
					dzcount++;
					worksInfo.setDzCount(dzcount+"");
					works_zannum.setText(worksInfo.getDzCount());
				} else {
					DialogUtil.showToast(WorksActivity.this, "点赞失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(WorksActivity.this,getString(R.string.error405));
			}

			WorksActivity.this.dismissProgress();

		}
	}

	/**
	 * 关注
	 */
	private class AddFollowTask extends AsyncTask<Object, Void, String> {
		private String resultStr = "";
		private String urlStr = "";

		@Override
		protected String doInBackground(Object... params) {

			try {
				// atType=1 is sent with the follower's id and the author's id from params[0];
				// DeleteFollowTask sends the same parameters to the delete URL.
				urlStr = Constants.URL_USER_ADDFOLLOW
						+ "&atUser="
						+ userInfo.getId()
						+ "&atMId=" + params[0]
						+ "&atType=1";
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
				JSONObject jsonReturn = new JSONObject(json.getString("attributes"));
				if (jsonReturn.getString("returnCode").contains("200")) {

					DialogUtil.showToast(WorksActivity.this, "关注成功");
					Constants.mainrefresh = true;
					Constants.userrefresh = true;
					// On success the button is switched to the followed state and isat becomes
					// "1", matching what a fresh load would show.
					worksInfo.setIsat("1");
					PublicUtil.setFollowBtn(true, colorred, colorgray,
							follow_btn, getString(R.string.followselect));

				} else {
					DialogUtil.showToast(WorksActivity.this, "关注失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(WorksActivity.this,getString(R.string.error405));
			}

			WorksActivity.this.dismissProgress();

		}
	}

	/**
	 * 取消关注
	 */
	private class DeleteFollowTask extends AsyncTask<Object, Void, String> {
		private String resultStr = "";
		private String urlStr = "";

		@Override
		protected String doInBackground(Object... params) {

			try {
				urlStr = Constants.URL_USER_DELETEFOLLOW
						+ "&atUser="
						+ userInfo.getId()
						+ "&atMId=" + params[0]
						+ "&atType=1";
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
				JSONObject jsonReturn = new JSONObject(json.getString("attributes"));
				if (jsonReturn.getString("returnCode").contains("200")) {

					DialogUtil.showToast(WorksActivity.this, "取消关注成功");
					Constants.mainrefresh = true;
					Constants.userrefresh = true;
					// Reverses AddFollowTask's local changes: isat becomes "0" and the button
					// shows the not-followed state.
					worksInfo.setIsat("0");
					PublicUtil.setFollowBtn(false, colorred, colorgray,
							follow_btn, getString(R.string.followcancle));

				} else {
					DialogUtil.showToast(WorksActivity.this, "取消关注失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(WorksActivity.this,getString(R.string.error405));
			}
			WorksActivity.this.dismissProgress();
		}
	}

	/**
	 * 添加更多回复
	 */
	@Override
	public void onFooterRefresh(FooterPullToRefreshView view) {
		// Another page is fetched only when the loaded count is a multiple of the page size. For
		// example, 30 with 15 fetches page 3, while 22 gives 22 % 15 = 7 and stops with the
		// no-more toast. The else branch must end the footer loading itself, since no request
		// will.
		if (pageCont % pageNum == 0) {
			WorksActivity.this.showProgress(R.string.loading_text);
			getCommentData();
		} else {
			mPullToRefreshView.onFooterRefreshComplete();
			DialogUtil.setListViewHeightBasedOnChildren(lv_works_comments);
			DialogUtil.showToast(WorksActivity.this, getString(R.string.nomore));
		}

	}

	
	/**
	 * 评论
	 */
	private class AddCommentTask extends AsyncTask<Object, Void, String> {
		private String resultStr = "";
		private String urlStr = "";

		@Override
		protected String doInBackground(Object... params) {

			try {
				// The comment text is percent-encoded so it can sit in the query string; the work
				// id and user id are appended as they are.
				urlStr = Constants.URL_WORKS_ADDCOMMENT+"&coType=1&evId="+params[0]+"&coContent="+ URLEncoder.encode((String)params[1])+"&createU="+userInfo.getId();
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
				JSONObject jsonReturn = new JSONObject(json.getString("attributes"));
				if (jsonReturn.getString("returnCode").contains("200")) {
					DialogUtil.showToast(WorksActivity.this, "评论成功");

					// After a successful comment, the local count goes up by one and the list is
					// reloaded from page 1 so the new comment appears.
					commentList.clear();

					int plcount = Integer.parseInt(worksInfo.getPlCount());
					plcount++;
					worksInfo.setPlCount(plcount+"");
					works_commentnum.setText(worksInfo.getPlCount());

					// Same reset as initData, so the reload creates a new adapter through the
					// getTag == 1 path.
					pageNum = 15;
					// 页码
					pageTag = 1;
					// 总条数
					pageCont = 0;
					// 判断有无web有无返回
					getTag = 0;
					commentList.clear();
					getCommentData();
					works_input.setText("");
				} else {
					DialogUtil.showToast(WorksActivity.this, "评论失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(WorksActivity.this,getString(R.string.error405));
			}
			// Runs right after the reload has started, so the reload itself proceeds without the
			// progress dialog.
			WorksActivity.this.dismissProgress();

		}
	}

	/**
	 * 收藏
	 */
	private class AddStoreTask extends AsyncTask<Object, Void, String> {
		private String resultStr = "";
		private String urlStr = "";

		@Override
		protected String doInBackground(Object... params) {

			try {
				// Sends a collect for the work id in params[0]; DeleteStoreTask sends the same
				// parameters to the delete URL.
				urlStr = Constants.URL_USER_STOREADD + "&coUser="
						+ userInfo.getId() + "&coMId=" + params[0];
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
				JSONObject jsonReturn = new JSONObject(json.getString("attributes"));
				if (jsonReturn.getString("returnCode").contains("200")) {
					DialogUtil.showToast(WorksActivity.this, "收藏成功");
					Constants.mainrefresh = true;
					Constants.userrefresh = true;
					Constants.storeworkrefresh = true;
					// On success the collect count goes up by one and the tag flips to "delete",
					// so the next tap runs DeleteStoreTask; for example, "4" becomes "5".
					int sccount = Integer.parseInt(worksInfo.getScCount());
					sccount++;
					worksInfo.setScCount(sccount+"");
					works_follownum.setText(worksInfo
							.getScCount());

					worksInfo.setIsco("1");

					works_follow.setTag("delete");

					works_followimg
							.setBackgroundResource(R.drawable.works_biaofollowpre);
				} else {
					DialogUtil.showToast(WorksActivity.this, "收藏失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(WorksActivity.this,getString(R.string.error405));
			}
			WorksActivity.this.dismissProgress();
		}
	}

	/**
	 * 取消收藏
	 */
	private class DeleteStoreTask extends AsyncTask<Object, Void, String> {
		private String resultStr = "";
		private String urlStr = "";

		@Override
		protected String doInBackground(Object... params) {

			try {
				urlStr = Constants.URL_USER_STOREDELETE + "&coUser="
						+ userInfo.getId() + "&coMId=" + params[0];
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
				JSONObject jsonReturn = new JSONObject(json.getString("attributes"));
				if (jsonReturn.getString("returnCode").contains("200")) {
					DialogUtil.showToast(WorksActivity.this, "取消收藏成功");
					Constants.mainrefresh = true;
					Constants.userrefresh = true;
					Constants.storeworkrefresh = true;
					// Mirrors AddStoreTask: the count goes down by one and the tag returns to
					// "add".
					int sccount =Integer.parseInt(worksInfo.getScCount());
					sccount--;
					worksInfo.setScCount(sccount+"");
					
					works_follownum.setText(worksInfo
							.getScCount());

					worksInfo.setIsco("0");

					works_follow.setTag("add");

					works_followimg
							.setBackgroundResource(R.drawable.works_biaofollow);
				} else {
					DialogUtil.showToast(WorksActivity.this, "取消收藏失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(WorksActivity.this,getString(R.string.error405));
			}
			WorksActivity.this.dismissProgress();

		}
	}

	/**
	 * 第三方分享
	 * 
	 * @param silent
	 *            是否直接分享
	 * @param platform
	 *            直接分享的平台名称
	 * @param captureView
	 *            是否分享截屏图片
	 */
	private void showShare(boolean silent, String platform, boolean captureView) {
		// Builds a share sheet for the current worksInfo, which may still be the empty placeholder
		// if details have not loaded.
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(worksInfo.getPro_name());
		// The title link, the content URL and the site URL all use the share page built in
		// setData.
		oks.setTitleUrl(shareurl);
		// text是分享文本，所有平台都需要这个字段

		// 暂定
		String customText = null;
		if (customText != null) {
			oks.setText(customText);
		} else if (getString(R.string.shareworkcontent,
				worksInfo.getPro_name()) != null) {
			// The share text is the shareworkcontent string resource formatted with the work's
			// name.
			oks.setText(getString(R.string.shareworkcontent,
					worksInfo.getPro_name()));
		}
		// 不分享截屏时分享网络图片
		if (!captureView) {
			// Uses the first work image, requested at 150 by 150 through its query string, or the
			// app icon URL when there are no images.
			String imgurl = "";
			if (worksInfo.getPro_img() != null
					&& worksInfo.getPro_img().size() > 0) {
				imgurl = Constants.URL_USER_IMG_GET
						+ worksInfo.getPro_img().get(0) + "?w=150&h=150";
			} else {
				imgurl = Constants.URL_ICON;
			}
			oks.setImageUrl(imgurl);
		}
		// 微信点开链接，QQ和QQ空间使用
		oks.setUrl(shareurl);
		oks.setComment(getString(R.string.share));// 我对此分享内容的评论，仅在人人网使用
		oks.setSite(worksInfo.getPro_name());// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSiteUrl(shareurl);// siteUrl是分享此内容的网站地址，仅在QQ空间使用

		oks.setVenueName(worksInfo.getPro_name());
		oks.setVenueDescription(getString(R.string.share));
		// 在微信、Q-zone、豆瓣使用
		oks.setLatitude(23.056082f);
		oks.setLongitude(113.385711f);

		// 直接分享时是否隐藏九宫格
		oks.setSilent(silent);
		// 定义QQ授权后是否分享
		oks.setShareFromQQAuthSupport(Constants.shareFromQQLogin);

		// theme is always "classic", so the SKYBLUE comparison fails and the classic theme is
		// used.
		String theme = "classic";
		if (OnekeyShareTheme.SKYBLUE.toString().toLowerCase().equals(theme)) {
			oks.setTheme(OnekeyShareTheme.SKYBLUE);
		} else {
			oks.setTheme(OnekeyShareTheme.CLASSIC);
		}

		// 指定直接分享的平台名称
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 编辑页面为dialog模式
		oks.setDialogMode();
		// 授权不使用SSO方式
		oks.disableSSOWhenAuthorize();

		// Edit page as a dialog and SSO turned off for authorisation are set just above, before
		// the sheet is shown.
		oks.show(this);
	}

	/**************************** dialog loading **********************/
	protected CustomProgressDialog mProgressDialog;// 声明一个mProgressdialog对像

	/**
	 * Creates the progress dialog without letting the back key cancel it.
	 */
	protected void createProgress() {
		createProgress(false);
	}

	/**
	 * Touching outside always cancels this kind; canBack only controls cancelling with the back
	 * key.
	 */
	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);// 是否可点击返回按钮撤销该对话框
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * This variant blocks touch-outside cancelling and leaves cancelability at the dialog's
	 * default, ignoring canBack.
	 */
	protected void createAlasProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Type 1 is the dialog that closes on touch outside; the "Alas" variant below asks for type 2.
	 */
	protected void showProgress(int resid) {
		showProgress(1, resid, false);
	}

	protected void showAlasProgress(int resid) {
		showProgress(2, resid, false);
	}

	/**
	 * Checked before each show; the dialog is shown only while it is false.
	 */
	private boolean isStop = false;

	/**
	 * The dialog is created once and reused, so type and canBack take effect only on the first
	 * call; later calls just change the message.
	 */
	protected void showProgress(int type, int resid, boolean canBack) {
		// Dismissing first means that overlapping requests share one dialog, and whichever
		// finishes first hides it.
		dismissProgress();
		if (mProgressDialog == null) {
			if (type == 1) {
				createProgress(canBack);
			} else
				createAlasProgress(canBack);
		}

		String msg = getResources().getString(resid);

		// An empty message resource leaves the dialog hidden.
		if (!ValidateHelper.isEmpty(msg)) {
			mProgressDialog.setShowMsg(msg);

			if (!isStop) {
				mProgressDialog.show();
			}
		}
	}

	/**
	 * Safe to call when nothing is showing or the dialog has not been created.
	 */
	protected void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Has no effect before the first showProgress, because the dialog does not exist yet; the same
	 * holds for the dismiss callback below.
	 */
	protected void setProgressShowCallback(Runnable task) {
		if (mProgressDialog != null) {
			mProgressDialog.setShowTask(task);
		}
	}

	protected void setProgressDismissCallback(Runnable task) {
		if (mProgressDialog != null) {
			mProgressDialog.setDismissTask(task);
		}
	}

	// 判断dialog是否显示
	public boolean isshow() {
		// True only when the dialog exists and is currently showing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return true;
		} else {
			return false;
		}
	}
}
