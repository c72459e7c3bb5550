/*
 * Owns the MediaMuxer for one audio recording and links a RecordListener encoder to the output
 * MP4. The encoder attaches itself when it is constructed, and prepare, startRecording and
 * stopRecording just forward to it. The encoder thread calls addTrack once its output format is
 * known, writeSample for each encoded buffer, and finish once at end of stream. A static set of
 * paths being written lets other threads block in awaitWritten until a recording's file is
 * complete.
 */
package cn.miverix.mlecture.media.recorder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import cn.miverix.mlecture.common.StoragePaths;

/**
 * 一次录音: 持有写 MP4 文件的 MediaMuxer, 编码器准备好音轨后启动它, 录音停止后完成文件。
 */
public class PlaybackHandle {

    /** 正在写入的文件 */
    private static final Set<String> writing = new HashSet<>();
    private final String path;
    private final MediaMuxer muxer;
    private RecordListener encoder;
    /**
     * Stays -1 until addTrack runs; while it is negative, writeSample drops samples and finish
     * skips muxer.stop, because a muxer that never started cannot be stopped.
     */
    private int track = -1;

    /** 讲课录音, 写入 StoragePaths 的 soft-input 音频文件 */
    public PlaybackHandle(String ext) throws IOException {
        this(new File(StoragePaths.getInstance().getSoftInputAudioFile()));
    }

    /** 修改录音, 写入 SoundRecording/luyin2.mp4 */
    public PlaybackHandle(Context context, String ext) throws IOException {
        this(new File(StoragePaths.getInstance().getSoundRecordingDir(), "luyin2.mp4"));
    }

    private PlaybackHandle(File file) throws IOException {
        // The parent directory is created first so the muxer can create its file there.
        file.getParentFile().mkdirs();
        path = file.getPath();
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    void attach(RecordListener encoder) {
        this.encoder = encoder;
    }

    public void prepare() throws IOException {
        encoder.prepare();
    }

    public void startRecording() {
        synchronized (writing) {
            // The path is marked busy before the encoder starts, so any awaitWritten call from now
            // on waits for finish.
            writing.add(path);
        }
        encoder.startRecording();
    }

    public void stopRecording() {
        encoder.stopRecording();
    }

    synchronized void addTrack(MediaFormat format) {
        track = muxer.addTrack(format);
        // The muxer starts right after its only track is added, since it accepts no more tracks
        // once started.
        muxer.start();
    }

    synchronized void writeSample(ByteBuffer data, MediaCodec.BufferInfo info) {
        if (track >= 0) {
            muxer.writeSampleData(track, data, info);
        }
    }

    /** 编码结束: 完成文件并通知等待者 */
    synchronized void finish() {
        if (track >= 0) {
            muxer.stop();
        }
        muxer.release();
        // Removing the path and calling notifyAll wakes every awaitWritten caller, including those
        // waiting on other paths; they re-check their own path.
        synchronized (writing) {
            writing.remove(path);
            writing.notifyAll();
        }
    }

    /**
     * 等到该文件不再被录音写入 (最多 timeoutMs 毫秒)
     */
    public static void awaitWritten(String path, long timeoutMs) throws InterruptedException {
        // The loop guards against early wakeups and wakeups meant for other paths, and the wait
        // time never drops to 0, which would mean no timeout. For example, with timeoutMs 5000 it
        // returns once the path leaves the set or after 5 s, silently in both cases; a path that
        // was never added returns at once.
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (writing) {
            while (writing.contains(path) && System.currentTimeMillis() < end) {
                writing.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
    }
}
