/*
 * Decides at launch between the guide and the main screen, using a flag in the GUIDE_PAGE
 * preferences that records the guide was finished once. The guide is three full-screen drawables
 * in a pager whose views are built up front, then added and removed as pages come and go. The
 * enter button appears on the last page. In normal use it sets the flag and opens MainActivity
 * before finishing; in help mode it only finishes.
 */
package cn.fensalin.hairstyle.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.fensalin.hairstyle.common.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher. The first start shows the guide pages and then MainActivity; later starts go
 * straight on. Opened with "viewhelp" from the settings, it shows the guide and returns.
 */
public class GuidePage extends Activity {
	private int[] guides = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };
	private boolean isViewHelp;
	private View enterBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences pre = getSharedPreferences(Constant.GUIDE_PAGE, MODE_PRIVATE);
		isViewHelp = getIntent().getBooleanExtra(Extra.VIEW_HELP, false);
		// Help mode always shows the guide, even once the flag is set. Otherwise a set flag goes
		// straight to MainActivity, and finish followed by return keeps the layout from being
		// built.
		if (!isViewHelp && pre.getBoolean(Constant.GUIDE_KEY, false)) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.guide_page);
		final List<ImageView> pages = new ArrayList<ImageView>();
		for (int i = 0; i < guides.length; i++) {
			ImageView iv = new ImageView(this);
			// FIT_XY stretches each picture to fill the page whatever its aspect ratio.
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(guides[i]);
			pages.add(iv);
		}
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its ImageView, so comparing by identity is enough.
				return view == object;
			}

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pages.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pages.get(position));
				// The view itself is returned as the key that isViewFromObject compares against.
				return pages.get(position);
			}
		});
		enterBtn = findViewById(R.id.btn_enter);
		// The enter button shows on the last page only.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three guides, only index 2 shows the button. onPageSelected is not called
				// for the page shown first, so the button's starting visibility comes from the
				// layout.
				enterBtn.setVisibility(position == pages.size() - 1 ? View.VISIBLE : View.GONE);
			}
		});
		enterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isViewHelp) {
					// commit writes synchronously, so the flag is stored before MainActivity
					// starts.
					pre.edit().putBoolean(Constant.GUIDE_KEY, true).commit();
					startActivity(new Intent(GuidePage.this, MainActivity.class));
				}
				// In help mode only finish runs, which returns to the screen that opened the
				// guide.
				finish();
			}
		});
	}
}
