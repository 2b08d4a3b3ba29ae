package cn.fensalin.hairstyle.activity;

import android.os.Bundle;

import cn.fensalin.hairstyle.vo.PictureSet;

/**
 * The pictures of the picture set tapped in ViewPosterSetActivity, loaded by the set's id the way
 * a poster's pictures are.
 */
public class AdImagePagerActivity extends TopImagePagerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		PictureSet set = (PictureSet) getIntent().getSerializableExtra(Extra.CURRENT_SET);
		getIntent().putExtra("id", set.getId());
		super.onCreate(savedInstanceState);
	}
}
