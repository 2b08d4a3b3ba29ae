package cn.fensalin.hairstyle.common;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.fensalin.hairstyle.activity.R;

/**
 * 加载中对话框: a spinner with a message, shown while a task talks to the server.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.custom_progress_dialog);
		return dialog;
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.loading_msg)).setText(message);
	}
}
