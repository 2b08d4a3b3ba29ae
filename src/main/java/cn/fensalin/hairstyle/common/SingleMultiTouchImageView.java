/*
 * Custom view that draws a single drawable, which the user can drag, scale and rotate through
 * MultiTouchController. The controller calls back into this view to find the image under a touch,
 * read its position and scale, and apply new values. Img holds the geometry and rejects moves that
 * would push the image almost fully off screen. Img is first placed from x/y strings scaled to the
 * screen, and setLoadAgain reloads an Img from its stored state. A touch that misses the image
 * sends message 22 to the handler from setmHandler, so that handler must be set before touches
 * arrive.
 */
package cn.fensalin.hairstyle.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import org.metalev.multitouch.controller.MultiTouchController;

public class SingleMultiTouchImageView extends View implements
		MultiTouchController.MultiTouchObjectCanvas<SingleMultiTouchImageView.Img> {

	/**
	 * Mode flags are tested bitwise. The default mode enables rotation with uniform scaling
	 * because the anisotropic bit is clear.
	 */
	private static final int UI_MODE_ROTATE = 1;
	private static final int UI_MODE_ANISOTROPIC_SCALE = 2;

	private Img mImage;
	private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(
			this);
	private int mUIMode = UI_MODE_ROTATE;
	private boolean mShowDebugInfo = true;
	private MultiTouchController.PointInfo currTouchPoint = new MultiTouchController.PointInfo();
	private Paint mLinePaintTouchPointCircle = new Paint();
	private Handler mHandler;

	public Img getmImage() {
		return mImage;
	}

	/**
	 * Releases the old image's drawable, then builds and places a new Img. x and y must be integer
	 * strings, or Integer.parseInt throws.
	 */
	public void setmImage(Drawable d, String x, String y, int statusHeight) {
		if (mImage != null) {
			mImage.unload();
		}
		mImage = new Img(d, getResources(), x, y, statusHeight);
		mImage.load(getResources());
	}

	/**
	 * Clears firstLoad so that load restores the Img's stored centre and scale instead of
	 * computing the first placement again.
	 */
	public void setLoadAgain(Img img) {
		mImage = img;
		mImage.setFirstLoad(false);
		mImage.load(getResources());
	}

	/**
	 * Draws one circle per touch point for at most two points, with radius 50 plus 80 times the
	 * pressure, and joins two points with a line.
	 */
	private void drawMultitouchDebugMarks(Canvas canvas) {
		if (currTouchPoint.isDown()) {
			float[] xs = currTouchPoint.getXs();
			float[] ys = currTouchPoint.getYs();
			float[] pressures = currTouchPoint.getPressures();
			int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
			for (int i = 0; i < numPoints; i++)
				canvas.drawCircle(xs[i], ys[i], 50 + pressures[i] * 80,
						mLinePaintTouchPointCircle);
			if (numPoints == 2)
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1],
						mLinePaintTouchPointCircle);
		}
	}

	public void init(Context context) {
		mLinePaintTouchPointCircle.setColor(Color.GREEN);
		mLinePaintTouchPointCircle.setStrokeWidth(5);
		mLinePaintTouchPointCircle.setStyle(Paint.Style.STROKE);
		mLinePaintTouchPointCircle.setAntiAlias(true);
	}

	public SingleMultiTouchImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SingleMultiTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SingleMultiTouchImageView(Context context) {
		super(context);
		init(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mImage != null) {
			mImage.draw(canvas);
		}
		if (mShowDebugInfo)
			drawMultitouchDebugMarks(canvas);
	}

	@Override
	public Img getDraggableObjectAtPoint(MultiTouchController.PointInfo touchPoint) {
		float x = touchPoint.getX(), y = touchPoint.getY();
		if (mImage != null && mImage.containsPoint(x, y)) {
			return mImage;
		} else {
			if (mImage == null || !mImage.containsPoint(x, y)) {
				// touch outside the image
				mHandler.sendEmptyMessage(22);
			}
			return null;
		}
	}

	@Override
	public void getPositionAndScale(Img obj,
			MultiTouchController.PositionAndScale objPosAndScaleOut) {
		objPosAndScaleOut.set(obj.getCenterX(), obj.getCenterY(),
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
				(obj.getScaleX() + obj.getScaleY()) / 2,
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, obj.getScaleX(),
				obj.getScaleY(), (mUIMode & UI_MODE_ROTATE) != 0,
				obj.getAngle());
	}

	@Override
	public boolean setPositionAndScale(Img img,
			MultiTouchController.PositionAndScale newImgPosAndScale,
			MultiTouchController.PointInfo touchPoint) {
		// Records the touch for the debug marks. The view is invalidated only when Img accepts the
		// new position, so a rejected move leaves the picture unchanged.
		currTouchPoint.set(touchPoint);
		boolean ok = img.setPos(newImgPosAndScale);
		if (ok)
			invalidate();
		return ok;
	}

	@Override
	public void selectObject(Img obj, MultiTouchController.PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches go to the controller, which drives the callbacks above.
		return multiTouchController.onTouchEvent(event);
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * Holds the centre, scale, rotation angle in radians, and the bounding box derived from them.
	 */
	public final class Img {
		boolean firstLoad;
		private int width, height, displayWidth, displayHeight;
		private float centerX, centerY, scaleX, scaleY, angle, minX, maxX,
				minY, maxY;
		private Drawable drawable;

		private float mDensity;
		private int mStatusBarHeight;
		private int drawableX;
		private int drawableY;
		/**
		 * Reference size that drawableX and drawableY are measured against; load scales by display
		 * size over these values.
		 */
		public final static int DEFAULT_MODEL_WIDTH = 409;
		public final static int DEFAULT_MODEL_HEIGHT = 497;
		/**
		 * Pixels of the image that must stay inside each screen edge; see setPos.
		 */
		private static final float SCREEN_MARGIN = 100;

		public boolean isFirstLoad() {
			return firstLoad;
		}

		public void setFirstLoad(boolean firstLoad) {
			this.firstLoad = firstLoad;
		}

		public Img(Drawable d, Resources res, String x, String y,
				int statusBarHeight) {
			// The image has no position until load is called; width and height come from the
			// drawable's intrinsic size.
			drawable = d;
			firstLoad = true;
			drawableX = Integer.parseInt(x);
			drawableY = Integer.parseInt(y);
			mStatusBarHeight = statusBarHeight;
			getMetrics(res);
			width = drawable.getIntrinsicWidth();
			height = drawable.getIntrinsicHeight();
		}

		private void getMetrics(Resources res) {
			DisplayMetrics metrics = res.getDisplayMetrics();

			// displayWidth becomes the longer side in landscape and the shorter side in portrait,
			// and displayHeight the other side.
			if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				displayWidth = Math.max(metrics.widthPixels,
						metrics.heightPixels);
			} else {
				displayWidth = Math.min(metrics.widthPixels,
						metrics.heightPixels);
			}
			if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				displayHeight = Math.min(metrics.widthPixels,
						metrics.heightPixels);
			} else {
				displayHeight = Math.max(metrics.widthPixels,
						metrics.heightPixels);
			}
			mDensity = metrics.density;
		}

		public void load(Resources res) {
			getMetrics(res);
			float scaleTimesOnX = (float) displayWidth / DEFAULT_MODEL_WIDTH;
			float scaleTimesOnY = (float) displayHeight / DEFAULT_MODEL_HEIGHT;
			float setScalex;
			float setScaley;
			float setCenterX;
			float setCenterY;
			// On first load the scale is display height over 497, replaced by a fixed 3.4 above
			// density 1.5 or 0.75 below 1.2, each with fixed offsets. Example: a 480x800 portrait
			// screen at density 1.5 gives X factor 1.17 and Y factor 1.61, so a drawable at x 100
			// that is 200 wide gets centre x 117 + 161 = 278.
			if (firstLoad) {
				Log.e("scaletimes x an y are ", scaleTimesOnX + ","
						+ scaleTimesOnY);
				Log.e("statusbar height are ", mStatusBarHeight + "");
				Log.e("drawable x and y are ", drawableX + "," + drawableY);
				Log.e("drawable width and height are ", width + "," + height);
				Log.e("density is ", mDensity + "");
				Log.e("display width and height", displayWidth + ","
						+ displayHeight);

				setScalex = setScaley = scaleTimesOnY;
				int xOff = 0;
				int yOff = 0;
				if (mDensity > 1.5) {
					setScalex = setScaley = 3.4f;
					xOff = 48;
					yOff = 30;
				} else if (mDensity < 1.2) {
					setScalex = setScaley = 0.75f;
					xOff = -15;
					yOff = -32;
				}
				setCenterX = (drawableX * scaleTimesOnX + width * scaleTimesOnY / 2)
						+ xOff;
				// y is reduced by the status bar height before scaling.
				setCenterY = ((drawableY - mStatusBarHeight) * scaleTimesOnY + height
						* scaleTimesOnY / 2) + yOff;
				firstLoad = false;
			} else {
				// get last state
				setCenterX = centerX;
				setCenterY = centerY;
				setScalex = scaleX;
				setScaley = scaleY;
			}
			// If setPos rejects the placement, the fields keep their previous values.
			setPos(setCenterX, setCenterY, setScalex, setScaley, angle);
			invalidate();
		}

		/**
		 * Drops the drawable reference; draw must not run on an unloaded Img.
		 */
		public void unload() {
			drawable = null;
		}

		public boolean setPos(MultiTouchController.PositionAndScale newImgPosAndScale) {
			// Uses per-axis scales only in anisotropic mode, and otherwise the single uniform
			// scale for both axes.
			return setPos(newImgPosAndScale.getXOff(),
					newImgPosAndScale.getYOff(),
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale
							.getScaleX() : newImgPosAndScale.getScale(),
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale
							.getScaleY() : newImgPosAndScale.getScale(),
					newImgPosAndScale.getAngle());
		}

		private boolean setPos(float centerX, float centerY, float scaleX,
				float scaleY, float angle) {
			final float ws = (width / 2) * scaleX, hs = (height / 2) * scaleY;
			float newMinX = centerX - ws, newMinY = centerY - hs, newMaxX = centerX
					+ ws, newMaxY = centerY + hs;
			// Accepts a state only if at least SCREEN_MARGIN pixels of the box stay inside each
			// edge. On a 480-wide display, for example, the left edge must be at most 380 and the
			// right edge at least 100.
			if (!(newMinX > displayWidth - SCREEN_MARGIN
					|| newMaxX < SCREEN_MARGIN
					|| newMinY > displayHeight - SCREEN_MARGIN || newMaxY < SCREEN_MARGIN)) {
				this.centerX = centerX;
				this.centerY = centerY;
				this.scaleX = scaleX;
				this.scaleY = scaleY;
				this.angle = angle;
				this.minX = newMinX;
				this.minY = newMinY;
				this.maxX = newMaxX;
				this.maxY = newMaxY;
				return true;
			} else
				return false;
		}

		public boolean containsPoint(float scrnX, float scrnY) {
			// Ignores rotation and tests only the axis-aligned min/max box.
			return !(scrnX < minX || scrnX > maxX || scrnY < minY || scrnY > maxY);
		}

		public void draw(Canvas canvas) {
			// Rotates the canvas about the box centre, converting radians to degrees. save and
			// restore keep the rotation from affecting later drawing.
			canvas.save();
			float dx = (maxX + minX) / 2, dy = (maxY + minY) / 2;
			drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);
			canvas.translate(dx, dy);
			canvas.rotate(angle * 180.0f / (float) Math.PI);
			canvas.translate(-dx, -dy);
			try {
				drawable.draw(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
			canvas.restore();
		}

		public Drawable getDrawable() {
			return drawable;
		}

		public void setDrawable(Drawable drawable) {
			this.drawable = drawable;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public float getCenterX() {
			return centerX;
		}

		public float getCenterY() {
			return centerY;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}

		public float getMinX() {
			return minX;
		}

		public float getMaxX() {
			return maxX;
		}

		public float getMinY() {
			return minY;
		}

		public float getMaxY() {
			return maxY;
		}
	}
}
