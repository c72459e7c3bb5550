package cn.miverix.mlecture;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads and displays thumbnails for photos identified by their media store ids.
 */
public class ThumbnailLoader {

  /**
   * Loads a single thumbnail in the background.
   */
  private class LoadThumbnailTask extends AsyncTask<Long, Void, BitmapDrawable> {

    /**
     * Weak so a task still in flight never keeps a recycled or discarded ImageView alive.
     */
    private WeakReference<ImageView> imageViewRef;

    /**
     * Set on the background thread when loading starts; cancelPotentialWork reads it to tell
     * whether a view already waits for this photo.
     */
    private long photoId;

    /**
     * Constructor
     *
     * @param imageView The ImageView that will show the thumbnail.
     */
    public LoadThumbnailTask(ImageView imageView) {
      imageViewRef = new WeakReference<>(imageView);
    }

    /**
     * Returns the view only while its placeholder still points back to this task; once the view is
     * reused for another photo this gives null and the result is dropped.
     */
    private ImageView getAttachedImageView() {
      ImageView imageView = imageViewRef.get();

      // Ensure this AsyncTask is the one that the ImageView is looking for
      return this == findTask(imageView) ? imageView : null;
    }

    protected BitmapDrawable loadThumbnail(Long... photoIds) {
      BitmapDrawable thumbnail = null;

      photoId = photoIds[0];

      // Pause if requested; suspend until notified
      synchronized (pauseLock) {
        // Loops rather than waiting once, so a spurious wakeup while still paused goes back to
        // waiting; cancellation also ends the wait.
        while (paused && !isCancelled()) {
          try {
            pauseLock.wait();
          } catch (InterruptedException e) {
          }
        }
      }

      Bitmap bitmap = null;
      // Every check here skips the media store query, which is the costly step: no cache, a
      // cancelled task, a reused view, or an exit request all leave bitmap null.
      if (thumbnailCache != null && !isCancelled() && getAttachedImageView() != null
          && !exitRequested) {

        // MINI_KIND is decoded with inSampleSize 3, so a 512x384 mini thumbnail comes back about
        // 171x128.
        bitmap = MediaStore.Images.Thumbnails
            .getThumbnail(resolver, photoId, MediaStore.Images.Thumbnails.MINI_KIND, decodeOptions);
      }

      if (bitmap != null) {
        thumbnail = new BitmapDrawable(resources, bitmap);
        // Cached as a soft reference so the VM may reclaim thumbnails under memory pressure;
        // display then sees null and loads again.
        thumbnailCache.put(photoId, new SoftReference<>(thumbnail));
      }

      return thumbnail;
    }

    protected void showThumbnail(BitmapDrawable thumbnail) {
      // Drops the result if cancelled or exiting, even though it may already be cached.
      if (isCancelled() || exitRequested) {
        thumbnail = null;
      }

      ImageView imageView = getAttachedImageView();
      if (thumbnail != null && imageView != null) {
        showWithFade(imageView, thumbnail);
      }
    }

    protected void notifyCancelled(BitmapDrawable thumbnail) {
      super.onCancelled(thumbnail);
      // Wakes a task that is blocked in the pause wait so it can see it was cancelled and finish.
      synchronized (pauseLock) {
        pauseLock.notifyAll();
      }
    }

    @Override
    protected BitmapDrawable doInBackground(Long... photoIds) {
      return loadThumbnail(photoIds);
    }

    @Override
    protected void onCancelled(BitmapDrawable thumbnail) {
      notifyCancelled(thumbnail);
    }

    @Override
    protected void onPostExecute(BitmapDrawable thumbnail) {
      showThumbnail(thumbnail);
    }
  }

  /**
   * Placeholder drawable that keeps a weak reference to the task loading the
   * real thumbnail.
   */
  private static class AsyncDrawable extends BitmapDrawable {

    /**
     * Weak so the placeholder drawable alone does not keep a finished or cancelled task reachable.
     */
    private final WeakReference<LoadThumbnailTask> taskReference;

    public AsyncDrawable(Resources res, Bitmap bitmap,
        LoadThumbnailTask loadThumbnailTask) {
      super(res, bitmap);

      taskReference = new WeakReference<>(loadThumbnailTask);
    }

    public LoadThumbnailTask getTask() {
      return taskReference.get();
    }
  }

  /**
   * Length of time to spend transitioning to the final photo thumbnail in
   * {@link #showWithFade(ImageView, Drawable)}.
   */
  private static final int FADE_DURATION_MS = 200;

  /**
   * The content resolver.
   */
  private final ContentResolver resolver;

  /**
   * Overall loading is cancelled or paused.
   */
  private boolean exitRequested = false;

  /**
   * Thumbnail loader is paused.
   */
  private boolean paused = false;

  /**
   * This lock must always be obtained before accessing {@code paused}.
   */
  private final Object pauseLock = new Object();

  /**
   * The placeholder image to use while real thumbnails are loading.
   */
  private Bitmap placeholder;

  /**
   * Memory cache of recently loaded photo thumbnails.
   */
  private final Map<Long, SoftReference<BitmapDrawable>> thumbnailCache;

  /**
   * Decode options for thumbnail requests.
   */
  private final BitmapFactory.Options decodeOptions;

  protected final Resources resources;

  /**
   * Constructor
   *
   * @param context The context used to reach resources and the content resolver.
   */
  public ThumbnailLoader(Context context) {
    thumbnailCache = Collections.synchronizedMap(new HashMap<Long, SoftReference<BitmapDrawable>>());
    resources = context.getResources();
    resolver = context.getContentResolver();
    decodeOptions = new BitmapFactory.Options();

    // Decode thumbnails at a third of their size
    decodeOptions.inSampleSize = 3;
  }

  /**
   * Load and show a photo thumbnail using a blank placeholder image if the
   * thumbnail has not already been cached.
   *
   * @param photoId     The photo id.
   * @param imageView   The ImageView in which to display the thumbnail.
   */
  public void display(long photoId, ImageView imageView) {
    BitmapDrawable thumbnail = null;

    // The entry can exist while its soft reference is cleared, so a null result here still means
    // load again.
    if (thumbnailCache.containsKey(photoId)) {
      thumbnail = thumbnailCache.get(photoId).get();
    }

    if (thumbnail != null) {
      // Show the cached thumbnail

      imageView.setImageDrawable(thumbnail);
    } else {
      // Returns false when this view already has a task for the same photo, so scrolling does not
      // start duplicate loads.
      if (cancelPotentialWork(photoId, imageView)) {
        // Create a new task and show the placeholder while the
        // thumbnail is loading

        LoadThumbnailTask task = new LoadThumbnailTask(imageView);
        // The placeholder must be set before execute so getAttachedImageView in the task can find
        // it; a null placeholder bitmap gives an empty drawable.
        imageView.setImageDrawable(new AsyncDrawable(
            resources, placeholder, task));

        // SERIAL_EXECUTOR runs one thumbnail at a time, in the order requested.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, photoId);
      }
    }
  }

  /**
   * Set the placeholder.
   *
   * @param bitmap The bitmap to use as a placeholder image.
   */
  public void setPlaceholder(Bitmap bitmap) {
    placeholder = bitmap;
  }

  /**
   * @return The AsyncTask associated with the drawable. If any.
   */
  private static LoadThumbnailTask findTask(ImageView imageView) {
    if (imageView != null) {
      Drawable drawable = imageView.getDrawable();

      if (drawable instanceof AsyncDrawable) {
        return ((AsyncDrawable) drawable).getTask();
      }
    }

    return null;
  }

  /**
   * Cancels any pending work if it's no longer needed.
   *
   * @param photoId   A photo id.
   * @param imageView The ImageView for which to show the thumbnail image.
   * @return true if work is still needed.
   */
  private static boolean cancelPotentialWork(long photoId, ImageView imageView) {
    LoadThumbnailTask task = findTask(imageView);
    if (task != null) {
      // photoId is 0 until the task starts on its thread, so a task still queued for another photo
      // is cancelled here too.
      if (task.photoId != photoId) {
        // A different photo is pending for this view; cancel it

        task.cancel(true);
      } else {
        // Same work already in progress; nothing to do

        return false;
      }
    }

    return true;
  }

  /**
   * Transition to the new thumbnail smoothly.
   *
   * @param imageView The ImageView to update.
   * @param drawable  The drawable to fade in.
   */
  private void showWithFade(ImageView imageView, Drawable drawable) {
    // Fades from a see-through first layer to the thumbnail over FADE_DURATION_MS.
    Drawable[] layers = new Drawable[]{
        new ColorDrawable(Color.TRANSPARENT),
        drawable
    };

    TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
    imageView.setImageDrawable(transitionDrawable);
    transitionDrawable.startTransition(FADE_DURATION_MS);
  }

  /**
   * Pauses or resumes loading; resuming wakes the waiting tasks.
   */
  public void setPaused(boolean pause) {
    // Only resuming notifies; pausing lets tasks block when they next reach the wait.
    synchronized (pauseLock) {
      paused = pause;

      if (!paused) {
        pauseLock.notifyAll();
      }
    }
  }

  /**
   * Clearing the pause after setting the flag lets blocked tasks wake, see exitRequested and skip
   * loading.
   */
  public void setExitRequested(boolean exitRequested) {
    // Note that this may have been accessed by multiple threads, but the
    // consequences of multiple
    // rendundant writes is not significant

    this.exitRequested = exitRequested;

    // Make sure we're not paused so the tasks won't block indefinitely on the
    // pauseLock

    setPaused(false);
  }
}
