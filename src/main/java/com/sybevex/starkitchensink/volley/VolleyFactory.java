/*
 * Sends form-encoded POST requests through one shared Volley queue and turns each reply into a
 * callback on a BaseRequest. post can show a progress dialog, then queues a VolleyRequest with a
 * 6-second timeout and no retries. On reply it parses the body as a BaseResp envelope and routes
 * on attributes.returnCode, while network errors go to requestFailed(). The single instance holds
 * both the queue and the progress dialog, so all callers share them.
 */
package com.sybevex.starkitchensink.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonParseException;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.view.CustomProgressDialog;

import java.util.Map;

public class VolleyFactory {

	private String				TAG					= "VolleyFactory";
	/**
	 * Created from the context of the first post and reused for every later request.
	 */
	private RequestQueue	requestQueue	= null;
	private static VolleyFactory	instance		= null;
	
	/**
	 * 超时时间6秒,不重试
	 */
	RetryPolicy	retryPolicy	= new DefaultRetryPolicy(
																					6000, 
																					0, 
																					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
	
	public static VolleyFactory instance() {
		if (instance == null) {
			instance = new VolleyFactory();
		}
		return instance;
	}
	
	/**
	 * 网络请求封装
	 * 
	 * @param c
	 * @param reqUrl
	 * @param reqObject
	 * @param repClass
	 * @param baseRequest
	 * @param needDialog
	 *          是否显示ProgressDialog<br>
	 *          true显示<br>
	 *          false不显示
	 */
	public <T> void post(final Context c, String reqUrl, Map<String, String> reqObject, final Class<T> repClass, final BaseRequest<T> baseRequest, final boolean needDialog) {
		
		// A null context or an empty URL returns at once, and baseRequest gets no callback at all.
		if (c == null) {
			return;
		}
		if (reqUrl == null || reqUrl.equals("")) {
			return;
		}
		
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(c);
		}
		if (needDialog) {
			showDialog(c);
		}
		VolleyRequest stringRequest = new VolleyRequest(Request.Method.POST, reqUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonStr) {
				try {
					// The dialog is dismissed here only when needDialog is true for this call.
					if (needDialog) {
						Log.e("devuser", "===" + jsonStr);
						dismissDialog();
					}
					
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				// 打印请求响应报文
				Log.d(TAG, "response jsonStr : " + jsonStr);
				// An empty body counts as a failure: a toast, then requestFailed().
				if (jsonStr == null || jsonStr.equals("")) {
					DialogUtil.showToast(c, "请求失败");
					if (baseRequest != null) {
						baseRequest.requestFailed();
					}
				}
				else {
					try {
						// Parsed against the raw BaseResp, so only the envelope is read here; the
						// payload stays a string until getValue parses it into repClass.
						BaseResp<T> repObject = MyApplication.instance().gson().fromJson(jsonStr, BaseResp.class);
						// A reply with success false or no attributes, or a call with no callback,
						// shows the error toast; requestFailed() is called only if a callback
						// exists.
						if (repObject == null || !repObject.success || baseRequest == null || repObject.attributes == null) {
							DialogUtil.showToast(c, "错误响应");
							if (baseRequest != null) {
								baseRequest.requestFailed();
							}
						}
						else {
							switch (repObject.attributes.returnCode) {
								case 200:
									
									// getValue returns null when the envelope has no jsonStr, so
									// requestSucceed can receive null.
									baseRequest.requestSucceed(repObject.getValue(repClass));
									break;
								case 500:
									// Code 500 is passed on as the int argument, with no toast.
									baseRequest.requestFailed(repObject.attributes.returnCode);
									break;
								default:
									DialogUtil.showToast(c, "错误响应");
									if (baseRequest != null) {
										baseRequest.requestFailed();
									}
									break;
							}
						}
						
					}
					catch (JsonParseException e) {
						e.printStackTrace();
						DialogUtil.showToast(c, "错误响应");
						if (baseRequest != null) {
							baseRequest.requestFailed();
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					// The error path dismisses whatever dialog is held, even when needDialog was
					// false.
					dismissDialog();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				DialogUtil.showToast(c, "网络不给力,请稍后再试");
				if (baseRequest != null) {
					baseRequest.requestFailed();
				}
			}
		}, reqObject);
		// Every request uses this same policy object.
		stringRequest.setRetryPolicy(retryPolicy);
		requestQueue.add(stringRequest);
	}
	
	/**
	 * Callers implement this; in the dispatch above, requestFailed(int) receives the returnCode,
	 * and only for 500.
	 */
	public interface BaseRequest<T> {
		void requestSucceed(T result);

		void requestFailed();

		void requestFailed(int iUserKickOff);
	}
	
	/**
	 * Holds the most recently shown dialog; each showDialog call replaces the reference.
	 */
	protected CustomProgressDialog	mProgressDialog;
	
	private void showDialog(Context mContext) {
		mProgressDialog = new CustomProgressDialog(mContext);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(true);
		mProgressDialog.setShowMsg(mContext.getResources().getString(R.string.loading_text));
		mProgressDialog.show();
	}
	
	private void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog.cancel();
		}
	}
	
}
