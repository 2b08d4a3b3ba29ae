/*
 * Shows a browsing screen with an auto-scrolling poster banner on top and a pull-to-refresh grid
 * of topics below, both filled by two loaders keyed LOADER_POSTER and LOADER_ZHUANTI.
 * onActivityCreated starts or reuses the loaders; onCreateLoader builds them, and onLoadFinished
 * passes each result to its adapter: posters go to ImagePagerAdapter, and topic pages are appended
 * to ImageAdapter. ScrollTask advances currentItem on a background timer and asks handler to move
 * the pager, while PosterPageChangeListener keeps currentItem, the dots and the title in step with
 * swipes. onResume and onPause must stay paired, because each resume creates a new executor that
 * only the following pause shuts down.
 */
package cn.fensalin.hairstyle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fensalin.hairstyle.asynctask.PosterAsyncTaskLoader;
import cn.fensalin.hairstyle.asynctask.ZhuanTiAsyncTaskLoader;
import cn.fensalin.hairstyle.common.CustomProgressDialog;
import cn.fensalin.hairstyle.vo.ZhuangtiVO;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScanHairFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<ZhuangtiVO>>{

	public static final int LOADER_POSTER = 0;
	public static final int LOADER_ZHUANTI = 1;
	
	private static final String TAG = "ScanHairFragment";
	
	private ImageAdapter zhuantiAdapter;
	ViewPager myPager;
	private List<View> dots;
	private LinearLayout dotsContainer;
	private List<ZhuangtiVO> mPosters;
	private ImagePagerAdapter posterAdapter;
	private View father;
	private TextView topTitleName;
	private ImageView userTip;
	
	private DisplayImageOptions options;
	private DisplayImageOptions optionsBlow;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	
	
	// 自动滚动
	private ScheduledExecutorService scheduledExecutorService;
	/** 当前图片的索引号 */
	private int currentItem = 0;
	private CustomProgressDialog dialog;
	
	private int mCurrentPage = 1;
	
	/**
	 * ScrollTask runs on the executor thread, so it only posts an empty message; this Handler then
	 * moves the pager to currentItem on the thread the Handler is bound to.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			myPager.setCurrentItem(currentItem);
		}
	};
	
	/**
	 * Survives view rebuilds because of setRetainInstance(true), so onActivityCreated starts the
	 * loaders with initLoader only once and after that reuses them.
	 */
	private boolean isFirstLoad = true;
	
	
	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
		scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
		// The first tick fires after 1 second and later ticks every 3 seconds.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1L, 3L,
				TimeUnit.SECONDS);	
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate");
		// Keeps this instance, with its adapters, page counter and isFirstLoad flag, alive across
		// activity re-creation, although onCreateView still builds new views.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG, "onPause");
		scheduledExecutorService.shutdown();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView");
		father = inflater.inflate(R.layout.categorybrowser, container, false);
		myPager = (ViewPager) father.findViewById(R.id.myviewfilpper);
		topTitleName = (TextView) father.findViewById(R.id.ad_title);
		dialog = CustomProgressDialog.createDialog(getActivity());
		dialog.setMessage("正在努力加载中...");
		dotsContainer =(LinearLayout) father.findViewById(R.id.doctsContainer);
		// Stays hidden until onLoadFinished receives a non-empty poster list.
		dotsContainer.setVisibility(View.GONE);
		
		userTip = (ImageView) father.findViewById(R.id.userTip); //打开提示界面
		// The hint overlay shows until the user taps it once; the tap stores SCAN_USER_TIP=true in
		// the activity's private preferences, so later visits skip it.
		final SharedPreferences pre = getActivity().getPreferences(Context.MODE_PRIVATE);
		boolean isScanHint = pre.getBoolean(Extra.SCAN_USER_TIP, false);
		if(!isScanHint) { // 没看过引导界面
			userTip.setVisibility(View.VISIBLE);
			userTip.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					userTip.setVisibility(View.GONE);
					SharedPreferences.Editor edit = pre.edit();
					edit.putBoolean(Extra.SCAN_USER_TIP, true);
					edit.commit();
				}
			});
		}
		

		myPager.setOnPageChangeListener(new PosterPageChangeListener());
		

		// The banner and grid option sets differ only in placeholder image; both cache in memory
		// and on disk and downsample by powers of two.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ad_loading)
		.showImageForEmptyUri(R.drawable.ad_loading)
		.cacheInMemory()
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc()
		.build();
		
		
		optionsBlow = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.general_loading)
		.showImageForEmptyUri(R.drawable.general_loading)
		.cacheInMemory()
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc()
		.build();
		
		
		mPullRefreshGridView = (PullToRefreshGridView) father.findViewById(R.id.zhuantiGridview);
		mGridView = mPullRefreshGridView.getRefreshableView();

		// A new grid adapter is built on every view creation, so after a rebuild getAllZT() is
		// null and onActivityCreated reloads the grid from page 1.
		zhuantiAdapter = new ImageAdapter(getActivity());
		mGridView.setAdapter(zhuantiAdapter);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				startImageGalleryActivity(position);
			}
		});
		
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			//下拉刷新
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// The page is only advanced once the topic loader exists; restartLoader then drops
				// it and onCreateLoader builds one for the next page, e.g. page 1 becomes 2 on the
				// first pull.
				LoaderManager lm = getLoaderManager();
		        Loader<List<ZhuangtiVO>> loader = lm.getLoader(LOADER_ZHUANTI);
		        if(null != loader) {
			        Bundle zhuantiBundle = new Bundle();
			        zhuantiBundle.putInt("page", ++mCurrentPage);
			        getLoaderManager().restartLoader(LOADER_ZHUANTI, zhuantiBundle, ScanHairFragment.this);
		        }
			}

			//上拉加载更多
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// Same as pull-down: the next page number is requested, and onLoadFinished appends
				// its items below the current ones.
				LoaderManager lm = getLoaderManager();
		        Loader<List<ZhuangtiVO>> loader = lm.getLoader(LOADER_ZHUANTI);
		        if(null != loader) {
			        Bundle zhuantiBundle = new Bundle();
			        zhuantiBundle.putInt("page", ++mCurrentPage);
			        getLoaderManager().restartLoader(LOADER_ZHUANTI, zhuantiBundle, ScanHairFragment.this);
		        }
			}
		});
		
		return father;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v(TAG, "onActivityCreated");

	    // On the first call both loaders are created, with the topic loader given page 1, and the
	    // progress dialog stays up until a result arrives.
	    if(isFirstLoad) {
	        Bundle zhuantiBundle = new Bundle();
			zhuantiBundle.putInt("page",1);
			dialog.show();
			getLoaderManager().initLoader(LOADER_POSTER, null, this);
			getLoaderManager().initLoader(LOADER_ZHUANTI, zhuantiBundle, this);
			isFirstLoad = false;
		}else {
			// On later calls, initLoader would hand back the old results and restartLoader fetches
			// new ones; for each loader this branch either refreshes the adapter it already has or
			// loads again.
			LoaderManager lm = getLoaderManager();
	        Loader<List<ZhuangtiVO>> posterLoader = lm.getLoader(LOADER_POSTER);
	        if(null != posterLoader) {
	        	if(null != posterAdapter && null != posterAdapter.getmPosters()) {
	        		posterAdapter.notifyDataSetChanged();
	        	}else {
	        		getLoaderManager().restartLoader(LOADER_POSTER, null, ScanHairFragment.this);
	        	}
	        }else {
	        	dialog.show();
				getLoaderManager().initLoader(LOADER_POSTER, null, this);
	        }
	        
	        Loader<List<ZhuangtiVO>> zhuantiLoader = lm.getLoader(LOADER_ZHUANTI);
	        if(null != zhuantiLoader) {
	        	if(null != zhuantiAdapter && null != zhuantiAdapter.getAllZT()) {
	        		zhuantiAdapter.notifyDataSetChanged();
	        	}else {
	        		dialog.show();
	        		Bundle zhuantiBundle = new Bundle();
					// Reloading the grid from scratch also resets the page counter, so the next
					// pull asks for page 2.
					zhuantiBundle.putInt("page", mCurrentPage = 1);
	        		getLoaderManager().restartLoader(LOADER_ZHUANTI, zhuantiBundle, ScanHairFragment.this);
	        	}
	        }else {
	        	dialog.show();
	        	Bundle zhuantiBundle = new Bundle();
				zhuantiBundle.putInt("page", mCurrentPage = 1);
				getLoaderManager().initLoader(LOADER_ZHUANTI, zhuantiBundle, this);
	        }
		}
	}

	/**
	 * 点击Grid Item转入展示Activity
	 * 
	 * @param position
	 */
	private void startImageGalleryActivity(int position) {
		ZhuangtiVO vo = (ZhuangtiVO) zhuantiAdapter.getItem(position);	
		// Topics with category "1" open ViewCategoryActivity with the whole VO as an extra; the
		// rest open ViewPosterSetActivity with only the id and name.
		if("1".equals(vo.getCate())) {
			Intent intentA = new Intent(getActivity(), ViewCategoryActivity.class);
			intentA.putExtra(Extra.ZHUANGTI_VO, vo);
			startActivity(intentA);
		}else {
			Intent intent = new Intent(getActivity(), ViewPosterSetActivity.class);
			intent.putExtra("id", vo.getId());
			intent.putExtra("poster", vo.getName());
			startActivity(intent);
		}
	}
	
	
	/**
	 * Grid Adapter
	 */
	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		private List<ZhuangtiVO> allZT;
		
		public List<ZhuangtiVO> getAllZT() {
			return allZT;
		}

		public void setAllZT(List<ZhuangtiVO> allZT) {
			this.allZT = allZT;
		}
		
		/**
		 * Sets the list to null and not just empty, so getCount() returns 0 and addData later
		 * builds a fresh list.
		 */
		public void clearAll() {
			if(null != allZT) {
				allZT.clear();
				allZT = null;
				notifyDataSetChanged();
			}
		}
		

		/**
		 * Appends instead of replacing, so each loaded page grows the grid; a null result is
		 * ignored and no refresh is triggered.
		 */
		public void addData(List<ZhuangtiVO> data) {
			if(null !=data) {
				if(null == allZT) {
					allZT = new ArrayList<ZhuangtiVO>();
				}
				
				allZT.addAll(data);
				notifyDataSetChanged();
			}
		}


		public int getCount() {
			return (allZT == null || allZT.size() == 0) ? 0 : allZT.size();
		}

		public ImageAdapter(Activity activity) {
			mInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public Object getItem(int position) {
			return allZT.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Standard holder reuse: a recycled row reuses the child views stored in its tag and does
		 * not look them up again.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_grid_image, parent, false);
				holder.mTitle = (TextView) convertView
						.findViewById(R.id.title);
				holder.mImage = (ImageView) convertView.findViewById(R.id.image);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			ZhuangtiVO vo = allZT.get(position);
			holder.mTitle.setText(vo.getName());
			// Grid images use optionsBlow, the general_loading placeholder set.
			ImageLoader.getInstance().displayImage(vo.getLogo(), holder.mImage, optionsBlow, null);

			convertView.setTag(holder);
			return convertView;
		}
	}

	/**
	 * 顶部Image专用Adapter
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		
		private List<ZhuangtiVO> mPosters;
		private LayoutInflater mInflater;

		public List<ZhuangtiVO> getmPosters() {
			return mPosters;
		}

		public void setmPosters(List<ZhuangtiVO> mPosters) {
			this.mPosters = mPosters;
		}
		
		
		/**
		 * Unlike the grid adapter's clearAll, this keeps the list object and only empties it.
		 */
		public void clearAll() {
			if(null != mPosters) {
				mPosters.clear();
				notifyDataSetChanged();
			}
		}

		public ImagePagerAdapter(List<ZhuangtiVO> posters,Activity activity) {
			mPosters=posters;
			mInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return (mPosters == null || mPosters.size() == 0) ? 0 : mPosters.size();
		}

		/**
		 * Each page is a fresh inflated layout added to the pager, and that layout is also
		 * returned as the page key; isViewFromObject matches on it and destroyItem removes it.
		 */
		@Override
		public Object instantiateItem(View container, final int position) {
			View imageLayout = mInflater.inflate(R.layout.item_pager_image, null);
			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			// Only the first page sets the title here. Later pages get their title from
			// PosterPageChangeListener.onPageSelected.
			if(position == 0) {
				topTitleName.setText(mPosters.get(position).getName());
			}
			// The captured position lets each page's click open TopImagePagerActivity with the id
			// of its own poster.
			final int current = position;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZhuangtiVO p = mPosters.get(current);
					Intent intent = new Intent(getActivity(), TopImagePagerActivity.class);
					intent.putExtra("id", p.getId());
					startActivity(intent);
				}
			});
	
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
	
			// The spinner shows while the banner image loads; on failure the ad_loading image
			// replaces it.
			ImageLoader.getInstance().displayImage(mPosters.get(position).getLogo(), imageView, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}
	
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);
					imageView.setImageResource(R.drawable.ad_loading); //加载失败显示默认图片
				}
	
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
	
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
	
			((ViewPager) container).addView(imageLayout, 0);
			return imageLayout;
		}
	
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	
		@Override
		public Parcelable saveState() {
			return null;
		}
	
		@Override
		public void startUpdate(View container) {
		}
	}
	

	public static class ViewHolder {
		private ImageView mImage;
		private TextView mTitle;
	}
	
	class PosterPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Remembers the last selected page so that only its dot is reset to dot_normal on the next
		 * selection.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int state) {

		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
		/**
		 * Keeps currentItem in step with manual swipes, so auto-scroll continues from the page the
		 * user chose. Posters past the fourth have no dot to mark.
		 */
		@Override
		public void onPageSelected(int position) {
			// 改变当前点样子
			currentItem = position;
			// dots holds at most four views, so pages 4 and up neither reset nor light a dot.
			if (oldPosition < dots.size()) {
				dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			}
			if (position < dots.size()) {
				dots.get(position).setBackgroundResource(R.drawable.dot_blue);
			}
			this.oldPosition = position;
			if (null != mPosters) {
				topTitleName.setText(mPosters.get(position).getName());
			}
		}
	}

	@Override
	public Loader<List<ZhuangtiVO>> onCreateLoader(int id, Bundle bundle) {
		Loader<List<ZhuangtiVO>> loader = null;
		switch(id){
		case LOADER_POSTER:
			loader = new PosterAsyncTaskLoader(getActivity());
			loader.forceLoad();
			break;
		case LOADER_ZHUANTI:
			if(null != bundle) {
				int page = bundle.getInt("page");
				loader = new ZhuanTiAsyncTaskLoader(getActivity(), page);
				loader.forceLoad();
			}
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<ZhuangtiVO>> loader, List<ZhuangtiVO> datas) {
		// Whichever loader finishes first closes the shared progress dialog.
		dialog.dismiss();
		switch(loader.getId()){
		case LOADER_POSTER:
			mPosters = datas;
			if(null != mPosters && mPosters.size() > 0) {
				dotsContainer.setVisibility(View.VISIBLE);
				dots = new ArrayList<View>();
				// Collects the fixed dot views v_dot0 to v_dot3 from the activity, one for each
				// poster, up to four; six posters still give four dots.
				for (int i = 0; i < mPosters.size(); i++) { // 点坐标
					if (i == 0) {
						dots.add(getActivity().findViewById(R.id.v_dot0));
					}
					if (i == 1) {
						dots.add(getActivity().findViewById(R.id.v_dot1));
					}
					if (i == 2) {
						dots.add(getActivity().findViewById(R.id.v_dot2));
					}
					if (i == 3) {
						dots.add(getActivity().findViewById(R.id.v_dot3));
					}
				}
			}
			// Each poster result builds a new pager adapter and does not update the old one.
			posterAdapter = new ImagePagerAdapter(mPosters,getActivity());
			myPager.setAdapter(posterAdapter);
			break;
		case LOADER_ZHUANTI:
			zhuantiAdapter.addData(datas);
			// Ends the pull gesture's refreshing state once the page has been appended.
			mPullRefreshGridView.onRefreshComplete();
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<List<ZhuangtiVO>> loader) {
		// Empties the adapter whose data belonged to the reset loader.
		switch(loader.getId()){
		case LOADER_POSTER:
			posterAdapter.clearAll();
			break;
		case LOADER_ZHUANTI:
			zhuantiAdapter.clearAll();
			break;
		}
	}
	
	
	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (myPager) {
				// Until the posters are in there is nothing to scroll; a throw here would end the
				// schedule.
				if (null == dots) {
					return;
				}
				// Wraps over the dots and not over the posters: with four dots, page 3 goes to 0,
				// so pages past the fourth are skipped while the banner scrolls on its own.
				currentItem = (currentItem + 1) % dots.size();
				handler.obtainMessage().sendToTarget(); 
			}
		}

	}	

}
