// Stand-in for the JTNet VAN SDK's signature view (jtnet.module.JTNet_SignView), written from this app's calls:
// a View in the card screens' layouts that keeps the strokes the user draws on it (touch) and gives them as a
// Bitmap, white with black strokes. Strokes are written pixel by pixel.
package jtnet.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class JTNet_SignView extends View {
	private Bitmap sign = Bitmap.createBitmap(384, 256, Bitmap.Config.ARGB_8888);
	private int lastX, lastY;

	public JTNet_SignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		sign.eraseColor(Color.WHITE);
		invalidate();
	}

	public Bitmap getBitmap() {
		return sign;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w > 0 && h > 0) {
			sign = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			init();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int x = (int) e.getX(), y = (int) e.getY();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = x;
			lastY = y;
		}
		int n = Math.max(Math.abs(x - lastX), Math.abs(y - lastY));
		for (int i = 0; i <= n; i++) {
			int px = lastX + (n == 0 ? 0 : (x - lastX) * i / n), py = lastY + (n == 0 ? 0 : (y - lastY) * i / n);
			for (int dx = -1; dx <= 1; dx++)
				for (int dy = -1; dy <= 1; dy++)
					if (px + dx >= 0 && py + dy >= 0 && px + dx < sign.getWidth() && py + dy < sign.getHeight())
						sign.setPixel(px + dx, py + dy, Color.BLACK);
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(sign, 0, 0, null);
	}
}
