/*
 * Shows a paged list of interest circles from the server and lets the user search one circle by
 * name, or create a new one named after the search text. onCreate calls setData, which wires the
 * views and listeners and then loads page one through initData and getStarData. Pulling up loads
 * further pages using the shared counters pageTag, pageNum, pageCont and getTag. A search from the
 * keyboard, the search button or searchlv calls getSearchData, which replaces the contents of
 * listArray with at most one result; when nothing matches, nobtn creates the circle through
 * getAddCropsData. The loaders and the list_record adapter share listArray, and searchflag tells
 * the clear button whether the paged list must be reloaded.
 */
package com.sybevex.starkitchensink.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.HttpUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.vo.StarInfo;
import com.sybevex.starkitchensink.vo.UserInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 搜索兴趣圈
 */
public class SearchCorpsActivity extends BaseActivity {
	private TextView searchbtn;
	private EditText searchet;
	private UserInfo userInfo;
	private LayoutInflater myInflater;
	private ImageButton backbtn;
	private TextView titletv;
	private String searchString = "";
	private PullToRefreshListView search_list;
	private LinearLayout listnocontent = null;
	private List<StarInfo> listArray = null;
	/**
	 * Rows requested per page; with 15, the pull-up check in initListener treats a total that is a
	 * multiple of 15 as "maybe more".
	 */
	private int pageNum = 15;
	/**
	 * Next page number to request; it starts at 1 and getStarData advances it only when a page
	 * comes back non-empty.
	 */
	private int pageTag = 1;
	/**
	 * Total rows received so far; after a search it is set to the size of the single-result list.
	 */
	private int pageCont = 0;
	/**
	 * Counts non-empty loads: 0 means nothing loaded yet (an empty reply shows the empty view),
	 * and 1 means the first page just arrived, so a new adapter must be created.
	 */
	private int getTag = 0;
	private int pause = 0;
	/**
	 * Base for the "still needed" count in getView; a circle with ct 12 shows 30 - 12 = 18.
	 */
	private int ctNum = 30;

	private list_record list_Adapter = null;
	private RelativeLayout mylayout = null;
	public static int deviceWidth;
	private Button nobtn;
	private RelativeLayout searchlv;
	private ImageView clearbtn;

	/**
	 * True after a search request is sent; afterTextChanged resets it on any edit, and the clear
	 * button reads it to decide whether to reload.
	 */
	public boolean searchflag = false;

	// 监听
	OnClickListener myClickListener = new OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.leftbtn:
				finish();
				break;
			case R.id.searchlv:
				// Trimming means whitespace-only input is rejected as empty.
				searchString = searchet.getText().toString().trim();

				if (searchString == null || searchString.equals("")) {
					DialogUtil.showToast2(SearchCorpsActivity.this, "搜索不能为空");
					return;
				}

				// The request is sent only when HttpUtil.ishaveface accepts the text; otherwise a
				// toast with R.string.noface is shown and nothing is loaded.
				if (HttpUtil.ishaveface(searchString)) {
					searchflag = true;
					showProgress(R.string.loading_text);
					getSearchData();
				} else {
					DialogUtil.showToast2(SearchCorpsActivity.this,
							getString(R.string.noface));
				}
				break;
			case R.id.searchbtn:
				searchString = searchet.getText().toString().trim();
				if (searchString == null || searchString.equals("")) {
					DialogUtil.showToast2(SearchCorpsActivity.this, "搜索不能为空");
					return;
				}
				if (HttpUtil.ishaveface(searchString)) {
					// The search button, the keyboard search action and tapping searchlv all set
					// searchflag.
					searchflag = true;
					showProgress(R.string.loading_text);
					getSearchData();
				} else {
					DialogUtil.showToast2(SearchCorpsActivity.this,
							getString(R.string.noface));
				}
				break;
			case R.id.clearbtn:
				// Hides the keyboard before resetting the screen.
				if (getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				listnocontent.setVisibility(View.GONE);
				clearbtn.setVisibility(View.INVISIBLE);
				searchlv.setVisibility(View.GONE);
				Log.e("devlog", "====" + searchflag);
				// After a search, listArray holds only the search hit, so page one is reloaded;
				// otherwise the paged rows are still there and the list only needs to be shown
				// again over the empty view.
				if (searchflag) {
					initData();
				} else {
					search_list.setVisibility(View.VISIBLE);
				}
				searchet.setText("");
				break;
			case R.id.nobtn:
				// Creating a circle needs a logged-in user, because getAddCropsData builds its URL
				// only for one; otherwise the user is sent to LoginActivity and this screen
				// closes.
				if (userInfo != null && userInfo.getId() != null
						&& !userInfo.getId().equals("")) {
					showProgress(R.string.loading_text);
					getAddCropsData();
				} else {
					Intent myintent = new Intent();
					myintent.setClass(SearchCorpsActivity.this,
							LoginActivity.class);
					startActivity(myintent);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchcorps);
		setData();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();

	}

	/**
	 * Adapter over the list it is given. It keeps that list reference, so adds and clears on the
	 * same list appear after notifyDataSetChanged.
	 */
	public class list_record extends BaseAdapter {
		private List<StarInfo> list;
		private LayoutInflater myInflater;

		public list_record(List<StarInfo> liste, LayoutInflater mInflater) {
			list = liste;
			myInflater = mInflater;
		}

		public int getCount() {
			return list.size();
		}

		/**
		 * getItem and getItemId are not used for selection; each row sets its own click listener
		 * in getView.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView with its ViewHolder tag. Each branch sets the visibility of every
		 * child view, because a recycled row keeps the visibility left by the row it last showed.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			final ViewHolder viewHolder;

			final StarInfo device = list.get(position);
			if (row == null) {
				row = myInflater.inflate(R.layout.list_star_item, null);

				viewHolder = new ViewHolder();
				viewHolder.item_img = (ImageView) row
						.findViewById(R.id.item_img);
				viewHolder.item_circle = (ImageView) row
						.findViewById(R.id.item_circle);
				viewHolder.fanslv = (LinearLayout) row
						.findViewById(R.id.fanslv);
				viewHolder.item_name = (TextView) row
						.findViewById(R.id.item_name);
				viewHolder.item_name2 = (TextView) row
						.findViewById(R.id.item_name2);
				viewHolder.item_content = (TextView) row
						.findViewById(R.id.item_content);
				viewHolder.item_content2 = (TextView) row
						.findViewById(R.id.item_content2);
				row.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) row.getTag();
			}
			// se_type为2或人数超过29时显示头像和人数，否则显示还差多少人
			if ((device.getSe_type() != null && device.getSe_type().equals("2"))
						|| (device.getCt() != null && !device.getCt().equals("")
								&& Integer.parseInt(device.getCt()) > 29)) {
				HttpProtoHelper.loadImage(1,
						device.getImage(), viewHolder.item_img);
					viewHolder.item_name.setText(device.getSe_name()
							+ getString(R.string.citywillstr5));
					if (device.getCt() != null && !device.getCt().equals("")) {
						viewHolder.item_content.setText(device.getCt()
								+ getString(R.string.addcorps_str12));
					} else {
						viewHolder.item_content.setText("0"
								+ getString(R.string.addcorps_str12));
					}
					viewHolder.item_content2.setVisibility(View.GONE);
					viewHolder.item_name2.setVisibility(View.GONE);
					viewHolder.fanslv.setVisibility(View.VISIBLE);
					viewHolder.item_img.setVisibility(View.VISIBLE);
					viewHolder.item_circle.setVisibility(View.VISIBLE);
			}else {
					viewHolder.item_circle.setVisibility(View.GONE);
					viewHolder.item_img.setVisibility(View.GONE);
					viewHolder.fanslv.setVisibility(View.GONE);
					viewHolder.item_name2.setVisibility(View.VISIBLE);
					viewHolder.item_content2.setVisibility(View.VISIBLE);
					viewHolder.item_name2.setText(device.getSe_name());
					int ctnum = 0;
					if (device.getCt() != null && !device.getCt().equals("")) {
						ctnum = ctNum - Integer.parseInt(device.getCt());
					} else {
						ctnum = ctNum;
					}
					viewHolder.item_content2.setText(getString(R.string.addcorps_str13)
							+ ctnum + getString(R.string.addcorps_str14));
				}   
			
			//点击跳转
			if((device.getSe_type() != null && device.getSe_type().equals("2"))
					|| (device.getCt() != null && !device.getCt().equals("")
							&& Integer.parseInt(device.getCt()) > 29)) {
				row.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {  	
						Intent intent = new Intent();
						// 传入兴趣圈数据
						intent.putExtra("starid", device.getId());
						// 执行对应转场
						intent.setClass(SearchCorpsActivity.this,
								StarCorpsActivity.class);
						startActivity(intent);
						finish();
					}
				});
				
			}else {
				row.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {  	
					
							Intent intent = new Intent();
							// 传入兴趣圈数据
							intent.putExtra("star", device);
							// 执行对应转场
							intent.setClass(SearchCorpsActivity.this,
									AddCorpsActivity.class);
							startActivity(intent);
							finish();
					}
				});
				
			 }
			return row;
		}
	}

	/**
	 * Caches a row's child views so that getView skips findViewById on recycled rows.
	 */
	class ViewHolder {

		ImageView item_img, item_circle;

		LinearLayout fanslv;
		TextView item_name, item_content;
		TextView item_name2, item_content2;

	}

	// 设置公共数据
	public void setData() {
		myInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		deviceWidth = getResources().getDisplayMetrics().widthPixels;
		userInfo = PersistHelper.readUserInfo(SearchCorpsActivity.this);

		listArray = new ArrayList<StarInfo>();

		// 隐藏键盘
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// 执行方法
		initParams();
		initView();
		initListener();
		initData();
	}

	public void initParams() {
	}

	/**
	 * searchlv starts hidden; EditChangedListener shows it once there is text.
	 */
	public void initView() {
		// titlebar返回按钮ID 返回按钮右侧图标 取得标题
		backbtn = (ImageButton) findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);

		titletv = (TextView) findViewById(R.id.titletv);

		// 显示返回按钮
		backbtn.setVisibility(View.VISIBLE);
		// 设置标题
		titletv.setText(R.string.addcorps_str8);

		searchlv = (RelativeLayout) findViewById(R.id.searchlv);
		searchlv.setVisibility(View.GONE);
		// 取得列表ID
		search_list = (PullToRefreshListView) findViewById(R.id.search_list);
		// 清除编辑框内容
		clearbtn = (ImageView) findViewById(R.id.clearbtn);
		// 取得编辑框
		searchet = (EditText) findViewById(R.id.edit_search);
		searchet.setText("");

		nobtn = (Button) findViewById(R.id.nobtn);

		// 搜索无内容
		listnocontent = (LinearLayout) findViewById(R.id.listnocontent);
		listnocontent.setVisibility(View.GONE);

		// 搜索按钮
		searchbtn = (TextView) findViewById(R.id.searchbtn);

		mylayout = (RelativeLayout) findViewById(R.id.searchrl);

		// 设置按钮 监听器
		searchlv.setOnClickListener(myClickListener);
		searchbtn.setOnClickListener(myClickListener);

	}

	/**
	 * Resets paging to page one with a fresh empty list, so getStarData appends from zero and,
	 * with getTag at 0, binds a new adapter to the new list.
	 */
	public void initData() {
		pageNum = 15;
		pageTag = 1;
		pageCont = 0;
		getTag = 0;

		listArray = new ArrayList<StarInfo>();
		listArray.clear();

		showProgress(R.string.loading_text);
		getStarData();
	}

	/**
	 * The clear button starts hidden and appears through EditChangedListener.
	 */
	public void initListener() {
		// 设置按钮 监听器
		backbtn.setOnClickListener(myClickListener);
		clearbtn.setOnClickListener(myClickListener);
		clearbtn.setVisibility(View.GONE);
		nobtn.setOnClickListener(myClickListener);

		searchet.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Returning true for the search action, even on empty input, marks the key as
				// handled.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchString = searchet.getText().toString().trim();

					if (searchString == null || searchString.equals("")) {
						DialogUtil.showToast2(SearchCorpsActivity.this,
								"搜索不能为空");
						return true;
					}
					if (HttpUtil.ishaveface(searchString)) {
						searchflag = true;
						showProgress(R.string.loading_text);
						getSearchData();
					} else {
						DialogUtil.showToast2(SearchCorpsActivity.this,
								getString(R.string.noface));
					}
					handled = true;
				}
				return handled;
			}
		});

		// 为listview设置监听器
		search_list.setMode(Mode.PULL_UP_TO_REFRESH);
		search_list.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 刷新操作
				pageTag = 1;
				pageNum = 15;
				pageCont = 0;
				getTag = 0;

				listArray = new ArrayList<StarInfo>();
				listArray.clear();
				
				getStarData();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// If every page so far was full there may be more: 30 rows after two pages gives
				// 30 % 15 == 0, so the next page loads, while 37 gives 7 and shows "no more".
				// Raising getTag here keeps it above 1, so the reply updates the existing adapter
				// and an empty reply toasts instead of showing the empty view.
				if (pageCont % pageNum == 0) {
					getTag = getTag + 1;
					getStarData();
				} else {

					DialogUtil.showToast(SearchCorpsActivity.this,
							getString(R.string.nomore));
					search_list.onRefreshComplete();
				}
			}
		});
		searchet.addTextChangedListener(new EditChangedListener());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every edit clears searchflag and shows searchlv and clearbtn when temp has text, hiding them
	 * otherwise.
	 */
	class EditChangedListener implements TextWatcher {
		private CharSequence temp;
		

		private int editStart;
		private int editEnd;
		private final int charMaxNum = 10;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {   
				searchflag = false;
				if (temp.length() >0) {
					searchlv.setVisibility(View.VISIBLE);
					clearbtn.setVisibility(View.VISIBLE);
				} else {
					searchlv.setVisibility(View.GONE);
					clearbtn.setVisibility(View.GONE);
				}	
		}
	}

	/**
	 * Fetches one page and, for a logged-in user, adds createU. The reply must carry
	 * attributes.returnCode "200" and an attributes.list array of circles.
	 */
	public void getStarData() {
		// 分页取得兴趣圈列表
		String urlstr = "";
		if (userInfo != null && userInfo.getId() != null
				&& !userInfo.getId().equals("")) {

			urlstr = Constants.URL_STARLIST + "&page=" + pageTag + "&rows="
					+ pageNum + "&type=1&createU=" + userInfo.getId();
		} else {

			urlstr = Constants.URL_STARLIST + "&page=" + pageTag + "&rows="
					+ pageNum + "&type=1";
		}
		MyApplication.client.get(urlstr, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				if (response != null && !response.equals("")) {
					try {
						JSONObject json = new JSONObject(response);
						JSONObject jsonattr = json.getJSONObject("attributes");

						if (jsonattr.has("returnCode")
								&& jsonattr.getString("returnCode").equals(
										"200")) {

							if (jsonattr.has("list")) {
								JSONArray array = jsonattr.getJSONArray("list");
								if (array.length() > 0) {

									// The counters advance only on a non-empty page; a first page
									// of 15 rows gives getTag 1, pageTag 2 and pageCont 15.
									getTag = getTag + 1;
									pageTag = pageTag + 1;
									pageCont = pageCont + array.length();

									for (int i = 0; i < array.length(); i++) {
										StarInfo starInfo = new StarInfo();
										starInfo.jsonDecoder(array
												.getJSONObject(i));
										listArray.add(starInfo);
									}

									listnocontent.setVisibility(View.GONE);
									search_list.setVisibility(View.VISIBLE);
									// The first load binds a new adapter to the current listArray,
									// which initData may have replaced; later pages only notify.
									if (getTag == 1) {
										list_Adapter = new list_record(
												listArray, myInflater);
										search_list
												.setAdapter(list_Adapter);
									} else {
										list_Adapter.notifyDataSetChanged();
										search_list.onRefreshComplete();
									}
								} else {
									// An empty page on the first load shows the empty view; on a
									// later load it shows a "no more" toast and keeps the list.
									if (getTag == 0) {

										listnocontent.setVisibility(View.VISIBLE);
										search_list.setVisibility(View.GONE);
									} else {

										DialogUtil.showToast(
												SearchCorpsActivity.this,
												getString(R.string.nomore));
									}
								}
							} else {

								listnocontent.setVisibility(View.VISIBLE);
								search_list.setVisibility(View.GONE);
							}
						} else {
							listnocontent.setVisibility(View.VISIBLE);
							search_list.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listnocontent.setVisibility(View.VISIBLE);
						search_list.setVisibility(View.GONE);
					}
				} else {
					DialogUtil.showToast(SearchCorpsActivity.this,
							getString(R.string.error405));
				}
				// Every success path ends both the progress dialog and the pull-to-refresh
				// spinner; onFailure ends only the dialog.
				dismissProgress();
				
				search_list.onRefreshComplete();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				listnocontent.setVisibility(View.VISIBLE);
				search_list.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Looks up one circle by the encoded search text, adding createU for a logged-in user. The
	 * reply carries attributes.obj as a JSON string with id, image, se_name, isAt, num and an
	 * optional se_type.
	 */
	public void getSearchData() {
		// 按名称搜索兴趣圈
		String urlstr = "";
		if (userInfo != null && userInfo.getId() != null
				&& !userInfo.getId().equals("")) {
			urlstr = Constants.URL_SEARCH_CORPS + "&createU=" + userInfo.getId()
					+ "&seName=" + URLEncoder.encode(searchString);
		} else {
			urlstr = Constants.URL_SEARCH_CORPS + "&seName="
					+ URLEncoder.encode(searchString);
		}
		MyApplication.client.get(urlstr, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				if (response != null && !response.equals("")) {
					Log.e("devlog", "====" + response);
					try {
						JSONObject json = new JSONObject(response);
						JSONObject jsonattr = json.getJSONObject("attributes");

						if (jsonattr.has("returnCode")
								&& jsonattr.getString("returnCode").equals(
										"200")) {

							// This condition reduces to: obj is present and its string form is
							// neither "null" nor empty.
							if (jsonattr.has("obj")
									&& (!jsonattr.has("obj") || !jsonattr
											.getString("obj").equals("null"))
									&& (!jsonattr.has("obj") || !jsonattr
											.getString("obj").equals(""))) {

								JSONObject jsonobj = new JSONObject(
										jsonattr.getString("obj"));

								// Clearing makes the single hit replace the paged rows; pageCont
								// then becomes 1, so a later pull-up finds 1 % 15 != 0 and reports
								// "no more".
								listArray.clear();

								StarInfo starInfo = new StarInfo();
								starInfo.setId(jsonobj.getString("id"));
								starInfo.setImage(jsonobj.getString("image"));
								starInfo.setSe_name(jsonobj.getString("se_name"));
								starInfo.setIsat(jsonobj.getString("isAt"));
								starInfo.setCt(jsonobj.getString("num"));
								if (jsonobj.has("se_type")) {
									starInfo.setSe_type(jsonobj
											.getString("se_type"));
								}
								listArray.add(starInfo);
								pageCont = listArray.size();

								// If no page has been loaded yet, the adapter is created here;
								// otherwise the existing one is refreshed.
								if (list_Adapter == null) {
									list_Adapter = new list_record(
											listArray, myInflater);
									search_list.setAdapter(list_Adapter);
								} else {
									list_Adapter.notifyDataSetChanged();
								}
								listnocontent.setVisibility(View.GONE);
								search_list.setVisibility(View.VISIBLE);
							} else {

								// No match: the empty view appears, and nobtn offers to create a
								// circle, labelled addcorps_str11 + the quoted search text +
								// citywillstr5.
								listnocontent.setVisibility(View.VISIBLE);
								search_list.setVisibility(View.GONE);
								nobtn.setText(getString(R.string.addcorps_str11)
										+ "“" + searchString + "”"
										+ getString(R.string.citywillstr5));
							}
						} else {
							listnocontent.setVisibility(View.VISIBLE);
							search_list.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listnocontent.setVisibility(View.VISIBLE);
						search_list.setVisibility(View.GONE);
					}
				} else {
					DialogUtil.showToast(SearchCorpsActivity.this,
							getString(R.string.error405));
				}
				dismissProgress();
				search_list.onRefreshComplete();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				listnocontent.setVisibility(View.VISIBLE);
				search_list.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Asks the server to create a circle named searchString for the current user. The caller,
	 * nobtn, only gets here when userInfo has an id, which is the only case that builds urlstr.
	 */
	public void getAddCropsData() {
		// 以搜索内容新建兴趣圈
		String urlstr = "";
		if (userInfo != null && userInfo.getId() != null
				&& !userInfo.getId().equals("")) {
			urlstr = Constants.URL_ADD_CORPS + "&createU=" + userInfo.getId()
					+ "&seName=" + URLEncoder.encode(searchString);

		}
		MyApplication.client.get(urlstr, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				if (response != null && !response.equals("")) {
					try {
						JSONObject json = new JSONObject(response);
						JSONObject jsonattr = json.getJSONObject("attributes");

						if (jsonattr.has("returnCode")
								&& jsonattr.getString("returnCode").equals(
										"200")) {

							// The screen moves to AddCorpsActivity only when "obj" is present; any
							// other reply shows an error toast.
							if (jsonattr.has("obj")) {

								// se_type is not read here, so AddCorpsActivity receives the new
								// circle without it.
								JSONObject jsonobj = new JSONObject(
										jsonattr.getString("obj"));

								StarInfo starInfo = new StarInfo();
								starInfo.setId(jsonobj.getString("id"));
								starInfo.setImage(jsonobj.getString("image"));
								starInfo.setSe_name(jsonobj.getString("se_name"));
								starInfo.setIsat(jsonobj.getString("isAt"));
								starInfo.setCt(jsonobj.getString("num"));
								Intent intent = new Intent();
								// 传入兴趣圈数据
								intent.putExtra("star", starInfo);
								// 执行对应转场
								intent.setClass(SearchCorpsActivity.this,
										AddCorpsActivity.class);
								startActivity(intent);
								finish();

							} else {
								DialogUtil.showToast(SearchCorpsActivity.this,
										getString(R.string.error405));
							}
						} else {
							DialogUtil.showToast(SearchCorpsActivity.this,
									getString(R.string.error405));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						DialogUtil.showToast(SearchCorpsActivity.this,
								getString(R.string.error405));
					}
				} else {
					DialogUtil.showToast(SearchCorpsActivity.this,
							getString(R.string.error405));
				}
				// Also runs after finish() on the success path, so the dialog closes with the
				// screen.
				dismissProgress();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
			}
		});
	}

	/** 退出 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created lazily by showProgress and then reused for every later show.
	 */
	protected CustomProgressDialog mProgressDialog;

	private boolean isStop = false;

	protected void createProgress() {
		createProgress(false);
	}
	/**
	 * canBack controls whether the back key cancels the dialog; touching outside always cancels
	 * it.
	 */
	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(SearchCorpsActivity.this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}
	/**
	 * The dialog cannot be cancelled by touching outside it.
	 */
	protected void createAlasProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(SearchCorpsActivity.this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}
	protected void showProgress(int resId) {
		showProgress(1,resId,false);
	}
	protected void showAlasProgress(int resId) {
		showProgress(2,resId,false);
	}
	/**
	 * Dismisses first so that repeated calls never stack dialogs. The type only matters when no
	 * dialog exists yet: a showAlasProgress call after showProgress reuses the type-1 dialog. A
	 * resource string that ValidateHelper.isEmpty treats as empty shows nothing.
	 */
	protected void showProgress(int type,int resId,boolean canBack) {
		dismissProgress();
		if(mProgressDialog == null) {
			if(type == 1) {
				createProgress(canBack);
			}else {
				createAlasProgress(canBack);
			}
		}
		String toShow = getResources().getString(resId);
		if(!ValidateHelper.isEmpty(toShow)) {
			mProgressDialog.setShowMsg(toShow);
			if(!isStop) {
				mProgressDialog.show();
			}
		}
	}

	/**
	 * Does nothing when no dialog exists or it is hidden, so the loaders can call it on every
	 * path.
	 */
	protected void dismissProgress() {
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 打开遮罩层回调
	 * @param task
	 */
	protected void setProgressShowCallback(Runnable task) {
		if(mProgressDialog != null) {
			mProgressDialog.setShowTask(task);
		}
	}

	/**
	 * 关闭遮罩层回调
	 * @param task
	 */
	protected void setProgressDismissCallback(Runnable task) {
		if(mProgressDialog != null) {
			mProgressDialog.setDismissTask(task);
		}
	}
	// 遮罩层是否显示中
	public boolean isshow() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return true;
		}
		return false;
	}

}
