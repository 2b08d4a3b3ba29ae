/*
 * String constants gathered in one class so every user of a key spells it the same way.
 * MainActivity uses CHANGE_TIP as the boolean preferences flag that records that both first-run
 * tips were dismissed.
 */
package cn.fensalin.hairstyle.activity;

public class Extra {
	public final static String SCAN_USER_TIP = "scantips";
	public final static String CAMERA_TIP = "cameratips";
	public final static String TAKE_MODEL_TIP = "takemodel";
	public final static String ADJUST_FACE = "adjustface";
	public final static String ADJUST_FACE_DONE = "adjustdone";
	public final static String ALL_SET = "allset";
	public final static String CHANGE_TIP = "changetips";
	public final static String CURRENT_SET = "currentset";
	public final static String CURRENT_PICTURE_SET_POS = "currentpos";
	public final static String ZHUANGTI_VO = "zhuangti";
	public final static String ZHUANGTI_VO_ID = "zhuangti_id";
	public final static String VIEW_HELP = "viewhelp";
	public final static String ORIGINAL_BITMAP = "original";
	public final static String ORIGINAL_BMP_TAKEN_TIME = "original_taketime";
	public final static String RESULT_BITMAP = "result";
	public final static String RESULT_BMP_TAKEN_TIME = "result_taketime";
	/**
	 * Unlike the short keys above, these two carry a full package-style prefix.
	 */
	public final static String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
	public final static String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
}
