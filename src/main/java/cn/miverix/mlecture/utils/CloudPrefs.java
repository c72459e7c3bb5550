/*
 * Provides the same typed get, put and remove as AppPrefs, but against the private preferences
 * file "cloud", through AppPrefs.read and write.
 */
package cn.miverix.mlecture.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户与视频信息的存取 (独立的设置文件), 类型规则同 AppPrefs。
 */
public class CloudPrefs {

    private static final String FILE_NAME = "cloud";

    /**
     * Looked up on every call; Android returns the same SharedPreferences instance for the same
     * name.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object def) throws NoSuchFieldException, IllegalAccessException {
        return AppPrefs.read(prefs(context), key, def);
    }

    public static void put(Context context, String key, Object value) throws NoSuchFieldException, IllegalAccessException {
        AppPrefs.write(prefs(context), key, value);
    }

    public static void remove(Context context, String key) {
        // apply removes the key in memory at once and on disk in the background.
        prefs(context).edit().remove(key).apply();
    }
}
