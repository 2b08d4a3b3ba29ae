/*
 * Hosts the three-tab main screen: a TabHost whose tab ids double as the localized labels and as
 * fragment tags. Its change listener detaches every fragment and then attaches or adds only the
 * chosen one in realtabcontent. Separate buttons switch tabs by tag and repaint their own pressed
 * and normal icons. A two-step tip shows until a preferences flag records that it was finished,
 * and the back key exits only on a quick second press.
 */
package cn.fensalin.hairstyle.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends FragmentActivity implements OnClickListener {
	public final static String TAG = MainActivity.class.getSimpleName();
	private TabHost mTabHost;
	private Button changeBtn, scanBtn, settingsBtn;
	private String change, scan, settings;
	private ImageView userTip1, userTip2;
	/**
	 * Time of the back press that opened the current exit window.
	 */
	private long firstTipTime;
	/**
	 * Back presses counted since the last reset; 1 means a first press is waiting for its pair.
	 */
	private int count = 0;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UmengUpdateAgent.update(this);

		// requestWindowFeature must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_content);

		mTabHost = (TabHost) this.findViewById(android.R.id.tabhost);
		// A TabHost found by id must be set up before tabs are added.
		mTabHost.setup();
		initRadios();

		// Each label is used as both tab id and fragment tag, so the listener can match tabId
		// against it and find fragments by it.
		change = this.getResources().getString(R.string.change_hs);
		scan = this.getResources().getString(R.string.scan_hs);
		settings = this.getResources().getString(R.string.settings);

		// 切换标签时显示对应的Fragment
		OnTabChangeListener tabChangeListener = new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				FragmentManager fm = MainActivity.this
						.getSupportFragmentManager();
				ChangeHairFragment changeFragment = (ChangeHairFragment) fm
						.findFragmentByTag(change);
				ScanHairFragment scanFragment = (ScanHairFragment) fm
						.findFragmentByTag(scan);
				SettingsFragment settingsFragment = (SettingsFragment) fm
						.findFragmentByTag(settings);

				// Every existing fragment is detached first. Detach keeps it in the manager, so a
				// later visit reattaches the same instance instead of building a new one.
				FragmentTransaction ft = fm.beginTransaction();
				if (changeFragment != null) {
					ft.detach(changeFragment);
				}
				if (scanFragment != null) {
					ft.detach(scanFragment);
				}
				if (settingsFragment != null) {
					ft.detach(settingsFragment);
				}

				if (tabId.equalsIgnoreCase(change)) {
					if (changeFragment == null) {
						changeFragment = new ChangeHairFragment();
						ft.add(R.id.realtabcontent, changeFragment, change);
					} else {
						ft.attach(changeFragment);
					}

				} else if (tabId.equalsIgnoreCase(scan)) {
					if (scanFragment == null) {
						scanFragment = new ScanHairFragment();
						ft.add(R.id.realtabcontent, scanFragment, scan);
					} else {
						ft.attach(scanFragment);
					}

				} else {
					// Any tab id that matches neither change nor scan falls through to settings.
					if (settingsFragment == null) {
						settingsFragment = new SettingsFragment();
						ft.add(R.id.realtabcontent, settingsFragment, settings);
					} else {
						ft.attach(settingsFragment);
					}

				}
				ft.commit();
			}
		};
		/** Defining tab builder for change tab */
		mTabHost.setOnTabChangedListener(tabChangeListener);
		// The listener is registered before the first addTab. Adding the first tab makes TabHost
		// select it and fire the listener, which is how the change fragment is first shown.
		TabHost.TabSpec changeSpec = mTabHost.newTabSpec(change);
		changeSpec.setIndicator(change);
		changeSpec.setContent(new DummyTabContent(this, R.drawable.tab_change));
		mTabHost.addTab(changeSpec);

		/** Defining tab builder for scan tab */
		TabHost.TabSpec scanSpec = mTabHost.newTabSpec(scan);
		scanSpec.setIndicator(scan);
		scanSpec.setContent(new DummyTabContent(this, R.drawable.tab_scan));
		mTabHost.addTab(scanSpec);

		/** Defining tab builder for settings tab */
		TabHost.TabSpec tSpecSettings = mTabHost.newTabSpec(settings);
		tSpecSettings.setIndicator(settings);
		tSpecSettings.setContent(new DummyTabContent(this,
				R.drawable.tab_settings));
		mTabHost.addTab(tSpecSettings);

		// 首次进入
		userTip1 = (ImageView) findViewById(R.id.change_tip1);
		userTip2 = (ImageView) findViewById(R.id.change_tip2);
		final SharedPreferences pre = getPreferences(MODE_PRIVATE);
		// The flag defaults to false, so the tips show each time this screen is created until the
		// flag is written.
		if (!pre.getBoolean(Extra.CHANGE_TIP, Boolean.FALSE)) {

			userTip1.setVisibility(View.VISIBLE);
			userTip1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					userTip1.setVisibility(View.GONE);
					userTip2.setVisibility(View.VISIBLE);
					// The second tip's listener is attached only after the first tip is dismissed.
					userTip2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							userTip2.setVisibility(View.GONE);
							SharedPreferences.Editor editor = pre.edit();
							// The flag is saved only after the second tip is tapped; leaving after
							// the first tip shows both again next time.
							editor.putBoolean(Extra.CHANGE_TIP, Boolean.TRUE);
							editor.commit();
						}
					});

				}
			});
		}
	}

	private void initRadios() {
		changeBtn = (Button) this.findViewById(R.id.radio_button0);
		changeBtn.setOnClickListener(this);

		scanBtn = (Button) this.findViewById(R.id.radio_button1);
		scanBtn.setOnClickListener(this);

		settingsBtn = (Button) this.findViewById(R.id.radio_button3);
		settingsBtn.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back is always consumed here. Presses at 0 ms and 500 ms exit. Presses at 0 ms and 1000
		// ms reset count to 0 and show a toast, so the next press starts a new window at count 1,
		// and a further press within 800 ms exits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			count++;
			if (count == 1) {
				firstTipTime = currentTime;
				Toast.makeText(this, "再按一次退出换你个头", Toast.LENGTH_SHORT).show();
			} else if (count == 2) {
				if (currentTime - firstTipTime > 800) {
					firstTipTime = currentTime;
					count = 0;
					Toast.makeText(this, "再按一次退出换你个头", Toast.LENGTH_SHORT)
							.show();
				} else {
					finish();
				}
			}

		} else {
			// Other keys keep the default handling.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio_button0:
			mTabHost.setCurrentTabByTag(change);
			FragmentManager fm = getSupportFragmentManager();
			// The change fragment was added under this tag when the first tab was added, and
			// detach keeps it findable, so this lookup finds it before showHairBar is called.
			ChangeHairFragment chf = (ChangeHairFragment) fm
					.findFragmentByTag(change);
			chf.showHairBar();
			// Each case gives the chosen button its pressed icon and tab_bg background, and resets
			// the other two buttons to normal icons with no background.
			changeBtn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.tab_change_press, 0, 0);
			changeBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_bg));
			scanBtn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.tab_scan_normal, 0, 0);
			scanBtn.setBackgroundDrawable(null);
			settingsBtn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.tab_settings_normal, 0, 0);
			settingsBtn.setBackgroundDrawable(null);
			break;
		case R.id.radio_button1:
			mTabHost.setCurrentTabByTag(scan);
			changeBtn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.tab_change_normal, 0, 0);
			changeBtn.setBackgroundDrawable(null);
			scanBtn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.tab_scan_press, 0, 0);
			scanBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_bg));
			settingsBtn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.tab_settings_normal, 0, 0);
			settingsBtn.setBackgroundDrawable(null);
			break;

		case R.id.radio_button3:
			mTabHost.setCurrentTabByTag(settings);
			changeBtn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.tab_change_normal, 0, 0);
			scanBtn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.tab_scan_normal, 0, 0);
			changeBtn.setBackgroundDrawable(null);
			scanBtn.setBackgroundDrawable(null);
			settingsBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_bg));
			settingsBtn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.tab_settings_press, 0, 0);
			break;
		}
	}

}
