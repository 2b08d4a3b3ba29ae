/*
 * Shows a full-width pop-up with a paged strip of category menu pages and, below it, a horizontal
 * list of hairstyle images. updatePopWindow adds two fixed entries to the category list, builds
 * one menu view for every five entries, and wires a ViewPager and previous/next arrows that share
 * pagerIndex. updateCurrentAdapter fills the image list from data keyed by category id, and keeps
 * weakly referenced lists so that a category's earlier items can be merged with new ones. Tapping
 * an image sends the chosen hairstyle to the handler given at construction, which the menu layout
 * also receives.
 */
package cn.fensalin.hairstyle.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.fensalin.hairstyle.activity.R;
import cn.fensalin.hairstyle.vo.HairstyleCategory;
import cn.fensalin.hairstyle.vo.HairstyleVO;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HairstylePopWindow extends PopupWindow implements
		PullToRefreshBase.OnRefreshListener<ViewPager> {
	/**
	 * 每一个屏幕的发型数量
	 */
	public static final int SIZE_PER_SCREEN = 5;
	/**
	 * 一级发型列表
	 */
	private List<HairstyleCategory> allMenus;
	/**
	 * 菜单布局
	 */
	private SlideMenuLayout menu;
	/**
	 * 页数
	 */
	private Pager mPager;
	/**
	 * 页面
	 */
	private int pagerIndex = 0;
	/**
	 * 每一个页面的view
	 */
	private ArrayList<View> menuViews = null;
	/**
	 * 弹窗内容视图
	 */
	private View main = null;
	/**
	 * 分类菜单
	 */
	private ViewPager viewPager = null;
	/**
	 * 左箭头
	 */
	private ImageView imagePrevious = null;
	/**
	 * 右箭头
	 */
	private ImageView imageNext = null;
	/**
	 * 一级菜单id
	 */
	private String currentMenuID;
	/**
	 * 当前发型分页 从1开始，0代表空，下一页 page for pager
	 */
	private int currentPage = 1;
	/**
	 * 分类id对应的发型列表
	 */
	private SparseArray<WeakReference<List<HairstyleVO>>> mPageReferenceMap = new SparseArray<WeakReference<List<HairstyleVO>>>();
	/**
	 * 菜单分页map
	 */
	private SparseArray<WeakReference<Integer>> categoryPageMap = new SparseArray<WeakReference<Integer>>();
	/**
	 * listviewadapter 发型列表适配器
	 */
	private HairListAdapter mAdapter;
	/**
	 * listview 数据显示
	 */
	private HorizontalListView mListview;

	private Activity mActivity;
	/**
	 * handler传递
	 */
	private Handler mUpdateHandler;

	/** Options for ImageLoader */
	private DisplayImageOptions options;

	/**
	 * The context is cast to Activity, so it must be one; the activity is used later for screen
	 * metrics and asset access. The menu pages and arrows exist only after updatePopWindow runs.
	 */
	public HairstylePopWindow(Context context, int type, Handler handler) {
		super(context);
		mActivity = (Activity) context;
		// ensruance background color
		this.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.fensalin_background));
		main = LayoutInflater.from(context).inflate(
				R.layout.hairstylepopwindow, null);
		setContentView(main);
		mUpdateHandler = handler;
		mListview = (HorizontalListView) main.findViewById(R.id.listview);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mAdapter = new HairListAdapter();

		// Images are cached in memory and on disc and decoded at power-of-two sample sizes. The
		// loading drawable shows while an image loads and also when the URI is empty.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.general_loading)
				.showImageForEmptyUri(R.drawable.general_loading).cacheInMemory()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc().build();

		this.setFocusable(true);

	}

	public String getCurrentMenuID() {
		return currentMenuID;
	}

	public void setCurrentMenuID(String currentMenuID) {
		this.currentMenuID = currentMenuID;
	}

	public SparseArray<WeakReference<List<HairstyleVO>>> getmPageReferenceMap() {
		return mPageReferenceMap;
	}

	public void setmPageReferenceMap(
			SparseArray<WeakReference<List<HairstyleVO>>> mPageReferenceMap) {
		this.mPageReferenceMap = mPageReferenceMap;
	}

	/**
	 * update currently adapter
	 * 
	 * @param id
	 * @param data
	 */
	public void updateCurrentAdapter(int id, List<HairstyleVO> data) {
		// Only a weak reference holds the cached list, so it may already have been collected; a
		// null result is handled the same as a category seen for the first time.
		WeakReference<List<HairstyleVO>> weakReference = mPageReferenceMap
				.get(id);
		List<HairstyleVO> existHairs = null;
		if (weakReference != null) {
			existHairs = weakReference.get();
		}
		// For a known category the adapter is cleared and refilled. New items are appended to the
		// cached list only when the cache does not already contain all of them (by equals), so
		// reloading the same page does not duplicate entries. With null or empty data the adapter
		// is left cleared and setAdapter is not called.
		if (existHairs != null) {
			mAdapter.clear();
			if (data != null && data.size() > 0) {
				if (!existHairs.containsAll(data)) {
					// 非重复数据时执行
					existHairs.addAll(data);
					mAdapter.addHairs(existHairs);
					mListview.setAdapter(mAdapter);
				} else {
					mAdapter.addHairs(existHairs);
					mListview.setAdapter(mAdapter);
				}
			}
		} else if (data != null && data.size() > 0) {
			// First data for a category: the list is cached weakly and its page counter starts at
			// 1 in categoryPageMap.
			mPageReferenceMap.put(id, new WeakReference<List<HairstyleVO>>(
					data));
			categoryPageMap.put(id, new WeakReference<Integer>(1));
			mAdapter.clear();
			mAdapter.addHairs(data);
			mListview.setAdapter(mAdapter);
		} else if (data == null || data.size() == 0) {
			// 清空记录集
			mAdapter.clear();
			// With nothing cached and no data, the list view is reset to an empty adapter.
			mListview.setAdapter(mAdapter);
		}
	}

	/**
	 * Changes the caller's list: the female entry ends up at index 0 and the male entry at index
	 * 1, with ids Integer.MAX_VALUE and one less. Each call inserts two more entries, and
	 * currentPage keeps counting from where the previous call stopped.
	 */
	public void updatePopWindow(List<HairstyleCategory> menus) {
		// 加入男士和女士
		HairstyleCategory male = new HairstyleCategory();
		male.setId(String.valueOf(Integer.MAX_VALUE - 1));
		male.setCateName("男士");

		menus.add(0, male);
		
		// allMenus is the same list object as menus, so the female entry inserted next also
		// appears in it.
		allMenus = menus;
		HairstyleCategory female = new HairstyleCategory();
		female.setId(String.valueOf(Integer.MAX_VALUE));
		female.setCateName("女士");
		menus.add(0, female);
		DisplayMetrics dm = new DisplayMetrics();

		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);// 得到屏幕的大小
		int screenWidth = dm.widthPixels;
		menuViews = new ArrayList<View>();
		// The page count is the ceiling of entries divided by SIZE_PER_SCREEN. For example, 8
		// categories plus the two added entries give 10 entries and 2 pages, while 11 entries give
		// 3 pages.
		int size;
		if (menus.size() % SIZE_PER_SCREEN == 0)
			size = menus.size() / SIZE_PER_SCREEN;
		else
			size = menus.size() / SIZE_PER_SCREEN + 1;
		menu = new SlideMenuLayout(mActivity, mUpdateHandler);
		
		// The Pager works over allMenus and is moved to each page number in turn. Each page's
		// slice is turned into one menu view sized to the screen width.
		this.mPager = new Pager(currentPage, SIZE_PER_SCREEN,allMenus);

		for (int i = 0; i < size; i++) {
			mPager.setCurrentPage(currentPage);
			menuViews.add(menu.getSlideMenuLinerLayout(mPager.getPagerList(),
					screenWidth));
			currentPage++;
		}
		imagePrevious = (ImageView) main.findViewById(R.id.ivPreviousButton);
		imageNext = (ImageView) main.findViewById(R.id.ivNextButton);
		imagePrevious.setOnClickListener(new ImagePreviousOnclickListener());

		imageNext.setOnClickListener(new ImageNextOnclickListener());
		// The next arrow is made visible only when there is more than one page; otherwise this
		// call leaves its visibility as it is.
		if (menuViews.size() > 1) {
			this.imageNext.setVisibility(View.VISIBLE);
		}
		viewPager = (ViewPager) main.findViewById(R.id.slideMenu);
		// Each ViewPager page is one of the prebuilt menuViews. The change listener keeps
		// pagerIndex and the arrows in step with swipes.
		viewPager.setAdapter(new SlideMenuAdapter());
		viewPager.setOnPageChangeListener(new SlideMenuChangeListener());

	}

	/**
	 * Required by the pull-to-refresh listener interface; it takes no action.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ViewPager> refreshView) {

	}

	/**
	 * 发型列表适配器
	 * 
	 * @ClassName: HairListAdapter
	 */
	class HairListAdapter extends BaseAdapter {
		/**
		 * This is the adapter's own list. addHairs copies items into it, while setHairs replaces
		 * it with the caller's list.
		 */
		private List<HairstyleVO> hairs;

		public List<HairstyleVO> getHairs() {
			return hairs;
		}

		public void setHairs(List<HairstyleVO> hairs) {
			this.hairs = hairs;
			notifyDataSetChanged();
		}

		public void addHairs(List<HairstyleVO> data) {
			// Null or empty input changes nothing and triggers no redraw.
			if (data == null || data.size() == 0)
				return;
			if (hairs == null) {
				hairs = new ArrayList<HairstyleVO>();
			}
			hairs.addAll(data);
			notifyDataSetChanged();
		}

		/**
		 * Empties the list without calling notifyDataSetChanged, so the view only updates when a
		 * later addHairs or setAdapter does.
		 */
		public void clear() {
			if (hairs != null) {
				hairs.clear();
			}
		}

		@Override
		public int getCount() {
			return (hairs != null && hairs.size() != 0) ? hairs.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return hairs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the row view and its holder from the tag when one is given. A pShow value that is
		 * null, empty or starts with http goes through ImageLoader. Any other value is read as a
		 * file under the hairs/ asset folder and decoded on this thread.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HairViewHolder holder;
			View view = convertView;

			if (convertView == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.viewitem, null);
				holder = new HairViewHolder();
				holder.image = (ImageView) view.findViewById(R.id.hairimage);
			} else {
				holder = (HairViewHolder) view.getTag();
			}
			final HairstyleVO vo = hairs.get(position);
			if (vo.getpShow() == null || "".equals(vo.getpShow())
					|| vo.getpShow().startsWith("http")) {
				ImageLoader.getInstance().displayImage(vo.getpShow(),
						holder.image, options);

			} else {
				try {
					AssetManager assetManager = mActivity.getAssets();
					InputStream is = assetManager.open("hairs/"
							+ vo.getpShow());
					Bitmap bmp = BitmapFactory.decodeStream(is);
					is.close();
					holder.image.setImageBitmap(bmp);
				} catch (IOException e) {
					// A missing or unreadable asset is only logged, and the image view is left
					// unchanged.
					e.printStackTrace();
				}
			}

			// A new listener is attached on every bind, so a click reports this row's item: the
			// handler gets a message with what set to 4 and the HairstyleVO as obj.
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message message = mUpdateHandler.obtainMessage();
					message.what = 4;
					message.obj = vo;
					mUpdateHandler.sendMessage(message);
				}
			});
			view.setTag(holder);
			return view;
		}

	}
	/**
	 * Holds the row's image view in the row's tag so that getView does not look it up again.
	 */
	class HairViewHolder {
		public ImageView image;
	}

	/**
	 * 左箭头事件
	 * 
	 * @ClassName: ImagePreviousOnclickListener
	 */
	class ImagePreviousOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Moves back one page. SlideMenuChangeListener hides the arrows at the first and last
			// page and resets pagerIndex on each selection.
			pagerIndex--;
			viewPager.setCurrentItem(pagerIndex);
		}
	}
	/**
	 * 右箭头事件
	 * 
	 * @ClassName: ImageNextOnclickListener
	 */
	class ImageNextOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Moves forward one page, and relies on the same arrow hiding as the previous arrow.
			pagerIndex++;
			viewPager.setCurrentItem(pagerIndex);
		}
	}

	/**
	 * 发型列表的适配器 滑动到一定范围，下一页，上一页
	 * 
	 * @ClassName: SlideMenuAdapter
	 */
	class SlideMenuAdapter extends PagerAdapter {
		/**
		 * Pages map one to one onto menuViews. instantiateItem returns the view itself as the key,
		 * and isViewFromObject compares it by identity.
		 */
		@Override
		public int getCount() {
			return menuViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(menuViews.get(position));

		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(menuViews.get(position));
			return menuViews.get(position);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Parcelable saveState() {
			// No page state is saved or restored.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * 页面显示的监听事件
	 * 
	 * @ClassName: SlideMenuChangeListener
	 */
	class SlideMenuChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// pageCount is the last valid index. With 3 pages, position 0 shows only next, 1 shows
			// both arrows, and 2 shows only previous. With a single page both arrows are hidden.
			int pageCount = (menuViews.size() - 1);
			pagerIndex = position;

			if (position >= 0 && position < pageCount) {
				imageNext.setVisibility(View.VISIBLE);
			} else {
				imageNext.setVisibility(View.INVISIBLE);
			}

			if (position > 0 && position <= pageCount) {
				imagePrevious.setVisibility(View.VISIBLE);
			} else {
				imagePrevious.setVisibility(View.INVISIBLE);
			}
		}
	}
}
