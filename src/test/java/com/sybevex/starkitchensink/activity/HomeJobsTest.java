package com.sybevex.starkitchensink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.support.AppTest;
import com.sybevex.starkitchensink.vo.TopicInfo;
import com.sybevex.starkitchensink.vo.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/** The home tab and the screens it opens, driven as a visitor or a user would. */
public class HomeJobsTest extends AppTest {

	/** The home feed shows the banner, star class, topics and the four lists; each tap opens its screen. */
	@Test
	public void browseHomeFeed() {
		String cook = server.addUser("13818180001", "secret1", "首页新厨");
		String work = postWork(cook, "首页新作品", "首页新作品的做法", 1, null);
		likeMany(work);
		MainActivity home = home();

		ViewPager banner = home.findViewById(R.id.vp);
		waitFor("the banner", () -> banner.getAdapter().getCount() == server.table("banners").size());
		waitFor("the star class card", () -> newest("cookbooks", "ckSource", "1").get("ckName").equals(
				text(home, R.id.tv_menu_title)));
		LinearLayout topics = home.findViewById(R.id.mainshow_list);
		waitFor("the topics", () -> topics.getChildCount() == Math.min(3, server.table("topics").size()));
		assertEquals(newest("topics").get("tTitle"), text(topics.getChildAt(0), R.id.item_name));
		LinearLayout popularStars = home.findViewById(R.id.popularstar_list);
		LinearLayout newStars = home.findViewById(R.id.newstar_list);
		LinearLayout popularWorks = home.findViewById(R.id.popularworks_list);
		LinearLayout newWorks = home.findViewById(R.id.newworks_list);
		waitFor("the four lists", () -> popularStars.getChildCount() > 0 && newStars.getChildCount() > 0
				&& popularWorks.getChildCount() > 0 && newWorks.getChildCount() > 0);
		assertEquals("首页新厨", text(popularStars.getChildAt(0), R.id.webname));
		assertEquals(newestPerson().get("nickName"), text(newStars.getChildAt(0), R.id.webname));
		assertEquals("首页新作品", text(popularWorks.getChildAt(0), R.id.webname));
		assertEquals(String.valueOf(rows("likes", "kind", "1", "prProduct", work)),
				text(popularWorks.getChildAt(0), R.id.webnum));
		assertEquals("首页新作品", text(newWorks.getChildAt(0), R.id.webname));
		assertEquals("by: 首页新厨", text(newWorks.getChildAt(0), R.id.webtxt));

		assertEquals(StarClassListActivity.class, tap(home, home.findViewById(R.id.star_rl)));
		Intent topic = tapIntent(home, topics.getChildAt(0));
		assertEquals(ShowWorksActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(newest("topics").get("id"), ((TopicInfo) topic.getSerializableExtra("topicinfo")).getId());
		assertOpensProfile(tapIntent(home, popularStars.getChildAt(0)), cook);
		Intent works = tapIntent(home, newWorks.getChildAt(0));
		assertEquals(WorksActivity.class.getName(), works.getComponent().getClassName());
		assertEquals(work, works.getStringExtra("worksid"));
		assertEquals(ChowhoundListActivity.class, tap(home, home.findViewById(R.id.chowhoundrl)));
		assertEquals(VoteActivity.class, tap(home, home.findViewById(R.id.votebtn)));
		assertEquals(SignUpActivity.class, tap(home, home.findViewById(R.id.mainregistbtn)));
		assertEquals(SearchActivity.class, tap(home, home.findViewById(R.id.leftbtn)));
	}

	/** Each "more" opens the full ranking; people rows open profiles, works open their page. */
	@Test
	public void fullRankings() {
		String cook = server.addUser("13818190001", "secret1", "排行榜大厨");
		String work = postWork(cook, "排行榜作品", "排行榜作品的做法", 1, null);
		likeMany(work);
		for (int i = 0; i <= rows("likes", "kind", "1", "prProduct", work); i++) // more fans than likes
			call("user_addfollow", "atUser", server.addUser(String.format("138181%05d", i), "secret1", "排行榜粉丝"),
					"atMId", cook, "atType", "1");
		MainActivity home = home();

		RankingActivity popularStar = ranking(home, R.id.popularstarmore);
		assertEquals("人气明厨", text(popularStar, R.id.titletv));
		View first = waitForRow(popularStar, R.id.people_list, "排行榜大厨");
		assertEquals("粉丝：" + rows("follows", "atMId", cook, "atType", "1"), text(first, R.id.item_fs));
		first.performClick();
		assertOpensProfile(nextStarted(popularStar), cook);

		RankingActivity newStar = ranking(home, R.id.newstarmore);
		waitForRow(newStar, R.id.people_list, (String) newestPerson().get("nickName"));

		for (int more : new int[] { R.id.popularworksmore, R.id.newworksmore }) {
			RankingActivity works = ranking(home, more);
			AbsListView grid = ((PullToRefreshGridView) works.findViewById(R.id.works_grid)).getRefreshableView();
			waitFor("the works grid", () -> grid.getChildCount() > 0);
			assertEquals("排行榜作品", text(grid.getChildAt(0), R.id.item_name));
			grid.performItemClick(grid.getChildAt(0), 0, 0);
			assertEquals(work, nextStarted(works).getStringExtra("worksid"));
		}
	}

	/** Search from the home page: an empty query is refused; works and people are found by name. */
	@Test
	public void searchWorksAndUsers() {
		String cook = server.addUser("13818200001", "secret1", "搜索用户阿香");
		String work = postWork(cook, "搜索专用酱鸭", "搜索专用酱鸭的做法", 1, null);
		MainActivity home = home();
		click(home, R.id.leftbtn);
		SearchActivity search = open(SearchActivity.class, nextStarted(home));

		// a pull on the grid before any search shows the first page of all works
		PullToRefreshGridView pull = search.findViewById(R.id.search_grid);
		AbsListView grid = pull.getRefreshableView();
		drag(pull, pull.getHeight() - 20, -600, 20);
		waitFor("all works", () -> grid.getChildCount() > 0);

		click(search, R.id.searchbtn);
		waitForToast("搜索不能为空");
		((EditText) search.findViewById(R.id.edit_search)).setText("专用酱");
		click(search, R.id.searchbtn);
		repliesLanded(); // the grid of all works may hold one work too
		waitFor("the found work", () -> grid.getChildCount() == 1);
		assertEquals("搜索专用酱鸭", text(grid.getChildAt(0), R.id.item_name));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(work, nextStarted(search).getStringExtra("worksid"));

		((EditText) search.findViewById(R.id.edit_search)).setText("用户阿香");
		click(search, R.id.peoplebtn);
		View person = waitForRow(search, R.id.search_list, "搜索用户阿香");
		person.performClick();
		assertEquals(cook, ((UserInfo) nextStarted(search).getSerializableExtra("userinfo")).getUserId());
	}

	/** A topic on the home page shows its text and the works posted to it. */
	@Test
	public void browseTopic() {
		Map<String, Object> topic = newest("topics");
		String cook = server.addUser("13818210001", "secret1", "话题厨娘");
		String work = postWork(cook, "话题里的早餐", "话题里的早餐的做法", 1, (String) topic.get("id"));
		MainActivity home = home();
		LinearLayout topics = home.findViewById(R.id.mainshow_list);
		waitFor("the topics", () -> topics.getChildCount() > 0);
		topics.getChildAt(0).performClick();
		ShowWorksActivity show = open(ShowWorksActivity.class, nextStarted(home));

		assertEquals(topic.get("tTitle"), text(show, R.id.show_name));
		assertEquals(topic.get("tContent"), text(show, R.id.show_content));
		AbsListView grid = show.findViewById(R.id.gridview);
		waitFor("the topic's works", () -> grid.getChildCount() == rows("works", "topicId", topic.get("id")));
		assertEquals("话题里的早餐", text(grid.getChildAt(0), R.id.item_name));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(work, nextStarted(show).getStringExtra("worksid"));
	}

	/** The forum lists topic themes with their count; a row opens the theme. */
	@Test
	public void browseForum() {
		String cook = server.addUser("13818230001", "secret1", "论坛吃货");
		call("user_addthemeandact", "evTitleA", "哪家小笼包最好吃", "evContent", "求推荐", "evType", "2", "evState", "1",
				"createU", cook, "evTitleB", image(0));
		MainActivity home = home();
		click(home, R.id.chowhoundrl);
		ChowhoundListActivity forum = open(ChowhoundListActivity.class, nextStarted(home));

		waitFor("the count", () -> text(forum, R.id.show_content).equals(
				"帖子:" + rows("parties", "evType", "2", "evState", "1")));
		AbsListView list = forum.findViewById(R.id.listview);
		waitFor("the themes", () -> list.getChildCount() > 0);
		assertEquals("哪家小笼包最好吃", text(list.getChildAt(0), R.id.item_name));
		assertEquals("by  论坛吃货", text(list.getChildAt(0), R.id.item_username));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent theme = nextStarted(forum);
		assertEquals(ThemeActivity.class.getName(), theme.getComponent().getClassName());
		assertEquals(newest("parties").get("id"), theme.getStringExtra("themesid"));
	}

	/** The star-class card lists the star recipes; a row opens that recipe, without collecting. */
	@Test
	public void starClassRecipes() {
		MainActivity home = home();
		click(home, R.id.star_rl);
		StarClassListActivity list = open(StarClassListActivity.class, nextStarted(home));
		AbsListView rows = ((PullToRefreshListView) list.findViewById(R.id.star_class_list)).getRefreshableView();
		List<Map<String, Object>> books = newestFirst("cookbooks", "ckSource", "1");
		waitFor("the recipes", () -> rows.getAdapter().getCount() == Math.min(15, books.size())
				&& shown(rows, R.id.tv_menu_title).size() > 1);
		assertEquals(books.get(0).get("ckName"), shown(rows, R.id.tv_menu_title).get(0));

		View row = rowWith(rows, R.id.tv_menu_title, (String) books.get(1).get("ckName"));
		int pos = rows.getPositionForView(row);
		rows.performItemClick(row, pos, rows.getItemIdAtPosition(pos));
		Intent book = nextStarted(list);
		assertEquals(CookBookActivity.class.getName(), book.getComponent().getClassName());
		assertEquals(Integer.parseInt((String) books.get(1).get("id")), book.getIntExtra("extra_id", -1));
		assertFalse(book.getBooleanExtra("extra_store", true));
	}

	/** A user votes once for the star chosen in the strip; a second vote is refused. */
	@Test
	public void voteForStarOnce() {
		String me = loginAs("13818300001", "投票的人");
		MainActivity home = home();
		click(home, R.id.votebtn);
		Intent toVote = nextStarted(home);
		VoteActivity vote = open(VoteActivity.class, toVote);
		VoteActivity stale = open(VoteActivity.class, toVote);
		LinearLayout strip = vote.findViewById(R.id.vote_list);
		List<Map<String, Object>> stars = starsToVote();
		waitFor("the stars", () -> strip.getChildCount() == stars.size());
		assertEquals("为" + stars.get(0).get("seName") + "投票", text(vote, R.id.vote_btn));

		Map<String, Object> star = stars.get(1);
		int before = rows("votes", "voMId", star.get("id"));
		strip.getChildAt(1).performClick();
		assertEquals("为" + star.get("seName") + "投票", text(vote, R.id.vote_btn));
		click(vote, R.id.vote_btn);
		submitVote("");
		waitForToast("投票成功");
		assertEquals(1, rows("votes", "voUser", me, "voMId", star.get("id")));
		LinearLayout reloaded = vote.findViewById(R.id.vote_list);
		waitFor("the reloaded strip", () -> reloaded.getChildCount() == stars.size());
		assertEquals(String.valueOf(before + 1), text(reloaded.getChildAt(1), R.id.vote_num));
		assertEquals("已为" + star.get("seName") + "投票", text(vote, R.id.vote_btn));
		assertFalse(vote.findViewById(R.id.vote_btn).isEnabled());

		waitFor("the older screen's stars", () -> ((LinearLayout) stale.findViewById(R.id.vote_list))
				.getChildCount() == stars.size());
		click(stale, R.id.vote_btn);
		submitVote("");
		waitForToast("您已经投过票了");
		assertEquals(1, rows("votes", "voUser", me));
	}

	/** The gift button shows the prize picture of the chosen star; close hides it. */
	@Test
	public void votePrize() {
		MainActivity home = home();
		click(home, R.id.votebtn);
		VoteActivity vote = open(VoteActivity.class, nextStarted(home));
		waitFor("the stars", () -> ((LinearLayout) vote.findViewById(R.id.vote_list)).getChildCount() > 0);
		click(vote, R.id.giftbtn);
		Dialog prize = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prize.isShowing());
		ImageView picture = prize.findViewById(R.id.votedialog_img);
		waitFor("the prize picture", () -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap() != null);
		assertNotNull(starsToVote().get(0).get("ext1"));
		prize.findViewById(R.id.dialog_close).performClick();
		assertFalse(prize.isShowing());
	}

	// ---- helpers

	private RankingActivity ranking(MainActivity home, int more) {
		click(home, more);
		return open(RankingActivity.class, nextStarted(home));
	}

	/** Taps a view and returns the screen it started. */
	private Class<?> tap(Activity a, View v) {
		try {
			return Class.forName(tapIntent(a, v).getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private Intent tapIntent(Activity a, View v) {
		v.performClick();
		return started(a);
	}

	/** Waits for the row of a pull list whose item_name reads name. */
	private View waitForRow(Activity a, int listId, String name) {
		ListView list = list(a, listId);
		waitFor("the row " + name, () -> rowWith(list, R.id.item_name, name) != null);
		return rowWith(list, R.id.item_name, name);
	}

	/** Enough other users like the work to put it and its author first in the popular lists. */
	private void likeMany(String work) {
		int n = server.table("likes").size() + 1;
		for (int i = 0; i < n; i++)
			call("user_dianzanadd", "prUser", server.addUser(String.format("138189%05d", ++likers), "secret1", "点赞路人"),
					"prProduct", work);
	}

	private static int likers;

	/** The newest registered user (the operator account has no phone). */
	private static Map<String, Object> newestPerson() {
		for (Map<String, Object> u : newestFirst("users"))
			if (!"".equals(u.get("userName")))
				return u;
		throw new AssertionError("no users");
	}
}
