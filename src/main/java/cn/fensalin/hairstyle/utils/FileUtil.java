package cn.fensalin.hairstyle.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

public class FileUtil {

	/**
	 * Names of the jpg and png files in the folder, sorted by name; empty when there are none.
	 */
	public static String[] getImageNames(String folder) {
		String[] names = new File(folder).list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				String lower = name.toLowerCase();
				return lower.endsWith(".jpg") || lower.endsWith(".png");
			}
		});
		if (names == null) {
			return new String[0];
		}
		Arrays.sort(names);
		return names;
	}
}
