package cn.fensalin.hairstyle.asynctask;

import cn.fensalin.hairstyle.common.ProcessResult;

/**
 * Posts a picture set id to the "pics" endpoint and hands the raw response text (the set's
 * pictures under "pics") to the ProcessResult on the UI thread.
 */
public class GuangGaoSetTask extends BoutiqueGetTask {

	public GuangGaoSetTask(ProcessResult process, String id) {
		super(process, "pics", "id", id);
	}
}
