/*
 * Shows a pull-to-refresh list of apps fetched one page at a time by BoutiqueGetTask, which
 * reports back through process(taskNo, result). process reads the "boe" array of the JSON reply
 * into AppVO entries and appends them to the adapter, so each page adds to the rows already shown.
 * currentPage is shared by onCreate, the refresh listener and process: it is raised before each
 * pull and lowered again when a reply is empty or cannot be parsed. Each row loads its logo
 * through ImageLoader and has a download button that opens the app's link.
 */
package cn.fensalin.hairstyle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fensalin.hairstyle.asynctask.BoutiqueGetTask;
import cn.fensalin.hairstyle.common.ProcessResult;
import cn.fensalin.hairstyle.vo.AppVO;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoutiqueListActivity extends Activity implements ProcessResult {

	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	/**
	 * Page number sent to the task. It starts at 1 and each pull increments it; a page that comes
	 * back empty or unreadable steps it back, so the next pull asks for that page again.
	 */
	private int currentPage = 1;
	/**
	 * Created in onCreate before the first task starts, so process always has a list to append to.
	 */
	BoutiqueListAdapter adapter;
	private LayoutInflater mInflater;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.boutiquelist);
		// getView inflates each row with this inflater.
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		adapter = new BoutiqueListAdapter();

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		mListView = mPullRefreshListView.getRefreshableView();

		mListView.setAdapter(adapter);

		// The first page, "1", is requested as soon as the screen opens. The task is given this
		// activity as its ProcessResult, so its reply arrives in process.
		BoutiqueGetTask task = new BoutiqueGetTask(this, String.valueOf(currentPage));
		task.execute(0);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pre-increment: after page 1 has loaded, the first pull asks for page "2", and
				// its rows are added below the rows already shown.
				String pageNo = String.valueOf(++currentPage);
				BoutiqueGetTask task = new BoutiqueGetTask(BoutiqueListActivity.this, pageNo);
				task.execute(0);
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BoutiqueListActivity.this.finish();
			}
		});
	}

	@Override
	public void process(int taskNo, String result) {
		// Ends the refresh and shows the all-loaded toast. Example: page 3 comes back empty, so
		// currentPage drops back to 2 and the next pull asks for page 3 again.
		if (result == null || "".equals(result)) {
			currentPage--;
			mPullRefreshListView.onRefreshComplete();
			Toast.makeText(this, "已全部加载完成", Toast.LENGTH_SHORT).show();
		} else {
			JSONArray boeArray;
			try {
				// Every element needs id, intro, title, logo and dlink. One missing key throws,
				// and the whole page is dropped, including apps already parsed, until the next
				// pull asks for it again.
				boeArray = new JSONObject(result).getJSONArray("boe");
				ArrayList<AppVO> apps = new ArrayList<AppVO>();
				for (int i = 0; i < boeArray.length(); i++) {
					JSONObject boe = boeArray.getJSONObject(i);
					AppVO app = new AppVO();
					app.setAppID(boe.getString("id"));
					app.setAppDesc(boe.getString("intro"));
					app.setAppName(boe.getString("title"));
					// The logo field holds a relative path, which is prefixed with a fixed base
					// address before it is handed to ImageLoader.
					app.setLogoUrl("http://news.app.example/mobile/" + boe.getString("logo"));
					app.setDownloadUrl(boe.getString("dlink"));
					apps.add(app);
				}
				adapter.addApp(apps);
				// Every branch of process calls onRefreshComplete, so the pull header stops
				// spinning whatever the reply was.
				mPullRefreshListView.onRefreshComplete();
			} catch (JSONException e) {
				currentPage--;
				mPullRefreshListView.onRefreshComplete();
				e.printStackTrace();
			}
		}
	}

	class BoutiqueListAdapter extends BaseAdapter {
		/**
		 * Stub image while a logo loads or when its URI is empty, memory and disk caching, and
		 * power-of-two downsampling.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.general_loading)// 加载图片时的图片
				.showImageForEmptyUri(R.drawable.general_loading)// 没有图片资源时的默认图片
				.cacheInMemory()// 缓存至内存
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				// 设置图片的缩放类型，该方法可以有效减少内存的占用
				.cacheOnDisc()// 缓存至本地
				.build();
		/**
		 * Stays null until the first non-empty page arrives; getCount reports 0 until then.
		 */
		private List<AppVO> allData;

		public BoutiqueListAdapter() {
		}

		@Override
		public int getCount() {
			if (allData == null || allData.size() == 0) {
				return 0;
			} else {
				return allData.size();
			}
		}

		/**
		 * An empty or null page is ignored. Otherwise the apps are appended and the list is told
		 * to redraw.
		 */
		public void addApp(List<AppVO> pics) {
			if (pics == null || pics.size() == 0) {
				return;
			}
			if (allData == null) {
				allData = new ArrayList<AppVO>();
			}
			allData.addAll(pics);
			this.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return allData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BoutiqueViewHolder holder;
			// Each recycled row inflates its layout once; the holder keeps its child views so
			// later binds skip findViewById.
			if (convertView == null) {
				holder = new BoutiqueViewHolder();
				convertView = mInflater.inflate(R.layout.tuijianlist, null);

				holder.appLogo = (ImageView) convertView.findViewById(R.id.app_logo);
				holder.appName = (TextView) convertView.findViewById(R.id.app_name);
				holder.appDesc = (TextView) convertView.findViewById(R.id.app_desc);
				holder.download = (Button) convertView.findViewById(R.id.btn_download);
				convertView.setTag(holder);
			} else {
				holder = (BoutiqueViewHolder) convertView.getTag();
			}

			final AppVO vo = allData.get(position);

			holder.appName.setText(vo.getAppName());
			holder.appDesc.setText(vo.getAppDesc());
			// A new listener is set on each bind because rows are reused; it captures this
			// position's vo so the button opens the right link.
			holder.download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri url = Uri.parse(vo.getDownloadUrl());
					intent.setData(url);
					// NEW_TASK lets the link open in whatever app handles the view action.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});

			ImageLoader.getInstance().displayImage(vo.getLogoUrl(), holder.appLogo, options);

			convertView.setTag(holder);
			return convertView;
		}

	}

	public static class BoutiqueViewHolder {
		private ImageView appLogo;
		private TextView appName;
		private TextView appDesc;
		private Button download;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can track the session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
