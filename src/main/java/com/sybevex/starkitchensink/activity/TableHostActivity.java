/*
 * Hosts a four-tab bottom bar. The first three tabs load fixed screens, and the fourth loads the
 * user screen or the login screen, depending on whether the stored user has a non-empty id.
 * onCreate starts location, builds the bar's sizes from the screen width, adds the tabs and then
 * highlights the current one; a "push" extra jumps to the fourth tab. For a logged-in user,
 * highlighting a tab or any message to the handler polls the server. The reply's flags are stored
 * in the "upapp" preferences, then read back to show or hide the red dots on the last tab and on
 * UserActivity's views.
 */
package com.sybevex.starkitchensink.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TableHostActivity extends TabActivity {
    /**
     * Assigned in onCreate; the tab-change listener and the HTTP callback both read it through
     * this static field.
     */
    public static TabHost tabHost;
    public static int deviceWidth;
    public LinearLayout.LayoutParams relalpbottom;
    public RelativeLayout.LayoutParams relalpbottomimg;
    public RelativeLayout.LayoutParams relalpbottodian;
    /**
     * Null until onCreate runs; any message it receives triggers a server poll when a user is
     * logged in.
     */
    public static MyHandler myHandler = null;
    private Context mContext;
    private UserInfo userInfo;
    private LocationClient mLocationClient;
    private LinearLayout bottomlv = null;
    /**
     * Holds "letterdate" and the flags isChat, isMeet, isBmMeet and isStar, each stored as the
     * string "1" when set.
     */
    private static SharedPreferences upappPreferences;
    /**
     * Indexed by tab position in updateTab, so both arrays need one entry per tab; setTabs adds
     * four tabs, matching the four entries.
     */
    private int[] bottomdefault = new int[]{R.drawable.bottom_btn1_default, R.drawable.bottom_btn2_default, R.drawable.bottom_btn3_default, R.drawable.bottom_btn4_default};
    private int[] bottompressed = new int[]{R.drawable.bottom_btn1_pressed, R.drawable.bottom_btn2_pressed, R.drawable.bottom_btn3_pressed, R.drawable.bottom_btn4_pressed};
    /**
     * Set to the index of the tab last chosen through the listener or the push path.
     */
    private int pretag = 0;
    /**
     * Filled from the launching intent's "type" extra; the value "push" opens the fourth tab at
     * start.
     */
    private String type="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablehost);
        Intent intent = getIntent();
        if (intent.getExtras() != null && intent.getExtras().getString("type") != null){
            type = intent.getExtras().getString("type");
        }
        // Must be assigned before updateTab runs below, because updateTab can call
        // getUserUploadData, which reads these preferences.
        upappPreferences = getSharedPreferences("upapp", MODE_PRIVATE);
        // 定位
        mLocationClient = MyApplication.mLocationClient;
        // Options are applied before start so that the first location request already uses them.
        InitLocation();
        mLocationClient.start();
        myHandler = new MyHandler();
        // Read before setTabs, because it decides which activity fills the fourth tab and whether
        // updateTab polls the server.
        userInfo = PersistHelper.readUserInfo(this);
        mContext = this;
        tabHost = this.getTabHost();
        bottomlv = (LinearLayout) findViewById(R.id.bottomta2);
        // Runs after bottomlv is found, since it sizes that view, and before setTabs, because
        // addTab and updateTab use the layout params it builds.
        initParams();
        this.setTabs();
        updateTab(tabHost);
        pretag = 0;
        // 判断是否是推送过来的信息
        if (type != null && type.equals("push")){
            MobclickAgent.onEvent(mContext, "userpage");
            MobclickAgent.onEvent(mContext, "userpage", "button");
            pretag = 3;
            tabHost.setCurrentTabByTag("我的");
            updateTab(tabHost);
            tabHost.setCurrentTab(3);
        }
    }

    /**
     * 设置定位参数
     */
    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
        // Results use the gcj02 coordinate system, and the option object configures the client
        // shared through MyApplication.
        option.setCoorType("gcj02");// 返回的定位结果坐标系
        option.setIsNeedAddress(true);// 需要地址信息
        mLocationClient.setLocOption(option);
    }

    /**
     * Scales every bar size from the screen width against a 1080-wide design, using integer
     * division. At 1080 px the bar is 1080x142, the icon 72x65 (1080/15, 1080*13/216), its top
     * margin 20 (1080/54), and the dot 24x24 (1080/45) with a right margin of 72. At 720 px the
     * bar height is 720*142/1080 = 94.
     */
    public void initParams() {
        deviceWidth = this.getResources().getDisplayMetrics().widthPixels;
        relalpbottom = new LinearLayout.LayoutParams(deviceWidth, deviceWidth * 142 / 1080);
        relalpbottomimg = new RelativeLayout.LayoutParams(deviceWidth / 15, deviceWidth * 13 / 216);
        relalpbottomimg.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relalpbottomimg.topMargin = deviceWidth / 54;
        bottomlv.setLayoutParams(relalpbottom);
        relalpbottodian = new RelativeLayout.LayoutParams(deviceWidth / 45, deviceWidth / 45);
        relalpbottodian.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relalpbottodian.topMargin = deviceWidth / 54;
        relalpbottodian.rightMargin = deviceWidth / 15;
    }

    /**
     * userInfo is read only in onCreate, so the fourth tab's content is fixed when the activity is
     * created.
     */
    private void setTabs() {
        addTab("首页", R.drawable.bottom_btn1, MainActivity.class);
        addTab("同城会", R.drawable.bottom_btn2, CityWillActivity.class);
        addTab("星厨汇", R.drawable.bottom_btn3, StarKitchenSinkActivity.class);
        if (userInfo != null && userInfo.getId() != null && !userInfo.getId().equals("")) {
            addTab("我的", R.drawable.bottom_btn4, UserActivity.class);
        } else {
            addTab("我的", R.drawable.bottom_btn4, LoginActivity.class);
        }
    }

    /**
     * The tag is "tab" plus the label, for example "tab首页". The change listener compares against
     * exactly these strings.
     */
    private void addTab(String labelId, int drawableId, Class<?> c) {
        Intent intent = new Intent(this, c);
        TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);
        // Inflated against the tab widget without attaching, so layout params resolve while
        // TabHost itself adds the view.
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
        ImageView bottomimg = (ImageView) tabIndicator.findViewById(R.id.bottomimg);
        bottomimg.setBackgroundResource(drawableId);
        // All four icons share one LayoutParams instance, so changing relalpbottomimg affects
        // every tab.
        bottomimg.setLayoutParams(relalpbottomimg);
        TextView title = (TextView) tabIndicator.findViewById(R.id.bottomtv);
        title.setText(labelId);
        spec.setIndicator(tabIndicator);
        spec.setContent(intent);
        tabHost.addTab(spec);
        // Each addTab call replaces the listener with an identical one, and the one set by the
        // last call stays.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabid) {
                // Each branch logs the analytics event twice, once plain and once with the
                // "button" label, then refreshes the highlight.
                if (tabid.equals("tab首页")) {
                    MobclickAgent.onEvent(mContext, "firstpage");
                    MobclickAgent.onEvent(mContext, "firstpage", "button");
                    tabHost.setCurrentTabByTag(tabid);
                    pretag = 0;
                    updateTab(tabHost);
                } else if (tabid.equals("tab同城会")) {
                    MobclickAgent.onEvent(mContext, "citywill");
                    MobclickAgent.onEvent(mContext, "citywill", "button");
                    tabHost.setCurrentTabByTag(tabid);
                    updateTab(tabHost);
                    pretag = 1;
                } else if (tabid.equals("tab星厨汇")) {
                    MobclickAgent.onEvent(mContext, "starkitchen");
                    MobclickAgent.onEvent(mContext, "starkitchen", "button");
                    tabHost.setCurrentTabByTag(tabid);
                    updateTab(tabHost);
                    pretag = 2;
                } else if (tabid.equals("tab我的")) {
                    // Without a logged-in user, this branch only opens LoginActivity and does not
                    // call updateTab, so the bar's highlight is not refreshed here.
                    if (userInfo != null && userInfo.getId() != null && !userInfo.getId().equals("")) {
                        MobclickAgent.onEvent(mContext, "userpage");
                        MobclickAgent.onEvent(mContext, "userpage", "button");
                        pretag = 3;
                        tabHost.setCurrentTabByTag(tabid);
                        updateTab(tabHost);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(TableHostActivity.this, LoginActivity.class);
                        TableHostActivity.this.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * A non-static inner Handler. The no-argument constructor binds it to the creating thread's
     * Looper, and the message content is ignored.
     */
    public class MyHandler extends Handler {
        public MyHandler() {
        }

        public MyHandler(Looper L) {
            super(L);
        }

        public void handleMessage(Message msg) {
            if (userInfo != null && userInfo.getId() != null && !userInfo.getId().equals("")) {
                getUserUploadData();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Builds the poll URL from the user id and createDt. createDt is the last server "nowDate" if
     * stored; otherwise it is the current local time as "yyyy-MM-dd HH:mm:ss". Only a user with
     * userTag 1 gets a URL, and any other tag returns before any request is made.
     */
    public void getUserUploadData() {
        String letterdate = upappPreferences.getString("letterdate", "");
        if (letterdate == null || letterdate.equals("")) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            letterdate = formatter.format(curDate);
        }
        // Uses the platform default charset. The space becomes "+" and each ":" becomes "%3A".
        letterdate = URLEncoder.encode(letterdate);
        String userUrl = "";
        if (userInfo.getUserTag() == 1) {
            userUrl = Constants.URL_USER_UPDATASTATE + "&createU=" + userInfo.getId() + "&createDt=" + letterdate;
        }
        if (userUrl.equals("")) {
            return;
        }
        MyApplication.client.get(userUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // An empty reply, a body without "attributes", or a returnCode without "200"
                // leaves the stored flags and dots unchanged. A JSONException is only printed.
                if (response != null && !response.equals("")) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.has("attributes")) {
                            JSONObject jsonattr = json.getJSONObject("attributes");
                            String respCode = jsonattr.getString("returnCode");
                            if (respCode.contains("200")) {
                                SharedPreferences.Editor editor = upappPreferences.edit();
                                // Flags are only ever written as "1" in this method, never
                                // cleared. isChat counts as set for any positive value; the others
                                // only for exactly 1.
                                if (jsonattr.has("isChat")) {
                                    int isChat = jsonattr.getInt("isChat");
                                    if (isChat > 0) {
                                        editor.putString("isChat", "1");
                                    }
                                }
                                if (jsonattr.has("isMeet")) {
                                    int isMeet = jsonattr.getInt("isMeet");
                                    if (isMeet == 1) {
                                        editor.putString("isMeet", isMeet + "");
                                    }
                                }
                                if (jsonattr.has("isBmMeet")) {
                                    int isBmMeet = jsonattr.getInt("isBmMeet");
                                    if (isBmMeet == 1) {
                                        editor.putString("isBmMeet", isBmMeet + "");
                                    }
                                }
                                // isPro, isEv, isCB and isNewMeet all map onto the single "isStar"
                                // key, so any one of them set to 1 lights the same dot.
                                if (jsonattr.has("isPro")) {
                                    int isPro = jsonattr.getInt("isPro");
                                    if (isPro == 1) {
                                        editor.putString("isStar", isPro + "");
                                    }
                                }
                                if (jsonattr.has("isEv")) {
                                    int isEv = jsonattr.getInt("isEv");
                                    if (isEv == 1) {
                                        editor.putString("isStar", isEv + "");
                                    }
                                }
                                if (jsonattr.has("isCB")) {
                                    int isCB = jsonattr.getInt("isCB");
                                    if (isCB == 1) {
                                        editor.putString("isStar", isCB + "");
                                    }
                                }
                                if (jsonattr.has("isNewMeet")) {
                                    int isNewMeet = jsonattr.getInt("isNewMeet");
                                    if (isNewMeet == 1) {
                                        editor.putString("isStar", isNewMeet + "");
                                    }
                                }
                                // The server's "nowDate" becomes the createDt of the next poll.
                                if (jsonattr.has("nowDate")) {
                                    editor.putString("letterdate", jsonattr.getString("nowDate"));
                                }
                                // commit writes synchronously, so the reads below see both these
                                // writes and flags stored by earlier polls.
                                editor.commit();
                                String spisChat = upappPreferences.getString("isChat", "0");
                                String spisMeet = upappPreferences.getString("isMeet", "0");
                                String spisBmMeet = upappPreferences.getString("isBmMeet", "0");
                                String spisStar = upappPreferences.getString("isStar", "0");
                                // Dots inside UserActivity change only while the last tab (index
                                // childCount-1, which is 3 with four tabs) is showing. letter_news
                                // follows isChat, tryst_news follows isMeet or isBmMeet, and
                                // dynamic_news follows isStar.
                                if (tabHost.getCurrentTab() == tabHost.getTabWidget().getChildCount() - 1) {
                                    if (spisChat.equals("1")) {
                                        UserActivity.letter_news.setVisibility(View.VISIBLE);
                                    } else {
                                        UserActivity.letter_news.setVisibility(View.GONE);
                                    }
                                    if (spisMeet.equals("1") || spisBmMeet.equals("1")) {
                                        UserActivity.tryst_news.setVisibility(View.VISIBLE);
                                    } else {
                                        UserActivity.tryst_news.setVisibility(View.GONE);
                                    }
                                    if (spisStar.equals("1")) {
                                        UserActivity.dynamic_news.setVisibility(View.VISIBLE);
                                    } else {
                                        UserActivity.dynamic_news.setVisibility(View.GONE);
                                    }
                                }
                                // The last tab's own dot shows when any of the four stored flags
                                // is "1".
                                ImageView userchange = (ImageView) tabHost.getTabWidget().getChildAt(tabHost.getTabWidget().getChildCount() - 1).findViewById(R.id.userchange);
                                if (spisChat.equals("1") || spisMeet.equals("1") || spisBmMeet.equals("1") || spisStar.equals("1")) {
                                    userchange.setVisibility(View.VISIBLE);
                                    Log.e("liudanhua", "有信息");
                                } else {
                                    Log.e("liudanhua", "没有信息");
                                    userchange.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Failure defers to the superclass only, so earlier flags and dots stay as they were.
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Any exception from the framework's state restore is caught and ignored, and the activity
        // continues with the state onCreate built.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {

        }
    }

    /**
     * 更新圖標
     *
     * @param tabHost
     */
    private void updateTab(final TabHost tabHost) {
        // Swaps every tab's icon between the default and pressed arrays, replacing the drawable
        // set in addTab. Only the current index can match, so each call polls the server at most
        // once, and only with a logged-in user.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            ImageView bottomimg = (ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.bottomimg);
            TextView bottomtv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.bottomtv);
            ImageView userchange = (ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.userchange);
            // All four dots share the single relalpbottodian instance built in initParams.
            userchange.setLayoutParams(relalpbottodian);
            if (tabHost.getCurrentTab() == i) {
                bottomimg.setBackgroundResource(bottompressed[i]);
                bottomtv.setTextColor(this.getResources().getColorStateList(R.color.title_bgcolor));
                if (userInfo != null && userInfo.getId() != null && !userInfo.getId().equals("")) {
                    getUserUploadData();
                }
            } else {
                bottomimg.setBackgroundResource(bottomdefault[i]);
                bottomtv.setTextColor(this.getResources().getColorStateList(R.color.bottom_txtcolor));
            }
        }
    }
}
