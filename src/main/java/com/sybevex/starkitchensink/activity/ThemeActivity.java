/*
 * Shows one posted item, identified by the "themesid" intent extra. The screen has the item's text
 * and images, its author with a follow toggle, and a paged comment list; a logged-in user can post
 * comments and share the item. onCreate sets up the share SDK and a Volley image loader, then
 * setData reads the id and the stored user, derives layout sizes from the screen width, binds
 * views, starts loading and attaches listeners. getWorksMessage replaces partyInfo and fills the
 * header and images. getCommentData appends one page at a time to commentList, using the paging
 * counters that initData, AddCommentTask and onFooterRefresh also reset or read. The follow and
 * comment actions run as AsyncTasks whose results update the button, the comment count and global
 * refresh flags in Constants.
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.sybevex.starkitchensink.vo.PartyInfo;
import com.sybevex.starkitchensink.vo.UserInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品内容页
 */
public class ThemeActivity extends BaseActivity implements
		FooterPullToRefreshView.OnFooterRefreshListener {
	private ImageButton backbtn = null, sharebtn = null;
	private TextView titletv = null;

	private RelativeLayout mylayout = null;
	private LinearLayout worksimg_list = null;
	private ImageView user_img = null;
	private TextView user_name = null;
	private Button follow_btn = null;
	private TextView works_commentnum = null;
	private TextView works_name = null;
	private TextView works_content = null;
	private LinearLayout works_comment = null;
	private TextView works_date = null;

	/**
	 * Id of the shown item, taken from the "themesid" extra; it is used in the detail,
	 * comment-list and share URLs.
	 */
	private String themeid = "";

	/**
	 * Starts as an empty PartyInfo in onCreate, so getCommentData can store a comment count even
	 * before the details arrive. Each successful detail response replaces it with a new object.
	 */
	private PartyInfo partyInfo = null;
	private UserInfo userInfo;

	/**
	 * Paging state: pageNum is the rows requested per call, pageTag is the next 1-based page,
	 * pageCont is the total comments received, and getTag counts non-empty pages since the last
	 * reset (0 means the adapter is not yet built).
	 */
	private int pageNum = 15;
	private int pageTag = 1;
	private int pageCont = 0;
	private int getTag = 0;
	private String shareurl = "";

	private LayoutInflater myInflater;

	/**
	 * Screen width in pixels, set in setData before initParams; every size in the layout params
	 * below is derived from it.
	 */
	public static int deviceWidth;
	public LinearLayout.LayoutParams relalpworksimg;
	public RelativeLayout.LayoutParams relalpbiao, relalpbottom, relalpinput;

	private LinearLayout listnocontent = null;
	private RelativeLayout loading;
	private LinearLayout bottomlv;
	private Button wifibtn;
	/**
	 * Set to 1 by onPause, so onResume only considers a reload when returning from a pause, not on
	 * the first resume after onCreate.
	 */
	private int pause = 0;
	private EditText works_input;
	private RelativeLayout commentsendlv;
	private Button commentsend;
	private XListView lv_works_comments;
	private CommentAdapter commentAdapter;
	private ArrayList<CommentInfo> commentList;
	public FooterPullToRefreshView mPullToRefreshView;
	private ScrollView wokssv;

	private ImageLoader imageloader;
	private int colorred, colorgray;
	/**
	 * Rebuilt from the author fields of partyInfo each time the name, avatar or date is tapped,
	 * and passed to UserMsgActivity.
	 */
	private UserInfo chuanUserInfo;

	private View.OnClickListener myOnitemcListener = new View.OnClickListener() {
		public void onClick(View arg0) {

		}
	};
	/**
	 * One handler for every clickable view wired in initListener, plus the send button; it
	 * dispatches on the view id.
	 */
	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.leftbtn:
				finish();
				break;
			case R.id.rightbtn:
				if (ThemeActivity.this.partyInfo != null) {
					showShare(false, null, false);
				}
				break;
			case R.id.wifibtn:
				// The retry button sits on the loading page shown after a failed detail request.
				// initData resets paging and reloads both the details and the comments.
				initData();
				break;
			case R.id.follow_btn:
				// "Logged in" here means a stored user with a non-null id and userTag 1; the
				// comment and send branches use the same test.
				if (ThemeActivity.this.userInfo != null
						&& ThemeActivity.this.userInfo.getId() != null
						&& ThemeActivity.this.userInfo.getUserTag() == 1) {
					// The button's tag string picks the request: "add" runs AddFollowTask, any
					// other value runs DeleteFollowTask, both with the author's user id.
					if (v.getTag().equals("add")) {
						showProgress(R.string.loading_text2);
						new AddFollowTask().execute(partyInfo.getUserid());
					} else {
						showProgress(R.string.loading_text2);
						new DeleteFollowTask().execute(partyInfo.getUserid());
					}
				} else {
					// Without a login, this opens LoginActivity and finishes this screen, so it is
					// not on the back stack afterwards.
					Intent oitent = new Intent();
					oitent.setClass(ThemeActivity.this, LoginActivity.class);
					ThemeActivity.this.startActivity(oitent);
					ThemeActivity.this.finish();
				}
				break;
			case R.id.user_name:
			case R.id.user_img:
			case R.id.works_date:
				// Only the author id, nickname and signature file are copied; the avatar bitmap is
				// explicitly null.
				chuanUserInfo = new UserInfo();
				chuanUserInfo.setAvaterBit(null);
				chuanUserInfo.setUserId(partyInfo.getUserid());
				chuanUserInfo.setNickName(partyInfo.getNickName());
				chuanUserInfo.setSignatureFile(partyInfo.getSignatureFile());
				Intent intentp = new Intent();
				intentp.putExtra("userinfo", chuanUserInfo);
				intentp.setClass(ThemeActivity.this, UserMsgActivity.class);
				ThemeActivity.this.startActivity(intentp);
				break;
			case R.id.works_comment:
				if (userInfo != null && userInfo.getId() != null
						&& userInfo.getUserTag() == 1) {
					// Shows the comment bar, re-attaches the send listener and asks for the
					// keyboard. SOFT_INPUT_ADJUST_RESIZE shrinks the window, which the global
					// layout listener in initListener detects.
					commentsendlv.setVisibility(View.VISIBLE);
					commentsend.setOnClickListener(this);
					InputMethodManager inputManager = (InputMethodManager) works_input
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(works_input, 0);
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
									| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				} else {
					DialogUtil.showToast(ThemeActivity.this,
							getString(R.string.nologin));
				}
				break;
			case R.id.commentsend:
				if (userInfo != null && userInfo.getId() != null
						&& userInfo.getUserTag() == 1) {
					// Input that is empty after trimming only gets a toast. Otherwise the trimmed
					// text is sent together with the item id from partyInfo.
					if (!works_input.getText().toString().trim().equals("")) {
						showProgress(R.string.loading_text2);
						new AddCommentTask().execute(partyInfo.getId(),
								works_input.getText().toString().trim());
					} else {
						DialogUtil.showToast(ThemeActivity.this, "请输入评论");
					}
				} else {
					DialogUtil.showToast(ThemeActivity.this,
							getString(R.string.nologin));
				}
				break;
			default:
				break;
			}
		}
	};
	public Boolean picturebollBoolean = false;

	private boolean isStop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme);
		// The share SDK is started with 20-second connect and read timeouts; onDestroy stops it
		// again.
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(20000);
		ShareSDK.setReadTimeout(20000);
		colorred = getResources().getColor(R.color.title_bgcolor);
		colorgray = getResources().getColor(R.color.btngray);
		// Image loader backed by the app-wide Volley request queue and a BitmapCache; it is used
		// for the item's images in getWorksMessage.
		imageloader = new ImageLoader(MyApplication.requestQueue,
				new BitmapCache());
		partyInfo=new PartyInfo();
		setData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The reload happens only when the global themerefresh flag is set. Clearing the flag
		// first makes it a one-time refresh.
		if (pause == 1) {
			pause = 0;
			if (Constants.themerefresh) {
				Constants.themerefresh = false;
				showProgress(R.string.loading_text);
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
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	/**
	 * The order matters. deviceWidth must exist before initParams, initView applies those params
	 * and binds the views that initData and initListener use. The launching intent must carry
	 * extras, because getExtras() is dereferenced directly.
	 */
	public void setData() {
		myInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		deviceWidth = getResources().getDisplayMetrics().widthPixels;

		themeid = this.getIntent().getExtras().getString("themesid");

		userInfo = PersistHelper.readUserInfo(ThemeActivity.this);
		worksimg_list = (LinearLayout) findViewById(R.id.worksimg_list);
		commentList = new ArrayList<CommentInfo>();
		// The share link is the cloud server base plus a static page keyed by the item id.
		shareurl = Constants.CLOUDSERVIER + "static/share2.html?id=" + themeid;
		initParams();
		initView();
		initData();
		initListener();

	}

	/**
	 * Example with a 1080-px width: image 1080x540 with a 15-px top margin, bottom bar 1080x180,
	 * input 1080x135 with 50-px side margins (5400/108), and send button 162x120 (1080*108/720 and
	 * 1080/9). Integer division truncates each size.
	 */
	public void initParams() {
		relalpworksimg = new LinearLayout.LayoutParams(deviceWidth,
				deviceWidth / 2);
		relalpworksimg.topMargin = 15;
		relalpworksimg.gravity = Gravity.CENTER;
		relalpbottom = new RelativeLayout.LayoutParams(deviceWidth,
				deviceWidth / 6);
		relalpbottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relalpinput = new RelativeLayout.LayoutParams(
				(deviceWidth * 16 / 16), deviceWidth / 8);
		relalpinput.leftMargin = ((deviceWidth * 5) / 108);
		relalpinput.rightMargin = ((deviceWidth * 5) / 108);
		relalpinput.addRule(RelativeLayout.CENTER_IN_PARENT);
		relalpbiao = new RelativeLayout.LayoutParams(
				((deviceWidth * 108) / 720), deviceWidth / 9);
		relalpbiao.addRule(RelativeLayout.CENTER_IN_PARENT);
	}

	/**
	 * Clears the list and resets the counters so comments restart at page 1, then fires both
	 * requests. Each callback calls dismissProgress, so the first response to finish hides the
	 * dialog.
	 */
	public void initData() {
		pageNum = 15;
		pageTag = 1;
		pageCont = 0;
		getTag = 0;

		commentList.clear();
		showProgress(R.string.loading_text);
		getWorksMessage();
		getCommentData();
		// Runs on the UI thread 50 ms later and moves the ScrollView to y=1.
		wokssv.postDelayed(new Runnable() {
			@Override
			public void run() {
				wokssv.scrollTo(0, 1);
			}
		}, 50);
	}

	public void initView() {

		backbtn = (ImageButton) this.findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		titletv = (TextView) findViewById(R.id.titletv);
		sharebtn = (ImageButton) findViewById(R.id.rightbtn);
		sharebtn.setBackgroundResource(R.drawable.share_btn);
		backbtn.setVisibility(View.VISIBLE);
		sharebtn.setVisibility(View.VISIBLE);
		titletv.setText("");

		listnocontent = (LinearLayout) findViewById(R.id.listnocontent);
		listnocontent.setVisibility(View.GONE);
		loading = (RelativeLayout) findViewById(R.id.loadingpage);
		wifibtn = (Button) findViewById(R.id.wifibtn);
		mylayout = (RelativeLayout) findViewById(R.id.themelv);

		user_img = (ImageView) findViewById(R.id.user_img);
		user_name = (TextView) findViewById(R.id.user_name);
		works_date = (TextView) findViewById(R.id.works_date);
		follow_btn = (Button) findViewById(R.id.follow_btn);
		works_name = (TextView) findViewById(R.id.works_name);
		works_content = (TextView) findViewById(R.id.works_content);
		works_comment = (LinearLayout) findViewById(R.id.works_comment);
		wokssv = (ScrollView) findViewById(R.id.wokssv);
		works_commentnum = (TextView) findViewById(R.id.works_commentnum);
		works_input = (EditText) findViewById(R.id.commentet);
		commentsendlv = (RelativeLayout) findViewById(R.id.commentsendlv);
		commentsend = (Button) findViewById(R.id.commentsend);
		bottomlv = (LinearLayout) findViewById(R.id.bottomlv);
		// These assignments need initParams to have run already; otherwise the params would be
		// null.
		bottomlv.setLayoutParams(relalpbottom);
		works_input.setLayoutParams(relalpinput);
		commentsend.setLayoutParams(relalpbiao);
		lv_works_comments = (XListView) findViewById(R.id.lv_comments);
		mPullToRefreshView = (FooterPullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// Footer pulls are delivered to this activity's onFooterRefresh.
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	public void initListener() {
		wifibtn.setOnClickListener(myClickListener);
		follow_btn.setOnClickListener(myClickListener);
		backbtn.setOnClickListener(myClickListener);
		sharebtn.setOnClickListener(myClickListener);
		works_comment.setOnClickListener(myClickListener);
		commentsend.setOnClickListener(myClickListener);
		user_img.setOnClickListener(myClickListener);
		user_name.setOnClickListener(myClickListener);
		works_date.setOnClickListener(myClickListener);
		commentsendlv.setVisibility(View.VISIBLE);
		// Returning false lets the EditText still handle the touch, so it gains focus and the
		// keyboard as usual.
		works_input.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				commentsendlv.setVisibility(View.VISIBLE);
				commentsend.setOnClickListener(myClickListener);
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
								| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				return false;
			}
		});

		// The tapped position indexes commentList directly. The opened profile carries only the
		// comment author's user id.
		lv_works_comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				UserInfo userother = new UserInfo();
				userother.setUserId(commentList.get(arg2).getCreate_u());
				Intent oitent = new Intent();
				oitent.putExtra("userinfo", userother);
				oitent.setClass(ThemeActivity.this, UserMsgActivity.class);
				ThemeActivity.this.startActivity(oitent);
			}
		});

		// Show the comment bar while the soft keyboard takes up screen height
		mylayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Example: a root height of 1920 and a layout height of 1100 give 820,
						// which is over 100, so the bar is shown. When the two heights are nearly
						// equal, the bar is hidden.
						int displayHight = mylayout.getRootView().getHeight()
								- mylayout.getHeight();

						if (displayHight > 100) {
							commentsendlv.setVisibility(View.VISIBLE);
						} else {

							commentsendlv.setVisibility(View.GONE);
						}
					}
				});
		// The follow button starts in the not-followed state until the detail response sets its
		// real state.
		PublicUtil.setFollowBtn(false, colorred, colorgray, follow_btn,
				getString(R.string.followcancle));
	}

	/**
	 * The current user's id is appended as createU only when it is non-empty. Existing images are
	 * removed first, so a reload does not duplicate them.
	 */
	public void getWorksMessage() {
		String urlstr = Constants.URL_PARTY_MESSAGE + "&id=" + themeid;
		if (userInfo != null && userInfo.getId() != null
				&& !userInfo.getId().equals("")) {
			urlstr += "&createU=" + userInfo.getId();
		}
		worksimg_list.removeAllViews();
		MyApplication.client.get(urlstr, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// Any non-empty response shows the content and hides the loading page before
				// parsing, even when success turns out to be false.
				if (response != null && !response.equals("")) {
					mPullToRefreshView.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					bottomlv.setVisibility(View.VISIBLE);
					try {
						JSONObject json = new JSONObject(response);
						String respCode = json.getString("success");
						String msg = (json.getString("msg"));
						// Uses contains, so any success string containing "true" is treated as
						// success.
						if (respCode.contains("true")) {
							if (json.has("attributes")) {
								JSONObject attrObject = json
										.getJSONObject("attributes");
								// A returnCode of 500 marks themechangerefresh and shows a toast
								// whose cancel closes the screen. Parsing still continues below if
								// "obj" is present.
								if (attrObject.has("returnCode")
										&& ((Integer) attrObject
												.get("returnCode") == 500)) {
									Constants.themechangerefresh = true;
									DialogUtil.showToast(ThemeActivity.this,
											"该信息已被删除",
											new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(
														DialogInterface arg0) {
													finish();
												}
											});
								}
								if (attrObject.has("obj")) {
									// getJSONObject and getString throw when "author", "isat" or
									// "plCount" is missing; the JSONException handler below then
									// hides the list and shows an error toast.
									PartyInfo partyinfo = new PartyInfo();
									partyinfo.jsonPartyMessage(attrObject
											.getJSONObject("obj"));
									partyinfo.jsonAuthor(attrObject
											.getJSONObject("author"));
									partyinfo.setIsat(attrObject
											.getString("isat"));

									partyinfo.setPlCount(attrObject
											.getString("plCount"));
									partyInfo = partyinfo;
									HttpProtoHelper.loadImage(1, partyInfo.getSignatureFile(),user_img);
									user_name.setText(partyInfo.getNickName());
									if (partyInfo.getCreate_dt() != null
											&& !partyInfo.getCreate_dt().equals(
													"")) {
										// Only the first 11 characters of the creation date are
										// shown.
										works_date.setText(partyInfo
												.getCreate_dt().subSequence(0,
														11));
									}

									// A logged-in viewer who is the author sees no follow button.
									// Another logged-in viewer sees the followed state when isat
									// is "1". A viewer without a stored user id sees the
									// not-followed state, and tapping it leads to login.
									if (userInfo != null
											&& userInfo.getUserId() != null) {
										if (!userInfo.getUserId().equals(
												partyInfo.getUserid())) {
											follow_btn.setVisibility(View.VISIBLE);
											if (userInfo != null
													&& userInfo.getUserId() != null
													&& partyInfo.getIsat() != null
													&& partyInfo.getIsat().equals(
															"1")) {
												PublicUtil
														.setFollowBtn(
																true,
																colorred,
																colorgray,
																follow_btn,
																getString(R.string.followselect));
											} else {
												PublicUtil
														.setFollowBtn(
																false,
																colorred,
																colorgray,
																follow_btn,
																getString(R.string.followcancle));
											}
										} else {
											follow_btn.setVisibility(View.GONE);
										}
									} else {
										PublicUtil.setFollowBtn(false,
												colorred, colorgray,
												follow_btn,
												getString(R.string.followcancle));
										follow_btn.setVisibility(View.VISIBLE);
									}
									works_name.setText(partyInfo
											.getEv_title_a());
									if (partyInfo.getEv_content() != null
											&& !partyInfo.getEv_content()
													.equals("")) {
										works_content.setText(partyInfo
												.getEv_content());
										works_content
												.setVisibility(View.VISIBLE);
									} else {
										works_content.setVisibility(View.GONE);
									}

									// Each entry of ev_title_b becomes a NetworkImageView sized by
									// relalpworksimg. The first entry is also checked by
									// selectPicture, which decides the share thumbnail.
									if (partyInfo.getEv_title_b() != null
											&& partyInfo.getEv_title_b().size() > 0) {
										for (int i = 0; i < partyInfo
												.getEv_title_b().size(); i++) {
											NetworkImageView imageView = new NetworkImageView(
													ThemeActivity.this);
											imageView
													.setLayoutParams(relalpworksimg);
											HttpProtoHelper
													.loadWorksMessage(
															deviceWidth,
															imageloader,
															partyInfo
																	.getEv_title_b()
																	.get(i),
															imageView);
											if (i == 0) {
												selectPicture(partyInfo
														.getEv_title_b().get(i));
											}
											worksimg_list.addView(imageView);
										}
									}
									// The count comes from the detail response; getCommentData may
									// later overwrite it with its own "count".
									works_commentnum.setText(partyInfo
											.getPlCount());
								}
							}
						} else if (respCode.equals("false")) {
							DialogUtil.showToast(ThemeActivity.this, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Only the pull view is hidden here; the loading page was already hidden
						// above, so the screen shows neither.
						mPullToRefreshView.setVisibility(View.GONE);
						DialogUtil.showToast(ThemeActivity.this,
								getString(R.string.error405));
					}
				}
				else {
					DialogUtil.showToast(ThemeActivity.this,
							getString(R.string.error405));
				}
				dismissProgress();
			}

			@Override
			public void onFailure(Throwable throwable, String message) {
				super.onFailure(throwable, message);
				// On a network failure the loading page with its retry button replaces the
				// content.
				mPullToRefreshView.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				bottomlv.setVisibility(View.GONE);
				dismissProgress();
			}
		});
	}

	/**
	 * Queries the image info endpoint for the given md5. The flag becomes true when the response
	 * has "info", then false if "ret" is false. Parse errors and failures also set it false.
	 * Because the call is asynchronous, a share made before it returns uses the flag's earlier
	 * value.
	 */
	public void selectPicture(String md5) {
		String imgurl = Constants.URL_USER_IMG_GET + "info?md5=" + md5;
		MyApplication.client.get(imgurl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.has("info")) {
						picturebollBoolean = true;
					}
					if (json.has("ret")) {
						boolean ret = json.getBoolean("ret");
						if (!ret) {
							picturebollBoolean = false;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					picturebollBoolean = false;
				}
			}

			@Override
			public void onFailure(Throwable throwable, String message) {
				super.onFailure(throwable, message);
				picturebollBoolean = false;
			}
		});
	}

	public void getCommentData() {
		// Example: with pageTag 2 and pageNum 15 the query ends with page=2&rows=15.
		String urlstr = Constants.URL_WORKS_COMMENTLIST + "&coType=2&evId="
				+ themeid + "&page=" + pageTag + "&rows=" + pageNum;
		MyApplication.client.get(urlstr, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Log.e("devtag", "===" + response);
				if (response != null && !response.equals("")) {
					try {
						JSONObject json = new JSONObject(response);
						String respCode = json.getString("success");
						String msg = (json.getString("msg"));
						if (respCode.contains("true")) {
							if (json.has("attributes")) {
								JSONObject attrObject = json
										.getJSONObject("attributes");
								// Writes into whichever partyInfo is current, which may still be
								// the placeholder from onCreate if the details have not arrived.
								if (attrObject.has("count")) {
									partyInfo.setPlCount(attrObject
											.getString("count"));
									works_commentnum.setText(partyInfo
											.getPlCount());
								}
								if (attrObject.has("list")) {
									JSONArray array = attrObject
											.getJSONArray("list");
									// Example: a first page of 15 rows gives getTag 1, pageTag 2
									// and pageCont 15; a second page of 7 rows gives getTag 2,
									// pageTag 3 and pageCont 22.
									if (array.length() > 0) {
										getTag++;
										pageTag++;
										pageCont = pageCont + array.length();

										for (int i = 0; i < array.length(); i++) {
											CommentInfo commentInfo = new CommentInfo();
											commentInfo
													.jsonDecoder(array
															.getJSONObject(i));
											commentList.add(commentInfo);
										}

										// The first non-empty page after a reset builds a new
										// adapter; later pages only notify the existing adapter,
										// which reads the same commentList.
										if (getTag == 1) {
											listnocontent
													.setVisibility(View.GONE);
											lv_works_comments
													.setVisibility(View.VISIBLE);
											commentAdapter = new CommentAdapter(
													ThemeActivity.this,
													commentList,
													myOnitemcListener);
											lv_works_comments
													.setAdapter(commentAdapter);
										} else {
											commentAdapter
													.notifyDataSetChanged();
										}

									} else if (getTag == 0) {
										listnocontent.setVisibility(View.VISIBLE);
										lv_works_comments
												.setVisibility(View.GONE);
									} else {
										DialogUtil
												.showToast(
														ThemeActivity.this,
														getString(R.string.nomore));
									}

									DialogUtil
											.setListViewHeightBasedOnChildren(lv_works_comments);

								}
							}
						} else if (respCode.equals("false")) {
							DialogUtil.showToast(ThemeActivity.this, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						DialogUtil.showToast(ThemeActivity.this,
								getString(R.string.error405));
					}
				} else {
					DialogUtil.showToast(ThemeActivity.this,
							getString(R.string.error405));
				}
				dismissProgress();
				// Every response path completes the footer refresh, so the pull footer does not
				// stay in its loading state.
				mPullToRefreshView.onFooterRefreshComplete();

			}

			@Override
			public void onFailure(Throwable throwable, String message) {
				super.onFailure(throwable, message);
				DialogUtil.showToast(ThemeActivity.this,
						getString(R.string.error405));
				dismissProgress();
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back press event finishes the screen; repeated events from a held key go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Follows the item's author as the stored user, with atType=1. A request exception leaves
	 * resultStr as "", so new JSONObject("") throws in onPostExecute and the error toast is shown.
	 */
	private class AddFollowTask extends AsyncTask<Object, Void, String> {
		private String resultStr = "";
		private String urlStr = "";

		@Override
		protected String doInBackground(Object... params) {
			try {
				urlStr = Constants.URL_USER_ADDFOLLOW + "&atUser="
						+ userInfo.getId() + "&atMId=" + params[0]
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
				json = new JSONObject(json.getString("attributes"));
				// Any returnCode containing "200" counts as success. It raises the main and user
				// refresh flags, marks isat as "1" and switches the button to followed.
				if (json.getString("returnCode").contains("200")) {
					DialogUtil.showToast(ThemeActivity.this, "关注成功");

					Constants.mainrefresh = true;
					Constants.userrefresh = true;
					partyInfo.setIsat("1");
					PublicUtil.setFollowBtn(true, colorred, colorgray,
							follow_btn, getString(R.string.followselect));
				} else {
					DialogUtil.showToast(ThemeActivity.this, "关注失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(ThemeActivity.this,
						getString(R.string.error405));
			}
			dismissProgress();
		}
	}

	/**
	 * Mirror of AddFollowTask against the unfollow URL; on success it sets isat to "0" and shows
	 * the not-followed button.
	 */
	private class DeleteFollowTask extends AsyncTask<Object, Void, String> {
		private String resultStr = "";
		private String urlStr = "";

		@Override
		protected String doInBackground(Object... params) {
			try {
				urlStr = Constants.URL_USER_DELETEFOLLOW + "&atUser="
						+ userInfo.getId() + "&atMId=" + params[0]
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
				json = new JSONObject(json.getString("attributes"));
				if (json.getString("returnCode").contains("200")) {
					DialogUtil.showToast(ThemeActivity.this, "取消关注成功");
					Constants.mainrefresh = true;
					Constants.userrefresh = true;
					partyInfo.setIsat("0");
					PublicUtil.setFollowBtn(false, colorred, colorgray,
							follow_btn, getString(R.string.followcancle));
				} else {
					DialogUtil.showToast(ThemeActivity.this, "取消关注失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(ThemeActivity.this,
						getString(R.string.error405));
			}
			dismissProgress();
		}
	}

	/**
	 * params[0] is the item id and params[1] is the comment text. The text is URL-encoded with the
	 * single-argument URLEncoder.encode, which uses the platform default charset.
	 */
	private class AddCommentTask extends AsyncTask<Object, Void, String> {
		private String resultStr = "";
		private String urlStr = "";

		@Override
		protected String doInBackground(Object... params) {
			try {
				urlStr = Constants.URL_WORKS_ADDCOMMENT + "&coType=2&evId="
						+ params[0] + "&coContent="
						+ URLEncoder.encode((String) params[1]) + "&createU="
						+ userInfo.getId();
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
				json = new JSONObject(json.getString("attributes"));
				if (json.getString("returnCode").contains("200")) {
					DialogUtil.showToast(ThemeActivity.this, "评论成功");
					commentList.clear();
					// The local count is bumped without refetching the details; for example, "4"
					// becomes 5 and is shown as "5".
					int plcount = Integer.parseInt(partyInfo.getPlCount()) + 1;
					partyInfo.setPlCount(plcount + "");
					works_commentnum.setText(partyInfo.getPlCount());
					// Resets paging and empties the list, notifying any adapter so it shows no
					// rows until getCommentData rebuilds from page 1. Because getTag is back to 0,
					// that response creates a new adapter.
					pageNum = 15;
					pageTag = 1;
					pageCont = 0;
					getTag = 0;
					commentList.clear();
					if (commentAdapter != null) {
						commentAdapter.notifyDataSetChanged();
					}
					getCommentData();
					works_input.setText("");
					// Raises the refresh flags for other screens that show this content.
					Constants.userrefresh = true;
					Constants.starrefresh = true;
					Constants.corpsrefresh = true;
					Constants.mainrefresh = true;
					Constants.chowhoundrefresh = true;
				} else {
					DialogUtil.showToast(ThemeActivity.this, "评论失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(ThemeActivity.this,
						getString(R.string.error405));
			}
			// Hides the dialog now, although the comment reload started above is still running.
			dismissProgress();
		}
	}

	/** 打开一键分享界面 */
	private void showShare(boolean silent, String platform, boolean captureView) {
		// Builds the share dialog from partyInfo. The title, text and site use its fields, and
		// shareurl serves as the title, content and site link. The text is left empty when the
		// content is empty or the literal string "null".
		OnekeyShare oks = new OnekeyShare();
		// title标题
		oks.setTitle(partyInfo.getEv_title_a());
		oks.setTitleUrl(shareurl);
		// customText is always null here, so the content branches below decide the text.
		String customText = null;
		if (customText != null) {
			oks.setText(customText);
		} else if (partyInfo.getEv_content() != null
				&& !partyInfo.getEv_content().equals("")
				&& !partyInfo.getEv_content().equals("null")) {
			oks.setText(partyInfo.getEv_content());
		} else {
			oks.setText("");
		}

		// Sends the first image as a 150x150 thumbnail only when an image exists and selectPicture
		// reported it as available; otherwise the app icon URL is used. No image is set when
		// captureView is true, and the only caller passes false.
		if (!captureView) {
			String imgurl;
			if (partyInfo.getEv_title_b() != null
					&& partyInfo.getEv_title_b().size() > 0) {
				if (picturebollBoolean) {
					imgurl = Constants.URL_USER_IMG_GET
							+ partyInfo.getEv_title_b().get(0)
							+ "?w=150&h=150";
				} else {
					imgurl = Constants.URL_ICON;
				}
			} else {
				imgurl = Constants.URL_ICON;
			}
			oks.setImageUrl(imgurl);
		}

		oks.setUrl(shareurl);
		oks.setComment(getString(R.string.share));

		oks.setSite(partyInfo.getEv_title_a());
		oks.setSiteUrl(shareurl);

		oks.setVenueName(partyInfo.getEv_title_a());
		oks.setVenueDescription(getString(R.string.share));
		// latitude是纬度数据
		oks.setLatitude(23.056082f);
		// longitude是经度数据
		oks.setLongitude(113.38571f);
		// 是否直接分享
		oks.setSilent(silent);
		// 指定從QQAuthSupport中登入
		oks.setShareFromQQAuthSupport(Constants.shareFromQQLogin);

		// 指定主题的背景
		String theme = "classic";
		// theme is fixed to "classic", so CLASSIC is chosen unless SKYBLUE's lowercase name
		// happens to equal that string.
		if (OnekeyShareTheme.SKYBLUE.toString().toLowerCase().equals(theme)) {
			oks.setTheme(OnekeyShareTheme.SKYBLUE);
		} else {
			oks.setTheme(OnekeyShareTheme.CLASSIC);
		}

		// The only caller passes null, so the user picks the platform in the dialog.
		if (platform != null) {
			// platform是当前选中的是什么平台 微信、QQ等
			oks.setPlatform(platform);
		}

		oks.setDialogMode();

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.show(this);
	}

	protected void createProgress() {
		createProgress(false);
	}

	/**
	 * The dialog can be dismissed with Back only when canBack is true, but it always closes on an
	 * outside touch.
	 */
	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Ignores canBack and leaves back-cancelling at the dialog's default; outside touches do not
	 * close it.
	 */
	protected void createAlasProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	protected void showProgress(final int resId) {
		showProgress(1, resId, false);
	}

	protected void showAlasProgress(final int resId) {
		showProgress(2, resId, false);
	}

	/**
	 * Dismisses any showing dialog, then creates one only if none exists yet, so type and canback
	 * take effect only on the first call. The message comes from resId, and nothing is shown when
	 * it resolves to an empty string or isStop is true.
	 */
	protected void showProgress(final int type, final int resId,
			boolean canback) {
		dismissProgress();
		if (mProgressDialog == null) {
			if (type == 1) {
				createProgress(canback);
			} else {
				createAlasProgress(canback);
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

	protected void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Has no effect before a dialog has been created by showProgress.
	 */
	protected void setProgressShowCallback(final Runnable r) {
		if (mProgressDialog != null) {
			mProgressDialog.setShowTask(r);
		}
	}

	protected void setProgressDismissCallback(final Runnable r) {
		if (mProgressDialog != null) {
			mProgressDialog.setDismissTask(r);
		}
	}

	protected CustomProgressDialog mProgressDialog;

	/**
	 * True only while a dialog exists and is showing.
	 */
	public boolean isshow() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A pageCont that is a multiple of pageNum means the last page was full, so another page may
	 * exist. For example, 30 % 15 = 0 fetches the next page, while 22 % 15 = 7 ends with "no
	 * more". With nothing loaded, 0 % 15 = 0 requests page 1 again.
	 */
	@Override
	public void onFooterRefresh(FooterPullToRefreshView view) {
		if (pageCont % pageNum == 0) {
			showProgress(R.string.loading_text);
			getCommentData();
		} else {
			mPullToRefreshView.onFooterRefreshComplete();
			DialogUtil.setListViewHeightBasedOnChildren(lv_works_comments);
			DialogUtil.showToast(ThemeActivity.this, getString(R.string.nomore));
		}

	}

	/**
	 * Rows are read straight from the activity's commentList. Of the constructor arguments, only
	 * the context is used, to obtain the inflater.
	 */
	public class CommentAdapter extends BaseAdapter {
 
		private LayoutInflater inflater;
		private ViewHolder viewHolder;

		public CommentAdapter(Context context,
				ArrayList<CommentInfo> list_comment,
				View.OnClickListener myOnitemcListener) {
			inflater = LayoutInflater.from(context);

		}

		/**
		 * Clears the activity's shared list itself, not a copy held by the adapter.
		 */
		public void clearList() {
			commentList.clear();
		}

		public void updateList(ArrayList<CommentInfo> list_comment,
				List<List<HashMap<String, Object>>> list_comment_child) {
		}

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		/**
		 * Reuses convertView when given and gets its holder from the view tag; a new row is
		 * inflated and tagged only when convertView is null. The avatar, nickname and text are
		 * rebound on every call, so recycled rows never keep old content.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentInfo commentInfo = commentList.get(position);

			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.comment_item, null);
				viewHolder = new ViewHolder();
				viewHolder.comment_img = (ImageView) convertView
						.findViewById(R.id.comment_img);
				viewHolder.comment_name = (TextView) convertView
						.findViewById(R.id.comment_name);
				viewHolder.comment_txt = (TextView) convertView
						.findViewById(R.id.comment_txt);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			HttpProtoHelper.loadImage(1, commentInfo.getSignatureFile(),
					viewHolder.comment_img);
			viewHolder.comment_name
					.setText(commentList.get(position).getNickName());
			viewHolder.comment_txt.setText(commentInfo.getCo_content());
			return convertView;
		}

		/**
		 * Caches the three child views of a comment row, so findViewById runs only when the row is
		 * inflated.
		 */
		public class ViewHolder {
			private ImageView comment_img;
			private TextView comment_name, comment_txt;
		}

	}

}
