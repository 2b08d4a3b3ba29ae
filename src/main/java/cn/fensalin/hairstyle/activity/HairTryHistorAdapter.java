/*
 * Backs the history grid with a list of HistoryPicture built from parallel title and path arrays,
 * and loads each cell's image from disk through the shared ImageLoader. Whenever the list is found
 * empty, in getCount or after deleteItem, it sends message 0 to the handler its owner passed in,
 * so the owner can show an empty-state view.
 */
package cn.fensalin.hairstyle.activity;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HairTryHistorAdapter extends BaseAdapter {

	private List<HistoryPicture> pictures = new ArrayList<HistoryPicture>();
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private Handler mHandler;

	/**
	 * titles and images are read by the same index, so titles must be at least as long as images.
	 */
	public HairTryHistorAdapter(String[] titles, String[] images,
			Context context, Handler handler) {
		super();
		inflater = LayoutInflater.from(context);
		for (int i = 0; i < images.length; i++) {
			HistoryPicture picture = new HistoryPicture(titles[i], images[i]);
			pictures.add(picture);
		}

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.general_loading)
				.cacheInMemory().cacheOnDisc().build();
		mHandler = handler;
	}
	/**
	 * The grid calls this on every layout, so an empty list sends the empty message each time, not
	 * just once.
	 */
	@Override
	public int getCount() {
		int length = 0;
		if (pictures != null) {
			if (pictures.size() == 0) 
				mHandler.sendEmptyMessage(0);
			length =  pictures.size();
		} else {
			mHandler.sendEmptyMessage(0);
		}
		return length;
	}
	// 长按删除某个图片时刷新UI
	public void deleteItem(HistoryPicture pic) {
		// List.remove(Object) drops the first element equal to pic, and notifyDataSetChanged then
		// redraws the grid.
		pictures.remove(pic);
		this.notifyDataSetChanged();
		if (pictures.size() == 0) {
			mHandler.sendEmptyMessage(0);
		}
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
		HistoryViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.picture_item, parent,
					false);
			holder = new HistoryViewHolder();
			holder.image = ((ImageView) convertView
					.findViewById(R.id.collect_image));
			convertView.setTag(holder);
		} else {
			holder = (HistoryViewHolder) convertView.getTag();
		}

		HistoryPicture hp = pictures.get(position);
		ImageLoader.getInstance().displayImage("file://"+hp.getPath(), holder.image,
				options);
		return convertView;
	}

}
