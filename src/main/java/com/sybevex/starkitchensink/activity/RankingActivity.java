/*
 * Shows one of five ranking screens chosen by the "type" extra: popularstar, newstar and
 * corpsperson list people in a pull-to-refresh list, while popularworks and newworks show works in
 * a pull-to-refresh grid. getSearchData builds a paged GET URL from pageTag and pageNum. Its async
 * callback parses the reply, appends the rows to listArray or gridArray, and either attaches a new
 * adapter for the first batch or notifies the existing one. The paging counters are shared by
 * initData, the pull-up listeners, the retry button and the callback, and initData resets them.
 * List rows follow or unfollow users through AsyncTasks that update the row's UserInfo and raise
 * global refresh flags, and a network failure swaps the content for a retry panel.
 */
package com.sybevex.starkitchensink.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.adapter.GridWorksAdapter;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.HttpUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.PublicUtil;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.BitmapCache;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.sybevex.starkitchensink.vo.WorksInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingActivity extends BaseActivity{
	
	private ImageButton backbtn;
	
    private TextView titletv;
    
    private LinearLayout maincontent;
    
    private UserInfo userInfo;
	
	private PullToRefreshListView searchList=null;
	private PullToRefreshGridView searchGrid=null;
	
	private LinearLayout listnocontent=null;
	
	private list_pop_record list_Adapter=null;
	private GridWorksAdapter grid_Adapter=null;
	
	/**
	 * Rows behind the person list. The list adapter is built on this same list object, so appended
	 * rows appear after notifyDataSetChanged. Each reset replaces it with a new list, and the next
	 * first batch then builds a new adapter on it.
	 */
	private List<UserInfo> listArray=null;
	/**
	 * Rows behind the works grid, shared with GridWorksAdapter in the same way that listArray is
	 * shared with the list adapter.
	 */
	private List<WorksInfo> gridArray=null;
	
	/**
	 * Screen mode read from the launching intent. Each request and each callback branch on it. A
	 * value outside the five handled ones leaves urlStr empty and matches no parsing branch.
	 */
	private String type="";
	/**
	 * Sent as the mId parameter. It is read from the extras only when type is corpsperson.
	 */
	private String starid="";
	
	/**
	 * Rows asked for per page (the rows= parameter). It is also the divisor in the more-pages
	 * check of the pull-up listeners.
	 */
	private int pageNum=15;
	/**
	 * Sent as page=. It rises by one after each non-empty batch, so the next request asks for the
	 * following page.
	 */
	private int pageTag=1;//分页开始值
	/**
	 * Total rows received since the last reset. While it is a multiple of pageNum, another page
	 * may exist.
	 */
	private int pageCont=0;//分页总值
	/**
	 * Counts loads since the last reset. The pull-up listener raises it before each request, and
	 * each non-empty batch raises it again, so it equals 1 after a batch only for the first batch.
	 * That first batch is when a fresh adapter is attached. Later batches reach 3, 5 and so on,
	 * and only notify.
	 */
	private int getTag=0;
	
	/**
	 * Size sets derived from deviceWidth in initParams. Both width branches set all four.
	 */
	public  LinearLayout.LayoutParams relalpimg;
	public  LinearLayout.LayoutParams relalpitemlvLeft;
	public  LinearLayout.LayoutParams relalpitemlvRight;
	public  AbsListView.LayoutParams relalplv;
	
	private int colorred;
	private int colorgray;
	
	private Button wifibtn;
	private RelativeLayout loading;
	
	/**
	 * Set in onPause and checked in onResume, so the refresh flags are acted on only when the
	 * screen comes back after being left.
	 */
	private boolean pause=false;
	
	private LayoutInflater myInflater;
	
	/**
	 * Static, so it keeps the last width set by any instance. setData sets it before initParams
	 * reads it.
	 */
	public static int deviceWidth = 0;//屏幕宽度
	
	/**
	 * The extras must carry type before setData runs, because initView and getSearchData branch on
	 * it. starid is read only for corpsperson.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		// Saved login user. Its id is sent with person requests and sent as atUser in follow
		// requests, and it decides how the follow buttons look and act.
		userInfo=PersistHelper.readUserInfo(RankingActivity.this);
		colorred=getResources().getColor(R.color.title_bgcolor);
		colorgray=getResources().getColor(R.color.btngray);
		Bundle bundle=getIntent().getExtras();
		type=bundle.getString("type");
		if(type.equals("corpsperson")){
			starid=bundle.getString("starid");
		}
		pause=false;
		setData();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// onCreate already loads, so a reload happens only on return from a pause and only when
		// another screen set one of the flags. Both flags are cleared before a single reload.
		if(pause){
			pause=false;
			if(Constants.workchangerefresh||Constants.rankrefresh){
				Constants.workchangerefresh=false;
				Constants.rankrefresh=false;
				initData();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		pause=true;
	}
	
	/**
	 * 设置数据
	 */
	public void setData(){
		// The order matters here. deviceWidth must be set before initParams, the views must be
		// found before listeners are attached, and initData comes last because its request
		// callback writes to those views.
		myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		deviceWidth=getResources().getDisplayMetrics().widthPixels;
		initParams();
		initView();
		initListener();
		initData();
	}


	/**
	 * 加载视图
	 */
	public void initView(){
		backbtn=(ImageButton)findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		
		titletv=(TextView)findViewById(R.id.titletv);
        
		backbtn.setVisibility(View.VISIBLE);
		searchList=(PullToRefreshListView)findViewById(R.id.people_list);
		searchGrid=(PullToRefreshGridView)findViewById(R.id.works_grid);
		listnocontent=(LinearLayout)findViewById(R.id.listnocontent);
		maincontent=(LinearLayout)findViewById(R.id.rankcontent);
		loading=(RelativeLayout)findViewById(R.id.loading);
		
		wifibtn=(Button)findViewById(R.id.wifibtn);
		wifibtn.setOnClickListener(myClickListener);
		// Person modes show the list and works modes show the grid. The callback later switches
		// the visible one against the empty-content panel.
		if(type.equals("popularstar")||type.equals("newstar")||type.equals("corpsperson")){
			searchList.setVisibility(View.VISIBLE);
			searchGrid.setVisibility(View.GONE);
		}else if(type.equals("popularworks")||type.equals("newworks")){
			searchList.setVisibility(View.GONE);
			searchGrid.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 初始化参数
	 * 
	 */
	public void initParams() {
		// 屏幕宽度不是480
		if (deviceWidth != 480) {
			
			// Example at 720 px wide: the image is 310x280 with top margin 8, a grid cell is
			// 360x540, and each item is 330x540. The left item has margins 20 left and 10 right,
			// and the right item has them mirrored.
			relalpimg = new LinearLayout.LayoutParams(deviceWidth * 31/ 72, deviceWidth * 7 / 18);
			relalpimg.gravity=Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			relalpimg.topMargin=deviceWidth/90;
			
			relalplv = new AbsListView.LayoutParams(deviceWidth/2,deviceWidth* 3/ 4);
			
			relalpitemlvLeft = new LinearLayout.LayoutParams(deviceWidth * 11/ 24, deviceWidth * 3/ 4);
			relalpitemlvLeft.leftMargin=deviceWidth/36;
			relalpitemlvLeft.rightMargin=deviceWidth/72;
			
			relalpitemlvRight = new LinearLayout.LayoutParams(deviceWidth * 11/ 24, deviceWidth * 3/ 4);
			relalpitemlvRight.rightMargin=deviceWidth/36;
			relalpitemlvRight.leftMargin=deviceWidth/72;
			
		} else {
			
			// At exactly 480 px only the heights change: they use 13/16 of the width (390 px)
			// instead of 3/4 (360 px). The image size and the margins use the same formulas as the
			// other branch.
			relalpimg = new LinearLayout.LayoutParams(deviceWidth * 31/ 72, deviceWidth * 7 / 18);
			relalpimg.gravity=Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			relalpimg.topMargin=deviceWidth/90;
			
			relalplv = new AbsListView.LayoutParams(deviceWidth/2,deviceWidth* 13/ 16);
			
			relalpitemlvLeft = new LinearLayout.LayoutParams(deviceWidth * 11/ 24, deviceWidth * 13/ 16);
			relalpitemlvLeft.leftMargin=deviceWidth/36;
			relalpitemlvLeft.rightMargin=deviceWidth/72;
			
			relalpitemlvRight = new LinearLayout.LayoutParams(deviceWidth * 11/ 24, deviceWidth * 13/ 16);
			relalpitemlvRight.rightMargin=deviceWidth/36;
			relalpitemlvRight.leftMargin=deviceWidth/72;
		}
		
	}
	
	/**
	 * 初始化数据
	 */
	public void initData(){
		// Full reset used on create and on resume. It puts the paging counters back to the first
		// page, replaces both row lists, and shows a progress dialog that the response callback
		// dismisses.
		pageNum=15;
    	pageTag=1;
    	pageCont=0;
    	getTag=0;
		listArray=new ArrayList<UserInfo>();
		gridArray=new ArrayList<WorksInfo>();
		listArray.clear();
		gridArray.clear();
		showProgress(R.string.loading_text);
		getSearchData();
	}
	
	/**
	 * 点击监听
	 */
	public void initListener(){
		backbtn.setOnClickListener(myClickListener);
		
		//用户列表点击
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				intent.putExtra("userinfo", (Serializable)listArray.get(position));
				intent.setClass(RankingActivity.this,UserMsgActivity.class);
				startActivity(intent);
			}
		});
		// Only the pull-up gesture is enabled on the list. It loads the next page through the
		// handler below.
		searchList.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		searchList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resets the paging counters and the person rows without showing a progress
				// dialog. The next successful batch then attaches a new adapter because getTag
				// goes from 0 to 1.
				pageTag=1;
				pageNum=15;
				pageCont=0;
				getTag=0;
				listArray=new ArrayList<UserInfo>();
				listArray.clear();
				getSearchData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: a first page of 15 gives pageCont 15, and 15 % 15 is 0, so another page
				// is requested. A page of 12 gives 12 % 15 = 12, so only the no-more toast shows
				// and the refresh indicator is released.
				if(pageCont%pageNum==0){
					getTag++;
					getSearchData();
				}else{
					DialogUtil.showToast2(RankingActivity.this, getString(R.string.nomore));
					searchList.onRefreshComplete();
				}
			}
		});
		
		searchGrid.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		searchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent();
				// Only the works id from gridArray is passed to WorksActivity.
				intent.putExtra("worksid",gridArray.get(position).getId());
				intent.setClass(RankingActivity.this,WorksActivity.class);
				startActivity(intent);
			}
		});
		searchGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Same reset as the list's pull-down, applied to the works rows.
				pageTag=1;
				pageNum=15;
				pageCont=0;
				getTag=0;
				gridArray=new ArrayList<WorksInfo>();
				gridArray.clear();
				getSearchData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Same more-pages check as the list. For example, 30 rows received after two full
				// pages allows a third request.
				if(pageCont%pageNum==0){
					getTag++;
					getSearchData();
				}else{
					DialogUtil.showToast2(RankingActivity.this, getString(R.string.nomore));
					searchGrid.onRefreshComplete();
				}
			}
		});
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * A first press of back finishes the screen. Repeated key events from a held key go to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0){
			finish();
			return true;
		}
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * 获取检索数据
	 */
	public void getSearchData(){
		// Builds the URL for the current mode and page, sets the title, and sends the request.
		// Every load path ends here: create, resume, both pull gestures and the retry button.
		String urlStr="";
		if(type.equals("popularstar")){//人气之星
			titletv.setText(getString(R.string.popularstar_str));
			// The first call after a reset sends page=1&rows=15, and the call after one non-empty
			// batch sends page=2.
			urlStr=Constants.URL_MAIN_POPULARSTAR+"&page="+pageTag+"&rows="+pageNum;
			// The user id is appended only when the user is logged in with a non-empty id.
			if(userInfo!=null&&userInfo.getId()!=null&&!userInfo.getId().equals("")){
				urlStr+="&id="+userInfo.getId();
			}
		}else if(type.equals("newstar")){//最新发现之星
			titletv.setText(getString(R.string.newstar_str));
			urlStr=Constants.URL_MAIN_NEWSTAR+"&page="+pageTag+"&rows="+pageNum;
			if(userInfo!=null&&userInfo.getId()!=null&&!userInfo.getId().equals("")){
				urlStr+="&id="+userInfo.getId();
			}
		}else if(type.equals("popularworks")){//人气作品
			titletv.setText(getString(R.string.popularworks_str));
			urlStr=Constants.URL_MAIN_POPULARWORKS+"&page="+pageTag+"&rows="+pageNum;
		}else if(type.equals("newworks")){//最新发布作品
			titletv.setText(getString(R.string.newworks_str));
			urlStr=Constants.URL_MAIN_NEWWORKS+"&page="+pageTag+"&rows="+pageNum;
		}else if(type.equals("corpsperson")){//团体人员
			titletv.setText(getString(R.string.star_str5));
			// The group id goes first as mId. The user id is then appended under the same rule as
			// the star modes.
			urlStr=Constants.URL_HONOR+"&mId="+starid+"&page="+pageTag+"&rows="+pageNum;
			if(userInfo!=null&&userInfo.getId()!=null&&!userInfo.getId().equals("")){
				urlStr+="&id="+userInfo.getId();
			}
		}
		// The reply is handled in the two callbacks below, which update the views directly.
		MyApplication.client.get(urlStr, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(final String response) {
				// Dismisses the dialog before any parsing, so it closes whatever the reply
				// contains.
				dismissProgress();
				// A null or empty body skips all parsing and all view changes.
				if(response!=null&&!response.equals("")){
					// newworks and newstar replies are an outer object whose "attributes" member
					// is a string of JSON, so that string is parsed a second time.
					if(type.equals("newworks")){
						try {
							String respAttributes=new JSONObject(response).getString("attributes");
							JSONObject jsonAttr=new JSONObject(respAttributes);
							String respCode=jsonAttr.getString("returnCode");
							// Success means any returnCode containing 200. For works, a code of
							// false shows the empty panel, and any other code leaves the views as
							// they were.
							if(respCode.contains("200")){
								if(jsonAttr.has("list")){
									JSONArray array=jsonAttr.getJSONArray("list");
									// A non-empty batch advances the paging state. The first batch
									// of 15 makes getTag 1, pageTag 2 and pageCont 15.
									if(array.length()>0){
										getTag++;
										pageTag++;
										pageCont+=array.length();
										for(int i=0;i<array.length();i++){
											WorksInfo worksInfo=new WorksInfo();
											worksInfo.jsonDecoder(array.getJSONObject(i));
											gridArray.add(worksInfo);
										}
										// The first batch attaches a new adapter over gridArray.
										// Later batches were appended to the same list, so a
										// notify is enough.
										if(getTag==1){
											grid_Adapter = new GridWorksAdapter(RankingActivity.this,1,deviceWidth,gridArray,myInflater);
											searchGrid.setAdapter(grid_Adapter);
										}else{
											grid_Adapter.notifyDataSetChanged();
											searchGrid.onRefreshComplete();
										}
										listnocontent.setVisibility(View.GONE);
										searchGrid.setVisibility(View.VISIBLE);
									}else{
										// An empty batch on the first load shows the empty panel.
										// On a later page it only shows the no-more toast.
										if(getTag==0){
											listnocontent.setVisibility(View.VISIBLE);
											searchGrid.setVisibility(View.GONE);
										}else{
											DialogUtil.showToast(RankingActivity.this, RankingActivity.this.getString(R.string.nomore));
										}
									}
								}else{
									listnocontent.setVisibility(View.VISIBLE);
									searchGrid.setVisibility(View.GONE);
								}
							}else if(respCode.equals("false")){
								listnocontent.setVisibility(View.VISIBLE);
								searchGrid.setVisibility(View.GONE);
							}
						}catch (JSONException e) {
							e.printStackTrace();
							listnocontent.setVisibility(View.VISIBLE);
							searchGrid.setVisibility(View.GONE);
		                }
						// Releases the pull indicator whatever the outcome of the parse.
						searchGrid.onRefreshComplete();
					}else if(type.equals("popularworks")){//人气作品
						// These replies arrive as a quoted string. For example, "{\"a\":1}" loses
						// its outer quotes and becomes {"a":1}. A reply one character long becomes
						// empty, and parsing then fails into the catch.
						String data=response.substring(1, response.length()-1);
				        //去掉首尾引号并还原转义的双引号
				        data=data.replace("\\\"", "\"");
						try {
							JSONObject json=new JSONObject(data);
							String respCode=json.getString("returnCode");
							if(respCode.contains("200")){
								if(json.has("list")){
									JSONArray array=json.getJSONArray("list");
									if(array.length()>0){
										getTag++;
										pageTag++;
										pageCont+=array.length();
										for(int i=0;i<array.length();i++){
											WorksInfo worksInfo=new WorksInfo();
											worksInfo.jsonDecoder(array.getJSONObject(i));
											gridArray.add(worksInfo);
										}
										if(getTag==1){
											grid_Adapter = new GridWorksAdapter(RankingActivity.this,1,deviceWidth,gridArray,myInflater);
											searchGrid.setAdapter(grid_Adapter);
										}else{
											grid_Adapter.notifyDataSetChanged();
											searchGrid.onRefreshComplete();
										}
										listnocontent.setVisibility(View.GONE);
										searchGrid.setVisibility(View.VISIBLE);
									}else{
										if(getTag==0){
											listnocontent.setVisibility(View.VISIBLE);
											searchGrid.setVisibility(View.GONE);
										}else{
											DialogUtil.showToast(RankingActivity.this, RankingActivity.this.getString(R.string.nomore));
										}
									}
								}else{
									listnocontent.setVisibility(View.VISIBLE);
									searchGrid.setVisibility(View.GONE);
								}
							}else if(respCode.equals("false")){
								listnocontent.setVisibility(View.VISIBLE);
								searchGrid.setVisibility(View.GONE);
							}
						}catch (JSONException e) {
							e.printStackTrace();
							listnocontent.setVisibility(View.VISIBLE);
							searchGrid.setVisibility(View.GONE);
		                }
						searchGrid.onRefreshComplete();
					}else if(type.equals("popularstar")){//人气之星
						String data=response.substring(1, response.length()-1);
				        //去掉首尾引号并还原转义的双引号
				        data=data.replace("\\\"", "\"");
						try {
							JSONObject json=new JSONObject(data);
							String respCode=json.getString("returnCode");
							if(respCode.contains("200")){
								if(json.has("list")){
									JSONArray array=json.getJSONArray("list");
									if(array.length()>0){
										getTag++;
										pageTag++;
										pageCont+=array.length();
										for(int i=0;i<array.length();i++){
											// ct and gz are copied on top of what jsonDecoder
											// reads. The rows show them as the two count labels.
											JSONObject jsonobj=array.getJSONObject(i);
									        UserInfo mtuser=new UserInfo();
									        mtuser.jsonDecoder(jsonobj);
									        if(jsonobj.has("ct")){
									        	mtuser.setCt(jsonobj.getString("ct"));
									        }
									        if(jsonobj.has("gz")){
									        	mtuser.setGz(jsonobj.getString("gz"));
									        }
											listArray.add(mtuser);
										}
										listnocontent.setVisibility(View.GONE);
										searchList.setVisibility(View.VISIBLE);
										// Same first-batch rule as the grid, applied to listArray
										// and list_pop_record.
										if(getTag==1){
											list_Adapter = new list_pop_record(listArray,myInflater);
											searchList.setAdapter(list_Adapter);
										}else{
											list_Adapter.notifyDataSetChanged();
											searchList.onRefreshComplete();
										}
									}else{
										if(getTag==0){
											listnocontent.setVisibility(View.VISIBLE);
											searchList.setVisibility(View.GONE);
										}else{
											DialogUtil.showToast(RankingActivity.this, RankingActivity.this.getString(R.string.nomore));
										}
									}
								}else{
									listnocontent.setVisibility(View.VISIBLE);
									searchList.setVisibility(View.GONE);
								}
							}else{
								listnocontent.setVisibility(View.VISIBLE);
								searchList.setVisibility(View.GONE);
							}
						}catch (JSONException e) {
							e.printStackTrace();
							listnocontent.setVisibility(View.VISIBLE);
							searchList.setVisibility(View.GONE);
		                }
						searchList.onRefreshComplete();
					}else if(type.equals("newstar")){//最新发现之星
						try {
							// Same attributes unwrapping as newworks, feeding the same person
							// parsing as popularstar.
							String respAttributes=new JSONObject(response).getString("attributes");
							JSONObject jsonAttr=new JSONObject(respAttributes);
							String respCode=jsonAttr.getString("returnCode");
							if(respCode.contains("200")){
								if(jsonAttr.has("list")){
									JSONArray array=jsonAttr.getJSONArray("list");
									if(array.length()>0){
										getTag++;
										pageTag++;
										pageCont+=array.length();
										for(int i=0;i<array.length();i++){
											JSONObject jsonobj=array.getJSONObject(i);
									        UserInfo mtuser=new UserInfo();
									        mtuser.jsonDecoder(jsonobj);
									        if(jsonobj.has("ct")){
									        	mtuser.setCt(jsonobj.getString("ct"));
									        }
									        if(jsonobj.has("gz")){
									        	mtuser.setGz(jsonobj.getString("gz"));
									        }
											listArray.add(mtuser);
										}
										listnocontent.setVisibility(View.GONE);
										searchList.setVisibility(View.VISIBLE);
										if(getTag==1){
											list_Adapter = new list_pop_record(listArray,myInflater);
											searchList.setAdapter(list_Adapter);
										}else{
											list_Adapter.notifyDataSetChanged();
											searchList.onRefreshComplete();
										}
									}else{
										if(getTag==0){
											listnocontent.setVisibility(View.VISIBLE);
											searchList.setVisibility(View.GONE);
										}else{
											DialogUtil.showToast(RankingActivity.this, RankingActivity.this.getString(R.string.nomore));
										}
									}
								}else{
									listnocontent.setVisibility(View.VISIBLE);
									searchList.setVisibility(View.GONE);
								}
							}else{
								listnocontent.setVisibility(View.VISIBLE);
								searchList.setVisibility(View.GONE);
							}
						}catch (JSONException e) {
							e.printStackTrace();
							listnocontent.setVisibility(View.VISIBLE);
							searchList.setVisibility(View.GONE);
		                }
						searchList.onRefreshComplete();
					}else if(type.equals("corpsperson")){//团体所有成员
						// Same unwrapping and person parsing as popularstar.
						String data=response.substring(1, response.length()-1);
				        //去掉首尾引号并还原转义的双引号
				        data=data.replace("\\\"", "\"");
						try {
							JSONObject json=new JSONObject(data);
							String respCode=json.getString("returnCode");
							if(respCode.contains("200")){
								if(json.has("list")){
									JSONArray array=json.getJSONArray("list");
									if(array.length()>0){
										getTag++;
										pageTag++;
										pageCont+=array.length();
										for(int i=0;i<array.length();i++){
											JSONObject jsonobj=array.getJSONObject(i);
									        UserInfo mtuser=new UserInfo();
									        mtuser.jsonDecoder(jsonobj);
									        if(jsonobj.has("ct")){
									        	mtuser.setCt(jsonobj.getString("ct"));
									        }
									        if(jsonobj.has("gz")){
									        	mtuser.setGz(jsonobj.getString("gz"));
									        }
											listArray.add(mtuser);
										}
										listnocontent.setVisibility(View.GONE);
										searchList.setVisibility(View.VISIBLE);
										if(getTag==1){
											list_Adapter = new list_pop_record(listArray,myInflater);
											searchList.setAdapter(list_Adapter);
										}else{
											list_Adapter.notifyDataSetChanged();
											searchList.onRefreshComplete();
										}
									}else{
										if(getTag==0){
											listnocontent.setVisibility(View.VISIBLE);
											searchList.setVisibility(View.GONE);
										}else{
											DialogUtil.showToast(RankingActivity.this, RankingActivity.this.getString(R.string.nomore));
										}
									}
								}else{
									listnocontent.setVisibility(View.VISIBLE);
									searchList.setVisibility(View.GONE);
								}
							}else{
								listnocontent.setVisibility(View.VISIBLE);
								searchList.setVisibility(View.GONE);
							}
						}catch (JSONException e) {
							e.printStackTrace();
							listnocontent.setVisibility(View.VISIBLE);
							searchList.setVisibility(View.GONE);
		                }
						searchList.onRefreshComplete();
					}
				}
			}
		    @Override
		    public void onFailure(Throwable error, String content) {
		    	super.onFailure(error, content);
		    	dismissProgress();
		    	maincontent.setVisibility(View.GONE);
		    	loading.setVisibility(View.VISIBLE);
		    }
		});
	}
	
	/**
	 * Shared by the back button and the retry button, told apart by view id.
	 */
	View.OnClickListener myClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			// The retry restores the content and repeats the last request without resetting
			// counters or showing a progress dialog.
			case R.id.wifibtn:
				maincontent.setVisibility(View.VISIBLE);
		    	loading.setVisibility(View.GONE);
				getSearchData();
				break;
			case R.id.leftbtn://后退
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 人员数据列表
	 * 
	 */
	public class list_pop_record extends BaseAdapter {
		
		private List<UserInfo> list;
		private LayoutInflater myInflater;
		private ImageLoader imageloader;
		
		public list_pop_record(List<UserInfo> liste,LayoutInflater mInflater) {
			list = liste;
			myInflater = mInflater;
			// Each adapter instance builds its own Volley ImageLoader with a new BitmapCache on
			// the application request queue.
			imageloader = new ImageLoader(MyApplication.requestQueue,new BitmapCache());
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public Object getItem(int position) {
			// getItem always returns null and getItemId always returns 0, so code reads rows from
			// the list by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup gg) {
			View rowView = convertView;
			final UserInfo device = list.get(position);
			UserViewHolder viewHolder = null;
			// A new row is inflated only when there is no view to recycle. Its child views are
			// cached in a UserViewHolder on the view tag, and recycled rows reuse them.
			if (rowView == null) {
				rowView = myInflater.inflate(R.layout.list_rankpeople_item, null);
				viewHolder = new UserViewHolder();
				viewHolder.item_img=(NetworkImageView)rowView.findViewById(R.id.item_img);
				viewHolder.item_btn=(Button)rowView.findViewById(R.id.item_btn);
				viewHolder.item_name=(TextView)rowView.findViewById(R.id.item_name);
				viewHolder.item_fs=(TextView)rowView.findViewById(R.id.item_fs);
				viewHolder.item_gz=(TextView)rowView.findViewById(R.id.item_gz);
				rowView.setTag(viewHolder);
			} else {
				viewHolder = (UserViewHolder) rowView.getTag();
			}
			//设置数据
			HttpProtoHelper.loadPeople(imageloader, device.getSignatureFile(), viewHolder.item_img);
			
			viewHolder.item_name.setText(device.getNickName());
			
			// The button shows as followed only when a user with a userId is stored and the row's
			// isat is "1". Every other case shows the unfollowed style.
			if(userInfo!=null&&userInfo.getUserId()!=null&&device.getIsat()!=null&&device.getIsat().equals("1")){
				PublicUtil.setFollowBtn(true,colorred,colorgray,viewHolder.item_btn,getString(R.string.followselect));
			}else{
				PublicUtil.setFollowBtn(false,colorred,colorgray,viewHolder.item_btn,getString(R.string.followcancle));
			}
			// The follow button is hidden on the row of the logged-in user.
			if(userInfo!=null&&userInfo.getUserId()!=null&&userInfo.getUserId().equals(device.getUserId())){
				viewHolder.item_btn.setVisibility(View.GONE);
			}else{
				viewHolder.item_btn.setVisibility(View.VISIBLE);
			}
			viewHolder.item_fs.setText(getString(R.string.ranking_fs)+device.getCt());
			viewHolder.item_gz.setText(getString(R.string.ranking_gz)+device.getGz());
			//关注
			viewHolder.item_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Following needs a stored id and userTag 1. Otherwise the login screen opens
					// and this screen finishes.
					if(userInfo!=null&&userInfo.getId()!=null&&userInfo.getUserTag()==1){
						// The button's tag picks the action: "add" follows, anything else
						// unfollows. The row's user goes along so the result updates that entry,
						// even after a reload.
						if(v.getTag().equals("add")){
							showProgress(R.string.loading_text2);
					 		new AddFollowTask().execute(position,device.getUserId(),device);
						}else{
							showProgress(R.string.loading_text2);
					 		new DeleteFollowTask().execute(position,device.getUserId(),device);
						}
					}else{
						Intent intent=new Intent();
						intent.setClass(RankingActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}
			});
			// A tap on the row opens that user's profile with this UserInfo object as the extra.
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the avatar bitmap on the shared UserInfo before it is put in the
					// intent.
					device.setAvaterBit(null);
					Intent intent=new Intent();
					intent.putExtra("userinfo", device);
					intent.setClass(RankingActivity.this,UserMsgActivity.class);
					startActivity(intent);
				}
			});
			return rowView;
		}
	}
	
	/**
	 * Expects its arguments in this order: the row position as an Integer, the target user id, and
	 * the row's UserInfo. onPostExecute changes that UserInfo object directly.
	 */
	private class AddFollowTask extends AsyncTask<Object, Void, String> {
		private String resultStr="";
		private String urlStr="";
		private int postion=0;
		private UserInfo user;
		@Override
		protected String doInBackground(Object... arg) {
			postion=(Integer)arg[0];
			user=(UserInfo)arg[2];
			try {
				// The request runs on the background thread. atType is always 1 here.
				urlStr=Constants.URL_USER_ADDFOLLOW+"&atUser="+userInfo.getId()+"&atMId="+arg[1]+"&atType="+1;
				resultStr=HttpUtil.getRequest(urlStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultStr;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json=new JSONObject(result);
				String  respAttributes=json.getString("attributes");
				JSONObject jsonAttr=new JSONObject(respAttributes);
				String respCode=jsonAttr.getString("returnCode");
				if(respCode.contains("200")){
					DialogUtil.showToast(RankingActivity.this, "关注成功");
					// Flags for other screens to reload after a follow succeeds.
					Constants.mainrefresh=true;
					Constants.userrefresh=true;
					user.setIsat("1");
					// The fan count changes locally only in newstar mode. For example, "7" becomes
					// "8", and a null or empty count becomes "1".
					if(type.equals("newstar")){
						int fs=0;
						if(user.getCt()!=null&&!user.getCt().equals("")){
							fs=Integer.parseInt(user.getCt());
						}
						fs++;
						user.setCt(fs+"");
					}
					// user is the object held in listArray, so a notify redraws its row with the
					// new state.
					list_Adapter.notifyDataSetChanged();
				}else{
					DialogUtil.showToast(RankingActivity.this, "关注失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(RankingActivity.this, getString(R.string.error405));
            }
			dismissProgress();
		}
	}
	
	/**
	 * Mirror of AddFollowTask against the unfollow URL, with the same argument order and the same
	 * reply parsing.
	 */
	private class DeleteFollowTask extends AsyncTask<Object, Void, String> {
		private String resultStr="";
		private String urlStr="";
		private int postion=0;
		private UserInfo user;
		@Override
		protected String doInBackground(Object... arg) {
			postion=(Integer)arg[0];
			user=(UserInfo)arg[2];
			try {
				urlStr=Constants.URL_USER_DELETEFOLLOW+"&atUser="+userInfo.getId()+"&atMId="+arg[1]+"&atType="+1;
				resultStr=HttpUtil.getRequest(urlStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultStr;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json=new JSONObject(result);
				String  respAttributes=json.getString("attributes");
				JSONObject jsonAttr=new JSONObject(respAttributes);
				String respCode=jsonAttr.getString("returnCode");
				if(respCode.contains("200")){
					DialogUtil.showToast(RankingActivity.this, "取消关注成功");
					Constants.mainrefresh=true;
					Constants.userrefresh=true;
					user.setIsat("0");
					if(type.equals("newstar")){
						int fs=0;
						if(user.getCt()!=null&&!user.getCt().equals("")){
							fs=Integer.parseInt(user.getCt());
						}
						// The count never goes below zero: "0" stays "0" and "5" becomes "4".
						if(fs>0){
							fs--;
						}
						user.setCt(fs+"");
					}
					list_Adapter.notifyDataSetChanged();
				}else{
					DialogUtil.showToast(RankingActivity.this, "取消关注失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(RankingActivity.this, getString(R.string.error405));
            }
			dismissProgress();
		}
	}
	
	/**
	 * Child views of one person row, cached in the row's tag by list_pop_record.
	 */
	class UserViewHolder
	{
		NetworkImageView item_img;
		Button item_btn;
		TextView item_name;
		TextView item_fs;
		TextView item_gz;
	}
	
	class ViewHolder
	{
		ImageView main_img;
		ImageView main_bg;
	}
	
	
	
	/**
	 * One dialog per activity. It is created on first use and reused by later showProgress calls.
	 */
	protected CustomProgressDialog mProgressDialog;

	protected void createProgress() {
		createProgress(false);
	}

	/**
	 * A type 1 dialog. Back cancels it only when canBack is true, and a touch outside always
	 * cancels it.
	 */
	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * A type 2 dialog. A touch outside does not cancel it, and canBack is not applied.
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
	 * Dismisses any showing dialog, then reuses the existing one. The type only matters when no
	 * dialog exists yet, so the first call decides the dialog's behavior for the rest of the
	 * activity.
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
		// An empty resource string shows nothing. Otherwise the message is set, and the dialog
		// shows only while isStop is false.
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
	 * Does nothing until a dialog exists, that is, before the first showProgress or createProgress
	 * call.
	 */
	protected void setProgressShowCallback(Runnable r) {
		if (mProgressDialog != null) {
			mProgressDialog.setShowTask(r);

		}
	}

	/**
	 * Same rule as the show callback: it has no effect before the dialog is created.
	 */
	protected void setProgressDismissCallback(Runnable r) {
		if (mProgressDialog != null) {
			mProgressDialog.setDismissTask(r);

		}
	}

	/**
	 * True only while the dialog exists and is showing.
	 */
	public boolean isshow() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * When true, showProgress sets the message but does not show the dialog.
	 */
	private boolean isStop = false;
	
}
