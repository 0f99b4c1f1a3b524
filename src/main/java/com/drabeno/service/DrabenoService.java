/*
 * Keeps one process-wide instance. Its cached currentUser is filled lazily from the User table,
 * and every state change (sign-out, setLoginState, exit) sets it to null so that the next
 * getCurrentUser reads the database again. Both requestLocation forms go through locate, which
 * stores a good fix in systemSp before forwarding the raw result, so the callbacks read fresh
 * settings. Both notice paths end in showNotice and draw ids from one shared counter. initData
 * opens the database before it reads the user, so it must come before the user lookups.
 */
package com.drabeno.service;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.UpdateBean;
import com.drabeno.entity.User;
import com.drabeno.http.HttpUtil;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The session service: the signed-in user (the User row with islogin=1), sign-out, location
 * requests, the version check and the notices shown for pushed messages.
 */
public class DrabenoService {

	/** Receives the tap on a pushed-message notice. */
	private static final String NOTIFICATION_RECEIVER = "com.drabeno.service.NotificationReceiver";
	/**
	 * All notices share this one channel, which is created on first use where channels exist.
	 */
	private static final String CHANNEL_ID = "drabeno_push";

	/** Told the result of a location request: longitude, latitude and address. */
	public interface CallBDLocation {
		public void onLocationReceived(String longitude, String latitude, String address);
	}

	/** Told the city of a location request, then that the request is done. */
	public interface BdLocationListener {
		public void onRecvName(String name);

		public void onLoadSuccess();
	}

	/**
	 * Created on first getInstance under the class lock, so only one instance is ever made.
	 */
	private static DrabenoService instance;

	/** The session's user, read from the database on first use. */
	private User currentUser;
	private boolean loginState;
	/**
	 * Shared counter for notice ids and broadcast request codes; each use takes the next value, so
	 * no notice replaces another.
	 */
	private int noticeId;

	public static synchronized DrabenoService getInstance() {
		if (instance == null) {
			instance = new DrabenoService();
		}
		return instance;
	}

	/** The user signed in on this device (islogin=1) as stored now, or null. */
	public User getLoginUser(Context context) {
		DrabenoDBHelper<User> helper = new DrabenoDBHelper<User>(User.class);
		try {
			// Among the rows with islogin=1 it takes the one with the highest id; an empty or null
			// result gives null.
			ArrayList<User> list = helper.query("islogin=1", 1, "id desc");
			return list != null && list.size() > 0 ? list.get(0) : null;
		} finally {
			// The helper is closed even when the query throws.
			helper.close();
		}
	}

	/** The session's user (read once from the database), or null when nobody is signed in. */
	public synchronized User getCurrentUser(Context context) {
		// Only a non-null user is cached, so while nobody is signed in every call reads the table
		// again.
		if (currentUser == null) {
			currentUser = getLoginUser(context);
		}
		return currentUser;
	}

	/** Reads the session's user again from the database and returns it. */
	public synchronized User reloadCurrentUser(Context context) {
		currentUser = getLoginUser(context);
		return currentUser;
	}

	/** Reads the session's user again from the database (e.g. after a sign-in). */
	public void refreshUser() {
		reloadCurrentUser(DrabenoApplication.getContext());
	}

	/** Marks every stored user as signed out. */
	public synchronized void clearLoginUser() {
		DrabenoDBHelper<User> helper = new DrabenoDBHelper<User>(User.class);
		try {
			ArrayList<User> list = helper.query("islogin=1", 0, "");
			// Each row is written back separately. The cache is cleared after the helper closes,
			// so the next read sees the updated rows.
			for (User u : list) {
				u.islogin = 0;
				helper.update(u);
			}
		} finally {
			helper.close();
		}
		currentUser = null;
	}

	/** Records whether a user is signed in; the session's user is read again on next use. */
	public synchronized void setLoginState(boolean login) {
		loginState = login;
		// Setting the cache to null makes the next getCurrentUser read the table.
		currentUser = null;
	}

	/** Signs the stored user out and ends location updates. */
	public void logout() {
		// The stored rows go first, then the flag and cache, then location updates.
		clearLoginUser();
		setLoginState(false);
		stopLocation();
	}

	/** Ends the service's work for the session and closes the given screen. */
	public void exit(Context context) {
		// Only the field write takes the lock; stopping location and finishing the screen happen
		// outside it.
		synchronized (this) {
			currentUser = null;
		}
		stopLocation();
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	private void stopLocation() {
		DrabenoApplication app = DrabenoApplication.getInstance();
		// Skipped when the application instance is not available.
		if (app != null) {
			app.getLocationClient().stop();
		}
	}

	/** Chooses the settings file of the stored user ("systemSetting" before sign-in). */
	public void initConfig() {
		// For example, uid 42 selects "systemSetting_42", while a missing or 0 uid selects the
		// shared "systemSetting".
		long uid = DrabenoApplication.systemSpUser.getLong("uid", 0);
		DrabenoApplication.systemSp = DrabenoApplication.getContext().getSharedPreferences(
				uid > 0 ? "systemSetting_" + uid : "systemSetting", Context.MODE_PRIVATE);
	}

	/** Opens the local database and reads the session's user. */
	public void initData() {
		DrabenoApplication.initDatabase();
		reloadCurrentUser(DrabenoApplication.getContext());
	}

	/**
	 * Asks the server whether a newer version exists; a newer one is offered as a notice that
	 * opens the download address. Unless silent, the server's message is also shown when there is
	 * none.
	 */
	public void checkVersion(final boolean silent) {
		final Context context = DrabenoApplication.getContext();
		String version = "";
		try {
			// If the version name cannot be read, the request is still sent with an empty version.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("version", version);
		params.put("platform", "android");
		HttpUtil.postWithAuth("api/System/checkversion", true, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					UpdateBean bean = new UpdateBean();
					bean.setState(json.optString("state"));
					bean.setMsg(json.optString("msg"));
					// An explicit JSON null for data is stored as empty, which skips the download
					// branch below.
					bean.setData(json.isNull("data") ? "" : json.optString("data"));
					bean.setEnforce(json.optString("enforce"));
					// The check time is stored for every reply that parses, whatever its state.
					DrabenoApplication.systemSp.edit()
							.putLong("lastVersionUpgreadTime", System.currentTimeMillis()).commit();
					// Only state "1" with a non-empty address offers the download; any other reply
					// may at most show its message.
					if ("1".equals(bean.getState()) && !TextUtils.isEmpty(bean.getData())) {
						Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getData()));
						// The context here is the application's, and starting an activity from a
						// non-activity context needs NEW_TASK.
						download.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						showNotice(context, "发现新版本",
								TextUtils.isEmpty(bean.getMsg()) ? "点击下载新版本" : bean.getMsg(),
								PendingIntent.getActivity(context, 0, download,
										PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
					} else if (!silent && !TextUtils.isEmpty(bean.getMsg())) {
						Toast.makeText(context, bean.getMsg(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * Shows a pushed message as a notice; tapping it hands type, value, title and description to
	 * the notification receiver.
	 */
	public void showPushMessage(String keyType, String keyValue, String title, String description) {
		Context context = DrabenoApplication.getContext();
		Intent intent = new Intent();
		intent.setClassName(context, NOTIFICATION_RECEIVER);
		intent.putExtra("title", title);
		intent.putExtra("description", description);
		intent.putExtra("key_value", keyValue);
		intent.putExtra("key_type", keyType);
		int id;
		synchronized (this) {
			// A distinct request code keeps FLAG_UPDATE_CURRENT from replacing the extras of an
			// earlier message's notice. showNotice draws a second id for the notice itself.
			id = ++noticeId;
		}
		showNotice(context, title, description, PendingIntent.getBroadcast(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
	}

	private void showNotice(Context context, String title, String text, PendingIntent tap) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		Notification.Builder builder;
		// Channels exist from API 26; older devices build the notice without one.
		if (Build.VERSION.SDK_INT >= 26) {
			if (manager.getNotificationChannel(CHANNEL_ID) == null) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知",
						NotificationManager.IMPORTANCE_DEFAULT));
			}
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// Uses the app's icon, or a system chat icon when the app declares none (0).
		int icon = context.getApplicationInfo().icon;
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(title).setContentText(text).setContentIntent(tap)
				.setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND);
		int id;
		synchronized (this) {
			id = ++noticeId;
		}
		manager.notify(id, builder.build());
	}

	/**
	 * Locates the device: a good fix is kept (application and settings: long, lat, province,
	 * city) and handed on; a failed one hands on the values kept before.
	 */
	public void requestLocation(final CallBDLocation callback) {
		locate(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Longitude and latitude always come from storage, which locate has just updated
				// for a good fix. A failed fix therefore passes the last kept values, or empty
				// ones. The address prefers the fix's address and falls back to the stored city.
				callback.onLocationReceived(DrabenoApplication.systemSp.getString("long", ""),
						DrabenoApplication.systemSp.getString("lat", ""),
						location != null && isGoodFix(location) && location.getAddrStr() != null
								? location.getAddrStr()
								: DrabenoApplication.systemSp.getString("city", ""));
			}
		});
	}

	/** Locates the device as above and hands on the city name. */
	public void requestLocation(final BdLocationListener listener) {
		locate(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// The city is always read from storage, so a failed fix reports the last kept one;
				// onLoadSuccess is called in every case.
				listener.onRecvName(DrabenoApplication.systemSp.getString("city", ""));
				listener.onLoadSuccess();
			}
		});
	}

	private void locate(final BDLocationListener then) {
		// Wraps the caller's listener so that a good fix is stored first and only then forwarded.
		DrabenoApplication.getInstance().getBDLocation(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null && isGoodFix(location)) {
					DrabenoApplication.getInstance().setBDLocation(location);
					DrabenoApplication.systemSp.edit()
							.putString("long", location.getLongitude() + "")
							.putString("lat", location.getLatitude() + "")
							.putString("province", TextUtils.isEmpty(location.getProvince()) ? ""
									: location.getProvince())
							.putString("city", TextUtils.isEmpty(location.getCity()) ? "北京市"
									: location.getCity())
							.commit();
				}
				// Forwarded even for a null or failed fix, so callers always hear back.
				then.onReceiveLocation(location);
			}
		});
	}

	private static boolean isGoodFix(BDLocation location) {
		int type = location.getLocType();
		// Anything other than the three error types counts as a usable fix.
		return type != BDLocation.TypeServerError && type != BDLocation.TypeNetWorkException
				&& type != BDLocation.TypeCriteriaException;
	}
}
