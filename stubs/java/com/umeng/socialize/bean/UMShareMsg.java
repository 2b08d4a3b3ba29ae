// Stand-in for the Umeng social SDK's share message: text plus one image.
package com.umeng.socialize.bean;

public class UMShareMsg {
	public String text;
	public byte[] imageData;
}
