/*
 * Saves a model photo in two places: a database row for the picture item and a PNG file in the
 * external "hairMaterial" cache. The file is named from the MD5-based name of the item's original
 * path. The item's path is changed to that local file before the database call, so the saved row
 * refers to the cache file. doInBackground leaves a Constant result code in the message field, and
 * onPostExecute sends it to the Handler.
 */
package cn.fensalin.hairstyle.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import cn.fensalin.hairstyle.activity.R;
import cn.fensalin.hairstyle.common.Constant;
import cn.fensalin.hairstyle.db.DatabaseService;
import cn.fensalin.hairstyle.utils.SaveOrLoadImage;
import cn.fensalin.hairstyle.vo.AdPictureVO;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Description：保存模特照片进入数据库和外部存储的一个异步任务
 */
public class SavePhotoTask extends AsyncTask<Void, Void, Void>{
	private ProgressDialog mProgressDialog;
	/**
	 * Changed by doInBackground: its path is replaced with the local file path.
	 */
	private AdPictureVO mPicItem;
	private Bitmap mPicture;
	private Context mContext;
	/**
	 * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground returns. Each branch of doInBackground overwrites the initial -1.
	 */
	private int message = -1;
	private Handler mHandler;
	
	public SavePhotoTask(Context context, Handler handler, AdPictureVO pic, Bitmap bitmap)
	{
		mContext = context;
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mHandler = handler;
		mPicItem = pic;
		mPicture = bitmap;
	}
	
	@Override
    protected void onPreExecute () {
		super.onPreExecute();
		mProgressDialog.show();
		mProgressDialog.setContentView(R.layout.progressdialog);
    }
	
	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		mProgressDialog.dismiss();
		mHandler.sendEmptyMessage(message);
	}
	
	@Override
    protected Void doInBackground(Void... params) {
		
		File fileDir = SaveOrLoadImage.getExternalCacheDir(mContext, "hairMaterial");
		Md5FileNameGenerator generator = new Md5FileNameGenerator();
		// Must run before setPath below, since the name is taken from the item's original path.
		String filename = generator.generate(mPicItem.getPath());
		File sf = new File(fileDir, filename);
		
		mPicItem.setPath(sf.getAbsolutePath());
		
		DatabaseService ds = new DatabaseService(mContext);
		// When the item is already stored, the row is left alone, but the file below is still
		// written and overwrites any file with the same name.
		if (ds.findMarterialByID(mPicItem.getId()))
		{
			message = Constant.HAS_SAVED_MESSAGE;
		} else
		{
			boolean isok = ds.saveToMaterial(mPicItem);
			if (isok)
			{
				message = Constant.SAVE_SUCCESS;
			} else
			{
				message = Constant.SAVE_FAILURE;
			}
		}
		try {
			FileOutputStream fos = new FileOutputStream(sf);
			// PNG is lossless, so Android ignores the quality value of 75.
			mPicture.compress(Bitmap.CompressFormat.PNG, 75, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A row just saved would point to a missing file.
			if (message == Constant.SAVE_SUCCESS) {
				// Only a row added in this run is removed, and the reported code then becomes
				// SAVE_FAILURE. A row that already existed (HAS_SAVED_MESSAGE) is kept.
				ds.deleteCollectItem(mPicItem.getId());
				message = Constant.SAVE_FAILURE;
			}
		}
		
		return null;
    }

}
