package com.caltevel.www.gov.ap;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.UserManager;
import com.drabeno.widget.MyListView;
import com.caltevel.www.R;
import com.caltevel.www.widget.YMDialog2;

/**
 * Lets the user turn the government notice feature on or off, and lists the open items while it is
 * on.
 */
public class GovSettingActivity extends DrabenoActivity {
	private GovSettingActivity activity = this;
	private Button backButton, closeButton;
	private TextView titleView;
	CheckBox openCheckBox;
	MyListView openListView;
	GovSettingActivity$OpenGovAdapter openGovAdapter;

	YMDialog2 loginDialog = null;
	SharedPreferences.Editor prefsEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gov_setting);
		// The editor is committed in onDestroy, so writes that are not committed at once still
		// reach storage when the screen closes.
		prefsEditor = DrabenoApplication.systemSp.edit();
		initViews();
	}

	private void initViews() {
		backButton = (Button) activity.findViewById(R.id.btn_comm_right);
		backButton.setVisibility(View.GONE);
		closeButton = (Button) activity.findViewById(R.id.btn_comm_back);
		closeButton.setBackgroundResource(R.drawable.comm_img_btn_close);
		closeButton.setOnClickListener(new GovSettingActivity$1(this));
		titleView = (TextView) findViewById(R.id.tv_activity_title);
		titleView.setText(getResources().getString(R.string.setting_msg_Layer));

		openCheckBox = (CheckBox) findViewById(R.id.gov_open_cb);
		openListView = (MyListView) findViewById(R.id.gov_open_lv);
		openGovAdapter = new GovSettingActivity$OpenGovAdapter(this);
		openListView.setAdapter(openGovAdapter);

		// With no logged-in user, only the login prompt is set up and the checkbox gets no click
		// listener.
		User user = DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
		if (user == null) {
			if (loginDialog != null) {
				loginDialog.dismissDialog();
			}
			loginDialog = new YMDialog2(this).setTitle(getResources().getString(R.string.login_title)).setMessage(getResources().getString(R.string.ask_login)).setConfirmText(getResources().getString(R.string.login_btn)).setOnConfirmListener(new GovSettingActivity$2(this));
		} else {
			// The on/off state is stored per user, under a key built from "gov_hyh_open" plus the
			// user id, and defaults to off.
			boolean isOpen = DrabenoApplication.systemSp.getBoolean("gov_hyh_open" + user.id, false);
			if (isOpen) {
				openCheckBox.setChecked(true);
				openListView.setVisibility(View.VISIBLE);
				openListView.setAdapter(openGovAdapter);
				loadGovData();
			} else {
				openCheckBox.setChecked(false);
				openListView.setVisibility(View.GONE);
			}

			openCheckBox.setOnClickListener(new GovSettingActivity$3(this));
		}
	}

	/**
	 * Shows the loading dialog; the list callback closes it on success and on failure.
	 */
	final void loadGovData() {
		DrabenoAlertDialog.loadDialog(activity);
		UserManager.getInstance().getOpenGovList(new GovSettingActivity$4(this));
	}

	@Override
	protected void onDestroy() {
		// Commits anything still pending in the shared editor before the activity is torn down.
		prefsEditor.commit();
		super.onDestroy();
	}
}
