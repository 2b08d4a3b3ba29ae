/*
 * Runs one form POST to the server's iface interface on a background thread while the loading
 * dialog is shown. The constructor stores the endpoint and its single name/value pair and builds
 * the dialog. onPreExecute shows the dialog, and doInBackground posts the pair and reads the body
 * as text. onPostExecute then closes the dialog and passes the task code and the text to
 * ProcessResult.process. The task code is whatever number execute was given first.
 */
package cn.fensalin.hairstyle.asynctask;

import android.content.Context;
import android.os.AsyncTask;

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

/**
 * Posts a page number to the "boutique" endpoint and hands the raw response text (the "boe" app
 * list, empty past the last page) to the ProcessResult on the UI thread.
 */
public class BoutiqueGetTask extends AsyncTask<Integer, Void, String> {

	private ProcessResult mProcess;

	private String mAction;

	private String mName;

	private String mValue;

	private int mTask;

	private CustomProgressDialog mProgressDialog;

	public BoutiqueGetTask(ProcessResult process, String page) {
		this(process, "boutique", "page", page);
	}

	/**
	 * Posts one parameter to another endpoint of the same interface.
	 */
	protected BoutiqueGetTask(ProcessResult process, String action, String name, String value) {
		this.mProcess = process;
		this.mAction = action;
		this.mName = name;
		this.mValue = value;
		// The ProcessResult is also the Context the dialog is built on.
		mProgressDialog = CustomProgressDialog.createDialog((Context) process);
		// This call can come right after createDialog because setContentView has already put the
		// loading_msg view in place.
		mProgressDialog.setMessage("正在努力加载中...");
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog.show();
	}

	@Override
	protected String doInBackground(Integer... params) {
		BufferedReader in = null;
		String result = null;
		// execute needs at least one argument. The code is only carried through to process, so one
		// ProcessResult can tell the answers of several tasks apart.
		mTask = params[0];
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost("http://news.hairapp.example/mobile/index.php?m=iface&a=" + mAction);
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair(mName, mValue));
			request.setEntity(new UrlEncodedFormEntity(postParameters));
			HttpResponse response = client.execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuilder sb = new StringBuilder();
			String lineStr;
			// readLine drops the line breaks, so a body on several lines reaches process joined
			// into one string.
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
		// If the request or the read throws, result stays null and process gets null. An empty
		// body gives an empty string instead.
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mProgressDialog.dismiss();
		mProcess.process(mTask, result);
	}
}
