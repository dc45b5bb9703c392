/*
 * Records strokes as pairs of a Path and the Paint it was started with, kept in two parallel
 * lists, and redraws all of them on each onDraw. touchDown starts a stroke, touchMove extends it
 * and touchUp ends it, so strokes are only built when the calls come in that order. Undo and redo
 * move the last pair between the drawn lists and the redo lists. Colour, thickness and mode are
 * read at touchDown only, so changing them never alters strokes already drawn.
 */
package com.jalroro.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import java.util.ArrayList;

/**
 * The drawing surface of the canvas screen. Each touch from down to up is one stroke, drawn with
 * the pencil or the eraser; the eraser clears earlier strokes so that the background shows again.
 */
public class Gamvas extends View {
	private int width;
	private int height;

	private int color = 0xFF000000;
	private int thickness = 5;
	private boolean isDrawing = true;

	private ArrayList<Path> paths = new ArrayList<Path>();
	private ArrayList<Paint> paints = new ArrayList<Paint>();
	private ArrayList<Path> redoPaths = new ArrayList<Path>();
	private ArrayList<Paint> redoPaints = new ArrayList<Paint>();

	private Path path = null;
	private float lastX;
	private float lastY;

	public Gamvas(Context context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
	}

	/**
	 * The view always takes the size given to the constructor, whatever its parent offers.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
	}

	/**
	 * @param isDrawing true draws with the pencil, false erases
	 */
	public void setDrawingEnable(boolean isDrawing) {
		this.isDrawing = isDrawing;
	}

	public void touchDown(float x, float y) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(thickness);
		paint.setColor(color);
		// The eraser is a stroke too: CLEAR wipes the pixels it covers, including those of earlier
		// strokes, on the layer that onDraw draws into.
		if (!isDrawing) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		path = new Path();
		path.moveTo(x, y);
		paths.add(path);
		paints.add(paint);
		// A new stroke empties the redo lists, so redo never brings back a stroke from before it.
		redoPaths.clear();
		redoPaints.clear();
		lastX = x;
		lastY = y;
		invalidate();
	}

	/**
	 * @return true when the point is the one before, which is drawn 1 px up and left instead
	 */
	public boolean touchMove(float x, float y) {
		// A repeated point becomes a 1 px diagonal step so the path gains a segment of non-zero
		// length; for example, a move to 150,50 right after a move to 150,50 draws to 149,49.
		// Without a current path, as after touchUp, only the last point is updated.
		boolean isSame = (x == lastX && y == lastY);
		if (path != null) {
			if (isSame) {
				path.lineTo(x - 1, y - 1);
			} else {
				path.lineTo(x, y);
			}
			invalidate();
		}
		lastX = x;
		lastY = y;
		return isSame;
	}

	public boolean touchUp(float x, float y) {
		// touchUp ends the stroke after its final point, so later moves without a touchDown draw
		// nothing.
		boolean isSame = touchMove(x, y);
		path = null;
		return isSame;
	}

	public void undo() {
		if (!paths.isEmpty()) {
			redoPaths.add(paths.remove(paths.size() - 1));
			redoPaints.add(paints.remove(paints.size() - 1));
			invalidate();
		}
	}

	public void redo() {
		if (!redoPaths.isEmpty()) {
			paths.add(redoPaths.remove(redoPaths.size() - 1));
			paints.add(redoPaints.remove(redoPaints.size() - 1));
			invalidate();
		}
	}

	public void clearCavnas() {
		paths.clear();
		paints.clear();
		redoPaths.clear();
		redoPaints.clear();
		path = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The strokes are drawn on a layer of their own, so that the eraser clears strokes and not
		// the background under them.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		// paths and paints stay the same length with matching indices, because every add, remove
		// and clear changes both lists together.
		for (int i = 0; i < paths.size(); i++) {
			canvas.drawPath(paths.get(i), paints.get(i));
		}
		canvas.restoreToCount(layer);
	}
}
