/*
 * Validates the phone and password fields and sends them to UserManager.login, together with the
 * device's IMEI and Wi-Fi MAC address. On success, routeAfterLogin chooses the next screen. A
 * loading dialog covers the request and is closed in the single callback, which handles both
 * outcomes by its state string.
 */
package com.caltevel.www;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.UserManager;
import com.caltevel.www.user.EditDataActivity;
import com.loopj.android.http.RequestParams;

/**
 * Login with phone number and password. A successful login goes on as after registering: the
 * first-login screen, or (after the first login) the data screen for a business without company
 * data, else the main screen. Notification extras received here are handed on.
 */
public class LoginActivity extends DrabenoActivity {
	EditText phoneEdit;
	EditText passwordEdit;

	private void initViews() {
		phoneEdit = (EditText) findViewById(R.id.ed_zhanghao);
		passwordEdit = (EditText) findViewById(R.id.ed_passworld);
		findViewById(R.id.Login_login).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.Login_registered).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = forwardNotification(new Intent(LoginActivity.this, RegisteredActivityTwo.class));
				// any value but 1: the register screen's back leads to this screen again
				intent.putExtra("from", 0);
				startActivity(intent);
			}
		});
	}

	final void login() {
		String phone = phoneEdit.getText().toString().trim();
		// Only the length is checked, after trimming the ends: exactly 11 characters, so e.g. a
		// 13-character number with a prefix is refused here.
		if (phone.length() != 11) {
			Toast(getString(R.string.hint_phonenum));
			return;
		}
		String password = passwordEdit.getText().toString().trim();
		// The password is trimmed before the check, so one made only of spaces counts as empty.
		if (password.equals("")) {
			Toast("密码不能为空");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("username", phone);
		params.put("password", password);
		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		// Starts empty so that a missing connection info still yields a value.
		String macAddress = "";
		if (info != null) {
			macAddress = info.getMacAddress();
		}
		// Null or empty identifiers are sent as empty strings, so both keys are always present in
		// the request.
		params.put("phone_imei", TextUtils.isEmpty(imei) ? "" : imei);
		params.put("phone_mac", TextUtils.isEmpty(macAddress) ? "" : macAddress);
		DrabenoAlertDialog.loadDialog(this);
		UserManager.getInstance().login(this, params, new DrabenoManager_I.OnAsynRequestFailListener() {

			@Override
			public void OnAsynRequestFail(String state, String message) {
				DrabenoAlertDialog.closeDialog();
				// This listener is called on success too: state "1" means logged in, and any other
				// state shows the server's message.
				if (state.equals("1")) {
					// The user is refreshed before it is read, so routing works on the account
					// that has just logged in.
					DrabenoService.getInstance().refreshUser();
					routeAfterLogin(DrabenoService.getInstance().getLoginUser(LoginActivity.this));
				} else {
					Toast(message);
				}
			}
		});
	}

	/** The way on after a login, as after registering (RegisteredActivityTwo). */
	final void routeAfterLogin(User user) {
		Intent intent = forwardNotification(new Intent());
		// No user after a successful answer: the screen goes back to the guide screen and clears
		// the screens above it.
		if (user == null) {
			intent.setClass(this, GuidenceActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else if (DrabenoApplication.systemSp != null && !DrabenoApplication.systemSp.getBoolean("isFirstLoging", true)) {
			// Example: isbusiness 1 and companystate 0 lead to EditDataActivity with from 1;
			// companystate 1, or isbusiness 0, leads to the main screen.
			if (user.isbusiness > 0 && user.companystate <= 0) {
				intent.setClass(this, EditDataActivity.class);
				intent.putExtra("from", 1);
			} else {
				intent.setClass(this, ZhuyeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		} else {
			intent.setClass(this, FirstLogingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(intent);
		// The login screen closes in every branch, so back never returns to it.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}
}
