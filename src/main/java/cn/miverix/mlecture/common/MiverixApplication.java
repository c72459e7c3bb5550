/*
 * Application entry point: when the process starts, it initialises xUtils and installs
 * CrashHandler as the default handler for uncaught exceptions. It also keeps a static list of open
 * activities that callers add to and remove from.
 */
package cn.miverix.mlecture.common;

import android.app.Activity;
import android.app.Application;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口: 初始化 xUtils, 安装全局异常处理, 保存已打开的 Activity 列表。
 */
public class MiverixApplication extends Application {

    /**
     * No de-duplication: an activity added twice is still listed once after a single removal,
     * because remove drops only the first match.
     */
    public static List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 创建应用的存储目录
     */
    public void createDirs() {
        StoragePaths.getInstance().createDirs();
    }
}
