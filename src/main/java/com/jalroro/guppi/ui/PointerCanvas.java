/*
 * Shows a touch-ring marker on a transparent surface layered above the window. setDraw stores the
 * point and redraws at once by locking the surface canvas, which runs onDraw to clear the old ring
 * and draw the new one centred on that point.
 */
package com.jalroro.guppi.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.jalroro.b2.R;

/*************************************************************************************************/
/**
 * <pre>
 * 터치된 위치를 나타내주는 핑 표시를 그려주는 SurfaceView
 * 
 * </pre>
 */
/*************************************************************************************************/

public class PointerCanvas extends GLSurfaceView implements SurfaceHolder.Callback {
	private Bitmap bitmap = null;
	private SurfaceHolder holder = null;
	private Canvas innerCanvas = null;
	private int ch = 0;
	/**
	 * Half the ring bitmap's width and height, subtracted in onDraw so the ring's centre lands on
	 * the given point.
	 */
	private int cw;
	private float x, y;

	public PointerCanvas(Context context) {
		super(context);

		// The surface sits above the window with a transparent format, so only the ring shows over
		// the content beneath it.
		setZOrderOnTop(true);
		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.addCallback(this);

		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.touch_ring);

		cw = bitmap.getWidth() / 2;
		ch = bitmap.getHeight() / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Clearing with CLEAR erases the previous ring, so one marker is visible at a time.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawBitmap(bitmap, x - cw, y - ch, null);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void setDraw(float _x, float _y) {
		this.x = _x;
		this.y = _y;

		// lockCanvas returns null while the surface isn't ready; then nothing is drawn, though the
		// point is still stored.
		innerCanvas = holder.lockCanvas(null);
		if (innerCanvas != null) {
			draw(innerCanvas);
			holder.unlockCanvasAndPost(innerCanvas);
			invalidate();
		}
	}
}
