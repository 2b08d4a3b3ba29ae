// Stand-in for the Umeng social SDK's grant lookup: the grants UMSocialService.doOauthVerify
// stored in the context's SharedPreferences.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMInfoAgent {
	static final String PREFS = "umeng_socialize_oauth";

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static boolean isOauthed(Context context, SHARE_MEDIA platform) {
		return prefs(context).contains(platform.name());
	}
}
