/*
 * Contract for one sketchpad stroke: built from down, move and up touch points, drawn onto a
 * canvas, and reporting its left, top, right and bottom bounds.
 */
package cn.miverix.mlecture.drawing;

import android.graphics.Canvas;

/**
 * 画板上的一笔: 随手指按下, 移动, 抬起而成形, 并给出所画的范围。
 */
public interface SketchShape {
    void onDown(float x, float y);

    void onMove(float x, float y);

    void onUp(float x, float y);

    void draw(Canvas canvas);

    boolean isReady();

    void reset();

    float getLeft();

    float getTop();

    float getRight();

    float getBottom();
}
