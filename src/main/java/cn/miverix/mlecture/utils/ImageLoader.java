/*
 * Singleton pool of daemon threads that take decode tasks from one shared deque, decode image
 * files with BitmapFactory and post the results to the main thread. The thread count and order
 * given on the first getInstance call are fixed, and later arguments are ignored. loadImage tags
 * the view with the path, so a view reused for another path by the time its bitmap is ready is
 * left unchanged.
 */
package cn.miverix.mlecture.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * 在后台线程加载本地图片, 按先进先出或后进先出的顺序
 */
public class ImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader instance;
    private final LinkedBlockingDeque<Runnable> tasks = new LinkedBlockingDeque<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(int threadCount, final Type type) {
        for (int i = 0; i < threadCount; i++) {
            Thread worker = new Thread() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            (type == Type.LIFO ? tasks.takeLast() : tasks.takeFirst()).run();
                        }
                    } catch (InterruptedException e) {
                        // An interrupt ends this worker's loop for good.
                        e.printStackTrace();
                    }
                }
            };
            worker.setDaemon(true);
            worker.start();
        }
    }

    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (instance == null) {
            instance = new ImageLoader(threadCount, type);
        }
        return instance;
    }

    public void loadImage(final String path, final ImageView view) {
        view.setTag(path);
        tasks.add(new Runnable() {
            @Override
            public void run() {
                // Decodes at full size with no sampling; an unreadable file gives null, which is
                // still set on the view.
                final Bitmap bitmap = BitmapFactory.decodeFile(path);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
