package cn.fensalin.hairstyle.activity;

/**
 * 关于我们: the same text screen as ReminderActivity, with the about text.
 */
public class AboutMeActivity extends ReminderActivity {

	@Override
	protected int getLayout() {
		return R.layout.aboutme;
	}
}
