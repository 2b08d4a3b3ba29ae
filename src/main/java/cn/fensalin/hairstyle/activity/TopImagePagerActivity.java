/*
 * Shows a full-screen pager of pictures for one id taken from the launching intent. onResume
 * starts GuangGaoSetTask with that id. The task hands its JSON result back through process, which
 * parses the pics array into AdPictureVO items with their faces and gives them to a new
 * AdPagerAdapter. The adapter is also told whether the intent carried VIEW_HAIR_ACTION.
 */
package cn.fensalin.hairstyle.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import cn.fensalin.hairstyle.asynctask.GuangGaoSetTask;
import cn.fensalin.hairstyle.common.ProcessResult;
import cn.fensalin.hairstyle.vo.AdPictureVO;
import cn.fensalin.hairstyle.vo.Face;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopImagePagerActivity extends FragmentActivity implements ProcessResult {

	public static final int DEFAULT_TASK = 0;
	private ViewPager mPager;
	private AdPagerAdapter adapter;
	boolean isFromBroadCast = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window changes come before setContentView, because requestWindowFeature throws if
		// it is called after the content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ad_image_pager);
		mPager = (ViewPager) findViewById(R.id.adpager);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		final String id = getIntent().getStringExtra("id") ;
		if(JumpWhenReceiveMessage.VIEW_HAIR_ACTION.equals(getIntent().getAction())){
			// Only ever set to true; nothing in this class resets it.
			isFromBroadCast = true ;
		}
		// Runs on every resume, so each return to this screen starts a new task; with no id, no
		// task runs and the pager stays empty.
		if (id != null) {
			GuangGaoSetTask task = new GuangGaoSetTask(this, id);
			task.execute(DEFAULT_TASK);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	public void process(int taskNo, String result) {
		switch (taskNo) {
		case DEFAULT_TASK:
			if (result != null) {
				try {
					Log.v("Top", result);
					JSONObject json = new JSONObject(result);
					JSONArray jarray = json.getJSONArray("pics");
					List<AdPictureVO> models = new ArrayList<AdPictureVO>();
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject o = jarray.getJSONObject(i);
						AdPictureVO model = new AdPictureVO();
						model.setId(o.getString("id"));
						model.setIntro(o.getString("intro"));
						// Each path is relative and gets the fixed server prefix added here.
						model.setPath("http://news.salon.example/mobile/" + o.getString("path"));
						model.setPicSetName(o.getString("name"));
						List<Face> faceModels = new ArrayList<Face>();
						// A missing or malformed face array is caught here, so the item is still
						// added, just without faces set. A failure elsewhere in an item drops the
						// whole list through the outer catch.
						try {
							JSONArray f = o.getJSONArray("face");
							for (int j = 0; j < f.length(); j++) {
								JSONObject fo = f.getJSONObject(j);
								Face face = new Face();
								face.setfID(fo.getString("fid"));
								face.setfName(fo.getString("fname"));
								faceModels.add(face);
							}
							model.setFaces(faceModels);
						} catch (Exception e) {
							e.printStackTrace();
						}
						models.add(model);
					}
					// Each arriving result builds a new adapter, which replaces any previous one.
					adapter = new AdPagerAdapter(getSupportFragmentManager(),isFromBroadCast);
					mPager.setAdapter(adapter);
					adapter.addData(models, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
