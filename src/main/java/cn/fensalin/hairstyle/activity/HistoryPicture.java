package cn.fensalin.hairstyle.activity;

/**
 * One saved try-on in the history grid: its file name and full path.
 */
public class HistoryPicture {
	private String title;
	private String path;

	public HistoryPicture(String title, String path) {
		this.title = title;
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
