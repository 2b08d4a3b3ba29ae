/*
 * Robolectric tests of the hairstyle bar on MainActivity: opening it from radio_button0, choosing
 * built-in and server hairstyles, dragging the placed hair, paging a server category to its end,
 * taking a model from TakeModelActivity, and saving a try-on. The helpers reach the bar through
 * the latest popup window, so they only work after openHairBar has shown it. barRules checks
 * HairstylePopWindow paging, Pager and duplicate-page handling on a plain activity, without the
 * bar being shown.
 */
package cn.fensalin.hairstyle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.fensalin.hairstyle.AppTestBase;
import cn.fensalin.hairstyle.asynctask.SaveToCollectTask;
import cn.fensalin.hairstyle.common.HairstylePopWindow;
import cn.fensalin.hairstyle.common.Pager;
import cn.fensalin.hairstyle.common.SingleMultiTouchImageView;
import cn.fensalin.hairstyle.utils.FileUtil;
import cn.fensalin.hairstyle.utils.SaveOrLoadImage;
import cn.fensalin.hairstyle.vo.HairstyleCategory;
import cn.fensalin.hairstyle.vo.HairstyleVO;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChangeHairTest extends AppTestBase {

	/**
	 * Each settle lets work started on other threads reach the main looper before the next step
	 * reads views.
	 */
	private MainActivity openHairBar() throws Exception {
		MainActivity main = launch(MainActivity.class, null);
		settle();
		click(main, R.id.radio_button0);
		settle();
		return main;
	}

	private PopupWindow popup() {
		// Robolectric returns the last popup the app created, so this is the hairstyle bar only
		// while no other popup has opened since.
		return shadowOf(app).getLatestPopupWindow();
	}

	/** The hairstyles the bar lists. */
	private ViewGroup hairRow() {
		// listview is a horizontal scroll view whose first child is the row holding one view per
		// hairstyle.
		return (ViewGroup) ((ViewGroup) popup().getContentView().findViewById(R.id.listview)).getChildAt(0);
	}

	private void choose(String categoryId) throws Exception {
		// Category menu items are found by their tag, which is the category id as a string.
		popup().getContentView().findViewWithTag(categoryId).performClick();
		settle();
	}

	private static SingleMultiTouchImageView.Img hair(Activity main) {
		return ((SingleMultiTouchImageView) main.findViewById(R.id.hair_view)).getmImage();
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, with metaState 0; each call sends one
		// single-pointer event straight to the view.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void builtInHairLandsOnModelAndFollowsTheFinger() throws Exception {
		MainActivity main = openHairBar();
		assertTrue(popup().isShowing());
		assertEquals(2, hairRow().getChildCount());
		hairRow().getChildAt(0).findViewById(R.id.hairimage).performClick();
		settle();
		SingleMultiTouchImageView.Img img = hair(main);
		assertNotNull(img);
		assertEquals(200, img.getWidth());

		View hairView = main.findViewById(R.id.hair_view);
		// A drag that starts at the hair's centre moves that centre by exactly the finger's
		// offset, 40 right and 30 down.
		float x = img.getCenterX(), y = img.getCenterY();
		touch(hairView, MotionEvent.ACTION_DOWN, x, y);
		touch(hairView, MotionEvent.ACTION_MOVE, x + 40, y + 30);
		touch(hairView, MotionEvent.ACTION_UP, x + 40, y + 30);
		assertEquals(x + 40, img.getCenterX(), 0.01);
		assertEquals(y + 30, img.getCenterY(), 0.01);

		// a touch off the hair puts the bar away
		touch(hairView, MotionEvent.ACTION_DOWN, 5, hairView.getHeight() - 5);
		settle();
		assertFalse(popup().isShowing());
	}

	@Test
	public void serverHairLandsOnModel() throws Exception {
		final MainActivity main = openHairBar();
		choose("1");
		waitFor(() -> hairRow().getChildCount() == 4);
		// The server list has loaded, but no hair is placed on the model until one is tapped.
		assertNull(hair(main));
		hairRow().getChildAt(1).findViewById(R.id.hairimage).performClick();
		// The server hair's image arrives from another thread, so the test waits for it to be
		// placed.
		waitFor(() -> hair(main) != null);
		assertEquals(200, hair(main).getWidth());
	}

	@Test
	public void serverCategoryLoadsPageByPageToItsEnd() throws Exception {
		openHairBar();
		choose("1");
		waitFor(() -> hairRow().getChildCount() == 4);
		// Choosing the same category again asks for its next page: the first choice gives 4 and
		// this one adds 1 for 5; a third choice finds nothing more and toasts that everything has
		// loaded.
		choose("1");
		waitFor(() -> hairRow().getChildCount() == 5);
		choose("1");
		waitFor(() -> "已加载完成全部发型".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, hairRow().getChildCount());

		// another category and back: past its end the category's own hairstyles show again
		choose(String.valueOf(Integer.MAX_VALUE - 1));
		assertEquals(1, hairRow().getChildCount());
		// Clearing the toast lets the wait below see only the toast that this return raises.
		ShadowToast.reset();
		System.gc(); // the bar keeps its lists through weak references
		choose("1");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Returning after the end still shows all five rather than a reloaded first page.
		assertEquals(5, hairRow().getChildCount());
	}

	@Test
	public void modelChosenInTakeModelShows() throws Exception {
		MainActivity main = launch(MainActivity.class, null);
		settle();
		click(main, R.id.btn_model);
		TakeModelActivity take = next(TakeModelActivity.class);
		((ViewPager) take.findViewById(R.id.viewpager)).setCurrentItem(2);
		click(take, R.id.chooseModel);
		main = next(MainActivity.class);
		settle();
		ImageView model = (ImageView) main.findViewById(R.id.model_iv);
		assertEquals(R.drawable.modelthird, shadowOf(model.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void saveWritesTheTryOnToTheHistoryFolder() throws Exception {
		MainActivity main = openHairBar();
		hairRow().getChildAt(0).findViewById(R.id.hairimage).performClick();
		settle();
		// The folder is looked up under the save task's own directory name, and it must start
		// empty so that the single file found afterwards is this save's.
		final File folder = SaveOrLoadImage.getExternalCacheDir(main, SaveToCollectTask.INDIVIDUAL_DIR_COLLECT);
		assertEquals(0, FileUtil.getImageNames(folder.getAbsolutePath()).length);
		click(main, R.id.btn_save);
		waitFor(() -> "已保存到试发记录".equals(ShadowToast.getTextOfLatestToast()));
		String[] names = FileUtil.getImageNames(folder.getAbsolutePath());
		assertEquals(1, names.length);
		assertTrue(new File(folder, names[0]).length() > 0);
	}

	/**
	 * Builds a page of hairstyles with the given ids, all sharing pShow f1.png; since equality
	 * goes by id, a second call with the same ids matches the first.
	 */
	private static List<HairstyleVO> page(String... ids) {
		List<HairstyleVO> hairs = new ArrayList<HairstyleVO>();
		for (String id : ids) {
			HairstyleVO vo = new HairstyleVO();
			vo.setId(id);
			vo.setpShow("f1.png");
			hairs.add(vo);
		}
		return hairs;
	}

	/**
	 * Fills a fresh bar's menu with the given number of server categories, with ids from 1 upward,
	 * and returns how many screens its slideMenu pager has.
	 */
	private static int menuScreens(Activity activity, int serverCategories) {
		HairstylePopWindow pop = new HairstylePopWindow(activity, 0, new Handler(Looper.getMainLooper()));
		List<HairstyleCategory> menus = new ArrayList<HairstyleCategory>();
		for (int i = 0; i < serverCategories; i++) {
			HairstyleCategory c = new HairstyleCategory();
			c.setId(String.valueOf(i + 1));
			c.setCateName("c" + i);
			menus.add(c);
		}
		pop.updatePopWindow(menus);
		return ((ViewPager) pop.getContentView().findViewById(R.id.slideMenu)).getAdapter().getCount();
	}

	@Test
	public void barRules() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// five menu items a screen, the two built-in categories included
		assertEquals(1, menuScreens(activity, 3));
		// With the two built-in categories added, 3 server categories make 5 items on one screen,
		// 8 make 10 on two screens, and 9 make 11, which need a third.
		assertEquals(2, menuScreens(activity, 8));
		assertEquals(3, menuScreens(activity, 9));

		List<Integer> eleven = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
		// Page 1 of size 5 covers indexes 0 to 4; page 3 starts at (3 - 1) * 5 = 10 and holds only
		// the last item; page 4 starts at 15, past the 11 items, so it is empty.
		Pager<Integer> pager = new Pager<Integer>(1, 5, eleven);
		assertEquals(Arrays.asList(0, 1, 2, 3, 4), pager.getPagerList());
		pager.setCurrentPage(3);
		assertEquals(Arrays.asList(10), pager.getPagerList());
		pager.setCurrentPage(4);
		assertTrue(pager.getPagerList().isEmpty());

		// the same page delivered twice is not appended; a new one is
		HairstylePopWindow pop = new HairstylePopWindow(activity, 0, new Handler(Looper.getMainLooper()));
		// The same row lookup as hairRow, but made on this bar directly rather than through the
		// latest popup.
		ViewGroup row = (ViewGroup) ((ViewGroup) pop.getContentView().findViewById(R.id.listview)).getChildAt(0);
		List<HairstyleVO> first = page("1", "2");
		// All three calls pass the same first argument, 7, so every page goes to the same list.
		pop.updateCurrentAdapter(7, first);
		// A fresh list whose ids equal those already present is not appended, so the row stays at
		// two.
		pop.updateCurrentAdapter(7, page("1", "2"));
		assertEquals(2, row.getChildCount());
		pop.updateCurrentAdapter(7, page("3"));
		assertEquals(3, row.getChildCount());
		// The bar appends to the very list it was first given, so first grows to three once id 3
		// is added.
		assertEquals(3, first.size());
	}
}
