// Stand-in for the Umeng update result: the newest version as the server describes it.
package com.umeng.update;

public class UpdateResponse {
	public String versionName;
	public String updateLog;
	/** relative to http://news.hairapp.example/mobile/ */
	public String path;

	public UpdateResponse(String versionName, String updateLog, String path) {
		this.versionName = versionName;
		this.updateLog = updateLog;
		this.path = path;
	}
}
