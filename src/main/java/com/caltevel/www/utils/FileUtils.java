/*
 * Wraps IOUtil.getPathFromUri with a Context stored at construction, so callers pass only the Uri.
 */
package com.caltevel.www.utils;

import android.content.Context;
import android.net.Uri;

import com.drabeno.util.IOUtil;

/**
 * File helpers bound to one Context.
 */
public class FileUtils {

	/**
	 * Held for the object's whole lifetime; an Activity passed here stays referenced as long as
	 * this object does.
	 */
	private final Context context;

	public FileUtils(Context context) {
		this.context = context;
	}

	/**
	 * The file path behind a file:// or content:// Uri (see IOUtil.getPathFromUri).
	 */
	public String getPathFromUri(Uri uri) {
		return IOUtil.getPathFromUri(context, uri);
	}
}
