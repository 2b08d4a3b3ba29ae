package cn.fensalin.hairstyle;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting: lets Android's own TabHost and TabSpec run. Robolectric's built-in shadows keep the
 * tabs in a list and never select the first one on addTab, as Android does.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
