package com.sybevex.starkitchensink.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.loopj.android.http.AsyncHttpClient;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.MainActivity;
import com.sybevex.starkitchensink.activity.TableHostActivity;
import com.sybevex.starkitchensink.activity.UploadMenusActivity;
import com.sybevex.starkitchensink.activity.UploadMenusDialogActivity;
import com.sybevex.starkitchensink.activity.UserActivity;
import com.sybevex.starkitchensink.activity.UserMsgActivity;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.view.SelectPicPopupWindow;
import com.sybevex.starkitchensink.vo.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * Base of the job tests: one backend replacement per sandbox, started on a free port of this machine
 * before the app's Constants are read, and helpers that drive screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final StubServer server = StubServer.start(0);

	static {
		System.setProperty("starkitchen.server", server.baseUrl());
	}

	private final List<Activity> live = new ArrayList<Activity>();

	/**
	 * The app caches the logged-in user in a static field: each test starts logged out, and, as a
	 * fresh process would, with none of the reload flags (Constants' booleans) an earlier test set.
	 */
	@Before
	public void startLoggedOut() throws IllegalAccessException {
		PersistHelper.clearUserInfo(context());
		for (Field flag : Constants.class.getFields()) {
			if (flag.getType() == boolean.class) {
				flag.setBoolean(null, false);
			}
		}
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) { live.add(a); }
			public void onActivityDestroyed(Activity a) { live.remove(a); }
			public void onActivityStarted(Activity a) { }
			public void onActivityResumed(Activity a) { }
			public void onActivityPaused(Activity a) { }
			public void onActivityStopped(Activity a) { }
			public void onActivitySaveInstanceState(Activity a, Bundle b) { }
		});
	}

	/** Replies still in flight land within this test, not in the next one's screens. */
	@After
	public void drainReplies() {
		repliesLanded();
		// Screens a test left open are closed, so none stays registered with a stand-in (SMS handlers).
		for (Activity a : new ArrayList<Activity>(live)) {
			try {
				new Instrumentation().callActivityOnDestroy(a);
			} catch (RuntimeException e) {
				// already torn down by the test
			}
		}
	}

	/** Waits until no reply or screen task is in flight, as a user waits for a screen to load. */
	protected void repliesLanded() {
		ThreadPoolExecutor pool;
		try {
			Field field = AsyncHttpClient.class.getDeclaredField("threadPool");
			field.setAccessible(true);
			pool = (ThreadPoolExecutor) field.get(MyApplication.client);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// The screens' AsyncTasks too: a late one would save or clear the next test's user.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		BooleanSupplier idle = () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
				&& tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
		// a reply that lands may start the next step of a chain (an upload, then its record)
		do {
			waitFor("replies in flight", idle);
			settle(300);
		} while (!idle.getAsBoolean());
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Registers a user on the server and stores it as the logged-in user, as a login would. */
	protected String loginAs(String phone, String nickName) {
		String id = server.addUser(phone, "secret1", nickName);
		UserInfo user = new UserInfo();
		user.setId(id);
		user.setUserId(id);
		user.setUserName(phone);
		user.setNickName(nickName);
		PersistHelper.saveUserInfo(context(), user);
		return id;
	}

	/** Runs the main looper until the condition holds, letting network replies arrive. */
	protected void waitFor(String what, BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Lets replies in flight land for a while. */
	protected void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		return controller(screen, intent).get();
	}

	/** The screen built and set up (intent null: a plain launch of it), its controller kept for the lifecycle. */
	protected static <T extends Activity> ActivityController<T> controller(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(),
				screen)).setup();
	}

	/** Another full-screen page covers this one: paused, state saved, stopped. */
	protected static void away(ActivityController<?> c) {
		c.pause().saveInstanceState(new Bundle()).stop();
	}

	protected static void back(ActivityController<?> c) {
		c.restart().resume();
	}

	/** A page that finished is destroyed, as Android does once it has closed. */
	protected static void gone(ActivityController<?> c) {
		c.pause().stop().destroy();
	}

	/** The started page (camera, album, crop) covers the screen, then closes with RESULT_OK and data. */
	protected static void returnResult(ActivityController<? extends Activity> c, Intent started, Intent data) {
		away(c);
		c.restart();
		shadowOf(c.get()).receiveResult(started, Activity.RESULT_OK, data);
		c.resume();
	}

	/** The first wait of a test also covers the sandbox's first loads, so it gets two rounds. */
	protected void patiently(String what, BooleanSupplier done) {
		try {
			waitFor(what, done);
		} catch (AssertionError e) {
			waitFor(what, done);
		}
	}

	/** The launcher on the home tab. */
	protected MainActivity home() {
		TableHostActivity host = open(TableHostActivity.class, null);
		return (MainActivity) host.getLocalActivityManager().getCurrentActivity();
	}

	/** Opens the launcher on the 我的 tab as the logged-in user and waits for the hub to load. */
	protected UserActivity hub(String nickName) {
		TableHostActivity host = open(TableHostActivity.class, null);
		host.getTabHost().setCurrentTab(3);
		UserActivity hub = (UserActivity) host.getLocalActivityManager().getCurrentActivity();
		patiently("the hub", () -> nickName.equals(text(hub, R.id.user_name)));
		repliesLanded();
		return hub;
	}

	protected UserMsgActivity myProfile(UserActivity hub) {
		click(hub, R.id.lv_user);
		return open(UserMsgActivity.class, nextStarted(hub));
	}

	/** The recipe dialog (page 0 ingredient, 1 step) the form just started, the form paused behind it. */
	protected UploadMenusDialogActivity dialog(ActivityController<UploadMenusActivity> menus, int page) {
		Intent next = nextStarted(menus.get());
		assertEquals(page, next.getIntExtra("page", -1));
		menus.pause();
		return open(UploadMenusDialogActivity.class, next);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	/** The toast is the latest one, or shown while waiting (a later toast may follow it at once). */
	protected void waitForToast(String text) {
		boolean before = ShadowToast.showedToast(text);
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast())
				|| (!before && ShadowToast.showedToast(text)));
	}

	/** The text of the notice dialog (DialogUtil's cancellable toast) showing now, among all dialogs shown. */
	protected static String noticeText() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView t = d.isShowing() ? (TextView) d.findViewById(R.id.toast_content) : null;
			if (t != null) {
				return t.getText().toString();
			}
		}
		return null;
	}

	protected Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Checks that the intent opens the profile (UserMsgActivity) of the given user. */
	protected static void assertOpensProfile(Intent intent, String userId) {
		assertEquals(UserMsgActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(userId, ((UserInfo) intent.getSerializableExtra("userinfo")).getUserId());
	}

	/** The intent the screen (or, for a tab child, its host) started last; fails when there is none. */
	protected static Intent started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null && a.getParent() != null)
			i = shadowOf(a.getParent()).getNextStartedActivity();
		assertNotNull("nothing started", i);
		return i;
	}

	/** Presses the confirm button of the dialog on screen. */
	protected static void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.dialog_sure).performClick();
	}

	/** The camera/album menu on screen. */
	protected static SelectPicPopupWindow latestMenu() {
		SelectPicPopupWindow w = (SelectPicPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		return w;
	}

	/** Turns a wheel to a row as a fling would, and lets it settle. */
	protected void spin(Gallery wheel, int position) {
		wheel.setSelection(position);
		settle(300);
		assertEquals(position, wheel.getSelectedItemPosition());
	}

	/** A finger drag over the view, dy pixels down (negative: up) from its centre: a pull to refresh or to load more. */
	protected static void drag(View v, float dy) {
		drag(v, v.getHeight() / 2f, dy, 10);
	}

	/** A finger drag down the middle of the view from height y, dy pixels down in the given number of moves. */
	protected static void drag(View v, float y, float dy, int moves) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= moves; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / moves, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + moves * 10 + 20, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	private static int pictures;

	/**
	 * Picks a photo for a slot as a user would: the slot's camera/album menu, the album, then the crop
	 * screen. The host's picker returns a small JPEG; the crop screen writes it to the file the app asked
	 * for. Returns the md5 under which the image server will store it.
	 */
	protected static String pickPhoto(Activity a, View slot) {
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			slot.performClick();
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(menu.isShowing());
			menu.getContentView().findViewById(R.id.albumbtn).performClick();
			ShadowActivity host = shadowOf(a);
			Intent pick = host.getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			File picture = File.createTempFile("photo" + ++pictures + "-", ".jpg");
			picture.deleteOnExit();
			BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
			Graphics g = img.getGraphics();
			g.setColor(new Color(pictures * 37 % 256, 90, 160));
			g.fillRect(0, 0, 40, 40);
			g.dispose();
			ImageIO.write(img, "jpg", picture);
			host.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

			Intent crop = host.getNextStartedActivityForResult().intent;
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			byte[] bytes = Files.readAllBytes(picture.toPath());
			Files.write(new File(out.getPath()).toPath(), bytes);
			host.receiveResult(crop, Activity.RESULT_OK, new Intent());
			return md5(bytes);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	protected static String md5(byte[] bytes) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		} catch (NoSuchAlgorithmException e) {
			throw new AssertionError(e);
		}
	}

	// ---- lists

	/** The list inside a pull-to-refresh view. */
	protected static ListView list(Activity a, int id) {
		return (ListView) ((PullToRefreshAdapterViewBase<?>) a.findViewById(id)).getRefreshableView();
	}

	/** The laid-out row (direct child) of the list whose view textId shows text, or null. */
	protected static View rowWith(ViewGroup list, int textId, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(textId);
			if (t != null && text.equals(t.getText().toString()))
				return list.getChildAt(i);
		}
		return null;
	}

	/** The text of view textId in each laid-out row that has it. */
	protected static List<String> shown(ViewGroup list, int textId) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(textId);
			if (t != null)
				out.add(t.getText().toString());
		}
		return out;
	}

	/** The row of a pull-to-refresh list of people that shows name, or null. */
	protected static View rowOf(Activity a, int id, String name) {
		return rowWith(list(a, id), R.id.item_name, name);
	}

	/** Names on the rows of a pull-to-refresh list of people. */
	protected static List<String> names(Activity a, int id) {
		return shown(list(a, id), R.id.item_name);
	}

	/** The rows the list shows, as its adapter builds them. */
	protected static List<View> builtRows(ListView lv) {
		List<View> out = new ArrayList<>();
		ListAdapter adapter = lv.getAdapter();
		if (adapter == null)
			return out;
		for (int i = lv.getHeaderViewsCount(); i < adapter.getCount() - lv.getFooterViewsCount(); i++)
			out.add(adapter.getView(i, null, lv));
		return out;
	}

	/** The row of a list showing text in view id, as its adapter builds it, or null. */
	protected static View builtRowWith(ListView lv, int id, String shown) {
		for (View row : builtRows(lv)) {
			TextView t = row.findViewById(id);
			if (t != null && shown.equals(t.getText().toString()))
				return row;
		}
		return null;
	}

	// ---- votes

	/** Fills the vote dialog's inviter phone and submits it. */
	protected static void submitVote(String phone) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.dialog_phone)).setText(phone);
		d.findViewById(R.id.dialog_submit).performClick();
	}

	/** The stars of the vote list, as the server orders them. */
	protected static List<Map<String, Object>> starsToVote() {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> s : server.table("stars"))
			if ("2".equals(s.get("listType")))
				out.add(s);
		return out;
	}

	// ---- the replacement: requests and data

	/** A GET to the replacement, as another user's client would send it; fails unless it answers returnCode 200. */
	protected static String call(String endpoint, String... kv) {
		StringBuilder url = new StringBuilder(server.baseUrl()).append(endpoint).append('?');
		for (int i = 0; i < kv.length; i += 2)
			url.append('&').append(URLEncoder.encode(kv[i], StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
		String body = page(url.toString());
		assertTrue(endpoint + ": " + body, body.contains("\"returnCode\":200"));
		return body;
	}

	/** The text of a page the server serves at the URL. */
	protected static String page(String url) {
		return new String(fetch(url), StandardCharsets.UTF_8);
	}

	/** The body of a GET to the URL; fails unless the server answers 200. */
	protected static byte[] fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			assertEquals(url, 200, conn.getResponseCode());
			try (InputStream in = conn.getInputStream()) {
				return in.readAllBytes();
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The md5 of the server's i-th seed image. */
	protected static String image(int i) {
		return String.valueOf(server.table("images").get(i).get("md5"));
	}

	/** The author posts a work (through the replacement's API) with n of the server's images, to a topic unless null; returns its id. */
	protected static String postWork(String author, String name, String remark, int images, String topicId) {
		List<String> md5 = new ArrayList<>();
		for (int i = 0; i < images; i++)
			md5.add(image(i));
		call("works_add", "proName", name, "proRemark", remark, "createU", author, "proImg", String.join(",", md5),
				"topic_id", topicId == null ? "" : topicId);
		return newestId("works", "proName", name);
	}

	/** Rows of a server table matching column/value pairs, newest first. */
	protected static List<Map<String, Object>> newestFirst(String table, Object... kv) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : server.table(table)) {
			boolean all = true;
			for (int i = 0; i < kv.length; i += 2)
				all &= String.valueOf(kv[i + 1]).equals(String.valueOf(r.get(kv[i])));
			if (all)
				out.add(0, r);
		}
		return out;
	}

	/** The newest row matching column/value pairs; fails when there is none. */
	protected static Map<String, Object> newest(String table, Object... kv) {
		List<Map<String, Object>> found = newestFirst(table, kv);
		assertFalse(table + " " + Arrays.toString(kv) + " not stored", found.isEmpty());
		return found.get(0);
	}

	protected static String newestId(String table, Object... kv) {
		return String.valueOf(newest(table, kv).get("id"));
	}

	protected static int rows(String table, Object... kv) {
		return newestFirst(table, kv).size();
	}

	protected static Map<String, Object> user(String id) {
		return newest("users", "id", id);
	}
}
