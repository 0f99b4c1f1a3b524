/*
 * Holds process-wide state, created by Android before any screen. onCreate opens the settings
 * files, choosing the per-user one from the uid stored in the lasting file, and then opens the
 * local database. Screens read and write the public static session fields directly. closeSession
 * resets those fields and stores a uid; exitApp also jumps to the guide screen and exits the
 * service. Because systemSp is chosen only in onCreate, a uid stored later takes effect on the
 * next process start.
 */
package com.drabeno.basic;

import java.util.HashMap;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;

/**
 * The application: global context, the two settings files, the session values the screens share,
 * the location client and the local database.
 */
public class DrabenoApplication extends Application {

	/** Screen that takes over after the session is closed (the sign-in guide). */
	private static final String GUIDE_ACTIVITY = "com.caltevel.www.GuidenceActivity";

	/**
	 * Set in onCreate; null before the application object has been created.
	 */
	public static DrabenoApplication instance;

	private static Context context;

	/** Settings of the signed-in user ("systemSetting_<uid>"), or "systemSetting" before sign-in. */
	public static SharedPreferences systemSp;
	/** Settings that outlive a session: the stored uid and the version the tables were built for. */
	public static SharedPreferences systemSpUser;

	/** Time (ms) the last verification code was requested. */
	public static long verifyTime;

	/** Pictures chosen in the album screens (path to id). */
	public static HashMap<String, String> selectPic = new HashMap<String, String>();
	/** Number of pictures the album screens may choose. */
	public static int selectPhontCount;

	public static long hyhId;
	public static long currUid;
	/** Path of the last speech recording. */
	public static String voicefile;
	/** Latest pushed notice (key_value to key_type). */
	public static HashMap<String, String> newTopMsgMap = new HashMap<String, String>();

	/** Last good location fix. */
	public static BDLocation mLocation;

	/** Whether the main screen exists, and whether it is in the foreground. */
	public static boolean isZhuyeActivityExist;
	public static boolean isZhuyeShow;

	/** Whether the push registration was sent to the server in this session. */
	public boolean isSettingPushInfo;
	/** Whether the home screen shouts to the government channel. */
	public boolean isShoutGovment;
	/** Time (ms) of the last check of the user's status. */
	public long lastPesionCheckTime;

	private LocationClient locationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = getApplicationContext();
		systemSpUser = context.getSharedPreferences("systemSettingUser", Context.MODE_PRIVATE);
		long uid = systemSpUser.getLong("uid", 0);
		// Example: stored uid 42 opens "systemSetting_42"; a uid of 0 or no stored uid opens
		// "systemSetting".
		systemSp = context.getSharedPreferences(uid > 0 ? "systemSetting_" + uid : "systemSetting",
				Context.MODE_PRIVATE);
		initDatabase();
	}

	public static Context getContext() {
		return context;
	}

	public static DrabenoApplication getInstance() {
		return instance;
	}

	/** Opens (and on first use creates) the local database. */
	public static void initDatabase() {
		DrabenoDBHelper.openDatabase();
	}

	/** Signs out of the IM service. */
	public static void logoutIM() {
		TIMManager.getInstance().logout(new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess() {
			}
		});
	}

	/** Seconds since the last verification code was requested. */
	public static long getTimeDeff() {
		// Example: verifyTime 30,500 ms ago gives 30; while verifyTime is still 0 the result is
		// the seconds since the epoch, far above any waiting limit.
		return (System.currentTimeMillis() - verifyTime) / 1000;
	}

	/**
	 * Closes the session: the stored uid becomes the given one (0 = signed out), the session
	 * values are reset, the IM service is left and the sign-in guide is opened.
	 */
	public void exitApp(long uid, Context ctx) {
		closeSession(uid);
		// A null ctx falls back to the application context, which then needs the NEW_TASK flag
		// below.
		Context from = ctx != null ? ctx : context;
		Intent intent = new Intent();
		intent.setClassName(from, GUIDE_ACTIVITY);
		// CLEAR_TOP finishes the screens above an existing guide screen in the task instead of
		// stacking a second guide.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!(from instanceof Activity)) {
			// Android requires NEW_TASK when an activity is started from a context that is not an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		from.startActivity(intent);
		DrabenoService.getInstance().exit(from);
	}

	/**
	 * Ends the session without leaving the screen: signed-in user, IM sign-in and the session
	 * values; the stored uid becomes the given one.
	 */
	public void closeSession(long uid) {
		isSettingPushInfo = false;
		// Each logout is guarded separately, so a failing service or IM logout still lets the uid
		// be stored and the session values be reset.
		try {
			DrabenoService.getInstance().logout();
		} catch (Exception e) {
		}
		try {
			logoutIM();
		} catch (Exception e) {
		}
		// commit writes synchronously, so the uid is on disk before the guide screen starts.
		systemSpUser.edit().putLong("uid", uid).commit();
		hyhId = 0;
		currUid = 0;
		// A new map rather than clear(), so a reference to the old map held elsewhere keeps its
		// entries.
		selectPic = new HashMap<String, String>();
	}

	/** The location client, created on first use. */
	public LocationClient getLocationClient() {
		if (locationClient == null) {
			locationClient = new LocationClient(context);
			LocationClientOption option = new LocationClientOption();
			option.setIsNeedAddress(true);
			option.setOpenGps(true);
			// bd09ll is Baidu's latitude/longitude coordinate system, so fixes arrive in it rather
			// than in raw GPS coordinates.
			option.setCoorType("bd09ll");
			locationClient.setLocOption(option);
		}
		return locationClient;
	}

	/**
	 * Asks for one location fix; the listener gets the next fix once and is then removed.
	 */
	public void getBDLocation(final BDLocationListener listener) {
		final LocationClient client = getLocationClient();
		// A fresh wrapper is made per call and removed on its first fix, so concurrent calls each
		// get exactly one fix from the shared client.
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Removed before passing the fix on, so the listener sees only this fix even if it
				// asks for another.
				client.unRegisterLocationListener(this);
				listener.onReceiveLocation(location);
			}
		});
		// A running client is asked for a new fix; a stopped client is started instead.
		if (client.isStarted()) {
			client.requestLocation();
		} else {
			client.start();
		}
	}

	/** Last good location fix, or null. */
	public BDLocation getLocation() {
		return mLocation;
	}

	public void setBDLocation(BDLocation location) {
		mLocation = location;
	}
}
