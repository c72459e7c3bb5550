/*
 * Opens a SQLite database that ships in the app's assets. On the first open, the asset with the
 * same name is copied to the app's database path; later opens reuse that copy. Both open methods
 * are synchronized on the instance, so two calls through one object cannot copy at the same time.
 */
package cn.miverix.mlecture.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 从asset文件夹下获得一个SQLiteDatabase
 */
public class AssetDatabase
{
    private Context context;
    private String databaseName;

    public AssetDatabase(Context context, String databaseName)
    {
        this.context = context;
        this.databaseName = databaseName;
    }

    /**
     * Passes the asset stream named databaseName to FileUtils.writeToFile and then closes it; an
     * IOException from opening or writing goes to the caller.
     */
    private void copyFromAssets(File destination)
            throws IOException
    {
        InputStream inputStream = context.getAssets().open(databaseName);
        FileUtils.writeToFile(destination, inputStream);
        inputStream.close();
    }

    public synchronized SQLiteDatabase openReadOnly()
    {
        File path = context.getDatabasePath(databaseName);
        // Copies only when no file exists yet, so an existing database, including one changed
        // through openReadWrite, is never overwritten by the asset.
        if (path != null && !path.exists())
        {
            try
            {
                copyFromAssets(path);
            }
            catch (IOException e)
            {
                // A failed copy is rethrown as an unchecked exception, so the caller gets no
                // database instead of null.
                throw new RuntimeException("Error creating source database", e);
            }
        }

        assert path != null;
        return SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    public synchronized SQLiteDatabase openReadWrite()
    {
        File path = context.getDatabasePath(databaseName);
        if (path != null && !path.exists())
        {
            try
            {
                copyFromAssets(path);
            }
            catch (IOException e)
            {
                throw new RuntimeException("Error creating source database", e);
            }
        }

        // Uses the same copy-on-first-open step; writes go to the copied file, never to the asset.
        return SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    public String getDatabaseName()
    {
        return databaseName;
    }
}
