/*
 * Feeds a grid one tile per picture set. Each page of sets given to addPictureSet is added after
 * the ones already held, and the view is told to redraw. getView fills a poster_item tile with the
 * set's name and its small image, loaded through the shared ImageLoader. getPictures hands out the
 * backing list itself.
 */
package cn.fensalin.hairstyle.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fensalin.hairstyle.vo.PictureSet;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of picture sets, each page appended to the ones already shown.
 */
public class PosterSetAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Declared as ArrayList rather than List so that getPictures can return it as a Serializable
	 * for an intent extra.
	 */
	private ArrayList<PictureSet> pictures = new ArrayList<PictureSet>();
	private DisplayImageOptions options;

	public PosterSetAdapter(Activity activity) {
		mInflater = LayoutInflater.from(activity);
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.general_loading)
				.showImageForEmptyUri(R.drawable.general_loading).cacheInMemory().cacheOnDisc().build();
	}

	public void addPictureSet(List<PictureSet> data) {
		pictures.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * Every set shown so far, as the Serializable list AdImagePagerActivity receives.
	 */
	public ArrayList<PictureSet> getPictures() {
		// The live list is returned, not a copy, so it holds every page appended so far, in order.
		return pictures;
	}

	@Override
	public int getCount() {
		return pictures.size();
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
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
		PictureSet vo = pictures.get(position);
		holder.title.setText(vo.getPhotoName());
		// Tiles load only the set's small image.
		ImageLoader.getInstance().displayImage(vo.getPhotoSmall(), holder.image, options);
		return convertView;
	}
}
