/*
 * Feeds a grid one tile per category. Each page of CategoryVO items given to addPictureSet is
 * added after the ones already held, and the view is told to redraw. getView fills a poster_item
 * tile with the category's name and its image, loaded through the shared ImageLoader. Tiles use
 * the same layout and PosterViewHolder as PosterSetAdapter.
 */
package cn.fensalin.hairstyle.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fensalin.hairstyle.vo.CategoryVO;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of categories, each page appended to the ones already shown.
 */
public class CategoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<CategoryVO> categories = new ArrayList<CategoryVO>();
	private DisplayImageOptions options;

	public CategoryAdapter(Activity activity) {
		mInflater = LayoutInflater.from(activity);
		// Until an image arrives, or when its uri is empty, the tile shows general_loading; loaded
		// images are cached in memory and on disc, so scrolling back does not fetch them again.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.general_loading)
				.showImageForEmptyUri(R.drawable.general_loading).cacheInMemory().cacheOnDisc().build();
	}

	public void addPictureSet(List<CategoryVO> data) {
		categories.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id; items are only ever appended, so a shown item keeps its
		// id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PosterViewHolder holder;
		// A tile is inflated only when there is none to recycle; its views are looked up once and
		// kept in the holder set as the tag, so a reused tile skips findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.poster_item, parent, false);
			holder = new PosterViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (PosterViewHolder) convertView.getTag();
		}
		CategoryVO vo = categories.get(position);
		holder.title.setText(vo.getName());
		ImageLoader.getInstance().displayImage(vo.getImg(), holder.image, options);
		return convertView;
	}
}
