/*
 * Static holder for app-wide references plus helpers that read the app's label, version name and
 * version code from the PackageManager. initContext stores the application-level context rather
 * than the one passed in, and must run before anything reads appContext. The activity field and
 * PptCache.paths are public mutable statics, so any caller can read or replace them. The version
 * helpers fail in different ways: getVersionName gives null, getAppVersionName gives an empty
 * string and getVersionCode gives -1.
 */
package cn.miverix.mlecture.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import cn.miverix.mlecture.activity.SketchpadMainActivity;

import java.util.ArrayList;
import java.util.List;

/*
 * 获取app的信息
 */
public class AppContext
{
    /**
     * Shared reference to the sketchpad screen; nothing in this class ever clears it, so it stays
     * set until a caller replaces it.
     */
    public static SketchpadMainActivity activity;

    private static Context appContext;

    /**
     * 待合成的视频片段 (录制的片段与拍摄的视频)
     */
    public static class PptCache {
        /**
         * Shared list of clip paths with no synchronization; entries build up until some caller
         * clears the list.
         */
        public static List<String> paths = new ArrayList<>();
    }

    /**
     * 保存应用的 Context
     */
    public static void initContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Throws so the class can only be used through its static members, even if the constructor is
     * reached by reflection.
     */
    private AppContext()
    {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 获取应用名称
     *
     * @return 应用名称,失败返回null
     */
    public static String getAppName(Context context)
    {
        String appName;
        try
        {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager
                    .getPackageInfo(context.getPackageName(), 0);
            // The label is read as a string resource id of this app, so the text comes from the
            // resources for the current configuration.
            int labelResId = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelResId);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            appName = null;
            e.printStackTrace();
        }

        return appName;
    }

    /**
     * 获取VersionName
     *
     * @return 获取版本名
     */
    public static String getVersionName(Context context)

    {
            String version = null;
            try
            {
                // 获取packagemanager的实例
                PackageManager packageManager = context.getPackageManager();
                // getPackageName()是你当前类的包名
                PackageInfo packageInfo = packageManager
                        .getPackageInfo(context.getPackageName(), 0);
                version = packageInfo.versionName;

            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            return version;
    }

    /**
     * 获取应用的版本名
     *
     * @param context Context
     * @return 成功返回版本名,失败返回"".
     */
    public static String getAppVersionName(final Context context)
    {
        String versionName = "";
        try
        {
            // Looks up a fixed package name, not context.getPackageName(), so the answer matches
            // the caller's package only when the two are the same.
            versionName = context.getPackageManager().getPackageInfo("cn.miverix.mlecture", 0).versionName;
            // A null versionName is turned into an empty string, and any exception also leaves the
            // empty string, so this method never returns null.
            if (TextUtils.isEmpty(versionName))
                versionName = "";
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return versionName;
    }
    /**
     * 获取应用的版本号
     *
     * @param context Context
     * @return 成功返回版本号,失败返回-1.
     */
    public static int getVersionCode(final Context context)
    {
        int code = -1;
        try
        {
            // Only NameNotFoundException is caught; in that case the message is logged under the
            // tag msg and code stays -1.
            code = context.getPackageManager().getPackageInfo("cn.miverix.mlecture", 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("msg",e.getMessage());
        }
        return code;
    }
}
