/*
 * Splits command strings into ffmpeg argument lists and runs them one at a time, each started from
 * the previous command's onFinish. The first call starts the chain through
 * VideoEncoder.whenMerged, and calls made while it runs only append to the queue. Once the queue
 * is empty, the last argument of every queued command is joined into one concat input and copied
 * into the user's mp4 in the session video directory.
 */
package cn.miverix.mlecture.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import cn.miverix.mlecture.bean.UserSession;
import cn.miverix.mlecture.common.StoragePaths;
import cn.miverix.mlecture.recorder.VideoEncoder;
import cn.miverix.mlecture.widget.ProgressDialog;

/**
 * 等片段都合成完后依次执行其转封装命令 (每条写出一个 .ts), 全部完成后拼接为新视频, 再通知 handler (消息 1)。
 */
public class ExecuteFFMpeg {

    private Context context;
    private FFmpeg ffmpeg;
    private Handler handler;
    private LinkedList<String[]> pending = new LinkedList<>();
    private List<String> segments = new ArrayList<>();
    private boolean running;

    public ExecuteFFMpeg(Context context) {
        this.context = context;
    }

    public void runConcatCommand(String cmd, FFmpeg ffmpeg, Handler handler, ProgressDialog dialog) {
        this.ffmpeg = ffmpeg;
        this.handler = handler;
        String[] args = cmd.split(" ");
        // Arguments are split on single spaces, and the last one is taken as this command's output
        // file for the later concat.
        segments.add(args[args.length - 1]);
        pending.add(args);
        // Only the first call starts the chain; commands added while it runs are picked up because
        // runNext polls the same list.
        if (!running) {
            running = true;
            // 刚录好的片段可能还在后台合成, 写完后才转封装
            VideoEncoder.whenMerged(new Runnable() {
                @Override
                public void run() {
                    runNext();
                }
            });
        }
    }

    private void runNext() {
        if (pending.isEmpty()) {
            concat();
            return;
        }
        execute(pending.poll(), false);
    }

    private void concat() {
        StringBuilder input = new StringBuilder("concat:");
        for (int i = 0; i < segments.size(); i++) {
            // For example, outputs a.ts and b.ts give concat:a.ts|b.ts.
            input.append(i == 0 ? "" : "|").append(segments.get(i));
        }
        String output = StoragePaths.getInstance().getSessionVideosDir() + UserSession.getInstance().getUserId() + ".mp4";
        // -y overwrites the output, -c copy copies streams without re-encoding, and aac_adtstoasc
        // converts the ADTS AAC from the .ts inputs into the form mp4 stores.
        execute(new String[]{"-y", "-i", input.toString(), "-c", "copy", "-bsf:a", "aac_adtstoasc", output}, true);
    }

    private void execute(String[] args, final boolean last) {
        running = true;
        try {
            ffmpeg.execute(args, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String message) {
                    // Failures are only logged; the chain moves on only from onFinish.
                    Log.e("ExecuteFFMpeg", message);
                }

                @Override
                public void onFinish() {
                    if (last) {
                        // Message 1 is sent only after the final concat; running is cleared so a
                        // later call starts a new chain.
                        running = false;
                        handler.sendEmptyMessage(1);
                    } else {
                        runNext();
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // When ffmpeg reports a command already running, this command is not run and no
            // callback follows it.
            e.printStackTrace();
        }
    }
}
