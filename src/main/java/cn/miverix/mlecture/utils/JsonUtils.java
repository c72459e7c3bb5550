/*
 * Helpers that read one JSON field as text, falling back to the given default when the object, the
 * key or the JSON text is missing or cannot be parsed.
 */
package cn.miverix.mlecture.utils;

import org.json.JSONObject;

/**
 * 读取 JSON 字段的文本, 缺失或无法解析时返回默认值本身。
 */
public class JsonUtils {

    public static String getString(JSONObject obj, String key, String def) {
        Object value = obj == null ? null : obj.opt(key);
        // An explicit JSON null is not Java null here: opt returns JSONObject.NULL, which gives
        // the text "null". Numbers and booleans also come back as their text.
        return value == null ? def : value.toString();
    }

    public static String getStringFromJson(String json, String key, String def) {
        try {
            return getString(new JSONObject(json), key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
