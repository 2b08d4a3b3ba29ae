// Stand-in for the Umeng social SDK's service: OAuth is granted at once and remembered per
// platform; a post checks the grant and the message, all on the caller's thread.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {
	private final String descriptor;
	private final SocializeEntity entity = new SocializeEntity();

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform,
			SocializeListeners.OauthCallbackListener listener) {
		String uid = UMInfoAgent.prefs(context).getString(platform.name(), null);
		if (uid == null) {
			uid = descriptor + "_" + platform.name().toLowerCase() + "_"
					+ System.currentTimeMillis();
			UMInfoAgent.prefs(context).edit().putString(platform.name(), uid).commit();
		}
		Bundle value = new Bundle();
		value.putString("uid", uid);
		// The uid here is built from the descriptor, platform and time instead of coming from the
		// platform, and onError is never called, unlike the real SDK, which reports a failed login
		// through it.
		listener.onComplete(value, platform);
	}

	public void postShare(Context context, SHARE_MEDIA platform, UMShareMsg msg,
			SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		int code;
		if (!UMInfoAgent.isOauthed(context, platform)) {
			code = -101;
		} else if (msg != null && msg.text != null && msg.text.length() > 0
				&& msg.imageData != null && msg.imageData.length > 0) {
			UMServiceFactory.posted(platform, msg);
			code = 200;
		} else {
			code = 400;
		}
		listener.onComplete(platform, code, entity);
	}
}
