package com.caltevel.www.mystore.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Built as an activity field, so it handles messages on the main thread.
 */
class ActionSheetActivity$1 extends Handler {
	final ActionSheetActivity activity;
	
	ActionSheetActivity$1(final ActionSheetActivity activity){
		super();
		this.activity=activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// 200: sheet dismissed, 201: an option was picked
		int type = msg.getData().getInt("type");
		switch(type){
		case 200:
			activity.finish();
			break;
		case 201:
			// Reusing the launching intent sends "actionList" back along with "selected".
			Intent i = activity.getIntent();
			i.putExtra("selected", activity.selectedIndex);
			activity.setResult(Activity.RESULT_OK, i);
			activity.finish();
			break;
		}
	}
}
