/*
 * A plain text screen whose layout comes from getLayout, which subclasses override to show other
 * text. Every such layout must contain btn_back, the only view given a click handler.
 */
package cn.fensalin.hairstyle.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 温馨提示: shows its text; back closes it.
 */
public class ReminderActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	protected int getLayout() {
		return R.layout.reminder;
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
