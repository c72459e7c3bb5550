/*
 * Shared singleton flags that VideoEncoder.encodeFrame checks before drawing the view and sets
 * while it draws.
 */
package cn.miverix.mlecture.utils;

/**
 * 画板与视频编码线程之间的绘制状态。
 */
public class DrawState {

    private static final DrawState instance = new DrawState();

    /** 编码线程未在绘制画板时为 true */
    public volatile boolean drawIdle = true;
    /** 为 false 时编码线程不绘制画板 (视图正被移除或回收) */
    public volatile boolean canDraw = true;

    public static DrawState getInstance() {
        return instance;
    }
}
