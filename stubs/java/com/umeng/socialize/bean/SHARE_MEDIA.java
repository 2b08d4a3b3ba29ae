// Stand-in for the Umeng social SDK's platform list (only the Weibo platforms the app shares to).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	TENCENT, SINA
}
