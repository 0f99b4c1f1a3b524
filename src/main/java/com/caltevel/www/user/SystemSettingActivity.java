/*
 * The activity itself is the one listener for every button and tells them apart by view id. Most
 * entries just start their screen. The contacts entry first loads the configuration from
 * SystemManager, and sign-out asks for a confirmation first. The version text is set once in
 * onCreate from AppVersion.
 */
package com.caltevel.www.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.SystemManager;
import com.drabeno.service.managers.UserManager;
import com.caltevel.www.R;
import com.caltevel.www.gov.ap.GovSettingActivity;
import com.caltevel.www.utils.AppVersion;

import java.util.ArrayList;

/**
 * Settings: the app's version, the entries of the gov notice setting, feedback, the auto-start
 * permission, the service contacts, the version check, and signing out (after a confirm: the
 * server is told, the session closed and the sign-in guide opened).
 */
public class SystemSettingActivity extends DrabenoActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setting);
		((TextView) findViewById(R.id.main_title_layout_title)).setText(getResources().getString(R.string.setting_title));
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		((Button) findViewById(R.id.back_btn)).setOnClickListener(this);
		((TextView) findViewById(R.id.setting_version_text)).setText(new AppVersion().getVersionName());
		findViewById(R.id.systemsetting_exit).setOnClickListener(this);
		findViewById(R.id.setting_gov_layout).setOnClickListener(this);
		findViewById(R.id.systemsetting_feedback).setOnClickListener(this);
		findViewById(R.id.systemsetting_autorun).setOnClickListener(this);
		findViewById(R.id.systemsetting_contact).setOnClickListener(this);
		findViewById(R.id.systemsetting_banbengengxin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.setting_gov_layout:
			startActivity(new Intent(this, GovSettingActivity.class));
			break;
		case R.id.systemsetting_feedback:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.systemsetting_autorun:
			startActivity(new Intent(this, AutoRunRightActivity.class));
			break;
		case R.id.systemsetting_contact:
			// The loading dialog stays up until the configuration request answers, and both
			// callbacks close it.
			DrabenoAlertDialog.loadDialog(this);
			SystemManager.getInstance().configuration(new DrabenoManager_I.OnAsynGetListListener() {
				@Override
				public void OnAsynRequestFail(String code, String msg) {
					DrabenoAlertDialog.closeDialog();
					// A failure with an empty message closes the dialog silently and leaves the
					// user on this screen.
					if (!TextUtils.isEmpty(msg)) {
						Toast(msg);
					}
				}

				@Override
				public void OnGetListDone(ArrayList<DrabenoEntity_I> configs) {
					DrabenoAlertDialog.closeDialog();
					// The whole configuration list goes through the intent as the "config" extra
					// that ContactsActivity reads back, so its entries must stay serializable.
					startActivity(new Intent(SystemSettingActivity.this, ContactsActivity.class).putExtra("config", configs));
				}
			});
			break;
		case R.id.systemsetting_banbengengxin:
			DrabenoService.getInstance().checkVersion(false);
			break;
		case R.id.systemsetting_exit:
			// Cancel has no listener, so it only closes the dialog.
			new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.setting_logout_confirm))
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							User current = DrabenoService.getInstance().getCurrentUser(SystemSettingActivity.this);
							// The server logout needs the user's id, so it is skipped when no user
							// is signed in; exitApp(true) runs either way.
							if (current != null) {
								UserManager.getInstance().logout(current.id);
							}
							exitApp(true);
						}
					}).show();
			break;
		}
	}
}
