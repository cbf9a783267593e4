// Stand-in for the MCPay MPT-700 SDK's sign pad view (com.mcpay.mct.MCT_SignPad), written from this app's calls:
// a View in the card screens' layouts that draws the sign points the terminal sends and hands them on as a
// Bitmap and as the terminal's 128x64 print image. Strokes are written pixel by pixel.
package com.mcpay.mct;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class MCT_SignPad extends View {
	private Bitmap sign = Bitmap.createBitmap(384, 256, Bitmap.Config.ARGB_8888);
	private int bg = Color.WHITE, pen = Color.BLACK, penWidth = 4, lastX = -1, lastY;
	private final Paint text = new Paint();
	private String hint = "";
	private boolean signed;

	public MCT_SignPad(Context context, AttributeSet attrs) {
		super(context, attrs);
		sign.eraseColor(bg);
	}

	public void MCT_set_SignPad(int width, int height, int penWidth, int bgColor, int penColor, int textColor,
			String hint, int textSize) {
		sign = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		this.penWidth = penWidth;
		bg = bgColor;
		pen = penColor;
		this.hint = hint;
		text.setColor(textColor);
		text.setTextSize(textSize);
		init_sign();
	}

	public void init_sign() {
		sign.eraseColor(bg);
		signed = false;
		lastX = -1;
		invalidate();
	}

	/** A point from the terminal: flag 0 lifts the pen, any other flag draws on from the last point. */
	public void drawSignFromPrt(int flag, int x, int y) {
		if (flag == 0) {
			lastX = -1;
			return;
		}
		int x0 = lastX < 0 ? x : lastX, y0 = lastX < 0 ? y : lastY;
		int n = Math.max(Math.abs(x - x0), Math.abs(y - y0));
		for (int i = 0; i <= n; i++) {
			int px = x0 + (n == 0 ? 0 : (x - x0) * i / n), py = y0 + (n == 0 ? 0 : (y - y0) * i / n);
			for (int dx = 0; dx < penWidth; dx++)
				for (int dy = 0; dy < penWidth; dy++) {
					int qx = px + dx - penWidth / 2, qy = py + dy - penWidth / 2;
					if (qx >= 0 && qy >= 0 && qx < sign.getWidth() && qy < sign.getHeight())
						sign.setPixel(qx, qy, pen);
				}
		}
		lastX = x;
		lastY = y;
		signed = true;
		invalidate();
	}

	public boolean isSignPrint() {
		return signed;
	}

	public Bitmap get_bitmapSignData() {
		return sign;
	}

	/** The signature as the terminal prints it: 128x64 dots, byte [x + y/8*128] bit y%8. */
	public byte[] get_PrtSignData() {
		int w = sign.getWidth(), h = sign.getHeight();
		int[] px = new int[w * h];
		sign.getPixels(px, 0, w, 0, 0, w, h);
		byte[] out = new byte[1024];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				if (px[y * w + x] != bg) {
					int tx = x * 128 / w, ty = y * 64 / h;
					out[tx + ty / 8 * 128] |= 1 << (ty % 8);
				}
		return out;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(sign, null, new Rect(0, 0, getWidth(), getHeight()), null);
		if (!signed && hint != null)
			canvas.drawText(hint, 10, getHeight() / 2f, text);
	}
}
