/*
 * File helpers: free space on external storage, recursive emptying of a directory, deletion of a
 * single file, and copying a stream into a file.
 */
package cn.miverix.mlecture.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * 外部存储的可用空间 (KB)
     */
    public static long getAvailableSize() {
        // Available bytes are divided by 1024 and rounded down, so 5000 bytes gives 4.
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() / 1024;
    }

    /**
     * 清空目录中的文件
     */
    public static void deleteDirFiles(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing path or a non-directory, which is treated as
        // nothing to delete.
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Subdirectories are emptied first, because File.delete removes only empty
                    // directories; the top directory itself is kept.
                    deleteDirFiles(file);
                }
                file.delete();
            }
        }
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /**
     * 清空目录并保留目录本身, 之后还会写入
     */
    public static void deleteFile(File dir) {
        deleteDirFiles(dir);
    }

    public static void writeToFile(File file, InputStream in) throws IOException {
        // The output is closed by try-with-resources, but the input stays open for the caller to
        // close.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
