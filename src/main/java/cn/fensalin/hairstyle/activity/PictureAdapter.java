/*
 * Backs a grid with AdPictureVO items read page by page from DatabaseService, appending each
 * non-empty page to one list and notifying the view. getCount, getItem and getView all read that
 * list, and deleteItem removes an entry from both the list and the database. Each cell shows the
 * picture's set name and loads its image from the local path through the shared ImageLoader.
 */
package cn.fensalin.hairstyle.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fensalin.hairstyle.db.DatabaseService;
import cn.fensalin.hairstyle.vo.AdPictureVO;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of saved pictures read through DatabaseService. An empty state is signalled with what 0,
 * a page that adds pictures with what 1.
 */
public class PictureAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private List<AdPictureVO> pictures;
	private DatabaseService ds;
	private DisplayImageOptions options;
	private Handler mHandler;
	
	/**
	 * Returns the live list itself, which the fragment hands to the pager activity.
	 */
	public List<AdPictureVO> getPictures()
	{
		return pictures;
	}

	public void setPictures(List<AdPictureVO> pictures)
	{
		this.pictures = pictures;
	}

	public PictureAdapter(Context context, Handler handler)
	{
		inflater = LayoutInflater.from(context);
		ds = new DatabaseService(context);
		pictures = new ArrayList<AdPictureVO>();
		// Uses the loading drawable when the URI is empty, and caches images in memory and on
		// disc.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.general_loading).cacheInMemory()
				.cacheOnDisc().build();
		mHandler = handler;
	}

	public void clearData()
	{
		pictures.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		int c = 0;
		if(pictures!=null){
			c = pictures.size();
		}
		else{
			// pictures is null only after setPictures(null); the count is then 0 and the empty
			// image is requested.
			mHandler.sendEmptyMessage(0);
		}
		return c;
	}

	public void loadOnePageData(int page)
	{
		List<AdPictureVO> pics = ds.findSavedMaterialByPage(page);
		// Example: page 0 with no rows sends what 0; page 0 with 3 rows appends them and sends
		// what 1; an empty later page changes nothing and keeps the loaded rows.
		if((pics==null || pics.size()==0) && page == 0){
			mHandler.sendEmptyMessage(0);
		}
		else if(pics!=null && pics.size()!=0){
			pictures.addAll(pics);
			notifyDataSetChanged();
			mHandler.sendEmptyMessage(1);
		}
	}
	
	public void deleteItem(AdPictureVO pic){
		// The list entry is matched with equals, while the database row is deleted by id.
		pictures.remove(pic);
		ds.deleteCollectItem(pic.getId());
		notifyDataSetChanged();
		if(pictures.size()==0){
			mHandler.sendEmptyMessage(0);
		}
	}
	
	@Override
	public Object getItem(int position)
	{
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are plain positions, not database ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PictureViewHolder holder = null;

		// A recycled cell reuses the holder kept in its tag instead of looking its views up again.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.poster_item, parent, false);
			holder = new PictureViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		}
		else
		{
			holder = (PictureViewHolder) convertView.getTag();
		}

		AdPictureVO vo = pictures.get(position);
		holder.title.setText(vo.getPicSetName());
		ImageLoader.getInstance().displayImage("file://" + vo.getPath(), holder.image, options,
				new ImageLoadingListener()
				{
					@Override
					public void onLoadingStarted(String imageUri, View view)
					{

					}
					

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason)
					{
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view)
					{
					}
				});
		return convertView;
	}

	/**
	 * Caches one cell's child views and is stored as that cell's tag.
	 */
	class PictureViewHolder
	{
		public ImageView image;
		public TextView title;
	}
}
