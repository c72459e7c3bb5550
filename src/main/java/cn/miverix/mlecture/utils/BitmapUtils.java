/*
 * Resizes a bitmap to an exact width and height with filtering, ignoring its aspect ratio.
 */
package cn.miverix.mlecture.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * 缩放到指定宽高, 输入为 null 时返回 null
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
