/*
 * Shows a web page in an in-app WebView under a title chosen by the caller. setData reads "type"
 * and "weburl" from the launching Intent's extras, and initView sets the title, configures the
 * WebView and loads the url. The WebView client keeps link navigation inside the view and drives
 * this activity's own progress dialog, showing it when a page starts and dismissing it when the
 * page finishes. showShare builds a OnekeyShare panel from string resources and shareurl.
 */
package com.sybevex.starkitchensink.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.CustomProgressDialog;

public class DianPingWebActivity extends BaseActivity {
	private WebView webview = null;
	private String weburl = "";
	private String shareurl = "";
	private int type = 0;
	private ImageButton backbtn;
	private TextView titletv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dianping_web);
		setData();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void setData() {
		Bundle bundle = this.getIntent().getExtras();
		// getExtras returns null for an Intent without extras, so callers must put both extras, as
		// DianPingMessageActivity does.
		type = bundle.getInt("type");
		weburl = bundle.getString("weburl");
		initView();
	}

	public void initView() {
		backbtn = (ImageButton) findViewById(R.id.leftbtn);
		titletv = (TextView) findViewById(R.id.titletv);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		backbtn.setVisibility(View.VISIBLE);
		// A type of 0, which getInt also returns when the key is absent, gets the detail title.
		// The values 1 and 2 are those sent by the comments and photo rows of
		// DianPingMessageActivity. Any other value keeps the layout's own title.
		if (type == 0) {
			titletv.setText(getString(R.string.dianpingmessagestr));
		} else if (type == 1) {
			titletv.setText(getString(R.string.dianpingstr1));
		} else if (type == 2) {
			titletv.setText(getString(R.string.dianpingstr2));

		}

		webview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		// JavaScript is enabled for the loaded pages; file access is turned off so pages cannot
		// read local files through file URLs.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(true);
		webview.loadUrl(weburl);
		webview.setWebViewClient(new webViewClient());
	}

	public void initListener() {
		backbtn.setOnClickListener(myClickListener);
	}

	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.leftbtn:
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * silent is passed to setSilent, a non-null platform fixes the share target, and captureView
	 * false adds the app icon url as the image.
	 */
	private void showShare(boolean silent, String platform, boolean captureView) {
		OnekeyShare oks = new OnekeyShare();
		// 标题
		oks.setTitle(getString(R.string.app_name));
		// titleUrl是标题的网络链接
		oks.setTitleUrl(shareurl);
		// text是分享文本
		String customText = null;
		if (0 != 0) {
			oks.setText(customText);
		} else {
			if (getString(R.string.sharecontent) != null) {
				oks.setText(getString(R.string.sharecontent));
			}
		}
		if (!captureView) {
			oks.setImageUrl(Constants.URL_ICON);
		}
		oks.setUrl(shareurl);
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(shareurl);
		oks.setVenueName(getString(R.string.app_name));
		oks.setVenueDescription(getString(R.string.share));
		float[] kuandu = { 23.056082f, 113.38571f };
		oks.setLatitude(kuandu[0]);
		oks.setLongitude(kuandu[1]);
		// 取消后是否在toast提示
		oks.setSilent(silent);
		// 设置分享到QQ空间时，是否从QQ登录获取用户昵称
		oks.setShareFromQQAuthSupport(Constants.shareFromQQLogin);
		// 设置分享主题, "classic"为经典主题,"skyblue"为天蓝主题 , 默认为 经典主题
		String theme = "classic";
		if (OnekeyShareTheme.SKYBLUE.toString().toLowerCase().equals(theme)) {
			oks.setTheme(OnekeyShareTheme.SKYBLUE);
		} else {
			oks.setTheme(OnekeyShareTheme.CLASSIC);
		}

		// With a null platform no target is set, leaving the choice to the panel.
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 编辑页面以Dialog模式显示
		oks.setDialogMode();
		// 授权时禁用SSO方式
		oks.disableSSOWhenAuthorize();
		oks.show(this);
	}

	/**
	 * Ties page loading to the progress dialog: each page start shows it, and showProgress first
	 * dismisses any visible one, so redirects do not stack dialogs; each finish dismisses it.
	 */
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dismissProgress();
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showProgress(R.string.loading_text);
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected CustomProgressDialog mProgressDialog;
	private boolean isStop = false;

	protected void createProgress() {
		createProgress(false);
	}

	protected void createProgress(boolean cobackcanle) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(cobackcanle);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	protected void createAlasProgress(boolean cobackcanle) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	protected void showProgress(int id) {
		showProgress(1, id, false);
	}

	protected void showAlasProgress(int id) {
		showProgress(2, id, false);
	}

	/**
	 * A dialog is created only when none exists, type 1 via createProgress and any other via
	 * createAlasProgress; later calls reuse it, and an empty title shows nothing.
	 */
	protected void showProgress(int type, int id, boolean cobackcanle) {
		dismissProgress();
		if (mProgressDialog == null) {
			if (type == 1) {
				createProgress(cobackcanle);
			} else {
				createAlasProgress(cobackcanle);
			}
		}
		String showTitle = getResources().getString(id);
		if (!ValidateHelper.isEmpty(showTitle)) {
			mProgressDialog.setShowMsg(showTitle);
			if (!isStop) {
				mProgressDialog.show();
			}
		}
	}

	/**
	 * Does nothing when no dialog exists or it is hidden, so onPageFinished can call it freely.
	 */
	protected void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Takes effect only once a dialog exists; before the first showProgress the runnable is
	 * dropped.
	 */
	protected void setProgressShowCallback(Runnable runnable) {
		if (mProgressDialog != null) {
			mProgressDialog.setShowTask(runnable);
		}
	}

	protected void setProgressDismissCallback(Runnable runnable) {
		if (mProgressDialog != null) {
			mProgressDialog.setDismissTask(runnable);
		}
	}

	/**
	 * True only while a dialog exists and is visible.
	 */
	public boolean isshow() {
		return mProgressDialog != null && mProgressDialog.isShowing();
	}
}
