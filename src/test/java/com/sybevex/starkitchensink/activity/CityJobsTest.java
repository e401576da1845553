package com.sybevex.starkitchensink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.baidulocation.BaiduNavigation;
import com.sybevex.starkitchensink.baidulocation.BaiduRoute;
import com.sybevex.starkitchensink.support.AppTest;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.view.slidedatetimepicker.SlideDateTimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The 同城会 tab: nearby cooks, eat-together invitations, restaurants and appointments, each
 * driven from the tab (location from the Baidu stand-in) through the real screens and the replacement,
 * plus the checks these screens make.
 */
public class CityJobsTest extends AppTest {
	private static final String LOC = "starkitchen.location.";
	private static final String SH = "上海市徐汇区";

	private ActivityController<TableHostActivity> host;
	private CityWillActivity city;

	/** Each test starts the app afresh: no reload requests left by an earlier one. */
	@Before
	public void freshStart() {
		CityWillActivity.isNeedRefresh = false;
		AppointmentActivity.isNeedRefresh = false;
		Constants.eatchangerefresh = false;
	}

	@After
	public void defaultLocation() {
		for (String k : new String[] { "province", "city", "district", "latitude", "longitude" })
			System.clearProperty(LOC + k);
	}

	// ---- the tab and the invitation form

	@Test
	public void browseNearbyCooks() {
		locate("浙江省", "杭州市", "西湖区", 30.2590, 120.1300);
		neighbour("13800330001", "远处的厨师", "男", "浙江省杭州市上城区", 30.2450, 120.1700);
		neighbour("13800330002", "隔壁厨娘", "女", "浙江省杭州市西湖区", 30.2595, 120.1305);
		neighbour("13800330003", "宁波大厨", "男", "浙江省宁波市海曙区", 29.8700, 121.5400);
		loginAs("13900330000", "杭州食客");
		cityTab();
		ListView lv = list(city, R.id.listview);
		waitFor("nearby cooks", () -> texts(lv, R.id.item_name).size() == 2);
		assertEquals(List.of("隔壁厨娘", "远处的厨师"), texts(lv, R.id.item_name));
		assertEquals(List.of("100米", "4.1公里"), texts(lv, R.id.item_range));
		assertEquals("刚刚", text(builtRows(lv).get(0), R.id.item_date));
		assertEquals("浙江省杭州市西湖区", row(server.table("users"), "nickName", "隔壁厨娘").get("area"));
	}

	@Test
	public void filterCooksBySex() {
		locate("广东省", "广州市", "天河区", 23.1291, 113.3250);
		neighbour("13800340001", "陈先生", "男", "广东省广州市天河区", 23.1300, 113.3260);
		neighbour("13800340002", "黄小姐", "女", "广东省广州市天河区", 23.1310, 113.3270);
		cityTab();
		ListView lv = list(city, R.id.listview);
		waitFor("both cooks", () -> texts(lv, R.id.item_name).size() == 2);
		click(city, R.id.lefttv);
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_opration_list);
		assertEquals("女", choices.getAdapter().getItem(0));
		choices.performItemClick(null, 0, 0);
		waitFor("women only", () -> texts(lv, R.id.item_name).equals(List.of("黄小姐")));
		assertEquals("女", row(server.table("users"), "nickName", "黄小姐").get("sex"));
		click(city, R.id.lefttv);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_opration_list)).performItemClick(null, 2, 2);
		waitFor("everyone again", () -> texts(lv, R.id.item_name).size() == 2);
	}

	@Test
	public void browseNearbyInvitations() {
		String cook = neighbour("13800350001", "周师傅", "男", SH, 31.1900, 121.4400);
		String date = inDays(2, 19, 0);
		invite(cook, "周末一起吃本帮菜", date, "老弄堂本帮菜", "2", "");
		cityTab();
		click(city, R.id.eattogetbtn);
		ListView lv = list(city, R.id.listview);
		waitFor("invitations", () -> builtRowWith(lv, R.id.item_event, "周末一起吃本帮菜") != null);
		View row = builtRowWith(lv, R.id.item_event, "周末一起吃本帮菜");
		assertEquals("周师傅", text(row, R.id.item_name));
		assertEquals("老弄堂本帮菜", text(row, R.id.item_address));
		assertEquals(date.replace("  ", " "), text(row, R.id.item_date));
		assertEquals("你请客", text(row, R.id.item_pay));
		assertEquals(View.GONE, row.findViewById(R.id.img_close_appoint).getVisibility());
		row.performClick();
		Intent details = nextStarted(city);
		assertEquals(EatMessageActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(meetId("周末一起吃本帮菜"), details.getIntExtra("extra_id", -1));
	}

	@Test
	public void createInvitation() {
		String me = loginAs("13900360000", "发起人小王");
		placeInShanghai(me);
		ActivityController<AddEatActivity> form = invitationForm();
		((EditText) form.get().findViewById(R.id.nameshow)).setText("下班吃川菜");
		Calendar when = tomorrowAt(18, 30);
		pickDate(form.get(), when);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(when.getTime()), text(form.get(), R.id.dateshow));
		DianPingMessageActivity shop = openShop(form, "蜀香小馆");
		pickShop(form, shop);
		click(form.get(), R.id.numshow);
		Dialog counts = ShadowDialog.getLatestDialog();
		((NumberPicker) counts.findViewById(R.id.np_count_view)).setValue(3);
		counts.findViewById(R.id.btn_ok).performClick();
		assertEquals("4人", text(form.get(), R.id.numshow));
		click(form.get(), R.id.pay_btn2);
		click(form.get(), R.id.submit_btn);
		waitForToast("约饭发布成功");
		assertTrue(form.get().isFinishing());
		Map<String, Object> m = row(server.table("meetmeals"), "meTitle", "下班吃川菜");
		assertEquals(me, m.get("createU"));
		assertEquals("蜀香小馆", m.get("meAddress"));
		assertEquals("10002", m.get("storeId"));
		assertTrue(((String) m.get("storeUrl")).endsWith("dianping/shop/10002"));
		assertEquals("1", m.get("meCost"));
		assertEquals("4人", m.get("mePscount"));
		assertEquals("0", m.get("isShow"));
		host.resume();
		ListView lv = list(city, R.id.listview);
		waitFor("my invitation listed", () -> builtRowWith(lv, R.id.item_event, "下班吃川菜") != null);
		assertEquals("我请客", text(builtRowWith(lv, R.id.item_event, "下班吃川菜"), R.id.item_pay));
	}

	@Test
	public void inviteOneUser() {
		String cook = neighbour("13800370001", "李阿姨", "女", SH, 31.1885, 121.4366);
		String me = loginAs("13900370000", "邀约人");
		cityTab();
		ListView lv = list(city, R.id.listview);
		waitFor("cook listed", () -> builtRowWith(lv, R.id.item_name, "李阿姨") != null);
		builtRowWith(lv, R.id.item_name, "李阿姨").findViewById(R.id.item_btn).performClick();
		Intent toForm = nextStarted(city);
		assertEquals(cook, toForm.getStringExtra(AddEatActivity.EXTRA_ADD_EAT_TARGET));
		AddEatActivity form = open(AddEatActivity.class, toForm);
		((EditText) form.findViewById(R.id.nameshow)).setText("请您尝尝我的红烧肉");
		pickDate(form, tomorrowAt(12, 0));
		((EditText) form.findViewById(R.id.areashow)).setText("我家楼下");
		click(form, R.id.submit_btn);
		waitForToast("约饭发布成功");
		Map<String, Object> m = row(server.table("meetmeals"), "meTitle", "请您尝尝我的红烧肉");
		assertEquals(me, m.get("createU"));
		assertEquals(cook, m.get("otherUser"));
		assertEquals("1", m.get("isShow"));
		assertEquals("我家楼下", m.get("meAddress"));
		assertEquals("不限", m.get("mePscount"));
		assertEquals("0", m.get("meCost"));
	}

	// ---- restaurants

	@Test
	public void findRestaurant() {
		loginAs("13900380000", "找饭馆");
		ActivityController<AddEatActivity> form = invitationForm();
		click(form.get(), R.id.areashow);
		DianPingListActivity shops = open(DianPingListActivity.class, nextStarted(form.get()));
		ListView lv = list(shops, R.id.address_list);
		waitFor("restaurants nearby", () -> !texts(lv, R.id.item_name).isEmpty());
		// within 5 km of the stored location, nearest first; 外滩海鲜楼 (5.7 km) and the one in 北京 are not
		assertEquals(List.of("老弄堂本帮菜", "蜀香小馆", "麦香烘焙坊"), texts(lv, R.id.item_name));
		assertEquals(5, server.table("restaurants").size());
		View first = builtRowWith(lv, R.id.item_name, "老弄堂本帮菜");
		assertTrue(text(first, R.id.item_distance).matches("4\\d\\d米"));
		assertEquals("￥85/人", text(first, R.id.item_avg_price));
		assertEquals("本帮江浙菜", text(first, R.id.item_type));
		EditText search = (EditText) shops.findViewById(R.id.edit_search);
		search.setText("烘焙");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("search result", () -> texts(lv, R.id.item_name).equals(List.of("麦香烘焙坊")));
		assertEquals("1.4公里", text(builtRows(lv).get(0), R.id.item_distance));
	}

	@Test
	public void viewRestaurantAndPickIt() {
		loginAs("13900390000", "挑饭馆");
		ActivityController<AddEatActivity> form = invitationForm();
		DianPingMessageActivity shop = openShop(form, "老弄堂本帮菜");
		assertEquals("徐汇区天平路120号", text(shop, R.id.item_address));
		assertEquals("021-64310001", text(shop, R.id.item_phone));
		assertEquals("网友点评(326)", text(shop, R.id.item_comments));
		assertEquals("￥85/人", text(shop, R.id.item_avg_price));
		click(shop, R.id.lv_phone);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_sure).performClick();
		Intent call = nextStarted(shop);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:021-64310001", call.getDataString());
		pickShop(form, shop);
		assertEquals(10001, Constants.EAT_BUSSESSID);
		assertEquals("老弄堂本帮菜", text(form.get(), R.id.areashow));
	}

	@Test
	public void restaurantWebPages() throws Exception {
		loginAs("13900400000", "看点评");
		ActivityController<AddEatActivity> form = invitationForm();
		DianPingMessageActivity shop = openShop(form, "蜀香小馆");
		click(shop, R.id.lv_comments);
		DianPingWebActivity reviews = open(DianPingWebActivity.class, nextStarted(shop));
		assertEquals("网友点评", text(reviews, R.id.titletv));
		String url = shadowOf((WebView) reviews.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "dianping/shop/10002/reviews", url);
		assertTrue(page(url).contains("共 158 条点评"));
		click(shop, R.id.lv_recommend);
		DianPingWebActivity photos = open(DianPingWebActivity.class, nextStarted(shop));
		assertEquals("商户相册", text(photos, R.id.titletv));
		url = shadowOf((WebView) photos.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(page(url).contains("<img src="));
	}

	@Test
	public void navigateToRestaurant() {
		loginAs("13900410000", "去饭馆");
		ActivityController<AddEatActivity> form = invitationForm();
		DianPingMessageActivity shop = openShop(form, "蜀香小馆");
		click(shop, R.id.lv_address);
		Intent toRoute = nextStarted(shop);
		assertEquals(BaiduRoute.class.getName(), toRoute.getComponent().getClassName());
		BaiduRoute route = open(BaiduRoute.class, toRoute);
		shadowOf(Looper.getMainLooper()).idle();
		click(route, R.id.righttv);
		Intent toNavi = nextStarted(route);
		assertEquals(12143650, toNavi.getIntExtra("start_x", 0));
		assertEquals(3118500, toNavi.getIntExtra("end_y", 0));
		BaiduNavigation navi = open(BaiduNavigation.class, toNavi);
		assertEquals("起点：地图上的点\n纬度 31.18840，经度 121.43650", text(navi, R.id.navi_start));
		assertEquals("终点：地图上的点\n纬度 31.18500，经度 121.44200", text(navi, R.id.navi_end));
		assertEquals("真实导航", text(navi, R.id.navi_mode));
	}

	// ---- one invitation

	@Test
	public void viewInvitation() {
		String cook = neighbour("13800420001", "孙大厨", "男", SH, 31.1910, 121.4410);
		String guest = server.addUser("13800420002", "secret1", "早到的客人");
		invite(cook, "尝尝新开的面包店", inDays(3, 10, 30), "麦香烘焙坊", "0", "");
		call("meetmeal_join", "userId", guest, "meId", "" + meetId("尝尝新开的面包店"));
		loginAs("13900420000", "看热闹");
		EatMessageActivity eat = invitationFromTab("尝尝新开的面包店");
		waitFor("details", () -> text(eat, R.id.people_name).equals("孙大厨"));
		assertEquals("约饭主题：尝尝新开的面包店", text(eat, R.id.eatname));
		assertEquals("费用：AA制", text(eat, R.id.eatpay));
		assertEquals("约饭地点：麦香烘焙坊", text(eat, R.id.eatarea));
		assertEquals("约饭人数：不限", text(eat, R.id.eatnum));
		waitFor("sign-ups", () -> text(eat, R.id.signnum).equals("1人"));
		assertEquals(1, ((ViewGroup) eat.findViewById(R.id.sign_list)).getChildCount());
		assertEquals(View.VISIBLE, eat.findViewById(R.id.ll_eatmsg_bottom).getVisibility());
		assertTrue(eat.findViewById(R.id.sign_btn).isEnabled());
	}

	@Test
	public void joinInvitation() {
		String cook = neighbour("13800430001", "钱师傅", "男", SH, 31.1920, 121.4420);
		invite(cook, "一起涮火锅", inDays(2, 18, 0), "外滩海鲜楼", "1", "");
		String me = loginAs("13900430000", "想吃火锅");
		EatMessageActivity eat = invitationFromTab("一起涮火锅");
		waitFor("sign button", () -> eat.findViewById(R.id.sign_btn).isEnabled());
		click(eat, R.id.sign_btn);
		waitForToast("报名成功");
		assertEquals("1人", text(eat, R.id.signnum));
		assertEquals("已报名", text(eat, R.id.sign_btn));
		assertFalse(eat.findViewById(R.id.sign_btn).isEnabled());
		assertEquals("" + meetId("一起涮火锅"), row(server.table("meetjoins"), "userId", me).get("meId"));
	}

	@Test
	public void seeWhoSignedUp() {
		String cook = neighbour("13800440001", "赵师傅", "男", SH, 31.1930, 121.4430);
		invite(cook, "周五聚餐", inDays(4, 19, 0), "蜀香小馆", "0", "");
		int id = meetId("周五聚餐");
		String near = neighbour("13800440002", "报名甲", "男", SH, 31.1884 + 0.02, 121.4365);
		for (String joiner : new String[] { near, server.addUser("13800440003", "secret1", "报名乙") })
			call("meetmeal_join", "userId", joiner, "meId", "" + id);
		placeInShanghai(loginAs("13900440000", "好奇宝宝"));
		EatMessageActivity eat = invitationFromTab("周五聚餐");
		waitFor("sign-ups", () -> text(eat, R.id.signnum).equals("2人"));
		click(eat, R.id.signnum);
		Intent toList = nextStarted(eat);
		assertEquals(id, toList.getIntExtra("eat_id", 0));
		StarListActivity signed = open(StarListActivity.class, toList);
		ListView lv = list(signed, R.id.listview);
		waitFor("signed-up users", () -> texts(lv, R.id.item_name).size() == 2);
		assertEquals(List.of("报名乙", "报名甲"), texts(lv, R.id.item_name));
		// 0.02° of latitude from the viewer is 2224 m; 报名乙 has no position.
		assertEquals(List.of("10公里", "2.2公里"), texts(lv, R.id.item_range));
	}

	@Test
	public void closeSignUp() {
		String me = loginAs("13900450000", "组局人");
		invite(me, "只约三个人", inDays(2, 12, 0), "老弄堂本帮菜", "1", "");
		AppointmentActivity mine = appointments();
		ListView lv = list(mine, R.id.listview);
		waitFor("my invitation", () -> builtRowWith(lv, R.id.item_event, "只约三个人") != null);
		builtRowWith(lv, R.id.item_event, "只约三个人").performClick();
		Intent toDetails = nextStarted(mine);
		assertTrue(toDetails.getBooleanExtra("extra_mine", false));
		EatMessageActivity eat = open(EatMessageActivity.class, toDetails);
		waitFor("details", () -> text(eat, R.id.people_name).equals("组局人"));
		assertEquals(View.VISIBLE, eat.findViewById(R.id.rl_status_view).getVisibility());
		assertEquals(View.GONE, eat.findViewById(R.id.ll_eatmsg_bottom).getVisibility());
		click(eat, R.id.cb_msg_status);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_sure).performClick();
		waitForToast("报名已关闭");
		assertFalse(eat.findViewById(R.id.cb_msg_status).isEnabled());
		assertEquals("1", row(server.table("meetmeals"), "meTitle", "只约三个人").get("meState"));

		// the list opened after the change shows the invitation once
		ListView again = list(appointments(), R.id.listview);
		waitFor("my invitation again", () -> builtRowWith(again, R.id.item_event, "只约三个人") != null);
		repliesLanded();
		assertEquals(List.of("只约三个人"), texts(again, R.id.item_event));
	}

	@Test
	public void myAppointments() {
		String me = loginAs("13900460000", "约会达人");
		String friend = server.addUser("13800460001", "secret1", "老同学");
		invite(me, "我约老同学", inDays(2, 18, 0), "蜀香小馆", "1", friend);
		invite(friend, "老同学约我", inDays(3, 18, 0), "老弄堂本帮菜", "2", me);
		context().getSharedPreferences("upapp", 0).edit().putString("isBmMeet", "1").commit();
		AppointmentActivity appointments = appointments();
		ListView lv = list(appointments, R.id.listview);
		waitFor("我约他", () -> texts(lv, R.id.item_event).equals(List.of("我约老同学")));
		assertEquals("0", context().getSharedPreferences("upapp", 0).getString("isBmMeet", ""));
		assertEquals("他约我", text(appointments, R.id.eattogetbtn));
		click(appointments, R.id.eattogetbtn);
		waitFor("他约我", () -> texts(lv, R.id.item_event).equals(List.of("老同学约我")));
		assertEquals("老同学", text(builtRows(lv).get(0), R.id.item_name));
		builtRows(lv).get(0).performClick();
		Intent toDetails = nextStarted(appointments);
		assertEquals(meetId("老同学约我"), toDetails.getIntExtra("extra_id", -1));
		assertFalse(toDetails.getBooleanExtra("extra_mine", true));
		assertEquals(me, row(server.table("meetmeals"), "meTitle", "老同学约我").get("otherUser"));
	}

	@Test
	public void deleteMyInvitation() {
		String me = loginAs("13900470000", "改主意了");
		invite(me, "算了不约了", inDays(2, 18, 0), "蜀香小馆", "0", "");
		String guest = server.addUser("13800470001", "secret1", "白跑一趟");
		call("meetmeal_join", "userId", guest, "meId", "" + meetId("算了不约了"));
		AppointmentActivity appointments = appointments();
		ListView lv = list(appointments, R.id.listview);
		waitFor("my invitation", () -> builtRowWith(lv, R.id.item_event, "算了不约了") != null);
		builtRowWith(lv, R.id.item_event, "算了不约了").performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_sure).performClick();
		waitForToast("删除成功");
		assertTrue(texts(lv, R.id.item_event).isEmpty());
		assertEquals(View.VISIBLE, appointments.findViewById(R.id.listnocontent).getVisibility());
		assertNull(row(server.table("meetmeals"), "meTitle", "算了不约了"));
		assertNull(row(server.table("meetjoins"), "userId", guest));
	}

	// ---- the checks these screens make

	@Test
	public void dateMustBeHalfAnHourAhead() {
		String me = loginAs("13900480000", "急性子");
		AddEatActivity form = invitationForm().get();
		((EditText) form.findViewById(R.id.nameshow)).setText("马上开饭");
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.MINUTE, 10);
		pickDate(form, soon);
		assertEquals("请至少提前半小时邀约~", ShadowToast.getTextOfLatestToast());
		assertEquals("请选择时间", text(form, R.id.dateshow));
		click(form, R.id.submit_btn);
		assertEquals("请选择约饭时间", ShadowToast.getTextOfLatestToast());
		assertNull(row(server.table("meetmeals"), "createU", me));
	}

	@Test
	public void blockedUserCannotInviteOrJoin() {
		String me = loginAs("13900490000", "被拉黑的人");
		String cook = neighbour("13800490001", "不想理你", "女", SH, 31.1886, 121.4367);
		call("blacklist_add", "bkUser", cook, "bkMId", me);
		invite(cook, "不约你", inDays(2, 18, 0), "蜀香小馆", "0", "");
		cityTab();
		ListView lv = list(city, R.id.listview);
		waitFor("cook listed", () -> builtRowWith(lv, R.id.item_name, "不想理你") != null);
		builtRowWith(lv, R.id.item_name, "不想理你").findViewById(R.id.item_btn).performClick();
		assertEquals("你已被对方拉黑，无法进行此操作", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(city));
		EatMessageActivity eat = invitationFromTab("不约你");
		waitFor("sign button", () -> eat.findViewById(R.id.sign_btn).isEnabled());
		click(eat, R.id.sign_btn);
		assertEquals("你已被对方拉黑，无法进行此操作", ShadowToast.getTextOfLatestToast());
		settle(300);
		assertNull(row(server.table("meetjoins"), "userId", me));
	}

	@Test
	public void joiningTwiceFails() {
		String cook = neighbour("13800500001", "周到", "男", SH, 31.1940, 121.4440);
		invite(cook, "只能报一次", inDays(2, 18, 0), "蜀香小馆", "0", "");
		String me = loginAs("13900500000", "手快");
		EatMessageActivity first = invitationFromTab("只能报一次");
		EatMessageActivity second = open(EatMessageActivity.class, new Intent(context(), EatMessageActivity.class)
				.putExtra("extra_id", meetId("只能报一次")));
		waitFor("both open", () -> first.findViewById(R.id.sign_btn).isEnabled()
				&& second.findViewById(R.id.sign_btn).isEnabled());
		click(first, R.id.sign_btn);
		waitForToast("报名成功");
		click(second, R.id.sign_btn);
		waitForToast("报名失败，请重试！");
		assertEquals(1, server.table("meetjoins").stream().filter(j -> me.equals(j.get("userId"))).count());
		EatMessageActivity again = open(EatMessageActivity.class, new Intent(context(), EatMessageActivity.class)
				.putExtra("extra_id", meetId("只能报一次")));
		waitFor("already signed", () -> "已报名".equals(text(again, R.id.sign_btn)));
		assertFalse(again.findViewById(R.id.sign_btn).isEnabled());
	}

	@Test
	public void deletedInvitationCloses() {
		String cook = neighbour("13800510001", "变卦了", "男", SH, 31.1950, 121.4450);
		invite(cook, "马上删掉", inDays(2, 18, 0), "蜀香小馆", "0", "");
		int id = meetId("马上删掉");
		loginAs("13900510000", "晚了一步");
		cityTab();
		click(city, R.id.eattogetbtn);
		ListView lv = list(city, R.id.listview);
		waitFor("invitation listed", () -> builtRowWith(lv, R.id.item_event, "马上删掉") != null);
		call("delete_meetmeal", "id", "" + id, "createU", cook);
		builtRowWith(lv, R.id.item_event, "马上删掉").performClick();
		EatMessageActivity eat = open(EatMessageActivity.class, nextStarted(city));
		waitFor("deleted notice", () -> noticeText() != null);
		assertEquals("该信息已被删除", noticeText());
		assertTrue(Constants.eatchangerefresh);
		waitFor("screen closed", eat::isFinishing);
		assertNull(row(server.table("meetmeals"), "meTitle", "马上删掉"));
	}

	// ---- helpers

	private void locate(String province, String city, String district, double lat, double lng) {
		System.setProperty(LOC + "province", province);
		System.setProperty(LOC + "city", city);
		System.setProperty(LOC + "district", district);
		System.setProperty(LOC + "latitude", "" + lat);
		System.setProperty(LOC + "longitude", "" + lng);
	}

	/** The 同城会 tab of the launcher, once the location is stored. */
	private CityWillActivity cityTab() {
		host = Robolectric.buildActivity(TableHostActivity.class).setup();
		host.get().getTabHost().setCurrentTab(1);
		waitFor("location", () -> !context().getSharedPreferences("area", 0).getString("city", "").isEmpty());
		city = (CityWillActivity) host.get().getLocalActivityManager().getCurrentActivity();
		return city;
	}

	/** 同城会 → 约饭 → the add button: the new-invitation form, the tab paused beneath it. */
	private ActivityController<AddEatActivity> invitationForm() {
		cityTab();
		click(city, R.id.eattogetbtn);
		click(city, R.id.rightbtn);
		host.pause();
		return controller(AddEatActivity.class, nextStarted(city));
	}

	/** 约饭 list of the tab, then the tapped invitation. */
	private EatMessageActivity invitationFromTab(String title) {
		cityTab();
		click(city, R.id.eattogetbtn);
		ListView lv = list(city, R.id.listview);
		waitFor("invitation " + title, () -> builtRowWith(lv, R.id.item_event, title) != null);
		builtRowWith(lv, R.id.item_event, title).performClick();
		return open(EatMessageActivity.class, nextStarted(city));
	}

	/** 我的 tab → 约会邀请. */
	private AppointmentActivity appointments() {
		host = Robolectric.buildActivity(TableHostActivity.class).setup();
		host.get().getTabHost().setCurrentTab(3);
		Activity user = host.get().getLocalActivityManager().getCurrentActivity();
		click(user, R.id.lv_tryst);
		return open(AppointmentActivity.class, nextStarted(user));
	}

	/** From the form's address field to the loaded detail screen of one restaurant. */
	private DianPingMessageActivity openShop(ActivityController<AddEatActivity> form, String name) {
		click(form.get(), R.id.areashow);
		Intent toList = nextStarted(form.get());
		form.pause().stop();
		DianPingListActivity shops = open(DianPingListActivity.class, toList);
		ListView lv = list(shops, R.id.address_list);
		waitFor("restaurant " + name, () -> builtRowWith(lv, R.id.item_name, name) != null);
		builtRowWith(lv, R.id.item_name, name).performClick();
		DianPingMessageActivity shop = open(DianPingMessageActivity.class, nextStarted(shops));
		waitFor("restaurant details", () -> text(shop, R.id.item_name).equals(name));
		return shop;
	}

	/** addressbtn; AddEat is singleTask, so the open form comes back and takes the shop. */
	private void pickShop(ActivityController<AddEatActivity> form, DianPingMessageActivity shop) {
		click(shop, R.id.addressbtn);
		Intent back = nextStarted(shop);
		assertTrue(shop.isFinishing());
		assertEquals(AddEatActivity.class.getName(), back.getComponent().getClassName());
		try {
			ActivityInfo info = context().getPackageManager().getActivityInfo(
					new ComponentName(context(), AddEatActivity.class), 0);
			assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
		form.newIntent(back).restart().resume();
		assertEquals(shop.getIntent().getIntExtra(DianPingMessageActivity.EXTRA_DIANPING_ID, 0), Constants.EAT_BUSSESSID);
	}

	private void pickDate(AddEatActivity form, Calendar when) {
		click(form, R.id.dateshow);
		shadowOf(Looper.getMainLooper()).idle();
		View v = ((SlideDateTimePicker) form.getSupportFragmentManager().findFragmentByTag("slideDateTimePicker")).getView();
		((DatePicker) v.findViewById(R.id.datePicker)).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH),
				when.get(Calendar.DAY_OF_MONTH));
		TimePicker time = (TimePicker) v.findViewById(R.id.timePicker);
		time.setHour(when.get(Calendar.HOUR_OF_DAY));
		time.setMinute(when.get(Calendar.MINUTE));
		v.findViewById(R.id.okButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A registered user somewhere, as their profile (area, position, sex) stores it. */
	private String neighbour(String phone, String nick, String sex, String area, double lat, double lng) {
		String id = server.addUser(phone, "secret1", nick);
		call("user_changemessage", "id", id, "sex", sex, "area", area, "lat", "" + lat, "lng", "" + lng,
				"changeName", "sex,area,lat,lng");
		return id;
	}

	private void placeInShanghai(String id) {
		call("user_changemessage", "id", id, "area", SH, "lat", "31.1884", "lng", "121.4365", "changeName",
				"area,lat,lng");
	}

	/** Another user's invitation, posted as their app would. */
	private void invite(String by, String title, String date, String address, String cost, String other) {
		call("meetmeal_add", "meTitle", title, "meDate", date, "meOverdt", date, "meAddress", address, "storeId", "0",
				"storeUrl", "", "meCost", cost, "mePscount", "不限", "createDt",
				new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(new Date()), "createU", by, "otherUser",
				other, "isShow", other.isEmpty() ? "0" : "1");
	}

	private int meetId(String title) {
		return Integer.parseInt((String) row(server.table("meetmeals"), "meTitle", title).get("id"));
	}

	private static Calendar tomorrowAt(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c;
	}

	private static String inDays(int days, int hour, int minute) {
		Calendar c = tomorrowAt(hour, minute);
		c.add(Calendar.DAY_OF_MONTH, days - 1);
		return new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(c.getTime());
	}

	private static Map<String, Object> row(List<Map<String, Object>> table, String key, Object value) {
		for (Map<String, Object> r : table)
			if (value.equals(r.get(key)))
				return r;
		return null;
	}

	private static List<String> texts(ListView lv, int id) {
		List<String> out = new ArrayList<>();
		for (View r : builtRows(lv))
			out.add(text(r, id));
		return out;
	}
}
