/*
 * Process-wide state: one lazily built instance holds the user, token, current shop and goods, and
 * the last server reply, while static fields hold screen metrics and storage paths. The first
 * getInstance call saves its Context, builds the user, shop and goods objects, then creates the
 * storage folders; later calls return the same instance and ignore their argument.
 */
package com.caltevel.www.mystore.item;

import android.content.Context;

import com.caltevel.www.mystore.adapter.DBAdapter;
import com.caltevel.www.utils.UserItem;

import java.io.File;

public class MyGlobal {
	private static MyGlobal instance = null;
	/**
	 * Screen metrics start at 0; the adapters size their grid cells from width.
	 */
	public static int width          = 0;
	public static int height         = 0;
	public static float density      = 0;
	public DBAdapter db              = null;
	public static String tempDir    = "";
	public static String rootDir    = "";
	public String tempPath          = "";
	private static Context appContext = null;
	public UserItem user            = null;
	public long timestamp               = 0;
	public String token             = "";
	public String account           = "";
	public long chatId              = -1;
	public ItemShopInfo shopInfo = null;
	public ItemGoodsInfo goodsInfo = null;
	// the last MyHttpConnection reply: result 1 = done, its message, and an uploaded image's path
	public int result               = 0;
	public String message           = "";
	public String imagePath         = "";
	
	public static Context getContext() {
		return appContext;
	}

	public static MyGlobal getInstance(Context context) {
		if (instance == null) {
			instance = new MyGlobal(context);
			// initDirs runs after the constructor has returned because it writes
			// instance.tempPath, which needs instance already assigned.
			initDirs();
		}
		return instance;
	}

	private MyGlobal(Context context) {
		appContext  = context;
		initData();
	}

	private void initData() {
		user      = new UserItem();
		shopInfo  = new ItemShopInfo();
		goodsInfo = new ItemGoodsInfo();
	}

	/**
	 * rootDir prefers the app's external files directory, creating it if needed, and falls back to
	 * the internal files directory when no external one is given or mkdirs fails; it ends with "/"
	 * on every path.
	 */
	private static void initDirs() {
		File dir       = null;
		String pathDir = "";
		dir            = appContext.getExternalFilesDir(null);
		if (dir == null)
			rootDir = appContext.getFilesDir().getAbsolutePath() + "/";
		else {
			pathDir = dir.getAbsolutePath();
			if (dir.exists())
				rootDir = pathDir + "/";
			else {
				boolean success = dir.mkdirs();
				if (success)
					rootDir = pathDir + "/";
				else {
					rootDir = appContext.getFilesDir().getAbsolutePath() + "/";
				}
				
			}
		}
		
		dir = new File(rootDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// tempDir has no trailing slash while tempPath has one: rootDir "/x/" gives "/x/temp" and
		// "/x/temp/".
		tempDir = rootDir + "temp";
		dir     = new File(tempDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		dir = new File(rootDir + "apk");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		dir = new File(rootDir + "splash");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		dir = new File(rootDir + "database");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		dir = new File(rootDir + "doctorPhoto");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		dir = new File(rootDir + "temp");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		dir = new File(rootDir + "chatting");
		if (!dir.exists()) {
			dir.mkdirs();
		}		

		instance.tempPath = rootDir + "temp/"; 
	}
}
