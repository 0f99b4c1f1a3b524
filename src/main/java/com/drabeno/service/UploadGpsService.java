/*
 * onStartCommand asks the application for one fix and passes a usable one to uploadLocation.
 * uploadLocation compares the fix with the stored long and lat before it overwrites them, so each
 * upload decision rests on the previously stored position.
 */
package com.drabeno.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.service.managers.UserManager;
import com.loopj.android.http.RequestParams;

/**
 * Started with the app: takes one location fix and, for a signed-in user whose position differs
 * from the stored one, uploads it (UserManager.updateLocation); the fix is stored in systemSp
 * (long, lat, province, city) as the other location screens do. Stops itself after the fix.
 */
public class UploadGpsService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only; binding is not supported.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DrabenoApplication.getInstance().getBDLocation(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Besides the three error types, a longitude of exactly 0 is treated as no fix.
				if (location != null && location.getLocType() != BDLocation.TypeServerError
						&& location.getLocType() != BDLocation.TypeNetWorkException
						&& location.getLocType() != BDLocation.TypeCriteriaException
						&& location.getLongitude() != 0) {
					uploadLocation(location);
				}
				// Stops after every answer, good or not, so each start takes exactly one fix.
				stopSelf();
			}
		});
		// If the process is killed before the fix arrives, the system does not restart the
		// service.
		return START_NOT_STICKY;
	}

	final void uploadLocation(BDLocation location) {
		DrabenoApplication.getInstance().setBDLocation(location);
		String longitude = location.getLongitude() + "";
		String latitude = location.getLatitude() + "";
		String city = location.getCity();
		// only a signed-in user's position goes to the server, and only when it changed
		if (DrabenoService.getInstance().getCurrentUser(this) != null
				&& (!DrabenoApplication.systemSp.getString("long", "0").equals(longitude)
						|| !DrabenoApplication.systemSp.getString("lat", "0").equals(latitude))) {
			RequestParams params = new RequestParams();
			params.put("lng", longitude);
			params.put("lat", latitude);
			params.put("city", city);
			params.put("province", TextUtils.isEmpty(location.getProvince()) ? "" : location.getProvince());
			params.put("district", TextUtils.isEmpty(location.getDistrict()) ? "" : location.getDistrict());
			params.put("streetName", TextUtils.isEmpty(location.getStreet()) ? "" : location.getStreet());
			// With a null listener, a failed upload is reported nowhere here.
			UserManager.getInstance().updateLocation(params, (DrabenoManager_I.OnAsynRequestFailListener) null);
		}
		// Stored after the comparison whether or not the upload ran, so the position is recorded
		// even with nobody signed in. A later fix with the same strings then causes no upload.
		SharedPreferences.Editor editor = DrabenoApplication.systemSp.edit();
		editor.putString("long", longitude);
		editor.putString("lat", latitude);
		editor.putString("province", TextUtils.isEmpty(location.getProvince()) ? "" : location.getProvince());
		editor.putString("city", TextUtils.isEmpty(city) ? "北京市" : city);
		editor.commit();
	}
}
