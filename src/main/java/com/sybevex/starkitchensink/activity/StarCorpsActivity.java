/*
 * Shows one star's corps page: a header with the star's name, fan count, picture and a join
 * button, a row of honored members, a party list and a paged theme list that loads more on
 * pull-up. setData reads the star id from the launching intent and the saved user. It builds
 * width-based layout params, binds views and listeners, then initData starts four independent HTTP
 * requests whose callbacks fill each section or show that section's retry banner on failure. The
 * theme paging counters, the shared themeArray and the maintag flag connect the callbacks to the
 * click handlers. onResume reloads only when shared Constants flags were raised while the screen
 * was paused. A single locally managed progress dialog covers the loads.
 */
package com.sybevex.starkitchensink.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.adapter.ListPartysAdapter;
import com.sybevex.starkitchensink.adapter.ListThemesAdapter;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.HttpUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.PublicUtil;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.vo.PartyInfo;
import com.sybevex.starkitchensink.vo.StarInfo;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarCorpsActivity extends BaseActivity
{
    /**
     * Set in setData and used as the context for the analytics event sent after star info loads.
     */
    private Context mContext;
    private ImageButton backbtn, fabubtn;
    private TextView titletv;
    /**
     * staradd carries a tag of "add" or "delete" that decides whether a click starts the join
     * request; starpull opens the share sheet.
     */
    private Button wifibtn, staradd, starpull;
    /**
     * partyArray is replaced by a new list on each successful party load. themeArray builds up
     * across pages and is the same list object the theme adapter reads, so appending and then
     * notifying shows new rows.
     */
    private ArrayList<PartyInfo> partyArray = null, themeArray = null;;

    private ListPartysAdapter list_partyAdapter = null;
    private ListThemesAdapter list_themeAdapter = null;

    private ScrollView corps_scroll = null;
    private LinearLayout corpsperson_list = null;

    private ListView corps_activitylist, corps_themelist;
    /**
     * The three *_refresh layouts are per-section retry banners shown on failure, and tapping one
     * reloads only that section. loading replaces the whole content area when there is no network.
     */
    private RelativeLayout starmsg_refresh, activity_refresh, theme_refresh, loading;
    private LinearLayout starmsgLv;
    private ImageView starimg, corpspersonLeft, corpspersonRight;
    private TextView starname, starfansnum, thememore, partymore, corpspersonmore;

    private UserInfo userInfo;
    /**
     * Static, so the value belongs to the class rather than to one screen, and each new instance
     * overwrites it in setData.
     */
    public static int deviceWidth;
    private LayoutInflater myInflater;

    private StarInfo starInfo = null;
    private String starid;
    /**
     * One LayoutParams instance is applied to all three retry banners in initView.
     */
    public static LinearLayout.LayoutParams relalprefresh;
    /**
     * Built once in initParams from the screen width and shared by every honor row and by the two
     * arrow images.
     */
    public RelativeLayout.LayoutParams relalpcorpsPerson, relalpcorpspersonnamewidth, relalpcorpspersontxtwidth,
            relalpcorpspersonLeft, relalpcorpspersonRight, relalpcorpsnoLeft, relalpcorpsnoRight;
    public PullToRefreshScrollView mPullToRefreshView;
    ScrollView mScrollView;

    /**
     * Theme paging state: themespageNum is the page size, themespageTag the next 1-based page to
     * request, themespageCont the number of items loaded since the last reset, and themesgetTag
     * counts successful non-empty loads plus pull-up attempts. A themesgetTag of 0 means this is
     * the first load since a reset.
     */
    private int themespageNum = 15, themespageTag = 1, themespageCont = 0, themesgetTag = 0;
    /**
     * pause is 1 between onPause and the next onResume. maintag records which party query filled
     * the list (0 for the star's own, 1 for the seId 99 fallback). The two colors style the join
     * button for the not-joined and joined states.
     */
    private int pause = 0, maintag = 0, colorred, colorgray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The share SDK is started here and stopped in onDestroy; showShare depends on it being
        // initialized.
        ShareSDK.initSDK(this);
        ShareSDK.setConnTimeout(20000);
        ShareSDK.setReadTimeout(20000);
        // Both colors are read once and reused whenever the join button switches state.
        colorred = this.getResources().getColor(R.color.title_bgcolor);
        colorgray = this.getResources().getColor(R.color.btngray);
        setContentView(R.layout.activity_starcorps);
        // A fresh instance starts unpaused, so the first onResume after creation does not trigger
        // a second reload.
        pause = 0;
        maintag = 0;
        setData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Acts only when returning from the paused state; the flags are not checked on the first
        // resume after onCreate.
        if (pause == 1)
        {
            pause = 0;
            if (Constants.corpsrefresh == true)
            {
                // Each flag is reset before reloading. A full reload also covers the theme flag,
                // so raised flags cause exactly one reload.
                Constants.corpsrefresh = false;
                Constants.themechangerefresh = false;
                corpsperson_list.removeAllViews();
                initData();
            }
            if (Constants.themechangerefresh == true)
            {
                Constants.themechangerefresh = false;
                // A theme-only refresh reloads the party and theme lists but leaves the star
                // header and honor row as they are. The old adapter keeps its old list until the
                // first page arrives and builds a new adapter around the new themeArray.
                showProgress(R.string.loading_text);
                themespageNum = 15;
                themespageTag = 1;
                themespageCont = 0;
                themesgetTag = 0;
                themeArray = new ArrayList<PartyInfo>();
                themeArray.clear();
                getPartyData();
                getThemeData();
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Lets onResume tell a return from another screen apart from the first resume.
        pause = 1;
    }

    public void setData()
    {
        // Kept in a field because the honor rows and both list adapters inflate their rows with
        // it.
        myInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        deviceWidth = getResources().getDisplayMetrics().widthPixels;
        mContext = this;
        userInfo = PersistHelper.readUserInfo(this);
        // The launching intent must carry extras; getExtras returns null when none were added, and
        // this call would then throw.
        starid = this.getIntent().getExtras().getString("starid");
        // The order matters: initView applies relalprefresh, so initParams must run first.
        // Listeners attach to views bound in initView, and initData needs those views to exist.
        initParams();
        initView();
        initListener();
        initData();
    }

    public void initParams()
    {
        // All sizes are fractions of the screen width with integer truncation. For deviceWidth
        // 720: banners are 720x180, member pictures 142x142, name and text columns 138 wide, the
        // name's top margin 20 and the text's 3.
        relalprefresh = new LinearLayout.LayoutParams(deviceWidth, deviceWidth * 60 / 240);
        relalpcorpsPerson = new RelativeLayout.LayoutParams(deviceWidth * 71 / 360, deviceWidth * 71 / 360);
        relalpcorpspersonnamewidth = new RelativeLayout.LayoutParams(deviceWidth * 69 / 360,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        relalpcorpspersonnamewidth.topMargin = deviceWidth / 36;
        // These BELOW rules point at ids inside the honor row layout, so the name sits under the
        // picture and the text under the name.
        relalpcorpspersonnamewidth.addRule(RelativeLayout.BELOW, R.id.webimg);
        relalpcorpspersontxtwidth = new RelativeLayout.LayoutParams(deviceWidth * 69 / 360,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        relalpcorpspersontxtwidth.topMargin = deviceWidth / 240;
        relalpcorpspersontxtwidth.addRule(RelativeLayout.BELOW, R.id.webname);
        // For width 720 the arrow images are 15x28, with a top margin of 66 and side margins of 5.
        relalpcorpspersonLeft = new RelativeLayout.LayoutParams(deviceWidth * 3 / 144, deviceWidth * 7 / 180);
        relalpcorpspersonLeft.topMargin = deviceWidth * 11 / 120;
        relalpcorpspersonLeft.leftMargin = deviceWidth / 144;
        relalpcorpspersonLeft.rightMargin = deviceWidth / 144;
        relalpcorpspersonLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relalpcorpspersonRight = new RelativeLayout.LayoutParams(deviceWidth * 3 / 144, deviceWidth * 7 / 180);
        relalpcorpspersonRight.topMargin = deviceWidth * 11 / 120;
        relalpcorpspersonRight.leftMargin = deviceWidth / 144;
        relalpcorpspersonRight.rightMargin = deviceWidth / 144;
        relalpcorpspersonRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The "no" variants are the arrow layout used before any member rows exist. They have
        // equal top and bottom margins and a margin only on the outer side. getHonor switches to
        // the left/right variants once the list has rows.
        relalpcorpsnoLeft = new RelativeLayout.LayoutParams(deviceWidth * 3 / 144, deviceWidth * 7 / 180);
        relalpcorpsnoLeft.topMargin = deviceWidth * 11 / 120;
        relalpcorpsnoLeft.bottomMargin = deviceWidth * 11 / 120;
        relalpcorpsnoLeft.leftMargin = deviceWidth / 144;
        relalpcorpsnoLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relalpcorpsnoRight = new RelativeLayout.LayoutParams(deviceWidth * 3 / 144, deviceWidth * 7 / 180);
        relalpcorpsnoRight.topMargin = deviceWidth * 11 / 120;
        relalpcorpsnoRight.bottomMargin = deviceWidth * 11 / 120;
        relalpcorpsnoRight.rightMargin = deviceWidth / 144;
        relalpcorpsnoRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    }

    public void initView()
    {
        backbtn = (ImageButton) this.findViewById(R.id.leftbtn);
        // The shared title bar's left button serves as the back button.
        backbtn.setBackgroundResource(R.drawable.back_btn);
        titletv = (TextView) this.findViewById(R.id.titletv);
        backbtn.setVisibility(View.VISIBLE);
        titletv.setText(R.string.star_str6);

        // The right title button is the publish button. Its tag, "1" when joined and "0"
        // otherwise, is set by getStarMsg and StandStarTask and decides whether publishing is
        // allowed.
        fabubtn = (ImageButton) this.findViewById(R.id.rightbtn);
        fabubtn.setBackgroundResource(R.drawable.fabu_btn);
        fabubtn.setVisibility(View.VISIBLE);

        corpsperson_list = (LinearLayout) this.findViewById(R.id.corpsperson_list);
        corps_scroll = (ScrollView) this.findViewById(R.id.corps_scroll);
        corps_activitylist = (ListView) this.findViewById(R.id.corps_activitylist);
        corps_themelist = (ListView) this.findViewById(R.id.corps_themelist);

        starname = (TextView) this.findViewById(R.id.starname);
        starfansnum = (TextView) this.findViewById(R.id.starfansnum);
        starimg = (ImageView) this.findViewById(R.id.starimg);
        staradd = (Button) this.findViewById(R.id.staradd);
        starpull = (Button) this.findViewById(R.id.starpull);

        corpspersonLeft = (ImageView) this.findViewById(R.id.corpspersonleft);
        corpspersonRight = (ImageView) this.findViewById(R.id.corpspersonright);

        thememore = (TextView) this.findViewById(R.id.thememore);
        partymore = (TextView) this.findViewById(R.id.actmore);
        corpspersonmore = (TextView) this.findViewById(R.id.corpspersonmore);
        thememore.setVisibility(View.GONE);
        partymore.setVisibility(View.GONE);
        loading = (RelativeLayout) this.findViewById(R.id.loading);
        wifibtn = (Button) this.findViewById(R.id.wifibtn);

        mPullToRefreshView = (PullToRefreshScrollView) this.findViewById(R.id.main_pull_refresh_view);
        starmsg_refresh = (RelativeLayout) this.findViewById(R.id.starmsg_refresh);
        activity_refresh = (RelativeLayout) this.findViewById(R.id.activity_refresh);
        theme_refresh = (RelativeLayout) this.findViewById(R.id.theme_refresh);

        starmsgLv = (LinearLayout) this.findViewById(R.id.userlv);
        // The retry banners are given the width-derived size here; for width 720 that is 720x180.
        starmsg_refresh.setLayoutParams(relalprefresh);
        activity_refresh.setLayoutParams(relalprefresh);
        theme_refresh.setLayoutParams(relalprefresh);
    }

    public void initData()
    {
        // Resetting paging means the next theme response requests page 1. Its first non-empty page
        // then builds a new adapter around the new list.
        themespageNum = 15;
        themespageTag = 1;
        themespageCont = 0;
        themesgetTag = 0;
        themeArray = new ArrayList<PartyInfo>();
        themeArray.clear();
        myInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When offline, the content is hidden and the loading layout is shown; its wifibtn calls
        // initData again.
        if (PublicUtil.NetWorkStatus(this))
        {
            corps_scroll.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            // One dialog spans all four requests, and it is hidden by whichever callback calls
            // dismissProgress first. The star message success path never dismisses it.
            showProgress(R.string.loading_text);
            getStarMsg();
            getHonor();
            getPartyData();
            getThemeData();
        }
        else
        {
            corps_scroll.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        }
    }

    public void initListener()
    {
        backbtn.setOnClickListener(myClickListener);
        staradd.setOnClickListener(myClickListener);
        starpull.setOnClickListener(myClickListener);
        thememore.setOnClickListener(myClickListener);
        partymore.setOnClickListener(myClickListener);
        corpspersonmore.setOnClickListener(myClickListener);
        fabubtn.setOnClickListener(myClickListener);
        wifibtn.setOnClickListener(myClickListener);
        starmsg_refresh.setOnClickListener(myClickListener);
        theme_refresh.setOnClickListener(myClickListener);
        activity_refresh.setOnClickListener(myClickListener);
        // Positions map straight into partyArray because the party adapter is built from that
        // list.
        corps_activitylist.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                Intent intent10 = new Intent();
                intent10.putExtra("themesid", partyArray.get(postion).getId());
                intent10.setClass(StarCorpsActivity.this, ThemeActivity.class);
                startActivity(intent10);
            }
        });

        corps_themelist.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                Intent intent10 = new Intent();
                // themeArray can be swapped for a new, shorter list by a reload while the list
                // view still shows the old adapter, so positions past its end are ignored.
                if (postion >= themeArray.size())
                {
                    return;
                }
                intent10.putExtra("themesid", themeArray.get(postion).getId());
                intent10.setClass(StarCorpsActivity.this, ThemeActivity.class);
                startActivity(intent10);
            }
        });
        // With only pull-up enabled, onPullDownToRefresh runs only if the mode is changed.
        mPullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (themeArray != null)
                {
                    themeArray.clear();
                }
                themespageTag = 1;
                themespageNum = 15;
                themespageCont = 0;
                themesgetTag = 0;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A total that is an exact multiple of the page size means the last page was full,
                // so another page may exist. Example: 30 loaded with size 15 gives 0, so page 3 is
                // requested; 37 loaded gives 7, so the no-more toast is shown without a request.
                // Zero loaded also gives 0 and requests again.
                if (themespageCont % themespageNum == 0)
                {
                    // This pre-increment marks the request as a follow-up load. An empty page
                    // shows the no-more toast, and a failure keeps the current list visible
                    // instead of the refresh banner.
                    themesgetTag++;
                    showProgress(R.string.loading_text);
                    getThemeData();
                }
                else
                {
                    // Ends the pull animation even though no request was made.
                    mPullToRefreshView.onRefreshComplete();
                    DialogUtil.showToast(StarCorpsActivity.this, getString(R.string.nomore));
                }
            }
        });
        mScrollView = mPullToRefreshView.getRefreshableView();
    }

    /**
     * A single listener dispatches every button and banner click by view id.
     */
    View.OnClickListener myClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            Intent intent18;
            switch (v.getId())
            {
            case R.id.starmsg_refresh:
                getStarMsg();
                break;
            case R.id.wifibtn:
                initData();
                break;
            case R.id.leftbtn:
                finish();
                break;
            case R.id.rightbtn:
                // A user counts as logged in only with a non-null, non-empty id. Otherwise the
                // login screen opens and this screen finishes.
                if (userInfo != null && userInfo.getId() != null && !userInfo.getId().equals(""))
                {
                    // The tag is "1" only after star info reports the user as joined or a join
                    // succeeds; otherwise a toast asks the user to join the corps first.
                    if (v != null && v.getTag() != null && v.getTag().equals("1"))
                    {
                        Intent intent = new Intent();
                        intent.setClass(StarCorpsActivity.this, UploadWorksActivity.class);
                        intent.putExtra("type", "theme");
                        intent.putExtra("starid", starid);
                        startActivity(intent);
                    } else {
                        DialogUtil.showToast(StarCorpsActivity.this, "请先加入战队，才能发布内容哦");
                    }
                }
                else
                {
                    Intent intent = new Intent();
                    intent.setClass(StarCorpsActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.staradd:
                if (userInfo != null && userInfo.getId() != null && !userInfo.getId().equals(""))
                {
                    // Only the "add" tag starts the join task; a "delete" tag, meaning already
                    // joined, makes the click do nothing.
                    if (v != null && v.getTag() != null && v.getTag().equals("add"))
                    {
                        showProgress(R.string.loading_text2);
                        new StandStarTask().execute();
                    }
                }
                else
                {
                    Intent intent6 = new Intent();
                    intent6.setClass(StarCorpsActivity.this, LoginActivity.class);
                    startActivity(intent6);
                    finish();
                }
                break;
            case R.id.starpull:
                // Sharing needs starInfo for the star's name, so the button does nothing until the
                // star message has loaded.
                if (starInfo != null)
                {
                    showShare(false, null, false);
                }
                break;
            case R.id.thememore:
                Intent intent8 = new Intent();
                intent8.setClass(StarCorpsActivity.this, StarThemeListActivity.class);
                intent8.putExtra("type", "corps");
                intent8.putExtra("typesearch", "theme");
                intent8.putExtra("starid", starid);
                startActivity(intent8);
                break;
            case R.id.actmore:
                // maintag is 1 only after the party list fell back to the seId 99 query, so "more"
                // opens that same set. getPartyData resets it to 0 when the star's own list is shown.
                if (maintag == 0)
                {
                    intent18 = new Intent();
                    intent18.setClass(StarCorpsActivity.this, StarThemeListActivity.class);
                    intent18.putExtra("type", "corps");
                    intent18.putExtra("typesearch", "act");
                    intent18.putExtra("starid", starid);
                    startActivity(intent18);
                }
                else
                {
                    intent18 = new Intent();
                    intent18.setClass(StarCorpsActivity.this, StarThemeListActivity.class);
                    intent18.putExtra("type", "corps");
                    intent18.putExtra("typesearch", "act");
                    intent18.putExtra("starid", "99");
                    startActivity(intent18);
                }
                break;
            case R.id.corpspersonmore:
                Intent intent19 = new Intent();
                intent19.putExtra("type", "corpsperson");
                intent19.putExtra("starid", starid);
                intent19.setClass(StarCorpsActivity.this, RankingActivity.class);
                startActivity(intent19);

                break;
            case R.id.theme_refresh:
                // The list is cleared in place, so the current adapter, which holds the same
                // object, sees it empty before page 1 is requested again.
                if (themeArray != null)
                {
                    themeArray.clear();
                }
                themespageTag = 1;
                themespageNum = 15;
                themespageCont = 0;
                themesgetTag = 0;
                getThemeData();
                break;
            case R.id.activity_refresh:
                // Retries only the party section; getPartyData falls back to getMainPartyData on
                // its own if needed.
                getPartyData();
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The share SDK is stopped before the base teardown.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    /**
     * silent and platform are passed to the share sheet; a null platform leaves the choice to the
     * user. When captureView is false the app icon URL is attached as the image.
     */
    private void showShare(boolean silent, String platform, boolean captureView)
    {
        final OnekeyShare oks = new OnekeyShare();
        oks.setTitle(getString(R.string.app_name));
        oks.setTitleUrl(Constants.USER_SHAREDOWN);
        // customText is always null here, so the shared text is the formatted corps string with
        // the star's name. starInfo must be non-null, which the starpull click checks.
        String customText = null;
        if (customText != null)
        {
            oks.setText(customText);
        }
        else if (getString(R.string.sharecorps, starInfo.getSe_name()) != null)
        {
            oks.setText(getString(R.string.sharecorps, starInfo.getSe_name()));
        }
        if (!captureView)
        {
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
        oks.setLongitude(113.385711f);
        oks.setSilent(silent);
        oks.setShareFromQQAuthSupport(Constants.shareFromQQLogin);
        // The theme name is fixed as "classic", so the CLASSIC branch is the one taken.
        String theme = "classic";
        if (OnekeyShareTheme.SKYBLUE.toString().toLowerCase().equals(theme))
        {
            oks.setTheme(OnekeyShareTheme.SKYBLUE);
        } else {
            oks.setTheme(OnekeyShareTheme.CLASSIC);
        }
        if (platform != null)
        {
            oks.setPlatform(platform);
        }
        // 令编辑页面显示为Dialog模式
        oks.setDialogMode();
        // Turns off single sign-on through installed clients during authorization.
        oks.disableSSOWhenAuthorize();
        oks.show(this);
    }

    /**
     * Loads the star header. When logged in it adds the user id as createU, and the isat value in
     * the reply then sets the join button's state.
     */
    public void getStarMsg()
    {
        String starInfourl = "";
        if (userInfo != null && userInfo.getId() != null && !userInfo.getId().equals(""))
        {
            starInfourl = Constants.URL_STARMESSAGE + "&id=" + starid + "&createU=" + userInfo.getId();
        }
        else
        {
            starInfourl = Constants.URL_STARMESSAGE + "&id=" + starid;
        }
        Log.e("devuser", "=====" + starInfourl);
        MyApplication.client.get(starInfourl, new AsyncHttpResponseHandler() {
            public void onSuccess(String response)
            {
                // The content is revealed as soon as any reply arrives, before parsing, so a
                // malformed reply still leaves the content showing unless the catch hides it.
                corps_scroll.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                mPullToRefreshView.setVisibility(View.VISIBLE);
                starmsg_refresh.setVisibility(View.GONE);
                starmsgLv.setVisibility(View.VISIBLE);

                if (response != null && !response.equals(""))
                {
                    try {
                        JSONObject json = new JSONObject(response);
                        // The expected reply is an attributes object holding returnCode, obj (the
                        // star), isat and atCount. Any returnCode other than "200" leaves the
                        // header unchanged.
                        JSONObject jsonattr = json.getJSONObject("attributes");
                        if (jsonattr.has("returnCode"))
                        {
                            String returnCode = jsonattr.getString("returnCode");
                            if (returnCode.equals("200"))
                            {
                                // obj is read with getString and parsed again, which works whether
                                // the server sends it as a nested object or as a JSON string.
                                JSONObject jsonobj = new JSONObject(jsonattr.getString("obj"));
                                starInfo = new StarInfo();
                                starInfo.jsonDecoder(jsonobj);
                                if (jsonattr.has("isat"))
                                {
                                    starInfo.setIsat(jsonattr.getString("isat"));
                                }
                                if (jsonattr.has("atCount"))
                                {
                                    starInfo.setAtCount(jsonattr.getString("atCount"));
                                }
                                Map<String, String> map_ekv = new HashMap<String, String>();
                                map_ekv.put("starname", starInfo.getSe_name());
                                MobclickAgent.onEvent(mContext, "starmessage", map_ekv);
                                starname.setText(starInfo.getSe_name());
                                // A missing or empty atCount is shown as 0 fans.
                                if (starInfo.getAtCount() == null || starInfo.getAtCount().equals(""))
                                {
                                    starfansnum.setText("粉丝数量：" + 0);
                                } else {
                                    starfansnum.setText("粉丝数量：" + starInfo.getAtCount());
                                }
                                HttpProtoHelper.loadImage(1, starInfo.getImage(), starimg);
                                // isat "1" means joined: staradd gets the "delete" tag and gray
                                // style, and fabubtn gets "1". Any other value gives "add", red
                                // and "0". The click handler reads these tags.
                                if (starInfo.getIsat() != null && starInfo.getIsat().equals("1"))
                                {
                                    staradd.setText("已加入");
                                    staradd.setTag("delete");
                                    fabubtn.setTag("1");
                                    staradd.setTextColor(colorgray);
                                    staradd.setBackgroundResource(R.drawable.followcircle_gray);
                                } else {
                                    staradd.setText("加入");
                                    staradd.setTag("add");
                                    fabubtn.setTag("0");
                                    staradd.setTextColor(colorred);
                                    staradd.setBackgroundResource(R.drawable.followcircle_default);
                                }
                            }
                        }
                    } catch (JSONException e)
                    {
                        // A parse error hides the whole pull-to-refresh content, not just the
                        // header.
                        mPullToRefreshView.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                } else {
                    mPullToRefreshView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                starmsg_refresh.setVisibility(View.VISIBLE);
                starmsgLv.setVisibility(View.GONE);
                dismissProgress();
            }
        });
    }

    /**
     * Holds a row's views while that row is built; each row gets its own holder, which is not
     * reused.
     */
    class PersonViewHolder
    {
        TextView webname;
        TextView webtxt;
        ImageView webbg, webimg;
    }

    /**
     * Loads the honored members for this star into a horizontal row of inflated views.
     */
    public void getHonor()
    {
        // Clearing first stops a retry or reload from stacking duplicate rows or leftover retry
        // rows.
        corpsperson_list.removeAllViews();
        String honorurl = Constants.URL_HONOR + "&mId=" + starid;
        Log.e("dddddd", honorurl + "========");
        // The arrows start in the empty-list layout and switch only once at least one member row
        // is added.
        corpspersonLeft.setLayoutParams(relalpcorpsnoLeft);
        corpspersonRight.setLayoutParams(relalpcorpsnoRight);
        MyApplication.client.get(honorurl, new AsyncHttpResponseHandler() {
            public void onSuccess(String response)
            {
                corpspersonLeft.setVisibility(View.VISIBLE);
                corpspersonRight.setVisibility(View.VISIBLE);
                if (response != null && !response.equals(""))
                {
                    // The reply arrives as a quoted, escaped string. The first and last characters
                    // are stripped and \" is turned into ". Example: "{\"returnCode\":\"200\"}"
                    // with its outer quotes becomes {"returnCode":"200"}.
                    String s = response.substring(1, response.length() - 1);
                    String result = s.replace("\\\"", "\"");
                    try {
                        JSONObject json = new JSONObject(result);
                        // Unlike the other loaders, this check uses contains, so any returnCode
                        // that includes 200 is accepted.
                        if (json.getString("returnCode").contains("200"))
                        {
                            if (json.has("list"))
                            {
                                JSONArray array = json.getJSONArray("list");
                                if (array.length() > 0)
                                {
                                    corpspersonLeft.setLayoutParams(relalpcorpspersonLeft);
                                    corpspersonRight.setLayoutParams(relalpcorpspersonRight);
                                    for (int i = 0; i < array.length(); i++)
                                    {
                                        // Declared final so each row's click listener opens the
                                        // profile of the user decoded for that row.
                                        final UserInfo otherinfo = new UserInfo();
                                        otherinfo.jsonDecoder(array.getJSONObject(i));
                                        // Inflated without a parent, so the width-based
                                        // LayoutParams are set on each child explicitly below.
                                        View row = myInflater.inflate(R.layout.activity_starcorps_staritem, null);
                                        PersonViewHolder viewHolder = new PersonViewHolder();
                                        viewHolder.webname = (TextView) row.findViewById(R.id.webname);
                                        viewHolder.webtxt = (TextView) row.findViewById(R.id.webtxt);
                                        viewHolder.webbg = (ImageView) row.findViewById(R.id.webbg);
                                        viewHolder.webimg = (ImageView) row.findViewById(R.id.webimg);
                                        viewHolder.webname.setText(otherinfo.getNickName());
                                        viewHolder.webtxt.setText("排名");
                                        viewHolder.webimg.setLayoutParams(relalpcorpsPerson);
                                        viewHolder.webbg.setLayoutParams(relalpcorpsPerson);
                                        viewHolder.webname.setLayoutParams(relalpcorpspersonnamewidth);
                                        viewHolder.webtxt.setLayoutParams(relalpcorpspersontxtwidth);
                                        // The text view is filled but then hidden, so only the
                                        // picture and nickname show.
                                        viewHolder.webtxt.setVisibility(View.GONE);
                                        HttpProtoHelper.loadImage(1, otherinfo.getSignatureFile(), viewHolder.webimg);
                                        row.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                new UserInfo();
                                                Intent intent10 = new Intent();
                                                intent10.putExtra("userinfo", otherinfo);
                                                intent10.setClass(StarCorpsActivity.this, UserMsgActivity.class);
                                                startActivity(intent10);
                                            }
                                        });
                                        corpsperson_list.addView(row);
                                    }
                                }
                            } else
                            {
                                // A toast appears only when the reply lacks a list; an empty list
                                // shows no rows and no toast.
                                DialogUtil.showToast(StarCorpsActivity.this, getString(R.string.error404));
                            }
                        }
                        // Reached after the rows are built on every path that parses without
                        // error.
                        dismissProgress();
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                // The retry row is added into the member list itself; tapping it calls getHonor,
                // which clears it before reloading.
                addHonorRefresh(corpsperson_list);
                corpspersonLeft.setVisibility(View.INVISIBLE);
                corpspersonRight.setVisibility(View.INVISIBLE);
                dismissProgress();
            }
        });
    }

    /**
     * Asks for page 1 with one row of this star's parties (evType 1). Every non-success outcome
     * falls back to getMainPartyData: an empty reply, no attributes, a code other than 200, no
     * list, an empty list, a parse error or a network failure.
     */
    public void getPartyData()
    {
        String activityurl = Constants.URL_MAIN_PARTY + "&evType=1&seId=" + starid + "&page=1&rows=1";
        MyApplication.client.get(activityurl, new AsyncHttpResponseHandler() {
            public void onSuccess(String response)
            {
                // The banner is hidden as soon as a reply arrives, since a fallback request will
                // fill the list if this one is empty.
                activity_refresh.setVisibility(View.GONE);
                corps_activitylist.setVisibility(View.VISIBLE);

                if (response != null && !response.equals(""))
                {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.has("attributes"))
                        {
                            JSONObject jsonresult = new JSONObject(json.getString("attributes"));
                            if (jsonresult.has("returnCode")
                                    && jsonresult.getString("returnCode").equals("200"))
                            {
                                if (jsonresult.has("list"))
                                {
                                    JSONArray array = jsonresult.getJSONArray("list");
                                    if (array.length() > 0)
                                    {
                                        partyArray = new ArrayList<PartyInfo>();
                                        for (int i = 0; i < array.length(); i++)
                                        {
                                            PartyInfo partyInfo = new PartyInfo();
                                            partyInfo.jsonDecoder(array.getJSONObject(i));
                                            if (partyInfo != null && partyInfo.getEv_title_b() != null)
                                            {
                                                if (!partyInfo.getEv_title_b().equals(""))
                                                {
                                                }
                                            }
                                            partyArray.add(partyInfo);
                                        }
                                        list_partyAdapter =
                                                new ListPartysAdapter(deviceWidth, partyArray, myInflater);
                                        corps_activitylist.setAdapter(list_partyAdapter);
                                        // Reset to 0 only here, when the star's own party fills
                                        // the list, so "more" opens this star's activities.
                                        maintag = 0;
                                        DialogUtil.setListViewHeightBasedOnChildren(corps_activitylist);
                                    }
                                    else
                                    {
                                        getMainPartyData();
                                    }
                                }
                                else
                                {
                                    getMainPartyData();
                                }
                            }
                            else
                            {
                                getMainPartyData();
                            }
                        }
                        else
                        {
                            getMainPartyData();
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        getMainPartyData();
                    }
                } else {
                    getMainPartyData();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                getMainPartyData();
            }
        });
    }

    public void getMainPartyData()
    {
        // Set before the request, so "more" points at the seId 99 list even if this request fails
        // or returns nothing.
        maintag = 1;
        // The fallback asks for up to three parties under seId 99 instead of this star's id.
        String urlActivitystr = Constants.URL_MAIN_PARTY + "&evType=1&page=1&rows=3&seId=99";
        MyApplication.client.get(urlActivitystr, new AsyncHttpResponseHandler() {
            public void onSuccess(String response)
            {
                if (response != null && !response.equals(""))
                {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.has("attributes"))
                        {
                            JSONObject jsonresult = new JSONObject(json.getString("attributes"));
                            if (jsonresult.has("returnCode")
                                    && jsonresult.getString("returnCode").equals("200"))
                            {
                                if (jsonresult.has("list"))
                                {
                                    JSONArray array = jsonresult.getJSONArray("list");
                                    // An empty list leaves whatever adapter the party list already
                                    // had.
                                    if (array.length() > 0)
                                    {
                                        partyArray = new ArrayList<PartyInfo>();
                                        for (int i = 0; i < array.length(); i++)
                                        {
                                            PartyInfo partyInfo = new PartyInfo();
                                            partyInfo.jsonDecoder(array.getJSONObject(i));
                                            if (partyInfo != null && partyInfo.getEv_title_b() != null)
                                            {
                                                if (!partyInfo.getEv_title_b().equals(""))
                                                {
                                                }
                                            }
                                            partyArray.add(partyInfo);
                                        }
                                        list_partyAdapter =
                                                new ListPartysAdapter(deviceWidth, partyArray, myInflater);

                                        corps_activitylist.setAdapter(list_partyAdapter);
                                        DialogUtil.setListViewHeightBasedOnChildren(corps_activitylist);
                                    }
                                }
                                else
                                {
                                    // A toast appears only when the reply lacks a list field;
                                    // other bad replies are silent.
                                    DialogUtil.showToast(StarCorpsActivity.this, getString(R.string.error404));
                                }
                            }
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                // Only failure of the fallback shows the party retry banner, which calls
                // getPartyData again.
                activity_refresh.setVisibility(View.VISIBLE);
                corps_activitylist.setVisibility(View.GONE);
                dismissProgress();
            }
        });
    }

    /**
     * The page and size come from the paging state. A reset gives page=1&rows=15, and each
     * non-empty page advances the page number by one.
     */
    public void getThemeData()
    {
        String partyurl = Constants.URL_MAIN_PARTY + "&evType=2&seId=" + starid + "&page=" + themespageTag
                + "&rows=" + themespageNum;
        MyApplication.client.get(partyurl, new AsyncHttpResponseHandler() {
            public void onSuccess(String response)
            {
                // Any reply hides the theme retry banner and shows the list, even if the reply
                // turns out to be empty.
                theme_refresh.setVisibility(View.GONE);
                corps_themelist.setVisibility(View.VISIBLE);
                if (response != null && !response.equals(""))
                {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.has("attributes"))
                        {
                            JSONObject jsonresult = new JSONObject(json.getString("attributes"));
                            if (jsonresult.has("returnCode")
                                    && jsonresult.getString("returnCode").equals("200"))
                            {
                                if (jsonresult.has("list"))
                                {
                                    JSONArray array = jsonresult.getJSONArray("list");
                                    if (array.length() > 0)
                                    {
                                        // The counters move only on a non-empty page. Example from
                                        // a reset: 15 items give page 2, count 15 and themesgetTag
                                        // 1. A pull-up sees 15 % 15 == 0, raises themesgetTag to 2
                                        // and requests page 2. Six items then give page 3 and
                                        // count 21, so the next pull-up shows no-more without a
                                        // request.
                                        themesgetTag++;
                                        themespageTag++;
                                        themespageCont += array.length();
                                        for (int i = 0; i < array.length(); i++)
                                        {
                                            PartyInfo partyInfo = new PartyInfo();
                                            partyInfo.jsonDecoder(array.getJSONObject(i));
                                            if (partyInfo != null && partyInfo.getEv_title_b() != null)
                                            {
                                                if (!partyInfo.getEv_title_b().equals(""))
                                                {
                                                }
                                            }
                                            themeArray.add(partyInfo);
                                        }
                                        // The page number equals 2 only on the first non-empty page
                                        // after a reset, which is the one place a new adapter is
                                        // built around themeArray. Later pages add to the same
                                        // list and only notify.
                                        if (themespageTag == 2)
                                        {
                                            list_themeAdapter =
                                                    new ListThemesAdapter(deviceWidth, themeArray, myInflater);
                                            corps_themelist.setAdapter(list_themeAdapter);
                                        } else {
                                            // Later pages reuse the adapter built on page 1, so a
                                            // reload must go through themespageTag 1 again before
                                            // this branch is safe to reach.
                                            list_themeAdapter.notifyDataSetChanged();
                                        }
                                        DialogUtil.setListViewHeightBasedOnChildren(corps_themelist);
                                    }
                                    else
                                    {
                                        // An empty page gives the no-more toast only after earlier
                                        // data or a pull-up; an empty first load after a reset
                                        // stays silent.
                                        if (themesgetTag > 0)
                                        {
                                            DialogUtil
                                                    .showToast(StarCorpsActivity.this, getString(R.string.nomore));
                                        }
                                    }
                                }
                                else
                                {
                                    DialogUtil.showToast(StarCorpsActivity.this, getString(R.string.error404));
                                }
                            }
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Runs on every reply, including parse errors, and 100 ms later moves the scroll
                // view to an offset of one pixel.
                corps_scroll.postDelayed(new Runnable() {
                    public void run() {
                        corps_scroll.scrollTo(0, 1);
                    }
                }, 100L);
                // Ends the pull animation and hides the dialog on every reply, whatever its
                // content.
                mPullToRefreshView.onRefreshComplete();
                dismissProgress();
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                // A failed first load shows the retry banner, while a failed pull-up keeps the
                // rows already shown.
                if (themesgetTag == 0)
                {
                    theme_refresh.setVisibility(View.VISIBLE);
                    corps_themelist.setVisibility(View.GONE);
                }
                mPullToRefreshView.onRefreshComplete();
                dismissProgress();
            }
        });
    }

    /**
     * Appends a width-sized network retry row to the given layout; tapping it reloads the honor
     * list, which also removes this row.
     */
    public void addHonorRefresh(LinearLayout list)
    {
        View row = myInflater.inflate(R.layout.network_item, null);
        PublicUtil.setRefreshlayout(deviceWidth, row);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                getHonor();
            }
        });
        list.addView(row);
    }

    /**
     * Builds a two-button dialog: addtheme opens the upload screen for a theme with this star id,
     * and cancel closes it.
     */
    public void showVoteDialog()
    {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_uploaddata_dialog, null);
        final Dialog selectorDialog = new Dialog(this, R.style.fabuDialog);
        selectorDialog.setContentView(view);
        selectorDialog.show();
        // Applied after show, which still takes effect for later outside touches.
        selectorDialog.setCanceledOnTouchOutside(true);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = selectorDialog.getWindow().getAttributes();
        // The width is 70% of the display width, for example 504 for a 720-wide display.
        lp.width = (int) (display.getWidth() * 0.7);
        lp.height = (int) (display.getWidth() * 0.0);
        lp.alpha = 1.0f;
        selectorDialog.getWindow().setAttributes(lp);
        Button addtheme = (Button) view.findViewById(R.id.addtheme);
        Button cancle = (Button) view.findViewById(R.id.cancle);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectorDialog.cancel();
            }
        });
        addtheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectorDialog.cancel();
                Intent intent8 = new Intent();
                intent8.setClass(StarCorpsActivity.this, UploadWorksActivity.class);
                intent8.putExtra("type", "theme");
                intent8.putExtra("starid", starid);
                startActivity(intent8);
            }
        });
    }

    /**
     * Sends the join request for this star off the UI thread with atType=2, then updates the
     * button and fan count on the UI thread.
     */
    private class StandStarTask extends AsyncTask<Void, Void, String>
    {
        /**
         * Stays empty if the request throws; parsing an empty string then raises JSONException,
         * which shows the error405 toast.
         */
        private String resultStr = "";

        @Override
        protected String doInBackground(Void... params) {
            try {
                // userInfo is dereferenced here; the staradd click only starts this task after
                // checking that a user id exists.
                resultStr = HttpUtil.getRequest(Constants.URL_USER_ADDFOLLOW + "&atUser=" + userInfo.getId()
                        + "&atMId=" + starid + "&atType=2");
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
                JSONObject jsonresult = new JSONObject(json.getString("attributes"));
                String code = jsonresult.getString("returnCode");
                // On success the button takes the same joined state getStarMsg would set,
                // including the "1" tag that enables publishing.
                if (code.contains("200"))
                {
                    DialogUtil.showToast(StarCorpsActivity.this, "加入战队成功");
                    staradd.setText("已加入");
                    staradd.setTag("delete");
                    staradd.setTextColor(colorgray);
                    staradd.setBackgroundResource(R.drawable.followcircle_gray);
                    fabubtn.setTag("1");
                    Constants.starrefresh = true;
                    // The fan count is bumped locally instead of being refetched, for example an
                    // atCount of "41" shows 42 and a missing count shows 1. starInfo itself is not
                    // updated.
                    if (starInfo != null && starInfo.getAtCount() != null && !starInfo.getAtCount().equals(""))
                    {
                        starfansnum.setText("粉丝数量：" + (Integer.parseInt(starInfo.getAtCount()) + 1));
                    } else {
                        starfansnum.setText("粉丝数量：" + 1);
                    }
                } else {
                    DialogUtil.showToast(StarCorpsActivity.this, "加入战队失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DialogUtil.showToast(StarCorpsActivity.this, getString(R.string.error405));
            }
            // Hides the dialog opened by the click on every path, including the error toast.
            dismissProgress();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The first back-key press finishes the screen and consumes the event; repeats from a held
        // key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * One dialog is created lazily and then reused for every later showProgress call.
     */
    protected CustomProgressDialog mProgressDialog;
    /**
     * When true, showProgress updates the dialog's message but does not show it.
     */
    private boolean isStop;
    protected void createProgress()
    {
        createProgress(false);
    }

    /**
     * canBack controls cancelling with the back key; touching outside always cancels this dialog.
     */
    protected void createProgress(boolean canBack)
    {
        mProgressDialog = new CustomProgressDialog(this);
        mProgressDialog.setCancelable(canBack);
        mProgressDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * This variant is not cancelled by an outside touch; canBack is not used.
     */
    protected void createAlasProgress(boolean canBack)
    {
        mProgressDialog = new CustomProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    protected void showProgress(int resId)
    {
        showProgress(1, resId, false);
    }

    protected void showAlasProgress(int resId)
    {
        showProgress(2, resId, false);
    }

    /**
     * Any visible dialog is dismissed first. The type only matters when no dialog exists yet, so
     * after the first creation later calls reuse it whatever type they pass. Example: showProgress
     * followed by showAlasProgress still shows the type 1 dialog.
     */
    protected void showProgress(int type, int resId, boolean canBack)
    {
        dismissProgress();

        if (mProgressDialog == null)
        {
            if (type == 1)
            {
                createProgress(canBack);
            } else {
                // Alas方式
                createAlasProgress(canBack);
            }
        }

        String toShow = getResources().getString(resId);
        // An empty message string means the dialog is neither updated nor shown.
        if (!ValidateHelper.isEmpty(toShow))
        {
            mProgressDialog.setShowMsg(toShow);
            if (!isStop)
            {
                mProgressDialog.show();
            }
        }
    }

    protected void dismissProgress()
    {
        // Does nothing when no dialog has been created or it is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The callback attaches only to an existing dialog, so calling this before the first
     * showProgress has no effect.
     */
    protected void setProgressShowCallback(Runnable r)
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.setShowTask(r);
        }
    }

    /**
     * Like the show callback, this needs the dialog to exist already; before that the Runnable is
     * dropped.
     */
    protected void setProgressDismissCallback(Runnable r)
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.setDismissTask(r);
        }
    }

    /**
     * Reports false both when no dialog exists and when it is hidden.
     */
    public boolean isshow()
    {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

}
