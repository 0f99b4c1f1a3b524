/*
 * Two static helpers for chat files. createFile writes a byte array to a named file in a shared
 * public directory, and getTempFile creates an empty, uniquely named file in the app's cache. Both
 * report failure through their return value (false or null) instead of throwing.
 */
package com.tencent.qcloud.timchat.utils;

import android.os.Environment;

import com.drabeno.basic.DrabenoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具: files the chat keeps (received files, pictures taken for sending).
 */
public class FileUtil {

    /** Kinds of temporary file, each with its own file-name ending. */
    public enum FileType {
        /**
         * FILE has no ending, so its temp files keep only the generated name.
         */
        IMG(".jpg"), AUDIO(".mp3"), VIDEO(".mp4"), FILE("");

        private final String ending;

        FileType(String ending) {
            this.ending = ending;
        }
    }

    private FileUtil() {
    }

    /**
     * Writes bytes as file name in the public directory of dirType (e.g.
     * Environment.DIRECTORY_DOWNLOADS); false when it could not be written.
     */
    public static boolean createFile(byte[] bytes, String name, String dirType) {
        // Null bytes or a missing name fail early; an empty array still writes an empty file.
        if (bytes == null || name == null || name.length() == 0) {
            return false;
        }
        File dir = Environment.getExternalStoragePublicDirectory(dirType);
        // mkdirs is tried only when the directory is absent, and nothing is written if that fails.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            // An existing file with the same name is overwritten.
            out = new FileOutputStream(new File(dir, name));
            out.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closed in finally so a failed write still releases the file handle. A close error is
            // only logged and does not change the result already returned.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** A new empty file of the kind in the app's cache directory, or null when none can be made. */
    public static File getTempFile(FileType type) {
        try {
            File dir = DrabenoApplication.getContext().getExternalCacheDir();
            // The external cache is null when shared storage is unavailable, so the internal cache
            // is used then.
            if (dir == null) {
                dir = DrabenoApplication.getContext().getCacheDir();
            }
            // createTempFile puts a generated part between the "tmp" prefix and the ending, so
            // each call gets a distinct file, e.g. tmp12345.jpg for IMG.
            return File.createTempFile("tmp", type.ending, dir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
