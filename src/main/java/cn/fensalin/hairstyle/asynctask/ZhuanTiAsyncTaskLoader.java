/*
 * Fetches one page of items for a support-library Loader. It posts the page number as a UTF-8 form
 * field, reads the whole response into one string, and maps each object in the JSON array "sp" to
 * a ZhuangtiVO. A failure before the array is reached yields null, while a valid response with an
 * empty array yields an empty list.
 */
package cn.fensalin.hairstyle.asynctask;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import cn.fensalin.hairstyle.common.Constant;
import cn.fensalin.hairstyle.vo.ZhuangtiVO;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhuanTiAsyncTaskLoader extends AsyncTaskLoader<List<ZhuangtiVO>>
{

	private int mCurrentPage;
	
	public ZhuanTiAsyncTaskLoader(Context ctx,int currentPage)
	{
		super(ctx);
		mCurrentPage=currentPage;
	}
	
	@Override
	public List<ZhuangtiVO> loadInBackground()
	{
		List<ZhuangtiVO> zhuangtis=null;
		
		BufferedReader in=null;
		try
		{
			HttpClient client=new DefaultHttpClient();
			HttpPost request=new HttpPost("http://news.hairsalon.example/mobile/index.php?m=iface&a=sp");
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			Log.e("LOADER_ZHUANTI", "current page is "+mCurrentPage);
			postParameters.add(new BasicNameValuePair("page", String.valueOf(mCurrentPage)));

			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
			request.setEntity(formEntity);
			HttpResponse response=client.execute(request);
			in=new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			
			StringBuilder sb=new StringBuilder();
			String lineStr;
			 // readLine drops line breaks, so the lines are joined with nothing between them; JSON
			 // parses the same either way.
			 while ( (lineStr=in.readLine())!=null ){
			    	sb.append(lineStr);
			    }
			
			String result=sb.toString();
			
			JSONObject json = new JSONObject(result);
			JSONArray sp = json.getJSONArray("sp");
			// The list exists from this point on, so a JSONException on a later item, such as a
			// missing "cate", returns the items mapped before it rather than null.
			zhuangtis=new ArrayList<ZhuangtiVO>();
			for (int i = 0; i < sp.length(); i++)
			{
				JSONObject temp = sp.getJSONObject(i);
				ZhuangtiVO zhuangti = new ZhuangtiVO();
				zhuangti.setId(temp.getString("id"));
				zhuangti.setName(temp.getString("name"));
				// The server sends a relative logo path, so "img/a.png" becomes HTTP_URL_BASE
				// followed by "img/a.png".
				zhuangti.setLogo(Constant.HTTP_URL_BASE+temp.getString("logo"));
				zhuangti.setCate(temp.getString("cate"));
				zhuangtis.add(zhuangti);
			}

		}catch (JSONException e)
		{
			e.printStackTrace();
		}catch (Exception e)
		{
		}finally{
			if(in!=null){
				try
				{
					in.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return zhuangtis;
	}
	
	

}
