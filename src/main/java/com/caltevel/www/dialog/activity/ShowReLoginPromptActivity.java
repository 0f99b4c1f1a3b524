/*
 * Blocking prompt whose only exit is its button: back presses are swallowed and outside touches do
 * not finish it. The button opens GuidenceActivity and finishes this activity.
 */
package com.caltevel.www.dialog.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.caltevel.www.GuidenceActivity;
import com.caltevel.www.R;

public class ShowReLoginPromptActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dialog_relogin);
		setFinishOnTouchOutside(false);
		findViewById(R.id.activity_dialog_relogin_button).setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (keyCode == event.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_dialog_relogin_button:
				Intent i = new Intent(this, GuidenceActivity.class);
				// CLEAR_TOP removes activities stacked above an existing GuidenceActivity in the
				// task instead of adding another on top.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			break;

		default:
			break;
		}
	}

}
