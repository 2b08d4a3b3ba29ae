/*
 * Shows an editable share text with a preview image, then posts both to one weibo platform through
 * the Umeng social service. onCreate fills the text from the face and content extras and loads the
 * image through the Universal Image Loader. The load callback stores the bitmap and only then
 * enables the send button. Sending encodes that bitmap as PNG bytes, appends a link built from the
 * picture id, and reports progress and outcome through the post listener, closing the activity on
 * success.
 */
package cn.fensalin.hairstyle.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.ByteArrayOutputStream;

public class ShareActivity extends Activity implements View.OnClickListener {

	private EditText mShareText;
	private ImageView mShareImage;
	private ImageButton sendBtn;
	/**
	 * Made visible when posting starts and hidden again when the post completes, whether it
	 * succeeded or failed.
	 */
	ProgressBar spinner;

	private DisplayImageOptions options;

	String mUri;
	String sns;
	String picId;
	/**
	 * Set on each send from sns: TENCENT when sns equals "TENCENT", SINA for any other value, null
	 * included.
	 */
	SHARE_MEDIA whatSNS;
	
	/**
	 * Filled only by a completed image load; the compress call in onClick depends on it being set.
	 */
	private Bitmap mShareBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_share);

		mShareText = (EditText) findViewById(R.id.wenzi_share);
		mShareImage = (ImageView) findViewById(R.id.photo_share);
		sendBtn = (ImageButton) findViewById(R.id.btn_send);
		// Stays disabled until the image load delivers a bitmap, so onClick never runs with a null
		// mShareBitmap.
		sendBtn.setEnabled(false);

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.general_loading)
				.cacheInMemory().cacheOnDisc().build();

		findViewById(R.id.btn_back).setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		
		Intent intent = getIntent();
		String content = intent.getStringExtra("content");
		String face = intent.getStringExtra("face");
		mUri = intent.getStringExtra("image");
		spinner = (ProgressBar)findViewById(R.id.loading);
		sns = intent.getStringExtra("SNS");
		picId = intent.getStringExtra("id");
		
		// A missing extra shows up as the word "null", because string concatenation turns null
		// into that text.
		mShareText.setText(face + "\n" + content);
		
		if(mUri != null && mUri.contains("http"))
			ImageLoader.getInstance().displayImage(mUri, mShareImage, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							mShareBitmap = loadedImage;
							mShareImage.setImageBitmap(mShareBitmap);
							// Enables send only for a non-null bitmap; failed or cancelled loads
							// leave the button disabled.
							sendBtn.setEnabled(mShareBitmap != null);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		else
			ImageLoader.getInstance().displayImage("file://"+mUri, mShareImage, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							mShareBitmap = loadedImage;
							mShareImage.setImageBitmap(mShareBitmap);
							sendBtn.setEnabled(mShareBitmap != null);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			finish();
			break;
		}
		case R.id.btn_send: {
			String des = "fensalin";

			// The descriptor matches the one ShareListChooseDialog uses when it checks and runs
			// authorization.
			UMSocialService controller = UMServiceFactory.getUMSocialService(des,RequestType.SOCIAL);
			if ("TENCENT"
					.equals(sns)) {
				whatSNS = SHARE_MEDIA.TENCENT;
			} else {
				whatSNS = SHARE_MEDIA.SINA;
			}

			UMShareMsg shareMsg = new UMShareMsg();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 75 has no effect on the bytes produced.
			mShareBitmap.compress(Bitmap.CompressFormat.PNG, 75, baos);
			byte[] allBytes = baos.toByteArray();
			String link = "";
			// An empty picId yields the site's root link; any other id, for example 42, is
			// appended as the id query parameter.
			if("".equals(picId))
				link = "http://app.salon.example";
			else
				link = "http://app.salon.example/index.php?m=web&a=index&id=" + picId; 
			// The link is appended straight after the trimmed text, with no separator between
			// them.
			shareMsg.text = mShareText.getText().toString().trim() + link;
			shareMsg.imageData = allBytes;
			controller.postShare(this, whatSNS , shareMsg,
					new SocializeListeners.SnsPostListener() {

						@Override
						public void onStart() {
							spinner.setVisibility(View.VISIBLE);
							Toast.makeText(ShareActivity.this, "正在分享...",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onComplete(SHARE_MEDIA platform, int eCode,
								SocializeEntity entity) {
							// Only 200 counts as success. Any other code is shown in the failure
							// toast, with an extra note added only for -101, which this code
							// treats as missing authorization.
							if (eCode == 200) {
								spinner.setVisibility(View.GONE);
								Toast.makeText(ShareActivity.this, "分享成功",
										Toast.LENGTH_SHORT).show();
								ShareActivity.this.finish();
							} else {
								spinner.setVisibility(View.GONE);
								String eMsg = "";
								if (eCode == -101) {
									eMsg = "没有授权";
								}
								Toast.makeText(ShareActivity.this,
										"分享失败[" + eCode + "] " + eMsg,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
