/*
 * Plain holder for an app's id, name, description, logo URL and download URL. appID has a setter
 * but no getter, so it can be written but not read back through this class.
 */
package cn.fensalin.hairstyle.vo;

public class AppVO {
	private String appID;
	private String appName;
	private String appDesc;
	private String logoUrl;
	private String downloadUrl;

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
