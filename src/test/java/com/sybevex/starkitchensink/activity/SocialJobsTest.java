package com.sybevex.starkitchensink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.support.AppTest;
import com.sybevex.starkitchensink.view.SwipeListView;
import com.sybevex.starkitchensink.vo.UserInfo;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Fans and follows, the blacklist, private messages, the activity feed and collections. */
public class SocialJobsTest extends AppTest {

	/** My fans from my profile; following one back and unfollowing another from the list. */
	@Test
	public void fansAndFollows() {
		String me = loginAs("13900007601", "人气厨师");
		String early = server.addUser("13900007602", "secret1", "老粉丝");
		String late = server.addUser("13900007603", "secret1", "新粉丝");
		call("user_addfollow", "atUser", early, "atMId", me, "atType", "1");
		call("user_addfollow", "atUser", late, "atMId", me, "atType", "1");
		call("user_addfollow", "atUser", me, "atMId", early, "atType", "1");
		UserMsgActivity profile = myProfile(hub("人气厨师"));
		waitFor("my counts", () -> "粉丝：2".equals(text(profile, R.id.user_fans)));
		assertEquals("关注：1", text(profile, R.id.user_follow));

		click(profile, R.id.user_fans);
		UserFansAndFollowActivity fans = open(UserFansAndFollowActivity.class, nextStarted(profile));
		assertEquals("粉丝", text(fans, R.id.titletv));
		waitFor("my fans", () -> names(fans, R.id.user_list).size() == 2);
		assertEquals(List.of("新粉丝", "老粉丝"), names(fans, R.id.user_list));
		assertEquals(List.of("+ 关注", "已关注"), List.of(button(fans, "新粉丝").getText().toString(),
				button(fans, "老粉丝").getText().toString()));

		button(fans, "新粉丝").performClick();
		waitForToast("关注成功");
		waitFor("the button turned", () -> "已关注".equals(button(fans, "新粉丝").getText().toString()));
		button(fans, "老粉丝").performClick();
		waitForToast("取消关注成功");
		waitFor("the button turned", () -> "+ 关注".equals(button(fans, "老粉丝").getText().toString()));
		assertEquals(1, rows("follows", "atUser", me, "atMId", late, "atType", "1"));
		assertEquals(0, rows("follows", "atUser", me, "atMId", early));

		rowOf(fans, R.id.user_list, "老粉丝").performClick();
		assertOpensProfile(nextStarted(fans), early);
	}

	/** Block a cook I follow from the profile's menu (which unfollows), then unblock. */
	@Test
	public void blockAndUnblockAUser() {
		String me = loginAs("13900007701", "脾气好");
		String rude = server.addUser("13900007702", "secret1", "杠精");
		call("user_addfollow", "atUser", me, "atMId", rude, "atType", "1");
		UserMsgActivity profile = profileFromMyFollows(hub("脾气好"), "杠精");
		assertEquals("已关注", text(profile, R.id.followbtn));

		click(profile, R.id.rightbtn);
		assertEquals("拉黑", UserMsgActivity.menuWindow.camerabtn.getText().toString());
		UserMsgActivity.menuWindow.camerabtn.performClick();
		waitForToast("取消关注成功");
		assertEquals(1, rows("blacklist", "bkUser", me, "bkMId", rude));
		assertEquals(0, rows("follows", "atUser", me, "atMId", rude));
		waitFor("the profile reloaded", () -> "+ 关注".equals(text(profile, R.id.followbtn)));

		click(profile, R.id.rightbtn);
		assertEquals("取消拉黑", UserMsgActivity.menuWindow.camerabtn.getText().toString());
		UserMsgActivity.menuWindow.camerabtn.performClick();
		waitForToast("已将对方移出黑名单");
		assertEquals(0, rows("blacklist", "bkUser", me));
	}

	/** My blacklist from the settings; a row swiped open is removed by its button after a confirm. */
	@Test
	public void manageMyBlacklist() {
		String me = loginAs("13900007801", "清净");
		String first = server.addUser("13900007802", "secret1", "广告号");
		String second = server.addUser("13900007803", "secret1", "刷屏号");
		call("blacklist_add", "bkUser", me, "bkMId", first);
		call("blacklist_add", "bkUser", me, "bkMId", second);
		UserActivity hub = hub("清净");
		click(hub, R.id.lv_set);
		SettingActivity setting = open(SettingActivity.class, nextStarted(hub));
		click(setting, R.id.lv_blacklist);
		BlackListActivity black = open(BlackListActivity.class, nextStarted(setting));
		SwipeListView list = (SwipeListView) black.findViewById(R.id.user_list);
		waitFor("my blacklist", () -> shown(list, R.id.item_name).size() == 2);
		assertEquals(List.of("刷屏号", "广告号"), shown(list, R.id.item_name));

		View row = list.getChildAt(1);
		View front = row.findViewById(R.id.front);
		swipeLeft(black, row);
		assertTrue("the row opened", front.getTranslationX() < 0);
		tapCenterOf(black, row.findViewById(R.id.item_btn));
		confirm();
		waitForToast("删除成功");
		assertEquals(0, rows("blacklist", "bkUser", me, "bkMId", first));
		assertEquals(1, rows("blacklist", "bkUser", me, "bkMId", second));
		waitFor("the row gone", () -> shown(list, R.id.item_name).equals(List.of("刷屏号")));

		list.getChildAt(0).findViewById(R.id.item_menu).performClick();
		assertOpensProfile(nextStarted(black), second);
	}

	/** The contest sign-up's address is typed on its own page and shown back in the form. */
	@Test
	public void contestAddress() {
		loginAs("13900007901", "参赛选手");
		TableHostActivity host = open(TableHostActivity.class, null);
		Activity home = host.getLocalActivityManager().getCurrentActivity();
		home.findViewById(R.id.mainregistbtn).performClick();
		ActivityController<SignUpActivity> c = controller(SignUpActivity.class, nextStarted(home));
		SignUpActivity signUp = c.get();
		click(signUp, R.id.stepone_btn);
		click(signUp, R.id.lv_area);
		Intent page = nextStarted(signUp);
		away(c);
		ActivityController<UserEditDialogActivity> ec = controller(UserEditDialogActivity.class, page);
		UserEditDialogActivity edit = ec.get();
		click(edit, R.id.righttv);
		assertTrue("an empty address is not taken", !edit.isFinishing());
		((EditText) edit.findViewById(R.id.eidt_address)).setText(" 上海市徐汇区漕溪北路1号 ");
		click(edit, R.id.righttv);
		assertTrue(edit.isFinishing());
		gone(ec);

		back(c);
		assertEquals("上海市徐汇区漕溪北路1号", text(signUp, R.id.areashow));
	}

	/** A private message from a cook's profile. */
	@Test
	public void sendAPrivateMessage() {
		String me = loginAs("13900008001", "写信人");
		String chef = server.addUser("13900008002", "secret1", "收信的厨师");
		call("user_addfollow", "atUser", me, "atMId", chef, "atType", "1");
		UserMsgActivity profile = profileFromMyFollows(hub("写信人"), "收信的厨师");
		click(profile, R.id.letterbtn);
		SendMsgActivity send = open(SendMsgActivity.class, nextStarted(profile));
		((EditText) send.findViewById(R.id.et_send_msg)).setText("请问红烧肉放多少糖？");
		click(send, R.id.righttv);
		waitForToast("发送成功");
		assertTrue(send.isFinishing());
		assertEquals(1, rows("chats", "cFrom", me, "cTo", chef, "cContent", "请问红烧肉放多少糖？"));
	}

	/** My conversations, one row per partner with the latest message; a row opens the thread. */
	@Test
	public void readMyConversations() {
		String me = loginAs("13900008101", "收件人");
		String alice = server.addUser("13900008102", "secret1", "爱丽丝");
		String bob = server.addUser("13900008103", "secret1", "鲍勃");
		call("chat_add", "cFrom", alice, "cTo", me, "cContent", "在吗");
		call("chat_add", "cFrom", me, "cTo", bob, "cContent", "周末一起做饭？");
		call("chat_add", "cFrom", bob, "cTo", me, "cContent", "好啊");
		// a badge poll flagged the letters; a later poll (a second on) has nothing new to add
		badge("isChat");
		settle(1100);
		UserActivity hub = hub("收件人");
		click(hub, R.id.lv_letter);
		ConversationListActivity list = open(ConversationListActivity.class, nextStarted(hub));
		assertEquals("私信", text(list, R.id.titletv));
		waitFor("my conversations", () -> chatRows(list, R.id.lv_conversation).size() == 2);
		List<String[]> shown = chatRows(list, R.id.lv_conversation);
		assertEquals(List.of("鲍勃", "好啊"), List.of(shown.get(0)[0], shown.get(0)[1]));
		assertEquals(List.of("爱丽丝", "在吗"), List.of(shown.get(1)[0], shown.get(1)[1]));
		assertTrue(shown.get(0)[2], shown.get(0)[2].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("0", context().getSharedPreferences("upapp", Context.MODE_PRIVATE)
				.getString("isChat", "?"));

		tapRow(list, R.id.lv_conversation, "鲍勃");
		Intent thread = nextStarted(list);
		assertEquals(MessageActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals(bob, thread.getStringExtra(MessageActivity.EXTRA_MESSAGE_TARGET));
	}

	/** A thread shows both sides, newest first; a reply sent from it appears on return. */
	@Test
	public void readAChatThreadAndReply() {
		String me = loginAs("13900008201", "回信人");
		String bob = server.addUser("13900008202", "secret1", "老饕鲍勃");
		call("chat_add", "cFrom", me, "cTo", bob, "cContent", "周末一起做饭？");
		call("chat_add", "cFrom", bob, "cTo", me, "cContent", "好啊");
		UserActivity hub = hub("回信人");
		click(hub, R.id.lv_letter);
		ConversationListActivity conversations = open(ConversationListActivity.class, nextStarted(hub));
		waitFor("my conversations", () -> chatRows(conversations, R.id.lv_conversation).size() == 1);
		tapRow(conversations, R.id.lv_conversation, "老饕鲍勃");
		ActivityController<MessageActivity> c = controller(MessageActivity.class, nextStarted(conversations));
		MessageActivity thread = c.get();
		waitFor("the thread", () -> chatRows(thread, R.id.lv_msg).size() == 2);
		assertEquals(List.of("老饕鲍勃|好啊", "回信人|周末一起做饭？"), lines(chatRows(thread, R.id.lv_msg)));
		assertTrue(chatRows(thread, R.id.lv_msg).get(0)[2].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		click(thread, R.id.btn_send_msg);
		Intent reply = nextStarted(thread);
		assertEquals(bob, reply.getStringExtra(SendMsgActivity.EXTRA_MSG_SEND_TARGET));
		away(c);
		SendMsgActivity send = open(SendMsgActivity.class, reply);
		((EditText) send.findViewById(R.id.et_send_msg)).setText("那就周六");
		click(send, R.id.righttv);
		waitForToast("发送成功");
		back(c);
		waitFor("my reply in the thread", () -> chatRows(thread, R.id.lv_msg).size() == 3);
		assertEquals("回信人|那就周六", lines(chatRows(thread, R.id.lv_msg)).get(0));
		assertEquals(1, rows("chats", "cFrom", me, "cTo", bob, "cContent", "那就周六"));

		rowWith(thread, R.id.lv_msg, "好啊").findViewById(R.id.iv_portrait).performClick();
		assertOpensProfile(nextStarted(thread), bob);
	}

	/** My activity feed: what the cooks I follow posted, each row opening the post. */
	@Test
	public void myActivityFeed() {
		String me = loginAs("13900008301", "吃瓜群众");
		String chef = server.addUser("13900008302", "secret1", "勤快的厨师");
		call("user_addfollow", "atUser", me, "atMId", chef, "atType", "1");
		call("works_add", "proName", "糖醋排骨", "createU", chef, "proImg", image(0));
		call("menu_upload", "ckName", "排骨的做法", "createU", chef, "ckSource", "0");
		call("user_addthemeandact", "evTitleA", "排骨选哪块", "evContent", "求推荐", "createU", chef, "evType", "2");
		badge("isStar");
		settle(1100);
		UserActivity hub = hub("吃瓜群众");
		click(hub, R.id.lv_dynamic);
		StarCircleActivity feed = open(StarCircleActivity.class, nextStarted(hub));
		waitFor("my feed", () -> chatRows(feed, R.id.lv_circle).size() == 3);
		assertEquals(List.of("勤快的厨师|发布了话题", "勤快的厨师|发布了菜谱", "勤快的厨师|发布了作品"),
				lines(chatRows(feed, R.id.lv_circle)));
		assertEquals("0", context().getSharedPreferences("upapp", Context.MODE_PRIVATE)
				.getString("isStar", "?"));

		rowWith(feed, R.id.lv_circle, "发布了作品").findViewById(R.id.root_view).performClick();
		Intent next = nextStarted(feed);
		assertEquals(WorksActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(newestId("works"), next.getStringExtra("worksid"));
	}

	/** My collections: favourite works (with their authors) and favourite recipes. */
	@Test
	public void myCollections() {
		String me = loginAs("13900008401", "收藏家");
		String chef = server.addUser("13900008402", "secret1", "被收藏的厨师");
		call("works_add", "proName", "桂花糕", "proRemark", "甜", "createU", chef, "proImg", image(1));
		String works = newestId("works");
		call("menu_upload", "ckName", "桂花糕的做法", "createU", chef, "ckSource", "0");
		String menu = newestId("cookbooks");
		call("user_storeadd", "coUser", me, "coMId", works);
		call("star_cookbook_store", "coUser", me, "coMId", menu);
		UserActivity hub = hub("收藏家");
		click(hub, R.id.lv_store);
		UserStoreActivity store = open(UserStoreActivity.class, nextStarted(hub));
		GridView worksGrid = grid(store, R.id.store_works);
		waitFor("my favourite works", () -> worksGrid.getChildCount() == 1);
		View cell = worksGrid.getChildAt(0);
		assertEquals(List.of("桂花糕", "被收藏的厨师"), List.of(text(cell, R.id.item_name), text(cell, R.id.item_username)));
		worksGrid.performItemClick(cell, 0, 0);
		assertEquals(works, nextStarted(store).getStringExtra("worksid"));
		cell.findViewById(R.id.usermessage).performClick();
		assertEquals(chef, ((UserInfo) nextStarted(store).getSerializableExtra("userinfo")).getUserId());

		click(store, R.id.eattogetbtn);
		GridView menus = grid(store, R.id.store_menus);
		waitFor("my favourite recipes", () -> menus.getChildCount() == 1);
		assertEquals("桂花糕的做法", text(menus.getChildAt(0), R.id.item_name));
		menus.performItemClick(menus.getChildAt(0), 0, 0);
		Intent recipe = nextStarted(store);
		assertEquals(CookBookActivity.class.getName(), recipe.getComponent().getClassName());
		assertEquals(menu, String.valueOf(recipe.getExtras().get("extra_id")));
	}

	// ---- checks these screens make

	/** An empty message is refused on the page; nothing is sent. */
	@Test
	public void emptyMessageIsNotSent() {
		String me = loginAs("13900008501", "手快");
		String other = server.addUser("13900008502", "secret1", "对方");
		call("user_addfollow", "atUser", me, "atMId", other, "atType", "1");
		UserMsgActivity profile = profileFromMyFollows(hub("手快"), "对方");
		click(profile, R.id.letterbtn);
		SendMsgActivity send = open(SendMsgActivity.class, nextStarted(profile));
		((EditText) send.findViewById(R.id.et_send_msg)).setText("   ");
		click(send, R.id.righttv);
		waitForToast("私信内容不能为空");
		settle(300);
		assertTrue(!send.isFinishing());
		assertEquals(0, rows("chats", "cFrom", me));
	}

	/** A user who blocked me: his profile and our thread refuse messages and invitations. */
	@Test
	public void messagingAUserWhoBlockedMe() {
		String me = loginAs("13900008601", "被拉黑的人");
		String cold = server.addUser("13900008602", "secret1", "高冷厨师");
		call("user_addfollow", "atUser", me, "atMId", cold, "atType", "1");
		call("chat_add", "cFrom", cold, "cTo", me, "cContent", "别再发了");
		call("blacklist_add", "bkUser", cold, "bkMId", me);

		UserActivity hub = hub("被拉黑的人");
		UserMsgActivity profile = profileFromMyFollows(hub, "高冷厨师");
		click(profile, R.id.letterbtn);
		waitForToast("你已被对方拉黑，无法进行此操作");
		assertNull(nextStarted(profile));
		click(profile, R.id.trystbtn);
		assertNull(nextStarted(profile));

		click(hub, R.id.lv_letter);
		ConversationListActivity conversations = open(ConversationListActivity.class, nextStarted(hub));
		waitFor("my conversations", () -> chatRows(conversations, R.id.lv_conversation).size() == 1);
		tapRow(conversations, R.id.lv_conversation, "高冷厨师");
		MessageActivity thread = open(MessageActivity.class, nextStarted(conversations));
		waitFor("the thread", () -> chatRows(thread, R.id.lv_msg).size() == 1);
		ShadowToast.reset();
		click(thread, R.id.btn_send_msg);
		waitForToast("你已被对方拉黑，无法进行此操作");
		assertNull(nextStarted(thread));
		assertEquals(0, rows("chats", "cFrom", me));
	}

	// ---- screens

	/** 我的 → my friends (follows) → the named cook's profile, loaded. */
	private UserMsgActivity profileFromMyFollows(UserActivity hub, String nickName) {
		click(hub, R.id.lv_friends);
		UserFansAndFollowActivity follows = open(UserFansAndFollowActivity.class, nextStarted(hub));
		waitFor("my follows", () -> rowOf(follows, R.id.user_list, nickName) != null);
		rowOf(follows, R.id.user_list, nickName).performClick();
		UserMsgActivity profile = open(UserMsgActivity.class, nextStarted(follows));
		waitFor("the profile", () -> nickName.equals(text(profile, R.id.titletv)));
		settle(300);
		return profile;
	}

	/** A badge poll has flagged news of this kind (the "upapp" preferences the screens share). */
	private void badge(String kind) {
		context().getSharedPreferences("upapp", Context.MODE_PRIVATE).edit().putString(kind, "1").commit();
	}

	/** A finger drags the row three quarters of its width to the left. */
	private void swipeLeft(Activity a, View row) {
		int[] at = new int[2];
		row.getLocationInWindow(at);
		float y = at[1] + row.getHeight() / 2f, from = at[0] + row.getWidth() - 10f;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++)
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE,
					from - i * row.getWidth() * 0.075f, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP,
				from - row.getWidth() * 0.75f, y, 0));
		settle(300);
	}

	private void tapCenterOf(Activity a, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle(200);
	}

	private static GridView grid(Activity a, int id) {
		return (GridView) ((PullToRefreshAdapterViewBase<?>) a.findViewById(id)).getRefreshableView();
	}

	private static Button button(Activity a, String name) {
		return (Button) rowOf(a, R.id.user_list, name).findViewById(R.id.item_btn);
	}

	/** Chat and feed rows as {name, content, time}, top to bottom. */
	private static List<String[]> chatRows(Activity a, int id) {
		ListView list = list(a, id);
		List<String[]> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.tv_username) != null)
				out.add(new String[] { text(row, R.id.tv_username), text(row, R.id.tv_content), text(row, R.id.tv_time) });
		}
		return out;
	}

	private static List<String> lines(List<String[]> rows) {
		List<String> out = new ArrayList<>();
		for (String[] r : rows)
			out.add(r[0] + "|" + r[1]);
		return out;
	}

	private static View rowWith(Activity a, int id, String content) {
		ListView list = list(a, id);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.tv_content) != null && content.equals(text(row, R.id.tv_content)))
				return row;
		}
		throw new AssertionError("no row " + content);
	}

	/** A tap on the row, as the list reports it to its item listener. */
	private static void tapRow(Activity a, int id, String name) {
		ListView list = list(a, id);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.tv_username) != null && name.equals(text(row, R.id.tv_username))) {
				list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}
}
