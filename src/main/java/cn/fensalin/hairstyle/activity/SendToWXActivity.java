/*
 * Before reading any extras, it checks that WeChat is installed and supports the API; if either
 * check fails it shows a toast and returns from onCreate without finishing. It then takes the
 * share text, face, picture id and picture location from the intent and loads the picture through
 * ImageLoader. Only the load-complete callback builds and sends the WeChat request, so the shared
 * WXMediaMessage is filled in from there.
 */
package cn.fensalin.hairstyle.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

/**
 * Shares a picture to the WeChat timeline as a webpage link with a thumbnail, then closes. A
 * picture that fails to load closes it with a toast, and nothing is sent.
 */
public class SendToWXActivity extends Activity {

	/**
	 * Edge length in pixels of the square thumbnail; the picture is stretched to 150x150 whatever
	 * its aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;
	private ImageView mShareImage;
	private Bitmap mShareBitmap;
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendtowx);
		mShareImage = (ImageView) findViewById(R.id.shareImage);
		
		
		final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		if(!api.isWXAppInstalled()) {
			Toast.makeText(this, "你还没有安装微信", Toast.LENGTH_SHORT).show();
			return;
		}else {
			if(!api.isWXAppSupportAPI()) {
				Toast.makeText(this, "你安装的微信版本不支持当前API", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		final String content = getIntent().getStringExtra("content");
		final String face = getIntent().getStringExtra("face");
		final String picId = getIntent().getStringExtra("id");
		
		// Created up front so both listener branches can fill it in once the bitmap arrives.
		final WXMediaMessage msg = new WXMediaMessage();
		
		final String uri = getIntent().getStringExtra("picture");
		Log.e("SendToWX", String.valueOf(uri));
		// A location that contains "http" anywhere is loaded as a remote URL with caching; any
		// other value is treated as a local file path.
		if(null != uri && uri.contains("http")) {
			options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.general_loading)
			.cacheInMemory()
			.cacheOnDisc()
			.build();
			ImageLoader.getInstance().displayImage(uri, mShareImage, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					Toast.makeText(SendToWXActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
					finish();
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					mShareBitmap = loadedImage;
					
					// The shared title is the face text and the content text on separate lines.
					msg.title = face + "\n" + content;
					
					Bitmap thumbBmp = Bitmap.createScaledBitmap(mShareBitmap, THUMB_SIZE, THUMB_SIZE, true);
					msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
					
					WXWebpageObject webPageObj = new WXWebpageObject();
					// An empty picture id links to the base page; otherwise the id is added as the
					// id query parameter.
					webPageObj.webpageUrl = "".equals(picId) ? "http://app.example":
						"http://app.example/index.php?m=web&a=index&id=" + picId ;
					msg.mediaObject = webPageObj;
					
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// Gives the request a unique tag, e.g. "img" followed by the current
					// milliseconds.
					req.transaction = buildTransaction("img");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneTimeline; //SendMessageToWX.Req.WXSceneSession是分享到对话
					api.sendReq(req);
					
					// Closes right after handing the request to WeChat, so the thumbnail preview
					// is only on screen while loading.
					finish();
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}else {
			options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.general_loading)
			.build();
			// Local files are shown without caching.
			ImageLoader.getInstance().displayImage("file://" + uri, mShareImage, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					Toast.makeText(SendToWXActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
					finish();
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					mShareBitmap = loadedImage;
					
					msg.title = face + "\n" + content;
					
					Bitmap thumbBmp = Bitmap.createScaledBitmap(mShareBitmap, THUMB_SIZE, THUMB_SIZE, true);
					msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
					
					WXWebpageObject webPageObj = new WXWebpageObject();
					webPageObj.webpageUrl = "".equals(picId) ? "http://app.example":
						"http://app.example/index.php?m=web&a=index&id=" + picId ;
					msg.mediaObject = webPageObj;
					
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneTimeline; //SendMessageToWX.Req.WXSceneSession是分享到对话
					api.sendReq(req);
					
					finish();
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}
	}

	private String buildTransaction(final String type) {
		// A null type gives just the millisecond timestamp; otherwise the type prefixes it.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
