/*
 * Returns the filesystem path of the external storage root, as reported by Android's Environment
 * API.
 */
package com.caltevel.www.utils;

import android.annotation.SuppressLint;
import android.os.Environment;

@SuppressLint("NewApi")
public class SDCardUtils {
	
	
	/**
	 * 获取SD卡路径
	 * @return
	 */
	public static String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

}
