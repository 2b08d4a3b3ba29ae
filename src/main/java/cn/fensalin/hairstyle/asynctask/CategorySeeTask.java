/*
 * Posts a category id and page number as a form to the category endpoint on a background thread
 * and passes the raw response text to a ProcessResult callback on the UI thread. A loading dialog
 * is shown before the request and dismissed before the callback runs. The integer given to execute
 * is kept as a task code and returned with the text, so one callback can tell several requests
 * apart. The callback object is also cast to Context to build the dialog.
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

public class CategorySeeTask extends AsyncTask<Integer, Void, String> {

	/**
	 * Receives (task code, response text) in onPostExecute; the text is null when the request
	 * failed.
	 */
	private ProcessResult mProcess;
	
	private String mID;
	
	/**
	 * Sent as given; null is replaced by "1" when the form is built.
	 */
	private String mPage;
	
	/**
	 * Written in doInBackground from the first execute argument and read in onPostExecute, which
	 * AsyncTask runs after doInBackground returns.
	 */
	private int mTask;
	
	private CustomProgressDialog mProgressDialog;
	public CategorySeeTask(ProcessResult process, String id, String pageIndex)
	{
		this.mProcess = process;
		this.mID = id;
		this.mPage = pageIndex;
		// The cast requires the ProcessResult to also be a Context; any other implementation makes
		// the constructor throw ClassCastException.
		mProgressDialog = CustomProgressDialog.createDialog((Context) process);
		mProgressDialog.setMessage("正在努力加载中...");
	}
	
	@Override
	protected void onPreExecute()
	{
		mProgressDialog.show();
	}
	
	@Override
	protected String doInBackground(Integer... params) {
		BufferedReader in = null;  
        String result = null;  
        // execute must be called with at least one Integer, or this throws
        // ArrayIndexOutOfBoundsException.
        mTask = params[0];
        try {  
        	HttpClient client = new DefaultHttpClient();
    		HttpPost request = new HttpPost("http://news.hairapp.example/mobile/index.php?m=iface&a=cate");
    		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
    		postParameters.add(new BasicNameValuePair("id", mID));
    		postParameters.add(new BasicNameValuePair("page", mPage == null ? "1" : mPage));
    		UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
    		request.setEntity(formEntity);
    		HttpResponse response = client.execute(request);
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));  
            StringBuilder sb = new StringBuilder();  
            String lineStr = "";    
            // readLine strips line terminators, so a body "a\nb" comes back as "ab".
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
        
        return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mProgressDialog.dismiss();
		mProcess.process(mTask, result);
	}
}
