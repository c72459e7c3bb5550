package cn.miverix.mlecture.utils;

import android.os.Environment;

public class FileUtils {

    /**
     * 外部存储的可用空间 (KB)
     */
    public static long getAvailableSize() {
        return Environment.getExternalStorageDirectory().getUsableSpace() / 1024;
    }
}
