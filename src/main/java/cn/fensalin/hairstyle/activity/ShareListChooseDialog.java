/*
 * Lets the user pick a share target for one picture and forwards its id, face text, content and
 * image address as intent extras. The two weibo rows go through doShareClick, which starts
 * ShareActivity at once when the platform is already authorized and otherwise runs OAuth first.
 * Every click dismisses the dialog once onClick returns, so the OAuth callbacks rely only on
 * mActivity and mIntent.
 */
package cn.fensalin.hairstyle.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

/**
 * Offers Tencent Weibo, Sina Weibo or WeChat. The Weibo choices open ShareActivity, after OAuth if
 * needed; WeChat goes to SendToWXActivity.
 */
public class ShareListChooseDialog extends Dialog implements View.OnClickListener {
	public static final String TENCENT = "tencent";
	public static final String SINA = "sina";
	public static final String WEIXIN = "weixin";

	LinearLayout btnToTenc;
	LinearLayout btnToSina;
	LinearLayout btnToWeixin;
	LinearLayout closebtn;
	private Activity mActivity;
	private Intent mIntent;

	private String mUri;
	private String mContent;
	private String mId;
	private String mFace;
	
	public ShareListChooseDialog(Context context) {
		super(context);
		// The context must be an Activity: the cast fails otherwise, and the dialog starts
		// activities through it.
		this.mActivity = (Activity) context;
	}

	/**
	 * Only this constructor sets the share data; after the one-argument constructor all four
	 * fields stay null.
	 */
	public ShareListChooseDialog(Context context, String id, String face,
			String content, String uri, int theme) {
		super(context, theme);
		this.mActivity = (Activity) context;
		this.mUri = uri;
		this.mContent = content;
		this.mId = id;
		this.mFace = face;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.share_choose_window);
		btnToTenc = (LinearLayout) findViewById(R.id.btnToTencWeibo);
		btnToTenc.setOnClickListener(this);
		btnToSina = (LinearLayout) findViewById(R.id.btnToSinaWeibo);
		btnToSina.setOnClickListener(this);
		btnToWeixin = (LinearLayout) findViewById(R.id.btnToWeixin);
		btnToWeixin.setOnClickListener(this);
		closebtn = (LinearLayout) findViewById(R.id.close_btn);
		closebtn.setOnClickListener(this);

		// Built once here and filled by doShareClick; a later tap on a platform row overwrites the
		// extras on this same instance.
		mIntent = new Intent(mActivity, ShareActivity.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnToTencWeibo: {
			doShareClick("TENCENT",SHARE_MEDIA.TENCENT);
			break;
		}
		case R.id.btnToSinaWeibo: {
			doShareClick("SINA",SHARE_MEDIA.SINA);
			break;
		}
		case R.id.btnToWeixin: {
			 Intent intent = new Intent(mActivity,SendToWXActivity.class);
			 intent.putExtra("content", this.mContent);
			 intent.putExtra("face", this.mFace);
			 intent.putExtra("id", this.mId);
			 // SendToWXActivity receives the image under "picture", whereas ShareActivity reads
			 // "image".
			 intent.putExtra("picture", this.mUri);
			 mActivity.startActivity(intent);
			break;
		}
		case R.id.close_btn: {
			dismiss();
			break;
		}
		default:
			break;
		}
		// Runs after every case, close_btn included, so the dialog closes whatever was tapped,
		// even while an OAuth flow started by doShareClick is still pending.
		dismiss();
	}
	
	private void doShareClick(String sns,SHARE_MEDIA what){
		String des = "fensalin";
		
		// ShareActivity picks Tencent only when this value is exactly "TENCENT"; any other value
		// there means Sina.
		mIntent.putExtra("SNS", sns);
		mIntent.putExtra("content", mContent);
		mIntent.putExtra("face", mFace);
		mIntent.putExtra("image", mUri);
		mIntent.putExtra("id", mId);

		UMSocialService controller = UMServiceFactory.getUMSocialService(des,RequestType.SOCIAL);
		// When the platform is already authorized, OAuth is skipped. Otherwise ShareActivity
		// starts only from onComplete, so a failed authorization never opens it.
		if (UMInfoAgent.isOauthed(mActivity, what)) {
			mActivity.startActivity(mIntent);
		} else {

			controller.doOauthVerify(mActivity, what,
					new SocializeListeners.OauthCallbackListener() {

						@Override
						public void onError(SocializeException e,
								SHARE_MEDIA platform) {
							Toast.makeText(mActivity, "授权失败",
									Toast.LENGTH_SHORT).show();
							dismiss();
						}

						@Override
						public void onComplete(Bundle value, SHARE_MEDIA platform) {
							mActivity.startActivity(mIntent);
						}
					});
		}
	}
}
