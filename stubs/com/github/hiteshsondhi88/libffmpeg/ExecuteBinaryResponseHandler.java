/* Stand-in for the FFmpeg runner library (see FFmpeg.java): empty command callbacks to override. */
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler implements FFmpegExecuteResponseHandler {
    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSuccess(String message) {
    }

    public void onProgress(String message) {
    }

    public void onFailure(String message) {
    }
}
