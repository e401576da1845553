package com.sybevex.starkitchensink.support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.loopj.android.http.AsyncHttpClient;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.vo.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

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

	/** The app caches the logged-in user in a static field: each test starts logged out. */
	@Before
	public void startLoggedOut() {
		PersistHelper.clearUserInfo(context());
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
	public void drainReplies() throws ReflectiveOperationException {
		Field field = AsyncHttpClient.class.getDeclaredField("threadPool");
		field.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(MyApplication.client);
		waitFor("replies in flight", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		settle(300);
		// Screens a test left open are closed, so none stays registered with a stand-in (SMS handlers).
		for (Activity a : new ArrayList<Activity>(live)) {
			try {
				new Instrumentation().callActivityOnDestroy(a);
			} catch (RuntimeException e) {
				// already torn down by the test
			}
		}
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
		long deadline = System.currentTimeMillis() + 15000;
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
		if (intent == null) {
			intent = new Intent(context(), screen);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	protected void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
