package cn.fensalin.hairstyle.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.fensalin.hairstyle.fragment.ViewImageFragment;
import cn.fensalin.hairstyle.vo.AdPictureVO;

import java.util.ArrayList;
import java.util.List;

/**
 * One ViewImageFragment page per picture. fromPush is handed to each page, so its back button
 * returns to MainActivity.
 */
public class AdPagerAdapter extends FragmentStatePagerAdapter {
	private List<AdPictureVO> pictures = new ArrayList<AdPictureVO>();
	private boolean isFromPush;

	public AdPagerAdapter(FragmentManager fm, boolean fromPush) {
		super(fm);
		isFromPush = fromPush;
	}

	/**
	 * With clear set, the given pictures replace the ones shown; otherwise they are appended.
	 */
	public void addData(List<AdPictureVO> data, boolean clear) {
		if (clear) {
			pictures.clear();
		}
		pictures.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return ViewImageFragment.newInstantce(pictures.get(position), isFromPush);
	}

	@Override
	public int getCount() {
		return pictures.size();
	}
}
