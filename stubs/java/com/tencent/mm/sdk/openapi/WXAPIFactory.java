// Stand-in for the WeChat SDK's API factory. WeChat counts as installed when the package manager
// knows com.tencent.mm; a request "sent" to it is kept for tests (getLastRequest).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	static final String WX_PACKAGE = "com.tencent.mm";

	private static BaseReq lastRequest;

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return isWXAppInstalled();
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!isWXAppInstalled())
					return false;
				synchronized (WXAPIFactory.class) {
					lastRequest = req;
				}
				return true;
			}
		};
	}

	/** The last request sendReq accepted (WeChat installed), or null. */
	public static synchronized BaseReq getLastRequest() {
		return lastRequest;
	}
}
