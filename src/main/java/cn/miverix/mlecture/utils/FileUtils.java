package cn.miverix.mlecture.utils;

import android.os.Environment;
import android.os.StatFs;

public class FileUtils {

    /**
     * 外部存储的可用空间 (KB)
     */
    public static long getAvailableSize() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() / 1024;
    }
}
