package com.sybevex.starkitchensink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.support.AppTest;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.vo.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The checks the home tab's publishing, vote and sign-up screens make before they send anything. */
public class HomeChecksTest extends AppTest {

	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A work's title must be 2 to 15 characters and free of emoji; nothing is sent otherwise. */
	@Test
	public void workTitleRules() {
		loginAs("13818900001", "标题检查");
		UploadWorksActivity form = worksForm();
		EditText title = form.findViewById(R.id.works_title);
		int works = rows("works");

		submit(form, "", "请输入2至15个字的标题");
		submit(form, "汤", "标题长度必须为2至15个字符");
		submit(form, "好吃\uD83D\uDE00", "暂不支持输入表情符号");
		title.setText("一二三四五六七八九十一二三四五六七");
		assertEquals("一二三四五六七八九十一二三四五", title.getText().toString());
		settle(300);
		assertEquals(works, rows("works"));
	}

	/** A work needs 1 to 8 photos: none is refused; eight fill every slot; a previewed photo can be removed. */
	@Test
	public void workPhotoCount() {
		String me = loginAs("13818900002", "八张图");
		UploadWorksActivity form = worksForm();
		submit(form, "八宝饭", "请至少添加一张图片");

		int[] slots = { R.id.img_user_more_1, R.id.img_user_more_2, R.id.img_user_more_3, R.id.img_user_more_4,
				R.id.img_user_more_5, R.id.img_user_more_6, R.id.img_user_more_7, R.id.img_user_more_8 };
		String[] md5 = new String[8];
		for (int i = 0; i < 8; i++) {
			assertEquals(View.VISIBLE, form.findViewById(slots[i]).getVisibility());
			md5[i] = pickPhoto(form, form.findViewById(slots[i]));
			assertTrue(hasPicture(form.findViewById(slots[i])));
		}
		form.findViewById(slots[2]).performClick();
		PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(preview.isShowing());
		preview.getContentView().findViewById(R.id.deletebtn).performClick();
		assertFalse(preview.isShowing());
		assertEquals(View.VISIBLE, form.findViewById(slots[7]).getVisibility());
		assertFalse(hasPicture(form.findViewById(slots[7])));

		click(form, R.id.works_submit);
		waitForToast("发布成功");
		String stored = (String) newest("works", "createU", me).get("proImg");
		assertEquals(String.join(",", md5[0], md5[1], md5[3], md5[4], md5[5], md5[6], md5[7]), stored);
	}

	/** A recipe needs a name and an ingredient, then a cover and three steps; each step needs a photo and text. */
	@Test
	public void recipeRequiredFields() {
		loginAs("13818900003", "菜谱检查");
		ActivityController<UploadMenusActivity> menus = Robolectric.buildActivity(UploadMenusActivity.class,
				new Intent(context(), UploadMenusActivity.class)).setup();
		UploadMenusActivity form = menus.get();
		int books = rows("cookbooks");
		next(form, "请输入菜谱名称");
		((EditText) form.findViewById(R.id.menu_title)).setText("凉拌黄瓜");
		next(form, "请至少添加一种食材");

		click(form, R.id.addmenu);
		UploadMenusDialogActivity food = dialog(menus, 0);
		click(food, R.id.righttv);
		waitForToast("请输入食材名称");
		((EditText) food.findViewById(R.id.item_food)).setText("黄瓜");
		click(food, R.id.righttv);
		assertTrue(food.isFinishing());
		menus.resume();
		click(form, R.id.righttv);
		assertEquals(View.VISIBLE, form.findViewById(R.id.steptwo).getVisibility());

		next(form, "请添加菜谱封面");
		pickPhoto(form, form.findViewById(R.id.menu_cover));
		next(form, "请至少添加3个步骤");
		click(form, R.id.addstep);
		UploadMenusDialogActivity step = dialog(menus, 1);
		((EditText) step.findViewById(R.id.step_content)).setText("拍碎切段");
		click(step, R.id.righttv);
		waitForToast("请添加步骤图片");
		pickPhoto(step, step.findViewById(R.id.step_img));
		((EditText) step.findViewById(R.id.step_content)).setText("");
		click(step, R.id.righttv);
		waitForToast("请输入步骤说明");
		assertFalse(step.isFinishing());
		settle(300);
		assertEquals(books, rows("cookbooks"));
	}

	/** The vote's inviter phone: a bad number or one's own is refused in the dialog; an unknown one after a check. */
	@Test
	public void voteInviterPhoneRules() {
		String me = loginAs("13818900004", "被邀请的投票人");
		String inviter = "13818900005";
		server.addUser(inviter, "secret1", "邀请人");
		VoteActivity vote = open(VoteActivity.class, null);
		waitFor("the stars", () -> ((LinearLayout) vote.findViewById(R.id.vote_list)).getChildCount() > 0);

		click(vote, R.id.vote_btn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		submitVote("1234567");
		assertEquals("手机号码格式错误", ((TextView) dialog.findViewById(R.id.dialog_error)).getText().toString());
		submitVote("13818900004");
		assertEquals("请输入邀请人的手机号码", ((TextView) dialog.findViewById(R.id.dialog_error)).getText().toString());
		assertTrue(dialog.isShowing());
		submitVote("13818900099");
		waitForToast("不存在这个账号");
		assertEquals(0, rows("votes", "voUser", me));

		click(vote, R.id.vote_btn);
		submitVote(inviter);
		waitForToast("投票成功");
		assertEquals(1, rows("votes", "voUser", me, "voMId", starsToVote().get(0).get("id")));
		assertEquals(inviter, newest("users", "id", me).get("mobilePhone"));
	}

	/** Sign-up: one who has applied cannot start again; the name must be 2 to 9 characters and the fields chosen. */
	@Test
	public void signUpChecks() {
		String id = loginAs("13818900006", "已报名的人");
		call("user_signup", "apUser", id);
		UserInfo applied = new UserInfo();
		applied.setId(id);
		applied.setUserId(id);
		applied.setUserName("13818900006");
		applied.setIsap(String.valueOf(rows("applies", "apUser", id)));
		PersistHelper.saveUserInfo(context(), applied);
		SignUpActivity done = open(SignUpActivity.class, null);
		assertEquals("您已报名", text(done, R.id.stepone_btn));
		assertFalse(done.findViewById(R.id.stepone_btn).isEnabled());

		loginAs("13818900007", "新报名的人");
		SignUpActivity form = open(SignUpActivity.class, null);
		waitFor("the star list", () -> !form.isshow());
		click(form, R.id.stepone_btn);
		EditText name = form.findViewById(R.id.nameshow);
		name.setText("");
		step2(form, "请输入名字");
		name.setText("王");
		step2(form, "姓名必须在2至15个字符以内");
		name.setText("一二三四五六七八九十");
		step2(form, "姓名必须在2至15个字符以内");
		name.setText("王小二");
		step2(form, "请选择性别");
		click(form, R.id.lv_sex);
		form.menuWindow.sexButton.performClick();
		step2(form, "请选择生日");
		click(form, R.id.lv_birth);
		form.menuWindow.birthButton.performClick();
		step2(form, "请输入联系地址");
		assertEquals(View.VISIBLE, form.findViewById(R.id.steptwo).getVisibility());
	}

	// ---- helpers

	private static boolean hasPicture(ImageView slot) {
		return slot.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) slot.getDrawable()).getBitmap() != null;
	}

	private UploadWorksActivity worksForm() {
		return open(UploadWorksActivity.class, new Intent(context(), UploadWorksActivity.class).putExtra("type", "works"));
	}

	private void submit(UploadWorksActivity form, String title, String toast) {
		((EditText) form.findViewById(R.id.works_title)).setText(title);
		ShadowToast.reset();
		click(form, R.id.works_submit);
		waitForToast(toast);
	}

	private void next(UploadMenusActivity form, String toast) {
		ShadowToast.reset();
		click(form, R.id.righttv);
		waitForToast(toast);
	}

	private void step2(SignUpActivity form, String toast) {
		ShadowToast.reset();
		click(form, R.id.steptwo_btn);
		waitForToast(toast);
	}
}
