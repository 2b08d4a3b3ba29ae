/*
 * Callback that receives an operation's response code and an error message.
 */
package cn.fensalin.hairstyle.common;

public interface ProcessResult {
	void process(int responseCode, String errorMsg);
}
