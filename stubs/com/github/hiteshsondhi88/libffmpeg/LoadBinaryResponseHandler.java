/* Stand-in for the FFmpeg runner library (see FFmpeg.java): empty load callbacks to override. */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler implements FFmpegLoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }
}
