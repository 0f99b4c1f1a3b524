/*
 * Shows the entry screen and routes the user from it. Three click targets decide where to go based
 * on the inherited user and stored preferences: the entry button opens one of two secretary
 * screens, or builds an exit dialog when there is no user. The position view opens guidance,
 * profile editing or a phone-completion screen. The more view goes to the main screen and marks
 * first login as done. Notification extras on the launching intent are copied onto each onward
 * Intent. A broadcast receiver registered in onCreate and unregistered in onDestroy, together with
 * onResume, keeps the hint badge on the entry button up to date.
 */
package com.caltevel.www;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoApplication;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.gov.ap.LittleSecretaryGovActivity;
import com.caltevel.www.little.secretary.LittleSecretaryActivity;
import com.caltevel.www.user.EditDataActivity;
import com.caltevel.www.widget.YMDialog2;

public class FirstLogingActivity extends DrabenoActivity {
	YMDialog2 dialog;
	Button entryButton;
	/**
	 * True only when the "hintCount" long in the "system_gov_notice" preferences is above zero; a
	 * missing key reads as 0 and gives false.
	 */
	final boolean hasGovNoticeHint(Context mContext) {
		return 
		mContext.getSharedPreferences("system_gov_notice", Context.MODE_PRIVATE)
		.getLong("hintCount", 0) 
		> 0;
	}
	
	private void initViews() {
		findViewById(R.id.entryBottomLayout).setVisibility(View.GONE);
		entryButton = (Button) findViewById(R.id.position_appstore);
		entryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the badge before any navigation so it doesn't stay shown once the user
				// has acted on it.
				new NewsHint().clearHint(FirstLogingActivity.this, entryButton);
				if(user == null) {
					if(dialog != null) {
						dialog.dismiss();
					}
					// The dialog's confirm listener dismisses it and exits the app; any earlier
					// dialog is dismissed first so only one is held.
					dialog = new YMDialog2(FirstLogingActivity.this).setTitle(getResources().getString(R.string.dialog_exit_app)).setMessage(getResources().getString(R.string.dialog_login_move_device)).setCancelText(getResources().getString(R.string.cancel)).setOnConfirmListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							exitApp();
						}
					});
				} else {
					if(FirstLogingActivity.this != null && !FirstLogingActivity.this.isFinishing()) {
						// The preference key ends with the user id, so the flag is stored
						// separately for each user. Either that flag or a positive notice hint
						// count selects the gov screen.
						if(DrabenoApplication.systemSp.getBoolean("gov_hyh_open" + user.id, false) || hasGovNoticeHint(FirstLogingActivity.this)) {
							startActivity(new Intent(FirstLogingActivity.this,LittleSecretaryGovActivity.class));
						} else {
							startActivity(new Intent(FirstLogingActivity.this,LittleSecretaryActivity.class));
						}
					}
				}
			}
			
		});
		View myPositionView = findViewById(R.id.myposition);
		myPositionView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String flag = getIntent().getStringExtra("flag");
				// Copies the notification extras onward and drops one leading "[订单]" prefix from
				// the title, so "[订单]abc" becomes "abc".
				if(flag != null && flag.equals("notification")) {
					String title = FieldVal.value(getIntent().getStringExtra("title"));
					String comment = FieldVal.value(getIntent().getStringExtra("description"));
					String keyType = FieldVal.value(getIntent().getStringExtra("key_type"));
					String keyValue = FieldVal.value(getIntent().getStringExtra("key_value"));
					intent.putExtra("flag", "notification");
					if(title.startsWith("[订单]")) {
						title = title.substring("[订单]".length());
					}
					intent.putExtra("title",title);
					intent.putExtra("description", comment);
					intent.putExtra("key_value", keyValue);
					intent.putExtra("key_type", keyType);
				}
				// The checks run in order: no user goes to guidance and closes this screen. A
				// business user whose company state is 0 or below edits profile data with request
				// 34. Any other user without a phone goes to the phone-completion screen, and the
				// rest edit profile data with request 34.
				if(user == null) {
					intent.setClass(FirstLogingActivity.this, GuidenceActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else if (user.isbusiness > 0 && user.companystate <= 0 ) {
					intent.setClass(FirstLogingActivity.this, EditDataActivity.class);
					intent.putExtra("from", 1);
					startActivityForResult(intent, 34);
				} else {
					if(TextUtils.isEmpty(FieldVal.value(user.phone))) {
						intent.setClass(FirstLogingActivity.this, WechatDataActivity.class);
						String userHead = "";
						// contains is checked before reading, so a missing key leaves the extra as
						// an empty string.
						if(DrabenoApplication.systemSp.contains("userHead")) {
							userHead = DrabenoApplication.systemSp.getString("userHead", "");
						}
						String third_oauth_token = "";
						if(DrabenoApplication.systemSp.contains("third_oauth_token")) {
							third_oauth_token = DrabenoApplication.systemSp.getString("third_oauth_token", "");
						}
						intent.putExtra("userHead", userHead);
						intent.putExtra("third_oauth_token", third_oauth_token);
						startActivity(intent);
					} else {
						intent.setClass(FirstLogingActivity.this, EditDataActivity.class);
						intent.putExtra("from", 1);
						startActivityForResult(intent, 34);
					}
					
				}
			}
		});
		View myMoreView = findViewById(R.id.myMoreBtn);
		myMoreView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FirstLogingActivity.this, ZhuyeActivity.class);
				String flag = getIntent().getStringExtra("flag");
				if(flag != null && flag.equals("notification")) {
					String title = FieldVal.value(getIntent().getStringExtra("title"));
					String comment = FieldVal.value(getIntent().getStringExtra("description"));
					String keyType = FieldVal.value(getIntent().getStringExtra("key_type"));
					String keyValue = FieldVal.value(getIntent().getStringExtra("key_value"));
					intent.putExtra("flag", "notification");
					if(title.startsWith("[订单]")) {
						title = title.substring("[订单]".length());
					}
					intent.putExtra("title",title);
					intent.putExtra("description", comment);
					intent.putExtra("key_value", keyValue);
					intent.putExtra("key_type", keyType);
				}
				// commit writes the flag synchronously, so it is stored before this screen
				// finishes. FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing main
				// screen instead of stacking a new one on top.
				DrabenoApplication.systemSp.edit().putBoolean("isFirstLoging", false).commit();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 34 is handled. RESULT_OK goes to the main screen, and so does result code
		// 1001, but only when the returned Intent carries isDone set to true. Any other result
		// leaves the user on this screen.
		switch(requestCode) {
		case 34:
			if(RESULT_OK == resultCode) {
				Intent intent = new Intent(FirstLogingActivity.this, ZhuyeActivity.class);
				String flag = getIntent().getStringExtra("flag");
				if(flag != null && flag.equals("notification")) {
					String title = FieldVal.value(getIntent().getStringExtra("title"));
					String comment = FieldVal.value(getIntent().getStringExtra("description"));
					String keyType = FieldVal.value(getIntent().getStringExtra("key_type"));
					String keyValue = FieldVal.value(getIntent().getStringExtra("key_value"));
					intent.putExtra("flag", "notification");
					if(title.startsWith("[订单]")) {
						title = title.substring("[订单]".length());
					}
					intent.putExtra("title",title);
					intent.putExtra("description", comment);
					intent.putExtra("key_value", keyValue);
					intent.putExtra("key_type", keyType);
				}
				DrabenoApplication.systemSp.edit().putBoolean("isFirstLoging", false).commit();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if(1001 == resultCode) {
				if(data != null && data.getBooleanExtra("isDone", false)) {
					Intent intent = new Intent(FirstLogingActivity.this, ZhuyeActivity.class);
					String flag = getIntent().getStringExtra("flag");
					if(flag != null && flag.equals("notification")) {
						String title = FieldVal.value(getIntent().getStringExtra("title"));
						String comment = FieldVal.value(getIntent().getStringExtra("description"));
						String keyType = FieldVal.value(getIntent().getStringExtra("key_type"));
						String keyValue = FieldVal.value(getIntent().getStringExtra("key_value"));
						intent.putExtra("flag", "notification");
						if(title.startsWith("[订单]")) {
							title = title.substring("[订单]".length());
						}
						intent.putExtra("title",title);
						intent.putExtra("description", comment);
						intent.putExtra("key_value", keyValue);
						intent.putExtra("key_type", keyType);
					}
					DrabenoApplication.systemSp.edit().putBoolean("isFirstLoging", false).commit();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			} 
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entry);
		initViews();
		// Registered for the whole life of the activity; the matching unregisterReceiver in
		// onDestroy stops the receiver from outliving it.
		IntentFilter msgFilter = new IntentFilter();
		msgFilter.addAction("roster.system_request");
		msgFilter.addAction("gov.notice.msg.update");
		registerReceiver(receiver, msgFilter);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)
					&& "roster.system_request".equals(action)) {
				// A system request changes the entry button background and shows the badge, while
				// a notice update only recalculates it.
				entryButton.setBackgroundResource(R.drawable.rounded_btn_bg);
				new NewsHint().showHint(FirstLogingActivity.this, entryButton,true);
			} else if(!TextUtils.isEmpty(action)
					&& "gov.notice.msg.update".equals(action)) {
				NewsHint h = new NewsHint();
				h.refreshHint(FirstLogingActivity.this, entryButton);
			}
		}
		
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recalculates the badge each time the screen returns to the front, so it matches what is
		// stored after other screens have changed it.
		new NewsHint().refreshHint(this, entryButton);
	}

}
