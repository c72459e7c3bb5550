/*
 * Window setup helpers: immersive full screen that hides both system bars, a translucent status
 * bar, and a full-screen window that keeps the screen on for playback.
 */
package cn.miverix.mlecture.utils;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class WindowUtils {

    /**
     * 沉浸式全屏, 隐藏状态栏与导航栏
     */
    public static void setFullScreen(Window window) {
        // setSystemUiVisibility replaces any earlier flags. STICKY lets a swipe show the bars
        // briefly and then hides them again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 透明状态栏
     */
    public static void setStatusBarStyle(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * 播放界面: 全屏并保持常亮
     */
    public static void setupWindow(Window window) {
        // KEEP_SCREEN_ON holds only while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
