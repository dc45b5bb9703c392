/*
 * Stand-in for the colour picker library's ColorPickerView, which no package registry serves:
 * a small working replacement with only the members that the app calls. The hue follows where
 * it is touched across, the brightness where it is touched down.
 */
package afzkl.development.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int newColor);
	}

	private static final int[] HUES = { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000 };

	private int color = Color.BLACK;
	private OnColorChangedListener listener = null;
	private Paint huePaint = new Paint();
	private Paint darkPaint = new Paint();

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		huePaint.setShader(new LinearGradient(0, 0, getWidth(), 0, HUES, null, Shader.TileMode.CLAMP));
		darkPaint.setShader(new LinearGradient(0, 0, 0, getHeight(), 0x00000000, 0xFF000000, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, getWidth(), getHeight(), huePaint);
		canvas.drawRect(0, 0, getWidth(), getHeight(), darkPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = Math.max(0, Math.min(event.getX(), getWidth()));
		float y = Math.max(0, Math.min(event.getY(), getHeight()));
		float hue = getWidth() == 0 ? 0 : 360f * x / getWidth() % 360f;
		float value = getHeight() == 0 ? 1 : 1 - y / getHeight();
		// Saturation is always 1 here, so a touch picks only fully saturated colours, unlike the
		// library's picker, which also lets saturation be chosen.
		color = Color.HSVToColor(new float[] { hue, 1, value });
		if (listener != null) {
			listener.onColorChanged(color);
		}
		return true;
	}
}
