/*
 * Captures a finger-drawn signature as touch points and turns it into a packed one-bit image.
 * onTouchEvent appends each point with a flag, 0 for ACTION_DOWN and 1 for ACTION_MOVE, into the
 * parallel lists points and sign_iss; onDraw and drawBitmap replay those lists as line segments on
 * a grey background. getBytes redraws them off-screen, scales the result and sets one bit per
 * pixel that differs from the background colour. DrawClear empties both lists and redraws.
 */
package kr.co.galvazo.delivery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SignView extends View{

    /**
     * Touch positions in arrival order; entry i pairs with entry i of sign_iss.
     */
    private List<Point> points;
    public static final int SIGN_COLOR = Color.BLACK;
    private static final int BACK_COLOR = 0xffe0e0e0;
    private Paint paint;
    /**
     * 0 marks a stroke start, 1 a continuation; it stays the same length as points because
     * onTouchEvent and DrawClear change both together.
     */
    private ArrayList<Integer> sign_iss;

    public SignView(Context context) {
        super(context);
        init();
    }

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        points = new ArrayList<Point>();

        paint = new Paint();
        paint.setColor(SIGN_COLOR);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);

        sign_iss = new ArrayList<Integer>();
    }

    public byte[] getBytes(int bmp_sign, int srcWidth, int srcHeight, int dstWidth, int dstHeight)
    {
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        drawBitmap(canvas);

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);

        bitmap.recycle();

        // bytes gets pixelsCount / 8 entries, truncated, so with a count not divisible by 8 the
        // last pixels are dropped in the row layout.
        int pixelsCount = dstWidth * dstHeight;
        int[] pixels = new int[pixelsCount];
        scaledBitmap.getPixels(pixels, 0, dstWidth, 0, 0, dstWidth, dstHeight);
        scaledBitmap.recycle();

        byte[] bytes = new byte[pixelsCount / 8];

        // Row layout: byte i holds pixels 8i to 8i+7 in scan order, first pixel in bit 7, e.g.
        // pixels 16 to 23 fill byte 2; any pixel other than BACK_COLOR, including filtered edge
        // pixels, sets its bit.
        if(bmp_sign == 0) {
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] |= (pixels[i * 8] != BACK_COLOR ? 1 : 0) << 7;
                bytes[i] |= (pixels[i * 8 + 1] != BACK_COLOR ? 1 : 0) << 6;
                bytes[i] |= (pixels[i * 8 + 2] != BACK_COLOR ? 1 : 0) << 5;
                bytes[i] |= (pixels[i * 8 + 3] != BACK_COLOR ? 1 : 0) << 4;
                bytes[i] |= (pixels[i * 8 + 4] != BACK_COLOR ? 1 : 0) << 3;
                bytes[i] |= (pixels[i * 8 + 5] != BACK_COLOR ? 1 : 0) << 2;
                bytes[i] |= (pixels[i * 8 + 6] != BACK_COLOR ? 1 : 0) << 1;
                bytes[i] |= (pixels[i * 8 + 7] != BACK_COLOR ? 1 : 0) << 0;
            }
        } else {
            // Column layout: each byte covers 8 vertically stacked pixels of one column, top pixel
            // in bit 0; with dstWidth 100, pixel x=5, y=10 sets bit 2 of byte 105. dstHeight must
            // be a multiple of 8 for indices to stay in range.
            byte[] tmpChar = new byte[1];
            tmpChar[0] = 0x01;
            int wSignX;
            int wSignY;
            wSignX = 0;
            while(wSignX < dstWidth) {
                wSignY = 0;
                while(wSignY < dstHeight) {
                    if( pixels[wSignY*dstWidth + wSignX] != BACK_COLOR) {
                        tmpChar[0] = 1;
                        tmpChar[0] <<= (wSignY%8);
                        bytes[((wSignY/8)*dstWidth) + wSignX] |= tmpChar[0];						//bitmap data
                    }
                    wSignY++;
                }
                wSignX++;
            }
        }
        return bytes;
    }

    public void drawBitmap(Canvas canvas) {
        canvas.drawColor(BACK_COLOR);
        int check = 0; // 넘어간 point 숫자 체크.
        for (int i = 1; i < points.size(); i++) {
            if(i > 1 && sign_iss.get(i) == 0) {
                check ++;
            } else {
                if(check > 0) {
                    canvas.drawLine(points.get(i).x, points.get(i).y, points.get(i).x, points.get(i).y, paint);
                    check = 0;
                } else {
                    canvas.drawLine(points.get(i - 1).x, points.get(i - 1).y, points.get(i).x, points.get(i).y, paint);
                    check = 0;
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(BACK_COLOR);
        int check = 0; // 넘어간 point 숫자 체크.
        for (int i = 1; i < points.size(); i++) {
            if(i > 1 && sign_iss.get(i) == 0) {
                check ++;
            } else {
                if(check > 0) {
                    canvas.drawLine(points.get(i).x, points.get(i).y, points.get(i).x, points.get(i).y, paint);
                    check = 0;
                } else {
                    canvas.drawLine(points.get(i - 1).x, points.get(i - 1).y, points.get(i).x, points.get(i).y, paint);
                    check = 0;
                }
            }
        }
    }

    public void DrawClear(){
        points.clear();
        sign_iss.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        // Returning true on ACTION_DOWN is what makes the view receive the following ACTION_MOVE
        // events; other actions, such as ACTION_UP, add nothing and return false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sign_iss.add(0);
            points.add(new Point((int) event.getX(), (int) event.getY()));
            handled = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            sign_iss.add(1);
            points.add(new Point((int) event.getX(), (int) event.getY()));
            invalidate();
            handled = true;
        }

        return handled;

    }
}
