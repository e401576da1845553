package com.sybevex.starkitchensink;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.sybevex.starkitchensink.activity.CityWillActivity;
import com.sybevex.starkitchensink.activity.TableHostActivity;
import com.sybevex.starkitchensink.activity.base.ActivityCollector;
import com.sybevex.starkitchensink.util.HttpUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The application object: shared network clients, the shared location client and its result
 * handling, a shared Gson, and leaving the app.
 */
public class MyApplication extends Application {
	/** Queue behind every Volley ImageLoader and request. */
	public static RequestQueue requestQueue;
	/** Shared async client; callers use client.get(url, handler). */
	public static AsyncHttpClient client;
	/** Shared location client; screens set its options and start() it. */
	public static LocationClient mLocationClient;

	private static MyApplication instance;

	private Gson gson;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		requestQueue = Volley.newRequestQueue(this);
		client = new AsyncHttpClient() {
			// Callers append raw (unencoded) values to the URL. The Apache stack itself sends
			// non-ASCII such as Chinese area names as UTF-8 escapes, but throws on characters a
			// URI may not hold raw (quotes, <, >, |, ...); all of them are percent-encoded here.
			@Override
			public RequestHandle get(Context context, String url, RequestParams params,
					ResponseHandlerInterface responseHandler) {
				return super.get(context, HttpUtil.encodeUrl(url), params, held(responseHandler));
			}
		};
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new AreaLocationListener());
	}

	/**
	 * The client's handlers reach their callbacks only through a weak reference once the request
	 * is done, so a garbage collection before the main thread takes the reply drops the callback.
	 * This keeps the handler reachable until the main thread has passed its finish message.
	 */
	private static ResponseHandlerInterface held(final ResponseHandlerInterface handler) {
		if (handler == null) {
			return null;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		return (ResponseHandlerInterface) Proxy.newProxyInstance(ResponseHandlerInterface.class.getClassLoader(),
				new Class<?>[] { ResponseHandlerInterface.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						Object result;
						try {
							result = method.invoke(handler, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
						if (method.getName().equals("sendFinishMessage")) {
							main.post(new Runnable() {
								@Override
								public void run() {
									handler.hashCode();
								}
							});
						}
						return result;
					}
				});
	}

	public static MyApplication instance() {
		return instance;
	}

	public Gson gson() {
		if (gson == null) {
			// UserInfo's avaterBit is local only (never in a reply); a Bitmap is not reflected into,
			// which a JVM host (Java module rules) would refuse for its inner references.
			gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
				@Override
				public boolean shouldSkipField(FieldAttributes f) {
					return false;
				}

				@Override
				public boolean shouldSkipClass(Class<?> c) {
					return c == Bitmap.class;
				}
			}).create();
		}
		return gson;
	}

	/** The open screens are kept in ActivityCollector's one list. */
	public static void addActivity(Activity activity) {
		ActivityCollector.addActivity(activity);
	}

	public static void removeActivity(Activity activity) {
		ActivityCollector.removeActivity(activity);
	}

	/**
	 * Leaves the app: stops locating and finishes every screen still open.
	 */
	public static void exit() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		ActivityCollector.finishAll();
	}

	/**
	 * Stores each location in the "area" preferences (all values as Strings; the longitude key
	 * is spelt "lontitude" as the readers spell it), then tells the screens that wait for it.
	 */
	private class AreaLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			SharedPreferences.Editor editor = getSharedPreferences("area", Context.MODE_PRIVATE).edit();
			editor.putString("latitude", String.valueOf(location.getLatitude()));
			editor.putString("lontitude", String.valueOf(location.getLongitude()));
			editor.putString("radius", String.valueOf(location.getRadius()));
			editor.putString("city", nonNull(location.getCity()));
			editor.putString("province", nonNull(location.getProvince()));
			editor.putString("district", nonNull(location.getDistrict()));
			editor.commit();

			// CityWillActivity reloads its list from the new preferences on any message;
			// TableHostActivity refreshes the unread badges on any message.
			if (CityWillActivity.myHandler != null) {
				CityWillActivity.myHandler.sendEmptyMessage(0);
			}
			if (TableHostActivity.myHandler != null) {
				TableHostActivity.myHandler.sendEmptyMessage(0);
			}
		}

		private String nonNull(String s) {
			return s == null ? "" : s;
		}
	}
}
