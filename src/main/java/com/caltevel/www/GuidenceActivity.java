/*
 * Two buttons on the welcome layout open the login screen or the second register screen, and each
 * intent carries the notification extras received here through forwardNotification.
 */
package com.caltevel.www;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.drabeno.basic.DrabenoActivity;

/**
 * Entry screen for a user without a valid login: leads to the login screen or to registering.
 * Every logout or "please log in" path opens it (CLEAR_TOP), so it stays under those two screens,
 * which come back to it the same way. Notification extras received here are handed on.
 */
public class GuidenceActivity extends DrabenoActivity {

	private void initViews() {
		findViewById(R.id.Login_login).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(forwardNotification(new Intent(GuidenceActivity.this, LoginActivity.class)));
			}
		});
		findViewById(R.id.Registered_registered).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going through forwardNotification keeps a tapped notification's extras on the
				// way to registering, so they can still reach the main screen after the user signs
				// in.
				Intent intent = forwardNotification(new Intent(GuidenceActivity.this, RegisteredActivityTwo.class));
				// from 1: the register screen's back leads here again (any other value leads to LoginActivity)
				intent.putExtra("from", 1);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initViews();
	}

}
