/*
 * Button that counts down to a fixed end time on the Handler of the thread that created it. It
 * refreshes its text once a second, then restores normalText and re-enables clicks when time runs
 * out or clearTimer is called.
 */
package cn.miverix.mlecture.widget;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 倒计时按钮: 计时中不可点击, 显示剩余秒数
 */
public class TimeButton extends Button {

    private String countingText = "";
    private String normalText = "";
    private long endTime;
    private Handler handler = new Handler();

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Rounds up: 90000 ms left shows 90, 88500 ms shows 89, and 0 or less ends the count.
            // elapsedRealtime keeps the count right even if the wall clock changes.
            long left = (endTime - SystemClock.elapsedRealtime() + 999) / 1000;
            if (left > 0) {
                setText(left + countingText);
                handler.postDelayed(this, 1000);
            } else {
                clearTimer();
            }
        }
    };

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeButton setCountingText(String countingText) {
        this.countingText = countingText;
        return this;
    }

    public TimeButton setNormalText(String normalText) {
        this.normalText = normalText;
        return this;
    }

    /**
     * 开始倒计时
     */
    public void setDuration(long millis) {
        endTime = SystemClock.elapsedRealtime() + millis;
        setEnabled(false);
        // Dropping a pending tick means a restart never runs two loops. Running tick at once shows
        // the first number without waiting a second.
        handler.removeCallbacks(tick);
        tick.run();
    }

    public void clearTimer() {
        handler.removeCallbacks(tick);
        setText(normalText);
        setEnabled(true);
    }
}
