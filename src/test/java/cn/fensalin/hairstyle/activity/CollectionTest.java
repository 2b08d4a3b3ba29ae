/*
 * Exercises the collection screen and the try-on history inside the running app under Robolectric.
 * Helpers reach the settings tab and fill the store through SavePhotoTask or SaveToCollectTask,
 * then open CollectionFragmentActivity and drive its grids. The first test covers paging ten at a
 * time, deleting a row together with its file, and opening the pager at the tapped index, where
 * sharing keeps the file. The second lists, shares and deletes a saved try-on from the history
 * tab. The third builds the activity directly and checks that each pause and resume reloads the
 * grid after changes made elsewhere.
 */
package cn.fensalin.hairstyle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.fensalin.hairstyle.AppTestBase;
import cn.fensalin.hairstyle.asynctask.SavePhotoTask;
import cn.fensalin.hairstyle.asynctask.SaveToCollectTask;
import cn.fensalin.hairstyle.db.DatabaseService;
import cn.fensalin.hairstyle.vo.AdPictureVO;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class CollectionTest extends AppTestBase {

	/**
	 * Opens MainActivity on the third tab, which holds the collection entry; settle lets the tab
	 * switch finish before its rows are clicked.
	 */
	private MainActivity settingsTab() throws Exception {
		MainActivity main = launch(MainActivity.class, null);
		click(main, R.id.radio_button3);
		settle();
		return main;
	}

	private CollectionFragmentActivity openCollection(MainActivity main) throws Exception {
		click(main, R.id.collect_container);
		// next returns the activity the click started; settle lets its first page load so the grid
		// counts asserted afterwards are final.
		CollectionFragmentActivity c = next(CollectionFragmentActivity.class);
		settle();
		return c;
	}

	// What "collect" in a picture's detail does: SavePhotoTask stores the row and the file.
	private static void collect(Activity activity, int count) throws Exception {
		// A one-element array lets the anonymous Handler count completions; the wait ends once
		// count messages have arrived.
		final int[] done = { 0 };
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				done[0]++;
			}
		};
		for (int i = 0; i < count; i++) {
			AdPictureVO vo = new AdPictureVO();
			// The ids p0, p1, … and names "set 0", "set 1", … are what the assertions look up
			// later: once p0 is deleted, position 0 holds p1 and position 2 holds p3, named "set
			// 3".
			vo.setId("p" + i);
			vo.setPicSetName("set " + i);
			vo.setPath("http://news.hairapp.example/mobile/img/" + i + ".png");
			// An 8×8 bitmap is enough for the task to write an image file; the stored VO's path is
			// read back later to check that file.
			new SavePhotoTask(activity, h, vo, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)).execute();
		}
		waitFor(() -> done[0] == count);
	}

	private static void tapItem(GridView grid, int position) {
		// getChildAt indexes visible children, so the first visible position is subtracted; for
		// example, position 2 with nothing scrolled off uses child 2.
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
	}

	private static void deleteItem(GridView grid, int position) throws Exception {
		// Calls the long-click listener directly instead of long-pressing, then confirms on the
		// newest dialog; settle lets the grid reload.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		settle();
	}

	private static View currentPage(ViewPager pager) {
		// ViewPager children are not kept in item order, so the page on screen is the one whose
		// left edge equals the pager's scroll offset.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no current page");
	}

	@Test
	public void collectionPagesTenAtATimeDeletesAndOpensPager() throws Exception {
		MainActivity main = settingsTab();
		collect(main, 11);
		CollectionFragmentActivity c = openCollection(main);
		PullToRefreshGridView ptr = (PullToRefreshGridView) c.findViewById(R.id.collectionGridView);
		final GridView grid = ptr.getRefreshableView();
		// Eleven items are stored: the first page shows ten, one pull appends the eleventh, and a
		// pull past the end leaves eleven.
		assertEquals(10, grid.getCount());
		pull(ptr);
		assertEquals(11, grid.getCount());
		pull(ptr);
		assertEquals(11, grid.getCount());

		final AdPictureVO first = (AdPictureVO) grid.getItemAtPosition(0);
		assertTrue(new File(first.getPath()).exists());
		deleteItem(grid, 0);
		assertEquals(10, grid.getCount());
		assertEquals("p1", ((AdPictureVO) grid.getItemAtPosition(0)).getId());
		assertFalse(new DatabaseService(app).findMarterialByID("p0"));
		// The file check waits instead of asserting at once, so the file may disappear after the
		// grid has already updated.
		waitFor(() -> !new File(first.getPath()).exists());
		// Ten items remain, so the empty-state picture stays hidden.
		assertEquals(View.GONE, c.findViewById(R.id.noMarterial).getVisibility());

		tapItem(grid, 2);
		CollectionViewPagerActivity viewer = next(CollectionViewPagerActivity.class);
		settle();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.adpager);
		// The pager opens at the tapped index 2, which now holds p3 because p0 was deleted, hence
		// the name "set 3".
		assertEquals(2, pager.getCurrentItem());
		View page = currentPage(pager);
		assertEquals("set 3", ((TextView) page.findViewById(R.id.picSetName)).getText().toString());
		page.findViewById(R.id.share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ShareListChooseDialog && dialog.isShowing());
		String path = ((AdPictureVO) grid.getItemAtPosition(2)).getPath();
		// The dialog's mUri field is read by reflection and must equal the collected file's path.
		assertEquals(path, ReflectionHelpers.getField(dialog, "mUri"));
		// sharing keeps the collected file
		dialog.findViewById(R.id.btnToTencWeibo).performClick();
		final ShareActivity share = next(ShareActivity.class);
		waitFor(() -> share.findViewById(R.id.btn_send).isEnabled());
		click(share, R.id.btn_send);
		assertTrue(share.isFinishing());
		assertTrue(new File(path).exists());
	}

	@Test
	public void historyListsSavedTryOnSharesAndDeletesIt() throws Exception {
		MainActivity main = settingsTab();
		// What the change tab's save does.
		final String[] saved = { null };
		// The task's message carries the saved file path in obj; the wait ends once that path has
		// been captured.
		new SaveToCollectTask(main, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				saved[0] = (String) msg.obj;
			}
		}, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)).execute();
		waitFor(() -> saved[0] != null);

		CollectionFragmentActivity c = openCollection(main);
		click(c, R.id.tab_history);
		settle();
		// The history tab is page 1 of the collection pager.
		assertEquals(1, ((ViewPager) c.findViewById(R.id.collection_pager)).getCurrentItem());
		// the collection's pull grid holds a GridView of the same id, so look inside the history page
		View history = c.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.collection_pager + ":1").getView();
		GridView grid = (GridView) history.findViewById(R.id.gridview);
		assertEquals(1, grid.getCount());

		tapItem(grid, 0);
		HistoryViewPagerActivity viewer = next(HistoryViewPagerActivity.class);
		settle();
		click(viewer, R.id.share);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ShareListChooseDialog && dialog.isShowing());
		assertEquals(saved[0], ReflectionHelpers.getField(dialog, "mUri"));

		deleteItem(grid, 0);
		assertEquals(0, grid.getCount());
		// With the only saved try-on deleted, the history page shows its empty-state picture.
		assertEquals(View.VISIBLE, history.findViewById(R.id.noTry).getVisibility());
		waitFor(() -> !new File(saved[0]).exists());
	}

	@Test
	public void emptyCollectionAndHistoryShowTheirPictures() throws Exception {
		// Built on its own without MainActivity; setup runs the activity through create, start and
		// resume with an empty store.
		ActivityController<CollectionFragmentActivity> controller = Robolectric.buildActivity(CollectionFragmentActivity.class).setup();
		CollectionFragmentActivity c = controller.get();
		settle();
		assertEquals(View.VISIBLE, c.findViewById(R.id.noMarterial).getVisibility());
		assertEquals(View.VISIBLE, c.findViewById(R.id.noTry).getVisibility());

		// pictures collected meanwhile show on return, and the empty picture goes
		collect(c, 2);
		// Pausing and resuming triggers the reload that picks up the two pictures collected in the
		// meantime.
		controller.pause().resume();
		settle();
		GridView grid = ((PullToRefreshGridView) c.findViewById(R.id.collectionGridView)).getRefreshableView();
		assertEquals(2, grid.getCount());
		assertEquals(View.GONE, c.findViewById(R.id.noMarterial).getVisibility());

		// removed meanwhile: the grid empties on return
		new DatabaseService(app).deleteCollectItem("p0");
		new DatabaseService(app).deleteCollectItem("p1");
		controller.pause().resume();
		settle();
		assertEquals(0, grid.getCount());
		assertEquals(View.VISIBLE, c.findViewById(R.id.noMarterial).getVisibility());
	}
}
