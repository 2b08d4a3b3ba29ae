/*
 * Loader that POSTs an empty request to the poster endpoint and parses the JSON reply into a list
 * of ZhuangtiVO. Each entry of the reply's "poster" array becomes one VO with id, name and an
 * absolute logo address. The result goes back through the loader framework. It is null on a
 * network failure or when "poster" is missing, and it is a partial list when parsing fails partway
 * through the array.
 */
package cn.fensalin.hairstyle.asynctask;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import cn.fensalin.hairstyle.vo.ZhuangtiVO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosterAsyncTaskLoader extends AsyncTaskLoader<List<ZhuangtiVO>> {

	public PosterAsyncTaskLoader(Context context) {
		super(context);
	}

	@Override
	public List<ZhuangtiVO> loadInBackground() {
		BufferedReader in = null;  
		List<ZhuangtiVO> posters = null;
        try {  
        	HttpClient client = new DefaultHttpClient();
    		// No entity is set, so the POST body is empty.
    		HttpPost request = new HttpPost("http://news.hairapp.example/mobile/index.php?m=iface&a=poster");
    		HttpResponse response = client.execute(request);
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));  
            StringBuilder sb = new StringBuilder();  
            String lineStr = "";    
            while ((lineStr = in.readLine()) != null) {  
                sb.append(lineStr);  
            }  
            String result = sb.toString();
            try {
				JSONObject json = new JSONObject(result);
				// A reply that is not a JSON object, or one without "poster", throws here before
				// the list exists, so null is returned.
				JSONArray array = json.getJSONArray("poster");
				// Created only after the array is found. If getString fails on, say, the third
				// entry, the first two stay in the returned list.
				posters = new ArrayList<ZhuangtiVO>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject poster = array.getJSONObject(i);
                    ZhuangtiVO posterVO = new ZhuangtiVO();
                    posterVO.setId(poster.getString("id"));
                    posterVO.setName(poster.getString("sp_name"));
                    // sp_logo is treated as a relative path and prefixed with the server's mobile
                    // base address, so "img/1.png" becomes that base followed by "img/1.png".
                    posterVO.setLogo("http://news.hairapp.example/mobile/"+poster.getString("sp_logo"));
                    posters.add(posterVO);
                }
			} catch (JSONException e1) {
				e1.printStackTrace();
			} 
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
		return posters;
	}
}
