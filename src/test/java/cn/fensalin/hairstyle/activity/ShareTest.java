/*
 * Drives each share target from two sources: a saved try-on PNG shown in HistoryViewPagerActivity
 * and a server picture shown in TopImagePagerActivity. choose opens the share dialog and picks a
 * target, which starts ShareActivity or SendToWXActivity. UMServiceFactory and WXAPIFactory expose
 * the last post and the last request, so the tests check the platform, text and image sent, and
 * use assertSame to prove nothing new was sent. A grant counts as present when the
 * "umeng_socialize_oauth" preferences contain a key named after the platform.
 */
package cn.fensalin.hairstyle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.fensalin.hairstyle.AppTestBase;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTestBase {

	/** A saved try-on: a real PNG file, shown in the history pager. */
	private HistoryViewPagerActivity openHistory(int width, int height) throws Exception {
		// nanoTime gives each call a fresh file name; the PNG's size is compared with the decoded
		// image that gets posted.
		File file = new File(app.getCacheDir(), "tryon" + System.nanoTime() + ".png");
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ArrayList<String> uris = new ArrayList<String>();
		uris.add(file.getAbsolutePath());
		HistoryViewPagerActivity history = launch(HistoryViewPagerActivity.class,
				new Intent(app, HistoryViewPagerActivity.class).putStringArrayListExtra("allPicUris", uris));
		settle();
		return history;
	}

	/** A server picture: the first picture of poster set 301, in its detail pager. */
	private Activity openServerPicture() throws Exception {
		final TopImagePagerActivity top = launch(TopImagePagerActivity.class,
				new Intent(app, TopImagePagerActivity.class).putExtra("id", "301"));
		final ViewPager pager = (ViewPager) top.findViewById(R.id.adpager);
		// Waits until the adapter is set and some page holds a share button, which means the first
		// picture has loaded.
		waitFor(() -> pager.getAdapter() != null && pager.findViewById(R.id.share) != null);
		return top;
	}

	/** Clicks the screen's share button and the dialog's target. */
	private static void choose(Activity screen, int target) {
		click(screen, R.id.share);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(target).performClick();
		// Picking a target must close the dialog.
		assertFalse(dialog.isShowing());
	}

	private static boolean authorised(Activity activity, SHARE_MEDIA platform) {
		return activity.getSharedPreferences("umeng_socialize_oauth", 0).contains(platform.name());
	}

	@Test
	public void tencentFromSavedTryOnAuthorisesThenPostsEditedTextLinkAndImage() throws Exception {
		HistoryViewPagerActivity history = openHistory(40, 30);
		// There is no grant before choosing and there is one after, so authorisation happens as
		// part of picking the target.
		assertFalse(authorised(history, SHARE_MEDIA.TENCENT));
		choose(history, R.id.btnToTencWeibo);
		assertTrue(authorised(history, SHARE_MEDIA.TENCENT));

		final ShareActivity share = next(ShareActivity.class);
		EditText text = (EditText) share.findViewById(R.id.wenzi_share);
		// The default text is a newline followed by the app's line.
		assertEquals("\n换你个头", text.getText().toString());
		waitFor(() -> share.findViewById(R.id.btn_send).isEnabled());
		assertNotNull(((ImageView) share.findViewById(R.id.photo_share)).getDrawable());

		text.setText("  新发型  ");
		click(share, R.id.btn_send);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
		assertEquals(SHARE_MEDIA.TENCENT, UMServiceFactory.getLastPostedPlatform());
		UMShareMsg msg = UMServiceFactory.getLastPostedMessage();
		// The edited "  新发型  " is trimmed before the link is appended.
		assertEquals("新发型http://app.salon.example", msg.text);
		Bitmap posted = BitmapFactory.decodeByteArray(msg.imageData, 0, msg.imageData.length);
		// The posted image keeps the saved file's 40×30 size.
		assertEquals(40, posted.getWidth());
		assertEquals(30, posted.getHeight());
	}

	@Test
	public void sinaFromServerPictureAuthorisesThenPostsFaceContentAndPictureLink() throws Exception {
		Activity top = openServerPicture();
		assertFalse(authorised(top, SHARE_MEDIA.SINA));
		choose(top, R.id.btnToSinaWeibo);
		assertTrue(authorised(top, SHARE_MEDIA.SINA));

		final ShareActivity share = next(ShareActivity.class);
		waitFor(() -> share.findViewById(R.id.btn_send).isEnabled());
		click(share, R.id.btn_send);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
		assertEquals(SHARE_MEDIA.SINA, UMServiceFactory.getLastPostedPlatform());
		UMShareMsg msg = UMServiceFactory.getLastPostedMessage();
		// For a server picture the text is the face line, a newline and the picture's caption,
		// followed by a link that carries picture id 3011.
		assertEquals("适用脸型：圆脸\n春季流行 1-1http://app.salon.example/index.php?m=web&a=index&id=3011", msg.text);
		assertTrue(BitmapFactory.decodeByteArray(msg.imageData, 0, msg.imageData.length) != null);
	}

	@Test
	public void postWithoutGrantShowsNotAuthorisedAndStays() throws Exception {
		HistoryViewPagerActivity history = openHistory(20, 20);
		choose(history, R.id.btnToSinaWeibo);
		final ShareActivity share = next(ShareActivity.class);
		waitFor(() -> share.findViewById(R.id.btn_send).isEnabled());
		// the grant is withdrawn before the user sends
		share.getSharedPreferences("umeng_socialize_oauth", 0).edit().clear().commit();
		UMShareMsg before = UMServiceFactory.getLastPostedMessage();

		click(share, R.id.btn_send);
		assertEquals("分享失败[-101] 没有授权", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, share.findViewById(R.id.loading).getVisibility());
		assertFalse(share.isFinishing());
		assertSame(before, UMServiceFactory.getLastPostedMessage());
	}

	@Test
	public void weChatFromSavedTryOnNeedsWeChatThenSendsWebpageToTimeline() throws Exception {
		HistoryViewPagerActivity history = openHistory(60, 40);
		// The last request is kept so that assertSame can show no request was sent while WeChat is
		// not installed.
		BaseReq before = WXAPIFactory.getLastRequest();
		choose(history, R.id.btnToWeixin);
		next(SendToWXActivity.class);
		settle();
		assertEquals("你还没有安装微信", ShadowToast.getTextOfLatestToast());
		assertSame(before, WXAPIFactory.getLastRequest());

		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// Registering package com.tencent.mm makes the install check pass on the second try.
		shadowOf(app.getPackageManager()).installPackage(weChat);
		choose(history, R.id.btnToWeixin);
		final SendToWXActivity wx = next(SendToWXActivity.class);
		waitFor(() -> wx.isFinishing());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("\n换你个头", req.message.title);
		assertEquals("http://app.example", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
		// The thumbnail is 150×150 although the source is 60×40, and the saved file is still
		// present afterwards.
		assertEquals(150, thumb.getWidth());
		assertEquals(150, thumb.getHeight());
		assertTrue(new File(history.getIntent().getStringArrayListExtra("allPicUris").get(0)).exists());
	}
}
