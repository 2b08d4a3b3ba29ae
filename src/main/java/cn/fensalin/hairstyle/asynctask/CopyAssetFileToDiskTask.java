/*
 * Copies one asset file into the external "hairMaterial" cache folder and reports the resulting
 * path to a Handler as message 6. The local file name is the MD5-based name of the asset name.
 * DatabaseService is asked first, and the copy happens only when it returns a non-null path. That
 * path is what gets reported. An indeterminate, cancelable dialog covers the work, and null is
 * reported when the database step returns null or the copy fails.
 */
package cn.fensalin.hairstyle.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.fensalin.hairstyle.activity.R;
import cn.fensalin.hairstyle.db.DatabaseService;
import cn.fensalin.hairstyle.utils.SaveOrLoadImage;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CopyAssetFileToDiskTask extends AsyncTask<Void, Void, String>{
	
	private ProgressDialog mProgressDialog;
	private String mAssetFileName;
	/**
	 * Asset folder, joined to the file name with "/" when the asset is opened.
	 */
	private String mPrefix;
	private Context mContext;
	
	/**
	 * Receives what = 6 with obj set to the path string or null.
	 */
	private Handler mHandler;
	
	public CopyAssetFileToDiskTask(Context context, Handler handler, String prefix, String assetFileName)
	{
		mContext = context;
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		
		mHandler = handler;
		mAssetFileName = assetFileName;
		mPrefix = prefix;
	}
	
	@Override
    protected void onPreExecute () {
		super.onPreExecute();
		mProgressDialog.show();
		// Set after show(): ProgressDialog builds its own layout when first shown, which would
		// replace a layout set earlier.
		mProgressDialog.setContentView(R.layout.progressdialog);
    }
	
	@Override
	protected void onPostExecute(String filePath)
	{
		super.onPostExecute(filePath);
		mProgressDialog.dismiss();
		Message msg = mHandler.obtainMessage();
		msg.what = 6;
		msg.obj = filePath;
		mHandler.sendMessage(msg);
	}
	
	@Override
	protected String doInBackground(Void... params) {
		File fileDir = SaveOrLoadImage.getExternalCacheDir(mContext, "hairMaterial");
		Md5FileNameGenerator generator = new Md5FileNameGenerator();
		// The name depends only on the asset name, not on mPrefix, so the same asset name always
		// maps to the same cache file.
		String filename = generator.generate(mAssetFileName);
		File sf = new File(fileDir, filename);
		
		DatabaseService ds = new DatabaseService(mContext);
		// Runs before the copy, so the database is updated even if the copy below then fails.
		String filePathFromDb = ds.saveAssetFileToDisk(filename, sf.getAbsolutePath());
		if (filePathFromDb != null)
		{
			//copy file
			AssetManager am = mContext.getAssets();
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is = am.open(mPrefix+"/"+mAssetFileName);
				fos = new FileOutputStream(sf);
				IoUtils.copyStream(is, fos);
			} catch (IOException e) {
				e.printStackTrace();
				// The finally block still runs and closes both streams before null is returned.
				return null;
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (fos != null)
				{
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The path from the database is returned, not sf's path.
			return filePathFromDb;
		} else
		{
			return null;
		}
	}

}
