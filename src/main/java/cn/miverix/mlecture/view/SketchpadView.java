/*
 * Records touch gestures as a list of SketchShape objects and redraws all of them over an optional
 * background bitmap on each invalidate. A DOWN event creates a shape for the current stroke type
 * and appends it at once, so it is drawn while dragging. MOVE and UP feed it points, and UP also
 * flags AppState as having drawn. List order is draw order: revoke therefore drops the newest
 * shape, and an eraser stroke clears only what was drawn before it. getCanvasSnapshot renders the
 * same list without the background and crops it to the union of all shapes' bounds.
 */
package cn.miverix.mlecture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import cn.miverix.mlecture.drawing.SketchShape;
import cn.miverix.mlecture.shapes.ShapeSelection;
import cn.miverix.mlecture.utils.AppState;

/**
 * 透明的笔画层: 画笔 12, 橡皮 2, 矩形 9, 圆角矩形 13, 圆形 8。
 */
public class SketchpadView extends View {

    public static final int STROKE_PEN = 12;
    public static final int STROKE_ERASER = 2;
    public static final int STROKE_RECT = 9;
    public static final int STROKE_ROUND_RECT = 13;
    public static final int STROKE_CIRCLE = 8;
    private static final int PEN_WIDTH = 6;
    private static final int ERASER_WIDTH = 40;

    /**
     * Static, so a color set on one pad applies to shapes started later on every pad. Each shape
     * keeps the color it was created with.
     */
    private static int strokeColor = Color.BLACK;
    private int strokeType = STROKE_PEN;
    /**
     * Every finished and in-progress shape, in draw order. During a gesture, current also points
     * into this list.
     */
    private ArrayList<SketchShape> shapes = new ArrayList<>();
    private SketchShape current;
    private Bitmap background;
    private Context surfaceContext;

    public SketchpadView(Context context) {
        super(context);
    }

    public SketchpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 所有画板共用的笔画颜色
     */
    public static void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setStrokeType(int type) {
        strokeType = type;
    }

    public void setBkBitmap(Bitmap bitmap) {
        background = bitmap;
        invalidate();
    }

    public void initSurface(Context context) {
        surfaceContext = context;
    }

    /**
     * 清空所有笔画
     */
    public void clear() {
        shapes.clear();
        current = null;
        invalidate();
    }

    /**
     * 撤销最后一笔
     */
    public void revoke() {
        if (!shapes.isEmpty()) {
            shapes.remove(shapes.size() - 1);
            invalidate();
        }
    }

    /**
     * The third ShapeSelection argument is the only difference between the rectangle and the
     * rounded rectangle. Any unknown type falls through to the pen. The eraser's color does not
     * matter, because its paint uses CLEAR.
     */
    private SketchShape newShape() {
        switch (strokeType) {
            case STROKE_RECT:
                return new ShapeSelection(PEN_WIDTH, strokeColor, 1);
            case STROKE_ROUND_RECT:
                return new ShapeSelection(PEN_WIDTH, strokeColor, 2);
            case STROKE_CIRCLE:
                return new CircleShape(strokeColor);
            case STROKE_ERASER:
                return new PathStroke(ERASER_WIDTH, Color.TRANSPARENT, true);
            default:
                return new PathStroke(PEN_WIDTH, strokeColor, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only DOWN, MOVE and UP are handled. Any other action just triggers the redraw below.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                current = newShape();
                current.onDown(x, y);
                // Adding the shape on DOWN makes it visible during the drag, and a plain tap still
                // leaves a shape.
                shapes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                // current is null after UP or clear, so stray moves are ignored.
                if (current != null) {
                    current.onMove(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.onUp(x, y);
                    current = null;
                    AppState.getInstance().setDrawing(true);
                }
                break;
        }
        invalidate();
        // Returning true claims the gesture, so this view keeps receiving MOVE and UP.
        return true;
    }

    private void drawShapes(Canvas canvas) {
        for (SketchShape shape : shapes) {
            shape.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (background != null) {
            canvas.drawBitmap(background, 0, 0, null);
        }
        // Strokes go into their own layer so the eraser's CLEAR mode wipes only stroke pixels.
        // Without the layer, the eraser would also cut through the background bitmap drawn just
        // above.
        int layer = canvas.saveLayer(null, null);
        drawShapes(canvas);
        canvas.restoreToCount(layer);
    }

    /**
     * 笔画截图, 裁剪到所画的范围, 并把裁剪起点记入 AppState; 没有笔画时为 null
     */
    public Bitmap getCanvasSnapshot() {
        // Zero width or height means the view is not laid out yet, and createBitmap rejects that
        // size.
        if (shapes.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        // Starts from the first shape's raw edges. The loop then includes that shape again with
        // sorted edges.
        RectF bounds = new RectF(shapes.get(0).getLeft(), shapes.get(0).getTop(), shapes.get(0).getRight(), shapes.get(0).getBottom());
        for (SketchShape shape : shapes) {
            // min and max sort each shape's edges, and RectF.union skips boxes with no width or
            // height, such as a circle from a tap. Example: a circle dragged from (50,30) to
            // (10,10) plus a pen dot at (100,80) with width 6 give bounds (10,10)-(103,83).
            bounds.union(Math.min(shape.getLeft(), shape.getRight()), Math.min(shape.getTop(), shape.getBottom()),
                    Math.max(shape.getLeft(), shape.getRight()), Math.max(shape.getTop(), shape.getBottom()));
        }
        Rect crop = new Rect();
        // roundOut floors left and top and ceils right and bottom, so partly covered pixels stay
        // inside the crop.
        bounds.roundOut(crop);
        // Clips the crop to the view. If the shapes lie wholly outside the view there is nothing
        // to cut, so the result is null.
        if (!crop.intersect(0, 0, getWidth(), getHeight())) {
            return null;
        }
        // The full-size ARGB_8888 bitmap starts transparent and receives only the strokes, with no
        // background, so eraser strokes leave transparent holes.
        Bitmap full = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawShapes(new Canvas(full));
        // The crop origin, (10,10) in the example above, goes to AppState because the returned
        // bitmap no longer carries its position in the view.
        AppState.getInstance().setOffsetX(crop.left);
        AppState.getInstance().setOffsetY(crop.top);
        return Bitmap.createBitmap(full, crop.left, crop.top, crop.width(), crop.height());
    }

    /**
     * 画笔或橡皮的一笔
     */
    private static class PathStroke implements SketchShape {
        private Path path = new Path();
        private Paint paint = new Paint();
        /**
         * Bounds grow by half the stroke width around each point, so the snapshot crop keeps the
         * full thickness of the stroke.
         */
        private RectF bounds = new RectF();
        private boolean ready;

        PathStroke(int width, int color, boolean erase) {
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(width);
            paint.setColor(color);
            if (erase) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
        }

        private void include(float x, float y) {
            float half = paint.getStrokeWidth() / 2;
            bounds.union(x - half, y - half, x + half, y + half);
        }

        @Override
        public void onDown(float x, float y) {
            // The zero-length segment lets a tap with no move still draw a round dot.
            path.moveTo(x, y);
            path.lineTo(x, y);
            float half = paint.getStrokeWidth() / 2;
            // set, not union, restarts the bounds at this first point. Width 6 at (20,30) gives
            // (17,27)-(23,33).
            bounds.set(x - half, y - half, x + half, y + half);
        }

        @Override
        public void onMove(float x, float y) {
            path.lineTo(x, y);
            include(x, y);
        }

        @Override
        public void onUp(float x, float y) {
            // UP adds its own position as the last point before marking the stroke ready.
            onMove(x, y);
            ready = true;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void reset() {
            path.reset();
        }

        @Override
        public float getLeft() {
            return bounds.left;
        }

        @Override
        public float getTop() {
            return bounds.top;
        }

        @Override
        public float getRight() {
            return bounds.right;
        }

        @Override
        public float getBottom() {
            return bounds.bottom;
        }
    }

    /**
     * 从按下点拖出的圆形
     */
    private static class CircleShape implements SketchShape {
        private Paint paint = new Paint();
        /**
         * The drag start and current end. The getters sort them, so dragging up or left still
         * gives a valid box.
         */
        private float startX, startY, endX, endY;
        private boolean ready;

        CircleShape(int color) {
            paint.setAntiAlias(true);
            // The paint keeps Paint's default FILL style, so circles are drawn filled and have no
            // stroke width.
            paint.setColor(color);
        }

        @Override
        public void onDown(float x, float y) {
            startX = endX = x;
            startY = endY = y;
        }

        @Override
        public void onMove(float x, float y) {
            endX = x;
            endY = y;
        }

        @Override
        public void onUp(float x, float y) {
            onMove(x, y);
            ready = true;
        }

        @Override
        public void draw(Canvas canvas) {
            // drawOval fits the shape into the dragged box, so a non-square drag gives an ellipse.
            canvas.drawOval(new RectF(getLeft(), getTop(), getRight(), getBottom()), paint);
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void reset() {
            paint.reset();
        }

        @Override
        public float getLeft() {
            return Math.min(startX, endX);
        }

        @Override
        public float getTop() {
            return Math.min(startY, endY);
        }

        @Override
        public float getRight() {
            return Math.max(startX, endX);
        }

        @Override
        public float getBottom() {
            return Math.max(startY, endY);
        }
    }
}
