/*
 * An Android screen that shows one user's pictures in a paged pull-to-refresh grid, opens a
 * full-screen preview popup when a picture is tapped, and lets the user delete a picture when
 * userTag is 1. setData reads the screen size and the "userinfo" extra, initView wires the
 * listeners, and initData resets paging and calls getPictureData. getPictureData appends each
 * parsed page to imgArray, then either creates PictureAdapter or tells it the data changed. The
 * four paging counters are shared by the refresh handlers, the HTTP callbacks and the delete task,
 * and each of these resets or advances them. The progress-dialog helpers at the end reuse a single
 * CustomProgressDialog.
 */
package com.sybevex.starkitchensink.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.adapter.GridMenusAdapter;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.HttpUtil;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.BitmapCache;
import com.sybevex.starkitchensink.view.CustomProgressDialog;
import com.sybevex.starkitchensink.view.SelectPicPopupWindow;
import com.sybevex.starkitchensink.vo.ImgInfo;
import com.sybevex.starkitchensink.vo.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MorePictureActivity extends BaseActivity {
	
	private PictureAdapter pictureAdapter = null;
	private GridMenusAdapter list_menuspopAdapter = null;
	/**
	 * The adapter keeps this same list reference, so appending items and calling
	 * notifyDataSetChanged is enough to show them; a reset clears it in place.
	 */
	private ArrayList<ImgInfo> imgArray = null;
	private PullToRefreshGridView picturelist = null;
	
	private LayoutInflater myInflater ;
	private ImageButton backbtn;
	private TextView titletv;
	private LinearLayout listnocontent = null;
	private RelativeLayout loading;
	private Button wifibtn;
	
	/**
	 * Rows requested per page; 15 after every reset.
	 */
	private int picturepageNum = 15;
	/**
	 * Next page number to request; starts at 1 and advances only after a non-empty page arrives.
	 */
	private int picturepageTag = 1;
	/**
	 * Total items received since the last reset; the pull-up check compares it with the page size.
	 */
	private int picturepageCont = 0;
	/**
	 * Counts fetch attempts and non-empty pages since the last reset; zero means nothing has
	 * loaded yet, which decides between the empty view and a "no more" toast.
	 */
	private int picturegetTag = 0;

	private int pause = 0;	
	private UserInfo userInfo;
	
	protected CustomProgressDialog mProgressDialog;
	private boolean isStop = false;
	
	//界面大小处理
	public static int deviceWidth;
    /**
     * Static screen size in pixels, set in setData and used for the grid cell size and the preview
     * popup.
     */
    public static int deviceHeight;
    public  LinearLayout.LayoutParams relalpimg;
    
    public  SelectPicPopupWindow menuWindow;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usermsg_morepicture);
		pause = 0;
		setData();
	}
	
    
    @Override
	protected void onResume() {
		super.onResume();
			if(pause == 1){
				pause = 0;
				
			}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		pause = 1;
	}
	
	/**
	 * Must run after setContentView, because initView looks up views in that layout.
	 */
	public void setData(){
		pause = 0;
		picturepageNum = 15;
		picturepageTag = 1;
		picturepageCont = 0;
		picturegetTag = 0;
		
		deviceWidth = getResources().getDisplayMetrics().widthPixels;
		deviceHeight = getResources().getDisplayMetrics().heightPixels;
		
		
		Intent intent = getIntent();
		// getPictureData and the item click both read userInfo, so this screen expects the
		// "userinfo" extra; without it userInfo stays null.
		if(intent.getExtras() != null && intent.getExtras().get("userinfo") != null){
			userInfo = (UserInfo) intent.getExtras().get("userinfo");
			
		}
		// Cell size is 47/144 of the screen width by 42/144 of it; on a 1080 px wide screen this
		// is 352 x 315 in integer math.
		relalpimg = new LinearLayout.LayoutParams(deviceWidth*47/144, deviceWidth*42/144);
		relalpimg.gravity = Gravity.CENTER;
		// initView runs first because getPictureData's callbacks use picturelist, loading and
		// listnocontent.
		initView();
		initData();
		
	}
	
	public void initView(){
		backbtn = (ImageButton) findViewById(R.id.leftbtn);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		titletv = (TextView) findViewById(R.id.titletv);
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(myClickListener);
		titletv.setText(getString(R.string.user_picturue));
		picturelist = (PullToRefreshGridView)findViewById(R.id.picturelist);
		listnocontent = (LinearLayout)findViewById(R.id.listnocontent);
		listnocontent.setVisibility(View.GONE);
		loading = (RelativeLayout)findViewById(R.id.loading);
		wifibtn = (Button) findViewById(R.id.wifibtn);
		wifibtn.setOnClickListener(myClickListener);
		// Only pulling up at the grid's end is enabled, and that gesture calls onPullUpToRefresh.
		picturelist.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);    
    	picturelist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		    	
				
			}
		});                              
		picturelist.setOnRefreshListener(new OnRefreshListener2<GridView>(){ //刷新
			

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView){
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if(imgArray != null){
					imgArray.clear();
				}
				// Resets paging to page 1 so the next non-empty response creates a fresh adapter.
				picturepageTag = 1;
				picturepageNum = 15;
				picturepageCont = 0;
				picturegetTag = 0;
				showProgress(R.string.loading_text);
				getPictureData();
				
			}

		
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Another page is requested only when the total is a multiple of the page size,
				// meaning the last page may have been full. With 30 items, 30 % 15 == 0, so page 3
				// is requested; with 22 items the remainder is 7, so the user gets a toast. With 0
				// items the check also passes.
				if(picturepageCont%picturepageNum==0){
					// This is incremented before the request, so a failed pull-up still leaves the
					// count nonzero and the empty view is not shown.
					picturegetTag = picturegetTag + 1;
					
					getPictureData();
					
				}else{
					DialogUtil.showToast(MorePictureActivity.this, getString(R.string.nomore));
					picturelist.onRefreshComplete();
				}	
			}
			
			
		});
		picturelist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// A new popup is built for every tap, sized to the screen, and anchored at the top
				// of the usermsglv view.
				menuWindow = new SelectPicPopupWindow(deviceWidth,deviceHeight,1,0,MorePictureActivity.this);
				//显示窗口
				menuWindow.showAtLocation((View) MorePictureActivity.this.findViewById(R.id.usermsglv),
						Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
				// position indexes imgArray directly, because the adapter shows that list in the
				// same order.
				showToastImgView(menuWindow.bigimage, imgArray.get(position));
				menuWindow.backbtn.setOnClickListener(new OnClickListener(){//关闭窗口

					@Override
					public void onClick(View v) {
						menuWindow.dismiss();
						
					}});
				// Delete is wired only when userTag is 1; for every other tag the delete button is
				// hidden.
				if(userInfo.getUserTag()==1) {//私人空间调用

					
					menuWindow.deletebtn.setOnClickListener(new OnClickListener(){//删除图片

						@Override
						public void onClick(View v) {
							// The returned list holds the dialog at index 0, the cancel view at 1
							// and the confirm view at 2, as used below.
							final List<Object>list = DialogUtil.showTwoButtonDialog(MorePictureActivity.this, R.string.userdeletetitle,R.string.cancle,R.string.sure);//删除确定
							

							((View)list.get(1)).setOnClickListener(//取消
									new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											((AlertDialog)list.get(0)).cancel();
										}
									 });
							
							((View)list.get(2)).setOnClickListener(//确认
									new OnClickListener() {
										
										@Override
										public void onClick(View v) {
							                menuWindow.dismiss();
											((AlertDialog)list.get(0)).cancel();
								        	showAlasProgress(R.string.deletestr);
								        	DeletePictureTask task = new DeletePictureTask();
				                    		// position is captured from the tap, so the item is
				                    		// looked up in imgArray when confirm is pressed.
				                    		task.execute(imgArray.get(position));
											
										}
									 });
							
						}});
					
				}else{
					menuWindow.deletebtn.setVisibility(View.GONE);
				}
				
			}
			});
		
	}
	
	/**
	 * Shows the tapped picture as a square deviceWidth on each side. It loads once with first
	 * argument 1 before the resize and again with 10 after it, and each load is skipped when the
	 * MD5 is null.
	 */
	private void showToastImgView(ImageView iv, ImgInfo imgInfo){
		iv.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams para = iv.getLayoutParams();
		if(imgInfo .getImgMd5() != null){
			HttpProtoHelper.loadImage(1,imgInfo.getImgMd5(),iv);
		}
		para.width = deviceWidth;
		para.height = deviceWidth;
		iv.setLayoutParams(para);
		if(imgInfo .getImgMd5() != null){
			HttpProtoHelper.loadImage(10,imgInfo.getImgMd5(),iv);
		}
	}
	
	/**
	 * Replaces imgArray with a new list. The old adapter keeps the old list until a page-1
	 * response moves picturepageTag to 2 and builds an adapter on the new one. The wifi button
	 * also calls this method to retry.
	 */
	public void initData(){
		
		imgArray = new ArrayList<ImgInfo>();
		imgArray.clear();
		picturepageTag = 1;
		picturepageNum = 15;
		picturepageCont = 0;
		picturegetTag = 0;
		showProgress(R.string.loading_text);
		getPictureData();
		
	}
	/**
	 * For userTag 1 the id field is used when it is non-null and userId otherwise; every other tag
	 * uses userId. The page and the row count are appended to the URL.
	 */
	public void getPictureData(){
		String urlstr = "";
		if(userInfo.getUserTag()==1){
			if(userInfo.getId() == null){
				urlstr = Constants.URL_USERPICTURE_GET + "&userId=" + userInfo.getUserId() + "&page=" + picturepageTag + "&rows=" + picturepageNum;
			}else{
				urlstr = Constants.URL_USERPICTURE_GET + "&userId=" + userInfo.getId() + "&page=" + picturepageTag + "&rows=" + picturepageNum;
			}
		}else{
			urlstr = Constants.URL_USERPICTURE_GET + "&userId=" + userInfo.getUserId() + "&page=" + picturepageTag + "&rows=" + picturepageNum;
		}
		

		MyApplication.client.get(urlstr,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				dismissProgress();
				if (content != null && !content.equals("")) {
					
					loading.setVisibility(View.GONE);
					picturelist.setVisibility(View.VISIBLE);
					listnocontent.setVisibility(View.GONE);
					try {
						JSONObject json = new JSONObject(content);
						if(json.has("attributes")){
							JSONObject jsonattr = json.getJSONObject("attributes");
							// Any returnCode that contains "200" counts as success.
							if(jsonattr.getString("returnCode").contains("200")){
								if(jsonattr.has("list")){
									JSONArray array = jsonattr.getJSONArray("list");
									if(array.length() > 0){
										// Example: a first page of 15 items moves picturegetTag
										// from 0 to 1, picturepageTag from 1 to 2 and
										// picturepageCont from 0 to 15.
										picturegetTag = picturegetTag + 1;
										picturepageTag = picturepageTag + 1;
										picturepageCont = picturepageCont+array.length();
										for(int i=0 ; i < array.length(); i++){
											ImgInfo imgInfo = new ImgInfo();
											imgInfo.jsonDecoder(array.getJSONObject(i));
											// The index is the position within this page, not in
											// the whole list, so the first item of page 2 also
											// gets 0.
											imgInfo.setImgIndex(i);
											
											imgArray.add(imgInfo);
										}
										myInflater = (LayoutInflater) MorePictureActivity.this
												.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
										
										listnocontent.setVisibility(View.GONE);
										// A new adapter is set only on the first non-empty page
										// after a reset (page number goes 1 to 2). Later pages rely
										// on the adapter holding the same imgArray reference and
										// only notify.
										if (picturepageTag == 2) {
											
											pictureAdapter = new PictureAdapter(imgArray, myInflater);
											picturelist.setAdapter(pictureAdapter);
										
										} else {
											pictureAdapter.notifyDataSetChanged();
											picturelist.onRefreshComplete();
											
										}
									}else{
										// An empty list before anything has loaded shows the empty
										// layout; after earlier pages it only shows a toast.
										if(picturegetTag == 0){
											listnocontent.setVisibility(View.VISIBLE);
											picturelist.setVisibility(View.GONE);
										}else{
											DialogUtil.showToast(MorePictureActivity.this, getString(R.string.nomore));
										}
										 
									}
								}
							}
						}
				
						
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse error before the first load hides both the grid and the empty
						// layout.
						if(picturegetTag == 0){
							listnocontent.setVisibility(View.GONE);
							picturelist.setVisibility(View.GONE);
						}
						 
					}
				} else {
					// An empty or null body shows an error toast and leaves the views as they are.
					DialogUtil.showToast(MorePictureActivity.this, getString(R.string.error405));
				}
				// Stops the pull indicator on every success path, including when the adapter was
				// just created.
				picturelist.onRefreshComplete();
				dismissProgress();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A network failure before the first load shows the loading layout in place of the
				// grid.
				if(picturegetTag == 0){
					listnocontent.setVisibility(View.GONE);
					picturelist.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
				}
				picturelist.onRefreshComplete();
				dismissProgress();
			}
		});
	}
	
	OnClickListener myClickListener = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wifibtn:
				initData();
				break;
			case R.id.leftbtn:
				finish();
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * Posts the picture's number and the user id in the background and returns the response body,
	 * or null when any exception occurs.
	 */
	@SuppressLint("NewApi")
	private class DeletePictureTask extends AsyncTask<ImgInfo, Void, String> {
        public String resultStr = "";
        public HttpUtil.HttpResult result = null;
        private ImgInfo tempInfo = null;
        private String urlstr = "";

        @Override
        protected String doInBackground(ImgInfo... params) {
        	
        	tempInfo = params[0];
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("userImg", tempInfo.getImgNo());
                // The id field is used when it is non-null, otherwise userId as a string, which
                // matches the userTag 1 rule in getPictureData.
                map.put("userId", userInfo.getId() != null ? userInfo.getId() : String.valueOf(userInfo.getUserId()));
                result = HttpUtil.doPost(Constants.URL_USERPICTURE_DELETE, map);
                resultStr = result.getRespString();
                return resultStr;
            } catch (Exception ignored) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgress();
            if (result == null) {

            	DialogUtil.showToast(MorePictureActivity.this, "删除失败,请检查网络");
                
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject u1 = new JSONObject(json
                            .getString("attributes"));
                    String  code = u1.getString("returnCode");
                    // On success the paging is reset, the shared Constants.userdeleterefresh flag
                    // is set and page 1 is reloaded, so the deleted picture drops out of the grid.
                    if(code.contains("200")){
                    	if(imgArray != null){
							imgArray.clear();
						}
						picturepageTag = 1;
						picturepageNum = 15;
						picturepageCont = 0;
						picturegetTag = 0;
						Constants.userdeleterefresh = true;
						getPictureData();
                    	
                    	DialogUtil.showToast(MorePictureActivity.this, "删除成功");
                    }else{
                    	DialogUtil.showToast(MorePictureActivity.this, "删除失败,请检查网络");
                    	
                    }
                    

                } catch (JSONException e) {

                	DialogUtil.showToast(MorePictureActivity.this, "删除失败,请检查网络");
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * Grid adapter over the caller's list reference. It holds no copy, so the caller's changes
	 * show after notifyDataSetChanged.
	 */
	public class PictureAdapter extends BaseAdapter {
			private List<ImgInfo> list = new ArrayList<ImgInfo>();
			private LayoutInflater myInflater;
			private ImageLoader imageloader;
			public PictureAdapter(List<ImgInfo> imgList, LayoutInflater mInflater) {
				
				this.list = imgList;
				myInflater = mInflater;
				// Each adapter instance builds its own Volley ImageLoader backed by a BitmapCache.
				imageloader = new ImageLoader(MyApplication.requestQueue,
						new BitmapCache());
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = convertView;
				ViewHolder viewHolder;
				// Views are recycled through ViewHolder, and each call reloads the image for this
				// position.
				final ImgInfo device = list.get(position);
				
				if (view == null) {
					view = myInflater.inflate(R.layout.list_picture_item,null);
					viewHolder = new ViewHolder();
					viewHolder.item_img = (NetworkImageView)view.findViewById(R.id.item_img);
					view.setTag(viewHolder);
				} else {

					viewHolder = (ViewHolder) view.getTag();
				}
				HttpProtoHelper.loadWorks(imageloader,device.getImgMd5(), viewHolder.item_img); 
				// Every cell shares the single relalpimg object computed in setData.
				viewHolder.item_img.setLayoutParams(relalpimg);
				 
				return view;
			}
		
		}
		
		class ViewHolder {
			NetworkImageView item_img;
			
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// A first back press (repeat count 0) closes the screen; repeated key events go to the
			// default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				finish();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	
	protected void createProgress(){
		createProgress(false);
	}
	
	/**
	 * canBack controls back-button cancel, and a touch outside always cancels.
	 */
	protected void createProgress(boolean canBack){
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}
	/**
	 * canBack is ignored here; touches outside do not cancel the dialog.
	 */
	protected void createAlasProgress(boolean canBack){
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}
	protected void showProgress(int resId){
		showProgress(1,resId,false);
	}
	
	protected void showAlasProgress(int resId){
		showProgress(2,resId,false);
	}
	
	/**
	 * The dialog is created only while mProgressDialog is null, so type and canBack take effect
	 * only on the first call; later calls reuse that dialog. An empty message returns without
	 * showing it, and nothing is shown while isStop is true.
	 */
	protected void showProgress(int type,int resId,boolean canBack){
		dismissProgress();
		if(mProgressDialog == null){
			if(type == 1){
				createProgress(canBack);
			}else{
				createAlasProgress(canBack);
			}
		}
		String toShow = getResources().getString(resId);
		if(ValidateHelper.isEmpty(toShow))
			return;
		mProgressDialog.setShowMsg(toShow);
		if(!isStop){
			mProgressDialog.show();
		}
	}
	
	/**
	 * Does nothing when no dialog exists or it is hidden, so the repeated calls in onSuccess have
	 * no further effect.
	 */
	protected void dismissProgress(){
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * A callback passed before the first showProgress is dropped, because no dialog exists yet.
	 */
	protected void setProgressShowCallback(Runnable r){
		if(mProgressDialog != null){
			mProgressDialog.setShowTask(r);
		}
	}
	
	protected void setProgressDismissCallback(Runnable r){
		if(mProgressDialog != null){
			mProgressDialog.setDismissTask(r);
		}
	}
	
	public boolean isshow(){
		
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			
			return true;
		}else{

			return false;
		}
	}

	
	
	
}
