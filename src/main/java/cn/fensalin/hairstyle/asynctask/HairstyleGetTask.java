/*
 * Fetches one page of hairstyles for a category by form POST off the UI thread and sends the raw
 * response text to a Handler as message 3. The execute argument is echoed in arg1, and the
 * category id is echoed in the message data under "menuid". A loading dialog is shown across the
 * request. Page and category are fixed at construction; only the task code comes from execute.
 */
package cn.fensalin.hairstyle.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.fensalin.hairstyle.common.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HairstyleGetTask extends AsyncTask<Integer, Void, String> {
	private CustomProgressDialog dialog;
	/**
	 * Set from params[0] on the worker thread and read in onPostExecute, which AsyncTask runs
	 * after doInBackground returns.
	 */
	private int mTask;
	private int mPage;
	private String mCategoryID;
	private Handler mHandler;

	public HairstyleGetTask(Context context, int page, String categoryID,Handler handle) {
		this.mPage = page;
		this.mCategoryID = categoryID;
		this.mHandler = handle;
		dialog=CustomProgressDialog.createDialog(context);
		dialog.setMessage("正在努力加载中...");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		dialog.show();
	}

	@Override
	protected String doInBackground(Integer... params) {
		BufferedReader in = null;
		String result = null;
		// execute needs at least one Integer argument, or this throws
		// ArrayIndexOutOfBoundsException.
		mTask = params[0];
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost("http://news.hairapp.example/mobile/index.php?m=iface&a=tryhair");
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			// The int is turned into text, so page 2 is sent as "2".
			postParameters.add(new BasicNameValuePair("page", "" + mPage));
			postParameters.add(new BasicNameValuePair("id", mCategoryID));
			// No charset is given, so a non-ASCII category id is encoded with the library's
			// default charset.
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
			request.setEntity(formEntity);
			HttpResponse response = client.execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuilder sb = new StringBuilder();
			String lineStr = "";
			while ((lineStr = in.readLine()) != null) {
				sb.append(lineStr);
			}
			result = sb.toString();
		} catch (Exception e) {

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null when any exception occurred; the handler receives that null in obj.
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		dialog.dismiss();

		Message message = mHandler.obtainMessage();
		message.what = 3;
		message.obj = result;
		message.arg1 = mTask;
		Bundle data = new Bundle();
		// obj carries the response and arg1 the task code, so the category id goes in the Bundle.
		// This lets the handler match the page to the category it was requested for.
		data.putString("menuid", mCategoryID);

		message.setData(data);
		mHandler.sendMessage(message);
	}

}
