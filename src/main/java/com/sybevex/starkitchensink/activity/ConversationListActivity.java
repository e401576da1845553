/*
 * Shows the signed-in user's conversations in a paged pull-to-refresh list and opens
 * MessageActivity for a tapped entry. onCreate reads the launch "type" extra and binds the views.
 * Each onResume and each pull-down resets paging and sends two requests: a GET whose answer writes
 * flag strings and a new "letterdate" into the "upapp" preferences, and a POST for a page of
 * conversations that replaces or extends mDataList. Pull-up asks for the next page only after a
 * full page, and a failed page request rolls the page index back. Back navigation goes to
 * TableHostActivity when the launch type was "push".
 */
package com.sybevex.starkitchensink.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.adapter.ConversationAdapter;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.vo.ConversationRep;
import com.sybevex.starkitchensink.vo.MessageInfo;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.sybevex.starkitchensink.volley.VolleyFactory;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationListActivity extends BaseActivity implements
		View.OnClickListener{

	private PullToRefreshListView mConversationList;
	private ConversationAdapter mConversationAdapter;
	private List<MessageInfo> mDataList;
	private SimpleDateFormat mFormatter = new SimpleDateFormat(
                                          "yyyy-MM-dd HH:mm:ss");
	private ImageButton backbtn = null;
	private TextView titletv = null;
	private int pageNum=15;// 每页加载几条数据
	private int pageIndex = 1;// 页码,从第一页开始加载
	/**
	 * Set to mDataList.size() after each successful page; it decides both the empty view and
	 * whether pull-up may ask for another page.
	 */
	private int pageCont = 0;// 已加载的条数
	private int getTag = 0;// 上拉加载的次数
	/**
	 * Sent unchanged as createDt in every list request; nothing here reassigns it.
	 */
	private String time = "2015-05-30 23:32:45";// 时间
	/**
	 * Stays empty unless the launch intent carries a "type" extra; only the value "push" changes
	 * back navigation.
	 */
	private String type ="";
	private LinearLayout listnocontent;

	private UserInfo mUserInfo;
	/**
	 * Static and assigned in onCreate; getUserUploadData and getListData read it, so they must run
	 * after onCreate.
	 */
	private static SharedPreferences upappPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation_layout);
		upappPreferences = getSharedPreferences("upapp",Context.MODE_PRIVATE);
		mUserInfo = PersistHelper.readUserInfo(this);
		mDataList = new ArrayList<MessageInfo>();
		Intent intent = getIntent();
		// Checks that extras exist before reading them, since getExtras() returns null when the
		// intent carries none.
		if(intent.getExtras()!=null&&intent.getExtras().getString("type")!=null){
			type = intent.getExtras().getString("type");
		}
		setData();
	}

	private void setData() {
		initView();
	}

	@Override
	protected void onResume() {
		// initData runs before super.onResume and uses the views bound by initView in onCreate,
		// which always runs first.
		initData();
		super.onResume();
	}

	private void initData() {

		// Each load attaches a new adapter, so the old rows disappear until the first page
		// arrives.
		mConversationList.setAdapter(mConversationAdapter = new ConversationAdapter(this));
		// Resetting to page 1 makes requestSucceed replace the list instead of appending to it.
		pageIndex = 1;
    	pageNum = 15;
    	pageCont = 0;
    	getTag = 0;
    	getUserUploadData();//获取用户上传信息
    	getListData();
	}

	
	
public void getUserUploadData(){//获取用户上传信息
	
	// With no stored date, the current time is used, so the first call asks about changes from now
	// on.
	String letterdate = upappPreferences.getString("letterdate", "");
	if(letterdate==null||letterdate.equals("")){
		SimpleDateFormat   formatter   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
		Date   curDate = new Date(System.currentTimeMillis());//获取当前时间       
		letterdate   = formatter.format(curDate); 
	}
	// The date holds a space and colons, so it is URL-encoded before going into the query string;
	// this one-argument encode uses the platform default charset.
	letterdate = URLEncoder.encode(letterdate);
	
	String userUrl = "";
	// The URL is built only for users with tag 1; for any other tag userUrl stays empty.
	if(mUserInfo.getUserTag() == 1){
		userUrl = Constants.URL_USER_UPDATASTATE+"&createU="+mUserInfo.getId()+"&createDt="+letterdate;
	}
	
 
	MyApplication.client.get(userUrl, new AsyncHttpResponseHandler(){
      @Override
      public void onSuccess(String result) {
    	Log.e("devtag", "==="+result);
    	if (result == null || result.equals(""))
  		{
  			DialogUtil.showToast(ConversationListActivity.this, ConversationListActivity.this.getString(R.string.error405));
  		} else {
	        JSONObject json;
	        try {
	          json = new JSONObject(result);
	          if (json.has("attributes")) {
	            JSONObject jsonattr = json.getJSONObject("attributes");
	            // Flags are stored only when returnCode contains "200"; other codes leave the
	            // preferences unchanged.
	            if(jsonattr.getString("returnCode").contains("200")){
	            	SharedPreferences.Editor editor = upappPreferences.edit();
	            	if(jsonattr.has("isChat")){//消息
	            		int isChat = jsonattr.getInt("isChat");
	            		// A positive count stores "1"; zero leaves the stored value as it was,
	            		// because only getListData resets isChat to "0".
	            		if(isChat>0){
	            			editor.putString("isChat", "1");
	            		}
	            	}
	            	if(jsonattr.has("isMeet")){//会议
	            		int isMeet = jsonattr.getInt("isMeet");
	            		if(isMeet==1){
	            			editor.putString("isMeet", ""+isMeet);
	            		}
	            	}
	            	if(jsonattr.has("isBmMeet")){
	            		int isBmMeet = jsonattr.getInt("isBmMeet");
	            		if(isBmMeet==1){
	            			editor.putString("isBmMeet", ""+isBmMeet);
	            		}
	            	}
	            	// isPro, isEv, isCB and isNewMeet all write the same "isStar" key, so any one
	            	// of them equal to 1 sets it; none of them clears it.
	            	if(jsonattr.has("isPro")){
	            		int isPro = jsonattr.getInt("isPro");
	            		if(isPro==1){
	            			editor.putString("isStar", ""+isPro);
	            		}
	            	}
	            	if(jsonattr.has("isEv")){
	            		int isEv = jsonattr.getInt("isEv");
	            		if(isEv==1){
	            			editor.putString("isStar", ""+isEv);
	            		}
	            	}
	            	if(jsonattr.has("isCB")){
	            		int isCB = jsonattr.getInt("isCB");
	            		if(isCB==1){
	            			editor.putString("isStar", ""+isCB);
	            		}
	            	}
	            	if(jsonattr.has("isNewMeet")){//新会议
	            		int isNewMeet = jsonattr.getInt("isNewMeet");
	            		if(isNewMeet==1){
	            			editor.putString("isStar", ""+isNewMeet);
	            		}
	            	}
	            	// The server's nowDate becomes the next letterdate, so the following call asks
	            	// only about changes since this reply.
	            	if(jsonattr.has("nowDate")){
	            		editor.putString("letterdate", jsonattr.getString("nowDate"));
	            	}
	            	// All puts are written together in one commit.
	            	editor.commit();
	            }
	          }
	        } catch (JSONException e1) {
	          e1.printStackTrace();
	        }
  		}
      }
      
      @Override
		public void onFailure(Throwable error, String content) {
    	  super.onFailure(error, content);
		}
       });
}

	

	private void getListData() {

		Map<String, String> mParams =new HashMap<String, String>();
		
		mParams.put("page", pageIndex+"");
	 	mParams.put("rows", pageNum+"");
	 	mParams.put("cTo", mUserInfo.getId());
	 	mParams.put("createDt", time);
	 	
	 	// This reset is committed before the GET reply arrives on the main thread, so a positive
	 	// isChat in that reply can set the flag back to "1" afterwards.
	 	SharedPreferences.Editor editor = upappPreferences.edit();
		editor.putString("isChat", "0");
		editor.commit();
	 		
	 	
	 	VolleyFactory.instance().post(this, Constants.URL_CONVERSAION_LIST, mParams, ConversationRep.class,
				new VolleyFactory.BaseRequest<ConversationRep>() {
					@Override
					public void requestFailed(int resultCode) {
						requestFailed();
					}

					@Override
					public void requestSucceed(ConversationRep object) {
						// Page 1 takes the server list as it is; later pages append to it. For
						// example, 15 rows on page 1 and 7 on page 2 give pageCont 22.
						if (pageIndex == 1) {
							mDataList =object.getAttributes().getList();
							
						} else {
							mDataList.addAll(object.getAttributes().getList());
						}
						pageCont = mDataList.size();
						mConversationAdapter.setDataList(mDataList);
						
						object.getAttributes().getList();
						
						// An empty result shows the placeholder and hides the list; otherwise the
						// reverse.
						if (pageCont == 0) {
							listnocontent.setVisibility(View.VISIBLE);
							mConversationList.setVisibility(View.GONE);
						} else {
							listnocontent.setVisibility(View.GONE);
							mConversationList.setVisibility(View.VISIBLE);
						}
						mConversationList.onRefreshComplete();
					}

					@Override
					public void requestFailed() {
						// Rolling back pageIndex and getTag after a failed later page makes the
						// next pull-up ask for the same page again.
						if (pageIndex > 1) {
							pageIndex--;
							getTag--;
						}
						mConversationList.onRefreshComplete();
						if (pageCont == 0) {
							mConversationList.setVisibility(View.GONE);
						} else {
							mConversationList.setVisibility(View.VISIBLE);
						}
					}

				}, true);
	}
	private void initView() {
		
		backbtn = (ImageButton)findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		titletv = (TextView)findViewById(R.id.titletv);
		mConversationList = (PullToRefreshListView) findViewById(R.id.lv_conversation);
		listnocontent = (LinearLayout) findViewById(R.id.listnocontent);
		listnocontent.setVisibility(View.GONE);
		titletv.setText(getString(R.string.user_str14));
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(this);
		mConversationList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}

			// Asks for another page only when pageCont is a multiple of pageNum. For example, 30 %
			// 15 == 0 asks for page 3, while 22 % 15 == 7 stops paging. Because 0 % 15 == 0, an
			// empty list still requests page 2.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// 只有上一页加载满时才继续加载下一页
				if (pageCont % pageNum == 0) {
					getTag++;
					pageIndex++;
					getListData();
				}
				else
					mConversationList.onRefreshComplete();
			}
		});	
		mConversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The click position is used directly as the index into mDataList, and that
				// entry's id goes to MessageActivity as "extra_target".
				intent.putExtra("extra_target", mDataList.get(position).getId());
				intent.setClass(ConversationListActivity.this, MessageActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch(id){
		case R.id.leftbtn:
			// When launched with type "push", the tab host is opened with the same extra before
			// this screen closes; otherwise the screen only closes.
			if(type!=null&&type.equals("push")){
				Intent intent=new Intent();
				intent.putExtra("type", "push");
				intent.setClass(ConversationListActivity.this,TableHostActivity.class);
				startActivity(intent);
				finish();
			}else{
				finish();
			}
			break;
		default:
			break;
		}
	}

	/*** 重写返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat count must be 0, so holding the key down does not run the navigation more
		// than once; returning true consumes the event.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if(type!=null&&type.equals("push")){
			Intent intent=new Intent();
			intent.putExtra("type", "push");
			intent.setClass(ConversationListActivity.this,TableHostActivity.class);
			startActivity(intent);
			finish();
			}else{
				finish();
			}

			return true;// 已经处理了该操作，不在继续做其他的处理了
		}
		// All other keys, and repeated back presses, go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
