/*
 * Keeps app settings and the logged-in user's profile in two private SharedPreferences stores,
 * "settings" and "user", and mirrors the user store in a static in-memory UserInfo cache. Reads of
 * the user fill that cache once from disk and then return the same object, so every later write
 * and clear edits the disk entries and the cached object side by side. Login and profile edits
 * first clear stored fields and then merge only the non-empty fields of the incoming UserInfo. A
 * "verCode" entry marks the store's layout, and a store written under an older layout is wiped on
 * first read instead of being parsed.
 */
package com.sybevex.starkitchensink.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.sybevex.starkitchensink.vo.AppSettings;
import com.sybevex.starkitchensink.vo.UserInfo;

import java.io.File;

/**
 * 持久化助手类
 * 
 */
public class PersistHelper {

	/**
	 * Layout version written into the user store on every update; readUserInfo compares the stored
	 * value against it, so raising it makes every existing user file count as stale and get
	 * deleted.
	 */
	private static final int USER_SP_VERCODE = 2;// app用户信息的存储xml版本号，低于此版本的存储文件会被删除
	
	/**
	 * Process-wide cache of the user profile, filled lazily by readUserInfo and kept in step by
	 * updateUserInfo and clearUserInfo, so callers holding the returned object see later changes.
	 */
	private static UserInfo mUserInfo;
	
	private static Bitmap mUserAvatar;
	
	/**
	 * Writes only the settings that are non-null, so a null flag leaves the stored value as it
	 * was; null arguments make this a no-op.
	 */
	public static void saveAppSettings(Context context, AppSettings appSettings){
		
		if (context==null||appSettings==null) {
			return;
		}
		
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sp.edit();
		
//		编辑数据
		if (appSettings.isAutoLogin()!=null) {
			// auto_login is compared with null, so it is a boxed Boolean, and null means "not set"
			// rather than false.
			editor.putBoolean("auto_login", appSettings.isAutoLogin());
		}
		
//		保存数据
		editor.commit();
	}
	
	public static AppSettings readAppSettings(Context context){
		
		if (context==null) {
			return null;
		}
		
		// A fresh object is built on every call; unlike the user profile, settings are not cached.
		AppSettings appSettings = new AppSettings();
		
		// A missing auto_login key reads as true, so auto-login is on until something has stored
		// false.
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		
//		读取数据
		appSettings.setAutoLogin(sp.getBoolean("auto_login", true));
		
		return appSettings;
		
	}
	
	public static void saveUserInfo(Context context, UserInfo userInfo){
		
		if (context==null||userInfo==null) {
			return;
		}
		
		context.getSharedPreferences("user", Context.MODE_PRIVATE);
		
		// Delegates to resetUserInfo, a full clear including login fields followed by a merge of
		// the given user.
		resetUserInfo(context, userInfo);
	}
	
	/**
	 * 用户登陆时候调用(保留登录状态)
	 * @param context
	 * @param userInfo
	 */
	public static void refreshUserInfo(Context context, UserInfo userInfo){
		// Passing true keeps mobilePhone, password and token, so if the login response leaves
		// password empty, the password already stored survives the following merge.
		clearUserInfo(context, true);//清除数据，但保留登录状态
		
		updateUserInfo(context, userInfo);//更新数据
		
	}
	
	/**
	 * 刷新用户数据（仅应用于别处修改了用户信息的情形，不应用于登陆，登陆请使用refreshUserInfo）
	 * @param context
	 * @param userInfo
	 */
	public static void resetUserInfo(Context context, UserInfo userInfo){
		
		// Passing false also drops mobilePhone, password and token, so afterwards only the
		// non-empty fields of userInfo remain stored.
		clearUserInfo(context, false);//清除数据
		
		updateUserInfo(context, userInfo);//更新数据
		
	}
	
	/**
	 * Merges userInfo into both the store and the cache: a field is written only when it is
	 * neither null nor "", so empty values never overwrite or blank out existing data.
	 */
	private static void updateUserInfo(Context context, UserInfo userInfo){
		
		if (context==null||userInfo==null) {
			return;
		}
		
		// Loads the cache before editing so it matches disk; readUserInfo returns non-null here
		// because context was checked above.
		if (mUserInfo==null) {
			mUserInfo = readUserInfo(context);
		}
		
		// verCode is written in the same commit as the fields, so the next readUserInfo treats
		// this store as current and parses it.
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sp.edit();
		
//		编辑数据
		editor.putInt("verCode", USER_SP_VERCODE);
		// The user tag is set on the cached object only and is not written to disk; readUserInfo
		// sets it again when it parses a current store.
		mUserInfo.setUserTag(1);//刚刚登陆
		
		// Example: a mobilePhone of "" skips both the put and the cache update, so the previous
		// phone stays stored. Every following block applies the same rule to its own key.
		if (userInfo.getMobilePhone()!=null&&!userInfo.getMobilePhone().equals("")) {
			editor.putString("mobilePhone", userInfo.getMobilePhone());
			mUserInfo.setMobilePhone(userInfo.getMobilePhone());
		}
		if (userInfo.getPassword()!=null&&!userInfo.getPassword().equals("")) {
			editor.putString("password", userInfo.getPassword());
			mUserInfo.setPassword(userInfo.getPassword());
		}
		if (userInfo.getLocation()!=null&&!userInfo.getLocation().equals("")) {
			editor.putString("location", userInfo.getLocation());
			mUserInfo.setLocation(userInfo.getLocation());
		}
		if (userInfo.getInterest()!=null&&!userInfo.getInterest().equals("")) {
			editor.putString("interest", userInfo.getInterest());
			mUserInfo.setInterest(userInfo.getInterest());
		}
		if (userInfo.getLstar()!=null&&!userInfo.getLstar().equals("")) {
			editor.putString("lstar", userInfo.getLstar());
			mUserInfo.setLstar(userInfo.getLstar());
		}
		if (userInfo.getIsPush()!=null&&!userInfo.getIsPush().equals("")) {
			editor.putString("isPush", userInfo.getIsPush());
			mUserInfo.setIsPush(userInfo.getIsPush());
		}
		if (userInfo.getIsap()!=null&&!userInfo.getIsap().equals("")) {
			editor.putString("isap", userInfo.getIsap());
			mUserInfo.setIsap(userInfo.getIsap());
		}
		if (userInfo.getUserId()!=null&&!userInfo.getUserId().equals("")) {
			editor.putString("userId", userInfo.getUserId());
			mUserInfo.setUserId(userInfo.getUserId());
		}
		if (userInfo.getId()!=null&&!userInfo.getId().equals("")) {
			editor.putString("id", userInfo.getId());
			mUserInfo.setId(userInfo.getId());
		}
		if (userInfo.getUserKey()!=null&&!userInfo.getUserKey().equals("")) {
			editor.putString("userKey", userInfo.getUserKey());
			mUserInfo.setUserKey(userInfo.getUserKey());
		}
		if (userInfo.getBrowser()!=null&&!userInfo.getBrowser().equals("")) {
			editor.putString("browser", userInfo.getBrowser());
			mUserInfo.setBrowser(userInfo.getBrowser());
		}
		if (userInfo.getActivitiSync()!=null&&!userInfo.getActivitiSync().equals("")) {
			editor.putString("activitiSync", userInfo.getActivitiSync());
			mUserInfo.setActivitiSync(userInfo.getActivitiSync());
		}
		if (userInfo.getRealName()!=null&&!userInfo.getRealName().equals("")) {
			editor.putString("realName", userInfo.getRealName());
			mUserInfo.setRealName(userInfo.getRealName());
		}
		if (userInfo.getUserName()!=null&&!userInfo.getUserName().equals("")) {
			editor.putString("userName", userInfo.getUserName());
			mUserInfo.setUserName(userInfo.getUserName());
		}
		if (userInfo.getStatus()!=null&&!userInfo.getStatus().equals("")) {
			editor.putString("status", userInfo.getStatus());
			mUserInfo.setStatus(userInfo.getStatus());
		}
		if (userInfo.getSignature()!=null&&!userInfo.getSignature().equals("")) {
			editor.putString("signature", userInfo.getSignature());
			mUserInfo.setSignature(userInfo.getSignature());
		}
		if (userInfo.getPoint()!=null&&!userInfo.getPoint().equals("")) {
			editor.putString("point", userInfo.getPoint());
			mUserInfo.setPoint(userInfo.getPoint());
		}
		if (userInfo.getOfficePhone()!=null&&!userInfo.getOfficePhone().equals("")) {
			editor.putString("officePhone", userInfo.getOfficePhone());
			mUserInfo.setOfficePhone(userInfo.getOfficePhone());
		}
		if (userInfo.getSignatureFile()!=null&&!userInfo.getSignatureFile().equals("")) {
			editor.putString("signatureFile", userInfo.getSignatureFile());
			mUserInfo.setSignatureFile(userInfo.getSignatureFile());
		}
		if (userInfo.getEmail()!=null&&!userInfo.getEmail().equals("")) {
			editor.putString("email", userInfo.getEmail());
			mUserInfo.setEmail(userInfo.getEmail());
		}
		if (userInfo.getNickName()!=null&&!userInfo.getNickName().equals("")) {
			editor.putString("nickName", userInfo.getNickName());
			mUserInfo.setNickName(userInfo.getNickName());
		}
		if (userInfo.getSex()!=null&&!userInfo.getSex().equals("")) {
			editor.putString("sex", userInfo.getSex());
			mUserInfo.setSex(userInfo.getSex());
		}
		if (userInfo.getBirthday()!=null&&!userInfo.getBirthday().equals("")) {
			editor.putString("birthday", userInfo.getBirthday());
			mUserInfo.setBirthday(userInfo.getBirthday());
		}
		if (userInfo.getAddress()!=null&&!userInfo.getAddress().equals("")) {
			editor.putString("address", userInfo.getAddress());
			mUserInfo.setAddress(userInfo.getAddress());
		}
		if (userInfo.getSupport()!=null&&!userInfo.getSupport().equals("")) {
			editor.putString("support", userInfo.getSupport());
			mUserInfo.setSupport(userInfo.getSupport());
		}
		if (userInfo.getFlavor()!=null&&!userInfo.getFlavor().equals("")) {
			editor.putString("flavor", userInfo.getFlavor());
			mUserInfo.setFlavor(userInfo.getFlavor());
		}
		if (userInfo.getCooking()!=null&&!userInfo.getCooking().equals("")) {
			editor.putString("cooking", userInfo.getCooking());
			mUserInfo.setCooking(userInfo.getCooking());
		}
		if (userInfo.getArea()!=null&&!userInfo.getArea().equals("")) {
			editor.putString("area", userInfo.getArea());
			mUserInfo.setArea(userInfo.getArea());
		}
		if (userInfo.getSignatureText()!=null&&!userInfo.getSignatureText().equals("")) {
			editor.putString("signatureText", userInfo.getSignatureText());
			mUserInfo.setSignatureText(userInfo.getSignatureText());
		}
		if (userInfo.getBaiduid()!=null&&!userInfo.getBaiduid().equals("")) {
			editor.putString("baiduid", userInfo.getBaiduid());
			mUserInfo.setBaiduid(userInfo.getBaiduid());
		}
		if (userInfo.getChannelid()!=null&&!userInfo.getChannelid().equals("")) {
			editor.putString("channelid", userInfo.getChannelid());
			mUserInfo.setChannelid(userInfo.getChannelid());
		}
		if (userInfo.getFsCount()!=null&&!userInfo.getFsCount().equals("")) {
			editor.putString("fsCount", userInfo.getFsCount());
			mUserInfo.setFsCount(userInfo.getFsCount());
		}
		if (userInfo.getGzCount()!=null&&!userInfo.getGzCount().equals("")) {
			editor.putString("gzCount", userInfo.getGzCount());
			mUserInfo.setGzCount(userInfo.getGzCount());
		}
		if (userInfo.getZpCount()!=null&&!userInfo.getZpCount().equals("")) {
			editor.putString("zpCount", userInfo.getZpCount());
			mUserInfo.setZpCount(userInfo.getZpCount());
		}
		if (userInfo.getScCount()!=null&&!userInfo.getScCount().equals("")) {
			editor.putString("scCount", userInfo.getScCount());
			mUserInfo.setScCount(userInfo.getScCount());
		}
		if (userInfo.getPmCount()!=null&&!userInfo.getPmCount().equals("")) {
			editor.putString("pmCount", userInfo.getPmCount());
			mUserInfo.setPmCount(userInfo.getPmCount());
		}
		if (userInfo.getDzCount()!=null&&!userInfo.getDzCount().equals("")) {
			editor.putString("dzCount", userInfo.getDzCount());
			mUserInfo.setDzCount(userInfo.getDzCount());
		}
		
//		保存数据
		editor.commit();
	}
	
	/**
	 * Returns the cached UserInfo when one exists; otherwise builds one from the "user" store and
	 * caches it. Returns null only when context is null.
	 */
	public static UserInfo readUserInfo(Context context){
		
		if (context==null) {
			return null;
		}
		
		UserInfo userInfo = null;
		
		// Once cached, the object is returned without touching disk, so edits made to the file
		// outside this class are not seen.
		if (mUserInfo!=null) {
			userInfo = mUserInfo;
		} else {
			userInfo = new UserInfo();
			
			SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
			
			// Example: a file with no verCode reads 0, which is below 2, so it is treated as an
			// old layout.
			if (!checkVerIsNew(sp, USER_SP_VERCODE)) {
				// A stale store is wiped and the new UserInfo stays empty, without even the user
				// tag, and that empty object becomes the cache.
				delUserInfoFile(context);//如果检测到旧版本的存储文件则删除
			}
			else {
				// Reached only for a store whose verCode is at least USER_SP_VERCODE.
				userInfo.setUserTag(1);//刚刚登录
			
//				读取数据
				userInfo.setId(sp.getString("id", null));
				// Identity and login fields default to null when absent.
				userInfo.setMobilePhone(sp.getString("mobilePhone", null));
				userInfo.setPassword(sp.getString("password", null));
				userInfo.setLocation(sp.getString("location", null));
				userInfo.setInterest(sp.getString("interest", null));
				userInfo.setLstar(sp.getString("lstar", null));
				userInfo.setIsPush(sp.getString("isPush", null));
				userInfo.setIsap(sp.getString("isap", null));
				userInfo.setUserId(sp.getString("userId", null));
				userInfo.setUserKey(sp.getString("userKey", null));
				userInfo.setBrowser(sp.getString("browser", null));
				userInfo.setActivitiSync(sp.getString("activitiSync", null));
				// realName, nickName, sex, birthday, address, support, flavor, cooking, area and
				// signatureText default to "" instead of null, so a missing key gives an empty
				// string.
				userInfo.setRealName(sp.getString("realName", ""));
				userInfo.setUserName(sp.getString("userName", null));
				userInfo.setStatus(sp.getString("status", null));
				userInfo.setSignature(sp.getString("signature", null));
				userInfo.setPoint(sp.getString("point", null));
				userInfo.setOfficePhone(sp.getString("officePhone", null));
				userInfo.setSignatureFile(sp.getString("signatureFile", null));
				userInfo.setEmail(sp.getString("email", null));
				userInfo.setNickName(sp.getString("nickName", ""));
				userInfo.setSex(sp.getString("sex", ""));
				userInfo.setBirthday(sp.getString("birthday", ""));
				userInfo.setAddress(sp.getString("address", ""));
				userInfo.setSupport(sp.getString("support", ""));
				userInfo.setFlavor(sp.getString("flavor", ""));
				userInfo.setCooking(sp.getString("cooking", ""));
				userInfo.setArea(sp.getString("area", ""));
				userInfo.setSignatureText(sp.getString("signatureText", ""));
				userInfo.setBaiduid(sp.getString("baiduid", null));
				userInfo.setChannelid(sp.getString("channelid", null));
				userInfo.setFsCount(sp.getString("fsCount", null));
				userInfo.setGzCount(sp.getString("gzCount", null));
				userInfo.setZpCount(sp.getString("zpCount", null));
				userInfo.setScCount(sp.getString("scCount", null));
				userInfo.setPmCount(sp.getString("pmCount", null));
				userInfo.setDzCount(sp.getString("dzCount", null));
			}
			// Cached in both branches, so a stale file is checked and deleted only on the first
			// read of the process.
			mUserInfo = userInfo;
		}
		
		return userInfo;
	}

	/**
	 * 清除用户信息
	 * @param context
	 */
	public static void clearUserInfo(Context context){
		// Full clear, including mobilePhone, password and token.
		clearUserInfo(context, false);
	}
	
	/**
	 * 清空用户信息
	 * 
	 * remainInfo为true时保留登录状态（token、mobilePhone、password）；
	 * 为false时连同登录状态一起清空。
	 * @param context
	 * @param remainInfo
	 */
	public static void clearUserInfo(Context context, boolean remainInfo){
		// context is used without a null check, unlike the other public methods.
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sp.edit();
		
		// Login fields are removed only on a full clear, and id is removed in both cases by the
		// chain below.
		if (!remainInfo) {
			editor.remove("token").remove("mobilePhone").remove("password");//如果完全清空信息则清空登录状态
			
			if (mUserInfo!=null) {
				mUserInfo.setId(null);
				mUserInfo.setMobilePhone(null);
				mUserInfo.setPassword(null);
			}
		}
		// verCode is not in this list, so a cleared store still passes the layout check and reads
		// back as empty fields.
		editor.remove("id").remove("userKey").remove("browser").remove("activitiSync")
		.remove("realName").remove("userName").remove("status").remove("signature")
		.remove("point").remove("officePhone").remove("signatureFile").remove("email")
		.remove("nickName").remove("sex").remove("birthday").remove("address")
		.remove("support").remove("flavor").remove("cooking").remove("area")
		.remove("signatureText").remove("baiduid").remove("channelid").remove("fsCount")
		.remove("gzCount").remove("zpCount").remove("scCount").remove("userId").remove("pmCount").remove("dzCount")
		.remove("isap").remove("isPush")//清空推送isap信息
		.remove("lstar").remove("interest").remove("location");
		
		// commit writes synchronously, so the keys are gone from disk before the cache is blanked
		// and before any following updateUserInfo call.
		editor.commit();
		
		// Blanks the same fields in the cache so readers holding the shared object see the clear;
		// mobilePhone and password survive only when remainInfo is true.
		if (mUserInfo!=null) {
			mUserInfo.setId(null);
			if (!remainInfo) {
				mUserInfo.setMobilePhone(null);
				mUserInfo.setPassword(null);
			}
			mUserInfo.setLocation(null);
			mUserInfo.setInterest(null);
			mUserInfo.setLstar(null);
			mUserInfo.setIsap(null);
			mUserInfo.setUserId(null);
			
			mUserInfo.setUserKey(null);
			mUserInfo.setBrowser(null);
			mUserInfo.setActivitiSync(null);
			mUserInfo.setRealName(null);
			mUserInfo.setUserName(null);
			mUserInfo.setStatus(null);
			mUserInfo.setSignature(null);
			mUserInfo.setPoint(null);
			
			mUserInfo.setOfficePhone(null);
			mUserInfo.setSignatureFile(null);
			mUserInfo.setEmail(null);
			mUserInfo.setNickName(null);
			mUserInfo.setSex(null);
			mUserInfo.setBirthday(null);
			mUserInfo.setAddress(null);
			mUserInfo.setSupport(null);
			mUserInfo.setFlavor(null);
			mUserInfo.setCooking(null);
			mUserInfo.setArea(null);
			mUserInfo.setSignatureText(null);
			mUserInfo.setBaiduid(null);
			mUserInfo.setChannelid(null);
			mUserInfo.setFsCount(null);
			mUserInfo.setGzCount(null);
			mUserInfo.setZpCount(null);
			mUserInfo.setScCount(null);
			mUserInfo.setPmCount(null);
			mUserInfo.setDzCount(null);
			
			mUserInfo.setIsPush(null);
		}
		
	}
	
	/**
	 * 删除用户信息文件
	 * @param context
	 * @return
	 */
	public static boolean delUserInfoFile(Context context) {
		
		// Returns true only when user.xml existed and delete was called; the result of delete
		// itself is not checked.
		boolean result = false; 
		
		if (context==null) {
			return result;
		}
		
		// Clearing and committing through the editor first empties the in-memory SharedPreferences
		// for "user", so a later getSharedPreferences call in this process does not return the old
		// values even though the file is removed below.
		context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().commit();
		// Builds the backing file's path from the app's data directory and the standard
		// shared_prefs folder, using the "user" store name plus ".xml".
		File f = new File(context.getApplicationInfo().dataDir+"/shared_prefs", "user.xml");  
	    if(f.exists()){  
	        f.delete();  
	        result = true;
	    }
	    
	    return result;
	}

	/**
	 * 根据SharedPreferences和版本号判断比较当前xml的存储版本是新版本还是旧版本
	 * @param sp
	 * @param userSpVercode
	 * @return true 当前存储版本为新版本 false 当前版本为旧版本
	 */
	private static boolean checkVerIsNew(SharedPreferences sp, int userSpVercode) {
		// False by default, so any value below the threshold counts as old.
		boolean result = false;
		int verCodeLazy = 0;
		
		// A store that has never been versioned reads as 0 and so counts as old.
		verCodeLazy = sp.getInt("verCode", 0);//默认值为0
		// Example with userSpVercode 2: a stored 2 or 3 gives true, while a stored 1 or a missing
		// value gives false.
		if (verCodeLazy>=userSpVercode) {//版本等于或高于给定标准号则为新版本
			result = true;
		}
		return result;
	}
	
}
