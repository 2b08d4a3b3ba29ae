/*
 * Lets the user take a photo with CameraPreview or pick one from the gallery, then shows it in a
 * multi-touch image view under a mask inside resultContainer. Two button panels take turns:
 * mRadioGroup (cancel, shoot, pick) before there is a photo, and doneRadioGroup (done, again,
 * cancel) after one; tootleHiddenMenu switches to the second and "camera again" switches back.
 * Camera shots arrive in onCameraStopped and gallery picks in onActivityResult; both set
 * originalUri. Done captures the container's drawing cache, saves it through insertImage under
 * mPath, and starts MainActivity with the result and original URIs.
 */
package cn.fensalin.hairstyle.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.fensalin.hairstyle.camera.CameraPreview;
import cn.fensalin.hairstyle.common.CameraMultiTouchImageView;
import cn.fensalin.hairstyle.common.Tools;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CameraActivity extends Activity implements CameraPreview.OnCameraStatusListener, View.OnClickListener {

	/**
	 * Set in onCreate to the image loader's cache directory with a trailing separator, because
	 * insertImage joins directory and filename by plain concatenation.
	 */
	public static String mPath;

	// 从本地获取图片.
	public static final int GET_PICTURE_FROM_LOCAL = 10;

	// result codes.
	public static final int RESULT_OK_FROM_COLLECTION = 1;

	/**
	 * Its drawing cache, which holds the photo, the mask and the hair image together, becomes the
	 * saved result when Done is pressed.
	 */
	private FrameLayout resultContainer;

	/**
	 * Media store URI that saved images are registered under.
	 */
	public static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	/**
	 * 相机预览SurfaceView.
	 */
	private CameraPreview mCameraPreview;

	/**
	 * 切换前后置摄像头按钮.
	 */
	private ImageButton switchCameraBtn;

	/**
	 * 头像预览区域view.
	 */
	private ImageView previewImage;

	/**
	 * 拍照按钮.
	 */
	private Button takePhotoBtn;

	private Button localPhotoBtn;

	private Button cancleBtn;

	/**
	 * 底部按钮容器
	 */
	private LinearLayout mRadioGroup;

	private Button doneBtn;
	private Button doneCancle;

	private LinearLayout doneRadioGroup;

	private Button cameraAgainBtn;
	private Button localPhotoAgainBtn;

	/**
	 * 多点触控图片View.
	 */
	private CameraMultiTouchImageView hairImage;

	/**
	 * 是否是后置摄像头.
	 */
	private boolean isBackCamera = true;

	// 选取本地照片返回的Uri.
	private Uri originalUri;

	/**
	 * The mask overlay. It is shown once a photo is present and is switched to the done drawable
	 * just before the result is captured.
	 */
	private ImageView zhezhaoIV;

	private ImageView cameraTipView;

	private ImageView otherBackground;

	@Override
	protected void onPause() {
		super.onPause();
		// The camera is released every time the activity leaves the foreground.
		mCameraPreview.stopPreviewAndFreeCamera();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.camera);
		otherBackground = (ImageView) findViewById(R.id.otherBackground);

		mPath = StorageUtils.getCacheDirectory(this).getAbsolutePath() + File.separator;

		cameraTipView = (ImageView) findViewById(R.id.cameara_tip);

		// The preferences are private to this activity. Once the tip is tapped, the CAMERA_TIP
		// flag keeps it hidden on later launches.
		final SharedPreferences pre = this.getPreferences(MODE_PRIVATE);
		if (!pre.getBoolean(Extra.CAMERA_TIP, false)) {
			cameraTipView.setVisibility(View.VISIBLE);
			cameraTipView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cameraTipView.setVisibility(View.GONE);
					SharedPreferences.Editor editor = pre.edit();
					editor.putBoolean(Extra.CAMERA_TIP, true);
					editor.commit();
				}
			});
		}
		resultContainer = (FrameLayout) findViewById(R.id.cameraContainer);
		mCameraPreview = (CameraPreview) findViewById(R.id.cameraPreview);
		switchCameraBtn = (ImageButton) findViewById(R.id.switchCamera);
		switchCameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between the back and front camera, and returns to the shooting panel in
				// case a photo was on screen.
				isBackCamera = !isBackCamera;
				mCameraPreview.safeCameraOpen(isBackCamera);
				mRadioGroup.setVisibility(View.VISIBLE);
				doneRadioGroup.setVisibility(View.GONE);
			}
		});

		zhezhaoIV = (ImageView) findViewById(R.id.zhezhao_iv);
		hairImage = (CameraMultiTouchImageView) findViewById(R.id.hair_iv);
		previewImage = (ImageView) findViewById(R.id.preview_area);
		mCameraPreview.setOnCameraStatusListener(this);

		mRadioGroup = (LinearLayout) findViewById(R.id.radioGroup);
		cancleBtn = (Button) mRadioGroup.findViewById(R.id.radio_cancle);
		takePhotoBtn = (Button) mRadioGroup.findViewById(R.id.radio_takephoto);
		localPhotoBtn = (Button) mRadioGroup.findViewById(R.id.radio_localphoto);

		doneRadioGroup = (LinearLayout) findViewById(R.id.donePanel);
		cameraAgainBtn = (Button) doneRadioGroup.findViewById(R.id.camera_again);
		localPhotoAgainBtn = (Button) doneRadioGroup.findViewById(R.id.local_photo_again);
		doneBtn = (Button) doneRadioGroup.findViewById(R.id.done);
		doneCancle = (Button) doneRadioGroup.findViewById(R.id.done_cancle);
		cancleBtn.setOnClickListener(this);
		takePhotoBtn.setOnClickListener(this);
		localPhotoBtn.setOnClickListener(this);
		cameraAgainBtn.setOnClickListener(this);
		localPhotoAgainBtn.setOnClickListener(this);
		doneBtn.setOnClickListener(this);
		doneCancle.setOnClickListener(this);
	}

	long orginalBitmapTaken;

	/**
	 * Saves the image to the given file and registers it in the media store.
	 * 
	 * @param cr
	 *            The content resolver.
	 * @param title
	 *            The name of the image.
	 * @param dateTaken
	 *            The time the image was taken.
	 * @param directory
	 *            The saved directory.
	 * @param filename
	 *            The saved file name.
	 * @param source
	 *            The bitmap to save. Note that it will call compress(JPEG,
	 *            100) to the given bitmap
	 * @param jpegData
	 *            The JPEG bytes written when source is null.
	 * @return The URI to the inserted image, or null if there is any error.
	 */
	private Uri insertImage(final ContentResolver cr, final String title, final long dateTaken,
			final String directory, final String filename, final Bitmap source, final byte[] jpegData) {

		// Stored in the media store's DATA column, so it must match where the file is actually
		// written.
		String filePath = directory + filename;

		OutputStream outputStream = null;
		try {
			File dir = new File(directory);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(directory, filename);
			// The file is written only when createNewFile actually creates it. Names are built per
			// second, so an existing file with the same name is left untouched, but its path is
			// still registered below.
			if (file.createNewFile()) {
				outputStream = new FileOutputStream(file);
				// When a bitmap is given, it is compressed at JPEG quality 100 and jpegData is
				// ignored.
				if (source != null) {
					source.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				} else {
					outputStream.write(jpegData);
				}
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (outputStream != null) {
				// Errors while closing are swallowed, so a failed close still leads on to
				// registering the image.
				try {
					outputStream.close();
				} catch (Throwable t) {
				}
			}
		}
		ContentValues values = new ContentValues(7);
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATA, filePath);
		return cr.insert(IMAGE_URI, values);
	}

	@Override
	public void onCameraStopped(byte[] data) {
		mCameraPreview.setVisibility(View.GONE);
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bmpFactoryOptions);

		Display currentDisplay = getWindowManager().getDefaultDisplay();
		int dw = currentDisplay.getWidth();
		int dh = currentDisplay.getHeight();

		// The sample size is worked out by Tools from the image bounds and the screen width and
		// height.
		bmpFactoryOptions.inSampleSize = Tools.calculateInSampleSize(bmpFactoryOptions, dw, dh);

		bmpFactoryOptions.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, bmpFactoryOptions);

		long dateTaken = System.currentTimeMillis();
		// The same time-based name is used as both the title and the display name of the media
		// store entry.
		String filename = DateFormat.format("yyyy-MM-dd kk.mm.ss", dateTaken).toString() + ".jpg";
		// The downsampled bitmap, not the raw bytes, is saved as the original, and its URI is
		// later passed to MainActivity.
		originalUri = insertImage(getContentResolver(), filename, dateTaken, mPath, filename, bitmap, data);

		Matrix matrix = new Matrix();

		// The back camera turns by the display orientation that CameraPreview reports for the
		// current camera. The front camera uses a fixed 270 degrees.
		if (isBackCamera) {
			matrix.setRotate(CameraPreview.getCameraDisplayOrientation(this, mCameraPreview.getCurrentCameraID(),
					mCameraPreview.getmCamera()));
		} else {
			matrix.setRotate(270);
		}

		// Builds a rotated copy of the decoded bitmap, with filtering on. This copy is what goes
		// into the hair image view; the saved original keeps the unrotated bitmap.
		Bitmap resultBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		zhezhaoIV.setVisibility(View.VISIBLE);
		previewImage.setVisibility(View.GONE);
		otherBackground.setVisibility(View.VISIBLE);

		hairImage.setVisibility(View.VISIBLE);
		BitmapDrawable bd = new BitmapDrawable(resultBmp);
		hairImage.setmImage(bd);
		switchCameraBtn.setVisibility(View.INVISIBLE);

		// switch to the action frame.
		tootleHiddenMenu(true);
	}

	/**
	 * Brings back the live preview and hides the captured photo. The button panels are not
	 * switched here; the camera_again case does that.
	 */
	public void reTakeShoot() {
		switchCameraBtn.setVisibility(View.VISIBLE);
		zhezhaoIV.setVisibility(View.INVISIBLE);
		// take shot again allow it transparent to see the preview.
		mCameraPreview.setVisibility(View.VISIBLE);
		mCameraPreview.startPreview(isBackCamera);
		previewImage.setVisibility(View.VISIBLE);
		hairImage.setVisibility(View.INVISIBLE);
	}

	/**
	 * true is for the camera path and shows "camera again"; false is for a gallery pick and shows
	 * "local photo again". Both hide the shooting panel.
	 */
	public void tootleHiddenMenu(boolean cameraOrLocal) {
		if (cameraOrLocal) {
			doneRadioGroup.findViewById(R.id.local_photo_again).setVisibility(View.GONE);
			doneRadioGroup.findViewById(R.id.camera_again).setVisibility(View.VISIBLE);
		} else {
			doneRadioGroup.findViewById(R.id.local_photo_again).setVisibility(View.VISIBLE);
			doneRadioGroup.findViewById(R.id.camera_again).setVisibility(View.GONE);
		}
		mRadioGroup.setVisibility(View.GONE);
		doneRadioGroup.setVisibility(View.VISIBLE);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// 照片原数据
		if (requestCode == GET_PICTURE_FROM_LOCAL && resultCode == RESULT_OK) {
			// The camera is freed while a gallery image is on screen. It comes back through the
			// switch button or reTakeShoot.
			mCameraPreview.stopPreviewAndFreeCamera();
			mCameraPreview.setVisibility(View.INVISIBLE);
			previewImage.setVisibility(View.GONE);
			originalUri = data.getData();
			Display currentDisplay = getWindowManager().getDefaultDisplay();
			int dw = currentDisplay.getWidth();
			int dh = currentDisplay.getHeight();

			try {
				BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
				bmpFactoryOptions.inJustDecodeBounds = true;
				InputStream is = getContentResolver().openInputStream(originalUri);
				BitmapFactory.decodeStream(is, null, bmpFactoryOptions);
				is.close();
				// The sample size is the larger ratio, used only when both ratios exceed 1.
				// Example: a 1600x2400 image on a 720x1280 screen gives heightRatio ceil(1.875)=2
				// and widthRatio ceil(2.22)=3, so inSampleSize is 3. Otherwise the image is
				// decoded at full size.
				int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight / (float) dh);
				int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (float) dw);

				if (heightRatio > 1 && widthRatio > 1) {
					if (heightRatio > widthRatio) {
						bmpFactoryOptions.inSampleSize = heightRatio;
					} else {
						bmpFactoryOptions.inSampleSize = widthRatio;
					}
				}

				// The stream is opened again because the bounds pass already used up the first
				// one.
				bmpFactoryOptions.inJustDecodeBounds = false;
				is = getContentResolver().openInputStream(originalUri);
				Bitmap bmp = BitmapFactory.decodeStream(is, null, bmpFactoryOptions);
				is.close();

				zhezhaoIV.setVisibility(View.VISIBLE);
				hairImage.setVisibility(View.VISIBLE);

				BitmapDrawable bd = new BitmapDrawable(bmp);
				hairImage.setmImage(bd);
				switchCameraBtn.setVisibility(View.INVISIBLE);

				tootleHiddenMenu(false);
			} catch (IOException e) {
				// The photo can't be read: back to the camera, as "camera again" does.
				onClick(cameraAgainBtn);
			}

		}

	}

	@Override
	public void onClick(View v) {
		// Handles the buttons of both panels; the ids decide which step runs.
		switch (v.getId()) {
		case R.id.done:
			previewImage.setVisibility(View.GONE);
			zhezhaoIV.setImageResource(R.drawable.zhezhao_done);
			// The done mask is set before the cache is taken, so it appears in the captured
			// bitmap.
			resultContainer.setDrawingCacheEnabled(true);
			Bitmap resultBmp = resultContainer.getDrawingCache();

			Intent intent = new Intent(this, MainActivity.class);

			long dateTaken = System.currentTimeMillis();
			intent.putExtra(Extra.RESULT_BMP_TAKEN_TIME, dateTaken);
			String filename = DateFormat.format("yyyy-MM-dd kk.mm.ss", dateTaken).toString() + ".jpg";
			// A non-null bitmap is passed, so insertImage compresses it; the bytes from Tools are
			// not written.
			Uri resultUri = insertImage(getContentResolver(), filename, dateTaken, mPath, filename, resultBmp,
					Tools.bitmap2Bytes(resultBmp));

			// CLEAR_TOP returns to an existing MainActivity and removes the activities above it,
			// this one included.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(Extra.ADJUST_FACE, true);
			intent.putExtra(Extra.RESULT_BITMAP, resultUri);
			intent.putExtra(Extra.ORIGINAL_BITMAP, originalUri);

			startActivity(intent);
			break;

		case R.id.radio_cancle:
		case R.id.done_cancle:
			finish();
			break;
		case R.id.radio_takephoto:
			// The shot is delivered to onCameraStopped, the listener registered in onCreate.
			mCameraPreview.takePicture();
			break;

		case R.id.radio_localphoto:
		case R.id.local_photo_again:
			// The chosen image comes back in onActivityResult under the GET_PICTURE_FROM_LOCAL
			// request code.
			Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(choosePictureIntent, GET_PICTURE_FROM_LOCAL);
			break;

		case R.id.camera_again:
			reTakeShoot();
			// reTakeShoot leaves the panels as they are, so the shooting panel is brought back
			// here.
			mRadioGroup.setVisibility(View.VISIBLE);
			doneRadioGroup.setVisibility(View.GONE);
			break;
		}
	}

}
