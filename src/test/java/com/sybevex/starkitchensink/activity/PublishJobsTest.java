package com.sybevex.starkitchensink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.support.AppTest;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.view.SelectPicPopupWindow;
import com.sybevex.starkitchensink.vo.UserInfo;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Publishing from the home tab: works, forum topics, recipes and the contest entry. */
public class PublishJobsTest extends AppTest {

	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** From a topic a user posts a work with a photo; it is stored with the topic and listed there. */
	@Test
	public void postWorkToTopic() {
		String me = loginAs("13818220001", "晒早餐的人");
		Map<String, Object> topic = newest("topics");
		MainActivity home = home();
		LinearLayout topics = home.findViewById(R.id.mainshow_list);
		waitFor("the topics", () -> topics.getChildCount() > 0);
		topics.getChildAt(0).performClick();
		ActivityController<ShowWorksActivity> showing = Robolectric.buildActivity(ShowWorksActivity.class,
				nextStarted(home)).setup();
		ShowWorksActivity show = showing.get();
		click(show, R.id.rightbtn);
		Intent upload = nextStarted(show);
		assertEquals("topicworks", upload.getStringExtra("type"));
		showing.pause();
		UploadWorksActivity form = open(UploadWorksActivity.class, upload);

		String md5 = post(form, "我的元气早餐", "豆浆油条", 1).get(0);
		Map<String, Object> work = newest("works");
		assertEquals(List.of("我的元气早餐", md5, me, topic.get("id")),
				List.of(work.get("proName"), work.get("proImg"), work.get("createU"), work.get("topicId")));
		waitFor("the form to close", form::isFinishing);
		showing.resume();
		AbsListView grid = show.findViewById(R.id.gridview);
		waitFor("the work in the topic", () -> grid.getChildCount() > 0
				&& "我的元气早餐".equals(text(grid.getChildAt(0), R.id.item_name)));
	}

	/** From the forum a user starts a topic with a photo; it is stored as a topic theme and listed first. */
	@Test
	public void startForumTopic() {
		String me = loginAs("13818240001", "发帖吃货");
		MainActivity home = home();
		click(home, R.id.chowhoundrl);
		ActivityController<ChowhoundListActivity> listing = Robolectric.buildActivity(ChowhoundListActivity.class,
				nextStarted(home)).setup();
		ChowhoundListActivity forum = listing.get();
		click(forum, R.id.rightbtn);
		Intent upload = nextStarted(forum);
		assertEquals("topictheme", upload.getStringExtra("type"));
		listing.pause();
		UploadWorksActivity form = open(UploadWorksActivity.class, upload);
		assertEquals("发布话题", text(form, R.id.titletv));

		String md5 = post(form, "周末约饭去哪", "人均一百以内", 1).get(0);
		Map<String, Object> theme = newest("parties");
		assertEquals(List.of("周末约饭去哪", "人均一百以内", "2", "1", me, md5), List.of(theme.get("evTitleA"),
				theme.get("evContent"), theme.get("evType"), theme.get("evState"), theme.get("createU"),
				theme.get("evTitleB")));
		waitFor("the form to close", form::isFinishing);
		listing.resume();
		AbsListView list = forum.findViewById(R.id.listview);
		waitFor("the new topic first", () -> list.getChildCount() > 0
				&& "周末约饭去哪".equals(text(list.getChildAt(0), R.id.item_name)));
		assertEquals("帖子:" + rows("parties", "evType", "2", "evState", "1"), text(forum, R.id.show_content));
	}

	/** The home publish button asks a visitor to log in; a user chooses works or recipe, or cancels. */
	@Test
	public void choosePublishKind() {
		PersistHelper.clearUserInfo(context());
		MainActivity visitor = home();
		click(visitor, R.id.rightbtn);
		assertEquals(LoginActivity.class.getName(), nextStarted(visitor).getComponent().getClassName());

		loginAs("13818250001", "想发布的人");
		MainActivity home = home();
		Dialog chooser = chooser(home);
		assertEquals("发布作品", text(chooser, R.id.addtheme));
		assertEquals("发布菜谱", text(chooser, R.id.addstar));
		chooser.findViewById(R.id.cancle).performClick();
		assertFalse(chooser.isShowing());
		assertEquals(null, nextStarted(home));

		chooser(home).findViewById(R.id.addtheme).performClick();
		Intent works = nextStarted(home);
		assertEquals(UploadWorksActivity.class.getName(), works.getComponent().getClassName());
		assertEquals("works", works.getStringExtra("type"));
		chooser(home).findViewById(R.id.addstar).performClick();
		assertEquals(UploadMenusActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	/** A work with two photos is uploaded and posted; it then shows in the new works and in search. */
	@Test
	public void postWorkWithPhotos() {
		String me = loginAs("13818260001", "晒图达人");
		MainActivity home = home();
		chooser(home).findViewById(R.id.addtheme).performClick();
		UploadWorksActivity form = open(UploadWorksActivity.class, nextStarted(home));
		assertEquals("取消", text(form, R.id.lefttv));

		List<String> md5 = post(form, "秘制红烧排骨", "小火慢炖一小时", 2);
		Map<String, Object> work = newest("works");
		assertEquals(List.of("秘制红烧排骨", "小火慢炖一小时", String.join(",", md5), me), List.of(work.get("proName"),
				work.get("proRemark"), work.get("proImg"), work.get("createU")));
		assertEquals(2, rows("images", "md5", md5.get(0)) + rows("images", "md5", md5.get(1)));
		waitFor("the form to close in 2 s", form::isFinishing);

		MainActivity again = home();
		LinearLayout newWorks = again.findViewById(R.id.newworks_list);
		waitFor("the work in the new works", () -> newWorks.getChildCount() > 0
				&& "秘制红烧排骨".equals(text(newWorks.getChildAt(0), R.id.webname)));
		assertEquals("by: 晒图达人", text(newWorks.getChildAt(0), R.id.webtxt));
		click(again, R.id.leftbtn);
		SearchActivity search = open(SearchActivity.class, nextStarted(again));
		((EditText) search.findViewById(R.id.edit_search)).setText("红烧排骨");
		click(search, R.id.searchbtn);
		AbsListView cells = ((PullToRefreshGridView) search.findViewById(R.id.search_grid)).getRefreshableView();
		waitFor("the work in search", () -> cells.getChildCount() > 0
				&& "秘制红烧排骨".equals(text(cells.getChildAt(0), R.id.item_name)));
	}

	/** A recipe with its ingredients, a cover and three steps is uploaded, stored and listed on the profile. */
	@Test
	public void publishRecipe() {
		String me = loginAs("13818270001", "菜谱作者");
		MainActivity home = home();
		chooser(home).findViewById(R.id.addstar).performClick();
		ActivityController<UploadMenusActivity> menus = Robolectric.buildActivity(UploadMenusActivity.class,
				nextStarted(home)).setup();
		UploadMenusActivity form = menus.get();
		((EditText) form.findViewById(R.id.menu_title)).setText("可乐鸡翅");
		((EditText) form.findViewById(R.id.menu_intro)).setText("甜咸适口");
		((EditText) form.findViewById(R.id.menu_tips)).setText("收汁要勤翻");
		addIngredient(menus, "鸡翅", "10个");
		addIngredient(menus, "可乐", "1罐");
		click(form, R.id.righttv);
		assertEquals(View.VISIBLE, form.findViewById(R.id.steptwo).getVisibility());
		assertEquals("发布", text(form, R.id.righttv));

		String cover = pickPhoto(form, form.findViewById(R.id.menu_cover));
		List<String> stepImages = new ArrayList<>();
		for (String step : new String[] { "鸡翅划刀焯水", "煎至两面金黄", "倒入可乐收汁" })
			stepImages.add(addStep(menus, step));
		assertEquals(3, ((AbsListView) form.findViewById(R.id.menu_steplist)).getAdapter().getCount());
		click(form, R.id.righttv);
		waitForToast("发布成功");

		Map<String, Object> book = newest("cookbooks");
		assertEquals(List.of("可乐鸡翅", "甜咸适口", "收汁要勤翻", "0", cover, me), List.of(book.get("ckName"),
				book.get("ckSummary"), book.get("ckComment"), book.get("ckSource"), book.get("ckCover"),
				book.get("createU")));
		assertEquals("[{\"info\":\"鸡翅\",\"total\":\"10个\"},{\"info\":\"可乐\",\"total\":\"1罐\"}]",
				book.get("ckComponents"));
		assertEquals("[{\"no\":\"1\",\"img\":\"" + stepImages.get(0) + "\",\"info\":\"鸡翅划刀焯水\"},{\"no\":\"2\",\"img\":\""
				+ stepImages.get(1) + "\",\"info\":\"煎至两面金黄\"},{\"no\":\"3\",\"img\":\"" + stepImages.get(2)
				+ "\",\"info\":\"倒入可乐收汁\"}]", book.get("ckStep"));
		waitFor("the form to close in 2 s", form::isFinishing);

		UserInfo mine = new UserInfo();
		mine.setUserId(me);
		UserMsgActivity profile = open(UserMsgActivity.class, new Intent(context(), UserMsgActivity.class)
				.putExtra("userinfo", mine));
		click(profile, R.id.menulv);
		AbsListView recipes = profile.findViewById(R.id.menu_list);
		waitFor("the recipe on the profile", () -> recipes.getChildCount() > 0
				&& "可乐鸡翅".equals(text(recipes.getChildAt(0), R.id.item_name)));
	}

	/** An ingredient and a step are edited in their dialogs; cancelling asks first and keeps the entry. */
	@Test
	public void editIngredientAndStep() {
		loginAs("13818280001", "改菜谱的人");
		ActivityController<UploadMenusActivity> menus = Robolectric.buildActivity(UploadMenusActivity.class,
				new Intent(context(), UploadMenusActivity.class)).setup();
		UploadMenusActivity form = menus.get();
		((EditText) form.findViewById(R.id.menu_title)).setText("家常豆腐");
		addIngredient(menus, "豆腐", "1块");
		ViewGroup foods = form.findViewById(R.id.menu_foodlist);
		settle(100);
		foods.getChildAt(0).findViewById(R.id.item_food).performClick();
		UploadMenusDialogActivity edit = dialog(menus, 0);
		assertEquals("豆腐", text(edit, R.id.item_food));
		assertEquals("1块", text(edit, R.id.item_dosage));
		((EditText) edit.findViewById(R.id.item_dosage)).setText("2块");
		click(edit, R.id.righttv);
		back(menus, edit);
		assertEquals(List.of("2块"), shown(foods, R.id.item_dosage));

		click(form, R.id.righttv);
		addStep(menus, "豆腐切块");
		ViewGroup steps = form.findViewById(R.id.menu_steplist);
		steps.getChildAt(0).findViewById(R.id.item_content).performClick();
		UploadMenusDialogActivity step = dialog(menus, 1);
		assertEquals("1", text(step, R.id.step_id));
		assertEquals("豆腐切块", text(step, R.id.step_content));
		((EditText) step.findViewById(R.id.step_content)).setText("豆腐切小块");
		click(step, R.id.righttv);
		back(menus, step);
		assertEquals(List.of("豆腐切小块"), shown(steps, R.id.item_content));

		steps.getChildAt(0).findViewById(R.id.item_content).performClick();
		UploadMenusDialogActivity cancel = dialog(menus, 1);
		((EditText) cancel.findViewById(R.id.step_content)).setText("不要了");
		click(cancel, R.id.lefttv);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		assertEquals("确定放弃本次编辑吗？", text(confirm, R.id.dialog_title));
		assertFalse(cancel.isFinishing());
		confirm.findViewById(R.id.dialog_sure).performClick();
		assertTrue(cancel.isFinishing());
		menus.resume();
		assertEquals(List.of("豆腐切小块"), shown(steps, R.id.item_content));
	}

	/** A user signs up for the contest: profile fields with the wheels, then a work with a photo. */
	@Test
	public void signUpForContest() {
		String me = loginAs("13818320001", "参赛选手");
		MainActivity home = home();
		click(home, R.id.mainregistbtn);
		ActivityController<SignUpActivity> signing = Robolectric.buildActivity(SignUpActivity.class,
				nextStarted(home)).setup();
		SignUpActivity form = signing.get();
		waitFor("the star list", () -> !form.isshow());
		click(form, R.id.stepone_btn);
		assertEquals(View.VISIBLE, form.findViewById(R.id.steptwo).getVisibility());

		((EditText) form.findViewById(R.id.nameshow)).setText("王小厨");
		click(form, R.id.lv_sex);
		SelectPicPopupWindow sex = form.menuWindow;
		sex.mSexWheel.setSelection(1);
		settle(100);
		sex.sexButton.performClick();
		assertEquals("女", text(form, R.id.sexshow));
		click(form, R.id.lv_birth);
		form.menuWindow.birthButton.performClick();
		String birthday = text(form, R.id.birthshow);
		assertTrue(birthday, birthday.matches("\\d{4}/\\d{2}/\\d{2}"));
		click(form, R.id.lv_area);
		Intent area = nextStarted(form);
		assertEquals("area", area.getStringExtra("tag"));
		signing.pause();
		ActivityController<UserEditDialogActivity> editing = Robolectric.buildActivity(UserEditDialogActivity.class,
				area).setup();
		UserEditDialogActivity address = editing.get();
		((EditText) address.findViewById(R.id.eidt_address)).setText("上海市徐汇区天平路1号");
		click(address, R.id.righttv);
		assertTrue(address.isFinishing());
		editing.pause().stop().destroy();
		signing.resume();
		assertEquals("上海市徐汇区天平路1号", text(form, R.id.areashow));
		click(form, R.id.lv_star);
		SelectPicPopupWindow star = form.menuWindow;
		assertEquals(rows("stars", "listType", "1"), star.mStarWheel.getAdapter().getCount());
		star.mStarWheel.setSelection(1);
		settle(100);
		star.starButton.performClick();
		String starName = star.mStar.get(1).mText;
		assertEquals(starName, text(form, R.id.starshow));
		assertEquals(birthday, text(form, R.id.birthshow));
		((EditText) form.findViewById(R.id.flavorshow)).setText("川菜");
		((EditText) form.findViewById(R.id.cookshow)).setText("十年");
		click(form, R.id.steptwo_btn);
		assertEquals(View.VISIBLE, form.findViewById(R.id.stepthree).getVisibility());

		((EditText) form.findViewById(R.id.stepthree_title)).setText("参赛作品水煮鱼");
		((EditText) form.findViewById(R.id.works_content)).setText("麻辣鲜香");
		String md5 = pickPhoto(form, form.findViewById(R.id.img_user_more_1));
		click(form, R.id.stepthree_btn);
		waitForToast("提交申请成功");
		assertEquals(View.VISIBLE, form.findViewById(R.id.stepfour).getVisibility());

		Map<String, Object> work = newest("works");
		assertEquals(List.of("参赛作品水煮鱼", md5, me), List.of(work.get("proName"), work.get("proImg"), work.get("createU")));
		Map<String, Object> user = newest("users", "id", me);
		assertEquals(List.of("王小厨", "女", birthday, "上海市徐汇区天平路1号", starName, "川菜", "十年"), List.of(
				user.get("realName"), user.get("sex"), user.get("birthday"), user.get("address"), user.get("support"),
				user.get("flavor"), user.get("cooking")));
		assertEquals(1, rows("applies", "apUser", me));
		click(form, R.id.stepfour_btn);
		assertEquals(server.baseUrl() + "static/share1.html?id=" + work.get("id"), OnekeyShare.getLastShown().get("url"));
	}

	// ---- helpers

	/** Taps the home publish button (logged in) and returns the choice dialog. */
	private Dialog chooser(MainActivity home) {
		click(home, R.id.rightbtn);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	/** Fills the works form, adds n photos, submits and waits for the success toast; returns the photos' md5s. */
	private List<String> post(UploadWorksActivity form, String title, String content, int photos) {
		((EditText) form.findViewById(R.id.works_title)).setText(title);
		((EditText) form.findViewById(R.id.works_content)).setText(content);
		int[] slots = { R.id.img_user_more_1, R.id.img_user_more_2, R.id.img_user_more_3 };
		List<String> md5 = new ArrayList<>();
		for (int i = 0; i < photos; i++)
			md5.add(pickPhoto(form, form.findViewById(slots[i])));
		click(form, R.id.works_submit);
		waitForToast("发布成功");
		return md5;
	}

	/** On the recipe form's first page: addmenu, the ingredient dialog, back to the form. */
	private void addIngredient(ActivityController<UploadMenusActivity> menus, String food, String dosage) {
		click(menus.get(), R.id.addmenu);
		UploadMenusDialogActivity d = dialog(menus, 0);
		((EditText) d.findViewById(R.id.item_food)).setText(food);
		((EditText) d.findViewById(R.id.item_dosage)).setText(dosage);
		click(d, R.id.righttv);
		back(menus, d);
	}

	/** On the recipe form's second page: addstep, a photo and the text in the step dialog; returns the photo's md5. */
	private String addStep(ActivityController<UploadMenusActivity> menus, String content) {
		click(menus.get(), R.id.addstep);
		UploadMenusDialogActivity d = dialog(menus, 1);
		String md5 = pickPhoto(d, d.findViewById(R.id.step_img));
		((EditText) d.findViewById(R.id.step_content)).setText(content);
		click(d, R.id.righttv);
		back(menus, d);
		return md5;
	}

	private void back(ActivityController<UploadMenusActivity> menus, Activity dialog) {
		assertTrue("the dialog stays open", dialog.isFinishing());
		menus.resume();
		settle(100);
	}
}
