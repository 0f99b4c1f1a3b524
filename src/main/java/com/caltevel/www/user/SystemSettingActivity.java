package com.caltevel.www.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.UserManager;
import com.drabeno.util.IOUtil;
import com.caltevel.www.R;
import com.caltevel.www.gov.ap.GovSettingActivity;
import com.caltevel.www.utils.AppVersion;

/**
 * Settings: the app's version, clearing the image cache, the entries of the gov notice setting,
 * the bought keywords, feedback and the auto-start permission, and signing out (after a confirm:
 * the server is told, the session closed and the sign-in guide opened).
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
		findViewById(R.id.setting_clear_cache_layout).setOnClickListener(this);
		findViewById(R.id.setting_logout_btn).setOnClickListener(this);
		findViewById(R.id.setting_gov_layout).setOnClickListener(this);
		findViewById(R.id.setting_keyword_history_layout).setOnClickListener(this);
		findViewById(R.id.setting_feedback_layout).setOnClickListener(this);
		findViewById(R.id.setting_auto_run_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.setting_clear_cache_layout:
			IOUtil.deleteDir(IOUtil.getCacheDir());
			Toast(getResources().getString(R.string.setting_cache_cleared));
			break;
		case R.id.setting_gov_layout:
			startActivity(new Intent(this, GovSettingActivity.class));
			break;
		case R.id.setting_keyword_history_layout:
			startActivity(new Intent(this, KeywordHistoryActivity.class));
			break;
		case R.id.setting_feedback_layout:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.setting_auto_run_layout:
			startActivity(new Intent(this, AutoRunRightActivity.class));
			break;
		case R.id.setting_logout_btn:
			new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.setting_logout_confirm))
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							User current = DrabenoService.getInstance().getCurrentUser(SystemSettingActivity.this);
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
