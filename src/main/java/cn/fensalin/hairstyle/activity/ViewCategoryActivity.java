/*
 * Shows the top-level categories of one topic in a pull-to-refresh grid and lets the user open one
 * of them. onCreate reads the topic from the ZHUANGTI_VO extra, puts its name in the title and
 * starts a CategorySeeTask for page 1. Every pull, in either direction, starts another task for
 * the next page. Replies arrive in process() with task number 1, which parses the JSON into
 * CategoryVO objects, each carrying its sub-categories, and hands them to the adapter. Tapping a
 * cell forwards that CategoryVO and the topic id to ViewSubCategoryActivity.
 */
package cn.fensalin.hairstyle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fensalin.hairstyle.asynctask.CategorySeeTask;
import cn.fensalin.hairstyle.common.ProcessResult;
import cn.fensalin.hairstyle.vo.CategoryVO;
import cn.fensalin.hairstyle.vo.ZhuangtiVO;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewCategoryActivity extends Activity implements
		View.OnClickListener, ProcessResult {
	private CategoryAdapter adapter;
	/**
	 * Id of the topic taken from the ZHUANGTI_VO extra; it is sent with every page request and
	 * forwarded on item clicks.
	 */
	private String categoryID;
	private TextView categoryName;
	private GridView mGridView;
	private PullToRefreshGridView mPullRefreshGridView;
	/**
	 * 1-based page sent to the server. Each pull increments it before the request, so the first
	 * pull asks for page 2. A page that brings nothing steps it back, so the next pull asks again.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.viewcategory);
		mPullRefreshGridView = (PullToRefreshGridView) this
				.findViewById(R.id.collectionGridView);
		mGridView = mPullRefreshGridView.getRefreshableView();
		adapter = new CategoryAdapter(this);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CategoryVO category = (CategoryVO) adapter.getItem(position);
				Intent intent = new Intent(ViewCategoryActivity.this,
						ViewSubCategoryActivity.class);
				// The whole CategoryVO goes along, including the sub list built in process(), so
				// the next screen can page through the subs without another request.
				intent.putExtra("category", category);
				intent.putExtra(Extra.ZHUANGTI_VO_ID, categoryID);
				startActivity(intent);
			}
		});
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pre-increment: with currentPage at 1 after the first load, this asks for
						// page 2; process() steps the counter back if that page brings nothing.
						CategorySeeTask categoryTask = new CategorySeeTask(
								ViewCategoryActivity.this, categoryID, String
										.valueOf(++currentPage));
						categoryTask.execute(1);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pulling up does the same as pulling down: both ask for the next page,
						// and neither goes back to page 1.
						CategorySeeTask categoryTask = new CategorySeeTask(
								ViewCategoryActivity.this, categoryID, String
										.valueOf(++currentPage));
						categoryTask.execute(1);

					}
				});
		categoryName = (TextView) findViewById(R.id.pictureSetTitle);
		// The ZHUANGTI_VO extra must be present; without it vo is null and getId() throws, so
		// onCreate ends before the first request.
		ZhuangtiVO vo = (ZhuangtiVO) getIntent().getSerializableExtra(
				Extra.ZHUANGTI_VO);
		categoryID = vo.getId();
		categoryName.setText(vo.getName());
		// Initial request, made before any pull has incremented the counter, so it asks for page
		// 1.
		CategorySeeTask categoryTask = new CategorySeeTask(
				ViewCategoryActivity.this, categoryID, String
						.valueOf(currentPage));
		categoryTask.execute(1);
		findViewById(R.id.btn_back).setOnClickListener(this);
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
	public void process(int taskNo, String content) {
		// Only task number 1 is handled; any other number leaves the refresh indicator running.
		switch (taskNo) {
		case 1:
			if (null != content) {
				try {
					JSONObject object = new JSONObject(content);
					// 大标题遍历
					JSONArray jsonArrays = object.getJSONArray("cate");
					ArrayList<CategoryVO> categories = new ArrayList<CategoryVO>();
					for (int i = 0; i < jsonArrays.length(); i++) {
						JSONObject jsonobject = (JSONObject) jsonArrays.get(i);
						CategoryVO category = new CategoryVO();
						category.setId(jsonobject.getString("id"));
						category.setName(jsonobject.getString("name"));
						// Image names from the server are relative and get a fixed prefix; the
						// sub-category images below get the same prefix.
						category.setImg("http://news.hairstyle.example/mobile/"
								+ jsonobject.getString("img"));
						// 小标题遍历
						JSONArray smallArrays = jsonobject.getJSONArray("sub");
						ArrayList<CategoryVO> cates = new ArrayList<CategoryVO>();
						for (int j = 0; j < smallArrays.length(); j++) {

							CategoryVO smallVo = new CategoryVO();
							JSONObject smallJson = (JSONObject) smallArrays
									.get(j);
							smallVo.setId(smallJson.getString("sid"));
							smallVo.setName(smallJson.getString("sname"));
							smallVo.setImg("http://news.hairstyle.example/mobile/"
									+ smallJson.getString("simg"));
							cates.add(smallVo);
						}
						category.setSubs(cates);
						categories.add(category);
					}
					adapter.addPictureSet(categories);
					// The spinner ends only after the adapter has received the new items.
					mPullRefreshGridView.onRefreshComplete();
				} catch (JSONException e) {
					// A parse failure is read as the end of the list: a toast says everything has
					// loaded and the counter steps back, so the next pull asks for the same page
					// again. Example: a pull bumps currentPage to 3, page 3 fails to parse,
					// currentPage returns to 2, and the next pull asks for 3 once more.
					Toast.makeText(this, "已加载完成全部内容",  Toast.LENGTH_SHORT).show();
					currentPage--;
					mPullRefreshGridView.onRefreshComplete();
					e.printStackTrace();
				}
			} else {
				// No answer: the request failed.
				currentPage--;
				mPullRefreshGridView.onRefreshComplete();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause for the analytics session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
