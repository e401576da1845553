/*
 * Shows the detail screen for one recipe. It reads the recipe id from the launching intent, then
 * posts a detail request and a paged comment request through VolleyFactory, and fills the header,
 * ingredient list, step list and counters from the responses. Like, favourite, comment and share
 * actions all pass through onClick, which checks the cached login info and posts further requests.
 * Their callbacks update the icon state stored in view tags and the locally held counters. Comment
 * paging keeps pageIndex, pageNum and pageCont in step between getCookBookComments and onLoadMore,
 * and a keyboard-height check shows or hides the send bar. ShareSDK is initialised in onCreate and
 * stopped in onDestroy.
 */
package com.sybevex.starkitchensink.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.adapter.CommentAdapter;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.ListViewUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.BitmapCache;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.view.FooterPullToRefreshView;
import com.sybevex.starkitchensink.view.roundimageview.RoundedImageView;
import com.sybevex.starkitchensink.view.XListView;
import com.sybevex.starkitchensink.vo.CommentInfo;
import com.sybevex.starkitchensink.vo.CommentRep;
import com.sybevex.starkitchensink.vo.CookBookInfo;
import com.sybevex.starkitchensink.vo.CookBookInfo.CookBookComponents;
import com.sybevex.starkitchensink.vo.CookBookInfo.CookBookSteps;
import com.sybevex.starkitchensink.vo.CookBookListRep;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.sybevex.starkitchensink.volley.BaseResp;
import com.sybevex.starkitchensink.volley.VolleyFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜谱详情
 *
 */
public class CookBookActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {

    /**
     * Screen width in pixels, set in setData before initParams runs; every custom layout size on
     * this screen is derived from it, so it must be assigned before any of those params are built.
     */
    public static int deviceWidth;
    public static final String EXTRA_COOKBOOK_INFO = "extra_info";
    /**
     * Read in onCreate with getIntExtra and a default of -1, so a launch without this extra
     * requests recipe id -1 and builds a share link ending in id=-1.
     */
    public static final String EXTRA_COOKBOOK_ID = "extra_id";

    /**
     * Boolean extra that defaults to true when absent; false hides the whole favourite block in
     * initView.
     */
    public static final String EXTRA_COOKBOOK_STORE = "extra_store";


    /**
     * Built in initParams from deviceWidth and applied in initView to the send button, the comment
     * input and the bottom bar respectively.
     */
    public RelativeLayout.LayoutParams relalpbiao;
    public RelativeLayout.LayoutParams relalpinput;
    public RelativeLayout.LayoutParams relalpbottom;


    private NetworkImageView mBookCoverIv;
    private TextView mBookTitleTv;
    private RoundedImageView mPortaitIv;
    private TextView mStarNameTv;
    private TextView mCreatTimeTv;
    private TextView mDescTv;
    private TextView mTipsTv;
    private View mDivideLine;

    private ListView mMaterialLv;
    private ListView mStepsLv;

    private ImageView mCollectIv;
    private TextView mCollectTv;

    private MaterialAdapter mMaterialAdapter;
    private StepAdapter mStepAdapter;

    /**
     * Taken from the detail response and handed to StepAdapter; stays null until that response
     * arrives.
     */
    List<CookBookInfo.CookBookSteps> mStepsList;
    List<CookBookComponents> mComponentsList;

    /**
     * 评论
     */
    private RelativeLayout mRootView;
    private com.sybevex.starkitchensink.view.XListView mCommentsListView;
    /**
     * Shown only when the detail request fails; its wifi button calls onClick, which refires both
     * requests.
     */
    private View loadingpage;
    private View mNoContentView;
    private Button mWifitBtn;
    //底部布局
    private LinearLayout bottomlv;


    private EditText works_input;//输入评论框
    private RelativeLayout commentsendlv;
    private Button commentsend;

    //赞、评论、收藏
    private ImageView mZanIv;
    private TextView mZanCountTv;
    private View mCommentView;
    private TextView mCommentCountTv;


    private ImageButton backbtn = null;
    private ImageButton sharebtn = null;
    private TextView titletv = null;


    /**
     * Replaced by the response list when page 1 is loaded and appended to for later pages; item
     * clicks index into it by position.
     */
    private ArrayList<CommentInfo> commentList;
    private int pageNum = 15;  //分页每页的条目数
    private int pageIndex = 1;  //当前页码
    /**
     * Set to commentList.size() after each successful page; when it is an exact multiple of
     * pageNum the last page came back full, so another page may exist.
     */
    private int pageCont = 0;  //已加载的条目数
    private CommentAdapter commentAdapter;
    private FooterPullToRefreshView mFooterPullToRefreshView;
    private int getTag = 0;

    /**
     * Copied from EXTRA_COOKBOOK_STORE in onCreate and used only to set the visibility of the
     * favourite block.
     */
    private boolean isCanStore = true;


    /**
     * 存放菜单类的相关信息
     */
    private CookBookInfo mCookBookInfo;

    /**
     * 存放当前传过来的菜单的ID
     */
    private int mCbId;

    /**
     * Like, favourite and comment counts are seeded from the detail response and then adjusted by
     * one after each successful action, so the labels update without reloading the detail.
     */
    private int mDzCount;
    private int mScCount;
    private int mCommentCount;

    //分享的url
    private String shareurl = "";

    /**
     * Read once in onCreate; the login checks and every write request use this cached copy.
     */
    UserInfo userInfo;

    /**
     * 封装的进度条对话框
     */
    protected CustomProgressDialog mProgressDialog;

    /**
     * 图片加载对象
     */
    private ImageLoader imageloader;

    /**
     * 当前是否是 onstop 状态
     */
    private boolean isStop = false;

    /**
     * Order matters here: the id and user must be read before setData, because setData ends in
     * initData, which sends requests built from mCbId and userInfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cookbook_detail);

        /**
         * 初始化分享对象
         */
        ShareSDK.initSDK(this);
        // Both connect and read timeouts are given in milliseconds, so sharing waits up to 20
        // seconds per stage.
        ShareSDK.setConnTimeout(20000);
        ShareSDK.setReadTimeout(20000);

        /**
         * 获取当前传过来的 菜单的id
         */
        mCbId = getIntent().getIntExtra(EXTRA_COOKBOOK_ID, -1);
        isCanStore = getIntent().getBooleanExtra(EXTRA_COOKBOOK_STORE, true);
        userInfo = PersistHelper.readUserInfo(this);

        // The share link is fixed at creation from the recipe id and reused for the title, page
        // and site URLs in showShare.
        shareurl = Constants.CLOUDSERVIER + "static/cookbook.html?id=" + mCbId;

        // Image loader over the application's shared request queue with a BitmapCache; it is only
        // used for the cover image in the detail callback.
        imageloader = new ImageLoader(
                MyApplication.requestQueue, new BitmapCache());

        //  菜单的相关控件赋值在这里
        setData();
    }

    @Override
    protected void onDestroy() {
        // Stops the share SDK started in onCreate before the activity is torn down.
        ShareSDK.stopSDK(this);
        super.onDestroy();

    }

    /**
     * The width must be read first because initParams sizes from it; initParams must precede
     * initView, which applies those params; listeners come after the views exist; initData runs
     * last because its request callbacks write into the views.
     */
    private void setData() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        deviceWidth = displayMetrics.widthPixels;

        initParams();
        initView();
        initListener();
        initData();
    }

    public void initParams() {
        // Worked example for a 720 px wide screen: the bottom bar is 720 x 120, pinned to the
        // parent's bottom.
        relalpbottom = new RelativeLayout.LayoutParams(deviceWidth, deviceWidth / 6);
        relalpbottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // With 720 px the input is 720 x 90 with left and right margins of 720*5/108 = 33 px each,
        // after integer division drops the fraction.
        relalpinput = new RelativeLayout.LayoutParams(deviceWidth * 16 / 16, deviceWidth / 8);
        relalpinput.leftMargin = deviceWidth * 5 / 108;
        relalpinput.rightMargin = deviceWidth * 5 / 108;
        relalpinput.addRule(RelativeLayout.CENTER_IN_PARENT);
        // With 720 px the send button is 720*108/720 = 108 px wide and 720/9 = 80 px high, centred
        // in its parent.
        relalpbiao = new RelativeLayout.LayoutParams(deviceWidth * 108 / 720, deviceWidth / 9);
        relalpbiao.addRule(RelativeLayout.CENTER_IN_PARENT);

    }

    /**
     * Looks up every view, sets the title bar buttons, applies the width-based layout params and
     * installs the keyboard and comment-click listeners.
     */
    private void initView() {

        backbtn = (ImageButton) this.findViewById(R.id.leftbtn);
        backbtn.setBackgroundResource(R.drawable.back_btn);
        titletv = (TextView) this.findViewById(R.id.titletv);
        sharebtn = (ImageButton) this.findViewById(R.id.rightbtn);
        sharebtn.setBackgroundResource(R.drawable.share_btn);
        backbtn.setVisibility(View.VISIBLE);
        sharebtn.setVisibility(View.VISIBLE);
        titletv.setText("");

        mFooterPullToRefreshView = (FooterPullToRefreshView) findViewById(R.id.main_pull_refresh_view);

        mBookCoverIv = (NetworkImageView) findViewById(R.id.img_cook_cover);

        mBookTitleTv = (TextView) findViewById(R.id.tv_cook_title);

        mPortaitIv = (RoundedImageView) findViewById(R.id.iv_portrait);

        mStarNameTv = (TextView) findViewById(R.id.tv_star_name);

        mCreatTimeTv = (TextView) findViewById(R.id.tv_creat_time);

        mDescTv = (TextView) findViewById(R.id.tv_menu_desc);

        mTipsTv = (TextView) findViewById(R.id.tv_tips);

        mMaterialLv = (ListView) findViewById(R.id.lv_material);

        mDivideLine = (View) findViewById(R.id.divide_line_material);
        // The ingredient divider starts hidden; the detail callback shows it only when the recipe
        // has at least one ingredient.
        mDivideLine.setVisibility(View.GONE);
        mStepsLv = (ListView) findViewById(R.id.lv_step);

        mCollectIv = (ImageView) findViewById(R.id.works_followimg);

        mCollectTv = (TextView) findViewById(R.id.works_follownum);

        if (isCanStore) {
            findViewById(R.id.works_follow).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.works_follow).setVisibility(View.GONE);
        }

        mRootView = (RelativeLayout) this.findViewById(R.id.root_view);

        mCommentsListView = (com.sybevex.starkitchensink.view.XListView) findViewById(R.id.lv_comments);

        mNoContentView = this.findViewById(R.id.listnocontent);

        // The list view swaps to the no-content view whenever its adapter is empty, which covers
        // the time before the first comment page arrives.
        mCommentsListView.setEmptyView(mNoContentView);

        mZanIv = (ImageView) this.findViewById(R.id.works_zanimg);
        mZanCountTv = (TextView) this.findViewById(R.id.works_zannum);

        mCommentView = findViewById(R.id.works_comment);
        mCommentCountTv = (TextView) findViewById(R.id.works_commentnum);

        works_input = (EditText) this.findViewById(R.id.commentet);

        commentsendlv = (RelativeLayout) this.findViewById(R.id.commentsendlv);
        commentsend = (Button) this.findViewById(R.id.commentsend);
        //通过布局赋值
        bottomlv = (LinearLayout) findViewById(R.id.bottomlv);
        bottomlv.setLayoutParams(relalpbottom);
        works_input.setLayoutParams(relalpinput);
        commentsend.setLayoutParams(relalpbiao);

        loadingpage = findViewById(R.id.loadingpage);

        mWifitBtn = (Button) findViewById(R.id.wifibtn);
        // The error page starts hidden; only a failed detail request shows it.
        loadingpage.setVisibility(View.GONE);

        // Detects the soft keyboard by size: with ADJUST_RESIZE set in initListener, the root
        // layout shrinks while the window root keeps its height. For example, 1920 - 1100 = 820,
        // which is above 100, so the send bar is shown; a difference of 100 or less hides it
        // again.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(

                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // 高度差较大时认为软键盘已弹出
                        int heightDiff = mRootView.getRootView().getHeight() - mRootView.getHeight();

                        if (heightDiff > 100) {
                            commentsendlv.setVisibility(View.VISIBLE);

                        } else {
                            commentsendlv.setVisibility(View.GONE);

                        }

                    }

                });
        // Opens the profile of the comment's author by indexing commentList with the clicked
        // position and passing a UserInfo that holds only the user id.
        mCommentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

                UserInfo userother = new UserInfo();
                userother.setUserId(commentList.get(position).getCreate_u());
                Intent intent10 = new Intent();
                intent10.putExtra("userinfo", userother);
                intent10.setClass(CookBookActivity.this, UserMsgActivity.class);
                startActivity(intent10);
            }
        });

    }


    private void initListener() {

        // All taps on these views are routed to onClick, which branches on the view id.
        commentsend.setOnClickListener(this);
        mZanIv.setOnClickListener(this);
        mCommentView.setOnClickListener(this);
        mCollectIv.setOnClickListener(this);
        mCollectTv.setOnClickListener(this);
        mPortaitIv.setOnClickListener(this);
        mWifitBtn.setOnClickListener(this);
        // ADJUST_RESIZE makes the window shrink for the keyboard, which is what the global-layout
        // height check relies on; STATE_HIDDEN keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Pulling up the footer asks for the next comment page through onLoadMore.
        mFooterPullToRefreshView.setOnFooterRefreshListener(new FooterPullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(FooterPullToRefreshView view) {
                // 加载更多
                onLoadMore();
            }
        });

        // Shows the send bar as soon as the input is touched; returning false lets the EditText
        // still handle the touch itself for focus, cursor and keyboard.
        works_input.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                commentsendlv.setVisibility(View.VISIBLE);
                return false;

            }

        });

        backbtn.setOnClickListener(this);
        sharebtn.setOnClickListener(this);
    }

    /**
     * Adapters are created with empty lists and attached before any request is sent, so the lists
     * can render and count while the responses are pending.
     */
    private void initData() {
        commentList = new ArrayList<CommentInfo>();
        mMaterialAdapter = new MaterialAdapter(this);

        mMaterialLv.setAdapter(mMaterialAdapter);


        mStepAdapter = new StepAdapter(this);
        mStepsLv.setAdapter(mStepAdapter);


        commentAdapter = new CommentAdapter(this);

        mCommentsListView.setAdapter(commentAdapter);

        // The detail and first comment page are requested independently; neither callback waits
        // for the other.
        getCookBookDetail();
        getCookBookComments();
    }

    /**
     * Posts the recipe id, the current pageIndex and the page size. On success it merges the page
     * into commentList and may advance pageIndex for the next call.
     */
    private void getCookBookComments() {
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("id", mCbId + "");
        mParams.put("page", pageIndex + "");
        mParams.put("rows", pageNum + "");


        VolleyFactory.instance().post(this, Constants.URL_COOKBOOK_COMMENTS, mParams, CommentRep.class, new VolleyFactory.BaseRequest<CommentRep>() {
            @Override
            public void requestSucceed(CommentRep object) {
                // Page 1 replaces the list, which is how a reload after sending a comment drops
                // stale entries; any other page is appended to what is already held.
                if (pageIndex == 1) {
                    commentList = (ArrayList<CommentInfo>) object.getAttributes().getcList();
                } else {
                    commentList.addAll(object.getAttributes().getcList());
                }

                // The server's total overrides the local count, so any earlier optimistic
                // increment is corrected here.
                mCommentCount = object.getAttributes().getCount();

                mCommentCountTv.setText(String.valueOf(mCommentCount));

                commentAdapter.setDataList(commentList);
                DialogUtil.setListViewHeightBasedOnChildren(mCommentsListView);
                pageCont = commentList.size();
                // With pageNum 15, a first page of 15 items gives 15 % 15 == 0 and moves pageIndex
                // to 2. A page of 12 leaves pageIndex at 1, and onLoadMore then reports that there
                // is nothing more.
                if (pageCont % pageNum == 0) {
                    pageIndex++;
                }

                // Both success and the plain failure callback end the footer refresh and close the
                // progress dialog opened by onLoadMore.
                mFooterPullToRefreshView.onFooterRefreshComplete();
                dismissProgress();
            }

            @Override
            public void requestFailed() {
                mFooterPullToRefreshView.onFooterRefreshComplete();
                dismissProgress();

            }

            @Override
            public void requestFailed(int resultCode) {
                dismissProgress();
            }
        }, false);
    }

    /**
     * Stretches an image view to the full screen width with wrap-content height, capping height at
     * five widths; on a 720 px screen the maximum height is 3600 px.
     */
    private void resizeImageView(ImageView mView) {
        int screenWidth = deviceWidth;
        ViewGroup.LayoutParams lp = mView.getLayoutParams();
        lp.width = screenWidth;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mView.setLayoutParams(lp);
        mView.setMaxWidth(screenWidth);
        mView.setMaxHeight(screenWidth * 5);

    }

    /**
     * Posts the recipe id plus the current user's id as createU, or an empty createU when no id is
     * stored. The response supplies the recipe content, the liked and favourited flags, and the
     * three counts.
     */
    private void getCookBookDetail() {

        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("id", mCbId + "");
        if (TextUtils.isEmpty(userInfo.getId())) {
            mParams.put("createU", "");

        } else {
            mParams.put("createU", userInfo.getId());
        }
        VolleyFactory.instance().post(this, Constants.URL_STAR_COOKBOOK_DETAIL, mParams, CookBookListRep.class, new VolleyFactory.BaseRequest<CookBookListRep>() {
            @Override
            public void requestSucceed(CookBookListRep object) {
                // A successful load reveals the bottom action bar and the list area, and hides the
                // error page that a previous failure may have shown.
                bottomlv.setVisibility(View.VISIBLE);
                mFooterPullToRefreshView.setVisibility(View.VISIBLE);
                loadingpage.setVisibility(View.GONE);

                mCookBookInfo = object.getAttributes().getObj();

                // The cover is loaded only when a cover path exists; otherwise the view keeps
                // whatever it showed before.
                if (!TextUtils.isEmpty(mCookBookInfo.getCk_cover())) {
                    HttpProtoHelper.loadMenusCover(deviceWidth, imageloader, mCookBookInfo.getCk_cover(), mBookCoverIv);
                }

                HttpProtoHelper.loadImage(1, mCookBookInfo.getCk_pic(), mPortaitIv);

                mBookTitleTv.setText(mCookBookInfo.getCk_name());

                mStarNameTv.setText(mCookBookInfo.getCk_nickname());

                String date = mCookBookInfo.getCreate_dt();
                // Keeps only the first 10 characters of a longer timestamp, so a 19-character
                // value is cut to its first 10; shorter or empty values are shown unchanged.
                if (!TextUtils.isEmpty(date) && date.length() > 10) {
                    mCreatTimeTv.setText(mCookBookInfo.getCreate_dt().substring(0, 10));
                } else {
                    mCreatTimeTv.setText(mCookBookInfo.getCreate_dt());
                }

                mDescTv.setText(mCookBookInfo.getCk_summary());

                mTipsTv.setText(mCookBookInfo.getCk_comment());

                // The tag string records the state that onClick reads: a positive ispr marks the
                // recipe as already liked with "delete", so a later tap only shows a toast.
                if (object.getAttributes().getIspr() > 0) {
                    mZanIv.setBackgroundResource(R.drawable.works_biaozanpre);
                    mZanIv.setTag("delete");
                } else {
                    mZanIv.setBackgroundResource(R.drawable.works_biaozan);
                    mZanIv.setTag("add");
                }

                // The favourite state is written to both the icon and the count text, because
                // either one can be tapped and onClick reads the tag of whichever was clicked.
                if (object.getAttributes().getIsco() > 0) {
                    mCollectIv.setBackgroundResource(R.drawable.works_biaofollowpre);
                    mCollectIv.setTag("delete");
                    mCollectTv.setTag("delete");
                } else {
                    mCollectIv.setBackgroundResource(R.drawable.works_biaofollow);
                    mCollectIv.setTag("add");
                    mCollectTv.setTag("add");
                }

                mZanCountTv.setText(String.valueOf(object.getAttributes().getDzCount()));

                mCollectTv.setText(String.valueOf(object.getAttributes().getScCount()));

                mCommentCountTv.setText(String.valueOf(object.getAttributes().getPlCount()));

                mDzCount = object.getAttributes().getDzCount();
                mScCount = object.getAttributes().getScCount();
                mCommentCount = object.getAttributes().getPlCount();

                mComponentsList = mCookBookInfo.getCk_components();

                // The divider appears only when the ingredient list is non-null and non-empty.
                if (mComponentsList != null && mComponentsList.size() > 0) {
                    mDivideLine.setVisibility(View.VISIBLE);
                } else {
                    mDivideLine.setVisibility(View.GONE);
                }

                mStepsList = mCookBookInfo.getCk_step();

                // A null list from the server is skipped, so the adapter keeps its earlier list;
                // the height helper runs only after new data has been set.
                if (mComponentsList != null) {
                    mMaterialAdapter.setDataList(mComponentsList);
                    ListViewUtil.setListHeight(mMaterialLv);
                }
                if (mStepsList != null) {
                    mStepAdapter.setDataList(mStepsList);
                    ListViewUtil.setListHeight(mStepsLv);
                }

            }

            @Override
            public void requestFailed() {
                // On failure the list area is hidden and the error page with its retry button is
                // shown.
                mFooterPullToRefreshView.setVisibility(View.GONE);
                loadingpage.setVisibility(View.VISIBLE);
            }

            @Override
            public void requestFailed(int resultCode) {

                // A result code of 500 sets the shared menuchangerefresh flag and shows a toast
                // whose cancel listener closes this screen.
                if (resultCode == 500) {
                    Constants.menuchangerefresh = true;
                    DialogUtil.showToast(CookBookActivity.this, "该信息已被删除", new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                }


            }
        }, true);
    }


    /**
     * Pull-to-refresh from the top does nothing here; only load-more at the footer is wired.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Uses the same full-page test as the comment callback. If the last page was full it shows
        // a progress dialog and requests pageIndex, which was already advanced; otherwise it ends
        // the footer refresh and shows a no-more toast.
        if ((pageCont % pageNum) == 0) {
            showProgress(R.string.loading_text);
            getCookBookComments();

        } else {
            mFooterPullToRefreshView.onFooterRefreshComplete();
            DialogUtil.setListViewHeightBasedOnChildren(mCommentsListView);
            DialogUtil.showToast(CookBookActivity.this, "没有更多");
        }
    }

    /**
     * List adapter for the recipe steps. setDataList stores the given list reference itself and
     * notifies the view, so later changes to that list appear on the next redraw.
     */
    class StepAdapter extends BaseAdapter {
        List<CookBookSteps> mDataList;

        private Context mContext;

        public StepAdapter(Context context) {
            this.mContext = context;
            mDataList = new ArrayList<CookBookInfo.CookBookSteps>();
        }

        public void setDataList(List<CookBookSteps> mDataList) {
            this.mDataList = mDataList;
            this.notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            // The list is dereferenced directly, so a null list must never be passed in; the
            // detail callback checks for null before calling setDataList.
            return mDataList.size();
        }

        @Override
        public CookBookSteps getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            StepsHolder holder;
            // View-holder pattern: a row is inflated and its child views are looked up only once,
            // then cached in the row's tag for reuse when the list recycles the row.
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_step_layout, null);
                holder = new StepsHolder();
                holder.mStepIv = (RoundedImageView) convertView.findViewById(R.id.iv_step);
                holder.mStepContentTv = (TextView) convertView.findViewById(R.id.tv_step);
                convertView.setTag(holder);
            } else {
                holder = (StepsHolder) convertView.getTag();
            }

            HttpProtoHelper.loadImage(1, getItem(position).getImg(), holder.mStepIv);

            // Step text is the step number, the separator and the instruction; a step numbered 2
            // with the text Stir shows as 2、Stir.
            holder.mStepContentTv.setText(getItem(position).getNo() + "、" + getItem(position).getInfo());

            return convertView;

        }

        class StepsHolder {
            public RoundedImageView mStepIv;
            public TextView mStepContentTv;
        }
    }


    /**
     * Ingredient adapter with the same list-reference and view-holder behaviour as StepAdapter;
     * each row shows an ingredient's name and amount.
     */
    class MaterialAdapter extends BaseAdapter {
        List<CookBookComponents> mDataList;

        private Context mContext;

        public MaterialAdapter(Context context) {
            this.mContext = context;
            mDataList = new ArrayList<CookBookInfo.CookBookComponents>();
        }

        public void setDataList(List<CookBookComponents> mDataList) {
            this.mDataList = mDataList;
            this.notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public CookBookComponents getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ComponentsHolder holder;
            if (null == convertView) {

                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_material_view, null);
                holder = new ComponentsHolder();
                holder.mMaterialNameTv = (TextView) convertView.findViewById(R.id.tv_material_name);
                holder.mMaterialSizeTv = (TextView) convertView.findViewById(R.id.tv_material_size);
                convertView.setTag(holder);
            } else {
                holder = (ComponentsHolder) convertView.getTag();
            }

            holder.mMaterialNameTv.setText(getItem(position).getInfo());
            holder.mMaterialSizeTv.setText(getItem(position).getTotal());

            return convertView;

        }

        class ComponentsHolder {
            public TextView mMaterialNameTv;
            public TextView mMaterialSizeTv;
        }
    }

    /**
     * Creates the default dialog, which the back key cannot cancel.
     */
    protected void createProgress() {
        createProgress(false);
    }

    /**
     * canBack controls cancelling with the back key, while touching outside the dialog always
     * dismisses it.
     */
    protected void createProgress(boolean canBack) {
        mProgressDialog = new CustomProgressDialog(this);
        mProgressDialog.setCancelable(canBack);
        mProgressDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Variant created for type 2, where touching outside the dialog does not dismiss it.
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
     * Closes any open dialog first, and creates one only if none exists, so the type chosen at the
     * first call stays in force for every later call. The message comes from a string resource and
     * the dialog is shown only for a non-empty message while isStop is false.
     */
    protected void showProgress(int type, int resId, boolean canBack) {
        dismissProgress();

        if (mProgressDialog == null) {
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

    /**
     * Safe to call at any time, even before a dialog has been created; it dismisses only a dialog
     * that is currently showing.
     */
    protected void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

    }

    /**
     * Does nothing until a dialog exists, so it has to be called after a showProgress or
     * createProgress call.
     */
    protected void setProgressShowCallback(Runnable r) {
        if (mProgressDialog != null)
            mProgressDialog.setShowTask(r);
    }

    protected void setProgressDismissCallback(Runnable r) {
        if (mProgressDialog != null)
            mProgressDialog.setDismissTask(r);
    }

    public boolean isshow() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    /**
     * Dispatches every registered tap by view id; each write action first checks the cached user
     * info.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_portrait:

                // Opens the author's profile only when the recipe carries a non-empty creator id.
                if (null != mCookBookInfo.getCreate_u() && !mCookBookInfo.getCreate_u().equals("")) {
                    UserInfo mUserInfo = new UserInfo();
                    mUserInfo.setUserId(mCookBookInfo.getCreate_u());
                    Intent intent = new Intent();
                    intent.putExtra("userinfo", mUserInfo);
                    intent.setClass(CookBookActivity.this, UserMsgActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.works_followimg:
            case R.id.works_follownum:
                // Favouriting needs a user tag of 1 as well as a non-null id, which is stricter
                // than the isLogon check used for likes and comments.
                if (userInfo == null || userInfo.getId() == null || userInfo.getUserTag() != 1) {
                    DialogUtil.showToast(CookBookActivity.this, getString(R.string.nologin));
                } else {
                    if ("add".equals(v.getTag().toString())) {
                        doCollect(true);
                    } else {
                        doCollect(false);
                    }

                }

                break;
            case R.id.works_comment:
                // Shows the send bar, focuses the input and asks the input method to open the
                // keyboard over it.
                boolean islogon = isLogon();
                if (islogon) {
                    commentsendlv.setVisibility(View.VISIBLE);
                    commentsend.setOnClickListener(this);
                    works_input.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) works_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(works_input, 0);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
                break;
            case R.id.works_zanimg:
                islogon = isLogon();
                if (islogon) {
                    // A like is sent only while the tag is "add"; once liked, taps just show a
                    // toast, because no unlike request exists on this screen.
                    if ("add".equals(v.getTag().toString())) {
                        doZan();
                    } else {
                        DialogUtil.showToast(CookBookActivity.this, "已点过赞啦~");
                    }
                }
                break;
            case R.id.commentsend://评论
                islogon = isLogon();
                if (islogon) {
                    sendComment();
                }
                break;
            // Retry from the error page refires both the detail and the comment requests with the
            // current pageIndex.
            case R.id.wifibtn:
                getCookBookDetail();
                getCookBookComments();
                break;
            case R.id.leftbtn:
                finish();
                break;
            case R.id.rightbtn:
                // Sharing waits until the detail has loaded, because showShare reads the name and
                // cover from mCookBookInfo.
                if (mCookBookInfo != null) {
                    showShare(false, null, false);
                }
                break;
        }
    }

    /**
     * Posts the user and recipe ids to either the favourite or the unfavourite endpoint. Only a
     * success flips the icon, the tags and the count and sets the shared storemenurefresh flag;
     * both failure callbacks leave the screen unchanged.
     */
    private void doCollect(final boolean isCollect) {

        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("coUser", userInfo.getId());
        mParams.put("coMId", mCbId + "");

        String mUrl = Constants.URL_STAR_COOKBOOK_STORE;
        if (isCollect) {
            mUrl = Constants.URL_STAR_COOKBOOK_STORE;
        } else {
            mUrl = Constants.URL_STAR_COOKBOOK_CANCLE_STORE;
        }

        VolleyFactory.instance().post(this, mUrl, mParams, BaseResp.class, new VolleyFactory.BaseRequest<BaseResp>() {

            @Override
            public void requestSucceed(BaseResp object) {
                if (isCollect) {
                    DialogUtil.showToast(CookBookActivity.this, "收藏成功");
                    mCollectIv.setBackgroundResource(R.drawable.works_biaofollowpre);
                    mCollectIv.setTag("delete");
                    mCollectTv.setTag("delete");
                    // Pre-increment updates the field and displays the new value in one step: a
                    // count of 4 becomes and shows 5, and removing a favourite does the reverse.
                    mCollectTv.setText(String.valueOf((++mScCount)));
                    Constants.storemenurefresh = true;
                } else {
                    DialogUtil.showToast(CookBookActivity.this, "取消收藏成功");
                    mCollectIv.setBackgroundResource(R.drawable.works_biaofollow);
                    mCollectIv.setTag("add");
                    mCollectTv.setTag("add");
                    Constants.storemenurefresh = true;
                    mCollectTv.setText(String.valueOf((--mScCount)));
                }

            }

            @Override
            public void requestFailed() {

            }

            @Override
            public void requestFailed(int resultCode) {

            }
        }, true);

    }

    /**
     * Treats the user as logged in when the cached info and its id are non-null, showing a
     * not-logged-in toast otherwise; unlike the favourite check it ignores the user tag.
     */
    private boolean isLogon() {
        boolean res;
        if (userInfo == null || userInfo.getId() == null) {
            res = false;
            DialogUtil.showToast(CookBookActivity.this, getString(R.string.nologin));
        } else {
            res = true;
        }
        return res;
    }

    /**
     * Posts the user and recipe ids; only on success is the icon switched to liked, the tag set to
     * "delete" and the count raised by one.
     */
    private void doZan() {
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("prUser", userInfo.getId());
        mParams.put("prProduct", mCbId + "");

        VolleyFactory.instance().post(this, Constants.URL_COOKBOOK_ZAN, mParams, BaseResp.class, new VolleyFactory.BaseRequest<BaseResp>() {

            @Override
            public void requestSucceed(BaseResp object) {
                DialogUtil.showToast(CookBookActivity.this, "点赞成功");
                mZanIv.setBackgroundResource(R.drawable.works_biaozanpre);
                mZanIv.setTag("delete");
                mZanCountTv.setText(String.valueOf((++mDzCount)));
            }

            @Override
            public void requestFailed() {

            }

            @Override
            public void requestFailed(int resultCode) {

            }
        }, true);

    }

    private void sendComment() {

        String content = works_input.getText().toString();
        // Whitespace-only input is rejected, but the text that is sent keeps its original leading
        // and trailing spaces.
        if (TextUtils.isEmpty(content.trim())) {
            DialogUtil.showToast(this, getString(R.string.comment_null));
        } else {
            Map<String, String> mParams = new HashMap<String, String>();
            mParams.put("coContent", content);
            mParams.put("coTerminal", "1");
            mParams.put("evId", mCbId + "");
            mParams.put("createU", userInfo.getId());

            VolleyFactory.instance().post(this, Constants.URL_COOKBOOK_SEND, mParams, BaseResp.class, new VolleyFactory.BaseRequest<BaseResp>() {

                @Override
                public void requestSucceed(BaseResp object) {
                    DialogUtil.showToast(CookBookActivity.this, getString(R.string.cb_comment_success));
                    // pageIndex is reset to 1 before reloading, so the comment callback replaces
                    // the list rather than appending to it; the local count bump is then
                    // overwritten by the server's total.
                    pageIndex = 1;
                    works_input.setText("");

                    mCommentCountTv.setText(String.valueOf((++mCommentCount)));
                    getCookBookComments();
                }

                @Override
                public void requestFailed() {

                }

                @Override
                public void requestFailed(int resultCode) {

                }
            }, true);
        }
    }

    /**
     * Builds a one-key share from the loaded recipe: the title and text use the recipe name, every
     * link uses shareurl, and the image is either the cover or a default icon.
     */
    private void showShare(boolean silent, String platform, boolean captureView) {
        final OnekeyShare oks = new OnekeyShare();

        oks.setTitle(mCookBookInfo.getCk_name());

        oks.setTitleUrl(shareurl);

        // text is set to null just above, so the else branch runs every time and the share text
        // comes from a string resource formatted with the recipe name.
        String text = null;

        if (null != text) {
            // text是分享文本
            oks.setText(text);
        } else {
            if (getString(R.string.sharemenucontent, mCookBookInfo.getCk_name()) != null) {

                oks.setText(getString(R.string.sharemenucontent, mCookBookInfo.getCk_name()));

            }

        }

        // When no screen capture is requested, the image is the default icon URL for an empty or
        // missing cover; otherwise it is the cover path with w=150&h=150 appended.
        if (!captureView) {
            String imgurl = "";
            if (null == mCookBookInfo.getCk_cover() || mCookBookInfo.getCk_cover().equals("")) {
                imgurl = Constants.URL_ICON;
            } else {
                imgurl = Constants.URL_USER_IMG_GET + mCookBookInfo.getCk_cover() + "?w=150&h=150";
            }


            oks.setImageUrl(imgurl);
        }

        oks.setUrl(shareurl);


        oks.setComment(getString(R.string.share));

        oks.setSite(mCookBookInfo.getCk_name());
        oks.setSiteUrl(shareurl);
        oks.setVenueName(mCookBookInfo.getCk_name());
        oks.setVenueDescription(getString(R.string.share));
        // Fixed latitude and longitude values are passed to the share builder on every share.
        oks.setLatitude(23.056082f);

        oks.setLongitude(113.38571f);
        oks.setSilent(silent);

        oks.setShareFromQQAuthSupport(Constants.shareFromQQLogin);
        // The theme is chosen by comparing a fixed "classic" string with SKYBLUE's lowercased
        // name; any mismatch falls through to CLASSIC.
        String theme = "classic";
        //设置界面主题
        if (OnekeyShareTheme.SKYBLUE.toString().toLowerCase().equals(theme)) {
            oks.setTheme(OnekeyShareTheme.SKYBLUE);
        } else {
            oks.setTheme(OnekeyShareTheme.CLASSIC);
        }

        // The only caller passes null, so no platform is preselected and the share dialog offers
        // all platforms.
        if (platform != null) {
            oks.setPlatform(platform);
        }

        //设置即时编辑对话框模式
        oks.setDialogMode();

        //在授权时禁用SSO方式
        oks.disableSSOWhenAuthorize();

        //分享方法
        oks.show(this);
    }


}
