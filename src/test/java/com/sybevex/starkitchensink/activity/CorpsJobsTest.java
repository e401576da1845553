package com.sybevex.starkitchensink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.support.AppTest;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.vo.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The 星厨汇 tab, star corps, their themes and activities, and comments on themes. */
public class CorpsJobsTest extends AppTest {
	private static int seq;

	/** The tab shows the corps strip, the general activities and the themes; pull up adds a page, pull down reloads. */
	@Test
	public void browseStarKitchen() {
		String author = newUser("厨友甲");
		for (int i = 0; i < 16; i++)
			postTheme(author, "1", "浏览话题" + i);
		StarKitchenSinkActivity tab = starKitchenTab();
		LinearLayout stars = tab.findViewById(R.id.starpeople_list);
		LinearLayout acts = tab.findViewById(R.id.star_activitylist);
		LinearLayout themes = tab.findViewById(R.id.star_themelist);
		waitFor("first page", () -> stars.getChildCount() > 0 && acts.getChildCount() > 0 && themes.getChildCount() == 15);

		List<String> corps = names(newestFirst("stars", "listType", "1"), "seName");
		assertEquals(Math.min(20, corps.size()), stars.getChildCount());
		assertTrue(corps.containsAll(shown(stars, R.id.webtxt)));
		List<String> general = names(newestFirst("parties", "evType", "1", "seId", "99"), "evTitleA");
		assertEquals(general.subList(0, Math.min(3, general.size())), shown(acts, R.id.item_name));
		List<String> newest = names(newestFirst("parties", "evType", "2"), "evTitleA");
		assertEquals(newest.subList(0, 15), shown(themes, R.id.item_name));
		assertEquals("by  厨友甲", text(themes.getChildAt(0), R.id.item_username));

		ScrollView scroll = tab.findViewById(R.id.star_scroll);
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		drag(tab.findViewById(R.id.main_pull_refresh_view), -400);
		waitFor("second page", () -> themes.getChildCount() == Math.min(30, newest.size()));
		assertEquals(newest.subList(15, themes.getChildCount()), shown(themes, R.id.item_name).subList(15, themes.getChildCount()));

		scroll.scrollTo(0, 0);
		drag(tab.findViewById(R.id.main_pull_refresh_view), 400);
		waitFor("reload from page 1", () -> themes.getChildCount() == 15 && stars.getChildCount() > 0 && acts.getChildCount() > 0);

		row(stars, "烘焙甜点").performClick();
		Intent page = started(tab);
		assertEquals(StarCorpsActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("2", page.getStringExtra("starid"));
		themes.getChildAt(0).performClick();
		assertEquals(newest("parties", "evType", "2").get("id"), started(tab).getStringExtra("themesid"));
		acts.getChildAt(0).performClick();
		assertEquals(newest("parties", "evType", "1", "seId", "99").get("id"), started(tab).getStringExtra("themesid"));
	}

	/** 更多 opens the corps search; a formal corps leads to its page, a founding one shows how many it still needs. */
	@Test
	public void findStarFanCorps() {
		String founder = newUser("发起人");
		String founding = "寻星" + (++seq);
		String foundingId = createCorps(founder, founding);
		for (int i = 0; i < 3; i++)
			joinCorps(newUser("成员" + i), foundingId);
		StarKitchenSinkActivity tab = starKitchenTab();
		click(tab, R.id.starmore);
		SearchCorpsActivity search = openSearch(started(tab));
		ListView list = list(search, R.id.search_list);
		assertEquals("寻找战队", text(search, R.id.titletv));
		assertTrue(count(list) > 3);

		searchFor(search, founding);
		waitFor("founding corps", () -> count(list) == 1 && row(list, founding) != null);
		assertEquals("还差27人即可成立战队", text(row(list, founding), R.id.item_content2));

		searchFor(search, "烘焙");
		waitFor("formal corps", () -> row(list, "烘焙甜点战队") != null && row(list, founding) == null);
		assertEquals(server.table("follows").stream().filter(f -> f.get("atMId").equals("2")
				&& f.get("atType").equals("2")).count() + "名成员", text(row(list, "烘焙甜点战队"), R.id.item_content));
		row(list, "烘焙甜点战队").performClick();
		Intent corps = started(search);
		assertEquals(StarCorpsActivity.class.getName(), corps.getComponent().getClassName());
		assertEquals("2", corps.getStringExtra("starid"));
	}

	/** A search that finds nothing offers to create the corps; the creator lands on its founding page and joins. */
	@Test
	public void createCorps() {
		String me = loginAs("13822000001", "创建者");
		String name = "新星" + (++seq);
		SearchCorpsActivity search = openSearch(null);
		searchFor(search, name);
		waitFor("nothing found", () -> search.findViewById(R.id.listnocontent).getVisibility() == View.VISIBLE);
		assertEquals("创建“" + name + "”战队", text(search, R.id.nobtn));

		click(search, R.id.nobtn);
		waitFor("founding page", () -> shadowOf(search).peekNextStartedActivity() != null);
		Map<String, Object> corps = newest("stars", "seName", name);
		assertEquals("1", corps.get("seType"));
		assertEquals(me, corps.get("createU"));
		AddCorpsActivity add = open(AddCorpsActivity.class, started(search));
		assertEquals("明星\"" + name + "\"正在创建中", text(add, R.id.steptwo_title));
		assertEquals("0", text(add, R.id.steptwoview3));
		assertEquals("加入", text(add, R.id.steptwo_btn1));

		click(add, R.id.steptwo_btn1);
		waitForToast("加入战队成功");
		assertEquals("1", text(add, R.id.steptwoview3));
		assertEquals("已加入", text(add, R.id.steptwo_btn1));
		assertEquals(1, rows("follows", "atUser", me, "atMId", corps.get("id"), "atType", "2"));
	}

	/** The 30th member founds the corps: the dialog leads into the now formal corps. */
	@Test
	public void helpFoundCorps() {
		String name = "助星" + (++seq);
		String id = createCorps(newUser("发起人"), name);
		for (int i = 0; i < 29; i++)
			joinCorps(newUser("助力" + i), id);
		String me = loginAs("13822000002", "第三十人");
		SearchCorpsActivity search = openSearch(null);
		ListView list = list(search, R.id.search_list);
		searchFor(search, name);
		waitFor("founding corps", () -> count(list) == 1 && row(list, name) != null);
		assertEquals("还差1人即可成立战队", text(row(list, name), R.id.item_content2));
		row(list, name).performClick();
		AddCorpsActivity add = open(AddCorpsActivity.class, started(search));
		assertEquals("29", text(add, R.id.steptwoview3));

		click(add, R.id.steptwo_btn1);
		waitFor("founded dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("恭喜！战队已满30人，正式成立了", ((TextView) dialog.findViewById(R.id.dialog_title2)).getText().toString());
		assertEquals("30", text(add, R.id.steptwoview3));
		assertEquals("2", newest("stars", "id", id).get("seType"));
		assertEquals(30, rows("follows", "atMId", id, "atType", "2"));
		assertEquals(1, rows("follows", "atMId", id, "atUser", me));

		dialog.findViewById(R.id.dialog_sure).performClick();
		waitFor("into the corps", () -> shadowOf(add).peekNextStartedActivity() != null);
		Intent corps = started(add);
		assertEquals(StarCorpsActivity.class.getName(), corps.getComponent().getClassName());
		assertEquals(id, corps.getStringExtra("starid"));
	}

	/** A corps page shows the star, its fans and members, its activity and themes. */
	@Test
	public void visitStarCorps() {
		String member = newUser("川湘粉丝");
		joinCorps(member, "1");
		postTheme(member, "1", "川湘新话题" + (++seq));
		StarKitchenSinkActivity tab = starKitchenTab();
		LinearLayout stars = tab.findViewById(R.id.starpeople_list);
		waitFor("stars", () -> row(stars, "川湘辣味") != null);
		row(stars, "川湘辣味").performClick();
		StarCorpsActivity corps = open(StarCorpsActivity.class, started(tab));
		LinearLayout members = corps.findViewById(R.id.corpsperson_list);
		ListView acts = corps.findViewById(R.id.corps_activitylist);
		ListView themes = corps.findViewById(R.id.corps_themelist);
		waitFor("star", () -> text(corps, R.id.starname).length() > 0);
		waitFor("members", () -> row(members, "川湘粉丝") != null);
		waitFor("activity", () -> acts.getChildCount() > 0);
		waitFor("themes", () -> themes.getChildCount() > 0);

		assertEquals("川湘辣味", text(corps, R.id.starname));
		assertEquals("粉丝数量：" + rows("follows", "atMId", "1", "atType", "2"), text(corps, R.id.starfansnum));
		assertEquals("辣味大比拼", text(acts.getChildAt(0), R.id.item_name));
		List<String> corpsThemes = names(newestFirst("parties", "evType", "2", "seId", "1"), "evTitleA");
		assertEquals(corpsThemes.subList(0, themes.getChildCount()), shown(themes, R.id.item_name));

		row(members, "川湘粉丝").performClick();
		assertOpensProfile(started(corps), member);
		tap(themes, corpsThemes.get(0));
		assertEquals(newest("parties", "evType", "2", "seId", "1").get("id"), started(corps).getStringExtra("themesid"));
	}

	/** Joining a corps from its page. */
	@Test
	public void joinStarCorps() {
		String me = loginAs("13822000003", "新粉丝");
		int fans = rows("follows", "atMId", "2", "atType", "2");
		StarCorpsActivity corps = openCorps("2");
		assertEquals("加入", text(corps, R.id.staradd));
		assertEquals("粉丝数量：" + fans, text(corps, R.id.starfansnum));

		click(corps, R.id.staradd);
		waitForToast("加入战队成功");
		assertEquals("已加入", text(corps, R.id.staradd));
		assertEquals("粉丝数量：" + (fans + 1), text(corps, R.id.starfansnum));
		assertEquals(1, rows("follows", "atUser", me, "atMId", "2", "atType", "2"));
	}

	/** A member posts a theme with a picture from the corps page; the page shows it on return. */
	@Test
	public void postThemeInCorps() throws Exception {
		String me = loginAs("13822000004", "发帖人");
		joinCorps(me, "3");
		ActivityController<StarCorpsActivity> page = Robolectric.buildActivity(StarCorpsActivity.class,
				new Intent(context(), StarCorpsActivity.class).putExtra("starid", "3")).setup();
		StarCorpsActivity corps = page.get();
		waitFor("member page", () -> "已加入".equals(text(corps, R.id.staradd)));
		click(corps, R.id.rightbtn);
		Intent post = started(corps);
		assertEquals("theme", post.getStringExtra("type"));
		assertEquals("3", post.getStringExtra("starid"));

		page.pause();
		UploadWorksActivity upload = open(UploadWorksActivity.class, post);
		assertEquals("发布话题", text(upload, R.id.titletv));
		String title = "战队话题" + (++seq);
		((EditText) upload.findViewById(R.id.works_title)).setText(title);
		((EditText) upload.findViewById(R.id.works_content)).setText("周末一起做小炒");
		pickPhoto(upload, upload.findViewById(R.id.img_user_more_1));
		click(upload, R.id.works_submit);
		waitForToast("发布成功");
		Map<String, Object> theme = newest("parties", "evTitleA", title);
		assertEquals("2", theme.get("evType"));
		assertEquals("3", theme.get("seId"));
		assertEquals(me, theme.get("createU"));
		assertEquals("周末一起做小炒", theme.get("evContent"));
		assertTrue(server.table("images").stream().anyMatch(i -> i.get("md5").equals(theme.get("evTitleB"))));

		page.resume();
		ListView themes = corps.findViewById(R.id.corps_themelist);
		waitFor("new theme on the corps page", () -> themes.getChildCount() > 0
				&& title.equals(text(themes.getChildAt(0), R.id.item_name)));
	}

	/** 更多 beside the members opens the whole member list; a member opens their profile. */
	@Test
	public void allCorpsMembers() {
		String nick = "家常成员" + (++seq);
		String member = newUser(nick);
		joinCorps(member, "3");
		StarCorpsActivity corps = openCorps("3");
		click(corps, R.id.corpspersonmore);
		Intent all = started(corps);
		assertEquals("corpsperson", all.getStringExtra("type"));
		RankingActivity ranking = open(RankingActivity.class, all);
		ListView list = list(ranking, R.id.people_list);
		waitFor("members", () -> list.getAdapter() != null && row(list, nick) != null);
		assertEquals("战队成员", text(ranking, R.id.titletv));
		List<String> memberNames = new ArrayList<>();
		for (Map<String, Object> f : newestFirst("follows", "atMId", "3", "atType", "2"))
			memberNames.add((String) newest("users", "id", f.get("atUser")).get("nickName"));
		assertEquals(Math.min(15, memberNames.size()), count(list));
		assertTrue(memberNames.containsAll(shown(list, R.id.item_name)));

		tap(list, nick);
		assertOpensProfile(started(ranking), member);
	}

	/** The corps' theme and activity lists, paged by pulling up. */
	@Test
	public void moreActivitiesAndThemes() {
		String owner = newUser("多话题");
		String id = createCorps(owner, "多题" + (++seq));
		for (int i = 0; i < 16; i++)
			postTheme(owner, id, "多题话题" + i);
		call("user_addthemeandact", "evTitleA", "战队活动", "evContent", "一起来", "evType", "1", "seId", id, "createU", owner,
				"evTitleB", "");
		StarCorpsActivity corps = openCorps(id);
		// Both links are hidden on the corps page (first-commit code); their click handlers still open the lists.
		click(corps, R.id.thememore);
		StarThemeListActivity themes = open(StarThemeListActivity.class, started(corps));
		assertEquals("热门话题", text(themes, R.id.titletv));
		PullToRefreshListView pull = themes.findViewById(R.id.starthemelist);
		ListView list = pull.getRefreshableView();
		waitFor("first page", () -> count(list) == 15 && row(list, "多题话题15") != null);
		list.setSelection(14);
		settle(200);
		drag(pull, -400);
		waitFor("second page", () -> count(list) == 16);
		list.setSelection(15);
		settle(200);
		drag(pull, -400);
		waitForToast("没有更多内容了");
		list.setSelection(0);
		settle(200);
		tap(list, "多题话题15");
		assertEquals(newest("parties", "evTitleA", "多题话题15").get("id"), started(themes).getStringExtra("themesid"));

		click(corps, R.id.actmore);
		StarThemeListActivity acts = open(StarThemeListActivity.class, started(corps));
		assertEquals("热门活动", text(acts, R.id.titletv));
		ListView actList = list(acts, R.id.starthemelist);
		waitFor("activities", () -> row(actList, "战队活动") != null);
		assertEquals(1, count(actList));
		tap(actList, "战队活动");
		assertEquals(newest("parties", "evTitleA", "战队活动", "seId", id).get("id"),
				started(acts).getStringExtra("themesid"));
	}

	/** A theme opened from the tab shows its author, date, text, pictures and comments. */
	@Test
	public void viewTheme() {
		String author = newUser("话题作者");
		String title = "看看话题" + (++seq);
		List<Map<String, Object>> images = server.table("images");
		String pics = images.get(0).get("md5") + "," + images.get(1).get("md5");
		call("user_addthemeandact", "evTitleA", title, "evContent", "这是话题正文", "evType", "2", "seId", "2", "createU",
				author, "evTitleB", pics);
		String themeId = (String) newest("parties", "evTitleA", title).get("id");
		String commenter = newUser("评论者");
		comment(commenter, themeId, "第一条评论");
		comment(author, themeId, "作者回复");
		StarKitchenSinkActivity tab = starKitchenTab();
		LinearLayout list = tab.findViewById(R.id.star_themelist);
		waitFor("themes", () -> row(list, title) != null);
		row(list, title).performClick();
		ThemeActivity theme = open(ThemeActivity.class, started(tab));
		ListView comments = theme.findViewById(R.id.lv_comments);
		waitFor("theme", () -> title.equals(text(theme, R.id.works_name)) && comments.getChildCount() == 2);

		assertEquals("话题作者", text(theme, R.id.user_name));
		assertEquals(((String) newest("parties", "id", themeId).get("createDt")).substring(0, 11), text(theme, R.id.works_date));
		assertEquals("这是话题正文", text(theme, R.id.works_content));
		assertEquals(2, ((ViewGroup) theme.findViewById(R.id.worksimg_list)).getChildCount());
		assertEquals("2", text(theme, R.id.works_commentnum));
		assertEquals(List.of("作者回复", "第一条评论"), shown(comments, R.id.comment_txt));
		assertEquals(List.of("话题作者", "评论者"), shown(comments, R.id.comment_name));

		click(theme, R.id.user_name);
		assertEquals(author, ((UserInfo) started(theme).getSerializableExtra("userinfo")).getUserId());
		tap(comments, "第一条评论");
		assertEquals(commenter, ((UserInfo) started(theme).getSerializableExtra("userinfo")).getUserId());
	}

	/** Commenting on a theme. */
	@Test
	public void commentOnTheme() {
		String me = loginAs("13822000005", "评论人");
		String title = "求评论" + (++seq);
		String themeId = postTheme(newUser("楼主"), "1", title);
		ThemeActivity theme = open(ThemeActivity.class, new Intent(context(), ThemeActivity.class).putExtra("themesid", themeId));
		waitFor("theme", () -> title.equals(text(theme, R.id.works_name)));
		assertEquals("0", text(theme, R.id.works_commentnum));

		click(theme, R.id.works_comment);
		assertEquals(View.VISIBLE, theme.findViewById(R.id.commentsendlv).getVisibility());
		((EditText) theme.findViewById(R.id.commentet)).setText("做得真好 看着就香");
		click(theme, R.id.commentsend);
		waitForToast("评论成功");
		ListView comments = theme.findViewById(R.id.lv_comments);
		waitFor("comment shown", () -> comments.getChildCount() == 1);
		assertEquals("1", text(theme, R.id.works_commentnum));
		assertEquals("做得真好 看着就香", text(comments.getChildAt(0), R.id.comment_txt));
		assertEquals("评论人", text(comments.getChildAt(0), R.id.comment_name));
		assertEquals("", text(theme, R.id.commentet));
		Map<String, Object> c = newest("comments", "evId", themeId, "coType", "2");
		assertEquals(me, c.get("createU"));
		assertEquals("做得真好 看着就香", c.get("coContent"));
	}

	// ---- the checks these screens make

	/** Posting in a corps needs a login, then membership. */
	@Test
	public void postingInCorpsNeedsMembership() {
		PersistHelper.clearUserInfo(context());
		StarCorpsActivity visitor = openCorps("2");
		click(visitor, R.id.rightbtn);
		assertEquals(LoginActivity.class.getName(), started(visitor).getComponent().getClassName());
		assertTrue(visitor.isFinishing());

		loginAs("13822000006", "路人");
		StarCorpsActivity corps = openCorps("2");
		assertEquals("加入", text(corps, R.id.staradd));
		click(corps, R.id.rightbtn);
		assertEquals("请先加入战队，才能发布内容哦", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(corps).getNextStartedActivity());
	}

	/** A member's join button, on the corps page and on a founding corps' page, sends nothing. */
	@Test
	public void joiningTwiceSendsNothing() {
		String me = loginAs("13822000007", "老成员");
		joinCorps(me, "1");
		String name = "再加" + (++seq);
		String founding = createCorps(newUser("发起人"), name);
		joinCorps(me, founding);
		StarCorpsActivity corps = openCorps("1");
		assertEquals("已加入", text(corps, R.id.staradd));
		click(corps, R.id.staradd);

		SearchCorpsActivity search = openSearch(null);
		ListView list = list(search, R.id.search_list);
		searchFor(search, name);
		waitFor("founding corps", () -> count(list) == 1 && row(list, name) != null);
		row(list, name).performClick();
		AddCorpsActivity add = open(AddCorpsActivity.class, started(search));
		assertEquals("已加入", text(add, R.id.steptwo_btn1));
		click(add, R.id.steptwo_btn1);
		settle(1000);
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(1, rows("follows", "atUser", me, "atMId", "1"));
		assertEquals(1, rows("follows", "atUser", me, "atMId", founding));
	}

	/** Commenting needs a login and some text. */
	@Test
	public void emptyCommentIsRefused() {
		String themeId = postTheme(newUser("楼主"), "1", "空评论" + (++seq));
		Intent open = new Intent(context(), ThemeActivity.class).putExtra("themesid", themeId);
		PersistHelper.clearUserInfo(context());
		ThemeActivity visitor = open(ThemeActivity.class, open);
		click(visitor, R.id.works_comment);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		loginAs("13822000008", "沉默者");
		ThemeActivity theme = open(ThemeActivity.class, open);
		waitFor("theme", () -> text(theme, R.id.works_name).length() > 0);
		click(theme, R.id.works_comment);
		((EditText) theme.findViewById(R.id.commentet)).setText("   ");
		click(theme, R.id.commentsend);
		assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
		settle(500);
		assertEquals(0, rows("comments", "evId", themeId, "coType", "2"));
	}

	/** A deleted theme closes after its notice; one deleted while open takes no comment. */
	@Test
	public void deletedThemeClosesAndTakesNoComment() {
		String author = newUser("删帖人");
		String gone = postTheme(author, "1", "已删话题" + (++seq));
		call("user_deletetheme", "id", gone, "createU", author);
		ThemeActivity deleted = open(ThemeActivity.class, new Intent(context(), ThemeActivity.class).putExtra("themesid", gone));
		waitFor("notice", () -> noticeText() != null);
		assertEquals("该信息已被删除", noticeText());
		waitFor("screen closed", deleted::isFinishing);

		loginAs("13822000009", "迟到者");
		String title = "将删话题" + (++seq);
		String themeId = postTheme(author, "1", title);
		ThemeActivity theme = open(ThemeActivity.class, new Intent(context(), ThemeActivity.class).putExtra("themesid", themeId));
		waitFor("theme", () -> title.equals(text(theme, R.id.works_name)));
		call("user_deletetheme", "id", themeId, "createU", author);
		click(theme, R.id.works_comment);
		((EditText) theme.findViewById(R.id.commentet)).setText("还在吗");
		click(theme, R.id.commentsend);
		waitForToast("评论失败");
		assertEquals(0, rows("comments", "evId", themeId));
	}

	/** The corps search needs text; creating a corps needs a login. */
	@Test
	public void searchNeedsTextAndCreatingNeedsLogin() {
		PersistHelper.clearUserInfo(context());
		SearchCorpsActivity search = openSearch(null);
		searchFor(search, "  ");
		assertEquals("搜索不能为空", ShadowToast.getTextOfLatestToast());
		String name = "无人" + (++seq);
		searchFor(search, name);
		waitFor("nothing found", () -> search.findViewById(R.id.listnocontent).getVisibility() == View.VISIBLE);
		click(search, R.id.nobtn);
		assertEquals(LoginActivity.class.getName(), started(search).getComponent().getClassName());
		assertTrue(search.isFinishing());
		assertEquals(0, rows("stars", "seName", name));
	}

	// ---- driving the screens

	private StarKitchenSinkActivity starKitchenTab() {
		TableHostActivity host = open(TableHostActivity.class, null);
		host.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
		return (StarKitchenSinkActivity) host.getLocalActivityManager().getCurrentActivity();
	}

	private StarCorpsActivity openCorps(String id) {
		StarCorpsActivity corps = open(StarCorpsActivity.class,
				new Intent(context(), StarCorpsActivity.class).putExtra("starid", id));
		waitFor("corps page", () -> text(corps, R.id.starname).length() > 0);
		return corps;
	}

	/** The corps search, once its list of corps has come. */
	private SearchCorpsActivity openSearch(Intent intent) {
		SearchCorpsActivity search = open(SearchCorpsActivity.class, intent);
		waitFor("corps list", () -> count(list(search, R.id.search_list)) > 0);
		return search;
	}

	private void searchFor(SearchCorpsActivity search, String what) {
		((EditText) search.findViewById(R.id.edit_search)).setText(what);
		click(search, R.id.searchbtn);
	}

	private static int count(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount();
	}

	/** The row (direct child) of the list that shows the text in a visible view, or null. */
	private static View row(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (shows(list.getChildAt(i), text))
				return list.getChildAt(i);
		return null;
	}

	private static boolean shows(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return false;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** A tap on the list row that shows the text. */
	private static void tap(ListView list, String text) {
		View r = row(list, text);
		int pos = list.getPositionForView(r);
		list.performItemClick(r, pos, list.getItemIdAtPosition(pos));
	}

	// ---- the replacement's data

	private static List<String> names(List<Map<String, Object>> rows, String column) {
		List<String> out = new ArrayList<>();
		for (Map<String, Object> r : rows)
			out.add((String) r.get(column));
		return out;
	}

	private String newUser(String nick) {
		return server.addUser(String.format("1381100%04d", ++seq), "secret1", nick);
	}

	/** Another user's theme, posted as the upload screen does; returns its id. */
	private String postTheme(String uid, String starId, String title) {
		call("user_addthemeandact", "evTitleA", title, "evContent", title + "的内容", "evType", "2", "seId", starId,
				"createU", uid, "evTitleB", "");
		return newestId("parties", "evTitleA", title);
	}

	private String createCorps(String uid, String name) {
		call("add_corps", "createU", uid, "seName", name);
		return newestId("stars", "seName", name);
	}

	private void joinCorps(String uid, String starId) {
		call("user_addfollow", "atUser", uid, "atMId", starId, "atType", "2");
	}

	private void comment(String uid, String themeId, String text) {
		call("works_addcomment", "coType", "2", "evId", themeId, "coContent", text, "createU", uid);
	}
}
