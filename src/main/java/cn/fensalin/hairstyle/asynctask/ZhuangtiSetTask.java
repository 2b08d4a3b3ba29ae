/*
 * Posts an id and a page number to a remote endpoint on a background thread while a custom
 * progress dialog is shown, then passes the raw response text to a ProcessResult callback. The
 * first execute() argument is a caller-chosen task code, stored in mTask and handed back with the
 * result, so one callback can serve several requests. The result is the response body with its
 * line breaks removed, or null if the request or the read fails.
 */
package cn.fensalin.hairstyle.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.fensalin.hairstyle.common.CustomProgressDialog;
import cn.fensalin.hairstyle.common.ProcessResult;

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

public class ZhuangtiSetTask extends AsyncTask<Integer, Void, String> {

	private ProcessResult mProcess;
	private CustomProgressDialog mProgressDialog;
	private String mID;
	private int mPageIndex;
	private int mTask;
	
	public ZhuangtiSetTask(Context ctx, ProcessResult process, String id,
			int page) {
		mProcess = process;
		mID = id;
		mPageIndex = page;
		mProgressDialog = CustomProgressDialog.createDialog(ctx);
		mProgressDialog.setMessage("正在努力加载中...");
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog.show();
	}

	@Override
	protected String doInBackground(Integer... params) {
		// execute() must be given at least one Integer; only the first is used.
		mTask = params[0];
		String result = null;
		BufferedReader in = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost(
					"http://news.hairsalon.example/mobile/index.php?m=iface&a=img");
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("id", mID));
			Log.e("zhuangtiset", mID);
			postParameters.add(new BasicNameValuePair("page", String.valueOf(mPageIndex)));
			// No charset is passed here, so the id is encoded with the entity's default charset.
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
			request.setEntity(formEntity);
			HttpResponse response = client.execute(request);
			in = new BufferedReader(new InputStreamReader(response
					.getEntity().getContent()));
			StringBuilder sb = new StringBuilder();
			String lineStr;
			while ((lineStr = in.readLine()) != null) {
				sb.append(lineStr);
			}

			result = sb.toString();
		}catch (Exception e)
		{
		} finally {
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The callback runs even when result is null, so it must handle a failed request. The
		// dialog is dismissed only after the callback returns.
		mProcess.process(mTask, result);
		mProgressDialog.dismiss();
	}

}
