/*
 * Shows collected pictures full screen, one CollectionViewImageFragment per page over the list in
 * the "picList" extra. It opens at the index in "pos", or at 0 when that extra is absent. Each
 * resume and pause is reported to MobclickAgent.
 */
package cn.fensalin.hairstyle.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import cn.fensalin.hairstyle.fragment.CollectionViewImageFragment;
import cn.fensalin.hairstyle.vo.AdPictureVO;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Full-screen pager over the collected pictures in the "picList" extra, opened at "pos".
 */
public class CollectionViewPagerActivity extends FragmentActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, as Android refuses window
		// features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ad_image_pager);
		// The caller must put a serialized List of AdPictureVO under "picList"; the cast cannot be
		// checked at runtime, which the annotation on onCreate silences.
		final List<AdPictureVO> pictures = (List<AdPictureVO>) getIntent().getSerializableExtra("picList");
		ViewPager pager = (ViewPager) findViewById(R.id.adpager);
		// FragmentStatePagerAdapter drops fragments for pages far from the current one and keeps
		// only their saved state, so a long list does not keep every picture's fragment alive.
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return CollectionViewImageFragment.newInstantce(pictures.get(position));
			}

			@Override
			public int getCount() {
				return pictures.size();
			}
		});
		// ViewPager clamps an out-of-range index to the first or last page.
		pager.setCurrentItem(getIntent().getIntExtra("pos", 0));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
