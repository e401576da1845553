/*
 * Shows one user's works and recipes as two paged pull-to-refresh grids, fetched from the server
 * by the stored user's id and switched by two tab buttons at the top. Each grid has its own paging
 * state (rows per page, next page number, items loaded, fetch counter) and its own backing list. A
 * tab click, pull-down, resume flag or retry resets that state and calls getWorksData or
 * getMenusData, whose async callbacks parse the JSON, append to the list and then either build or
 * refresh the adapter. Pull-up asks for another page only while the loaded count is a whole
 * multiple of the page size, and one reusable progress dialog covers page-1 loads.
 */
package com.sybevex.starkitchensink.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.adapter.GridMenusAdapter;
import com.sybevex.starkitchensink.adapter.GridWorksAdapter;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.vo.MenusInfo;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.sybevex.starkitchensink.vo.WorksInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户专属界面
 *
 */
public class UserStoreActivity extends BaseActivity {

    //设备屏幕宽度
    public static int deviceWidth;
    private ImageButton backbtn;
    private TextView titletv;
    private Button worksbtn;
    private Button menusbtn;
    private LinearLayout toplv;
    private UserInfo userInfo;
    /**
     * Only one of the two grids is visible at a time; the tab handlers, resume branches and load
     * paths toggle them between VISIBLE and GONE.
     */
    private PullToRefreshGridView store_menuslist,store_workslist;//菜谱和作品列表
    private GridWorksAdapter list_workspopAdapter = null;
    private GridMenusAdapter list_menuspopAdapter = null;
    /**
     * Backing lists for the adapters; the loaders append to them and item clicks index into them
     * by grid position, so their order must match what the grid shows.
     */
    private ArrayList<WorksInfo> worksArray = null;
    private ArrayList<MenusInfo> menusArray = null;
    private LayoutInflater myInflater;
    //无内容
    private LinearLayout listnocontent = null;

    /**
     * Works paging state: workspageNum is the rows per request, workspageTag the next server page
     * starting at 1, workspageCont the total items received, and worksgetTag a counter whose 0
     * means no page has arrived since the last reset. The menus fields below follow the same
     * rules.
     */
    private int workspageNum = 15;
    private int workspageTag = 1;
    private int workspageCont = 0;
    private int worksgetTag = 0;

    private int menuspageNum = 15;
    private int menuspageTag = 1;
    private int menuspageCont = 0;
    private int menusgetTag = 0;
    /**
     * colorred marks the selected tab's text, which the retry button uses to tell which tab is
     * active; the other tab gets colorwhite on colortrans.
     */
    private int colorred, colorwhite,colortrans;//颜色
    /**
     * Retry view holding wifibtn, made visible only when a page-1 request fails.
     */
    private RelativeLayout loading;
    private Button wifibtn;
    /**
     * Set to 1 in onPause, so onResume reloads only when the screen comes back, not on the first
     * resume after onCreate.
     */
    private int pause = 0;

    /**
     * View.onClickListener
     */
    View.OnClickListener myClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The back button finishes; each tab button restyles both tabs, swaps the visible grid
            // and reloads its own list from page 1.
            switch (view.getId()) {
                case R.id.leftbtn:
                    finish();
                    break;
                case R.id.starkitchenbtn:
                    worksbtn.setBackgroundResource(R.drawable.citywilltop_leftselect);
                    worksbtn.setTextColor(colorred);
                    menusbtn.setBackgroundColor(colortrans);
                    menusbtn.setTextColor(colorwhite);

                    store_workslist.setVisibility(View.VISIBLE);
                    store_menuslist.setVisibility(View.GONE);

                    // Back to page 1 with 15 rows; worksgetTag 0 makes the callback build a fresh
                    // adapter on success, or show the no-content view when the page is empty.
                    workspageNum = 15;
                    workspageTag = 1;
                    workspageCont = 0;
                    worksgetTag = 0;
                    // A new list replaces the old one, and a new adapter is bound to it only once
                    // the first page arrives.
                    worksArray = new ArrayList<WorksInfo>();
                    worksArray.clear();

                    showProgress(R.string.loading_text);
                    store_workslist.setVisibility(View.VISIBLE);
                    store_menuslist.setVisibility(View.GONE);
                    getWorksData();
                    break;
                // Mirror of the works case for the recipes tab.
                case R.id.eattogetbtn:
                    worksbtn.setBackgroundColor(colortrans);
                    worksbtn.setTextColor(colorwhite);
                    menusbtn.setBackgroundResource(R.drawable.citywilltop_rightselect);
                    menusbtn.setTextColor(colorred);

                    store_workslist.setVisibility(View.GONE);
                    store_menuslist.setVisibility(View.VISIBLE);

                    menuspageNum = 15;
                    menuspageTag = 1;
                    menuspageCont = 0;
                    menusgetTag = 0;
                    menusArray = new ArrayList<MenusInfo>();
                    menusArray.clear();

                    showProgress(R.string.loading_text);
                    store_workslist.setVisibility(View.GONE);
                    store_menuslist.setVisibility(View.VISIBLE);
                    getMenusData();
                    break;
                // This button sits inside the loading view, which is shown after a first-page
                // failure; it reloads the selected tab from page 1.
                case R.id.wifibtn:
                    (menusbtn.getCurrentTextColor() == colorred ? menusbtn : worksbtn).performClick();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved once here and reused by the tab click handler to style the selected and
        // unselected tabs.
        colorred = getResources().getColor(R.color.title_bgcolor);//颜色
        colorwhite = getResources().getColor(R.color.white);//颜色
        colortrans = getResources().getColor(R.color.transparent);//颜色
        setContentView(R.layout.activity_usermsg_store);
        pause = 0;
        // setData resets both paging states, reads the user and starts the first works load.
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after a pause; each flag is set false as it is consumed, so a later resume
        // does not reload again.
        if (pause == 1) {
            pause = 0;

            // A store refresh also clears workchangerefresh, so the works list is loaded once even
            // when both works flags were set.
            if (Constants.storeworkrefresh) {
                workspageNum = 15;
                workspageTag = 1;
                workspageCont = 0;
                worksgetTag = 0;
                worksArray = new ArrayList<WorksInfo>();
                worksArray.clear();
                Constants.storeworkrefresh = false;
                Constants.workchangerefresh = false;
                showProgress(R.string.loading_text);
                store_workslist.setVisibility(View.VISIBLE);
                store_menuslist.setVisibility(View.GONE);
                getWorksData();
            }
            // If both a works flag and a recipe flag are set, both lists load, and the recipe grid
            // ends up visible because it is handled last.
            if (Constants.storemenurefresh) {
                menuspageNum = 15;
                menuspageTag = 1;
                menuspageCont = 0;
                menusgetTag = 0;
                menusArray = new ArrayList<MenusInfo>();
                menusArray.clear();
                Constants.storemenurefresh = false;
                Constants.menuchangerefresh = false;
                showProgress(R.string.loading_text);
                store_workslist.setVisibility(View.GONE);
                store_menuslist.setVisibility(View.VISIBLE);
                getMenusData();
            }

            // Reached only when storeworkrefresh was false, because that branch already cleared
            // this flag.
            if(Constants.workchangerefresh){
                Constants.workchangerefresh = false;

                workspageNum = 15;
                workspageTag = 1;
                workspageCont = 0;
                worksgetTag = 0;
                worksArray = new ArrayList<WorksInfo>();
                worksArray.clear();

                Constants.storeworkrefresh = false;

                showProgress(R.string.loading_text);
                store_workslist.setVisibility(View.VISIBLE);
                store_menuslist.setVisibility(View.GONE);
                getWorksData();
            }

            // Same rule for recipes: storemenurefresh has already cleared this flag whenever it
            // ran.
            if(Constants.menuchangerefresh){
                Constants.menuchangerefresh = false;
                menuspageNum = 15;
                menuspageTag = 1;
                menuspageCont = 0;
                menusgetTag = 0;
                menusArray = new ArrayList<MenusInfo>();
                menusArray.clear();
                Constants.storemenurefresh = false;
                showProgress(R.string.loading_text);
                store_workslist.setVisibility(View.GONE);
                store_menuslist.setVisibility(View.VISIBLE);
                getMenusData();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause = 1;
    }

    /**
     * 设置数据
     */
    public void setData() {
        menuspageNum = 15;
        menuspageTag = 1;
        menuspageCont = 0;
        menusgetTag = 0;
        pause = 0;

        workspageNum = 15;
        workspageTag = 1;
        workspageCont = 0;
        worksgetTag = 0;

        // Screen width in pixels, kept in a static field and passed to both grid adapters.
        deviceWidth = getResources().getDisplayMetrics().widthPixels;
        // Both request URLs call userInfo.getId(), so a user must be stored before any load
        // starts.
        userInfo = PersistHelper.readUserInfo(this);
        // initView must come first, since initData uses the grids and the progress dialog.
        initView();
        initData();
    }

    /**
     * 初始化图形界面
     */
    public void initView() {
        backbtn = (ImageButton) findViewById(R.id.leftbtn);
        backbtn.setBackgroundResource(R.drawable.back_btn);
        titletv = (TextView) findViewById(R.id.titletv);
        backbtn.setVisibility(View.VISIBLE);
        backbtn.setOnClickListener(myClickListener);

        // The title text is hidden; the works/recipes tab bar takes its place.
        titletv.setVisibility(View.GONE);

        worksbtn = (Button) findViewById(R.id.starkitchenbtn);
        menusbtn = (Button) findViewById(R.id.eattogetbtn);
        worksbtn.setText(getString(R.string.userstore_title2));
        menusbtn.setText(getString(R.string.userstore_title3));
        worksbtn.setOnClickListener(myClickListener);
        menusbtn.setOnClickListener(myClickListener);

        //显示顶部作品/菜谱切换栏
        toplv = (LinearLayout) findViewById(R.id.citylv);
        toplv.setVisibility(View.VISIBLE);

        store_menuslist = (PullToRefreshGridView) findViewById(R.id.store_menus);
        store_workslist = (PullToRefreshGridView) findViewById(R.id.store_works);
        listnocontent = (LinearLayout) findViewById(R.id.listnocontent);
        listnocontent.setVisibility(View.GONE);
        loading = (RelativeLayout) findViewById(R.id.loading);
        wifibtn = (Button) findViewById(R.id.wifibtn);
        wifibtn.setOnClickListener(myClickListener);

        //菜谱
        store_menuslist.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        // position indexes menusArray directly, and the recipe id goes to CookBookActivity under
        // the key extra_id.
        store_menuslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("extra_id", menusArray.get(position).getId());
                intent.setClass(UserStoreActivity.this, CookBookActivity.class);
                startActivity(intent);
            }
        });


        // Pull-down restarts the recipe list from page 1; pull-up asks for the next page.
        store_menuslist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // menusgetTag 0 makes the callback build a new adapter from menusArray when page 1
                // arrives.
                if (menusArray != null) {
                    menusArray.clear();
                }
                menuspageTag = 1;
                menuspageNum = 15;
                menuspageCont = 0;
                menusgetTag = 0;
                showProgress(R.string.loading_text);
                getMenusData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // A full last page means more may exist: with 15 rows, 30 loaded gives 30 % 15 = 0
                // and fetches the next page, while 37 gives 7 and shows the no-more toast instead.
                if (menuspageCont % menuspageNum == 0) {
                    // A nonzero menusgetTag marks this as a follow-up page, so the callback
                    // appends and notifies rather than building a new adapter.
                    menusgetTag++;
                    getMenusData();
                } else {
                    DialogUtil.showToast(UserStoreActivity.this, getString(R.string.nomore));
                    // Ends the pull gesture here, since no request is sent to end it.
                    store_menuslist.onRefreshComplete();
                }
            }
        });


        //作品
        store_workslist.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        store_workslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent worksIntent = new Intent();
                // position indexes worksArray, and the work id goes to WorksActivity under the key
                // worksid.
                worksIntent.putExtra("worksid", worksArray.get(position).getId());
                worksIntent.setClass(UserStoreActivity.this, WorksActivity.class);
                startActivity(worksIntent);
            }
        });


        store_workslist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (worksArray != null) {
                    worksArray.clear();
                }
                workspageTag = 1;
                workspageNum = 15;
                workspageCont = 0;
                worksgetTag = 0;
                showProgress(R.string.loading_text);
                getWorksData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Same full-page test as the recipe grid, using the works counters.
                if (workspageCont % workspageNum == 0) {
                    worksgetTag++;
                    getWorksData();
                } else {
                    DialogUtil.showToast(UserStoreActivity.this, getString(R.string.nomore));
                    store_workslist.onRefreshComplete();
                }
            }
        });
    }

    /**
     * 初始化用户数据
     */
    public void initData() {
        // Fresh empty lists, so the first callbacks have a list to append to.
        worksArray = new ArrayList<WorksInfo>();
        menusArray = new ArrayList<MenusInfo>();
        // Opens on the works tab; the recipe grid stays hidden and unloaded until its tab is
        // picked.
        showProgress(R.string.loading_text);
        store_workslist.setVisibility(View.VISIBLE);
        store_menuslist.setVisibility(View.GONE);
        getWorksData();
    }

    /**
     * 获取作品数据
     */
    public void getWorksData() {
        // With fresh state the query ends in &page=1&rows=15; each non-empty page raises
        // workspageTag, so the next call asks for page=2.
        String urlStr = Constants.URL_USER_STORE + "&coUser=" + userInfo.getId() + "&page=" + workspageTag
                + "&rows=" + workspageNum;
        MyApplication.client.get(urlStr, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                // The dialog is dismissed here and again at the end, covering every branch.
                dismissProgress();
                // A null or empty body changes no views apart from an error toast and the end of
                // the pull gesture.
                if (s != null && !s.equals("")) {
                    loading.setVisibility(View.GONE);
                    listnocontent.setVisibility(View.GONE);
                    try {
                        JSONObject json = new JSONObject(s);
                        // success is tested with contains, so any value containing true counts;
                        // reading msg makes a missing key throw into the catch below.
                        String respCode = json.getString("success");
                        json.getString("msg");
                        if (respCode.contains("true")) {
                            if (json.has("attributes")) {
                                JSONObject jsonattr = json.getJSONObject("attributes");
                                if (jsonattr.has("list")) {
                                    JSONArray array = jsonattr.getJSONArray("list");
                                    // Counters and mode change only when the page has items.
                                    if (array.length() > 0) {
                                        store_workslist.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                                        // After a fresh first page worksgetTag is 1, workspageTag
                                        // 2, and workspageCont the item count, for example 15.
                                        worksgetTag++;
                                        workspageTag++;
                                        workspageCont += array.length();
                                        for (int i = 0; i < array.length(); i++) {
                                            WorksInfo worksInfo = new WorksInfo();
                                            worksInfo.jsonDecoder(array.getJSONObject(i));
                                            worksArray.add(worksInfo);
                                        }
                                        myInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                        listnocontent.setVisibility(View.GONE);
                                        // worksgetTag 1 means the first page since a reset, so a
                                        // new adapter is bound; later pages only notify the
                                        // adapter already in place.
                                        if (worksgetTag == 1) {
                                            //作品
                                            list_workspopAdapter = new GridWorksAdapter(UserStoreActivity.this, 1, deviceWidth, worksArray, myInflater);
                                            store_workslist.setAdapter(list_workspopAdapter);
                                        } else {
                                            list_workspopAdapter.notifyDataSetChanged();
                                            store_workslist.onRefreshComplete();
                                        }
                                    } else {
                                        // An empty first page still binds an adapter on the empty
                                        // list, then hides the grid, shows the no-content view and
                                        // turns pulling off.
                                        if (worksgetTag == 0) {
                                            //作品
                                            store_workslist.setMode(PullToRefreshBase.Mode.DISABLED);
                                            list_workspopAdapter = new GridWorksAdapter(UserStoreActivity.this, 1, deviceWidth, worksArray, myInflater);
                                            store_workslist.setAdapter(list_workspopAdapter);
                                            store_workslist.setVisibility(View.GONE);
                                            listnocontent.setVisibility(View.VISIBLE);
                                        } else {
                                            // An empty later page keeps pull-up on and only
                                            // reports that nothing more came.
                                            store_workslist.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                                            DialogUtil.showToast(UserStoreActivity.this, getString(R.string.nomore));
                                        }
                                    }
                                }
                            }
                        } else if (respCode.equals("false")) {
                            // Only an exact false reaches this branch; other values that lack true
                            // fall through with the views unchanged.
                            if (worksgetTag == 0) {
                                store_workslist.setMode(PullToRefreshBase.Mode.DISABLED);

                                store_workslist.setVisibility(View.GONE);
                                listnocontent.setVisibility(View.VISIBLE);
                            } else {
                                store_workslist.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unparseable JSON on page 1 is shown like an empty result; on later pages
                        // the items already loaded stay and pulling stays on.
                        if (worksgetTag == 0) {
                            store_workslist.setVisibility(View.GONE);
                            store_workslist.setMode(PullToRefreshBase.Mode.DISABLED);
                            listnocontent.setVisibility(View.VISIBLE);
                        } else {
                            store_workslist.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                        }
                    }

                } else {
                    DialogUtil.showToast(UserStoreActivity.this, getString(R.string.error405));
                }
                // Ends the pull gesture whichever branch ran.
                store_workslist.onRefreshComplete();
                dismissProgress();
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                // A failed first page swaps the grid for the loading view, whose wifibtn reloads
                // the selected tab; a failed later page keeps the items already shown.
                if (worksgetTag == 0) {
                    listnocontent.setVisibility(View.GONE);
                    store_workslist.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                    store_workslist.setMode(PullToRefreshBase.Mode.DISABLED);
                }
                store_workslist.onRefreshComplete();
                dismissProgress();
            }
        });
    }


    /**
     * 获取菜谱数据
     */
    public void getMenusData() {
        // Same paging scheme as getWorksData, on the recipe endpoint with the menus counters.
        String urlStr = Constants.URL_MENU_STROELIST + "&coUser=" + userInfo.getId() + "&page=" + menuspageTag
                + "&rows=" + menuspageNum;
        MyApplication.client.get(urlStr, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                dismissProgress();
                if (s != null && !s.equals("")) {
                    loading.setVisibility(View.GONE);
                    listnocontent.setVisibility(View.GONE);
                    try {
                        JSONObject json = new JSONObject(s);
                        // Unlike works, success here comes from attributes.returnCode containing
                        // 200; a body without attributes leaves the views unchanged.
                        if (json.has("attributes")) {
                            JSONObject jsonattr = json.getJSONObject("attributes");
                            String returnCode = jsonattr.getString("returnCode");
                            if (returnCode.contains("200")) {
                                if (jsonattr.has("list")) {
                                    JSONArray array = jsonattr.getJSONArray("list");
                                    if (array.length() > 0) {
                                        store_menuslist.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                                        menusgetTag++;
                                        menuspageTag++;
                                        menuspageCont += array.length();
                                        for (int i = 0; i < array.length(); i++) {
                                            MenusInfo menusInfo = new MenusInfo();
                                            menusInfo.jsonDecoder(array.getJSONObject(i));
                                            // create_u is set on the item only when the entry
                                            // carries that key.
                                            if (array.getJSONObject(i).has("create_u"))
                                                menusInfo.setCreateU(array.getJSONObject(i).getString("create_u"));
                                            menusArray.add(menusInfo);
                                        }
                                        myInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                        listnocontent.setVisibility(View.GONE);
                                        // menusgetTag 1 means the first page since a reset, so a
                                        // new adapter is bound; otherwise the existing one is
                                        // notified.
                                        if (menusgetTag == 1) {
                                            //菜谱作品
                                            list_menuspopAdapter = new GridMenusAdapter(UserStoreActivity.this, 1, deviceWidth, menusArray, myInflater);
                                            store_menuslist.setAdapter(list_menuspopAdapter);
                                        } else {
                                            list_menuspopAdapter.notifyDataSetChanged();
                                            store_menuslist.onRefreshComplete();
                                        }
                                    } else {
                                        // Empty first page: bind an adapter on the empty list,
                                        // hide the grid, disable pulling and show the no-content
                                        // view.
                                        if (menusgetTag == 0) {
                                            //菜谱作品
                                            list_menuspopAdapter = new GridMenusAdapter(UserStoreActivity.this, 1, deviceWidth, menusArray, myInflater);
                                            store_menuslist.setAdapter(list_menuspopAdapter);
                                            store_menuslist.setVisibility(View.GONE);
                                            store_menuslist.setMode(PullToRefreshBase.Mode.DISABLED);
                                            listnocontent.setVisibility(View.VISIBLE);
                                        } else {
                                            store_menuslist.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                                            DialogUtil.showToast(UserStoreActivity.this, getString(R.string.nomore));
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (menusgetTag == 0) {//首次请求失败
                            store_menuslist.setVisibility(View.GONE);
                            store_menuslist.setMode(PullToRefreshBase.Mode.DISABLED);
                            listnocontent.setVisibility(View.VISIBLE);
                        } else {
                            store_menuslist.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                        }
                    }

                } else {
                    DialogUtil.showToast(UserStoreActivity.this, getString(R.string.error405));
                }
                // Ends the pull gesture whichever branch ran.
                store_menuslist.onRefreshComplete();
                dismissProgress();
            }


            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                // Mirrors the works failure path, and also puts pull-up back on after a later page
                // fails.
                if (menusgetTag == 0) {
                    listnocontent.setVisibility(View.GONE);
                    store_menuslist.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                    store_menuslist.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    store_menuslist.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                }
                store_menuslist.onRefreshComplete();
                dismissProgress();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event finishes the screen; repeat events from a held key go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * One dialog per activity, created on the first showProgress call and reused after that.
     */
    protected CustomProgressDialog mProgressDialog;
    /**
     * When true, showProgress sets the message but does not show the dialog.
     */
    private boolean isStop = false;

    protected void createProgress() {
        createProgress(false);
    }

    /**
     * Type 1 dialog: the back key can cancel it only when canBack is true, and a touch outside
     * dismisses it.
     */
    protected void createProgress(boolean canBack) {
        mProgressDialog = new CustomProgressDialog(this);
        mProgressDialog.setCancelable(canBack);
        mProgressDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Type 2 dialog: a touch outside does not dismiss it.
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
     * The dialog is created only when null, so type and canBack take effect on the first call
     * alone. Example: showProgress(R.string.loading_text) calls this with type 1 and canBack
     * false, giving a dialog the back key cannot cancel.
     */
    protected void showProgress(int type, int resId, boolean canBack) {
        // Dismissing first means a load started while another is pending reuses the same dialog
        // instead of stacking a second one.
        dismissProgress();
        if (null == mProgressDialog) {
            if (type == 1) {
                createProgress(canBack);
            } else {
                createAlasProgress(canBack);
            }
        }
        String toShow = this.getResources().getString(resId);
        // An empty message skips both setting the text and showing the dialog.
        if (!ValidateHelper.isEmpty(toShow)) {
            mProgressDialog.setShowMsg(toShow);
            if (isStop) return;
            mProgressDialog.show();
        }
    }

    protected void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Has no effect until showProgress or createProgress has created the dialog.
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

    /**
     * True only while the dialog exists and is on screen.
     */
    public boolean isshow() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return true;
        }
        return false;
    }

}
