package com.sybevex.starkitchensink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.support.AppTest;
import com.sybevex.starkitchensink.view.SelectPicPopupWindow;
import com.sybevex.starkitchensink.view.photoview.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The 我的 tab, profiles, photos and profile editing, driven through their screens. */
public class UserJobsTest extends AppTest {

	/** The hub shows who I am; its rows toast or open my follows. */
	@Test
	public void myHubShowsMeAndOpensMyFollows() {
		String me = loginAs("13900006801", "小厨娘");
		String chef = server.addUser("13900006802", "secret1", "老王师傅");
		call("user_addfollow", "atUser", me, "atMId", chef, "atType", "1");
		call("chat_add", "cFrom", chef, "cTo", me, "cContent", "欢迎");
		// my last look at the badges was long ago
		context().getSharedPreferences("upapp", 0).edit().putString("letterdate", "2020-01-01 00:00:00").commit();

		UserActivity hub = hub("小厨娘");
		waitFor("the new-letter badge", () -> hub.findViewById(R.id.letter_news).getVisibility() == View.VISIBLE);
		click(hub, R.id.lv_member);
		waitForToast("该功能即将上线，敬请期待");

		click(hub, R.id.lv_friends);
		UserFansAndFollowActivity follows = open(UserFansAndFollowActivity.class, nextStarted(hub));
		assertEquals("关注", text(follows, R.id.titletv));
		waitFor("my follows", () -> names(follows, R.id.user_list).size() == 1);
		assertEquals(List.of("老王师傅"), names(follows, R.id.user_list));
		assertEquals("已关注", ((TextView) rowOf(follows, R.id.user_list, "老王师傅").findViewById(R.id.item_btn)).getText());
	}

	/** Another cook's profile from my follows: header, counts, photo strip and the three tabs. */
	@Test
	public void viewACooksProfileWithItsTabs() {
		String me = loginAs("13900006901", "访客小李");
		String chef = server.addUser("13900006902", "secret1", "川菜阿姨");
		call("user_changemessage", "id", chef, "sex", "女", "birthday", "1980/03/15", "location", "成都",
				"signatureText", "麻辣人生", "lstar", "成龙", "interest", "川菜",
				"changeName", "sex,birthday,location,signatureText,lstar,interest");
		postWork(chef, "回锅肉", "", 1, null);
		postWork(chef, "麻婆豆腐", "", 1, null);
		call("menu_upload", "ckName", "夫妻肺片", "ckSummary", "凉菜", "createU", chef, "ckSource", "0");
		call("user_addthemeandact", "evTitleA", "怎么炒糖色", "evContent", "求教", "createU", chef, "evType", "2");
		addPictures(chef, 2);
		call("user_addfollow", "atUser", me, "atMId", chef, "atType", "1");

		UserActivity hub = hub("访客小李");
		click(hub, R.id.lv_friends);
		UserFansAndFollowActivity follows = open(UserFansAndFollowActivity.class, nextStarted(hub));
		waitFor("my follows", () -> rowOf(follows, R.id.user_list, "川菜阿姨") != null);
		rowOf(follows, R.id.user_list, "川菜阿姨").performClick();
		UserMsgActivity profile = open(UserMsgActivity.class, nextStarted(follows));
		waitFor("the profile", () -> "川菜阿姨".equals(text(profile, R.id.user_name)) && "1".equals(text(profile, R.id.user_theme))
				&& gridNames(profile, R.id.works_list).size() == 2
				&& ((LinearLayout) profile.findViewById(R.id.userphoto_list)).getChildCount() == 2);

		assertEquals("川菜阿姨", text(profile, R.id.titletv));
		assertTrue(text(profile, R.id.user_sex), text(profile, R.id.user_sex).matches("女  \\d+岁  成都"));
		assertEquals(List.of("麻辣人生", "成龙", "川菜"), List.of(text(profile, R.id.user_sign), text(profile, R.id.user_star),
				text(profile, R.id.user_like)));
		assertEquals(List.of("粉丝：1", "关注：0", "2", "1", "1"), List.of(text(profile, R.id.user_fans),
				text(profile, R.id.user_follow), text(profile, R.id.user_works), text(profile, R.id.user_menu),
				text(profile, R.id.user_theme)));
		assertEquals("已关注", text(profile, R.id.followbtn));
		assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), List.of(
				profile.findViewById(R.id.letterbtn).getVisibility(), profile.findViewById(R.id.rightbtn).getVisibility(),
				profile.findViewById(R.id.editbtn).getVisibility(), profile.findViewById(R.id.addphoto).getVisibility()));
		assertEquals(List.of("麻婆豆腐", "回锅肉"), gridNames(profile, R.id.works_list));

		click(profile, R.id.menulv);
		waitFor("the recipes tab", () -> gridNames(profile, R.id.menu_list).equals(List.of("夫妻肺片")));
		click(profile, R.id.themelv);
		waitFor("the themes tab", () -> gridNames(profile, R.id.theme_list).equals(List.of("怎么炒糖色")));
		assertTrue(!profile.findViewById(R.id.works_list).isShown());
	}

	/** On my own profile a long press deletes a work, a recipe and a theme after a confirm. */
	@Test
	public void deleteMyWorkRecipeAndTheme() {
		String me = loginAs("13900007001", "收拾屋子");
		postWork(me, "烤糊的面包", "", 1, null);
		postWork(me, "成功的蛋糕", "", 1, null);
		call("menu_upload", "ckName", "旧菜谱", "createU", me, "ckSource", "0");
		call("user_addthemeandact", "evTitleA", "旧话题", "evContent", "过时了", "createU", me, "evType", "2");
		UserMsgActivity profile = myProfile(hub("收拾屋子"));
		waitFor("my works", () -> gridNames(profile, R.id.works_list).size() == 2);
		waitFor("my profile", () -> "收拾屋子".equals(text(profile, R.id.user_name)));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.editbtn).getVisibility());

		longPress(profile, R.id.works_list, "烤糊的面包");
		confirm();
		waitFor("the work deleted", () -> gridNames(profile, R.id.works_list).equals(List.of("成功的蛋糕")));
		assertEquals("1", text(profile, R.id.user_works));
		assertEquals(0, rows("works", "proName", "烤糊的面包"));

		click(profile, R.id.menulv);
		waitFor("my recipes", () -> gridNames(profile, R.id.menu_list).size() == 1);
		longPress(profile, R.id.menu_list, "旧菜谱");
		confirm();
		waitFor("the recipe deleted", () -> gridNames(profile, R.id.menu_list).isEmpty());
		assertEquals("0", text(profile, R.id.user_menu));
		assertEquals(0, rows("cookbooks", "ckName", "旧菜谱"));

		click(profile, R.id.themelv);
		waitFor("my themes", () -> gridNames(profile, R.id.theme_list).size() == 1);
		longPress(profile, R.id.theme_list, "旧话题");
		confirm();
		waitFor("the theme deleted", () -> gridNames(profile, R.id.theme_list).isEmpty());
		assertEquals("0", text(profile, R.id.user_theme));
		assertEquals(0, rows("parties", "evTitleA", "旧话题"));
		assertEquals(1, rows("works", "createU", me));
	}

	/** Add a photo to my album: album pick, crop, upload to the image server, then the album. */
	@Test
	public void addAPhotoToMyAlbum() throws Exception {
		String me = loginAs("13900007101", "摄影师");
		ActivityController<UserMsgActivity> c = controller(UserMsgActivity.class, myProfileIntent(hub("摄影师")));
		UserMsgActivity profile = c.get();
		waitFor("my empty album", () -> profile.findViewById(R.id.addphoto).getVisibility() == View.VISIBLE);

		click(profile, R.id.addphoto);
		byte[] png = png(new Color(0x3366cc));
		pickAndCrop(c, png);
		waitForToast("上传成功");
		String md5 = md5(png);
		assertEquals(1, rows("pictures", "userId", me, "userImg", md5));
		assertEquals(1, rows("images", "md5", md5));
		waitFor("the photo in the strip", () -> ((LinearLayout) profile.findViewById(R.id.userphoto_list)).getChildCount() == 1);
	}

	/** A photo of mine opens full-screen with n/total; its delete removes it from my album. */
	@Test
	public void viewMyPhotosFullScreenAndDeleteOne() {
		String me = loginAs("13900007201", "相册主人");
		List<String> ids = addPictures(me, 3);
		ActivityController<UserMsgActivity> c = controller(UserMsgActivity.class, myProfileIntent(hub("相册主人")));
		UserMsgActivity profile = c.get();
		LinearLayout strip = (LinearLayout) profile.findViewById(R.id.userphoto_list);
		waitFor("my photos", () -> strip.getChildCount() == 3);
		settle(800);

		strip.getChildAt(1).performClick();
		Intent shown = nextStarted(profile);
		assertEquals(3, shown.getStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS).size());
		away(c);
		ImagePagerActivity pager = open(ImagePagerActivity.class, shown);
		assertEquals("2/3", text(pager, R.id.indicator));
		((android.support.v4.view.ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(2);
		assertEquals("3/3", text(pager, R.id.indicator));
		assertEquals(View.VISIBLE, pager.findViewById(R.id.deletebtn).getVisibility());
		click(pager, R.id.deletebtn);
		confirm();
		assertTrue(pager.isFinishing());

		back(c);
		waitForToast("删除成功");
		// the strip holds the newest photo first, so the third is the oldest
		assertEquals(0, rows("pictures", "id", ids.get(0)));
		assertEquals(2, rows("pictures", "userId", me));
		waitFor("the strip reloaded", () -> strip.getChildCount() == 2);
	}

	/** With more than eight photos "more" opens all of them; one of mine is deleted there. */
	@Test
	public void allOfMyPhotosAndDeleteOne() {
		String me = loginAs("13900007301", "多图用户");
		addPictures(me, 10);
		ActivityController<UserMsgActivity> c = controller(UserMsgActivity.class, myProfileIntent(hub("多图用户")));
		UserMsgActivity profile = c.get();
		waitFor("the more button", () -> profile.findViewById(R.id.morephoto).getVisibility() == View.VISIBLE);
		click(profile, R.id.morephoto);
		away(c);
		MorePictureActivity more = open(MorePictureActivity.class, nextStarted(profile));
		AbsListView grid = (AbsListView) ((com.handmark.pulltorefresh.library.PullToRefreshGridView) more
				.findViewById(R.id.picturelist)).getRefreshableView();
		waitFor("all my photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		SelectPicPopupWindow big = more.menuWindow;
		assertTrue(big.isShowing());
		assertEquals(View.VISIBLE, big.bigimage.getVisibility());
		big.deletebtn.performClick();
		confirm();
		waitForToast("删除成功");
		assertEquals(9, rows("pictures", "userId", me));
		waitFor("the grid reloaded", () -> grid.getAdapter().getCount() == 9);

		back(c);
		LinearLayout strip = (LinearLayout) profile.findViewById(R.id.userphoto_list);
		waitFor("the strip reloaded", () -> strip.getChildCount() == 9);
	}

	/** Edit my profile: avatar, nickname, sex, birthday and area wheels; saved to the server. */
	@Test
	public void editMyProfile() throws Exception {
		String me = loginAs("13900007401", "旧名字");
		ActivityController<UserMsgActivity> pc = controller(UserMsgActivity.class, myProfileIntent(hub("旧名字")));
		UserMsgActivity profile = pc.get();
		waitFor("my profile", () -> "旧名字".equals(text(profile, R.id.user_name)));
		click(profile, R.id.editbtn);
		away(pc);
		ActivityController<UserEditActivity> c = controller(UserEditActivity.class, nextStarted(profile));
		UserEditActivity edit = c.get();
		assertEquals("旧名字", text(edit, R.id.nameshow));

		click(edit, R.id.lv_img);
		byte[] png = png(new Color(0xcc6633));
		pickAndCrop(c, png);
		((EditText) edit.findViewById(R.id.nameshow)).setText("新名字");

		click(edit, R.id.lv_sex);
		SelectPicPopupWindow sex = edit.menuWindow;
		spin(sex.mSexWheel, 1);
		sex.sexButton.performClick();
		assertEquals("女", text(edit, R.id.sexshow));

		click(edit, R.id.lv_birth);
		SelectPicPopupWindow birth = edit.menuWindow;
		spin(birth.mYearWheel, 1990 - 1915);
		spin(birth.mMonthWheel, 4);
		spin(birth.mDateWheel, 6);
		birth.birthButton.performClick();
		assertEquals("1990/05/07", text(edit, R.id.birthshow));

		click(edit, R.id.lv_area);
		SelectPicPopupWindow area = edit.menuWindow;
		spin(area.mProvinceWheel, 2);
		spin(area.mCityWheel, 0);
		spin(area.mDistrictWheel, 1);
		area.areaButton.performClick();
		assertEquals("上海市徐汇区", text(edit, R.id.areashow));

		click(edit, R.id.righttv);
		confirm();
		waitForToast("修改成功");
		Map<String, Object> saved = user(me);
		assertEquals(List.of("新名字", "女", "1990/05/07", "上海市徐汇区", md5(png)), List.of(saved.get("nickName"),
				saved.get("sex"), saved.get("birthday"), saved.get("location"), saved.get("signatureFile")));
		waitFor("the editor closing", edit::isFinishing);

		back(pc);
		waitFor("the profile reloaded", () -> "新名字".equals(text(profile, R.id.user_name)));
		assertTrue(text(profile, R.id.user_sex).matches("女  \\d+岁  上海市徐汇区"));
	}

	/** One text field (my star) is edited on its own page and comes back to the editor. */
	@Test
	public void editOneTextField() {
		String me = loginAs("13900007501", "追星族");
		call("user_changemessage", "id", me, "signatureText", "爱做饭", "lstar", "张国荣", "changeName", "signatureText,lstar");
		ActivityController<UserMsgActivity> pc = controller(UserMsgActivity.class, myProfileIntent(hub("追星族")));
		UserMsgActivity profile = pc.get();
		waitFor("my profile", () -> "张国荣".equals(text(profile, R.id.user_star)));
		click(profile, R.id.editbtn);
		ActivityController<UserEditActivity> c = controller(UserEditActivity.class, nextStarted(profile));
		UserEditActivity edit = c.get();
		assertEquals("张国荣", text(edit, R.id.starshow));

		click(edit, R.id.lv_star);
		Intent page = nextStarted(edit);
		away(c);
		ActivityController<UserEditDialogActivity> dc = controller(UserEditDialogActivity.class, page);
		UserEditDialogActivity dialog = dc.get();
		EditText field = (EditText) dialog.findViewById(R.id.eidt_sign);
		assertEquals("张国荣", field.getText().toString());
		field.setText("周杰伦 ");
		click(dialog, R.id.righttv);
		assertTrue(dialog.isFinishing());
		gone(dc);

		back(c);
		assertEquals("周杰伦", text(edit, R.id.starshow));
		assertEquals("爱做饭", text(edit, R.id.signshow));
		assertEquals("张国荣", user(me).get("lstar"));
	}

	/** Another cook's photos and posts: the viewer, the photo grid and long presses offer no delete. */
	@Test
	public void othersPhotosAndPostsOfferNoDelete() {
		String me = loginAs("13900007611", "路人甲");
		String chef = server.addUser("13900007612", "secret1", "晒图达人");
		postWork(chef, "晒的蛋挞", "", 1, null);
		addPictures(chef, 9);
		call("user_addfollow", "atUser", me, "atMId", chef, "atType", "1");
		UserActivity hub = hub("路人甲");
		click(hub, R.id.lv_friends);
		UserFansAndFollowActivity follows = open(UserFansAndFollowActivity.class, nextStarted(hub));
		waitFor("my follows", () -> rowOf(follows, R.id.user_list, "晒图达人") != null);
		rowOf(follows, R.id.user_list, "晒图达人").performClick();
		UserMsgActivity profile = open(UserMsgActivity.class, nextStarted(follows));
		LinearLayout strip = (LinearLayout) profile.findViewById(R.id.userphoto_list);
		waitFor("the cook's photos and works", () -> strip.getChildCount() == 9 && gridNames(profile, R.id.works_list).size() == 1);
		assertEquals(View.GONE, profile.findViewById(R.id.addphoto).getVisibility());

		longPress(profile, R.id.works_list, "晒的蛋挞");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());

		settle(500);
		strip.getChildAt(0).performClick();
		Intent shown = nextStarted(profile);
		assertEquals("0", shown.getStringExtra(ImagePagerActivity.EXTRA_IMAGE_TYPE));
		ImagePagerActivity pager = open(ImagePagerActivity.class, shown);
		assertEquals("1/9", text(pager, R.id.indicator));
		assertEquals(View.GONE, pager.findViewById(R.id.deletebtn).getVisibility());

		click(profile, R.id.morephoto);
		MorePictureActivity more = open(MorePictureActivity.class, nextStarted(profile));
		AbsListView grid = (AbsListView) ((com.handmark.pulltorefresh.library.PullToRefreshGridView) more
				.findViewById(R.id.picturelist)).getRefreshableView();
		waitFor("all the cook's photos", () -> grid.getChildCount() == 9);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(more.menuWindow.isShowing());
		assertEquals(View.GONE, more.menuWindow.deletebtn.getVisibility());
		assertEquals(9, rows("pictures", "userId", chef));
	}

	// ---- screens

	private Intent myProfileIntent(UserActivity hub) {
		click(hub, R.id.lv_user);
		return nextStarted(hub);
	}

	/** Plays the album and the crop app (full-screen pages over the screen) for a pick: png is chosen. */
	private void pickAndCrop(ActivityController<? extends Activity> c, byte[] png) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = c.get();
		latestMenu().albumbtn.performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = new File(context().getCacheDir(), "picked.png");
		Files.write(picked.toPath(), png);
		returnResult(c, pick, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		cropped.getParentFile().mkdirs();
		Files.write(cropped.toPath(), png);
		returnResult(c, crop, new Intent());
	}

	/** Holds a finger on the row showing name until the list's long-press fires. */
	private void longPress(Activity a, int listId, String name) {
		AbsListView list = (AbsListView) a.findViewById(listId);
		View row = null;
		for (int i = 0; i < list.getChildCount(); i++)
			if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.item_name)).getText().toString()))
				row = list.getChildAt(i);
		assertTrue("no row " + name, row != null);
		// the screen settles, then the row is scrolled into view, as a user would
		settle(500);
		int[] at = new int[2], top = new int[2];
		View sv = a.findViewById(R.id.scrollview);
		row.getLocationInWindow(at);
		sv.getLocationInWindow(top);
		sv.scrollBy(0, at[1] - top[1]);
		settle(200);
		row.getLocationInWindow(at);
		float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		a.dispatchTouchEvent(down);
		settle(1200);
		MotionEvent up = MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
		a.dispatchTouchEvent(up);
	}

	/** Names shown by a grid or list of works, recipes or themes. */
	private static List<String> gridNames(Activity a, int id) {
		ViewGroup g = (ViewGroup) a.findViewById(id);
		List<String> out = new ArrayList<>();
		if (((AbsListView) g).getAdapter() == null)
			return out;
		for (int i = 0; i < g.getChildCount(); i++) {
			TextView t = (TextView) g.getChildAt(i).findViewById(R.id.item_name);
			if (t != null)
				out.add(t.getText().toString());
		}
		return out;
	}

	// ---- the replacement

	/** n photos in the user's album, oldest first; returns their record ids. */
	private List<String> addPictures(String user, int n) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			call("userpicture_add", "userId", user, "userImg", image(i % 6));
			ids.add(newestId("pictures"));
		}
		return ids;
	}

	private static byte[] png(Color c) throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
