// Stand-in for the metalev MultiTouchController: one finger drags the touched object, two fingers
// scale it by the change of their distance and rotate it by the change of their angle.
package org.metalev.multitouch.controller;

import android.view.MotionEvent;

public class MultiTouchController<T> {

	public interface MultiTouchObjectCanvas<T> {
		/** null when there is nothing to drag at the point. */
		T getDraggableObjectAtPoint(PointInfo touchPoint);

		void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale,
				PointInfo touchPoint);

		/** obj is null when the gesture ends. */
		void selectObject(T obj, PointInfo touchPoint);
	}

	private final MultiTouchObjectCanvas<T> objectCanvas;
	private final PointInfo currPt = new PointInfo();
	private final PointInfo startPt = new PointInfo();
	private final PositionAndScale startPos = new PositionAndScale();
	private final PositionAndScale newPos = new PositionAndScale();
	private T selected;

	public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
		this.objectCanvas = objectCanvas;
	}

	/** Always consumes the event; without an object under the first finger nothing moves. */
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			currPt.set(event, -1, true);
			selected = objectCanvas.getDraggableObjectAtPoint(currPt);
			objectCanvas.selectObject(selected, currPt);
			if (selected != null)
				startGesture();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// the set of fingers changed: measure further moves from here
			currPt.set(event, action == MotionEvent.ACTION_POINTER_UP ? event
					.getActionIndex() : -1, true);
			if (selected != null)
				startGesture();
			break;
		case MotionEvent.ACTION_MOVE:
			currPt.set(event, -1, true);
			if (selected != null)
				move();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			currPt.set(event, -1, false);
			selected = null;
			objectCanvas.selectObject(null, currPt);
			break;
		default:
			break;
		}
		return true;
	}

	private void startGesture() {
		startPt.set(currPt);
		objectCanvas.getPositionAndScale(selected, startPos);
	}

	private void move() {
		float xOff = startPos.xOff + currPt.getX() - startPt.getX();
		float yOff = startPos.yOff + currPt.getY() - startPt.getY();
		float scale = startPos.scale, scaleX = startPos.scaleX, scaleY = startPos.scaleY;
		float angle = startPos.angle;
		if (currPt.numPoints >= 2 && startPt.numPoints >= 2) {
			float dx0 = startPt.xs[1] - startPt.xs[0], dy0 = startPt.ys[1] - startPt.ys[0];
			float dx = currPt.xs[1] - currPt.xs[0], dy = currPt.ys[1] - currPt.ys[0];
			float dist0 = (float) Math.sqrt(dx0 * dx0 + dy0 * dy0);
			if (startPos.updateScale && dist0 > 0)
				scale = startPos.scale * (float) Math.sqrt(dx * dx + dy * dy) / dist0;
			if (startPos.updateScaleXY) {
				if (dx0 != 0)
					scaleX = startPos.scaleX * Math.abs(dx / dx0);
				if (dy0 != 0)
					scaleY = startPos.scaleY * Math.abs(dy / dy0);
			}
			if (startPos.updateAngle)
				angle = startPos.angle
						+ (float) (Math.atan2(dy, dx) - Math.atan2(dy0, dx0));
		}
		newPos.set(xOff, yOff, startPos.updateScale, scale,
				startPos.updateScaleXY, scaleX, scaleY, startPos.updateAngle,
				angle);
		objectCanvas.setPositionAndScale(selected, newPos, currPt);
	}

	/** The touch points of one event; x and y are the first point, or the middle of the first two. */
	public static class PointInfo {
		private int numPoints;
		private float[] xs = new float[0], ys = new float[0],
				pressures = new float[0];
		private float x, y;
		private boolean isDown;

		/** Copies the points of event, leaving out the pointer at index skip (-1: none). */
		void set(MotionEvent event, int skip, boolean down) {
			int count = event.getPointerCount() - (skip >= 0 ? 1 : 0);
			xs = new float[count];
			ys = new float[count];
			pressures = new float[count];
			for (int i = 0, j = 0; i < event.getPointerCount(); i++) {
				if (i == skip)
					continue;
				xs[j] = event.getX(i);
				ys[j] = event.getY(i);
				pressures[j] = event.getPressure(i);
				j++;
			}
			numPoints = count;
			isDown = down;
			if (count >= 2) {
				x = (xs[0] + xs[1]) / 2;
				y = (ys[0] + ys[1]) / 2;
			} else if (count == 1) {
				x = xs[0];
				y = ys[0];
			}
		}

		public void set(PointInfo other) {
			numPoints = other.numPoints;
			xs = other.xs.clone();
			ys = other.ys.clone();
			pressures = other.pressures.clone();
			x = other.x;
			y = other.y;
			isDown = other.isDown;
		}

		public boolean isDown() {
			return isDown;
		}

		public int getNumTouchPoints() {
			return numPoints;
		}

		public float[] getXs() {
			return xs;
		}

		public float[] getYs() {
			return ys;
		}

		public float[] getPressures() {
			return pressures;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}
	}

	/** Centre (xOff, yOff), scale and angle (radians) of an object; the flags say which may change. */
	public static class PositionAndScale {
		private float xOff, yOff, scale = 1, scaleX = 1, scaleY = 1, angle;
		private boolean updateScale, updateScaleXY, updateAngle;

		public void set(float xOff, float yOff, boolean updateScale,
				float scale, boolean updateScaleXY, float scaleX, float scaleY,
				boolean updateAngle, float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}

		public float getXOff() {
			return xOff;
		}

		public float getYOff() {
			return yOff;
		}

		public float getScale() {
			return scale;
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
	}
}
