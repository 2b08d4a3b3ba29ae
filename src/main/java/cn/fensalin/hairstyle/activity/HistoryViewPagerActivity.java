/*
 * Full-screen pager over the image paths passed in the launching intent, opening at the given
 * position. Each page is inflated on demand, its image is loaded from disk, and its ImageView is
 * tagged with its path. The share button finds the current page's ImageView through that tag and
 * passes the path to the share dialog.
 */
package cn.fensalin.hairstyle.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HistoryViewPagerActivity extends Activity implements
		View.OnClickListener {
	private ViewPager mPager;
	private DisplayImageOptions options;
	private ImageButton shareBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_try_image_pager);
		findViewById(R.id.btn_back).setOnClickListener(this);
		shareBtn = (ImageButton)findViewById(R.id.share);
		shareBtn.setOnClickListener(this);
		mPager = (ViewPager) findViewById(R.id.adpager);
		// pos indexes into allPicUris; a missing extra opens the first page.
		int pagerPosition = getIntent().getIntExtra("pos", 0);
		ArrayList<String> picUris = getIntent().getStringArrayListExtra(
				"allPicUris");

		ImagePagerAdapter adapter = new ImagePagerAdapter(picUris, this);
		mPager.setAdapter(adapter);
		mPager.setCurrentItem(pagerPosition);

		// instantiateItem passes this field to the loader for every page it builds.
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.general_loading)
			.cacheInMemory().cacheOnDisc()
			.build();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics library can measure time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.share:
			// the pager's children are not kept in page order, so look up the current page's image by its path tag
			String currentPath = ((ImagePagerAdapter) mPager.getAdapter()).mPicUris.get(mPager.getCurrentItem());
			// findViewWithTag compares tags with equals, so the page whose tag equals the current
			// path matches.
			ImageView iv = (ImageView) mPager.findViewWithTag(currentPath);
			String content = "换你个头";
			Log.e("HistoryViewPagerActivity", (String)iv.getTag());
			// The tag, which is the current page's file path, is passed as the image argument.
			ShareListChooseDialog dialog = new ShareListChooseDialog(this,"","",content,(String)iv.getTag(), R.style.MyDialogStyle);
			dialog.show();
			break;
		default:
			break;
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<String> mPicUris;
		private LayoutInflater mInflater;

		public ImagePagerAdapter(ArrayList<String> pics, Activity activity) {
			mPicUris = pics;
			mInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * object is the container inflated in instantiateItem, so removing it drops the whole
		 * page.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// A null or empty list gives zero pages.
			return (null != mPicUris && mPicUris.size() != 0) ? mPicUris.size()
					: 0;
		}

		@Override
		public Object instantiateItem(View view, int position) {

			View viewContainer = mInflater.inflate(R.layout.history_pager_item,
					null);

			final ImageView iv = (ImageView) viewContainer
					.findViewById(R.id.image);

			ImageLoader.getInstance().displayImage(
					("file://" + mPicUris.get(position)), iv, options);
			// This path tag is the key the share button uses to find this page.
			iv.setTag(mPicUris.get(position));

			((ViewPager) view).addView(viewContainer, 0);
			return viewContainer;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so matching is a plain equality test.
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

}
