/*
 * Writes a Bitmap as a PNG into the external "hairMaterial" cache folder under a name built from
 * the current time. It then recycles the bitmap and sends SAVE_SUCCESS or SAVE_FAILURE to the
 * Handler. An indeterminate, cancelable dialog is shown while the work runs on the background
 * thread.
 */
package cn.fensalin.hairstyle.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.format.DateFormat;

import cn.fensalin.hairstyle.activity.R;
import cn.fensalin.hairstyle.utils.SaveOrLoadImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Description：保存图片异步任务
 */
public class SaveBitmapTask extends AsyncTask<Void, Void, Boolean>{
	/**
	 * The what values sent by onPostExecute; the receiving handler compares against these two
	 * constants.
	 */
	public static final int SAVE_FAILURE = 40;
	public static final int SAVE_SUCCESS = 41;
	
	private ProgressDialog mProgressDialog;
	private Bitmap mPicture;
	private Context mContext;
	private String mContent;
	
	private Handler mHandler;
	
	public SaveBitmapTask(Context context, Handler handler, String title, String content, Bitmap picture)
	{
		mContext = context;
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		
		mPicture = picture;
		mContent = content;
		
		mHandler = handler;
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
	protected Boolean doInBackground(Void... params) {
		boolean saveOK = false;
		File fileDir = SaveOrLoadImage.getExternalCacheDir(mContext, "hairMaterial");
		long dateTaken = System.currentTimeMillis();
		// Names have one-second resolution ("kk" is hour 1-24), so two saves in the same second
		// target the same file, and the later one overwrites it.
		String filename = DateFormat.format("yyyy-MM-dd kk.mm.ss", dateTaken).toString() + ".png";
		File sf = new File(fileDir, filename);
		try {
			FileOutputStream fos = new FileOutputStream(sf);
			// PNG is lossless, so Android ignores the quality value of 100.
			mPicture.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			// The bitmap is recycled only after a successful write and close. After that, callers
			// must not draw it; if an IOException occurs, it is left as it was.
			if (mPicture != null && !mPicture.isRecycled()) { 
				mPicture.recycle(); 
			} 
			// saveOK depends on the file opening and closing, not on what compress returns.
			saveOK = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return saveOK;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		mProgressDialog.dismiss();
		// The Boolean is unboxed; doInBackground always returns a non-null value.
		if (result)
		{
			mHandler.sendEmptyMessage(SAVE_SUCCESS);
		} else
		{
			mHandler.sendEmptyMessage(SAVE_FAILURE);
		}
	}

}
