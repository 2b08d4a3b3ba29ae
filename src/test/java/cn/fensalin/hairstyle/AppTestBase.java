package cn.fensalin.hairstyle;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import cn.fensalin.hairstyle.stubs.ContentServer;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric against the content server in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;

	@Before
	public void startServer() {
		ContentServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main looper until the condition holds: server answers and image loads come from
	 * other threads.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("condition not reached");
	}

	/**
	 * Lets work started on other threads finish and reach the main looper.
	 */
	protected static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Starts the activity that the app asked for last, as the system would.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Class<T> expected) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		return launch(expected, intent);
	}

	/**
	 * What releasing a pull does: the list's refresh listener is called.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static void pull(PullToRefreshBase ptr) {
		Object listener2 = ReflectionHelpers.getField(ptr, "mOnRefreshListener2");
		if (listener2 != null) {
			((PullToRefreshBase.OnRefreshListener2) listener2).onPullUpToRefresh(ptr);
		} else {
			((PullToRefreshBase.OnRefreshListener) ReflectionHelpers.getField(ptr, "mOnRefreshListener")).onRefresh(ptr);
		}
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		v.performClick();
	}
}
