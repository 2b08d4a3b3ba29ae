/*
 * Covers the rows of the settings tab: skipping the guide on later starts and showing it as help,
 * paging the apps list and opening a download link, storing feedback on the stub, the reminder and
 * about screens, and each branch of the version check. Helpers open the tab, turn a toast text
 * into a condition for waitFor, and search a view tree for a string. The version test changes
 * shared state — the active network, the package's version code, the stub server and the update
 * agent's static settings — and restores the server and the agent in a finally block.
 */
package cn.fensalin.hairstyle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.fensalin.hairstyle.AppTestBase;
import cn.fensalin.hairstyle.common.Constant;
import cn.fensalin.hairstyle.stubs.ContentServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.update.UmengUpdateAgent;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

	private MainActivity settingsTab() throws Exception {
		MainActivity main = launch(MainActivity.class, null);
		click(main, R.id.radio_button3);
		settle();
		return main;
	}

	private static Callable<Boolean> toast(final String text) {
		// Reads the latest toast each time it is called, so the condition can be passed to
		// waitFor.
		return () -> text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void laterStartsGoStraightOnAndHelpShowsGuideThenReturns() throws Exception {
		// With the guide key set, the launcher intent finishes GuidePage at once and starts
		// MainActivity.
		app.getSharedPreferences(Constant.GUIDE_PAGE, 0).edit().putBoolean(Constant.GUIDE_KEY, true).commit();
		GuidePage start = launch(GuidePage.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertTrue(start.isFinishing());
		MainActivity main = next(MainActivity.class);

		click(main, R.id.radio_button3);
		settle();
		click(main, R.id.help_container);
		GuidePage help = next(GuidePage.class);
		ViewPager pager = (ViewPager) help.findViewById(R.id.guide_pager);
		assertEquals(3, pager.getAdapter().getCount());
		// The enter button shows on the last of the three pages; when the guide is opened as help,
		// pressing it only finishes the guide and starts nothing.
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, help.findViewById(R.id.btn_enter).getVisibility());
		click(help, R.id.btn_enter);
		assertTrue(help.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void appsListAppendsPagesEndsWithToastAndDownloadOpensLink() throws Exception {
		click(settingsTab(), R.id.app_container);
		final BoutiqueListActivity apps = next(BoutiqueListActivity.class);
		// The adapter field is read directly: four items, six after a pull, then an end toast with
		// the count unchanged.
		waitFor(() -> apps.adapter.getCount() == 4);
		PullToRefreshListView ptr = (PullToRefreshListView) apps.findViewById(R.id.pull_refresh_list);
		pull(ptr);
		waitFor(() -> apps.adapter.getCount() == 6);
		pull(ptr);
		waitFor(toast("已全部加载完成"));
		assertEquals(6, apps.adapter.getCount());

		ListView list = ptr.getRefreshableView();
		// Settling lays out the rows before searching; only the first row that has a download
		// button is clicked.
		settle();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.btn_download) != null) {
				list.getChildAt(i).findViewById(R.id.btn_download).performClick();
				break;
			}
		}
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://app.example/", open.getDataString());
	}

	@Test
	public void feedbackIsStoredAndEmptyContentIsRefused() throws Exception {
		click(settingsTab(), R.id.feedback_container);
		final FeedbackActivity feedback = next(FeedbackActivity.class);
		// The stub's feedback count is taken first, so an empty submit can be shown to store
		// nothing and keep the screen open.
		int before = ContentServer.feedback().size();
		click(feedback, R.id.btn_submit);
		settle();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertEquals(before, ContentServer.feedback().size());

		((EditText) feedback.findViewById(R.id.feedback_content)).setText("发型再多一些");
		((EditText) feedback.findViewById(R.id.feedback_email)).setText("me@mail.example");
		click(feedback, R.id.btn_submit);
		waitFor(() -> feedback.isFinishing());
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// The new entry sits at index before, the list's size before this submit.
		Map<String, String> stored = ContentServer.feedback().get(before);
		assertEquals("发型再多一些", stored.get("content"));
		assertEquals("me@mail.example", stored.get("email"));
	}

	private void opensWithTextAndBackCloses(MainActivity main, int row, Class<? extends ReminderActivity> cls, int text)
			throws Exception {
		click(main, row);
		// The screen must show the given string resource somewhere in its tree, and the back
		// button must finish it.
		ReminderActivity screen = next(cls);
		assertTrue(containsText(screen.getWindow().getDecorView(), screen.getString(text)));
		click(screen, R.id.btn_back);
		assertTrue(screen.isFinishing());
	}

	private static boolean containsText(View v, String text) {
		// Depth-first search over the view tree; it returns true at the first TextView whose text
		// matches exactly.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (containsText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void reminderAndAboutShowTheirTextAndBackCloses() throws Exception {
		MainActivity main = settingsTab();
		opensWithTextAndBackCloses(main, R.id.reminder_container, ReminderActivity.class, R.string.reminder_text);
		opensWithTextAndBackCloses(main, R.id.me_container, AboutMeActivity.class, R.string.about_text);
	}

	@Test
	public void versionCheckReportsEachBranch() throws Exception {
		MainActivity main = settingsTab();
		// not on Wi-Fi (the host's default network is mobile)
		click(main, R.id.checkversion_container);
		waitFor(toast("没有wifi连接， 只在wifi下更新"));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Making Wi-Fi the active network lets the check reach the server; with the same version
		// it reports up to date.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		click(main, R.id.checkversion_container);
		waitFor(toast("已经是最新版本"));

		// an older app sees the server's version 1 as newer
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		click(main, R.id.checkversion_container);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.0"));

		// With the stub stopped, the check ends with the timeout toast; finally starts the server
		// again even if the wait fails.
		ContentServer.stop();
		try {
			click(main, R.id.checkversion_container);
			waitFor(toast("超时"));
		} finally {
			ContentServer.start();
			// the update agent's settings are static: leave them as a fresh start has them
			UmengUpdateAgent.setUpdateListener(null);
			UmengUpdateAgent.setUpdateAutoPopup(true);
		}
	}
}
