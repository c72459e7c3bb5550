/*
 * Declares zoom, pan, rotation and origin operations and queries, plus reset, an enabled flag and
 * drawing onto a Canvas.
 */
package cn.miverix.mlecture.drawing;

import android.graphics.Canvas;

/**
 * 缩放与平移控制接口
 */
public interface ZoomController {
    float getScale();

    void scaleAt(float px, float py);

    void moveBy(float dx, float dy);

    void reset();

    float getOffsetX();

    float getOffsetY();

    boolean isEnabled();

    void draw(Canvas canvas);

    float getRotation();

    void setOrigin(float x, float y);
}
