/*
 * Sets up process-wide services when the application starts: JPush messaging, the shared Universal
 * Image Loader that screens reach through getInstance, and a broadcast for WeChat sharing. The
 * loader has to be initialized here, before any displayImage call.
 */
package cn.fensalin.hairstyle.activity;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class UILApplication extends Application {

	@Override
	public void onCreate() {
	    super.onCreate();
	    JPushInterface.setDebugMode(true); 	
	    JPushInterface.init(this);     		

		// The disc cache is 10485760 bytes, which is 10 × 1024 × 1024 or 10 MB, and the memory
		// cache is capped at 3 MB. Thread priority NORM_PRIORITY - 1 works out to 4, just below
		// normal.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).memoryCacheExtraOptions(480,800) // default = device
																		// screen																	
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheSize(10485760)
				.memoryCache(new UsingFreqLimitedMemoryCache(3 * 1024 * 1024))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 10 * 1000)) // connectTimeout (5 s), readTimeout (10 s)
				.build();
		ImageLoader.getInstance().init(config);
		// 微信分享
		Intent intent=new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");							  
		this.sendBroadcast(intent);	// 将该app注册到微信
	}

}
