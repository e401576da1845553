/*
 * Shows a paged message conversation between the signed-in user and a partner whose id comes from
 * the launching intent. Pages are fetched from a server list endpoint into a pull-to-refresh list.
 * Every resume and every pull-down builds a new adapter and restarts from page 1. Pull-up asks for
 * the next page only while the loaded count is a whole multiple of the page size. A block flag
 * stored from each response gates both the send button and item taps, which otherwise open the
 * send screen for the same partner.
 */
package com.sybevex.starkitchensink.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.adapter.MessageAdapter;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.vo.ConversationRep;
import com.sybevex.starkitchensink.vo.MessageInfo;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.sybevex.starkitchensink.volley.VolleyFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息界面
 * 
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener,
		MessageAdapter.MessageCallBack {

	/**
	 * Intent key for the partner's id, which is sent as cFrom. Lines opening the send screen
	 * repeat the same literal key.
	 */
	public static final String EXTRA_MESSAGE_TARGET = "extra_target";

	private SimpleDateFormat mFormatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private MessageAdapter mConversationAdapter;
	private PullToRefreshListView mMessageList;
	private ImageView mSendMsgBtn;

	private UserInfo mUserInfo;
	private String mTarget;
	private ImageButton backbtn = null;
	private TextView titletv = null;
	private int pageNum = 15;
	private int pageIndex = 1;
	/**
	 * Number of messages held after the latest successful response; pull-up uses it to decide
	 * whether another page may exist.
	 */
	private int pageCont = 0;
	private int getTag = 0;// 请求次数的标志

	/**
	 * Sent as createDt with every request and never changed in this class.
	 */
	private String time = "2015-05-30 23:32:45";

	private List<MessageInfo> mDataList;// 数据

	/**
	 * 1 blocks sending. It stays 0 until the first response arrives, so sending is allowed before
	 * then.
	 */
	private int isheblack = 0;// 是否加黑

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_layout);

		mUserInfo = PersistHelper.readUserInfo(this);
		mTarget = getIntent().getStringExtra(EXTRA_MESSAGE_TARGET);
		setData();
	}

	private void setData() {
		mDataList = new ArrayList<MessageInfo>();
		initView();
	}

	@Override
	protected void onResume() {
		// Reloading here means that returning from the send screen refetches page 1 and shows the
		// new message.
		initData();
		super.onResume();
	}

	private void initData() {
		mConversationAdapter = new MessageAdapter(this);
		mMessageList.setAdapter(mConversationAdapter);
		mConversationAdapter.setMessageCallBack(this);
		pageIndex = 1;
		pageNum = 15;
		pageCont = 0;
		getTag = 0;
		getListData();
	}

	/**
	 * Request parameters come from the current paging fields. The partner is the sender and the
	 * signed-in user the receiver.
	 */
	private void getListData() {

		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("page", String.valueOf(pageIndex));
		mParams.put("rows", String.valueOf(pageNum));
		mParams.put("cFrom", mTarget);
		mParams.put("cTo", mUserInfo.getUserId());
		mParams.put("createDt", time);

		VolleyFactory.instance().post(this, Constants.URL_MESSAGE_LIST,
				mParams, ConversationRep.class,
				new VolleyFactory.BaseRequest<ConversationRep>() {

					@Override
					public void requestSucceed(ConversationRep conversation) {
						isheblack = conversation.getAttributes().getIsheblack();

						// Page 1 replaces the held list, and later pages append to it. For
						// example, 15 messages on page 1 give pageCont 15, and 7 more on page 2
						// give 22.
						if (pageIndex == 1) {
							mDataList = conversation.getAttributes().getList();
						} else {
							mDataList.addAll(conversation.getAttributes()
									.getList());
						}

						pageCont = mDataList.size();
						mConversationAdapter.setDataList(mDataList);
						conversation.getAttributes().getList();
						mMessageList.onRefreshComplete();
					}

					public void requestFailed() {

						// The refresh indicator is ended on failure too, so the list is not left
						// in its loading state, and the page is stepped back so it is asked for
						// again.
						pageIndex = pageIndex - 1;
						getTag = getTag - 1;
						mMessageList.onRefreshComplete();
					}

					@Override
					public void requestFailed(int resultCode) {
						requestFailed();
					}

				}, true);
	}

	private void initView() {
		backbtn = (ImageButton) findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);

		titletv = (TextView) findViewById(R.id.titletv);
		mMessageList = (PullToRefreshListView) findViewById(R.id.lv_msg);
		mSendMsgBtn = (ImageView) findViewById(R.id.btn_send_msg);

		titletv.setText(getString(R.string.user_str14));
		backbtn.setVisibility(View.VISIBLE);

		backbtn.setOnClickListener(MessageActivity.this);
		mSendMsgBtn.setOnClickListener(this);

		mMessageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Tapping a message does the same as the send button, including the block check.
				if (isheblack == 1) {
					DialogUtil.showToast(
							MessageActivity.this,
							getString(R.string.blackaler));
					return;
				}

				Intent intent = new Intent();
				intent.setClass(MessageActivity.this, SendMsgActivity.class);
				intent.putExtra("extra_target", mTarget);
				startActivity(intent);

			}
		});

		mMessageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				initData();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With 15 rows per page: pageCont 15 gives 15 % 15 == 0, so page 2 is requested.
				// pageCont 22 gives 7, so the refresh just ends. An empty first page (0) still
				// passes the check and requests page 2.
				if (pageCont % pageNum == 0) {
					// getTag and pageIndex are advanced before the request; requestFailed steps
					// both back by one.
					getTag = getTag + 1;
					pageIndex = pageIndex + 1;
					getListData();
				} else {
					mMessageList.onRefreshComplete();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_msg:
			if (isheblack == 1) {
				DialogUtil.showToast(MessageActivity.this,
						getString(R.string.blackaler));
				return;
			}

			Intent intent = new Intent();
			intent.setClass(this, SendMsgActivity.class);
			intent.putExtra("extra_target", mTarget);
			startActivity(intent);
			break;
		case R.id.leftbtn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPortraitClick(String userId) {
		// Only the id is filled in before the UserInfo is passed as the "userinfo" extra.
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(userId);

		Intent intent = new Intent();
		intent.putExtra("userinfo", userInfo);
		intent.setClass(this, UserMsgActivity.class);
		startActivity(intent);
	}

}
