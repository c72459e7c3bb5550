/*
 * Writes a bitmap to disk as a lossless PNG.
 */
package cn.miverix.mlecture.shapes;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {

    /**
     * 保存为 dir + name + ".png", 目录不存在时创建
     */
    public static void saveBitmap(Bitmap bitmap, String dir, String name) {
        new File(dir).mkdirs();
        // dir and name are joined directly, so dir must end with a separator: dir "/a/b/" and name
        // "x" give /a/b/x.png.
        try (FileOutputStream out = new FileOutputStream(dir + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Write errors are only printed; the caller gets no sign of failure.
            e.printStackTrace();
        }
    }
}
