package com.sybevex.starkitchensink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.support.AppTest;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.vo.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Works and recipes, opened where a user opens them and driven through their screens. */
public class WorksJobsTest extends AppTest {

	/** A visitor opens a work from the home feed and sees it with its counts and comments. */
	@Test
	public void viewWorkFromHomeFeed() {
		PersistHelper.clearUserInfo(context());
		String author = server.addUser("13900005901", "secret1", "画师小林");
		String fan = server.addUser("13900005902", "secret1", "食客阿明");
		String id = postWork(author, "春日樱花饼", "糯米皮包豆沙", 2, null);
		call("works_addcomment", "coType", "1", "evId", id, "coContent", "看着就好吃", "createU", fan);
		call("user_dianzanadd", "prUser", fan, "prProduct", id);
		call("user_storeadd", "coUser", fan, "coMId", id);

		WorksActivity works = openWorkFromHome("春日樱花饼");
		assertEquals("画师小林", text(works, R.id.user_name));
		assertEquals("糯米皮包豆沙", text(works, R.id.works_content));
		assertEquals(Map.of("plCount", "1", "dzCount", "1", "scCount", "1"), counts(works));
		assertEquals(2, ((LinearLayout) works.findViewById(R.id.worksimg_list)).getChildCount());
		assertEquals(List.of("看着就好吃"), shownComments(works));

		click(works, R.id.user_name);
		assertOpensProfile(nextStarted(works), author);
	}

	/** A like raises the count once; a second tap is refused without a request. */
	@Test
	public void likeWorkOnce() {
		String me = loginAs("13900006001", "点赞人");
		String id = postWork(server.addUser("13900006002", "secret1", "作者六十"), "抹茶千层", "", 1, null);
		WorksActivity works = openWorkFromHome("抹茶千层");
		assertEquals("0", text(works, R.id.works_zannum));

		likeTwice(works, R.id.works_zan);
		assertEquals(1, rows("likes", "kind", "1", "prProduct", id, "prUser", me));
	}

	/** On a work opened from the author's profile, the follow button follows and then unfollows. */
	@Test
	public void followAndUnfollowAuthor() {
		String me = loginAs("13900006101", "关注者");
		String author = server.addUser("13900006102", "secret1", "被关注的厨师");
		postWork(author, "酸菜鱼", "", 1, null);
		UserMsgActivity profile = openProfile(author);
		tapGridItem(profile, R.id.works_list, 0);
		WorksActivity works = open(WorksActivity.class, nextStarted(profile));
		waitFor("the work's details", () -> "酸菜鱼".equals(text(works, R.id.works_name)));
		assertEquals("+ 关注", text(works, R.id.follow_btn));

		click(works, R.id.follow_btn);
		waitForToast("关注成功");
		assertEquals("已关注", text(works, R.id.follow_btn));
		assertEquals(1, rows("follows", "atUser", me, "atMId", author, "atType", "1"));
		click(works, R.id.follow_btn);
		waitForToast("取消关注成功");
		assertEquals("+ 关注", text(works, R.id.follow_btn));
		assertEquals(0, rows("follows", "atUser", me, "atMId", author, "atType", "1"));
	}

	/** Collecting a work raises its count and stores the favourite; a second tap removes it. */
	@Test
	public void collectAndUncollectWork() {
		String me = loginAs("13900006201", "收藏家");
		String id = postWork(server.addUser("13900006202", "secret1", "作者六二"), "桂花糕", "", 1, null);
		WorksActivity works = openWorkFromHome("桂花糕");

		collectThenUncollect(works, R.id.works_follow, R.id.works_follow, "1", id, me);
	}

	/** A comment typed on a work is stored and appears in its list, the count raised. */
	@Test
	public void commentOnWork() {
		String me = loginAs("13900006301", "评论家");
		String id = postWork(server.addUser("13900006302", "secret1", "作者六三"), "红烧肉", "", 1, null);
		WorksActivity works = openWorkFromHome("红烧肉");
		assertTrue(shownComments(works).isEmpty());

		sendComment(works, "肥而不腻 赞");
		assertEquals("1", text(works, R.id.works_commentnum));
		assertEquals("", text(works, R.id.commentet));
		assertEquals(1, rows("comments", "coType", "1", "evId", id, "createU", me, "coContent", "肥而不腻 赞"));
	}

	/** The home page's star-class card leads to a recipe with its ingredients, steps and comments. */
	@Test
	public void viewRecipeFromStarClass() {
		PersistHelper.clearUserInfo(context());
		String chef = server.addUser("13900006401", "secret1", "李师傅");
		String id = postRecipe(chef, "1", "清蒸鲈鱼");
		call("cookbook_send", "coContent", "周末就做", "coTerminal", "1", "evId", id, "createU",
				server.addUser("13900006402", "secret1", "学徒"));

		CookBookActivity book = openRecipeFromStarClass("清蒸鲈鱼");
		assertEquals("李师傅", text(book, R.id.tv_star_name));
		assertEquals("鲜嫩的家常蒸鱼", text(book, R.id.tv_menu_desc));
		assertEquals("蒸好再淋热油", text(book, R.id.tv_tips));
		assertEquals(10, text(book, R.id.tv_creat_time).length());
		assertEquals(List.of("鲈鱼 1条", "葱 2根"), rowsOf(book, R.id.lv_material, R.id.tv_material_name,
				R.id.tv_material_size));
		assertEquals(List.of("1、鱼身划刀抹盐", "2、大火蒸八分钟", "3、铺葱丝淋热油"), rowsOf(book, R.id.lv_step, R.id.tv_step));
		assertEquals(List.of("周末就做"), shownComments(book));
		assertEquals("1", text(book, R.id.works_commentnum));
		assertEquals("0", text(book, R.id.works_zannum));
		assertEquals(View.GONE, book.findViewById(R.id.works_follow).getVisibility());

		click(book, R.id.iv_portrait);
		assertOpensProfile(nextStarted(book), chef);
	}

	/** Liking a recipe raises its count once; a second tap is refused. */
	@Test
	public void likeRecipeOnce() {
		String me = loginAs("13900006501", "爱点赞");
		String id = postRecipe(server.addUser("13900006502", "secret1", "张师傅"), "1", "糖醋排骨");
		CookBookActivity book = openRecipeFromStarClass("糖醋排骨");

		likeTwice(book, R.id.works_zanimg);
		assertEquals(1, rows("likes", "kind", "2", "prProduct", id, "prUser", me));
	}

	/** A recipe opened from its author's profile can be collected and uncollected. */
	@Test
	public void collectAndUncollectRecipe() {
		String me = loginAs("13900006601", "收菜谱");
		String cook = server.addUser("13900006602", "secret1", "家常厨娘");
		String id = postRecipe(cook, "0", "番茄炒蛋");
		UserMsgActivity profile = openProfile(cook);
		click(profile, R.id.menulv);
		tapGridItem(profile, R.id.menu_list, 0);
		CookBookActivity book = open(CookBookActivity.class, nextStarted(profile));
		waitFor("the recipe", () -> "番茄炒蛋".equals(text(book, R.id.tv_cook_title)));
		assertEquals(View.VISIBLE, book.findViewById(R.id.works_follow).getVisibility());

		collectThenUncollect(book, R.id.works_followimg, R.id.works_follownum, "2", id, me);
	}

	/** A comment typed on a recipe is stored and appears in its list, the count raised. */
	@Test
	public void commentOnRecipe() {
		String me = loginAs("13900006701", "爱评论");
		String id = postRecipe(server.addUser("13900006702", "secret1", "赵师傅"), "1", "麻婆豆腐");
		CookBookActivity book = openRecipeFromStarClass("麻婆豆腐");

		sendComment(book, "麻辣鲜香");
		assertEquals("1", text(book, R.id.works_commentnum));
		assertEquals(1, rows("comments", "coType", "3", "evId", id, "createU", me, "coContent", "麻辣鲜香"));
	}

	// ---- checks these screens make

	/** Without a login, liking, collecting and commenting are refused; following opens the login screen. */
	@Test
	public void loggedOutActionsAreRefused() {
		PersistHelper.clearUserInfo(context());
		String author = server.addUser("13900006801", "secret1", "作者六八");
		String work = postWork(author, "葱油拌面", "", 1, null);
		String menu = postRecipe(author, "0", "凉拌黄瓜");
		WorksActivity works = openWorkFromHome("葱油拌面");
		for (int id : new int[] { R.id.works_zan, R.id.works_follow, R.id.works_comment })
			assertEquals("请先登录", toastAfterClick(works, id));
		assertEquals(View.GONE, works.findViewById(R.id.commentsendlv).getVisibility());
		click(works, R.id.follow_btn);
		assertEquals(LoginActivity.class.getName(), nextStarted(works).getComponent().getClassName());
		assertTrue(works.isFinishing());

		UserMsgActivity profile = openProfile(author);
		click(profile, R.id.menulv);
		tapGridItem(profile, R.id.menu_list, 0);
		CookBookActivity book = open(CookBookActivity.class, nextStarted(profile));
		waitFor("the recipe", () -> "凉拌黄瓜".equals(text(book, R.id.tv_cook_title)));
		for (int id : new int[] { R.id.works_zanimg, R.id.works_followimg, R.id.works_comment })
			assertEquals("请先登录", toastAfterClick(book, id));
		settle(300);
		assertEquals("0", text(book, R.id.works_zannum));
		assertEquals(0, rows("likes", "prProduct", work) + rows("favourites", "coMId", work)
				+ rows("likes", "prProduct", menu) + rows("favourites", "coMId", menu));
	}

	/** A blank comment is refused on a work and on a recipe, and nothing is stored. */
	@Test
	public void blankCommentIsRefused() {
		loginAs("13900006901", "空评论");
		String work = postWork(server.addUser("13900006902", "secret1", "作者六九"), "炸酱面", "", 1, null);
		WorksActivity works = openWorkFromHome("炸酱面");
		click(works, R.id.works_comment);
		((EditText) works.findViewById(R.id.commentet)).setText("   ");
		assertEquals("请输入评论", toastAfterClick(works, R.id.commentsend));

		String menu = postRecipe(server.addUser("13900006903", "secret1", "钱师傅"), "1", "回锅肉");
		CookBookActivity book = openRecipeFromStarClass("回锅肉");
		click(book, R.id.works_comment);
		((EditText) book.findViewById(R.id.commentet)).setText("  ");
		assertEquals("评论内容不能为空", toastAfterClick(book, R.id.commentsend));
		settle(500);
		assertEquals("0", text(works, R.id.works_commentnum));
		assertEquals("0", text(book, R.id.works_commentnum));
		assertEquals(0, rows("comments", "evId", work) + rows("comments", "evId", menu));
	}

	/** A work or recipe deleted after it was listed says so when opened, and its screen closes. */
	@Test
	public void deletedWorkAndRecipeClose() {
		String author = server.addUser("13900007001", "secret1", "作者七十");
		String work = postWork(author, "已删的作品", "", 1, null);
		TableHostActivity host = open(TableHostActivity.class, null);
		Activity home = host.getLocalActivityManager().getCurrentActivity();
		LinearLayout strip = (LinearLayout) home.findViewById(R.id.newworks_list);
		waitFor("the work on the home page", () -> rowWith(strip, R.id.webname, "已删的作品") != null);
		call("works_delete", "id", work);
		rowWith(strip, R.id.webname, "已删的作品").performClick();
		WorksActivity works = open(WorksActivity.class, nextStarted(home));
		waitFor("the deleted notice", () -> "该信息已被删除".equals(noticeText()));
		waitFor("the work screen to close", works::isFinishing);

		String menu = postRecipe(author, "1", "已删的菜谱");
		StarClassListActivity list = openStarClass(home);
		waitFor("the recipe in the star class", () -> listRow(starRows(list), R.id.tv_menu_title, "已删的菜谱") >= 0);
		call("menu_delete", "id", menu, "createU", author);
		CookBookActivity book = tapRecipe(list, "已删的菜谱");
		waitFor("the deleted notice", () -> "该信息已被删除".equals(noticeText()));
		waitFor("the recipe screen to close", book::isFinishing);
	}

	/** Both comment lists show 15 comments, load the 16th on a pull up, then say there are no more. */
	@Test
	public void commentListsLoadMoreOnPullUp() {
		String fan = server.addUser("13900007101", "secret1", "话痨");
		String work = postWork(server.addUser("13900007102", "secret1", "作者七一"), "十六条评论的作品", "", 1, null);
		String menu = postRecipe(server.addUser("13900007103", "secret1", "孙师傅"), "1", "十六条评论的菜谱");
		for (int i = 1; i <= 16; i++) {
			call("works_addcomment", "coType", "1", "evId", work, "coContent", "作品评论" + i, "createU", fan);
			call("cookbook_send", "coContent", "菜谱评论" + i, "coTerminal", "1", "evId", menu, "createU", fan);
		}
		WorksActivity works = openWorkFromHome("十六条评论的作品");
		CookBookActivity book = openRecipeFromStarClass("十六条评论的菜谱");
		for (Activity a : new Activity[] { works, book }) {
			String prefix = a == works ? "作品评论" : "菜谱评论";
			assertEquals(15, shownComments(a).size());
			assertEquals(prefix + "16", shownComments(a).get(0));
			assertEquals("16", text(a, R.id.works_commentnum));
			pullUp(a);
			waitFor("the 16th comment", () -> shownComments(a).size() == 16);
			assertEquals(prefix + "1", shownComments(a).get(15));
			ShadowToast.reset();
			pullUp(a);
			waitFor("the end of the list", () -> ShadowToast.getTextOfLatestToast() != null);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("没有更多"));
			assertEquals(16, shownComments(a).size());
		}
	}

	// ---- helpers

	/** Opens the home tab, waits for the work in the new-works strip and taps it. */
	private WorksActivity openWorkFromHome(String name) {
		TableHostActivity host = open(TableHostActivity.class, null);
		Activity home = host.getLocalActivityManager().getCurrentActivity();
		LinearLayout strip = (LinearLayout) home.findViewById(R.id.newworks_list);
		waitFor("the work on the home page", () -> rowWith(strip, R.id.webname, name) != null);
		rowWith(strip, R.id.webname, name).performClick();
		WorksActivity works = open(WorksActivity.class, nextStarted(home));
		waitFor("the work's details", () -> name.equals(text(works, R.id.works_name)));
		settle(300);
		return works;
	}

	/** Opens the home tab, taps the star-class card, then the recipe's row in the list. */
	private CookBookActivity openRecipeFromStarClass(String name) {
		TableHostActivity host = open(TableHostActivity.class, null);
		StarClassListActivity list = openStarClass(host.getLocalActivityManager().getCurrentActivity());
		waitFor("the recipe in the star class", () -> listRow(starRows(list), R.id.tv_menu_title, name) >= 0);
		CookBookActivity book = tapRecipe(list, name);
		waitFor("the recipe", () -> name.equals(text(book, R.id.tv_cook_title)));
		settle(300);
		return book;
	}

	private StarClassListActivity openStarClass(Activity home) {
		click(home, R.id.star_rl);
		return open(StarClassListActivity.class, nextStarted(home));
	}

	private static ListView starRows(StarClassListActivity list) {
		return list(list, R.id.star_class_list);
	}

	private CookBookActivity tapRecipe(StarClassListActivity list, String name) {
		ListView rows = starRows(list);
		int i = listRow(rows, R.id.tv_menu_title, name);
		int pos = rows.getFirstVisiblePosition() + i;
		rows.performItemClick(rows.getChildAt(i), pos, rows.getItemIdAtPosition(pos));
		return open(CookBookActivity.class, nextStarted(list));
	}

	/** Scrolls the screen's content to its end and drags it up past the pull footer. */
	private void pullUp(Activity a) {
		ViewGroup pull = (ViewGroup) a.findViewById(R.id.main_pull_refresh_view);
		for (int i = 0; i < pull.getChildCount(); i++)
			if (pull.getChildAt(i) instanceof ScrollView)
				pull.getChildAt(i).scrollTo(0, 1 << 20);
		settle(100);
		drag(pull, pull.getHeight() - 20, -600, 20);
	}

	private static String toastAfterClick(Activity a, int id) {
		ShadowToast.reset();
		click(a, id);
		return ShadowToast.getTextOfLatestToast();
	}

	private UserMsgActivity openProfile(String userId) {
		UserInfo who = new UserInfo();
		who.setUserId(userId);
		return open(UserMsgActivity.class, new Intent(context(), UserMsgActivity.class).putExtra("userinfo", who));
	}

	/** Waits for the grid's item and taps it. */
	private void tapGridItem(Activity a, int gridId, int pos) {
		AbsListView grid = (AbsListView) a.findViewById(gridId);
		waitFor("the grid's items", () -> grid.getChildCount() > pos);
		grid.performItemClick(grid.getChildAt(pos), pos, grid.getItemIdAtPosition(pos));
	}

	private static int listRow(ListView list, int textId, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(textId);
			if (t != null && text.equals(t.getText().toString()))
				return i;
		}
		return -1;
	}

	/** The texts of each row of a list, joined by a space. */
	private static List<String> rowsOf(Activity a, int listId, int... textIds) {
		ListView list = (ListView) a.findViewById(listId);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> parts = new ArrayList<>();
			for (int id : textIds)
				parts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
			out.add(String.join(" ", parts));
		}
		return out;
	}

	private static Map<String, String> counts(Activity a) {
		return Map.of("scCount", text(a, R.id.works_follownum), "dzCount", text(a, R.id.works_zannum), "plCount",
				text(a, R.id.works_commentnum));
	}

	/** Likes a work or recipe by its button: the count rises to 1; a second tap is refused and leaves it. */
	private void likeTwice(Activity a, int button) {
		click(a, button);
		waitForToast("点赞成功");
		assertEquals("1", text(a, R.id.works_zannum));
		click(a, button);
		waitForToast("已点过赞啦~");
		settle(300);
		assertEquals("1", text(a, R.id.works_zannum));
	}

	/** Collects a work (kind 1) or recipe (kind 2) by one button and uncollects it by another: count and row follow. */
	private void collectThenUncollect(Activity a, int collect, int uncollect, String kind, String id, String me) {
		click(a, collect);
		waitForToast("收藏成功");
		assertEquals("1", text(a, R.id.works_follownum));
		assertEquals(1, rows("favourites", "kind", kind, "coMId", id, "coUser", me));
		click(a, uncollect);
		waitForToast("取消收藏成功");
		assertEquals("0", text(a, R.id.works_follownum));
		assertEquals(0, rows("favourites", "kind", kind, "coMId", id, "coUser", me));
	}

	/** Opens the comment bar of a work or recipe, sends the text and waits for it as the only comment listed. */
	private void sendComment(Activity a, String comment) {
		click(a, R.id.works_comment);
		assertEquals(View.VISIBLE, a.findViewById(R.id.commentsendlv).getVisibility());
		((EditText) a.findViewById(R.id.commentet)).setText(comment);
		click(a, R.id.commentsend);
		waitForToast("评论成功");
		waitFor("the comment in the list", () -> shownComments(a).equals(List.of(comment)));
	}

	private static List<String> shownComments(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.lv_comments);
		List<String> out = new ArrayList<>();
		if (list.getVisibility() != View.VISIBLE)
			return out;
		for (int i = 0; i < list.getChildCount(); i++)
			out.add(((TextView) list.getChildAt(i).findViewById(R.id.comment_txt)).getText().toString());
		return out;
	}

	/** The cook publishes a recipe (ckSource 0 menu, 1 star cookbook) with two ingredients and three steps. */
	private String postRecipe(String cook, String source, String name) {
		String img = image(0);
		call("menu_upload", "ckName", name, "ckSummary", "鲜嫩的家常蒸鱼", "ckComment", "蒸好再淋热油", "ckCover", img,
				"ckSource", source, "createU", cook, "ckComponents",
				"[{\"info\":\"鲈鱼\",\"total\":\"1条\"},{\"info\":\"葱\",\"total\":\"2根\"}]", "ckStep",
				"[{\"no\":\"1\",\"img\":\"" + img + "\",\"info\":\"鱼身划刀抹盐\"},{\"no\":\"2\",\"img\":\"" + img
						+ "\",\"info\":\"大火蒸八分钟\"},{\"no\":\"3\",\"img\":\"" + img + "\",\"info\":\"铺葱丝淋热油\"}]");
		return newestId("cookbooks", "ckName", name);
	}
}
