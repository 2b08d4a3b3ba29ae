package cn.fensalin.hairstyle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.fensalin.hairstyle.asynctask.ZhuangtiSetTask;
import cn.fensalin.hairstyle.common.ProcessResult;
import cn.fensalin.hairstyle.vo.PictureSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of the pictures in one poster set, identified by the "id" extra and titled with the
 * "poster" extra. Pages come from ZhuangtiSetTask and results return through process() with task
 * number 1.
 */
public class ViewPosterSetActivity extends Activity implements
		View.OnClickListener, ProcessResult {
	private PosterSetAdapter adapter;
	private GridView mGridView;
	private PullToRefreshGridView mPullRefreshGridView;
	private TextView poster;
	private String photoSetId;
	/**
	 * 1-based page sent to the server. The first pull asks for page 2. A page that brings nothing
	 * steps it back, so the next pull asks again.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.viewposterset);

		mPullRefreshGridView = (PullToRefreshGridView) this
				.findViewById(R.id.picturesetGrid);
		adapter = new PosterSetAdapter(this);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PictureSet pictureSet = (PictureSet) adapter.getItem(position);
				Intent intent = new Intent(ViewPosterSetActivity.this,
						AdImagePagerActivity.class);
				intent.putExtra(Extra.CURRENT_SET, pictureSet);
				// Passes every picture the adapter holds, plus the tapped position, so the pager
				// can open at that item.
				intent.putExtra(Extra.ALL_SET, adapter.getPictures());
				intent.putExtra(Extra.CURRENT_PICTURE_SET_POS, position);
				startActivity(intent);
			}
		});
		poster = (TextView) this.findViewById(R.id.pictureSetTitle);
		// A null "id" is handed to the task unchanged.
		photoSetId = getIntent().getStringExtra("id");
		poster.setText(getIntent().getStringExtra("poster"));
		ZhuangtiSetTask task = new ZhuangtiSetTask(this, this, photoSetId,
				currentPage);
		task.execute(1);
		findViewById(R.id.btn_back).setOnClickListener(this);
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						String label = DateUtils.formatDateTime(
								ViewPosterSetActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pulling down also advances to the next page, the same as pulling up.
						ZhuangtiSetTask task = new ZhuangtiSetTask(
								ViewPosterSetActivity.this, ViewPosterSetActivity.this,
								photoSetId, ++currentPage);
						task.execute(1);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						String label = DateUtils.formatDateTime(
								ViewPosterSetActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						ZhuangtiSetTask task = new ZhuangtiSetTask(
								ViewPosterSetActivity.this, ViewPosterSetActivity.this,
								photoSetId, ++currentPage);
						task.execute(1);

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void process(int taskFlag, String content) {
		switch (taskFlag) {
		case 1:
			// A null content means the request failed.
			if (null != content) {
				JSONObject object = null;
				try {
					object = new JSONObject(content);
					Log.e("OK", content);
					// A missing "pics" array or any missing field drops the entire page, and the
					// page is asked again on the next pull.
					JSONArray jsonArrays = object.getJSONArray("pics");
					ArrayList<PictureSet> pictureSets = new ArrayList<PictureSet>();
					for (int i = 0; i < jsonArrays.length(); i++) {
						JSONObject jsonobject = (JSONObject) jsonArrays.get(i);
						PictureSet pictureSet = new PictureSet();
						pictureSet.setId(jsonobject.getString("id"));
						pictureSet.setIntro(jsonobject.getString("intro"));
						pictureSet.setPhotoName(jsonobject.getString("name"));
						pictureSet.setPhotoSmall("http://news.hairstyle.example/mobile/"
								+ jsonobject.getString("small"));
						pictureSets.add(pictureSet);
					}
					adapter.addPictureSet(pictureSets);
					mPullRefreshGridView.onRefreshComplete();
				} catch (JSONException e) {
					// Failure is silent apart from the stack trace. The refresh indicator is still
					// stopped so the grid does not stay in the loading state.
					currentPage--;
					mPullRefreshGridView.onRefreshComplete();
					e.printStackTrace();
				}

			} else {
				currentPage--;
				mPullRefreshGridView.onRefreshComplete();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
