/*
 * Receives push-library broadcasts. A received notification only logs its title. An opened
 * notification parses its extra JSON and opens TopImagePagerActivity with the picture-set id taken
 * from it.
 */
package cn.fensalin.hairstyle.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpWhenReceiveMessage extends BroadcastReceiver {
	public final static String TAG = "JumpWhenReceiveMessage";
	// 点击通知后按照该常量，找到相应的ACTITVITY
	public static final String VIEW_HAIR_ACTION = "jpush.viewPosterAction";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Bundle bundle = intent.getExtras();
			// 通知消息的标题
			String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			Log.e(TAG, String.valueOf(title));

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// 打开自定义的Activity
			Bundle bundle = intent.getExtras();
			String extraJSON = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// Without extra JSON, an opened notification does nothing.
			if (extraJSON != null) {
				Log.e(TAG, extraJSON);
				JSONObject targetObj;
				try {
					targetObj = new JSONObject(extraJSON);
					Intent jumpIntent = new Intent(context,
							TopImagePagerActivity.class);
					// Starting an activity from a receiver's context, which is not an activity,
					// needs FLAG_ACTIVITY_NEW_TASK.
					jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					jumpIntent.setAction(VIEW_HAIR_ACTION);
					jumpIntent.addCategory("jpush.viewCategory");
					// 推送附加数据中携带需要跳转的套图ID
					String picSetID = targetObj.getString("id");
					jumpIntent.putExtra("id", picSetID);
					context.startActivity(jumpIntent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
