/*
 * Queries the external image media store on a background thread for pictures of at least 100 KiB,
 * newest first, and hands their content URIs and row ids to a callback on the UI thread. The
 * callback must be set before the task finishes, because onPostExecute reads it only once. If the
 * task is cancelled, either through setCancelled or through AsyncTask cancel, the callback is not
 * called.
 */
package cn.miverix.mlecture;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;

public class ImageQueryTask extends AsyncTask<Object, Object, Object> {

  private Context context;
  private final ContentResolver resolver;
  private boolean cancelled = false;
  private QueryCallback callback;

  /**
   * 查询
   *
   * @param context
   */
  public ImageQueryTask(Context context) {
    this.context = context;
    this.resolver = context.getContentResolver();
  }

  /**
   * Callback接口
   *
   */
  public interface QueryCallback {

    public void onImagesLoaded(ArrayList<Uri> uris, ArrayList<Long> ids);
  }

  /**
   * Filled by doInBackground and read by onPostExecute. The two lists stay index-aligned, so
   * uris.get(k) is the content URI for ids.get(k).
   */
  private ArrayList<Uri> uris = new ArrayList<>();
  private ArrayList<Long> ids = new ArrayList<>();

  /**
   * 设置回调
   *
   * @param callback
   */
  public void setCallback(QueryCallback callback) {
    this.callback = callback;
  }

  /**
   * 设置是否取消
   *
   * @param cancelled
   */
  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }

  @Override
  protected Object doInBackground(Object... params) {
    String[] columns = {MediaStore.Images.Media._ID};
    final Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    // The size bound is passed as a string argument: 100 * 1024 + "" gives "102400", so only rows
    // of 102400 bytes or more come back.
    Cursor cursor = MediaStore.Images.Media
        .query(resolver, queryUri, columns, "_size>=?", new String[]{100 * 1024 + ""},
            "date_added desc");

    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);

    for (int i = 0; cursor.moveToNext(); i++) {
      if (i >= cursor.getCount() || cancelled) {
        break;
      }

      long id = cursor.getLong(idColumn);
      uris.add(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id + ""));
      ids.add(id);
      // moveToPosition(i) returns the cursor to the row just read, so the next moveToNext still
      // advances by exactly one row.
      cursor.moveToPosition(i);
    }
    cursor.close();

    // 如果扫描结果被取消 返回空值
    if (cancelled) {
      uris = new ArrayList<>();
      ids = new ArrayList<>();
    }

    return null;
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
    this.cancelled = true;
  }

  @Override
  protected void onPostExecute(Object result) {
    if (callback != null && !cancelled) {
      callback.onImagesLoaded(uris, ids);
    }
  }
}
