// Stand-in for the Umeng social SDK's service factory. Also keeps the last successful post
// (platform, text, image bytes) for tests.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMShareMsg;

public class UMServiceFactory {
	private static SHARE_MEDIA lastPlatform;
	private static UMShareMsg lastMessage;

	public static UMSocialService getUMSocialService(String descriptor,
			RequestType type) {
		return new UMSocialService(descriptor);
	}

	static synchronized void posted(SHARE_MEDIA platform, UMShareMsg msg) {
		UMShareMsg copy = new UMShareMsg();
		copy.text = msg.text;
		copy.imageData = msg.imageData.clone();
		lastPlatform = platform;
		lastMessage = copy;
	}

	/** Platform of the last post that succeeded (code 200), or null. */
	public static synchronized SHARE_MEDIA getLastPostedPlatform() {
		return lastPlatform;
	}

	/** Copy of the last message posted with code 200 (text, imageData), or null. */
	public static synchronized UMShareMsg getLastPostedMessage() {
		return lastMessage;
	}
}
