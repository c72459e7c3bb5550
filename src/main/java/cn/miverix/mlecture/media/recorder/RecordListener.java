/*
 * Base class for recording encoders driven through a PlaybackHandle: the constructor attaches the
 * new encoder to the handle, the handle calls prepare, startRecording and stopRecording, and
 * Callback reports when preparing and stopping have finished.
 */
package cn.miverix.mlecture.media.recorder;

import java.io.IOException;

/**
 * 录音编码器的基类: 构造时接到 PlaybackHandle 上, 由它驱动准备, 开始与停止。
 */
public abstract class RecordListener {

    public interface Callback {
        void onPrepared(RecordListener listener);

        void onStopped(RecordListener listener);
    }

    protected final PlaybackHandle handle;
    protected final Callback callback;

    protected RecordListener(PlaybackHandle handle, Callback callback) {
        this.handle = handle;
        this.callback = callback;
        handle.attach(this);
    }

    abstract void prepare() throws IOException;

    abstract void startRecording();

    abstract void stopRecording();
}
