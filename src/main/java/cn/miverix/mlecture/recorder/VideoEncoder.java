/*
 * Captures the sketchpad's root view as H.264 video, producing one segment for each startEncoding
 * and release cycle. startEncoding sizes the codec and muxer to the view. encodeFrame is called
 * once per frame: it drains pending output, redraws the view into a bitmap that also becomes the
 * app thumbnail, and posts that bitmap to the codec's input surface. drainEncoder(true) flushes
 * the remaining output at the end. release closes the segment and, if any video reached the file,
 * merges it with the lecture audio into a new segment file on a background thread. A static
 * counter of running merges lets whenMerged hold tasks back until every merge has finished.
 */
package cn.miverix.mlecture.recorder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.builder.Fragmenter;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.miverix.mlecture.activity.SketchpadMainActivity;
import cn.miverix.mlecture.common.StoragePaths;
import cn.miverix.mlecture.media.recorder.PlaybackHandle;
import cn.miverix.mlecture.utils.AppContext;
import cn.miverix.mlecture.utils.AppState;
import cn.miverix.mlecture.utils.DrawState;

/**
 * 把画板逐帧编码为 H.264 (25 帧/秒); 每段录制结束时与该段的录音合成一个 mp4 片段。
 */
public class VideoEncoder {

    private static final int FRAME_RATE = 25;
    private static final long TIMEOUT_US = 10000;
    private final File out;
    /**
     * One BufferInfo is shared by every drain; all methods that use it are synchronized on this
     * object.
     */
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaCodec codec;
    private Surface surface;
    private MediaMuxer muxer;
    /**
     * Stays -1 until the codec reports its output format; release uses it to tell whether any
     * video reached the file.
     */
    private int track = -1;
    /**
     * Off-screen copy of the view, sized in startEncoding; while it is null, encodeFrame does
     * nothing.
     */
    private Bitmap frame;
    /** 还在后台合成的片段数, 以及等它们都写完才运行的任务 (都只在主线程改动) */
    private static int merging;
    private static final List<Runnable> afterMerges = new ArrayList<>();

    public VideoEncoder(File out) {
        this.out = out;
    }

    /**
     * 开始新的一段: 按画板大小建立编码器与输出文件
     */
    public synchronized void startEncoding() {
        View root = SketchpadMainActivity.contentRootView;
        // Width and height are rounded down to even numbers, with a minimum of 2. For example, a
        // 1081×721 view gives 1080×720, and a view 1 pixel wide gives 2.
        int width = Math.max(2, root.getWidth() / 2 * 2);
        int height = Math.max(2, root.getHeight() / 2 * 2);
        frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            // COLOR_FormatSurface means input comes from the Surface created below, not from byte
            // buffers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 2000000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            // Requests a key frame every second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            surface = codec.createInputSurface();
            if (surface == null) {
                // 没有输入 Surface 的编码器无法编码画板
                codec.release();
                codec = null;
                return;
            }
            // The codec starts only after the input surface exists, because createInputSurface
            // must be called between configure and start.
            codec.start();
            out.getParentFile().mkdirs();
            muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Reset for each segment, so the new muxer waits for its own format-change event.
            track = -1;
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure codec stays null: encodeFrame then still draws thumbnails but encodes
            // nothing, and release returns at once.
            codec = null;
        }
    }

    /**
     * 取出已编码的数据, 再把画板画成一帧 (留作缩略图) 交给编码器; 画板正被修改时跳过这一帧
     */
    public synchronized void encodeFrame(boolean recording, Bitmap bitmap) {
        if (frame == null) {
            return;
        }
        if (codec != null) {
            // Takes whatever the codec has ready before a new frame goes in; without endOfStream
            // this returns at the first empty 10 ms wait.
            drain(false);
        }
        DrawState state = DrawState.getInstance();
        // While drawing is disallowed, the whole frame is skipped, thumbnail included, and the
        // codec gets no new input.
        if (!state.canDraw) {
            return;
        }
        // drawIdle is false while the view is being drawn on this thread; the finally block
        // restores it even if drawing throws.
        state.drawIdle = false;
        try {
            Canvas frameCanvas = new Canvas(frame);
            // The white fill wipes the previous frame from the reused bitmap and gives transparent
            // parts of the view a white background.
            frameCanvas.drawColor(Color.WHITE);
            SketchpadMainActivity.contentRootView.draw(frameCanvas);
            AppState.getInstance().setThumbnail(frame);
            if (codec != null) {
                // Copies the finished frame onto the encoder's input surface; unlockCanvasAndPost
                // submits it for encoding.
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawBitmap(frame, 0, 0, null);
                surface.unlockCanvasAndPost(canvas);
            }
        } finally {
            state.drawIdle = true;
        }
    }

    /**
     * With endOfStream true, signals end of input first and then drains until the end-of-stream
     * buffer arrives or about 50 empty waits have passed; with false, it only takes what is ready.
     */
    public synchronized void drainEncoder(boolean endOfStream) {
        if (codec == null) {
            return;
        }
        if (endOfStream) {
            codec.signalEndOfInputStream();
        }
        drain(endOfStream);
    }

    private void drain(boolean endOfStream) {
        // Counts every empty wait in this call, not just consecutive ones. When finishing, up to
        // 50 are allowed (about 0.5 s at 10 ms each) for the encoder to flush; otherwise the first
        // one returns.
        int idle = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++idle > 50) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format arrives once per codec, before any frame data; the muxer is started
                // here on its only track.
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                // Config data travels in the track format, so only real frames are written, and
                // only once the track exists.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0) {
                    muxer.writeSampleData(track, codec.getOutputBuffer(index), info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * 所有在合成的片段都写完后在主线程运行 task; 没有在合成的就立即运行
     */
    public static void whenMerged(Runnable task) {
        // With no merges running, the task runs at once on the caller's thread; otherwise
        // mergeDone runs it later on the main thread.
        if (merging == 0) {
            task.run();
        } else {
            afterMerges.add(task);
        }
    }

    private static void mergeDone() {
        if (--merging == 0) {
            // The list is copied and cleared before the tasks run, so a task that starts a new
            // merge and calls whenMerged adds to a fresh list instead of the one being iterated.
            List<Runnable> tasks = new ArrayList<>(afterMerges);
            afterMerges.clear();
            for (Runnable task : tasks) {
                task.run();
            }
        }
    }

    /**
     * 结束这一段: 释放编码器, 把片段加入待合成列表 (暂停时就算录好), 再在后台把视频与录音合成为这个片段
     */
    public synchronized void release() {
        if (codec == null) {
            return;
        }
        // Output still inside the codec is discarded here; calling drainEncoder(true) before
        // release is what writes the last frames.
        codec.stop();
        codec.release();
        surface.release();
        codec = null;
        // A segment counts as recorded only if the muxer was started, that is, if the format
        // change was seen; otherwise the muxer is just released and nothing is merged.
        final boolean recorded = track >= 0;
        if (recorded) {
            muxer.stop();
        }
        muxer.release();
        if (!recorded) {
            return;
        }
        final String audio = StoragePaths.getInstance().getSoftInputAudioFile();
        // The segment file is named from the current time in milliseconds, as segment<ms>.mp4
        // under the Mp4Code directory.
        final String segment = StoragePaths.getInstance().getMp4CodeDir() + "segment" + System.currentTimeMillis() + ".mp4";
        // The segment path is added to both lists before the file exists; the background merge
        // writes it later.
        AppContext.activity.pendingPaths.add(segment);
        AppContext.PptCache.paths.add(segment);
        // The counter goes up before the thread starts and comes down only through the main-thread
        // post in finally, so whenMerged waits even when the merge fails.
        merging++;
        new Thread() {
            @Override
            public void run() {
                try {
                    // Waits up to 5 s for the audio recorder to finish its file; after the timeout
                    // the merge runs anyway.
                    PlaybackHandle.awaitWritten(audio, 5000);
                    merge(out.getPath(), audio, segment);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mergeDone();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 把视频文件与音频文件的轨道合成到一个 mp4
     */
    public static void merge(String video, String audio, String output) throws Exception {
        // Copies every track of the video file, then every track of the audio file, into one
        // movie; both inputs are parsed from disk, so both files must already be complete.
        Movie movie = new Movie();
        for (Track track : MovieCreator.build(video).getTracks()) {
            movie.addTrack(track);
        }
        for (Track track : MovieCreator.build(audio).getTracks()) {
            movie.addTrack(track);
        }
        DefaultMp4Builder builder = new DefaultMp4Builder();
        // 每条轨道整条写成一块: 默认的分块会让短于一块的视频轨缺 stsc/stco, 拼接时丢帧
        builder.setFragmenter(new Fragmenter() {
            @Override
            public long[] sampleNumbers(Track track) {
                // Returns 1 as the only fragment start, so each track is written as a single chunk
                // beginning at sample 1.
                return new long[]{1};
            }
        });
        Container container = builder.build(movie);
        new File(output).getParentFile().mkdirs();
        // The stream is closed by try-with-resources, even when writing fails.
        try (FileOutputStream stream = new FileOutputStream(output)) {
            container.writeContainer(stream.getChannel());
        }
    }
}
