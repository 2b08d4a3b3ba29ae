/*
 * Holds app-wide constants: numeric codes for save and file-load events, the base URL that the
 * loader puts in front of relative logo paths, and string keys, including the ShowMsgActivity
 * extras.
 */
package cn.fensalin.hairstyle.common;

public class Constant {
    public static final int SAVE_FAILURE=5;
    public static final int SAVE_SUCCESS=6;
	public static final int HAS_SAVED_MESSAGE = 4;
	public static final String HTTP_URL_BASE = "http://news.hairsalon.example/mobile/";
	public static final String GUIDE_PAGE = "guide";
	public static final String GUIDE_KEY = "entered";
	/**
	 * This field is not final, so it is shared mutable state that any class can change at runtime.
	 */
	public static int LOADPICTYPE = 1;
	public static final String TECENT_FENSALIN = "hairsalonapp";
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final int FILE_LOAD_START=10;
    public static final int FILE_LOAD_UPDATE=11;
    public static final int FILE_LOAD_END=12;

	public static class ShowMsgActivity {
		public static final String STitle = "showmsg_title";
		public static final String SMessage = "showmsg_message";
		public static final String BAThumbData = "showmsg_thumb_data";
	}
}
