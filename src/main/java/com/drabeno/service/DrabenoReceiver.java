/*
 * Broadcast receiver whose onReceive does nothing with any intent it gets.
 */
package com.drabeno.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DrabenoReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
