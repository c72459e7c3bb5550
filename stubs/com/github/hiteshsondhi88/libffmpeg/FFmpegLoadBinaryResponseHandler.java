/* Stand-in for the FFmpeg runner library (see FFmpeg.java): load callbacks. */
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler {
    void onStart();

    void onFinish();

    void onSuccess();

    void onFailure();
}
