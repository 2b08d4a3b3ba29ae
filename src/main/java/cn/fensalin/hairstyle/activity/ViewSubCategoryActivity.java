/*
 * Shows the sub-categories of one category in a pull-to-refresh grid, paging through a list it
 * already holds instead of fetching it. onCreate reads the CategoryVO from the "category" extra,
 * wraps its subs in a Pager of 10 items per page and adds page 1 to the adapter. Each pull moves
 * the pager to the next page and adds that page. Tapping a cell opens ViewPosterSetActivity with
 * that sub-category's id and name.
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

import cn.fensalin.hairstyle.common.Pager;
import cn.fensalin.hairstyle.common.ProcessResult;
import cn.fensalin.hairstyle.vo.CategoryVO;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewSubCategoryActivity extends Activity implements ProcessResult {
	/**
	 * Items per page, handed to the Pager.
	 */
	public static final int PAGE_SIZE = 10;
	/**
	 * 1-based index of the last page shown; each pull increments it before asking the pager, so
	 * the first pull shows page 2.
	 */
	public int pageIndex = 1;
	private CategoryAdapter adapter;
	private GridView mGridView;
	private PullToRefreshGridView mPullRefreshGridView;
	private TextView categoryName;
	private String zhuangtiID;
	private Pager mPager;
	/**
	 * Category passed in by the caller; its subs are the whole data set paged here.
	 */
	CategoryVO mFirstCategory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.viewcategory);
		mPullRefreshGridView = (PullToRefreshGridView) this
				.findViewById(R.id.collectionGridView);
		adapter = new CategoryAdapter(this);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CategoryVO category = (CategoryVO) adapter.getItem(position);
				Intent intent = new Intent(ViewSubCategoryActivity.this,
						ViewPosterSetActivity.class);
				// ViewPosterSetActivity reads "id" to choose the poster set and "poster" as its
				// title.
				intent.putExtra("id", category.getId());
				intent.putExtra("poster", category.getName());
				intent.putExtra("zhuangti", true);
				startActivity(intent);
			}
		});
		// May be null if the caller omitted "zhuangti_id".
		zhuangtiID = getIntent().getStringExtra(Extra.ZHUANGTI_VO_ID);
		categoryName = (TextView) findViewById(R.id.pictureSetTitle);
		// The "category" extra must be present; without it getSubs() below throws inside onCreate.
		mFirstCategory = (CategoryVO) getIntent().getSerializableExtra(
				"category");
		// Page 1 is added here so the grid is filled before any pull.
		mPager = new Pager(pageIndex, PAGE_SIZE, mFirstCategory.getSubs());
		adapter.addPictureSet(mPager.getPagerList());
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						String label = DateUtils.formatDateTime(
								ViewSubCategoryActivity.this
										.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Both pull directions move forward and neither clears the adapter;
						// pageIndex goes 1, 2, 3 over two pulls, and the pager is asked for each
						// of those pages in turn.
						mPager.setCurrentPage(++pageIndex);
						adapter.addPictureSet(mPager.getPagerList());
						// No request is made, so the spinner is closed in the same pass, right
						// after the page is added.
						mPullRefreshGridView.onRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						String label = DateUtils.formatDateTime(
								ViewSubCategoryActivity.this
										.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Same steps as a pull down.
						mPager.setCurrentPage(++pageIndex);
						adapter.addPictureSet(mPager.getPagerList());
						mPullRefreshGridView.onRefreshComplete();
					}
				});
		categoryName.setText(mFirstCategory.getName());
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Parses a category reply with the same layout ViewCategoryActivity uses, but here a failure
	 * leaves pageIndex and the refresh indicator untouched, and sub image names are stored as
	 * given, with no prefix added.
	 */
	@Override
	public void process(int taskNo, String content) {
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
							smallVo.setImg(smallJson.getString("simg"));
							cates.add(smallVo);
						}
						category.setSubs(cates);
						categories.add(category);
					}
					// The parsed categories reach the adapter only after every element has parsed.
					adapter.addPictureSet(categories);
				} catch (JSONException e) {
					e.printStackTrace();
				}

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
