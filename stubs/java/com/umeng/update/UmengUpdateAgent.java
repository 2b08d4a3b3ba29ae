// Stand-in for the Umeng update agent: asks the app's server (m=iface&a=version) for the newest
// version over Wi-Fi and reports to the listener on the main thread.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {
	static final String BASE_URL = "http://news.hairapp.example/mobile/";
	static final String VERSION_URL = BASE_URL + "index.php?m=iface&a=version";
	private static final int TIMEOUT = 5000;

	private static boolean autoPopup = true;
	private static UmengUpdateListener updateListener;

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(final Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Any network other than Wi-Fi gives status 2 here, with no setting to allow it, unlike
		// the real agent, whose Wi-Fi-only check can be turned off.
		if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
			report(context, 2, null);
			return;
		}
		int code;
		try {
			code = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			code = 0;
		}
		final int ownCode = code;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(get(VERSION_URL));
					UpdateResponse response = new UpdateResponse(
							json.optString("version_name"),
							json.optString("update_log"),
							json.optString("path"));
					report(context, json.getInt("version_code") > ownCode ? 0 : 1,
							response);
				} catch (IOException e) {
					report(context, 3, null);
				} catch (JSONException e) {
					report(context, 3, null);
				}
			}
		}, "UmengUpdateAgent").start();
	}

	private static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void report(final Context context, final int status,
			final UpdateResponse response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener listener = updateListener;
				if (listener != null)
					listener.onUpdateReturned(status, response);
				if (status == 0 && autoPopup)
					showUpdateDialog(context, response);
			}
		});
	}

	public static void showUpdateDialog(final Context context,
			final UpdateResponse response) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("最新版本：" + response.versionName + "\n\n"
						+ response.updateLog)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Accepting here only opens the package path in a viewer, unlike the real
						// agent, which downloads the update package itself.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(BASE_URL + response.path));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
