/*
 * Holds the state of one item placed on the sketch board: layer, tag, pixel size, scale, position,
 * offset, rotation, text content, bitmap, an integer mid point and the FrameLayout that shows it.
 * Every field has a plain getter and setter with no checks, so any value, null included, is stored
 * as given, and each field stays zero, 0f or null until it is set. PageHistory reads the frame
 * layout and bitmap of each model on a page when it clears that page, removing the view and
 * recycling the image.
 */
package cn.miverix.mlecture.bean;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.FrameLayout;

public class ComponentModel {

    private int layer;
    private String tag;
    private int width;
    private int height;
    private float scaleX;
    private float scaleY;
    private float x;
    private float y;
    private float offsetX;
    private float offsetY;
    private float rotation;
    private String content;
    /**
     * Recycled by PageHistory.clearPage when its page is cleared, so after that this bitmap can no
     * longer be drawn.
     */
    private Bitmap bitmap;
    private Point midPoint;
    /**
     * Removed from the fragment's root layout by PageHistory.clearPage, which needs both this and
     * the bitmap to be set for every model on the page.
     */
    private FrameLayout frameLayout;

    public float getScaleX() {
        return scaleX;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setMidPoint(Point midPoint) {
        this.midPoint = midPoint;
    }

    public void setFrameLayout(FrameLayout frameLayout) {
        this.frameLayout = frameLayout;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }


    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getTag() {
        return tag;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getRotation() {
        return rotation;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setX(float x) {
        this.x = x;
    }

    public Point getMidPoint() {
        return midPoint;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getX() {
        return x;
    }

    public float getY() {

        return y;
    }


    public int getLayer() {
        return layer;
    }

    public String getContent() {
        return content;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Leaves out layer, content and both offsets, and labels the scales as scalex and scaley.
     */
    @Override
    public String toString() {
        return "ComponentModel{" +
                "tag='" + tag + '\'' +
                ", frameLayout=" + frameLayout +
                ", rotation=" + rotation +
                ", midPoint=" + midPoint +
                ", scalex=" + scaleX +
                ", scaley=" + scaleY +
                ", width=" + width +
                ", height=" + height +
                ", x=" + x +
                ", y=" + y +
                ", bitmap=" + bitmap +
                '}';
    }
}
