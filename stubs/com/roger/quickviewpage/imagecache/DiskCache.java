// Stand-in, in this project, for the quick-view-page library (com.roger.quickviewpage.imagecache):
// the image disk cache. Its own cache files live in a hidden folder of the external storage;
// createFilePath hands out folders beside it for pictures the app keeps, which clearCache leaves alone.
package com.roger.quickviewpage.imagecache;

import android.os.Environment;

import java.io.File;

public class DiskCache {

    private static final String CACHE_FOLDER = ".imagecache";

    private final File root;
    private final File cacheDir;

    private DiskCache(File root) {
        this.root = root;
        this.cacheDir = new File(root, CACHE_FOLDER);
    }

    public static DiskCache openCache() {
        File root = Environment.getExternalStorageDirectory();
        if (root == null) {
            throw new IllegalStateException("no external storage");
        }
        DiskCache cache = new DiskCache(root);
        cache.cacheDir.mkdirs();
        return cache;
    }

    /** Path of the folder subdir under the external storage (the caller creates it). */
    public String createFilePath(String subdir) {
        String name = subdir == null ? "" : subdir.trim();
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        return new File(root, name).getAbsolutePath();
    }

    /** The folder holding the cache's own files. */
    public File getCacheDir() {
        return cacheDir;
    }

    /** Deletes the cache's own files; folders from createFilePath are not touched. */
    public void clearCache() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            delete(f);
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
