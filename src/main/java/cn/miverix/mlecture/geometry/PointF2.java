/*
 * A mutable two-float point that starts at (0, 0) when built with no arguments. setPosition
 * changes x and y together, and PointStack stores these points by reference.
 */
package cn.miverix.mlecture.geometry;

public class PointF2 {

    private float y;
    private float x;

    public PointF2() {
        this(0f, 0f);
    }

    public PointF2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

}
