package cn.fensalin.hairstyle.start;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.fensalin.hairstyle.activity.R;
import cn.fensalin.hairstyle.stubs.ContentServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test): runs the content server, starts the launcher activity that the manifest
 * declares under Robolectric, the app's host, and writes the screen it shows to
 * target/start-screen.png. Then the guide's enter button is pressed and the next screen is
 * written to target/start-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ContentServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
		settle();
		screenshot(first, "target/start-screen.png");

		// A new user pages through the guide and enters on its last page.
		ViewPager guide = (ViewPager) first.findViewById(R.id.guide_pager);
		if (guide != null) {
			guide.setCurrentItem(guide.getAdapter().getCount() - 1);
			first.findViewById(R.id.btn_enter).performClick();
		}
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next != null) {
			Activity second = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			settle();
			screenshot(second, "target/start-main.png");
		}
		System.out.println("start: wrote target/start-screen.png and target/start-main.png");
	}

	/**
	 * Lets the app's background work (server answers, image loading) reach the screen.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	private static void screenshot(Activity activity, String file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
