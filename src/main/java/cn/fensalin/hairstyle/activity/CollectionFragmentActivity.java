/*
 * Hosts the user's collection and the try history as the two pages of one pager, moved by the tab
 * buttons; back finishes the screen. Each resume and pause is reported to MobclickAgent.
 */
package cn.fensalin.hairstyle.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/**
 * Two tabs: my collection and the try history. The pager does not swipe, the tab buttons switch
 * it.
 */
public class CollectionFragmentActivity extends FragmentActivity implements View.OnClickListener {
	private NoScrollViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection);
		mPager = (NoScrollViewPager) findViewById(R.id.collection_pager);
		mPager.disableScroll();
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Page 0 is the collection and page 1 the history; the tab handlers in onClick
				// depend on this order. FragmentPagerAdapter keeps each fragment it creates in the
				// fragment manager, so a page is rebuilt from getItem only when none is held.
				return position == 0 ? new MyCollectionFragment() : new HairTryHistoryFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tab_collect).setOnClickListener(this);
		findViewById(R.id.tab_history).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tab_collect:
			mPager.setCurrentItem(0);
			break;
		case R.id.tab_history:
			mPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The onResume and onPause calls to MobclickAgent are paired so the analytics can count
		// the time spent on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
