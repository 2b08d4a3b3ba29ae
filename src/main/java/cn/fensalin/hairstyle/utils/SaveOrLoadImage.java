package cn.fensalin.hairstyle.utils;

import android.content.Context;

import java.io.File;

/**
 * Folders for the pictures the app keeps.
 */
public class SaveOrLoadImage {

	/**
	 * A folder of that name in the app's external cache, made if missing. Without external
	 * storage the internal cache is used.
	 */
	public static File getExternalCacheDir(Context context, String dirName) {
		File cache = context.getExternalCacheDir();
		if (cache == null) {
			cache = context.getCacheDir();
		}
		File dir = new File(cache, dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
