/* Stand-in for the FFmpeg runner library (see FFmpeg.java): command callbacks. */
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler {
    void onStart();

    void onFinish();

    void onSuccess(String message);

    void onProgress(String message);

    void onFailure(String message);
}
