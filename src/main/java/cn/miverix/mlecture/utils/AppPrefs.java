/*
 * Reads and writes settings in the private preferences file "mlecture". read chooses the typed
 * getter by the default value's class, and write chooses the typed putter by the value's class;
 * any other type is stored as a string. CloudPrefs reuses read and write for its own file.
 */
package cn.miverix.mlecture.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的存取, 值的类型由值或默认值的类型决定。
 */
public class AppPrefs {

    private static final String FILE_NAME = "mlecture";

    public static Object get(Context context, String key, Object def) {
        return read(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, def);
    }

    public static void putValue(Context context, String key, Object value) {
        write(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, value);
    }

    public static void remove(Context context, String key) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    static Object read(SharedPreferences sp, String key, Object def) {
        if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            return sp.getFloat(key, (Float) def);
        }
        // Any other default, such as a Double 1.5, is read as a string with default "1.5", and a
        // null default gives a string read with a null default. Reading a key that was stored
        // under a different type throws ClassCastException.
        return sp.getString(key, def == null ? null : def.toString());
    }

    static void write(SharedPreferences sp, String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other values are stored through toString; for example a Double 2.0 becomes "2.0", so
            // it must be read back with a String default.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background, but the new value is visible to reads straight
        // away.
        editor.apply();
    }
}
