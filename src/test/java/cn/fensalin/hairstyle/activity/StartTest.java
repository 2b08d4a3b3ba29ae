/*
 * Robolectric tests that walk the app's first screens. The first test starts from the launcher
 * intent and moves through the guide pages. The enter button on the last page stores the guide
 * flag and hands over to the main activity, whose radio buttons switch the tab host between
 * fragments looked up by tag. The second test checks that the tip overlays stay hidden once
 * tapped, including on a later launch. It also checks that the first back press only shows a toast
 * and the second finishes the activity.
 */
package cn.fensalin.hairstyle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import cn.fensalin.hairstyle.AppTestBase;
import cn.fensalin.hairstyle.common.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

	@Test
	public void launcherShowsGuideThenMainWithThreeTabs() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(GuidePage.class.getName(), launch.getComponent().getClassName());
		GuidePage guide = launch(GuidePage.class, launch);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		// The enter button is pressed on the last page, found as count - 1; with four pages that
		// is item 3.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		click(guide, R.id.btn_enter);
		assertTrue(guide.isFinishing());
		// The flag is read with false as its default, so this holds only if the click stored true.
		assertTrue(app.getSharedPreferences(Constant.GUIDE_PAGE, 0).getBoolean(Constant.GUIDE_KEY, false));

		MainActivity main = next(MainActivity.class);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// A fragment added by a tab switch is found by tag only after its transaction has run, so
		// each lookup waits for settle().
		settle();
		// Fragment tags are the tab labels from string resources, so renaming a label resource
		// changes the tag looked up here.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.change_hs)) instanceof ChangeHairFragment);
		click(main, R.id.radio_button1);
		settle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.scan_hs)) instanceof ScanHairFragment);
		click(main, R.id.radio_button3);
		settle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.settings)) instanceof SettingsFragment);
		assertEquals(main.getString(R.string.settings), tabs.getCurrentTabTag());
	}

	@Test
	public void tipsShowUntilReadAndBackTwiceExits() throws Exception {
		MainActivity main = launch(MainActivity.class, null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.change_tip1).getVisibility());
		click(main, R.id.change_tip1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.change_tip2).getVisibility());
		click(main, R.id.change_tip2);
		assertEquals(View.GONE, main.findViewById(R.id.change_tip2).getVisibility());
		// The second launch reads the stored tip state, so its first tip starts hidden.
		MainActivity again = launch(MainActivity.class, null);
		assertEquals(View.GONE, again.findViewById(R.id.change_tip1).getVisibility());

		again.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// The toast text is compared exactly, so any change to the exit message must change this
		// string too.
		assertEquals("再按一次退出换你个头", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
		again.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(again.isFinishing());
	}
}
