/*
 * Acts as the device media store in Robolectric tests. install() empties the shared file list and
 * registers this provider under the media store authority. add() appends a file and returns a
 * content uri ending in its 1-based position, and query() builds a MatrixCursor from that list.
 * Because the list is static and shared across tests, install() has to run before add(), or files
 * from an earlier test stay in the results.
 */
package cn.miverix.mlecture;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test helper: the phone's media store, which the host lacks. Each image (or clip) is a file with
 * its folder as bucket; its row id is its place in the list.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * Shared by every provider instance and by the static helpers; a file's index plus one is its
     * row id.
     */
    static final List<File> images = new ArrayList<>();

    /** Registers the store, empty, and returns the content uri of each image added later by add(). */
    public static void install() {
        images.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    public static Uri add(File image) {
        images.add(image);
        // The last path segment is the new list size, so the first file added gets id 1 and the
        // second id 2.
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(images.size()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (projection == null) {
            // With no projection, the cursor has just the id and path columns.
            projection = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        String last = uri.getLastPathSegment();
        for (int i = 0; i < images.size(); i++) {
            // A numeric last segment selects the single row with that id; for example, ".../2"
            // returns only the second file added. Any other uri, such as the plain images
            // collection, returns every file.
            if (last.matches("\\d+") && Integer.parseInt(last) != i + 1) {
                continue;
            }
            File image = images.get(i);
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case MediaStore.Images.Media._ID: row[c] = i + 1; break;
                    case MediaStore.Images.Media.DATA: row[c] = image.getPath(); break;
                    // BUCKET_ID holds the folder's full path. Every other requested column, such
                    // as a bucket or display name, gets the folder's bare name, so files in one
                    // folder share one album.
                    case MediaStore.Images.Media.BUCKET_ID: row[c] = image.getParent(); break;
                    default: row[c] = image.getParentFile().getName(); break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri reports a PNG type, clips included.
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
