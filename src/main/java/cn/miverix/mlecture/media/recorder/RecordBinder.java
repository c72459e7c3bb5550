/*
 * Records mono 16-bit PCM from the microphone at 44.1 kHz and encodes it to AAC-LC at 64 kbit/s,
 * handing the output to its PlaybackHandle. prepare configures and starts the codec, then reports
 * onPrepared. startRecording opens the AudioRecord and runs the capture loop on a new thread.
 * stopRecording only clears a flag, which the loop turns into an end-of-stream input buffer. When
 * the encoder returns its end-of-stream output, the thread releases the recorder and the codec,
 * calls handle.finish and reports onStopped.
 */
package cn.miverix.mlecture.media.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC 编码器: 从麦克风读取 PCM, 编码后交给 PlaybackHandle 写入文件。
 */
public class RecordBinder extends RecordListener {

    private static final int SAMPLE_RATE = 44100;
    private static final long TIMEOUT_US = 10000;
    private MediaCodec codec;
    private AudioRecord audioRecord;
    /**
     * Volatile because stopRecording sets it on the caller's thread while the capture thread reads
     * it.
     */
    private volatile boolean recording;

    public RecordBinder(PlaybackHandle handle, Callback callback) {
        super(handle, callback);
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        callback.onPrepared(this);
    }

    @Override
    void startRecording() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The capture buffer is at least 16384 bytes, the same as the codec's maximum input size
        // set in prepare.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 16384));
        recording = true;
        new Thread() {
            @Override
            public void run() {
                record();
            }
        }.start();
    }

    @Override
    void stopRecording() {
        recording = false;
    }

    private void record() {
        audioRecord.startRecording();
        // Each buffer is stamped with the microseconds elapsed since capture started, measured
        // when the buffer is queued.
        long startNanos = System.nanoTime();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean outputDone = false;
        while (!outputDone) {
            if (!inputDone) {
                int index = codec.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    ByteBuffer buffer = codec.getInputBuffer(index);
                    buffer.clear();
                    // A negative read result, which is an error code, becomes an empty buffer
                    // instead of a negative size.
                    int read = Math.max(0, audioRecord.read(buffer, buffer.remaining()));
                    // The flag is read after the read, so the last captured chunk is queued
                    // carrying END_OF_STREAM; after that the loop only drains.
                    inputDone = !recording;
                    codec.queueInputBuffer(index, 0, read, (System.nanoTime() - startNanos) / 1000,
                            inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                }
            }
            // Output is drained after every input attempt, so it is taken as it becomes ready; the
            // loop ends only when the end-of-stream output buffer appears.
            outputDone = drain(info);
        }
        audioRecord.stop();
        audioRecord.release();
        codec.stop();
        codec.release();
        // finish runs after the codec is released and before onStopped, so by the time the
        // callback fires the file is complete and its waiters have been woken.
        handle.finish();
        callback.onStopped(this);
    }

    /** 取出已编码的数据; 读到结束标志时返回 true */
    private boolean drain(MediaCodec.BufferInfo info) {
        // Loops until no output is ready within 10 ms or the end-of-stream buffer arrives; the
        // format-change event adds the track and starts the muxer.
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                handle.addTrack(codec.getOutputFormat());
            } else if (index >= 0) {
                // Codec-config buffers are skipped because the muxer takes that data from the
                // track format; empty buffers are skipped as well.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    handle.writeSample(codec.getOutputBuffer(index), info);
                }
                // Every output buffer is released, whether it was written or not, so the codec can
                // reuse it.
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                }
            }
        }
    }
}
