package cn.fensalin.hairstyle.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 相机预览: shows the preview of the back or front camera and takes the photo. The camera last
 * chosen (at first the back one) starts when the surface is created; the JPEG bytes of a shot go to
 * the OnCameraStatusListener.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	public interface OnCameraStatusListener {
		void onCameraStopped(byte[] data);
	}

	private SurfaceHolder mHolder;
	private Camera mCamera;
	private int mCurrentCameraID;
	private boolean mBack = true;
	private OnCameraStatusListener listener;

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHolder = getHolder();
		mHolder.addCallback(this);
	}

	public void setOnCameraStatusListener(OnCameraStatusListener listener) {
		this.listener = listener;
	}

	/**
	 * Frees the open camera, then opens the first camera facing the asked way and starts its
	 * preview. Without such a camera, or when it cannot be opened, no camera stays open.
	 */
	public void safeCameraOpen(boolean back) {
		stopPreviewAndFreeCamera();
		mBack = back;
		int facing = back ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				try {
					mCamera = Camera.open(i);
				} catch (RuntimeException e) {
					// in use by another app
					e.printStackTrace();
					return;
				}
				mCurrentCameraID = i;
				startCameraPreview();
				return;
			}
		}
	}

	/**
	 * Starts the preview again, opening the camera first if it was freed.
	 */
	public void startPreview(boolean back) {
		if (mCamera == null) {
			safeCameraOpen(back);
		} else {
			startCameraPreview();
		}
	}

	private void startCameraPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.setDisplayOrientation(getCameraDisplayOrientation((Activity) getContext(), mCurrentCameraID, mCamera));
		mCamera.startPreview();
	}

	/**
	 * Takes a JPEG photo; the preview stops and the listener gets the bytes.
	 */
	public void takePicture() {
		if (mCamera == null) {
			return;
		}
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				if (listener != null) {
					listener.onCameraStopped(data);
				}
			}
		});
	}

	public void stopPreviewAndFreeCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public int getCurrentCameraID() {
		return mCurrentCameraID;
	}

	public Camera getmCamera() {
		return mCamera;
	}

	/**
	 * Clockwise degrees that turn the camera image upright on the current display. A front camera
	 * is mirrored, so its angle is counted the other way.
	 */
	public static int getCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		safeCameraOpen(mBack);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopPreviewAndFreeCamera();
	}
}
