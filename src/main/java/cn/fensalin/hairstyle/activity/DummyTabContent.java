package cn.fensalin.hairstyle.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

/**
 * Content for a TabHost tab that is never really shown: the tab's fragment is placed in
 * realtabcontent instead.
 */
public class DummyTabContent implements TabHost.TabContentFactory {
	private Context mContext;
	private int mDrawable;

	public DummyTabContent(Context context, int drawable) {
		mContext = context;
		mDrawable = drawable;
	}

	@Override
	public View createTabContent(String tag) {
		ImageView v = new ImageView(mContext);
		v.setImageResource(mDrawable);
		return v;
	}
}
