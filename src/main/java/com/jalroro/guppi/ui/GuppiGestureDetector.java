/*
 * Turns touch events from one view into calls on the Guppi activity. Those calls are down, move,
 * up, swipe, pinch and long press. A mode field tracks whether one finger is dragging or two
 * fingers are zooming. The start point, the current distance and the starting distance are kept
 * across events, so the pinch ratio can be worked out when a finger lifts. Every event is also
 * passed to a GestureDetector, which reports long presses through onLongPress.
 */
package com.jalroro.guppi.ui;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jalroro.guppi.Guppi;

public class GuppiGestureDetector extends GestureDetector.SimpleOnGestureListener implements
        View.OnTouchListener {

	public interface GuppiTouchListener {
		void onTouchDownEvent(float x, float y);
		void onTouchUpEvent(float x, float y);
	}

	// Gesture 
	private GuppiGestureDetector self = this;
	private Guppi guppi = null;


	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final int POINTER_DRAG = 3;
	private int id = 0;
	private float downX = 0, downY = 0;
	private float x = 0;
	private float y = 0;
	private int mode = NONE;
	private PointF start = new PointF();
	private double div = 0, dist = 0, oldDist = 1;
	private GestureDetector gestureDetector = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param id
	 */
	public GuppiGestureDetector(Guppi context, int id) {
		guppi = context;
		this.id = id;
		gestureDetector = new GestureDetector(context, self);
	}

	/**
	 * GestureDetector get accessor
	 * 
	 * @return
	 */
	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}

	public void onLongPress(MotionEvent e) { 
		guppi.longPress(Guppi.GUPPI_UI_TOUCH_LONGPRESS);
	}

	public boolean onTouch(View v, MotionEvent e) {
		// Events from any other view are ignored but still consumed.
		if (v.getId() == id) {
			int action = e.getActionMasked();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				start.set(e.getX(), e.getY());
				mode = DRAG;
				guppi.isPushedJumpButton = true;
				x = downX = e.getX();
				y = downY = e.getY();

				guppi.onTouchDownEvent(x, y);
				guppi.touch(Guppi.GUPPI_UI_TOUCH_DOWN, x, y);
				break;
			case MotionEvent.ACTION_UP:
				mode = NONE;
				x = e.getX();
				y = e.getY();
				guppi.onTouchUpEvent(x, y);
				// 100px 이상 이동했으면 스와이프로 처리
				if (Math.abs(x - downX) > 100.0F
						|| Math.abs(y - downY) > 100.0F) {
					guppi.swipe(Guppi.GUPPI_UI_TOUCH_SWIPE, x - downX, y	- downY);
				}
				guppi.isPushedJumpButton = false;
				guppi.touch(Guppi.GUPPI_UI_TOUCH_UP, x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				guppi.isPushedJumpButton = true;
				x = e.getX();
				y = e.getY();
				guppi.onTouchMoveEvent(x, y);
				guppi.touch(Guppi.GUPPI_UI_TOUCH_MOVE, x, y);
				if (mode == DRAG || mode == POINTER_DRAG) {
					start.x = e.getX();
					start.y = e.getY();
				} else if (mode == ZOOM) {
					// Each pass overwrites dist, so the value kept is the distance from pointer 0
					// to the last pointer.
					for (int i = 0; i < e.getPointerCount(); i++) {
						int pointerId = e.getPointerId(i);
						int xx = (int) (e.getX(0) - e.getX(i));
						int yy = (int) (e.getY(0) - e.getY(i));
						dist = Math.sqrt(xx * xx + yy * yy);
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (mode == DRAG) {
					mode = ZOOM;
					// Starting distance from the first finger's last position to the second
					// finger.
					oldDist = Math.sqrt((start.x - e.getX(1))
							* (start.x - e.getX(1)) + (start.y - e.getY(1))
							* (start.y - e.getY(1)));
				} else if (mode == POINTER_DRAG) {
					start.set(e.getX(1), e.getY(1));
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				// The ratio is clamped to 0.7..2, and pinch fires only at a limit: dist 50 over
				// oldDist 100 gives 0.5, clamped to 0.7, so it fires; a ratio of 1.2 does not.
				div = dist / oldDist;
				if (div < 0.7) {
					div = 0.7;
				} else if (div > 2) {
					div = 2;
				}
				if (div == 0.7 || div == 2) {
					guppi.pinch(Guppi.GUPPI_UI_TOUCH_PINCH);
				}
				break;

			default:
				break;
			}

			// Must see every event, or onLongPress is never called.
			if (gestureDetector.onTouchEvent(e)) {
			
			}
		}
		// Returning true keeps the rest of each gesture coming to this listener.
		return true;
	}

}
