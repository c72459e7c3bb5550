/*
 * Queries the media store for external images, newest modified first, and groups them into albums
 * by bucket id, keeping each album in the order it is first seen. The query runs off the main
 * thread. Call getInstance, then setContext and setListener, then execute; the listener receives
 * the list on the main thread in onPostExecute.
 */
package cn.miverix.mlecture.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import cn.miverix.mlecture.bean.PhotoUpImageBucket;
import cn.miverix.mlecture.bean.PhotoUpImageItem;

/**
 * 从媒体库读取图片, 按相册分组
 */
public class AlbumLoadTask extends AsyncTask<Boolean, Void, List<PhotoUpImageBucket>> {

    public interface AlbumLoadListener {
        void onAlbumsLoaded(List<PhotoUpImageBucket> buckets);
    }

    private Context context;
    private AlbumLoadListener listener;

    /**
     * 每次返回新的任务, 一个 AsyncTask 只能执行一次
     */
    public static AlbumLoadTask getInstance() {
        return new AlbumLoadTask();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(AlbumLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<PhotoUpImageBucket> doInBackground(Boolean... params) {
        // Rows arrive newest first and the LinkedHashMap keeps first-seen order, so the album
        // holding the latest image comes first.
        LinkedHashMap<String, PhotoUpImageBucket> buckets = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor, meaning the query failed, yields an empty list.
        while (cursor != null && cursor.moveToNext()) {
            PhotoUpImageItem item = new PhotoUpImageItem();
            // Column indexes follow the columns array: 0 is the id, 1 the path, 2 the bucket id, 3
            // the bucket name.
            item.imageId = cursor.getString(0);
            item.imagePath = cursor.getString(1);
            PhotoUpImageBucket bucket = buckets.get(cursor.getString(2));
            if (bucket == null) {
                bucket = new PhotoUpImageBucket();
                // An album's name is taken from its first row.
                bucket.bucketName = cursor.getString(3);
                bucket.imageList = new ArrayList<>();
                buckets.put(cursor.getString(2), bucket);
            }
            bucket.imageList.add(item);
            // count and imageList change together here, so count matches the list size.
            bucket.count++;
        }
        if (cursor != null) {
            cursor.close();
        }
        return new ArrayList<>(buckets.values());
    }

    @Override
    protected void onPostExecute(List<PhotoUpImageBucket> buckets) {
        if (listener != null) {
            // With no listener set, the results are dropped.
            listener.onAlbumsLoaded(buckets);
        }
    }
}
