/*
 * Drives the browsing screens against the ContentServer stub. It covers the scan tab's poster
 * carousel and topic grid, the chain from category to sub-category to poster set to pictures,
 * paging at the end of data, the picture detail page, and opening a set from a push notification.
 * Small helpers unwrap pull grids, tap items by adapter position, and fetch a pager's page through
 * its adapter. The counts asserted (four then six topics, four then five categories, four then
 * five sets) are the page sizes the stub serves. pullWithoutServer stops the stub for one failed
 * pull and starts it again.
 */
package cn.fensalin.hairstyle.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.fensalin.hairstyle.AppTestBase;
import cn.fensalin.hairstyle.db.DatabaseService;
import cn.fensalin.hairstyle.stubs.ContentServer;
import cn.fensalin.hairstyle.vo.AdPictureVO;
import cn.fensalin.hairstyle.vo.PictureSet;
import cn.fensalin.hairstyle.vo.ZhuangtiVO;
import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScanTest extends AppTestBase {

	private static GridView grid(android.app.Activity a, int id) {
		return ((PullToRefreshGridView) a.findViewById(id)).getRefreshableView();
	}

	private static void tap(GridView grid, int position) {
		// Converts the adapter position to a visible-child index before clicking; it only works
		// while that item is on screen.
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
	}

	/** The detail page the picture pager holds at that position. */
	private static View page(TopImagePagerActivity a, int position) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.adpager);
		// For a fragment pager adapter, instantiateItem returns the fragment already made for that
		// position, so its view can be searched without scrolling to it.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void waitForPictures(final TopImagePagerActivity a, final int count) throws Exception {
		final ViewPager pager = (ViewPager) a.findViewById(R.id.adpager);
		// The adapter is set only once the pictures have loaded, so it is checked for null before
		// its count.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == count);
		settle();
	}

	private ViewCategoryActivity openCategories() throws Exception {
		ZhuangtiVO vo = new ZhuangtiVO();
		vo.setId("1");
		vo.setName("女士发型");
		// The ZhuangtiVO passed as "zhuangti" supplies the category screen's title and the topic
		// id it loads.
		return launch(ViewCategoryActivity.class, new Intent(app, ViewCategoryActivity.class).putExtra("zhuangti", vo));
	}

	/** A pull, released into the refreshing state, while the server is down: the indicator stops. */
	private static void pullWithoutServer(final PullToRefreshGridView ptr) throws Exception {
		ContentServer.stop();
		// Clears any refresh in progress so that the pull below starts from the idle state.
		ptr.setRefreshing(false);
		pull(ptr);
		// Once the request has failed, the indicator must stop, or the wait never ends.
		waitFor(() -> !ptr.isRefreshing());
		ContentServer.start();
	}

	@Test
	public void scanTabShowsPostersAndPagedTopics() throws Exception {
		MainActivity main = launch(MainActivity.class, null);
		click(main, R.id.radio_button1);
		// the tab opens and the carousel's first tick comes before the posters reach the screen
		main.getSupportFragmentManager().executePendingTransactions();
		Thread.sleep(1500);
		final ViewPager posters = (ViewPager) main.findViewById(R.id.myviewfilpper);
		final GridView topics = grid(main, R.id.zhuantiGridview);
		// The first page from the stub has three posters and four topics.
		waitFor(() -> posters.getAdapter() != null && posters.getAdapter().getCount() == 3 && topics.getCount() == 4);
		TextView title = (TextView) main.findViewById(R.id.ad_title);
		assertEquals("春季流行精选", title.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.doctsContainer).getVisibility());

		// auto-scroll: the next poster, its title and its dot
		waitFor(() -> posters.getCurrentItem() == 1);
		assertEquals("明星同款推荐", title.getText().toString());
		assertEquals(R.drawable.dot_blue, shadowOf(main.findViewById(R.id.v_dot1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_normal, shadowOf(main.findViewById(R.id.v_dot0).getBackground()).getCreatedFromResId());

		pull((PullToRefreshGridView) main.findViewById(R.id.zhuantiGridview));
		// The pull appends page 2, bringing the total to six; position 5 is the last topic of that
		// page.
		waitFor(() -> topics.getCount() == 6);
		assertEquals("清爽短发", ((ZhuangtiVO) topics.getItemAtPosition(5)).getName());

		// the host draws no frames: run the smooth scroll to its end, then tap the poster shown
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		posters.computeScroll();
		// Maps the poster index on screen to the set id of that poster, so the id in the started
		// intent can be compared with it.
		String shown = new String[] { "301", "401", "501" }[posters.getCurrentItem()];
		for (int i = 0; i < posters.getChildCount(); i++) {
			View page = posters.getChildAt(i);
			// The same rule as elsewhere picks the page on screen: its left edge equals the
			// pager's scroll offset.
			if (page.getLeft() == posters.getScrollX()) {
				page.findViewById(R.id.image).performClick();
			}
		}
		assertEquals(shown, next(TopImagePagerActivity.class).getIntent().getStringExtra("id"));

		// Topics lead to different screens: topic 0 opens a category screen and topic 2 opens
		// poster sets for id "3".
		tap(topics, 0);
		ViewCategoryActivity category = next(ViewCategoryActivity.class);
		assertEquals("女士发型", text(category.getWindow().getDecorView(), R.id.pictureSetTitle));
		tap(topics, 2);
		ViewPosterSetActivity sets = next(ViewPosterSetActivity.class);
		assertEquals("3", sets.getIntent().getStringExtra("id"));
		assertEquals("春季流行", text(sets.getWindow().getDecorView(), R.id.pictureSetTitle));

		// a fifth poster has no dot of its own
		ScanHairFragment scan = (ScanHairFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.scan_hs));
		List<ZhuangtiVO> five = new ArrayList<ZhuangtiVO>();
		for (int i = 0; i < 5; i++) {
			ZhuangtiVO vo = new ZhuangtiVO();
			vo.setName("海报 " + i);
			five.add(vo);
		}
		// Passing the loader result directly swaps in five posters without a server call;
		// selecting index 4 must still update the title.
		scan.onLoadFinished(scan.getLoaderManager().<List<ZhuangtiVO>> getLoader(ScanHairFragment.LOADER_POSTER), five);
		posters.setCurrentItem(4);
		assertEquals("海报 4", title.getText().toString());
	}

	@Test
	public void categoryToSubCategoriesToPosterSetsToTheSetsPictures() throws Exception {
		ViewCategoryActivity categories = openCategories();
		final GridView cates = grid(categories, R.id.collectionGridView);
		// Four categories arrive first and a pull adds a fifth.
		waitFor(() -> cates.getCount() == 4);
		pull((PullToRefreshGridView) categories.findViewById(R.id.collectionGridView));
		waitFor(() -> cates.getCount() == 5);

		tap(cates, 0);
		ViewSubCategoryActivity subs = next(ViewSubCategoryActivity.class);
		assertEquals("长发", text(subs.getWindow().getDecorView(), R.id.pictureSetTitle));
		GridView subGrid = grid(subs, R.id.collectionGridView);
		// The first sub-category page has ten tiles and the pull adds two, for twelve.
		assertEquals(10, subGrid.getCount());
		pull((PullToRefreshGridView) subs.findViewById(R.id.collectionGridView));
		assertEquals(12, subGrid.getCount());
		settle();

		// each sub-category tile opens its own picture sets
		tap(subGrid, 0);
		ViewPosterSetActivity first = next(ViewPosterSetActivity.class);
		final GridView firstGrid = grid(first, R.id.picturesetGrid);
		waitFor(() -> firstGrid.getCount() == 2);
		assertEquals("长发 1 第1组", ((PictureSet) firstGrid.getItemAtPosition(0)).getPhotoName());
		// Finishing and settling return to the sub-category screen before the next tile is tapped.
		first.finish();
		settle();

		// Position 10 is the eleventh tile; the titles and picture names below follow its name.
		tap(subGrid, 10);
		ViewPosterSetActivity sets = next(ViewPosterSetActivity.class);
		assertEquals("长发 11", text(sets.getWindow().getDecorView(), R.id.pictureSetTitle));
		final GridView setGrid = grid(sets, R.id.picturesetGrid);
		waitFor(() -> setGrid.getCount() == 3);
		settle();

		// The set at index 1 is the second group, and its first picture's caption is asserted.
		tap(setGrid, 1);
		AdImagePagerActivity pictures = next(AdImagePagerActivity.class);
		waitForPictures(pictures, 3);
		assertEquals("长发 11 第2组-1", text(page(pictures, 0), R.id.picContent));
	}

	@Test
	public void pagedScreensAtTheEndOfData() throws Exception {
		// categories: the end-of-data answer shows the toast and adds nothing
		ViewCategoryActivity categories = openCategories();
		final GridView cates = grid(categories, R.id.collectionGridView);
		waitFor(() -> cates.getCount() == 4);
		// no answer: the next pull asks for the same page
		pullWithoutServer((PullToRefreshGridView) categories.findViewById(R.id.collectionGridView));
		pull((PullToRefreshGridView) categories.findViewById(R.id.collectionGridView));
		waitFor(() -> cates.getCount() == 5);
		// Clearing recorded toasts ensures the toast waited for comes from this pull.
		ShadowToast.reset();
		pull((PullToRefreshGridView) categories.findViewById(R.id.collectionGridView));
		waitFor(() -> "已加载完成全部内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, cates.getCount());

		// poster sets: the next page is appended, the end leaves the grid as it is
		ViewPosterSetActivity sets = launch(ViewPosterSetActivity.class,
				new Intent(app, ViewPosterSetActivity.class).putExtra("id", "3").putExtra("poster", "春季流行"));
		PullToRefreshGridView setPtr = (PullToRefreshGridView) sets.findViewById(R.id.picturesetGrid);
		final GridView setGrid = setPtr.getRefreshableView();
		waitFor(() -> setGrid.getCount() == 4);
		// The same failed-then-retried pull on the poster sets takes the grid from four to five.
		pullWithoutServer(setPtr);
		pull(setPtr);
		waitFor(() -> setGrid.getCount() == 5);
		// This end-of-data pull shows no toast to wait for, so settle is used before checking that
		// the count is unchanged.
		pull(setPtr);
		settle();
		assertEquals(5, setGrid.getCount());

		// topics: past the last page the grid keeps what it has
		MainActivity main = launch(MainActivity.class, null);
		click(main, R.id.radio_button1);
		settle();
		PullToRefreshGridView topicPtr = (PullToRefreshGridView) main.findViewById(R.id.zhuantiGridview);
		final GridView topics = topicPtr.getRefreshableView();
		waitFor(() -> topics.getCount() == 4);
		pull(topicPtr);
		waitFor(() -> topics.getCount() == 6);
		// back on the tab, page 1 comes again and a pull brings page 2, not page 3
		click(main, R.id.radio_button3);
		click(main, R.id.radio_button1);
		settle();
		topicPtr = (PullToRefreshGridView) main.findViewById(R.id.zhuantiGridview);
		final GridView again = topicPtr.getRefreshableView();
		waitFor(() -> again.getCount() == 4);
		pull(topicPtr);
		waitFor(() -> again.getCount() == 6);
		// A third pull past the last page keeps six, and position 0 still holding the first topic
		// shows the grid was not replaced.
		pull(topicPtr);
		settle();
		assertEquals(6, again.getCount());
		assertEquals("女士发型", ((ZhuangtiVO) again.getItemAtPosition(0)).getName());
	}

	@Test
	public void pictureDetailTogglesBarsCollectsOnceAndShares() throws Exception {
		TopImagePagerActivity pictures = launch(TopImagePagerActivity.class,
				new Intent(app, TopImagePagerActivity.class).putExtra("id", "302"));
		// Poster set 302 holds three pictures; each page shows its own face line.
		waitForPictures(pictures, 3);
		View first = page(pictures, 0);
		assertEquals("春季流行 2", text(first, R.id.picSetName));
		assertEquals("春季流行 2-1", text(first, R.id.picContent));
		assertEquals("适用脸型：瓜子脸", text(first, R.id.picFace));
		assertEquals("适用脸型：方脸,长脸", text(page(pictures, 1), R.id.picFace));

		View image = first.findViewById(R.id.currentCoverImage);
		// The first tap hides both bars (INVISIBLE, not GONE) and the second tap shows them again.
		image.performClick();
		assertEquals(View.INVISIBLE, first.findViewById(R.id.topBar).getVisibility());
		assertEquals(View.INVISIBLE, first.findViewById(R.id.bottomBar).getVisibility());
		image.performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.topBar).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.bottomBar).getVisibility());

		first.findViewById(R.id.collect).performClick();
		waitFor(() -> "已收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The stored row takes the picture's id and face string, and its image file must be
		// non-empty.
		List<AdPictureVO> saved = new DatabaseService(app).findSavedMaterialByPage(0);
		assertEquals(1, saved.size());
		assertEquals("3021", saved.get(0).getId());
		assertEquals("瓜子脸", saved.get(0).getFaceString());
		assertTrue(new File(saved.get(0).getPath()).length() > 0);

		// Collecting the same picture again shows the already-collected toast and adds no row.
		first.findViewById(R.id.collect).performClick();
		waitFor(() -> "您已收藏过该款发型".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, new DatabaseService(app).findSavedMaterialByPage(0).size());

		first.findViewById(R.id.share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareListChooseDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pushOpensThatSetAndBackGoesToMain() throws Exception {
		// The broadcast uses the push library's notification-opened action, with the app's package
		// and category so its receiver gets it; the JSON extra carries set id 401.
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.addCategory("cn.fensalin.hairstyle.activity")
				.setPackage("cn.fensalin.hairstyle.activity")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":\"401\"}");
		app.sendBroadcast(push);
		settle();
		TopImagePagerActivity pictures = next(TopImagePagerActivity.class);
		waitForPictures(pictures, 2);
		assertEquals("明星同款 1-1", text(page(pictures, 0), R.id.picContent));

		// goback starts MainActivity and finishes the pager that the notification opened.
		page(pictures, 0).findViewById(R.id.goback).performClick();
		next(MainActivity.class);
		assertTrue(pictures.isFinishing());
	}
}
