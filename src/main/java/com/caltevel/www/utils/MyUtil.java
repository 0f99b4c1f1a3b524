/*
 * Groups static helpers for the shop screens. Several of them write process-wide MyGlobal fields,
 * so initStoragePath and initDisplay should run before code that reads MyGlobal.rootDir, width,
 * height or density. The parsing helpers never throw on bad text and return 0 or an empty list
 * instead. The photo helpers choose a folder for new pictures and register a saved picture with
 * the gallery.
 */
package com.caltevel.www.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.caltevel.www.mystore.item.MyGlobal;

import java.io.File;
import java.util.ArrayList;

/**
 * Helpers of the shop module: storage and display set-up, the shop user, safe number parsing,
 * preferences and camera photos.
 */
public class MyUtil {

	/**
	 * Makes sure the shop module's storage folders exist (the temp folder is deleted when an
	 * editor closes).
	 */
	public static void initStoragePath(Context context) {
		// The returned instance is not used; the call only makes sure MyGlobal is initialised
		// before rootDir is read.
		MyGlobal.getInstance(context);
		// rootDir is joined with no separator, so it must end with "/".
		File temp = new File(MyGlobal.rootDir + "temp");
		if (!temp.exists()) {
			temp.mkdirs();
		}
	}

	/**
	 * Stores the screen width, height (pixels) and density in MyGlobal.
	 */
	public static void initDisplay(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		MyGlobal.width = dm.widthPixels;
		MyGlobal.height = dm.heightPixels;
		MyGlobal.density = dm.density;
	}

	/**
	 * Fills the shop user (id and token) from the logged-in user.
	 */
	public static void refreshUser(Context context) {
		Util.loadUserSession(context);
	}

	/** The number in s, or 0 when s is not an integer. */
	public static int parseIntSafe(String s) {
		if (s == null) {
			return 0;
		}
		try {
			// Surrounding spaces are ignored, so " 42 " gives 42, while "4.2" or a number outside
			// the int range gives 0.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The number in s, or 0 when s is not an integer. */
	public static long parseLongSafe(String s) {
		if (s == null) {
			return 0;
		}
		try {
			// As with int parsing, a value outside the long range also gives 0.
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Splits comma-separated text into its trimmed parts, e.g. "a, b" gives [a, b].
	 */
	public static ArrayList<String> splitToList(String csv) {
		ArrayList<String> list = new ArrayList<String>();
		if (csv == null) {
			return list;
		}
		// split drops trailing empty parts but keeps inner ones: "a,,b," gives [a, "", b], and ""
		// gives one empty string.
		for (String part : csv.split(",")) {
			list.add(part.trim());
		}
		return list;
	}

	/** Saves a string in the app's default preferences. */
	public static void putPreference(Context context, String key, String value) {
		// commit writes synchronously and blocks until the value is saved.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * The folder where camera photos are saved: the public camera folder, or the app's own
	 * pictures folder when that is not available. Created if needed.
	 */
	public static String getSavedPath(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
			// A camera folder that cannot be created falls back to app storage.
			if (!dir.exists() && !dir.mkdirs()) {
				dir = null;
			}
		}
		if (dir == null) {
			// getExternalFilesDir can return null when external storage is unavailable, which
			// leads to the internal fallback below.
			dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		}
		if (dir == null) {
			dir = new File(context.getFilesDir(), "pictures");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Adds the image file to the media store, so the gallery (and its observers) see it.
	 */
	public static void insertMedia(Context context, String path) {
		File file = new File(path);
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
			// The MIME type is always image/jpeg, whatever the file's real format.
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.Media.SIZE, file.length());
			// Media store dates are in seconds, hence the division by 1000.
			values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
			values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
			context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent even when the insert failed, so the media scanner can still index the file.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}
}
