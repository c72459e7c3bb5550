/*
 * Turns an uncaught throwable into a restart. It logs the error, waits two seconds, schedules
 * LoginActivity to open one second later through AlarmManager, calls the application's createDirs,
 * and kills its own process. The previously installed default handler is used only when the
 * throwable is null.
 */
package cn.miverix.mlecture.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import cn.miverix.mlecture.activity.LoginActivity;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String LOG_TAG = "applog";

    /**
     * Captured at construction, so it holds whatever default handler was installed before this
     * object was built.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    MiverixApplication application;

    public CrashHandler(MiverixApplication application) {
        this.application = application;
    }


    /***
     * 异常为空且存在默认处理器时交给 defaultHandler 处理,
     * 否则延迟2秒后设定1秒后重新打开登录页, 然后结束进程
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // spawnLooperThread returns false only for a null throwable, so delegation happens only
        // then; every real exception takes the restart path.
        if (!spawnLooperThread(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            Log.e(LOG_TAG, "全局异常 : ", ex);
            //延迟2秒退出
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e(LOG_TAG, "全局异常 : ", e);
            }
            Intent intent = new Intent(application.getApplicationContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent restartIntent = PendingIntent.getActivity(application.getApplicationContext(),
                    0, intent, 0);
            AlarmManager mgr = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
            // The alarm fires after killProcess below has ended this process, and that is what
            // reopens the app at the login screen.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
            application.createDirs();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

    private boolean spawnLooperThread(final Throwable ex) {
        if (ex == null) {
            return false;
        } else {
            //异常不为空时启动一个带Looper的线程
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    Looper.loop();
                }
            }.start();
            return true;
        }
    }
}
