package com.sybevex.starkitchensink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.support.AppTest;
import com.sybevex.starkitchensink.util.PublicUtil;
import com.sybevex.starkitchensink.view.SelectPicPopupWindow;
import com.sybevex.starkitchensink.view.slidedatetimepicker.SlideDateTimePicker;
import com.sybevex.starkitchensink.vo.UserInfo;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The shared helpers and pickers (share menu, photo pick and crop, value wheels, photo
 * preview, date-time picker, diner count) and the adapters' own clicks, each driven inside a screen
 * that uses it, plus the checks the pickers make.
 */
public class HelpersJobsTest extends AppTest {
	private static final SimpleDateFormat FORM_DATE = new SimpleDateFormat("yyyy-MM-dd  HH:mm");

	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** No picture left over for the next test's forms. */
	@After
	public void noPictureInHand() {
		PublicUtil.curImgInfo = null;
	}

	/** A work, a theme, a recipe and the app itself are shared with the address of their page. */
	@Test
	public void shareMenu() throws Exception {
		String chef = server.addUser("13900850001", "secret1", "爱分享的厨师");
		String work = postWork(chef, "分享用红烧肉", "分享用红烧肉的做法", 1, null);
		WorksActivity works = open(WorksActivity.class, new Intent(context(), WorksActivity.class).putExtra("worksid", work));
		waitFor("the work", () -> "分享用红烧肉".equals(text(works, R.id.works_name)));
		OnekeyShare shared = share(works, R.id.rightbtn, "static/share1.html?id=" + work, "分享用红烧肉");
		assertEquals("分享用红烧肉", shared.get("title"));
		assertEquals(server.baseUrl() + "img/" + image(0) + "?w=150&h=150", shared.get("imageUrl"));
		assertEquals("我在星厨看到一个美食作品「分享用红烧肉」，快来看看吧！", shared.get("text"));

		call("user_addthemeandact", "evTitleA", "分享用话题", "evContent", "大家来聊", "createU", chef, "evType", "2");
		String theme = (String) newest("parties").get("id");
		ThemeActivity topic = open(ThemeActivity.class, new Intent(context(), ThemeActivity.class).putExtra("themesid", theme));
		waitFor("the theme", () -> "分享用话题".equals(text(topic, R.id.works_name)));
		assertEquals("分享用话题", share(topic, R.id.rightbtn, "static/share2.html?id=" + theme, "分享用话题").get("title"));

		call("menu_upload", "ckName", "分享用菜谱", "ckSummary", "简单", "createU", chef, "ckSource", "0");
		String menu = (String) newest("cookbooks").get("id");
		CookBookActivity book = open(CookBookActivity.class,
				new Intent(context(), CookBookActivity.class).putExtra("extra_id", Integer.parseInt(menu)));
		waitFor("the recipe", () -> "分享用菜谱".equals(text(book, R.id.tv_cook_title)));
		assertEquals("分享用菜谱", share(book, R.id.rightbtn, "static/cookbook.html?id=" + menu, "分享用菜谱").get("title"));

		VoteActivity vote = open(VoteActivity.class, null);
		waitFor("the stars", () -> ((LinearLayout) vote.findViewById(R.id.vote_list)).getChildCount() > 0);
		shared = share(vote, R.id.vote_share, "static/download.html", "下载星厨");
		assertEquals(List.of("星厨", server.baseUrl() + "static/icon.png"), List.of(shared.get("title"), shared.get("imageUrl")));
	}

	/** The avatar is taken with the camera (the screen rebuilt meanwhile), cropped, shown in the form and uploaded on save. */
	@Test
	public void takeAndCropAPhoto() throws Exception {
		String me = loginAs("13900860001", "自拍达人");
		ActivityController<UserEditActivity> c = controller(UserEditActivity.class, null);
		UserEditActivity edit = c.get();
		click(edit, R.id.lv_img);
		SelectPicPopupWindow menu = latestMenu();
		assertEquals(View.VISIBLE, menu.select_layout.getVisibility());
		assertEquals(View.GONE, menu.image_layout.getVisibility());
		menu.cancelbtn.performClick();
		assertFalse(menu.isShowing());
		assertNull(shadowOf(edit).getNextStartedActivityForResult());

		click(edit, R.id.lv_img);
		latestMenu().camerabtn.performClick();
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] photo = jpeg(60, 80);
		Files.write(new File(shot.getPath()).toPath(), photo);
		c.recreate(); // the screen is rebuilt while the camera runs
		edit = c.get();
		returnResult(c, camera, null);

		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(shot, crop.getData());
		assertEquals(1, crop.getIntExtra("aspectX", 0));
		Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] square = jpeg(60, 60);
		Files.write(new File(cropped.getPath()).toPath(), square);
		returnResult(c, crop, new Intent());
		ImageView avatar = edit.findViewById(R.id.lv_img);
		assertTrue(avatar.getDrawable() instanceof BitmapDrawable);

		click(edit, R.id.righttv);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_sure).performClick();
		waitForToast("修改成功");
		assertEquals(md5(square), user(me).get("signatureFile"));
	}

	/** The area wheels: a province lists its cities, a city its districts; confirm fills the form. */
	@Test
	public void pickAreaOnTheWheels() {
		loginAs("13900870001", "选地区");
		UserEditActivity edit = open(UserEditActivity.class, null);
		click(edit, R.id.lv_area);
		SelectPicPopupWindow area = edit.menuWindow;
		settle(300);
		assertEquals(List.of("天津市", "县", "静海县"), shown(area));
		spin(area.mProvinceWheel, 5);
		assertEquals(List.of("广州市", "深圳市", "佛山市"), texts(area.mCityWheel));
		spin(area.mCityWheel, 1);
		assertEquals(List.of("罗湖区", "福田区", "南山区", "宝安区", "龙岗区"), texts(area.mDistrictWheel));
		spin(area.mDistrictWheel, 3);
		assertEquals(List.of("广东省", "深圳市", "宝安区"), shown(area));
		area.areaButton.performClick();
		assertFalse(area.isShowing());
		assertEquals("广东省深圳市宝安区", text(edit, R.id.areashow));
	}

	/** A chosen photo is previewed full size; back keeps it, delete removes it from the post. */
	@Test
	public void previewAndRemoveAPhoto() {
		String me = loginAs("13900880001", "晒图的人");
		UploadWorksActivity form = open(UploadWorksActivity.class,
				new Intent(context(), UploadWorksActivity.class).putExtra("type", "works"));
		View first = form.findViewById(R.id.img_user_more_1), second = form.findViewById(R.id.img_user_more_2),
				third = form.findViewById(R.id.img_user_more_3);
		pickPhoto(form, first);
		String kept = pickPhoto(form, second);
		assertEquals(View.VISIBLE, third.getVisibility());

		first.performClick();
		SelectPicPopupWindow big = form.menuWindow;
		assertTrue(big.isShowing());
		assertEquals(View.GONE, big.select_layout.getVisibility());
		assertTrue(big.bigimage.getDrawable() instanceof BitmapDrawable);
		big.backbtn.performClick();
		assertFalse(big.isShowing());
		assertEquals(View.VISIBLE, third.getVisibility());

		first.performClick();
		form.menuWindow.deletebtn.performClick();
		assertFalse(form.menuWindow.isShowing());
		assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.GONE),
				List.of(first.getVisibility(), second.getVisibility(), third.getVisibility()));
		((EditText) form.findViewById(R.id.works_title)).setText("只留一张");
		click(form, R.id.works_submit);
		waitForToast("发布成功");
		Map<String, Object> work = newest("works");
		assertEquals(List.of("只留一张", me, kept), List.of(work.get("proName"), work.get("createU"), work.get("proImg")));
	}

	/** The invitation's date picker opens 31 minutes ahead, 24-hour, for up to a year; OK fills the form. */
	@Test
	public void pickDateAndTime() {
		loginAs("13900890001", "定时间");
		AddEatActivity form = open(AddEatActivity.class, null);
		long now = System.currentTimeMillis();
		View picker = datePicker(form);
		DatePicker date = picker.findViewById(R.id.datePicker);
		TimePicker time = picker.findViewById(R.id.timePicker);
		Calendar start = Calendar.getInstance();
		start.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getHour(), time.getMinute(), 0);
		long ahead = start.getTimeInMillis() - now;
		assertTrue("opens at " + start.getTime(), ahead > 29 * 60000L && ahead <= 32 * 60000L);
		assertTrue(time.is24HourView());
		assertTrue(Math.abs(date.getMinDate() - now) < 60000);
		assertTrue(Math.abs(date.getMaxDate() - now - 365L * 24 * 3600 * 1000) < 60000);

		Calendar when = Calendar.getInstance();
		when.add(Calendar.DAY_OF_MONTH, 6);
		date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		time.setHour(21);
		time.setMinute(45);
		picker.findViewById(R.id.okButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		when.set(Calendar.HOUR_OF_DAY, 21);
		when.set(Calendar.MINUTE, 45);
		assertEquals(FORM_DATE.format(when.getTime()), text(form, R.id.dateshow));
		assertNull(form.getSupportFragmentManager().findFragmentByTag("slideDateTimePicker"));
	}

	/** The diner count opens on its third entry; cancel keeps the form's value, OK sets it. */
	@Test
	public void pickDinerCount() {
		loginAs("13900900001", "几个人");
		AddEatActivity form = open(AddEatActivity.class, null);
		assertEquals("不限", text(form, R.id.numshow));
		click(form, R.id.numshow);
		Dialog counts = ShadowDialog.getLatestDialog();
		NumberPicker picker = counts.findViewById(R.id.np_count_view);
		assertEquals("选择约饭人数", ((TextView) counts.findViewById(R.id.textview_message)).getText().toString());
		String[] values = context().getResources().getStringArray(R.array.eat_togethor_array);
		assertEquals(List.of(values), List.of(picker.getDisplayedValues()));
		assertEquals(2, picker.getValue());
		counts.findViewById(R.id.btn_cancel).performClick();
		assertFalse(counts.isShowing());
		assertEquals("不限", text(form, R.id.numshow));

		click(form, R.id.numshow);
		Dialog again = ShadowDialog.getLatestDialog();
		again.findViewById(R.id.btn_ok).performClick();
		assertFalse(again.isShowing());
		assertEquals(values[2], text(form, R.id.numshow));
	}

	/** The adapters' own clicks: a nearby cook, the feed's recipe, theme and invitation, a recipe's author. */
	@Test
	public void adapterRowsOpenTheirScreens() {
		String me = loginAs("13900910001", "到处点点");
		String chef = server.addUser("13900910002", "secret1", "附近的点心师");
		call("user_changemessage", "id", chef, "area", "上海市徐汇区", "lat", "31.1886", "lng", "121.4367", "changeName",
				"area,lat,lng");
		TableHostActivity host = open(TableHostActivity.class, null);
		host.getTabHost().setCurrentTab(1);
		CityWillActivity city = (CityWillActivity) host.getLocalActivityManager().getCurrentActivity();
		ListView cooks = list(city, R.id.listview);
		waitFor("the nearby cook", () -> builtRowWith(cooks, R.id.item_name, "附近的点心师") != null);
		builtRowWith(cooks, R.id.item_name, "附近的点心师").performClick();
		assertOpens(city, UserMsgActivity.class);
		assertEquals(chef, ((UserInfo) lastStarted.getSerializableExtra("userinfo")).getUserId());

		call("user_addfollow", "atUser", me, "atMId", chef, "atType", "1");
		call("menu_upload", "ckName", "点心的做法", "createU", chef, "ckSource", "0");
		String menu = (String) newest("cookbooks").get("id");
		call("user_addthemeandact", "evTitleA", "点心配什么茶", "evContent", "求推荐", "createU", chef, "evType", "2");
		String theme = (String) newest("parties").get("id");
		call("meetmeal_add", "meTitle", "一起吃早茶", "meDate", "2099-01-01  09:00", "meOverdt", "2099-01-01  09:00",
				"meAddress", "点心铺", "storeId", "0", "storeUrl", "", "meCost", "0", "mePscount", "不限", "createDt",
				FORM_DATE.format(new java.util.Date()), "createU", chef, "otherUser", "", "isShow", "0");
		String meal = (String) newest("meetmeals").get("id");
		StarCircleActivity feed = open(StarCircleActivity.class, null);
		ListView rows = list(feed, R.id.lv_circle);
		waitFor("the feed", () -> builtRowWith(rows, R.id.tv_content, "发布了约饭") != null);
		builtRowWith(rows, R.id.tv_content, "发布了菜谱").findViewById(R.id.root_view).performClick();
		assertOpens(feed, CookBookActivity.class);
		assertEquals(menu, String.valueOf(lastStarted.getExtras().get("extra_id")));
		builtRowWith(rows, R.id.tv_content, "发布了话题").findViewById(R.id.root_view).performClick();
		assertOpens(feed, ThemeActivity.class);
		assertEquals(theme, lastStarted.getStringExtra("themesid"));
		builtRowWith(rows, R.id.tv_content, "发布了约饭").findViewById(R.id.root_view).performClick();
		assertOpens(feed, EatMessageActivity.class);
		assertEquals(meal, String.valueOf(lastStarted.getExtras().get("extra_id")));
		assertFalse(lastStarted.getBooleanExtra("extra_mine", true));

		call("star_cookbook_store", "coUser", me, "coMId", menu);
		UserStoreActivity store = open(UserStoreActivity.class, null);
		click(store, R.id.eattogetbtn);
		AbsListView menus = (AbsListView) ((PullToRefreshAdapterViewBase<?>) store.findViewById(R.id.store_menus))
				.getRefreshableView();
		waitFor("my collected recipe", () -> menus.getChildCount() == 1);
		assertEquals("附近的点心师", text(menus.getChildAt(0), R.id.item_username));
		menus.getChildAt(0).findViewById(R.id.usermessage).performClick();
		assertOpens(store, UserMsgActivity.class);
		assertEquals(chef, ((UserInfo) lastStarted.getSerializableExtra("userinfo")).getUserId());
	}

	/** A long press deletes an invitation only in my own list: in the city's list it does nothing. */
	@Test
	public void longPressDeletesOnlyInMyOwnList() {
		String me = loginAs("13900920001", "手滑了");
		call("user_changemessage", "id", me, "area", "上海市徐汇区", "lat", "31.1884", "lng", "121.4365", "changeName",
				"area,lat,lng");
		call("meetmeal_add", "meTitle", "长按也删不掉", "meDate", "2099-01-02  12:00", "meOverdt", "2099-01-02  12:00",
				"meAddress", "面馆", "storeId", "0", "storeUrl", "", "meCost", "0", "mePscount", "不限", "createDt",
				FORM_DATE.format(new java.util.Date()), "createU", me, "otherUser", "", "isShow", "0");
		TableHostActivity host = open(TableHostActivity.class, null);
		host.getTabHost().setCurrentTab(1);
		CityWillActivity city = (CityWillActivity) host.getLocalActivityManager().getCurrentActivity();
		click(city, R.id.eattogetbtn);
		ListView meals = list(city, R.id.listview);
		waitFor("my invitation", () -> builtRowWith(meals, R.id.item_event, "长按也删不掉") != null);
		Dialog before = ShadowDialog.getLatestDialog();
		assertTrue(builtRowWith(meals, R.id.item_event, "长按也删不掉").performLongClick());
		assertEquals(before, ShadowDialog.getLatestDialog());
		assertNull(nextStarted(city));
		assertNotNull(newest("meetmeals", "meTitle", "长按也删不掉"));
	}

	// ---- the checks the pickers make

	/** The birthday wheels end at today: a later month or day of this year cannot be confirmed. */
	@Test
	public void birthdayNeverAfterToday() {
		loginAs("13900930001", "过生日");
		UserEditActivity edit = open(UserEditActivity.class, null);
		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR), month = today.get(Calendar.MONTH);
		SelectPicPopupWindow birth = birthWheels(edit);
		assertEquals(String.valueOf(year), last(texts(birth.mYearWheel)));
		assertEquals(month + 1, birth.mMonthWheel.getAdapter().getCount());
		assertEquals(today.get(Calendar.DAY_OF_MONTH), birth.mDateWheel.getAdapter().getCount());
		assertEquals(List.of(String.valueOf(year), String.format("%02d", month + 1),
				String.valueOf(today.get(Calendar.DAY_OF_MONTH))), shownDate(birth));

		// last year's last day, then this year: the wheels come back to today
		spin(birth.mYearWheel, birth.mYearWheel.getAdapter().getCount() - 2);
		spin(birth.mMonthWheel, 11);
		spin(birth.mDateWheel, 30);
		spin(birth.mYearWheel, birth.mYearWheel.getAdapter().getCount() - 1);
		birth.birthButton.performClick();
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(today.getTime()), text(edit, R.id.birthshow));

		// an earlier month of last year stays the month shown when the year moves to this one
		birth = birthWheels(edit);
		int earlier = Math.min(2, month);
		spin(birth.mYearWheel, birth.mYearWheel.getAdapter().getCount() - 2);
		spin(birth.mMonthWheel, earlier);
		spin(birth.mDateWheel, 0);
		spin(birth.mYearWheel, birth.mYearWheel.getAdapter().getCount() - 1);
		assertEquals(List.of(String.valueOf(year), String.format("%02d", earlier + 1), "1"), shownDate(birth));
		birth.birthButton.performClick();
		assertEquals(String.format("%d/%02d/01", year, earlier + 1), text(edit, R.id.birthshow));
	}

	/** The area wheels confirm what they show: a new province starts at its first city; fewer districts. */
	@Test
	public void areaWheelsConfirmWhatTheyShow() {
		loginAs("13900940001", "搬家了");
		UserEditActivity edit = open(UserEditActivity.class, null);
		click(edit, R.id.lv_area);
		SelectPicPopupWindow area = edit.menuWindow;
		settle(300);
		// the city wheel stands on its second city (县) when the province changes
		spin(area.mProvinceWheel, 3);
		assertEquals(List.of("江苏省", "南京市", "秦淮区"), shown(area));
		area.areaButton.performClick();
		assertEquals("江苏省南京市秦淮区", text(edit, R.id.areashow));

		// the sixth district of 天津's 市辖区, then 县 with three districts
		click(edit, R.id.lv_area);
		area = edit.menuWindow;
		settle(300);
		spin(area.mCityWheel, 0);
		spin(area.mDistrictWheel, 5);
		assertEquals(List.of("天津市", "市辖区", "滨海新区"), shown(area));
		area.mCityWheel.setSelection(1);
		settle(300);
		assertEquals(List.of("天津市", "县", "蓟县"), shown(area));
		area.areaButton.performClick();
		assertEquals("天津市蓟县", text(edit, R.id.areashow));
	}

	/** On a dense screen the wheel rows are still tall enough for their text. */
	@Test
	@Config(qualifiers = "xxhdpi")
	public void wheelRowsReadableOnADenseScreen() {
		loginAs("13900950001", "高清屏");
		UserEditActivity edit = open(UserEditActivity.class, null);
		click(edit, R.id.lv_sex);
		SelectPicPopupWindow sex = edit.menuWindow;
		settle(300);
		TextView row = (TextView) sex.mSexWheel.getSelectedView();
		assertEquals("男", row.getText().toString());
		assertTrue(row.getHeight() + " px row, " + row.getLineHeight() + " px line",
				row.getHeight() >= row.getLineHeight() && sex.mSexWheel.getHeight() >= row.getLineHeight());
	}

	/** The date picker keeps to its range: a day beyond a year, or before today, is brought back. */
	@Test
	public void dateOutsideTheRange() {
		loginAs("13900960001", "远期约饭");
		AddEatActivity form = open(AddEatActivity.class, null);
		View picker = datePicker(form);
		DatePicker date = picker.findViewById(R.id.datePicker);
		Calendar latest = Calendar.getInstance();
		latest.setTimeInMillis(date.getMaxDate());
		date.updateDate(latest.get(Calendar.YEAR) + 1, latest.get(Calendar.MONTH), latest.get(Calendar.DAY_OF_MONTH));
		assertEquals(List.of(latest.get(Calendar.YEAR), latest.get(Calendar.MONTH), latest.get(Calendar.DAY_OF_MONTH)),
				List.of(date.getYear(), date.getMonth(), date.getDayOfMonth()));
		TimePicker time = picker.findViewById(R.id.timePicker);
		time.setHour(12);
		time.setMinute(0);
		picker.findViewById(R.id.okButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		latest.set(Calendar.HOUR_OF_DAY, 12);
		latest.set(Calendar.MINUTE, 0);
		assertEquals(FORM_DATE.format(latest.getTime()), text(form, R.id.dateshow));

		picker = datePicker(form);
		date = picker.findViewById(R.id.datePicker);
		Calendar today = Calendar.getInstance();
		date.updateDate(today.get(Calendar.YEAR) - 1, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		Calendar earliest = Calendar.getInstance();
		earliest.setTimeInMillis(date.getMinDate());
		assertEquals(List.of(earliest.get(Calendar.YEAR), earliest.get(Calendar.MONTH), earliest.get(Calendar.DAY_OF_MONTH)),
				List.of(date.getYear(), date.getMonth(), date.getDayOfMonth()));
		picker.findViewById(R.id.cancelButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FORM_DATE.format(latest.getTime()), text(form, R.id.dateshow));
	}

	// ---- helpers

	private Intent lastStarted;

	/** The tap started screen; the intent is kept in lastStarted. */
	private void assertOpens(Activity from, Class<? extends Activity> screen) {
		lastStarted = started(from);
		assertEquals(screen.getName(), lastStarted.getComponent().getClassName());
	}

	/** Taps a share button; checks the share's page address and that the server serves that page. */
	private OnekeyShare share(Activity a, int button, String page, String pageTitle) {
		click(a, button);
		OnekeyShare shared = OnekeyShare.getLastShown();
		assertEquals(a, shared.getShownIn());
		String url = server.baseUrl() + page;
		assertEquals(List.of(url, url, url), List.of(shared.get("url"), shared.get("titleUrl"), shared.get("siteUrl")));
		String html = page(url);
		assertTrue(html, html.contains("<title>" + pageTitle + "</title>"));
		return shared;
	}

	private SelectPicPopupWindow birthWheels(UserEditActivity edit) {
		click(edit, R.id.lv_birth);
		settle(300);
		return edit.menuWindow;
	}

	/** Opens the invitation form's date picker and returns its view. */
	private static View datePicker(AddEatActivity form) {
		click(form, R.id.dateshow);
		shadowOf(Looper.getMainLooper()).idle();
		return ((SlideDateTimePicker) form.getSupportFragmentManager().findFragmentByTag("slideDateTimePicker")).getView();
	}

	/** The rows the wheels stand on: province, city, district. */
	private static List<String> shown(SelectPicPopupWindow w) {
		return List.of(shown(w.mProvinceWheel), shown(w.mCityWheel), shown(w.mDistrictWheel));
	}

	private static List<String> shownDate(SelectPicPopupWindow w) {
		return List.of(shown(w.mYearWheel), shown(w.mMonthWheel), shown(w.mDateWheel));
	}

	private static String shown(Gallery wheel) {
		return ((TextView) wheel.getSelectedView()).getText().toString();
	}

	/** Every row a wheel offers. */
	private static List<String> texts(Gallery wheel) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < wheel.getAdapter().getCount(); i++)
			out.add(((TextView) wheel.getAdapter().getView(i, null, wheel)).getText().toString());
		return out;
	}

	private static String last(List<String> l) {
		return l.get(l.size() - 1);
	}

	/** A JPEG as a camera or the crop screen would write it. */
	private static byte[] jpeg(int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				img.setRGB(x, y, (x * 4) << 16 | (y * 3) << 8 | 0x40);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}
}
