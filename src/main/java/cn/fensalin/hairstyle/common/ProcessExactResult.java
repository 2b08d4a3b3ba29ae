/*
 * Callback that receives a response code and error and success messages.
 */
package cn.fensalin.hairstyle.common;

/**
 * 结果类
 * @ClassName: ProcessExactResult
 */
public interface ProcessExactResult {
	void process(int responseCode, String errorMsg, String successMsg);
}
