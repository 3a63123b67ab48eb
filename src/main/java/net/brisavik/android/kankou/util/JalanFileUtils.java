package net.brisavik.android.kankou.util;

import android.content.Context;

import java.io.File;

/**
 * File helpers.
 */
public final class JalanFileUtils {

    private JalanFileUtils() {
    }

    /**
     * Deletes everything under the app's cache directory, keeping the directory itself.
     */
    public static void deleteCacheDir(Context context) {
        File dir = context.getCacheDir();
        if (dir != null) {
            deleteChildren(dir);
        }
    }

    private static void deleteChildren(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteChildren(file);
            }
            file.delete();
        }
    }
}
