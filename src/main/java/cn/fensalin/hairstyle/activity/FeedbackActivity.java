/*
 * Collects feedback text and an optional email and sends them through FeedbackTask together with
 * the current time. The result comes back to mHandler on the main thread. On success it thanks the
 * user and finishes; on failure the form stays open for another try. Blank content is refused
 * before anything is sent.
 */
package cn.fensalin.hairstyle.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.fensalin.hairstyle.asynctask.FeedbackTask;

import com.umeng.analytics.MobclickAgent;

/**
 * 意见反馈: sends the content and the optional email through FeedbackTask, then thanks and closes.
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {
	private EditText mContent;
	private EditText mEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		mContent = (EditText) findViewById(R.id.feedback_content);
		mEmail = (EditText) findViewById(R.id.feedback_email);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			String content = mContent.getText().toString().trim();
			// The text is trimmed first, so whitespace alone counts as empty; the email is trimmed
			// but not checked and may be blank.
			if ("".equals(content)) {
				Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
				break;
			}
			// System.currentTimeMillis() goes along as the time of sending.
			new FeedbackTask(content, mEmail.getText().toString().trim(), System.currentTimeMillis(), mHandler)
					.execute();
			break;
		}
	}

	// FeedbackTask sends 0 once the post is done, 1 when it failed.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any what other than 1 is taken as success.
			if (msg.what == 1) {
				Toast.makeText(FeedbackActivity.this, "反馈发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(FeedbackActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
			finish();
		}
	};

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
