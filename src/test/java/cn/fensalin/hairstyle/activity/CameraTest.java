/*
 * Drives CameraActivity end to end under Robolectric. A JPEG of a known colour is fed to the
 * camera or picked from a file, done is pressed, and the model that MainActivity then shows must
 * carry that colour in the face area. The static jpeg field is shared state that each shooting
 * test fills before the shutter fires. cameras() resets the camera list and the media provider
 * before every test. openCamera must come before done; the remaining tests check that the tip
 * stays dismissed and the sampling arithmetic.
 */
package cn.fensalin.hairstyle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import cn.fensalin.hairstyle.AppTestBase;
import cn.fensalin.hairstyle.common.Tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSurfaceView;

// The photo is checked on the model, so the pixels must be real: legacy graphics neither draw nor rotate.
@Config(shadows = CameraTest.ShadowJpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest extends AppTestBase {

	/** Hands the JPEG callback real bytes; Robolectric's camera gives an empty array. */
	@Implements(Camera.class)
	public static class ShadowJpegCamera extends ShadowCamera {
		/**
		 * Static, so the shadow that Robolectric creates for the camera sees the bytes a test
		 * stores; the value carries over between tests, so each test that shoots sets it before
		 * takePicture is triggered.
		 */
		static byte[] jpeg;
		@RealObject
		Camera real;

		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpegCb) {
			// The shutter callback runs first, then the JPEG callback with the stored bytes; the
			// raw callback is never called, and a null callback is skipped.
			if (s != null) {
				s.onShutter();
			}
			if (jpegCb != null) {
				jpegCb.onPictureTaken(jpeg, real);
			}
		}
	}

	@Before
	public void cameras() {
		// Clearing first stops camera info from an earlier test piling up under the same ids.
		ShadowCamera.clearCameraInfo();
		// Camera 0 faces back with orientation 90 and camera 1 faces front with 270, giving one
		// camera of each facing.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
		// Robolectric's fake media provider refuses the DATA column, which Android takes from an
		// app of target SDK 17; without a provider the resolver records the insert.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
	}

	private static byte[] jpeg(Color color) throws Exception {
		// A single-colour 640 by 480 frame, so any pixel of the decoded photo should carry that
		// colour up to JPEG error.
		BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 640, 480);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** From the change tab, as the user opens the camera; the host creates the preview's surface. */
	private CameraActivity openCamera() throws Exception {
		MainActivity main = launch(MainActivity.class, null);
		settle();
		click(main, R.id.btn_camera);
		CameraActivity camera = next(CameraActivity.class);
		// The fake holder does not call back by itself, so every callback the activity registered
		// on the preview's holder is told the surface exists.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(camera
				.findViewById(R.id.cameraPreview))).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		return camera;
	}

	/** Presses done; MainActivity starts as the host would, its media store answering for the picture. */
	private MainActivity done(CameraActivity camera) throws Exception {
		click(camera, R.id.done);
		// With no media provider registered, the resolver only records inserts; the last one is
		// the picture just saved, and its DATA column is the path of the written file.
		ShadowContentResolver resolver = shadowOf(camera.getContentResolver());
		List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
		ContentValues saved = inserts.get(inserts.size() - 1).getContentValues();
		// Peek rather than get, so that next() can still take this same intent afterwards.
		Intent intent = shadowOf(app).peekNextStartedActivity();
		// Reads of the result URI are answered with the saved file's bytes, so MainActivity can
		// load the picture from it.
		resolver.registerInputStream((Uri) intent.getParcelableExtra(Extra.RESULT_BITMAP), new FileInputStream(
				saved.getAsString(MediaStore.Images.Media.DATA)));
		MainActivity main = next(MainActivity.class);
		settle();
		return main;
	}

	/** The model's colour inside the face oval is the photo's (within JPEG's error). */
	private static void assertFaceColour(MainActivity main, Color photo) {
		Bitmap model = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.model_iv)).getDrawable()).getBitmap();
		// Sampled at half the width and 200/480 of the height; for a model 480 pixels high, that
		// is row 200.
		int face = model.getPixel(model.getWidth() / 2, model.getHeight() * 200 / 480);
		assertEquals(photo.getRed(), android.graphics.Color.red(face), 8);
		assertEquals(photo.getGreen(), android.graphics.Color.green(face), 8);
		assertEquals(photo.getBlue(), android.graphics.Color.blue(face), 8);
		// outside the oval, the done mask
		assertEquals(0xffffffff, model.getPixel(2, 2));
	}

	@Test
	public void takenPictureBecomesTheModel() throws Exception {
		// Set before opening, so the shot taken through radio_takephoto gets red bytes.
		ShadowJpegCamera.jpeg = jpeg(Color.RED);
		CameraActivity camera = openCamera();
		click(camera, R.id.radio_takephoto);
		// camera_again becomes visible only after a shot, which shows that the JPEG callback ran.
		assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_again).getVisibility());
		// both pictures are named by the second; the user takes a moment before done
		Thread.sleep(1100);
		MainActivity main = done(camera);
		assertFaceColour(main, Color.RED);
	}

	@Test
	public void galleryPhotoBecomesTheModel() throws Exception {
		// The gallery photo is a blue JPEG in the cache folder, later returned from the pick as a
		// file URI.
		File picked = new File(app.getCacheDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(picked);
		out.write(jpeg(Color.BLUE));
		out.close();
		CameraActivity camera = openCamera();
		// a shot taken first and dropped with "camera again" (its file is named by the second)
		ShadowJpegCamera.jpeg = jpeg(Color.RED);
		click(camera, R.id.radio_takephoto);
		click(camera, R.id.camera_again);
		// Waiting more than a second gives the file that done writes a different name from the
		// dropped shot's.
		Thread.sleep(1100);
		click(camera, R.id.radio_localphoto);
		// The pick is started for a result, so the test answers it directly with RESULT_OK and the
		// file's URI.
		Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(View.VISIBLE, camera.findViewById(R.id.local_photo_again).getVisibility());
		MainActivity main = done(camera);
		// Besides the processed result, MainActivity also receives the untouched gallery URI as
		// ORIGINAL_BITMAP.
		assertEquals(Uri.fromFile(picked), main.getIntent().getParcelableExtra(Extra.ORIGINAL_BITMAP));
		assertFaceColour(main, Color.BLUE);
	}

	@Test
	public void cameraTipHidesForGoodOnceTapped() {
		CameraActivity camera = launch(CameraActivity.class, null);
		View tip = camera.findViewById(R.id.cameara_tip);
		assertEquals(View.VISIBLE, tip.getVisibility());
		tip.performClick();
		assertEquals(View.GONE, tip.getVisibility());
		// A fresh launch builds a new activity, so the tip still being gone shows that the tap was
		// stored beyond the first instance's views.
		camera = launch(CameraActivity.class, null);
		assertEquals(View.GONE, camera.findViewById(R.id.cameara_tip).getVisibility());
	}

	/**
	 * Every case below is measured against a fixed request of 320 by 470.
	 */
	private static int sampleSize(int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		return Tools.calculateInSampleSize(options, 320, 470);
	}

	@Test
	public void inSampleSizeKeepsBothSidesAtLeastTheRequest() {
		// Neither side exceeds the request, so the loop is skipped and the result is 1.
		assertEquals(1, sampleSize(300, 400));
		// The height 480 exceeds 470, but its half, 240, is already below 470, so the result stays
		// 1.
		assertEquals(1, sampleSize(640, 480));
		// The halves 320 and 470 meet the request at 1, so the size doubles to 2; there 160 falls
		// short and the loop stops.
		assertEquals(2, sampleSize(640, 940));
		// The halves 639 and 939 pass at 1; at 2 the width gives 319, below 320, so the result is
		// 2.
		assertEquals(2, sampleSize(1279, 1879));
		// The halves 640 and 940 divided by 2 give exactly 320 and 470, which still meet the
		// request, so the size reaches 4.
		assertEquals(4, sampleSize(1280, 1880));
		// The extra width changes nothing: the height stops the loop at 4, since 940 / 4 = 235 is
		// below 470.
		assertEquals(4, sampleSize(4000, 1880));
	}
}
