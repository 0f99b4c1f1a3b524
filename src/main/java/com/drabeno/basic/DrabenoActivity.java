/*
 * Base screen class. onCreate loads the current user from DrabenoService. Subclasses then use the
 * shared helpers: toasts, a connectivity check that falls back to a settings dialog, signing out
 * to the guide screen, and copying notification extras onto the next screen's intent. Subclasses
 * must call super.onCreate so that user is set before they read it.
 */
package com.drabeno.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.caltevel.www.entity.FieldVal;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;

/**
 * Base of the app's screens: holds the signed-in user (null when nobody is signed in) and offers
 * a short message, the network check and the way out to sign in again.
 */
public class DrabenoActivity extends Activity {

	/** The signed-in user, read when the screen is created; null when nobody is signed in. */
	protected User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once each time the screen is created; a sign-in or sign-out while this screen lives
		// leaves user unchanged until the screen is recreated.
		user = DrabenoService.getInstance().getCurrentUser(this);
	}

	/** Shows a short message. */
	public void Toast(CharSequence message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Whether the network is reachable; when it is not, a dialog offers the network settings.
	 */
	public boolean netWorkDialog() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated like having no active network, so the dialog is
		// shown.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		new AlertDialog.Builder(this)
				.setTitle("网络不可用")
				.setMessage("当前网络不可用，请检查网络设置")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
		// The dialog does not block: false is returned at once, whatever the user picks later.
		return false;
	}

	/** Closes the session and opens the sign-in guide. */
	public void exitApp() {
		exitApp(true);
	}

	/**
	 * With toGuide closes the session (signed-in user, IM, stored uid), opens the sign-in guide and
	 * finishes this screen; without, the session stays until an answer signs in again.
	 */
	public void exitApp(boolean toGuide) {
		if (toGuide) {
			// Stores uid 0, so the next process start opens the pre-sign-in settings file; with
			// toGuide false this method does nothing here.
			DrabenoApplication.getInstance().exitApp(0, this);
		}
	}

	/**
	 * Copies flag/title/description/key_type/key_value of a notification launch onto the intent,
	 * the title without a leading "[订单]".
	 */
	protected final Intent forwardNotification(Intent intent) {
		String flag = getIntent().getStringExtra("flag");
		// Only launches tagged flag=notification are copied; otherwise the intent comes back
		// untouched.
		if (flag != null && flag.equals("notification")) {
			String title = FieldVal.value(getIntent().getStringExtra("title"));
			intent.putExtra("flag", "notification");
			// Example: the title "[订单]New order" is forwarded as "New order"; a title without that
			// prefix passes unchanged.
			intent.putExtra("title", title.startsWith("[订单]") ? title.substring("[订单]".length()) : title);
			intent.putExtra("description", FieldVal.value(getIntent().getStringExtra("description")));
			intent.putExtra("key_value", FieldVal.value(getIntent().getStringExtra("key_value")));
			intent.putExtra("key_type", FieldVal.value(getIntent().getStringExtra("key_type")));
		}
		return intent;
	}
}
