/*
 * Gson maps the server's reply envelope onto these fields: a success flag, a message and a nested
 * attributes.returnCode. The payload itself is carried as a JSON string in jsonStr, and getValue
 * parses it a second time into the requested class.
 */
package com.sybevex.starkitchensink.volley;

import android.text.TextUtils;

import com.sybevex.starkitchensink.MyApplication;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class BaseResp<T> implements Serializable{
	
	public String jsonStr;
	
	public String msg;
	
	public String obj;
	
	public boolean success;
	
	public BaseResp<T>.ResultData attributes;
	
	public class ResultData {
		public int returnCode;
	}
	
	/**注：服务器返回的字段以这种方式返回
	 *"attributes": {
			"returnCode": 200
		}*/
	
	public T getValue(Class mClass) {
		T mValue = null;
		// Returns null when jsonStr is null or empty, without calling Gson.
		if (!TextUtils.isEmpty(jsonStr)) {
			mValue = (T) MyApplication.instance().gson().fromJson(jsonStr, mClass);
		}
		return mValue;
	}
	
	public static Object fromJson(String jsonStr, Class c) {
		// Builds the type BaseResp<c> so that Gson parses the envelope with T bound to c.
		Type objectType = type(BaseResp.class, c);
		return MyApplication.instance().gson().fromJson(jsonStr, objectType);
	}

	private static ParameterizedType type(final Class raw, final Type... args) {
		return new ParameterizedType() {
			public Type getRawType() {
				return raw;
			}

			public Type getOwnerType() {
				return null;
			}

			public Type[] getActualTypeArguments() {
				return args;
			}
		};
	}
}
