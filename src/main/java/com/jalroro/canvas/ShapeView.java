/*
 * Draws one filled circle centred in the view, using the colour and thickness from setAttr.
 */
package com.jalroro.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the brush: a dot of its colour and thickness.
 */
public class ShapeView extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int thickness = 0;

	public ShapeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAttr(int color, int thickness) {
		paint.setColor(color);
		this.thickness = thickness;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The radius is half the thickness, so the dot is as wide as a stroke: thickness 10 gives
		// radius 5. Before setAttr is called, the radius is 0.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, thickness / 2f, paint);
	}
}
