/*
 * Receives a notification broadcast and forwards its title, description, key_value and key_type
 * extras, with flag set to "notification", to one of three places chosen from two static flags on
 * DrabenoApplication. If ZhuyeActivity exists and is showing, the extras go out as an in-app
 * broadcast. If it exists but is not showing, it is brought forward as an activity. Otherwise the
 * app is entered through WelcomeActivity. The same five extras are copied in every branch, so a
 * receiver only has to read one set of keys.
 */
package com.drabeno.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabeno.basic.DrabenoApplication;
import com.caltevel.www.WelcomeActivity;
import com.caltevel.www.ZhuyeActivity;

public class NotificationReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent nIntent = new Intent();
		// isZhuyeActivityExist is checked first, so isZhuyeShow is only consulted when the main
		// screen already exists.
		if (DrabenoApplication.isZhuyeActivityExist){
			if(DrabenoApplication.isZhuyeShow){
				// With the screen visible, no activity is started; the data goes out as a
				// broadcast on this action, which the visible screen is expected to receive.
				nIntent.setAction("hyh.action.notification.open.show");
				nIntent.putExtra("flag", "notification");
				nIntent.putExtra("title", intent.getStringExtra("title"));
				nIntent.putExtra("description", intent.getStringExtra("description"));
				nIntent.putExtra("key_value", intent.getStringExtra("key_value"));
				nIntent.putExtra("key_type", intent.getStringExtra("key_type"));
				context.sendBroadcast(nIntent);
			}else{
				nIntent.setClass(context, ZhuyeActivity.class);
				// CLEAR_TOP removes activities above an existing ZhuyeActivity instead of stacking
				// a new copy; NEW_TASK is needed because a receiver's context is not an activity.
				nIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				nIntent.putExtra("flag", "notification");
				nIntent.putExtra("title", intent.getStringExtra("title"));
				nIntent.putExtra("description", intent.getStringExtra("description"));
				nIntent.putExtra("key_value", intent.getStringExtra("key_value"));
				nIntent.putExtra("key_type", intent.getStringExtra("key_type"));
				context.startActivity(nIntent);

			}
		}else{
			// With no main screen, the app is started from WelcomeActivity, and the notification
			// extras travel with it.
			nIntent.setClass(context, WelcomeActivity.class);
			nIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			nIntent.putExtra("flag", "notification");
			nIntent.putExtra("title", intent.getStringExtra("title"));
			nIntent.putExtra("description", intent.getStringExtra("description"));
			nIntent.putExtra("key_value", intent.getStringExtra("key_value"));
			nIntent.putExtra("key_type", intent.getStringExtra("key_type"));
			context.startActivity(nIntent);
		}
	}

}
