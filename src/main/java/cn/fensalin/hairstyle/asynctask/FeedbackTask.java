/*
 * Runs a single form POST off the UI thread and turns its outcome into a Handler message in
 * onPostExecute. The response body is read fully, but only whether it is null matters; its text is
 * never examined. All fields are fixed at construction, so each instance sends one submission.
 */
package cn.fensalin.hairstyle.asynctask;

import android.os.AsyncTask;
import android.os.Handler;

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
 * Sends user feedback as a form POST and signals the handler with an empty message 0 when done,
 * or 1 when it could not be sent.
 */
public class FeedbackTask extends AsyncTask<Void, Void, String>{
	public static final String FEEDBACK_URL = "http://news.hairapp.example/mobile/index.php?m=feed&a=add";
	private String mContent;
	private String mEmail;
	
	/**
	 * Sent as decimal text through string concatenation, so 42 becomes "42".
	 */
	private long mTime;
	
	private Handler mHandler;
	public FeedbackTask(String content, String email, long sendTime, Handler handler)
	{
		mContent = content;
		mEmail = email;
		mTime = sendTime;
		mHandler = handler;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		BufferedReader in = null;  
        String result = null;  
        try {  
        	HttpClient client = new DefaultHttpClient();
    		HttpPost request = new HttpPost(FEEDBACK_URL);
    		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
    		// The m and a values are sent in the form body as well as in the query string of
    		// FEEDBACK_URL.
    		postParameters.add(new BasicNameValuePair("m", "feed"));
    		postParameters.add(new BasicNameValuePair("a", "add"));
    		postParameters.add(new BasicNameValuePair("content", mContent));
    		postParameters.add(new BasicNameValuePair("email", mEmail));
    		postParameters.add(new BasicNameValuePair("time", mTime+""));
    		// With the UTF-8 charset, non-ASCII content and email are percent-encoded as UTF-8
    		// bytes. The one-argument constructor used by the other tasks here relies on the
    		// library's default charset instead.
    		UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
    		request.setEntity(formEntity);
    		HttpResponse response = client.execute(request);
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));  
            StringBuilder sb = new StringBuilder();  
            String lineStr = "";    
            // Line terminators are dropped while reading, which is harmless here because only
            // non-null matters.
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
        // Null on failure.
        return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The status code is not checked, so any response read without an exception, even an empty
		// body "", gives message 0. Only an exception gives 1.
		mHandler.sendEmptyMessage(result == null ? 1 : 0);
	}
}
