/*
 * Helpers for the app's external storage: the Pictures sub-folder path used for photos and
 * reports, writing a UTF-8 text file, and checking that storage is mounted.
 */
package com.norlerix.camera.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils
{
    /**
     * The app's folder on external storage, with the given sub-folder, ending in a separator.
     * With create set, missing folders are made.
     */
    public static String getStoragePath(boolean create, String subFolder)
    {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Norlerix/" + subFolder);

        if (create)
            dir.mkdirs();

        // The trailing separator lets callers add a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    public static boolean writeText(String path, String text)
    {
        try (FileOutputStream out = new FileOutputStream(path))
        {
            out.write(text.getBytes("UTF-8"));
            return true;
        }
        catch (IOException e)
        {
            // Any IOException is logged and turned into false; try-with-resources closes the
            // stream either way.
            Log.e("SAS-FileUtils", "Can not write " + path, e);
            return false;
        }
    }

    public static boolean isSdCardMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
