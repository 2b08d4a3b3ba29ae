/*
 * A confirm dialog built on the given theme that shows the message. btn_ok posts DELETE_MESSAGE
 * carrying the item to the caller's handler, and either button closes the dialog. What gets
 * deleted is left to that handler; the dialog only passes the item along.
 */
package cn.fensalin.hairstyle.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

/**
 * Asks whether to delete a picture. Yes sends DELETE_MESSAGE with the item to the handler.
 */
public class DeletePicDialog extends Dialog implements View.OnClickListener {
	private String mMessage;
	private Object mItem;
	private Handler mHandler;

	public DeletePicDialog(Context context, int theme, String message, Object item, Handler handler) {
		super(context, theme);
		mMessage = message;
		mItem = item;
		mHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_dialog);
		((TextView) findViewById(R.id.dialog_message)).setText(mMessage);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			// The item travels in msg.obj under MyCollectionFragment's code, so the receiving
			// handler must treat that what as a delete.
			Message msg = mHandler.obtainMessage(MyCollectionFragment.DELETE_MESSAGE, mItem);
			mHandler.sendMessage(msg);
		}
		// Dismissed after either button, so cancel only closes the dialog.
		dismiss();
	}
}
