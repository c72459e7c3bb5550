/*
 * Draws a solid rounded rectangle dragged out by touch: onDown fixes the start corner, onMove and
 * onUp move the far corner, and draw fills the area between them. The reported bounds add a
 * 3-pixel margin; for example, a drag from (10, 20) to (110, 80) gives left 7, top 17, right 113
 * and bottom 83. isReady turns true only once onUp has run.
 */
package cn.miverix.mlecture.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.miverix.mlecture.drawing.SketchShape;

public class ShapeSelection implements SketchShape {
    private float left;
    private float top;
    private float right;
    private float bottom;
    private Paint paint = new Paint();
    private boolean ready = false;
    private float startX = 0;
    private float startY = 0;
    private float endX = 0;
    private float endY = 0;
    private int mode;

    public ShapeSelection(int strokeWidth, int strokeColor, int mode) {
        this.mode = mode;
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(strokeColor);
        // FILL style makes the shapes solid, so stroke width, join and cap do not change how they
        // look.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void onDown(float x, float y) {
        startX = x;
        startY = y;
        endX = x;
        endY = y;
        left = startX - 3;
        top = startY - 3;
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            // Mode 1 also fills a square-cornered rectangle under the rounded one; other modes
            // draw only the rounded one.
            if (mode == 1) {
                canvas.drawRect(startX, startY, endX, endY, paint);
            }

            RectF rectf = new RectF();
            rectf.left = startX;
            rectf.right = endX;
            rectf.top = startY;
            rectf.bottom = endY;
            canvas.drawRoundRect(rectf, 20, 20, paint);
        }

    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void reset() {
        // Restores Paint defaults, dropping the color and other settings from the constructor.
        paint.reset();
    }

    @Override
    public void onUp(float x, float y) {
        // The release point becomes the far corner, and right and bottom follow it.
        endX = x;
        endY = y;
        right = endX + 3;
        bottom = endY + 3;
        ready = true;
    }

    @Override
    public float getLeft() {
        return left;
    }

    @Override
    public void onMove(float x, float y) {
        endX = x;
        endY = y;
        right = endX + 3;
        bottom = endY + 3;
    }


    @Override
    public float getTop() {
        return top;
    }

    @Override
    public float getRight() {
        return right;
    }

    @Override
    public float getBottom() {
        return bottom;
    }
}
