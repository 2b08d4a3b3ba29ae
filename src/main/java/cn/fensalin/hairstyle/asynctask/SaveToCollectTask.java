/*
 * Writes a bitmap as a PNG file into a cache subdirectory on a background thread while a progress
 * dialog is shown, then reports the outcome to a Handler. The constructor builds the dialog and
 * keeps the picture. onPreExecute shows the dialog, doInBackground returns the file's absolute
 * path or null, and onPostExecute dismisses the dialog and sends message 32 carrying the path, or
 * an empty message 33 when the path is null.
 */
package cn.fensalin.hairstyle.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;

import cn.fensalin.hairstyle.activity.R;
import cn.fensalin.hairstyle.utils.SaveOrLoadImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveToCollectTask extends AsyncTask<Void, Void, String>
{
	public static final int WHAT_MESSAGE=1;
	private Context mContext;
	private ProgressDialog dialog;
	private Handler mHandler;
	private Bitmap mPicture;
	public static final String INDIVIDUAL_DIR_COLLECT = "haircollect";
	public SaveToCollectTask(Context context,Handler handler,Bitmap picture){
		mContext = context;
		dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		mHandler = handler;
		mPicture = picture;
	}
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		dialog.show();
		// This comes after show(), because showing a ProgressDialog builds its own layout, which
		// this call then replaces.
		dialog.setContentView(R.layout.progressdialog);
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		dialog.dismiss();
        if (result != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = 32;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }else{
			mHandler.sendEmptyMessage(33);
		}
	}

	
	@Override
	protected String doInBackground(Void... params)
	{
		String path=null;
		File fileDir = SaveOrLoadImage.getExternalCacheDir(mContext , INDIVIDUAL_DIR_COLLECT);
		long dateTaken = System.currentTimeMillis();
        // The kk field is the hour as 1–24, so a save at 14:05:09 ends the name with
        // "14.05.09.png". Two saves within the same second get the same name, and the second
        // overwrites the first.
        String filename = DateFormat.format("yyyy-MM-dd kk.mm.ss", dateTaken).toString() + ".png";
        File saveFile = new File(fileDir, filename);
		FileOutputStream fos=null;
		try
		{
			fos = new FileOutputStream(saveFile);
			// PNG is lossless, so the quality value 75 has no effect. When compress returns false,
			// path stays null and the failure message is sent.
			if(mPicture.compress(Bitmap.CompressFormat.PNG, 75, fos))
			{
				path=saveFile.getAbsolutePath();
			}
			
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}finally{
			// fos is null only when the file could not be opened.
			if(fos != null){
				try
				{
					fos.flush();
					fos.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return path;
	}
}
