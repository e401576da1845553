package com.sybevex.starkitchensink.util;

import android.os.Environment;

import com.sybevex.starkitchensink.vo.ImgInfo;
import com.umeng.message.PushAgent;

import java.util.List;

/**
 * Server addresses and the static state that screens share.
 * Every own-server endpoint is SERVER + its name lower-cased (without "URL_") + "?", so callers
 * can append "&key=value" pairs straight away.
 */
public class Constants {
	/** Base address of the app's server; always ends with "/". */
	public static final String SERVER = System.getProperty("starkitchen.server", "http://127.0.0.1:8080/");

	public static final String URL_ADD_CORPS = SERVER + "add_corps?";
	public static final String URL_BLACKLIST = SERVER + "blacklist?";
	public static final String URL_BLACKLIST_ADD = SERVER + "blacklist_add?";
	public static final String URL_BLACKLIST_DELETE = SERVER + "blacklist_delete?";
	public static final String URL_CHAT_ADD = SERVER + "chat_add?";
	public static final String URL_CITYWILL_USER_LIST = SERVER + "citywill_user_list?";
	public static final String URL_CONVERSAION_LIST = SERVER + "conversaion_list?";
	public static final String URL_COOKBOOK_COMMENTS = SERVER + "cookbook_comments?";
	public static final String URL_COOKBOOK_SEND = SERVER + "cookbook_send?";
	public static final String URL_COOKBOOK_ZAN = SERVER + "cookbook_zan?";
	public static final String URL_DELETE_MEETMEAL = SERVER + "delete_meetmeal?";
	public static final String URL_HONOR = SERVER + "honor?";
	public static final String URL_MAIN_GETBANNER = SERVER + "main_getbanner?";
	public static final String URL_MAIN_GETTOPIC = SERVER + "main_gettopic?";
	public static final String URL_MAIN_GETTOPICMESSAGE = SERVER + "main_gettopicmessage?";
	public static final String URL_MAIN_NEWSTAR = SERVER + "main_newstar?";
	public static final String URL_MAIN_NEWWORKS = SERVER + "main_newworks?";
	public static final String URL_MAIN_PARTY = SERVER + "main_party?";
	public static final String URL_MAIN_POPULARSTAR = SERVER + "main_popularstar?";
	public static final String URL_MAIN_POPULARWORKS = SERVER + "main_popularworks?";
	public static final String URL_MEETMAIL_MYLIST = SERVER + "meetmail_mylist?";
	public static final String URL_MEETMAIL_TOMYLIST = SERVER + "meetmail_tomylist?";
	public static final String URL_MEETMEAL_ADD = SERVER + "meetmeal_add?";
	public static final String URL_MEETMEAL_GETLIST = SERVER + "meetmeal_getlist?";
	public static final String URL_MEETMEAL_INFO = SERVER + "meetmeal_info?";
	public static final String URL_MEETMEAL_JOIN = SERVER + "meetmeal_join?";
	public static final String URL_MEETMEAL_STATUS = SERVER + "meetmeal_status?";
	public static final String URL_MEETMEAL_USERS = SERVER + "meetmeal_users?";
	public static final String URL_MEETMEAL_USERS_LIST = SERVER + "meetmeal_users_list?";
	public static final String URL_MENU_DELETE = SERVER + "menu_delete?";
	public static final String URL_MENU_GETLIST = SERVER + "menu_getlist?";
	public static final String URL_MENU_STROELIST = SERVER + "menu_stroelist?";
	public static final String URL_MENU_UPLOAD = SERVER + "menu_upload?";
	public static final String URL_MESSAGE_LIST = SERVER + "message_list?";
	public static final String URL_PARTY_MESSAGE = SERVER + "party_message?";
	public static final String URL_SEARCH_CORPS = SERVER + "search_corps?";
	public static final String URL_STARLIST = SERVER + "starlist?";
	public static final String URL_STARMESSAGE = SERVER + "starmessage?";
	public static final String URL_STAR_CIRCLE = SERVER + "star_circle?";
	public static final String URL_STAR_COOKBOOK_CANCLE_STORE = SERVER + "star_cookbook_cancle_store?";
	public static final String URL_STAR_COOKBOOK_DETAIL = SERVER + "star_cookbook_detail?";
	public static final String URL_STAR_COOKBOOK_LIST = SERVER + "star_cookbook_list?";
	public static final String URL_STAR_COOKBOOK_STORE = SERVER + "star_cookbook_store?";
	public static final String URL_USERPICTURE_ADD = SERVER + "userpicture_add?";
	public static final String URL_USERPICTURE_DELETE = SERVER + "userpicture_delete?";
	public static final String URL_USERPICTURE_GET = SERVER + "userpicture_get?";
	public static final String URL_USER_ADDFOLLOW = SERVER + "user_addfollow?";
	public static final String URL_USER_CHANGEMESSAGE = SERVER + "user_changemessage?";
	public static final String URL_USER_DELETEFOLLOW = SERVER + "user_deletefollow?";
	public static final String URL_USER_DELETETHEME = SERVER + "user_deletetheme?";
	public static final String URL_USER_DIANZANADD = SERVER + "user_dianzanadd?";
	public static final String URL_USER_EXIST = SERVER + "user_exist?";
	public static final String URL_USER_FANS = SERVER + "user_fans?";
	public static final String URL_USER_FOLLOW = SERVER + "user_follow?";
	public static final String URL_USER_GET = SERVER + "user_get?";
	public static final String URL_USER_GETEVENTNUM = SERVER + "user_geteventnum?";
	public static final String URL_USER_GETTHEMELIST = SERVER + "user_getthemelist?";
	public static final String URL_USER_LOGIN = SERVER + "user_login?";
	public static final String URL_USER_STORE = SERVER + "user_store?";
	public static final String URL_USER_STOREADD = SERVER + "user_storeadd?";
	public static final String URL_USER_STOREDELETE = SERVER + "user_storedelete?";
	public static final String URL_USER_UPDATASTATE = SERVER + "user_updatastate?";
	public static final String URL_USER_VOTE = SERVER + "user_vote?";
	public static final String URL_WORKS_ADD = SERVER + "works_add?";
	public static final String URL_WORKS_ADDCOMMENT = SERVER + "works_addcomment?";
	public static final String URL_WORKS_COMMENTLIST = SERVER + "works_commentlist?";
	public static final String URL_WORKS_DELETE = SERVER + "works_delete?";
	public static final String URL_WORKS_GET = SERVER + "works_get?";
	public static final String URL_WORKS_MESSAGE = SERVER + "works_message?";

	// Image server: GET <URL_USER_IMG_GET><md5>[?w=&h=], GET <URL_USER_IMG_GET>info?md5=<md5>
	public static final String URL_USER_IMG_GET = SERVER + "img/";
	public static final String URL_USER_IMG_UPLOAD = SERVER + "img/upload";

	public static final String URL_DIANPING_LIST = SERVER + "dianping/v1/business/find_businesses";
	public static final String URL_DIANPING_MESSAGE = SERVER + "dianping/v1/business/get_single_business";
	public static final String DIANPING_APPKEY = "stubkey";
	public static final String DIANPING_SECRET = "stubsecret";

	public static final String APPUPDATE = SERVER + "appupdate?";
	public static final String USER_ADDSTARMESSAGE = SERVER + "user_addstarmessage?";
	public static final String USER_ADDTHEMEANDACT = SERVER + "user_addthemeandact?";
	public static final String USER_SEARCHPEOPLE = SERVER + "user_searchpeople?";
	public static final String USER_SIGNUP = SERVER + "user_signup?";

	/** Base of the static pages (share pages, download page) and of the APK named by ve_url. */
	public static final String CLOUDSERVIER = SERVER;
	/** Landing/download page used in shares. */
	public static final String USER_SHAREDOWN = SERVER + "static/download.html";
	/** Share thumbnail. */
	public static final String URL_ICON = SERVER + "static/icon.png";
	/** Local file handed to the share menu. */
	public static final String URL_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/starkitchen/share.png";

	public static final String COMPANY_PHONE = "4008008000";
	/** Country code with its "+"; the SMS calls use substring(1). */
	public static final String newtelephoneCountryNum = "+86";
	/** Push channel id sent at registration; empty while no push channel is assigned. */
	public static String channelId = "";
	/** Set by MainActivity.onCreate. */
	public static PushAgent mPushAgent;
	public static boolean shareFromQQLogin = false;

	// Each flag is set by the screen that changed something and cleared by the list that reloads.
	public static boolean chowhoundrefresh = false;
	public static boolean comechowrefresh = false;
	public static boolean corpsrefresh = false;
	public static boolean eatchangerefresh = false;
	public static boolean friendrefresh = false;
	public static boolean mainrefresh = false;
	public static boolean menuchangerefresh = false;
	public static boolean rankrefresh = false;
	public static boolean showworkrefresh = false;
	public static boolean starrefresh = false;
	public static boolean storemenurefresh = false;
	public static boolean storeworkrefresh = false;
	public static boolean themechangerefresh = false;
	public static boolean themerefresh = false;
	public static boolean userdeleterefresh = false;
	public static boolean userrefresh = false;
	public static boolean usersetrefresh = false;
	public static boolean workchangerefresh = false;
	public static boolean worksrefresh = false;

	// Form values kept across a recreated screen (null = nothing kept).
	public static String USER_ADDRESS;
	public static String USER_AREA;
	public static String USER_BIRTH;
	public static String USER_COOK;
	public static String USER_FLAVOR;
	public static String USER_LIKE;
	public static String USER_NAME;
	public static String USER_SEX;
	public static String USER_SIGN;
	public static String USER_STAR;

	// The business picked on the Dianping screens for AddEatActivity (0 = none).
	public static int EAT_BUSSESSID = 0;
	public static String EAT_BUSSESSNAME;
	public static String EAT_BUSSESSURL;

	// Picture state parked in onSaveInstanceState.
	public static List<ImgInfo> moreImgInfoList;
	public static int moreImgNum = 0;
	public static ImgInfo upImgInfo;
	public static ImgInfo userImgInfo;
}
