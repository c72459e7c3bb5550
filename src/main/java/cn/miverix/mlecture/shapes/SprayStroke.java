/*
 * Sprays random dots around the latest touch point each time it is drawn. onDown and onMove move
 * that point, onUp also moves the path start and marks the stroke ready, and draw paints the path
 * and then a fresh random scatter. All four bounds report 0.
 */
package cn.miverix.mlecture.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Random;

import cn.miverix.mlecture.drawing.SketchShape;

public class SprayStroke implements SketchShape {
    private Path path = new Path();
    private Paint paint;
    private boolean started = false;
    public float x,y;
    public int radius;
    public int color;

    public SprayStroke(int sprayRadius, int sprayColor) {
        radius = sprayRadius;
        color = sprayColor;
        path.moveTo(x, y);
        path.lineTo(x, y);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        paint.setColor(sprayColor);
        paint.setStrokeWidth(1);
    }

    @Override
    public void onUp(float x, float y) {
        this.x = x;
        this.y = y;
        path.moveTo(x, y);
        started = true;
    }

    @Override
    public void onDown(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public float getLeft() {
        return 0;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
        sprayDots(canvas, paint, x, y, radius);
    }

    /**
     * Up to 160 steps each pick an offset below 2 * radius on both axes, give it signs by step
     * number, and keep it only if it lies strictly within 2 * radius of the point; radius must be
     * positive or nextInt throws.
     */
    public void sprayDots(Canvas canvas, Paint paint, float x, float y, int radius) {

        Random random = new Random();
        int count = 160;
        for (int i = 0; i < count; i++) {
            float fracX = random.nextFloat();
            float fracY = random.nextFloat();

            int intX = random.nextInt(radius * 2);
            int intY = random.nextInt(radius * 2);
            float dotx = fracX + intX;
            float doty = intY + fracY;

            // 按序号轮流取四个象限的正负号
            if (i % 4 == 0) {
                dotx = -1 * (intX + fracX);
                doty = (intY + fracY) * -1;
            } else if (i % 4 == 1) {
                doty = (intY + fracY) * -1;
            } else if (i % 4 == 2) {
                dotx = (intX + fracX) * -1;
            }

            // For example, with radius 5 the limit is 10: offset (6, 8) has length 10 and is
            // dropped, while offset (6, -7) has length about 9.2 and is drawn.
            double len = Math.sqrt(dotx * dotx + doty * doty);
            if (len < radius * 2) {
                // The dot lies around the touch point. For example, radius 5 at (100, 100) with
                // offset (3, -4) draws at (103, 96).
                canvas.drawPoint(dotx + x, doty + y, paint);
                // A drawn dot also advances i, so it uses two of the 160 steps and at most 80 dots
                // appear per call.
                i++;
            }

        }
    }

    @Override
    public float getTop() {
        return 0;
    }

    @Override
    public float getRight() {
        return 0;
    }

    @Override
    public float getBottom() {
        return 0;
    }


    @Override
    public boolean isReady() {
        return started;
    }

    @Override
    public void onMove(float x2, float y2) {
        x = x2;
        y = y2;
    }



    /**
     * Clears only the path; the point, radius and ready state stay as they were.
     */
    @Override
    public void reset() {
        path.reset();
    }
}
