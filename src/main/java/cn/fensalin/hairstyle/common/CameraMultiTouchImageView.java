package cn.fensalin.hairstyle.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.metalev.multitouch.controller.MultiTouchController;

/**
 * Shows the photo under the mask. It starts fitted and centred in the view; the user drags,
 * scales and rotates it with the fingers through MultiTouchController.
 */
public class CameraMultiTouchImageView extends View implements
		MultiTouchController.MultiTouchObjectCanvas<CameraMultiTouchImageView.Img> {

	private Img mImage;
	private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);

	public CameraMultiTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmImage(Drawable d) {
		mImage = new Img(d);
		if (getWidth() > 0 && getHeight() > 0) {
			mImage.fitCenter(getWidth(), getHeight());
		}
		invalidate();
	}

	/**
	 * A photo set before the first layout is fitted once the view has its size.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mImage != null) {
			mImage.fitCenter(w, h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mImage != null) {
			mImage.draw(canvas);
		}
	}

	/**
	 * A touch anywhere in the view moves the photo.
	 */
	@Override
	public Img getDraggableObjectAtPoint(MultiTouchController.PointInfo touchPoint) {
		return mImage;
	}

	@Override
	public void getPositionAndScale(Img obj, MultiTouchController.PositionAndScale objPosAndScaleOut) {
		objPosAndScaleOut.set(obj.centerX, obj.centerY, true, obj.scale, false, obj.scale, obj.scale, true,
				obj.angle);
	}

	@Override
	public boolean setPositionAndScale(Img img, MultiTouchController.PositionAndScale newImgPosAndScale,
			MultiTouchController.PointInfo touchPoint) {
		img.centerX = newImgPosAndScale.getXOff();
		img.centerY = newImgPosAndScale.getYOff();
		img.scale = newImgPosAndScale.getScale();
		img.angle = newImgPosAndScale.getAngle();
		invalidate();
		return true;
	}

	@Override
	public void selectObject(Img obj, MultiTouchController.PointInfo touchPoint) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return multiTouchController.onTouchEvent(event);
	}

	/**
	 * The photo and where it is: centre in view pixels, uniform scale of the intrinsic size, and
	 * angle in radians.
	 */
	public static final class Img {
		private Drawable drawable;
		private float centerX, centerY, scale = 1, angle;

		Img(Drawable d) {
			drawable = d;
		}

		void fitCenter(int viewWidth, int viewHeight) {
			centerX = viewWidth / 2f;
			centerY = viewHeight / 2f;
			scale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(),
					(float) viewHeight / drawable.getIntrinsicHeight());
			angle = 0;
		}

		void draw(Canvas canvas) {
			float halfW = drawable.getIntrinsicWidth() * scale / 2;
			float halfH = drawable.getIntrinsicHeight() * scale / 2;
			canvas.save();
			canvas.translate(centerX, centerY);
			canvas.rotate((float) Math.toDegrees(angle));
			drawable.setBounds((int) -halfW, (int) -halfH, (int) halfW, (int) halfH);
			drawable.draw(canvas);
			canvas.restore();
		}
	}
}
