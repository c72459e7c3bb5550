/*
 * Process-wide singleton that holds the editing state of the current lecture file: scroll offsets,
 * page index, lock and save flags, bitmaps and the page layouts. Screens share it through
 * getInstance, which creates the object lazily on first use without locking; only recording is
 * declared volatile. Besides plain getters and setters, it tracks how long the app was in the
 * background during an active recording. setRecordActive arms that tracking, setForeground records
 * the leave and return times, and isRecordPaused reports one interruption and then resets.
 */
package cn.miverix.mlecture.utils;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * 描述: 基础单例类，使用单例模式维护视图状态数据。
 */
public class AppState {

    /**
     * Built by the first getInstance call; nothing in this class resets it, so the same state
     * lasts for the rest of the process.
     */
    private static AppState instance = null;
    private Bitmap snapshot = null; //当前画布快照
    private String filePath;    //当前文件路径
    private float offsetX = 0; //当前视图X轴滚动位置
    private float offsetY = 0; //当前视图Y轴滚动位置
    private boolean drawing = false; //是否在编辑状态
    private int pageIndex; //当前页码
    private String text = ""; //当前文本
    private boolean locked = false; //绘图区内容和背景是否锁定
    private String title;   //文件名
    private Bitmap thumbnail = null; //当前配课文件缩略图
    private boolean saved = false; //当前配课文件是否需要保存
    /**
     * Page views in the order they were added; addLayout only appends, and nothing here removes
     * entries.
     */
    private ArrayList<FrameLayout> layouts = new ArrayList<>();

    /**
     * 当前位置
     */
    public int index = 0;
    /**
     * 标志是否保存配课文件
     */
    public boolean dirty = false;
    /**
     * 标志绘图区是否被选中
     */
    public boolean editable = false;
    /**
     * 标志是否能可以被记录事件
     */
    public boolean enabled = true;
    public boolean hidden = false; //当前画布是否隐藏
    public int total = 0; //当前已有的配课文件总页数

    public int activityCount = 0; //已启动的 BaseActivity 数, 0 表示应用刚回到前台

    public volatile boolean recording = false; //正在录制讲课或修改录音

    public boolean isPlaying = false; //视频是否在播放

    private boolean recordActive = false; //录制中, 离开应用算作中断
    private boolean recordPaused = false; //录制被离开应用中断过, 只报告一次
    private long leftAt = 0; //离开应用的时刻
    private long pausedDuration = 0; //离开应用的毫秒数
    private boolean videoMode = false; //最近插入的是拍摄的视频
    private String videoPath; //最近插入视频的路径
    private boolean scanPending = false; //返回插入页时重新扫码

    /**
     * Private, so getInstance is the only way to obtain the state.
     */
    private AppState() {
    }

    /**
     * The first call builds the instance, and every later call returns that same object.
     */
    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }
    /**
     * 获取当前视图X坐标的偏移量
     */
    public float getOffsetX() {
        return offsetX;
    }
    /**
     * 设置当前视图X坐标的偏移量
     */
    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }
    /**
     * 获取当前视图Y坐标的偏移量
     */
    public float getOffsetY() {
        return offsetY;
    }
    /**
     * 设置当前视图Y坐标的偏移量
     */
    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
    /**
     * 当前绘图区是否正在被编辑
     */
    public boolean isDrawing() {
        return drawing;
    }
    /**
     * 设置当前绘图区是否正在被编辑
     */
    public void setDrawing(boolean drawing) {
        this.drawing = drawing;
    }
    /**
     * 获取当前文本
     */
    public String getText() {
        return text;
    }
    /**
     * 设置当前文本
     */
    public void setText(String text) {
        this.text = text;
    }
    /**
     * 获取当前文件名
     */
    public String getTitle() {
        return title;
    }
    /**
     * 设置当前文件名
     */
    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * 配课文件是否锁定
     */
    public boolean isLocked() {
        return locked;
    }
    /**
     * 设置配课文件是否锁定
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    /**
     * 获取截图
     */
    public Bitmap getSnapshot() {
        return snapshot;
    }
    /**
     * 设置截图
     */
    public void setSnapshot(Bitmap snapshot) {
        this.snapshot = snapshot;
    }
    /**
     * 获取当前页码
     */
    public int getPageIndex() {
        return pageIndex;
    }
    /**
     * 设置当前页码
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
    /**
     * 获取此配课文件的缩略图
     */
    public Bitmap getThumbnail() {
        return thumbnail;
    }
    /**
     * 设置此配课文件的缩略图
     */
    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
    /**
     * 获取此配课文件所在路径
     */
    public String getFilePath() {
        return filePath;
    }
    /**
     * 设置此配课文件所在路径
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    /**
     * 获取是否需要保存配课文件
     */
    public boolean isSaved() {
        return saved;
    }
    /**
     * 设置是否需要保存配课文件
     */
    public void setSaved(boolean saved) {
        this.saved = saved;
    }
    /**
     * 获得视图的集合
     */
    public ArrayList<FrameLayout> getLayouts() {
        // Returns the live list, not a copy, so any change a caller makes shows up in this state.
        return layouts;
    }
    /**
     * 为集合添加一页视图
     */
    public void addLayout(FrameLayout layout) {
        layouts.add(layout);
    }

    /**
     * 设置录制是否进行中; 主动离开 (插入, 完成, 取消) 时清除
     */
    public void setRecordActive(boolean recordActive) {
        // Must be true for setForeground to do anything; while it is false, leaving and returning
        // are ignored and pausedDuration keeps its last value.
        this.recordActive = recordActive;
    }

    /**
     * 应用离开 (false) 或回到 (true) 前台; 录制进行中时记下离开的时长
     */
    public void setForeground(boolean foreground) {
        // Background time is tracked only while a recording is active.
        if (!recordActive) {
            return;
        }
        if (!foreground) {
            // Records when the app went to the background; leftAt stays nonzero until the app
            // returns.
            leftAt = System.currentTimeMillis();
        } else if (leftAt > 0) {
            pausedDuration = System.currentTimeMillis() - leftAt;
            // Clearing leftAt makes a second foreground call with no new leave do nothing, so the
            // duration is not computed again.
            leftAt = 0;
            recordPaused = true;
        }
    }

    /**
     * 录制是否因离开应用而中断; 读取一次后复位
     */
    public boolean isRecordPaused() {
        // Read-and-clear: the first call after an interruption returns true, and later calls
        // return false until another leave and return happen.
        boolean paused = recordPaused;
        recordPaused = false;
        return paused;
    }

    /**
     * 离开应用的毫秒数
     */
    public long getPausedDuration() {
        // Holds only the latest interruption; each new return overwrites it, and reading it does
        // not reset it.
        return pausedDuration;
    }

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public boolean isScanPending() {
        return scanPending;
    }

    public void setScanPending(boolean scanPending) {
        this.scanPending = scanPending;
    }
}
