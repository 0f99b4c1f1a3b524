/*
 * Exposes one fixed file through a content URI: onCreate makes sure the file exists, openFile
 * hands out a read-write descriptor to it whatever URI or mode is asked for, and getType always
 * reports image/jpeg.
 */
package com.caltevel.www.image.crop;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Lets the camera app write the picture into the app's own files when there is no external
 * storage: CONTENT_URI stands for the file "picker_hyh_temp.jpg" in the app's files directory,
 * which the screens then read back.
 */
public class InternalStorageContentProvider extends ContentProvider {

	public static final String TEMP_PHOTO_FILE_NAME = "picker_hyh_temp.jpg";
	public static final Uri CONTENT_URI = Uri.parse("content://com.caltevel.www.image.crop/");

	@Override
	public boolean onCreate() {
		try {
			File file = new File(getContext().getFilesDir(), TEMP_PHOTO_FILE_NAME);
			// An empty file is created up front so openFile finds it; an IOException makes
			// onCreate report failure.
			if (!file.exists()) {
				file.createNewFile();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(getContext().getFilesDir(), TEMP_PHOTO_FILE_NAME);
		// The URI and requested mode are ignored, so every caller gets the same file read-write;
		// null is returned once the file has been deleted.
		if (file.exists()) {
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
		}
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	/**
	 * No table-style access: query and insert return null, delete and update report zero rows.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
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
