package com.sybevex.starkitchensink.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.support.AppTest;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.PublicUtil;
import com.umeng.message.PushAgent;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.smssdk.SMSSDK;

/** The jobs of the shell and the account, driven through the screens against the replacement. */
public class AccountJobsTest extends AppTest {
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void pushAgent() {
		// MainActivity sets it on a real launch; Login and Register read it.
		Constants.mPushAgent = PushAgent.getInstance(context());
	}

	/** Screens left open would keep their SMS handlers registered with the SMS SDK. */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : screens)
			c.pause().stop().destroy();
	}

	/** A chat, a followed cook's new work and an invitation since the last poll light the badges. */
	@Test
	public void newMessageBadges() {
		String me = loginAs("13917170201", "小红");
		String other = server.addUser("13917170202", "secret2", "小蓝");
		TableHostActivity host = screen(TableHostActivity.class, null);
		waitFor("the first poll", () -> !prefs("upapp").getString("letterdate", "").isEmpty());
		call("user_addfollow", "atUser", me, "atMId", other, "atType", "1");
		call("chat_add", "cFrom", other, "cTo", me, "cContent", "hello");
		call("works_add", "createU", other, "proName", "dish", "proRemark", "tasty", "proImg", "");
		call("meetmeal_add", "createU", other, "otherUser", me, "meTitle", "lunch", "meDate", "2030-01-01 12:00");
		host.getTabHost().setCurrentTab(3);
		View dot = host.getTabHost().getTabWidget().getChildAt(3).findViewById(R.id.userchange);
		waitFor("the badges", () -> dot.getVisibility() == View.VISIBLE
				&& UserActivity.letter_news.getVisibility() == View.VISIBLE
				&& UserActivity.tryst_news.getVisibility() == View.VISIBLE
				&& UserActivity.dynamic_news.getVisibility() == View.VISIBLE);
		assertEquals("1", prefs("upapp").getString("isChat", ""));
	}

	/** A push opens the letters; going back lands on the host with the "me" tab selected. */
	@Test
	public void openFromPush() {
		loginAs("13917170301", "推送");
		Intent push = new Intent(context(), ConversationListActivity.class).putExtra("type", "push");
		ConversationListActivity letters = screen(ConversationListActivity.class, push);
		click(letters, R.id.leftbtn);
		Intent back = waitForStart(TableHostActivity.class);
		assertEquals("push", back.getStringExtra("type"));
		TableHostActivity host = screen(TableHostActivity.class, back);
		assertEquals(3, host.getTabHost().getCurrentTab());
		assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof UserActivity);
	}

	/** Back on the home tab asks exit_title; confirming closes the screens and exits with 0. */
	@Test
	public void exitFromHome() {
		TableHostActivity host = screen(TableHostActivity.class, null);
		Activity home = host.getLocalActivityManager().getCurrentActivity();
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.exit_title), text(dialog, R.id.dialog_title));
		int[] status = { -1 };
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			dialog.findViewById(R.id.dialog_sure).performClick();
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(0, status[0]);
		assertTrue(home.isFinishing());
	}

	/** Login from tab 4 with phone and password (& and # in it); the host screen opens and the user is stored. */
	@Test
	public void logInWithPhoneAndPassword() {
		String id = server.addUser("13917170501", "se&cret#5", "阿五");
		TableHostActivity host = screen(TableHostActivity.class, null);
		host.getTabHost().setCurrentTab(3);
		LoginActivity login = screen(LoginActivity.class, waitForStart(LoginActivity.class));
		type(login, R.id.edt_username, "13917170501");
		type(login, R.id.edt_password, "se&cret#5");
		click(login, R.id.btn_login);
		waitForStart(TableHostActivity.class);
		assertEquals(id, PersistHelper.readUserInfo(context()).getId());
		assertEquals("阿五", PersistHelper.readUserInfo(context()).getNickName());
		Map<String, Object> row = userWithPhone("13917170501");
		assertEquals(Constants.mPushAgent.getRegistrationId(), row.get("baiduid"));
		assertEquals("31.1884", row.get("lat"));
	}

	/** The Weibo button logs in an account already bound to the Weibo user. */
	@Test
	public void logInWithWeibo() {
		String id = server.addUser("13917170601", "secret6", "微博客");
		call("user_changemessage", "id", id, "userKey", "5000000601", "changeName", "userKey");
		System.setProperty("starkitchen.weibo.uid", "5000000601");
		try {
			LoginActivity login = screen(LoginActivity.class, null);
			click(login, R.id.third_btn3);
			waitForStart(TableHostActivity.class);
		} finally {
			System.clearProperty("starkitchen.weibo.uid");
		}
		assertEquals(id, PersistHelper.readUserInfo(context()).getId());
	}

	/** Register from Login's righttv: number, SMS code, password; the new account is logged in. */
	@Test
	public void registerWithSmsCode() {
		LoginActivity login = screen(LoginActivity.class, null);
		click(login, R.id.righttv);
		RegisterActivity reg = screen(RegisterActivity.class, waitForStart(RegisterActivity.class));
		assertEquals(reg.getString(R.string.regist_str), text(reg, R.id.titletv));
		type(reg, R.id.regist_phone, "13917170701");
		click(reg, R.id.regist_send);
		String code = codeSentTo("13917170701");
		assertTrue(reg.findViewById(R.id.steptwo).isShown());
		type(reg, R.id.regist_code, code);
		type(reg, R.id.regist_pwd, "secret7");
		click(reg, R.id.regist_submit);
		waitForStart(TableHostActivity.class);
		Map<String, Object> row = userWithPhone("13917170701");
		assertEquals("secret7", row.get("password"));
		assertEquals("3", row.get("browser"));
		assertEquals(row.get("id"), PersistHelper.readUserInfo(context()).getId());
	}

	/** A Weibo user not yet known binds a phone number (Register tag third) and is logged in. */
	@Test
	public void bindPhoneToWeibo() {
		System.setProperty("starkitchen.weibo.uid", "5000000801");
		try {
			LoginActivity login = screen(LoginActivity.class, null);
			click(login, R.id.third_btn3);
			Intent bind = waitForStart(RegisterActivity.class);
			assertEquals("third", bind.getStringExtra("tag"));
			RegisterActivity reg = screen(RegisterActivity.class, bind);
			assertEquals("绑定手机号", text(reg, R.id.titletv));
			type(reg, R.id.regist_phone, "13917170801");
			click(reg, R.id.regist_send);
			type(reg, R.id.regist_code, codeSentTo("13917170801"));
			type(reg, R.id.regist_pwd, "secret8");
			click(reg, R.id.regist_submit);
			waitForStart(TableHostActivity.class);
		} finally {
			System.clearProperty("starkitchen.weibo.uid");
		}
		Map<String, Object> row = userWithPhone("13917170801");
		assertEquals("5000000801", row.get("userKey"));
		assertEquals(row.get("id"), PersistHelper.readUserInfo(context()).getId());
	}

	/** Login's tv_forgetp: number, SMS code and the new password twice; back to Login. */
	@Test
	public void resetForgottenPassword() {
		server.addUser("13917170901", "oldpass9", "忘记");
		LoginActivity login = screen(LoginActivity.class, null);
		click(login, R.id.tv_forgetp);
		ForgetpasswordActivity forget = screen(ForgetpasswordActivity.class, waitForStart(ForgetpasswordActivity.class));
		type(forget, R.id.forget_phone, "13917170901");
		click(forget, R.id.forget_codebtn);
		type(forget, R.id.forget_codeet, codeSentTo("13917170901"));
		waitFor("the number locked", () -> !forget.findViewById(R.id.forget_phone).isEnabled());
		type(forget, R.id.forget_pwd, "newpass9");
		type(forget, R.id.forget_pwdtwo, "newpass9");
		click(forget, R.id.forget_submit);
		waitForToast("修改密码成功");
		waitForStart(LoginActivity.class);
		assertEquals("newpass9", userWithPhone("13917170901").get("password"));
	}

	/** The code SMS lands in the inbox; the register screen reads it into regist_code. */
	@Test
	public void readSmsCodeAutomatically() {
		Robolectric.setupContentProvider(SmsInbox.class, "sms");
		RegisterActivity reg = screen(RegisterActivity.class,
				new Intent(context(), RegisterActivity.class).putExtra("tag", "regist"));
		type(reg, R.id.regist_phone, "13917171001");
		click(reg, R.id.regist_send);
		String code = codeSentTo("13917171001");
		receiveSms("10690000", "【示例公司】您的验证码是" + code + "，请勿泄露。");
		waitFor("the code filled in", () -> code.equals(text(reg, R.id.regist_code)));
		type(reg, R.id.regist_pwd, "secret10");
		click(reg, R.id.regist_submit);
		waitForStart(TableHostActivity.class);
		assertEquals("secret10", userWithPhone("13917171001").get("password"));
	}

	/** UserEdit lv_pwd: own number, SMS code, new password twice; the account's password changes. */
	@Test
	public void changePassword() {
		loginAs("13917171101", "改密");
		UserEditActivity edit = screen(UserEditActivity.class, null);
		click(edit, R.id.lv_pwd);
		Intent pwd = waitForStart(UserEditDialogActivity.class);
		assertEquals("pwd", pwd.getStringExtra("tag"));
		UserEditDialogActivity dialog = screen(UserEditDialogActivity.class, pwd);
		type(dialog, R.id.forget_phone, "13917171101");
		click(dialog, R.id.forget_codebtn);
		type(dialog, R.id.forget_codeet, codeSentTo("13917171101"));
		type(dialog, R.id.forget_pwd, "newpass11");
		type(dialog, R.id.forget_pwdtwo, "newpass11");
		click(dialog, R.id.forget_submit);
		waitFor("the dialog to close", dialog::isFinishing);
		assertEquals("newpass11", userWithPhone("13917171101").get("password"));
	}

	/** Setting lv_exit, confirm zhuxiao_title: the push id is cleared and Login opens. */
	@Test
	public void logOut() {
		String id = loginAs("13917171201", "注销");
		call("user_changemessage", "id", id, "baiduId", "device12", "changeName", "baiduId");
		SettingActivity setting = setting();
		click(setting, R.id.lv_exit);
		confirm(setting.getString(R.string.zhuxiao_title));
		Intent next = waitForStart(LoginActivity.class);
		assertEquals("true", next.getStringExtra("exit"));
		assertEquals("", userWithPhone("13917171201").get("baiduid"));
		assertNull(PersistHelper.readUserInfo(context()).getId());
		assertNull(prefs("user").getString("id", null));
	}

	/** Setting pushchange turns push off and on again on the server. */
	@Test
	public void pushOnOff() {
		loginAs("13917171301", "推送开关");
		SettingActivity setting = setting();
		View push = setting.findViewById(R.id.pushchange);
		assertEquals("1", push.getTag());
		push.performClick();
		waitFor("push off", () -> "0".equals(userWithPhone("13917171301").get("isPush")));
		assertEquals(R.drawable.check_default, shadowOf(push.getBackground()).getCreatedFromResId());
		push.performClick();
		waitFor("push on", () -> "1".equals(userWithPhone("13917171301").get("isPush")));
		assertEquals(R.drawable.check_pressed, shadowOf(push.getBackground()).getCreatedFromResId());
	}

	/** Setting lv_clear, confirm: the cache is emptied, the user stays logged in. */
	@Test
	public void clearCache() throws Exception {
		String id = loginAs("13917171401", "清理");
		File cached = new File(context().getCacheDir(), "old-image");
		Files.write(cached.toPath(), new byte[1024]);
		SettingActivity setting = setting();
		click(setting, R.id.lv_clear);
		confirm(setting.getString(R.string.clearntitle));
		waitForToast("清理成功");
		assertFalse(cached.exists());
		assertEquals(id, PersistHelper.readUserInfo(context()).getId());
	}

	/** A newer version on the server: Main offers it, downloads the APK and opens the installer. */
	@Test
	public void updateTheApp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(Environment.getExternalStorageDirectory() + "/download", "starkitchen.apk");
		Signature ours = new Signature("30820101");
		signatures(apk, ours, ours);
		server.publishVersion(2, "2.0");
		try {
			screen(TableHostActivity.class, null);
			waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(text(offer, R.id.dialog_title2).contains("2.0"));
			offer.findViewById(R.id.dialog_sure).performClick();
			Intent install = waitForStart(null);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(Uri.fromFile(apk), install.getData());
			assertArrayEquals(fetch(server.baseUrl() + "static/starkitchen.apk"), Files.readAllBytes(apk.toPath()));
		} finally {
			server.publishVersion(PublicUtil.getVerCode(context()), PublicUtil.getVerName(context()));
		}
	}

	/** With a location stored, Main reports area, lat and lng of the logged-in user (raw Chinese area). */
	@Test
	public void reportLocation() {
		loginAs("13917171601", "定位");
		screen(TableHostActivity.class, null);
		waitFor("a location", () -> !prefs("area").getString("city", "").isEmpty());
		screen(TableHostActivity.class, null);
		waitFor("the reported area", () -> "上海市徐汇区".equals(userWithPhone("13917171601").get("area")));
		assertEquals("31.1884", userWithPhone("13917171601").get("lat"));
		assertEquals("121.4365", userWithPhone("13917171601").get("lng"));
	}

	/** With the server down, home shows retry rows and the user tab its wifi button; both reload. */
	@Test
	public void retryAfterNetworkError() {
		loginAs("13917171701", "重试");
		server.setAnswering(false);
		TableHostActivity host;
		ViewGroup newStars;
		UserActivity me;
		try {
			host = screen(TableHostActivity.class, null);
			newStars = (ViewGroup) host.getLocalActivityManager().getCurrentActivity().findViewById(R.id.newstar_list);
			waitFor("a retry row", () -> newStars.getChildCount() == 1 && !hasPeople(newStars));
			host.getTabHost().setCurrentTab(3);
			me = (UserActivity) host.getLocalActivityManager().getCurrentActivity();
			waitFor("the wifi button", () -> me.findViewById(R.id.loadingpage).getVisibility() == View.VISIBLE);
		} finally {
			server.setAnswering(true);
		}
		click(me, R.id.wifibtn);
		waitFor("the user page", () -> me.findViewById(R.id.user_scroll).getVisibility() == View.VISIBLE);
		assertEquals("重试", text(me, R.id.user_name));
		host.getTabHost().setCurrentTab(0);
		newStars.getChildAt(0).performClick();
		waitFor("the new cooks", () -> hasPeople(newStars));
	}

	// ---- the checks and error paths of these screens

	/** Login: empty or malformed fields are refused before any request; a wrong password is told. */
	@Test
	public void loginRefusesBadInput() {
		server.addUser("13917172001", "secret20", "校验");
		LoginActivity login = screen(LoginActivity.class, null);
		click(login, R.id.btn_login);
		waitForToast("手机号码不能为空");
		type(login, R.id.edt_username, "12345");
		click(login, R.id.btn_login);
		waitForToast("手机号码格式错误");
		type(login, R.id.edt_username, "13917172001");
		click(login, R.id.btn_login);
		waitForToast("密码不能为空");
		type(login, R.id.edt_password, "wrongpass");
		click(login, R.id.btn_login);
		waitForToast("用户名或密码错误。");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(PersistHelper.readUserInfo(context()).getId());
	}

	/** Register: a number already registered gets no code; a wrong or empty code registers nobody. */
	@Test
	public void registerRefusesTakenNumberAndWrongCode() {
		server.addUser("13917172101", "secret21", "已注册");
		RegisterActivity reg = screen(RegisterActivity.class,
				new Intent(context(), RegisterActivity.class).putExtra("tag", "regist"));
		type(reg, R.id.regist_phone, "13917172101");
		click(reg, R.id.regist_send);
		waitForToast(reg.getString(R.string.register_err_phonenum_repeat));
		assertEquals("", text(reg, R.id.regist_phone));
		assertNull(SMSSDK.getLastCode("86", "13917172101"));
		type(reg, R.id.regist_phone, "13917172102");
		click(reg, R.id.regist_send);
		String code = codeSentTo("13917172102");
		type(reg, R.id.regist_pwd, "secret21");
		click(reg, R.id.regist_submit);
		waitForToast("验证码格式错误");
		type(reg, R.id.regist_code, code.equals("1111") ? "2222" : "1111");
		click(reg, R.id.regist_submit);
		waitForToast("验证码错误");
		assertTrue(reg.findViewById(R.id.steptwo).isShown());
		settle(500);
		assertFalse(server.table("users").stream().anyMatch(u -> "13917172102".equals(u.get("userName"))));
	}

	/** Reset: an unknown number gets no code; differing passwords or a wrong code change nothing. */
	@Test
	public void resetRefusesUnknownNumberDifferentPasswordsAndWrongCode() {
		server.addUser("13917172201", "oldpass22", "重置");
		ForgetpasswordActivity forget = screen(ForgetpasswordActivity.class, null);
		type(forget, R.id.forget_phone, "13917172299");
		click(forget, R.id.forget_codebtn);
		waitForToast("此手机号码尚未注册");
		assertEquals("", text(forget, R.id.forget_phone));
		assertNull(SMSSDK.getLastCode("86", "13917172299"));
		type(forget, R.id.forget_phone, "13917172201");
		click(forget, R.id.forget_codebtn);
		String code = codeSentTo("13917172201");
		type(forget, R.id.forget_codeet, code);
		type(forget, R.id.forget_pwd, "newpass22");
		type(forget, R.id.forget_pwdtwo, "newpass23");
		click(forget, R.id.forget_submit);
		waitForToast("密码不一致");
		type(forget, R.id.forget_pwdtwo, "newpass22");
		type(forget, R.id.forget_codeet, code.equals("1111") ? "2222" : "1111");
		click(forget, R.id.forget_submit);
		waitForToast("验证码错误");
		settle(500);
		assertEquals("oldpass22", userWithPhone("13917172201").get("password"));
	}

	/** Change password: only the account's own number may ask for a code. */
	@Test
	public void changePasswordRefusesAnotherNumber() {
		loginAs("13917172301", "别人");
		UserEditDialogActivity dialog = screen(UserEditDialogActivity.class,
				new Intent(context(), UserEditDialogActivity.class).putExtra("tag", "pwd"));
		type(dialog, R.id.forget_phone, "13917172302");
		click(dialog, R.id.forget_codebtn);
		waitForToast("手机号与当前账号不符");
		assertNull(SMSSDK.getLastCode("86", "13917172302"));
	}

	/** Update: an APK signed by someone else is deleted and no installer opens. */
	@Test
	public void updateRefusesForeignSignature() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(Environment.getExternalStorageDirectory() + "/download", "starkitchen.apk");
		signatures(apk, new Signature("30820101"), new Signature("30820202"));
		server.publishVersion(2, "2.0");
		try {
			screen(TableHostActivity.class, null);
			waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_sure).performClick();
			Dialog bar = ShadowDialog.getLatestDialog();
			waitFor("the download and the check", () -> !bar.isShowing() && !apk.exists());
			assertTrue(((ProgressDialog) bar).getProgress() > 0);
		} finally {
			server.publishVersion(PublicUtil.getVerCode(context()), PublicUtil.getVerName(context()));
		}
		assertFalse(apk.exists());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// ---- helpers

	private <T extends Activity> T screen(Class<T> cls, Intent intent) {
		ActivityController<T> c = controller(cls, intent);
		screens.add(c);
		return c.get();
	}

	/** The next screen started (skipping others) of the given class, or any when cls is null. */
	private Intent waitForStart(Class<?> cls) {
		Intent[] found = new Intent[1];
		waitFor("start of " + (cls == null ? "a screen" : cls.getSimpleName()), () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && (cls == null || i.getComponent() != null
					&& cls.getName().equals(i.getComponent().getClassName())))
				found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	private SettingActivity setting() {
		TableHostActivity host = screen(TableHostActivity.class, null);
		host.getTabHost().setCurrentTab(3);
		repliesLanded();
		click(host.getLocalActivityManager().getCurrentActivity(), R.id.lv_set);
		return screen(SettingActivity.class, waitForStart(SettingActivity.class));
	}

	private void confirm(String title) {
		assertEquals(title, text(ShadowAlertDialog.getLatestAlertDialog(), R.id.dialog_title));
		confirm();
	}

	private String codeSentTo(String phone) {
		String[] code = new String[1];
		waitFor("an SMS code for " + phone, () -> (code[0] = SMSSDK.getLastCode("86", phone)) != null);
		return code[0];
	}

	/** The signatures of the installed app and, as the package parser would read it, of the APK at that path. */
	private void signatures(File apk, Signature installed, Signature signer) {
		PackageManager pm = context().getPackageManager();
		shadowOf(pm).getInternalMutablePackageInfo(context().getPackageName()).signatures = new Signature[] { installed };
		PackageInfo archive = new PackageInfo();
		archive.packageName = context().getPackageName();
		archive.signatures = new Signature[] { signer };
		shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
	}

	private void receiveSms(String from, String body) {
		ContentValues row = new ContentValues();
		row.put("type", 1);
		row.put("address", from);
		row.put("body", body);
		row.put("date", System.currentTimeMillis());
		row.put("protocol", 0);
		context().getContentResolver().insert(Uri.parse("content://sms/inbox"), row);
	}

	private static boolean hasPeople(ViewGroup list) {
		return list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.webname) != null;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private android.content.SharedPreferences prefs(String name) {
		return context().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private Map<String, Object> userWithPhone(String phone) {
		for (Map<String, Object> u : server.table("users"))
			if (phone.equals(u.get("userName")))
				return u;
		throw new AssertionError("no user " + phone);
	}

	/** The phone's SMS store (content://sms), as the SMS app fills it: a row per message, observers told. */
	public static class SmsInbox extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table sms (_id integer primary key autoincrement, type integer, address text,"
					+ " body text, date integer, thread_id integer default 1, read integer default 0,"
					+ " protocol integer default 0)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query("sms", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id = db.insert("sms", null, values);
			getContext().getContentResolver().notifyChange(Uri.parse("content://sms"), null);
			return Uri.withAppendedPath(uri, String.valueOf(id));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return "vnd.android.cursor.dir/sms";
		}
	}
}
