/*
 * Client calls for a user and image server. Blocking methods send a request through HttpUtil,
 * check the HTTP status and parse the JSON body. Their failures become HttpException, which
 * carries a string resource id from getErrCodeId and a timeout flag. The image methods build a URL
 * from Constants.URL_USER_IMG_GET, an md5 key and optional w/h query values, then load it into a
 * view through Volley on MyApplication.requestQueue or through a NetworkImageView. Some image
 * methods first ask MyApplication.client for the image's size so they can scale the view. Those
 * methods replace the static relalpworksimg layout params on each successful info reply.
 */
package com.sybevex.starkitchensink.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.NetworkImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.util.HttpUtil.HttpResult;
import com.sybevex.starkitchensink.vo.UserInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpProtoHelper {
	public static final String KEY_USR_TOKEN = "token";
	public static final String KEY_USR_NAME = "userName";
	public static final String KEY_USR_PWD = "password";
	public static final String KEY_USR_CODE200 = "200";
	public static final String KEY_USR_RETURNCODE = "returnCode";
	public static final String KEY_USR_USR = "usr";
	public static final String KEY_USR_ATTRIBUTES = "attributes";

	/**
	 * JSON key that uploadUserImg reads from the upload reply; its value is handed back as the
	 * image's md5 key.
	 */
	public static final String KEY_FILE_URL = "url";

	public static final String KEY_JSON = "result";

	/**
	 * Failure that callers can show to the user: errStrId is a string resource id, or -1 when
	 * getErrCodeId knows no text for the status.
	 */
	public static class HttpException extends Exception {
		private static final long serialVersionUID = -4951224153222466996L;

		private int statusCode;
		private int errStrId;
		private boolean isTimeout;

		/**
		 * Used for a non-200 reply; isTimeout keeps its default false.
		 */
		public HttpException(int errStrId, int statusCode) {
			this.statusCode = statusCode;
			this.errStrId = errStrId;
		}

		/**
		 * Used for I/O failures; statusCode stays 0 because no reply was read.
		 */
		public HttpException(int errStrId, boolean isTimeout) {
			this.isTimeout = isTimeout;
			this.errStrId = errStrId;
		}

		public int getStatusCode() {
			return statusCode;
		}

		public int getErrStrId() {
			return errStrId;
		}

		public boolean isTimeout() {
			return isTimeout;
		}
	}

	/**
	 * Sends a GET to the caller-built URL and returns attributes.flag from a 200 reply, or null
	 * when the reply has no "attributes". The body is parsed before the status is checked, so a
	 * body that isn't JSON is caught below and gives null whatever the status is. A non-JSON body
	 * never raises an HttpException.
	 */
	@SuppressWarnings("unchecked")
	public static String checkMoblieIsExist(String urlGetCode) throws HttpException {
		String flag = null;
		try {
			HttpResult httpResult = HttpUtil.doGet(urlGetCode);
			int statusCode = httpResult.getStatusCode();
			JSONObject result = new JSONObject(httpResult.getRespString());
			switch (statusCode) {
			case 200:
				if (result.has("attributes")) {
					// getString returns JSON text whether "attributes" holds a nested object or a
					// string, so re-parsing it works for both forms.
					JSONObject attributes = new JSONObject(result.getString("attributes"));
					flag = attributes.getString("flag");
				}
				break;
			default:
				throw new HttpException(getErrCodeId(statusCode), statusCode);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (e instanceof SocketTimeoutException) {
				throw new HttpException(R.string.http_err_timeout, true);
			}
			throw new HttpException(R.string.http_err_default, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Logs in through Constants.URL_USER_LOGIN and returns the raw JSON reply text on 200. When
	 * the reply isn't valid JSON it returns null. loginTag must be non-null because equals is
	 * called on it.
	 */
	public static String doLogin(String loginTag, UserInfo user, SharedPreferences areaPreferences, String getappversion, String getphonenum)
			throws HttpException {
		String url = Constants.URL_USER_LOGIN;
		
		try {
			// Tag "1" logs in with name and password; any other tag logs in with the stored user
			// key.
			if (loginTag.equals("1")) {
			if (areaPreferences != null) {
				String lat = areaPreferences.getString("latitude", "");
				String lng = areaPreferences.getString("lontitude", "");
				String raidus = areaPreferences.getString("radius", "");
				String city = areaPreferences.getString("city", "");
				// Parameters are joined with '&' onto the base URL. Only the password goes through
				// URLEncoder, so "a&b" is sent as "a%26b", while userName, lat, lng, appVersion
				// and clientId are appended as they are. Missing preference keys give empty
				// values, such as "&lat=&lng=".
				url =  url + "&" + "userName" + "=" + user.getUserName() + "&" + "password" + "=" + URLEncoder.encode(user.getPassword(), "UTF-8") + "&baiduId=" + user.getBaiduid()+ "&lat=" + lat + "&lng=" + lng + "&appVersion=" + getappversion + "&clientId=" + getphonenum;
				}
				else{
					// Without preferences the location, app version and client id parameters are
					// left out entirely.
					url =  url + "&" + "userName" + "=" + user.getUserName() + "&" + "password" + "=" + URLEncoder.encode(user.getPassword(), "UTF-8") + "&baiduId=" + user.getBaiduid();
				}
			}else{
				if (areaPreferences != null) {
					String lat = areaPreferences.getString("latitude", "");
					String lng = areaPreferences.getString("lontitude", "");
					String raidus = areaPreferences.getString("radius", "");
					String city = areaPreferences.getString("city", "");
					// Same query as the password branch, but userKey replaces userName and
					// password.
					url =  url + "&" + "userKey" + "=" + user.getUserKey() + "&baiduId=" + user.getBaiduid()+ "&lat=" + lat + "&lng=" + lng +"&appVersion=" + getappversion + "&clientId=" + getphonenum;
					}
					else{
						url =  url + "&" + "userKey" + "=" + user.getUserKey() + "&baiduId=" + user.getBaiduid();
					}
			}
			HttpResult httpResult = HttpUtil.doGet(url);
			int statusCode = httpResult.getStatusCode();
			switch (statusCode) {
			case 200:
				// The parsed object is only a JSON check. A body that fails it goes to the
				// JSONException handler and the method returns null.
				JSONObject result = new JSONObject(httpResult.getRespString());
				return httpResult.getRespString();
			default:
				// Any status but 200, including other 2xx codes, becomes an HttpException; for
				// example 500 gives R.string.http_err_500.
				throw new HttpException(getErrCodeId(statusCode), statusCode);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (e instanceof SocketTimeoutException) {
				throw new HttpException(R.string.http_err_timeout, true);
			}
			throw new HttpException(R.string.http_err_default, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fetches a user's profile by id. Returns a UserInfo on 200 and throws HttpException on other
	 * statuses and on timeouts. Other I/O errors and JSON errors are only printed, and the method
	 * returns what it has at that point.
	 */
	@SuppressWarnings("unchecked")
	public static UserInfo getUserInfo(String userId) throws HttpException {
		UserInfo userInfo =null;
		String url = Constants.URL_USER_GET + "&id=" + userId;
		try {
			HttpResult httpResult = HttpUtil.doGet(url);
			int statusCode = httpResult.getStatusCode();
			// As in checkMoblieIsExist, the body is parsed before the status switch, so a non-JSON
			// error page yields null instead of an HttpException.
			JSONObject result = new JSONObject(httpResult.getRespString());

			switch (statusCode) {
			case 200:
				// The object is created and given the id before the attributes are parsed. A later
				// JSONException therefore returns a partly filled UserInfo, not null.
				userInfo = new UserInfo();
				userInfo.setId(userId);
				if (result.has("attributes")) {
					JSONObject jsonObject = new JSONObject(result.getString("attributes"));
					// attributes.user is required once attributes exists; if it is missing,
					// getJSONObject throws and only the id is set.
					userInfo.jsonDecoder(jsonObject.getJSONObject("user"));
					// Each counter is optional and copied as a string, so an absent key leaves
					// that field as jsonDecoder set it.
					if (jsonObject.has("scCount")) {
						userInfo.setScCount(jsonObject.getString("scCount"));
					}
					if (jsonObject.has("fsCount")) {
						userInfo.setFsCount(jsonObject.getString("fsCount"));
					}
					if (jsonObject.has("gzCount")) {
						userInfo.setGzCount(jsonObject.getString("gzCount"));
					}
					if (jsonObject.has("zpCount")) {
						userInfo.setZpCount(jsonObject.getString("zpCount"));
					}
					if (jsonObject.has("dzCount")) {
						userInfo.setDzCount(jsonObject.getString("dzCount"));
					}
					if (jsonObject.has("pmCount")) {
						userInfo.setPmCount(jsonObject.getString("pmCount"));
					}
					// This method reads "isap"; getOtherInfo reads "isat" instead.
					if (jsonObject.has("isap")) {
						userInfo.setIsap(jsonObject.getString("isap"));
					}
				}
				break;
			default:
				throw new HttpException(getErrCodeId(statusCode), statusCode);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (e instanceof SocketTimeoutException) {
				throw new HttpException(R.string.http_err_timeout, true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return userInfo;
	}
	
	/**
	 * Same profile request as getUserInfo, but it adds the token when one is given and reads
	 * "isat" in place of "isap". Error handling is identical: timeouts throw, while other I/O and
	 * JSON errors return null or a partial object.
	 */
	@SuppressWarnings("unchecked")
	public static UserInfo getOtherInfo(String userToken, String userID) throws HttpException{
		UserInfo userInfo =null;
		String url = Constants.URL_USER_GET + "&id=" + userID + "&token=" + userToken;
		try {
			// A null or empty token drops the token parameter, giving "&id=" plus the id only.
			if (userToken != null && !userToken.equals("")) {
				url = Constants.URL_USER_GET + "&id=" + userID + "&token=" + userToken;
			} else {
				url = Constants.URL_USER_GET + "&id=" + userID;
			}
			HttpResult httpResult = HttpUtil.doGet(url);
			int statusCode = httpResult.getStatusCode();
			JSONObject result = new JSONObject(httpResult.getRespString());
			switch (statusCode) {
			case 200:
				userInfo = new UserInfo();
				userInfo.setId(userID);
				if (result.has("attributes")) {
					JSONObject jsonObject = new JSONObject(result.getString("attributes"));
					userInfo.jsonDecoder(jsonObject.getJSONObject("user"));
					if (jsonObject.has("scCount")) {
						userInfo.setScCount(jsonObject.getString("scCount"));
					}
					if (jsonObject.has("fsCount")) {
						userInfo.setFsCount(jsonObject.getString("fsCount"));
					}
					if (jsonObject.has("gzCount")) {
						userInfo.setGzCount(jsonObject.getString("gzCount"));
					}
					if (jsonObject.has("zpCount")) {
						userInfo.setZpCount(jsonObject.getString("zpCount"));
					}
					if (jsonObject.has("dzCount")) {
						userInfo.setDzCount(jsonObject.getString("dzCount"));
					}
					if (jsonObject.has("pmCount")) {
						userInfo.setPmCount(jsonObject.getString("pmCount"));
					}
					// Differs from getUserInfo, which copies "isap".
					if (jsonObject.has("isat")) {
						userInfo.setIsat(jsonObject.getString("isat"));
					}
				}
				break;
			default:
				throw new HttpException(getErrCodeId(statusCode), statusCode);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (e instanceof SocketTimeoutException) {
				throw new HttpException(R.string.http_err_timeout, true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * POSTs the given map to Constants.URL_USER_CHANGEMESSAGE and returns the raw reply text on
	 * 200. A non-JSON body returns null, as does any non-timeout I/O error.
	 */
	@SuppressWarnings("unchecked")
	public static String updateUserInfo(Map userMap) throws HttpException {
		String url = Constants.URL_USER_CHANGEMESSAGE;
		Log.v("HttpUpdateUser", url);
		try {
			// The map is passed through to HttpUtil.doPost untouched; its raw type is why
			// unchecked warnings are suppressed.
			HttpResult httpResult = HttpUtil.doPost(url, userMap);
			int statusCode = httpResult.getStatusCode();
			// Parsing here only checks that the body is JSON before the status is tested.
			JSONObject result = new JSONObject(httpResult.getRespString());
			switch (statusCode) {
			case 200:
				return httpResult.getRespString();
			default:
				throw new HttpException(getErrCodeId(statusCode), statusCode);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (e instanceof SocketTimeoutException) {
				throw new HttpException(R.string.http_err_timeout, true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Uploads an image file and returns the value of the reply's "url" key. It returns null if the
	 * reply isn't JSON or lacks that key.
	 */
	@SuppressWarnings("unchecked")
	@Deprecated
	public static String uploadUserImg(String usrId, File img) throws HttpException {
		String resultMD5 = null;

		try {
			// Upload zimg first
			String result = HttpUtil.uploadZimg(img);
			JSONObject json = new JSONObject(result);
			// The "url" value is what the other image methods later append to URL_USER_IMG_GET as
			// the md5 key.
			resultMD5 = json.getString(KEY_FILE_URL);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return resultMD5;
	}

	/**
	 * Downloads one image as a Bitmap and returns null on I/O failure. Each non-null ZimgConf
	 * field becomes a one-letter query option, such as width 150 becoming "w" = "150".
	 */
	public static Bitmap getUserImg(String md5Key, ZimgConf conf) throws HttpException {
		Map<String, String> confMap = new HashMap<String, String>();
		// A null conf leaves the map empty, so HttpUtil.getZimg gets no resize options.
		if (conf != null) {
			if (conf.width != null) {
				confMap.put("w", String.valueOf(conf.width));
			}
			if (conf.height != null) {
				confMap.put("h", String.valueOf(conf.height));
			}
			if (conf.resizeType != null) {
				confMap.put("p", String.valueOf(conf.resizeType));
			}
			if (conf.grayscale != null) {
				confMap.put("g", String.valueOf(conf.grayscale));
			}
			if (conf.rotate != null) {
				confMap.put("r", String.valueOf(conf.rotate));
			}
			if (conf.x != null) {
				confMap.put("x", String.valueOf(conf.x));
			}
			if (conf.y != null) {
				confMap.put("y", String.valueOf(conf.y));
			}
			if (conf.quality != null) {
				confMap.put("q", String.valueOf(conf.quality));
			}
			if (conf.format != null) {
				confMap.put("f", conf.format);
			}
		}
		Bitmap bm = null;
		try {
			// I/O errors are printed and give a null Bitmap, so callers must handle null rather
			// than an exception.
			bm = HttpUtil.getZimg(md5Key, confMap);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bm;
	}
	
	/**
	 * Starts an asynchronous load of an image into view. The mode picks both the requested size
	 * and the placeholder/error image. For example, mode 4 requests "?w=222&h=200" with the
	 * nullworks placeholder.
	 */
	public static void loadImage(int mode, String md5, ImageView view) {
		// mode 决定请求的图片尺寸和占位图
		String url = "";
		// Modes 1 to 13 each set a URL. Any other mode leaves url as "" and that empty URL is
		// still passed to the loader.
		if (mode == 1) {
			url = Constants.URL_USER_IMG_GET + md5 + "?w=" + 150 + "&h=" + 150;
		} else if (mode == 2) {
			url = Constants.URL_USER_IMG_GET + md5 + "?w=" + 632 + "&h=" + 365;
		} else if (mode == 3) {
			url = Constants.URL_USER_IMG_GET + md5 + "?w=" + 641 + "&h=" + 350;
		} else if (mode == 4) {
			url = Constants.URL_USER_IMG_GET + md5 + "?w=" + 222 + "&h=" + 200;
		} else if (mode == 5) {
			url = Constants.URL_USER_IMG_GET + md5 + "?w=" + 800 + "&h=" + 564;
		} else if (mode == 6) {
			//圆形小图
			url = Constants.URL_USER_IMG_GET + md5 + "?w=" + 150 + "&h=" + 150;
		} else if (mode == 7) {
			//圆形大图
			url = Constants.URL_USER_IMG_GET + md5 + "?w=" + 400 + "&h=" + 380;
		} else if (mode == 8) {
			 // Modes 8, 10 and 11 send no w/h, so the server returns the image at its stored size.
			 url = Constants.URL_USER_IMG_GET + md5;
		} else if (mode == 9) {
			url = Constants.URL_USER_IMG_GET + md5 + "?w=" + 608 + "&h=" + 225;
		} else if (mode == 10) {
			//原图
			url = Constants.URL_USER_IMG_GET + md5;
		} else if (mode == 11) {
			url = Constants.URL_USER_IMG_GET + md5;
		} else if (mode == 12) {
			url = Constants.URL_USER_IMG_GET + md5 + "?w=" + 400 + "&h=" + 400;
		} else if (mode == 13) {
			url = Constants.URL_USER_IMG_GET + md5 + "?w=" + 390 + "&h=" + 390;
		}
		try {
			// The cache holds at most 20 bitmaps, since LruCache counts each entry as 1 by
			// default. It is created fresh on each call, so it only serves this one ImageLoader.
			LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(20);
			ImageCache imageCache = new ImageCache() {

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					lruCache.put(url, bitmap);
				}

				@Override
				public Bitmap getBitmap(String url) {
					return lruCache.get(url);
				}
			};
			// Requests share the application-wide Volley queue.
			ImageLoader mImageLoader = new ImageLoader(MyApplication.requestQueue, imageCache);

			ImageListener listener = null;
			// Modes 6 and 7 use ImageUtil's circular listener. Mode 1 uses nullpeople, and every
			// other mode, including 5, uses nullworks.
			if (mode == 1) {
			 listener = ImageLoader.getImageListener(view, R.drawable.nullpeople, R.drawable.nullpeople);
			} else if (mode == 5) {
				listener = ImageLoader.getImageListener(view, R.drawable.nullworks, R.drawable.nullworks);
			} else if (mode == 6) {
				listener = ImageUtil.getImageCirListener(view, R.drawable.nullpeople, R.drawable.nullpeople);
			} else if (mode == 7) {
				listener = ImageUtil.getImageCirListener(view, R.drawable.vote_dialog_gift, R.drawable.vote_dialog_gift);
			} else {
				listener = ImageLoader.getImageListener(view, R.drawable.nullworks, R.drawable.nullworks);
			}
			// An OutOfMemoryError raised while setting up or starting the load is swallowed,
			// leaving the view as it was.
			mImageLoader.get(url, listener);
		} catch (OutOfMemoryError e) {

		}
	}

	/**
	 * Same flow as loadImage with a fixed 150x150 size and the nullmainworks placeholder/error
	 * image.
	 */
	public static void loadMainWorks(String md5, ImageView view) {
		String url = Constants.URL_USER_IMG_GET + md5 + "?w=" + 150 + "&h=" + 150;

		try {
			LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(20);
			ImageCache imageCache = new ImageCache() {

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					lruCache.put(url, bitmap);
				}

				@Override
				public Bitmap getBitmap(String url) {
					return lruCache.get(url);
				}
			};
			ImageLoader mImageLoader = new ImageLoader(MyApplication.requestQueue, imageCache);

			ImageListener listener = null;
				listener = ImageLoader.getImageListener(view, R.drawable.nullmainworks, R.drawable.nullmainworks);
			mImageLoader.get(url, listener);
		} catch (OutOfMemoryError e) {

		}
	}
	  /**
	   * Shared layout params. Each successful info reply in loadWorksMessage or loadMenusCover
	   * replaces them before applying them to that call's view.
	   */
	  public static LinearLayout.LayoutParams relalpworksimg;

	    /**
	     * Sizes view22 to width widthcon while keeping the image's aspect ratio. It first asks the
	     * server for the image's width and height, then loads a resized copy and sets matching
	     * layout params.
	     */
	    public static void loadMessage(final int widthcon, String MD5, final ImageView view22) {
	    	final String md5temp = MD5;
	        final ImageView viewtemp = view22;

	        AsyncHttpClient client = MyApplication.client;
	        String url = Constants.URL_USER_IMG_GET;
	        // This call returns at once; the handler methods below run when the reply arrives.
	        client.get(url + "info?md5=" + md5temp, new AsyncHttpResponseHandler() {


	            @Override
	            public void onSuccess(String result2) {
	                try {
	                    JSONObject json3 = new JSONObject(result2);
	                    float heights, tag;
	                    int width, height;
	                    // Without "info" the view keeps its size and no image is requested; only
	                    // the "ret" check below can still change it.
	                    if (json3.has("info")) {
	                        JSONObject jsonImgInfo = new JSONObject(json3.getString("info"));
	                        width = jsonImgInfo.getInt("width");
	                        height = jsonImgInfo.getInt("height");
	                        // The height scales with the width. With widthcon 600 and an image
	                        // 1200x800, tag is 0.5 and heights is 400.0.
	                        tag = (float) widthcon/width;
	                        heights = height*tag;
	                       // heights is a float, so the URL carries "&h=400.0" rather than
	                       // "&h=400".
	                       String imgurl = url + md5temp + "?w=" + widthcon+ "&h=" + heights;
	                        try {
	                            LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(20);
	                            ImageCache imageCache = new ImageCache() {

	                                @Override
	                                public void putBitmap(String url, Bitmap bitmap) {
	                                    lruCache.put(url, bitmap);
	                                }

	                                @Override
	                                public Bitmap getBitmap(String url) {
	                                    return lruCache.get(url);
	                                }
	                            };
	                            ImageLoader mImageLoader = new ImageLoader(MyApplication.requestQueue, imageCache);
	                            ImageListener listener = ImageLoader.getImageListener(viewtemp, R.drawable.nullworks, R.drawable.nullworks);
	                            mImageLoader.get(imgurl, listener);
	                        } catch (OutOfMemoryError e) {

	                        }

	                        // The view gets the int height, such as 400, a top margin of 25 px and
	                        // centring inside its LinearLayout parent.
	                        LinearLayout.LayoutParams relalpworksimg2 = new LinearLayout.LayoutParams(widthcon, (int) heights);
	                        relalpworksimg2.topMargin = 25;
	                        relalpworksimg2.gravity = Gravity.CENTER;
	                        viewtemp.setLayoutParams(relalpworksimg2);
	                    }
	                    // A reply with "ret" false also sets the nullworks background, whether or
	                    // not "info" was present.
	                    if (json3.has("ret")){
	                    	boolean ret = json3.getBoolean("ret");
	                    	if(!ret){
	                    		viewtemp.setBackgroundResource(R.drawable.nullworks);
	                    	}
	                    }
	                } catch (JSONException e) {
	                    // A malformed reply shows the nullworks background instead of leaving the
	                    // view blank.
	                    e.printStackTrace();
	                    viewtemp.setBackgroundResource(R.drawable.nullworks);
	                }
	            }

	            @Override
	            public void onFailure(Throwable arg0, String arg1) {
	                super.onFailure(arg0, arg1);
	                viewtemp.setBackgroundResource(R.drawable.nullworks);
	            }
	        });
	    }
	    /**
	     * Like loadMessage, but hands the full-size image URL to a NetworkImageView with the
	     * caller's ImageLoader. It also trims the layout: the width becomes 96/108 of devicewidth
	     * and the height loses 85/790 of itself.
	     */
	    public static void loadWorksMessage(final int devicewidth, final ImageLoader mimageLoader, String MD5, final NetworkImageView view22) {
	    	final NetworkImageView viewtemp = view22;
	    	final String md5temp = MD5;
			String url = Constants.URL_USER_IMG_GET;
	    	String imgurl = url + "info?md5=" + md5temp;

		    // No w/h is appended, so the image is fetched at stored size and FIT_START does the
		    // scaling.
		    final String imgurlshow = url + md5temp;
			MyApplication.client.get(imgurl, new AsyncHttpResponseHandler() {


	            @Override
	            public void onSuccess(String result2) {
	            		 
	                try {
	                    JSONObject json3 = new JSONObject(result2);
	                    float heights, tag;
	    					int width, height;
	    	                    if (json3.has("info")) {
	    	                            JSONObject jsonImgInfo = new JSONObject(json3.getString("info"));
	    	                            width = jsonImgInfo.getInt("width");
	    	                            height = jsonImgInfo.getInt("height");
	    	                            // The float ratio keeps the scaled height exact until it
	    	                            // is cast to int below.
	    	                            tag = (float) devicewidth/width;
	    	                            heights = height*tag;
	    
	    	                    // Example: devicewidth 1080 with a 540x400 image gives heights
	    	                    // 800.0. The width is 1080*96/108 = 960. The height is 800 -
	    	                    // (800*85)/790 = 800 - 86 = 714, using integer division.
	    	                    relalpworksimg = new LinearLayout.LayoutParams(devicewidth*96/108, (int) heights-(int) heights*85/790);
	    	                    relalpworksimg.topMargin = 15;
	    	                    relalpworksimg.gravity = Gravity.CENTER;
	    	                	// The placeholder and error images are set before setImageUrl so
	    	                	// they are in place for this load.
	    	                	viewtemp.setDefaultImageResId(R.drawable.nullworks);
	    	            		viewtemp.setErrorImageResId(R.drawable.nullworks);
	    	            		viewtemp.setImageUrl(imgurlshow, mimageLoader);
	    	            		viewtemp.setLayoutParams(relalpworksimg);
	    	            		viewtemp.setScaleType(ScaleType.FIT_START);
	    	                }
	                    if (json3.has("ret")){
	                    	boolean ret = json3.getBoolean("ret");
	                    	if(!ret){
	                    		viewtemp.setBackgroundResource(R.drawable.nullworks);
	                    	}
	                    }
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                    viewtemp.setBackgroundResource(R.drawable.nullworks);
	                }
	            }

	            @Override
	            public void onFailure(Throwable arg0, String arg1) {
	                super.onFailure(arg0, arg1);
	                viewtemp.setBackgroundResource(R.drawable.nullworks);
	            }
	        });
	    }
	    /**
	     * Same info-then-load flow as loadWorksMessage, but the view takes the full devicewidth
	     * and the full scaled height with no margin. For example, devicewidth 720 and a 360x200
	     * image give 720x400.
	     */
	    public static void loadMenusCover(final int devicewidth, final ImageLoader mimageLoader, String MD5, final NetworkImageView view22) {
	        final NetworkImageView viewtemp = view22;
	        final String md5temp = MD5;
			String url = Constants.URL_USER_IMG_GET;
	    	String imgurl = url + "info?md5=" + md5temp;

		    final String imgurlshow = url + md5temp;
	    	MyApplication.client.get(imgurl, new AsyncHttpResponseHandler() {


	            @Override
	            public void onSuccess(String result2) {
	                try {
	                    JSONObject json3 = new JSONObject(result2);
	                    float heights, tag;
	                    int width, height;
	                    if (json3.has("info")) {
	                        JSONObject jsonImgInfo = new JSONObject(json3.getString("info"));
	                        width = jsonImgInfo.getInt("width");
	                        height = jsonImgInfo.getInt("height");
	                        tag = (float) devicewidth/width;
	                        heights = height*tag;

	                        relalpworksimg = new LinearLayout.LayoutParams(devicewidth, (int) heights);
	                        relalpworksimg.gravity = Gravity.CENTER;
		                	viewtemp.setDefaultImageResId(R.drawable.nullworks);
		            		viewtemp.setErrorImageResId(R.drawable.nullworks);
		            		viewtemp.setImageUrl(imgurlshow, mimageLoader);
		            		viewtemp.setLayoutParams(relalpworksimg);
		            		viewtemp.setScaleType(ScaleType.FIT_START);
	                    }
	                    if (json3.has("ret")){
	                    	boolean ret = json3.getBoolean("ret");
	                    	if(!ret){
	                    		viewtemp.setBackgroundResource(R.drawable.nullworks);
	                    	}
	                    }
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                    viewtemp.setBackgroundResource(R.drawable.nullworks);
	                }
	            }

	            @Override
	            public void onFailure(Throwable arg0, String arg1) {
	                super.onFailure(arg0, arg1);
	                viewtemp.setBackgroundResource(R.drawable.nullworks);
	            }
	        });
	    }
 
	    /**
	     * Loads the full-size image for MD5 into the NetworkImageView with nullworks placeholder
	     * and error images. No info request is made and no layout params are changed.
	     */
	    public static void loadPicture(final int devicewidth, final ImageLoader mimageLoader, String MD5, final NetworkImageView view22) {
	        final NetworkImageView viewtemp = view22;
	        final String md5temp = MD5;
			String url = Constants.URL_USER_IMG_GET;
		    final String imgurlshow = url + md5temp;
		    viewtemp.setDefaultImageResId(R.drawable.nullworks);
    		viewtemp.setErrorImageResId(R.drawable.nullworks);
    		viewtemp.setImageUrl(imgurlshow, mimageLoader);
    		viewtemp.setScaleType(ScaleType.FIT_START);
	    }

	    /**
	     * The URL is used exactly as given, without the image base or size query.
	     */
	    public static void loadDianping(ImageLoader mimageLoader, String url, final NetworkImageView view22) {
	    	final NetworkImageView viewtemp = view22;
	    	viewtemp.setDefaultImageResId(R.drawable.nullworks);
    		viewtemp.setErrorImageResId(R.drawable.nullworks);
    		viewtemp.setImageUrl(url, mimageLoader);
	    }

	    /**
	     * Requests a 270x180 copy. loadWorks below does the same at 220x200.
	     */
	    public static void loadParty(ImageLoader mimageLoader, String MD5, final NetworkImageView view22) {
	    	final NetworkImageView viewtemp = view22;
	        final String md5temp = MD5;
			String url = Constants.URL_USER_IMG_GET;
		    final String img = url + md5temp + "?w=270&h=180";
		    viewtemp.setDefaultImageResId(R.drawable.nullworks);
    		viewtemp.setErrorImageResId(R.drawable.nullworks);
    		viewtemp.setImageUrl(img, mimageLoader);
	    }
	    public static void loadWorks(ImageLoader mimageLoader, String MD5, final NetworkImageView view22) {
	    	final NetworkImageView viewtemp = view22;
	        final String md5temp = MD5;
			String url = Constants.URL_USER_IMG_GET;
		    final String img = url + md5temp + "?w=220&h=200";
		    viewtemp.setDefaultImageResId(R.drawable.nullworks);
    		viewtemp.setErrorImageResId(R.drawable.nullworks);
    		viewtemp.setImageUrl(img, mimageLoader);
	    }
	    /**
	     * Requests a 150x150 copy with the nullpeople image as placeholder and error image.
	     */
	    public static void loadPeople(ImageLoader mimageLoader, String MD5, final NetworkImageView view22) {
	    	final NetworkImageView viewtemp = view22;
	    	final String md5temp = MD5;
			String url = Constants.URL_USER_IMG_GET;
		    final String img = url + md5temp + "?w=150&h=150";
		    viewtemp.setDefaultImageResId(R.drawable.nullpeople);
    		viewtemp.setErrorImageResId(R.drawable.nullpeople);
    		viewtemp.setImageUrl(img, mimageLoader);
	    }
	    /**
	     * Loads an image at caller-chosen size through a one-off 20-entry Volley cache, with
	     * nullgif as placeholder and error image. For example, w 300 and h 200 request
	     * "?w=300&h=200".
	     */
	    public static void loadGif(String md5, ImageView view3, int w, int h){
	    	String url = "";
	    	url = Constants.URL_USER_IMG_GET + md5 + "?w=" + w + "&h=" + h;
	    	try {
	            LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(20);
	            ImageCache imageCache = new ImageCache() {

	                @Override
	                public void putBitmap(String url, Bitmap bitmap) {
	                    lruCache.put(url, bitmap);
	                }

	                @Override
	                public Bitmap getBitmap(String url) {
	                    return lruCache.get(url);
	                }
	            };
	            ImageLoader mImageLoader = new ImageLoader(MyApplication.requestQueue, imageCache);

	            ImageListener listener = null;
	            	listener = ImageLoader.getImageListener(view3, R.drawable.nullgif, R.drawable.nullgif);
	            
	            mImageLoader.get(url, listener);
	        } catch (OutOfMemoryError e) {
	        }
	    }
	    /**
	     * Loads a 320x140 copy through a one-off cache. The listener from
	     * ImageUtil.getImageCirBgListener, which also needs the context, applies it with
	     * user_imgbg as fallback.
	     */
	    public static void loadUserBgImage(String md5, ImageView bgimg, Context mcontext) {
			String url = "";
			url = Constants.URL_USER_IMG_GET + md5 +"?w=320&h=140";
			try {
				LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(20);
				ImageCache imageCache = new ImageCache() {

					@Override
					public void putBitmap(String url, Bitmap bitmap) {
						lruCache.put(url, bitmap);
					}

					@Override
					public Bitmap getBitmap(String url) {
						return lruCache.get(url);
					}
				};
				ImageLoader mImageLoader = new ImageLoader(MyApplication.requestQueue, imageCache);
				ImageListener listener = null;
					// OutOfMemoryError while setting up or starting this load is swallowed like in
					// the other loaders.
					listener = ImageUtil.getImageCirBgListener(mcontext, bgimg, R.drawable.user_imgbg);

					mImageLoader.get(url, listener);
			} catch (OutOfMemoryError e) {
			}
		}

	/**
	 * Sends a fixed form-encoded POST to a fixed endpoint and prints each line of the reply to
	 * standard output. Any I/O failure propagates to the caller.
	 */
	public static void readContentFromPost() throws IOException {
		// Post 请求的url，与get不同的是不需要带参数
        URL postUrl = new URL("http://files.example/api/file");
        // 打开连接
        HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
        // Output to the connection. Default is
        // false, set to true because post
        // method must write something to the
        // connection
        // 设置是否向connection输出，因为这个是post请求，参数要放在
        // http正文内，因此需要设为true
        connection.setDoOutput(true);
        // Read from the connection. Default is true.
        connection.setDoInput(true);
        // Set the post method. Default is GET
        connection.setRequestMethod("POST");
        // Post cannot use caches
        // Post 请求不能使用缓存
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(true);
        // 配置本次连接的Content-type，配置为application/x-www-form-urlencoded的
        // 意思是正文是urlencoded编码过的form参数，下面我们可以看到我们对正文内容使用URLEncoder.encode
        // 进行编码
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // 连接，从postUrl.openConnection()至此的配置必须要在connect之前完成，
        // 要注意的是connection.getOutputStream会隐含的进行connect。
        connection.connect();
        // Both streams start null so the finally block closes only the ones that were actually
        // opened.
        DataOutputStream out = null;
        BufferedReader reader = null;
        try {
        out = new DataOutputStream(connection.getOutputStream());
        // The URL-encoded contend
        // 正文，正文内容其实跟get的URL中'?'后的参数字符串一致
        String content = "account=" + URLEncoder.encode("一个大肥人", "UTF-8");
        // DataOutputStream.writeBytes将字符串中的16位的unicode字符以8位的字符形式写道流里面
        content += "&pswd=" + URLEncoder.encode("两个个大肥人", "UTF-8");
        // After URLEncoder every character is ASCII, so writeBytes, which keeps only the low byte
        // of each char, loses nothing.
        out.writeBytes(content);
        out.flush();
        out.close(); // flush and close
        // getInputStream sends the request if needed and waits for the reply. For a status of 400
        // or above HttpURLConnection throws IOException here, which skips the print loop.
        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null){
            System.out.println(line);
        }
        reader.close();
        } finally {
            // Runs on both success and failure; the connection is released even when reading
            // throws.
            if (out != null) out.close();
            if (reader != null) reader.close();
            connection.disconnect();
        }
	}

	/**
	 * Maps an HTTP status to an error string resource. Only 400, 403, 404 and 500 have texts; for
	 * example 401 or 502 gives -1, and callers of getErrStrId must handle that.
	 */
	private static int getErrCodeId(int code) {
		int id = -1;
		switch (code) {
		case 400:
			id = R.string.http_err_400;
			break;
		case 403:
			id = R.string.http_err_403;
			break;
		case 404:
			id = R.string.http_err_404;
			break;
		case 500:
			id = R.string.http_err_500;
			break;
		default:
			id = -1;
			break;
		}
		return id;
	}

	/**
	 * Options for getUserImg. A null field is left out of the request, so the server applies its
	 * own default for that option.
	 */
	public static class ZimgConf {
		/**
		 * 图片宽度 (w)
		 */
		public Integer width;
		/**
		 * 图片高度 (h)
		 */
		public Integer height;
		/**
		 * 裁剪类型 (p)
		 */
		public Integer resizeType;
		/**
		 * 灰度处理 (g)
		 */
		public Integer grayscale;
		/**
		 * 旋转 (r)
		 */
		public Integer rotate;
		/**
		 * 裁剪左上角横坐标 (x)
		 */
		public Integer x;
		/**
		 * 裁剪左上角纵坐标 (y)
		 */
		public Integer y;
		/**
		 * 图片质量 (q)
		 */
		public Integer quality;
		/**
		 * 输出图片格式 (f)
		 */
		public String format;
	}
}
