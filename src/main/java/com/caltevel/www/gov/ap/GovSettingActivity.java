/*
 * Settings screen with one checkbox that switches a per-user government notice option on or off,
 * and a list of OpenGov names that is shown only while the option is on. The starting state comes
 * from systemSp under gov_hyh_open plus the user id. A click sends 1 or 2 through
 * UserManager.setGovOpen, and SetGovOpenListener then aligns the checkbox, the list and the stored
 * flags with the server's answer and broadcasts gov.notice.msg.update. With no current user, only
 * a login prompt is built, and confirming it exits the app. The static nested listeners reach the
 * activity's views, dialog field and shared preferences editor through explicit references.
 */
package com.caltevel.www.gov.ap;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetListListener;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.UserManager;
import com.drabeno.widget.MyListView;
import com.caltevel.www.R;
import com.caltevel.www.adapter.BasicAdapter;
import com.caltevel.www.entity.GovOpen;
import com.caltevel.www.entity.OpenGov;
import com.caltevel.www.widget.YMDialog2;

import java.util.ArrayList;

public class GovSettingActivity extends DrabenoActivity {
	private GovSettingActivity activity = this;
	private Button backButton, closeButton;
	private TextView titleView;
	CheckBox openCheckBox;
	MyListView openListView;
	OpenGovAdapter openGovAdapter;

	/**
	 * Holds at most one login prompt: building a new one first dismisses the old one, and the
	 * confirm handlers dismiss it through this field.
	 */
	YMDialog2 loginDialog = null;
	/**
	 * Shared editor over systemSp; the toggle callbacks put per-user flags into it and commit, and
	 * onDestroy commits once more.
	 */
	SharedPreferences.Editor prefsEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gov_setting);
		// Must exist before any click reaches OpenCheckListener or SetGovOpenListener, because
		// both put values into it.
		prefsEditor = DrabenoApplication.systemSp.edit();
		initViews();
	}

	private void initViews() {
		// Hides the layout's right button and turns the back button into a close button that only
		// finishes this activity.
		backButton = (Button) activity.findViewById(R.id.btn_comm_right);
		backButton.setVisibility(View.GONE);
		closeButton = (Button) activity.findViewById(R.id.btn_comm_back);
		closeButton.setBackgroundResource(R.drawable.comm_img_btn_close);
		closeButton.setOnClickListener(new CloseClickListener(this));
		titleView = (TextView) findViewById(R.id.tv_activity_title);
		titleView.setText(getResources().getString(R.string.setting_msg_Layer));

		openCheckBox = (CheckBox) findViewById(R.id.gov_open_cb);
		openListView = (MyListView) findViewById(R.id.gov_open_lv);
		openGovAdapter = new OpenGovAdapter(this);
		openListView.setAdapter(openGovAdapter);

		User user = DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
		// Without a user the checkbox gets no click listener, so the toggle does nothing and the
		// login prompt is the only action offered.
		if (user == null) {
			if (loginDialog != null) {
				loginDialog.dismissDialog();
			}
			loginDialog = new YMDialog2(this).setTitle(getResources().getString(R.string.login_title)).setMessage(getResources().getString(R.string.ask_login)).setConfirmText(getResources().getString(R.string.login_btn)).setOnConfirmListener(new LoginConfirmListener(this));
		} else {
			// The flag is stored per user, e.g. key gov_hyh_open42 for user id 42, and defaults to
			// off when it has never been written.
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

			openCheckBox.setOnClickListener(new OpenCheckListener(this));
		}
	}

	/**
	 * Opens the shared loading dialog and requests the list; OpenGovListListener closes the dialog
	 * on either outcome.
	 */
	final void loadGovData() {
		DrabenoAlertDialog.loadDialog(activity);
		UserManager.getInstance().getOpenGovList(new OpenGovListListener(this));
	}

	@Override
	protected void onDestroy() {
		// Flushes any edits still pending in the shared editor before the activity goes away.
		prefsEditor.commit();
		super.onDestroy();
	}

	static class CloseClickListener
		implements android.view.View.OnClickListener
	{

		public void onClick(View view)
		{
			activity.finish();
		}

		final GovSettingActivity activity;

		CloseClickListener(GovSettingActivity govSettingActivity)
		{
			activity = govSettingActivity;
		}
	}

	static class LoginConfirmListener
		implements android.view.View.OnClickListener
	{

		public void onClick(View view)
		{
			activity.loginDialog.dismissDialog();
			activity.exitApp();
		}

		final GovSettingActivity activity;

		LoginConfirmListener(GovSettingActivity govSettingActivity)
		{
			activity = govSettingActivity;
		}
	}

	static class OpenCheckListener
		implements android.view.View.OnClickListener
	{

		/**
		 * Runs after the CheckBox has already flipped, so isChecked is the state the user asked
		 * for: checked sends 1, unchecked sends 2.
		 */
		public void onClick(View view)
		{
			CheckBox checkbox = (CheckBox)view;
			User user = DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
			if(user == null)
			{
				if(activity.loginDialog != null)
					activity.loginDialog.dismissDialog();
				activity.loginDialog = (new YMDialog2(activity)).setTitle(activity.getResources().getString(R.string.login_title)).setMessage(activity.getResources().getString(R.string.ask_login)).setConfirmText(activity.getResources().getString(R.string.login_btn)).setOnConfirmListener(new CheckLoginConfirmListener(this));
				// No new values are put here; this only flushes edits already pending in the
				// shared editor.
				activity.prefsEditor.commit();
			} else
			{
				DrabenoAlertDialog.loadDialog(activity);
				// The list is shown and reloaded before the server answers; SetGovOpenListener
				// then corrects the checkbox, the list visibility and the stored flag from the
				// result.
				UserManager.getInstance().setGovOpen(checkbox.isChecked() ? 1 : 2, new SetGovOpenListener(this, checkbox, user));
				if(checkbox.isChecked())
				{
					activity.openListView.setVisibility(View.VISIBLE);
					activity.openListView.setAdapter(activity.openGovAdapter);
					activity.loadGovData();
				} else
				{
					activity.openListView.setVisibility(View.GONE);
				}
			}
		}

		final GovSettingActivity activity;

		OpenCheckListener(GovSettingActivity govSettingActivity)
		{
			activity = govSettingActivity;
		}

		static class CheckLoginConfirmListener implements android.view.View.OnClickListener
		{

			public void onClick(View view)
			{
				outer.activity.loginDialog.dismissDialog();
				outer.activity.exitApp();
			}

			final OpenCheckListener outer;

			CheckLoginConfirmListener(OpenCheckListener checkListener)
			{
				outer = checkListener;
			}
		}

		static class SetGovOpenListener implements OnAsynGetOneListener
		{

			/**
			 * On failure the click is undone: negating the box's current state gives the state
			 * before the click, e.g. a box that became checked goes back to unchecked, and that
			 * value is stored for the user.
			 */
			public void OnAsynRequestFail(String code, String message)
			{
				DrabenoAlertDialog.closeDialog();
				GovSettingActivity activity = outer.activity;
				String text;
				if(TextUtils.isEmpty(message))
				{
					// Falls back to the set_open_error string when the server gives no message.
					text = outer.activity.getResources().getString(R.string.set_open_error);
				} else
				{
					text = message;
				}
				activity.Toast(text);
				// the box is the same view as openCheckBox, so read the reverted state before changing it
				boolean previousState = !box.isChecked();
				outer.activity.openCheckBox.setChecked(previousState);
				outer.activity.prefsEditor.putBoolean((new StringBuilder("gov_hyh_open")).append(user.id).toString(), previousState);
				// gov_hyh_open_set is written as true for this user on failure as well as on
				// success.
				outer.activity.prefsEditor.putBoolean((new StringBuilder("gov_hyh_open_set")).append(user.id).toString(), true);
				outer.activity.prefsEditor.commit();
				Intent intent = new Intent("gov.notice.msg.update");
				intent.putExtra("gdvListLoad", false);
				// The broadcast carries gdvListLoad false on failure.
				outer.activity.sendBroadcast(intent);
			}

			/**
			 * Uses the status the server returns rather than the box: 1 means on and any other
			 * value means off, and the checkbox, the list visibility, the stored flag and
			 * gdvListLoad all follow it.
			 */
			public void OnGetOneDone(DrabenoEntity_I entity)
			{
				DrabenoAlertDialog.closeDialog();
				// Assumes the single-entity response is a GovOpen.
				GovOpen govopen = (GovOpen)entity;
				Intent intent = new Intent("gov.notice.msg.update");
				if(1 == govopen.status)
				{
					outer.activity.openCheckBox.setChecked(true);
					outer.activity.openListView.setVisibility(View.VISIBLE);
					outer.activity.prefsEditor.putBoolean((new StringBuilder("gov_hyh_open")).append(user.id).toString(), true);
					intent.putExtra("gdvListLoad", true);
				} else
				{
					outer.activity.openCheckBox.setChecked(false);
					outer.activity.openListView.setVisibility(View.GONE);
					outer.activity.prefsEditor.putBoolean((new StringBuilder("gov_hyh_open")).append(user.id).toString(), false);
					intent.putExtra("gdvListLoad", false);
				}
				outer.activity.prefsEditor.putBoolean((new StringBuilder("gov_hyh_open_set")).append(user.id).toString(), true);
				outer.activity.prefsEditor.commit();
				outer.activity.sendBroadcast(intent);
			}

			/**
			 * Same view as the activity's openCheckBox, captured when the click happened.
			 */
			private final CheckBox box;
			private final User user;
			final OpenCheckListener outer;

			SetGovOpenListener(OpenCheckListener checkListener, CheckBox checkbox, User currentUser)
			{
				outer = checkListener;
				box = checkbox;
				user = currentUser;
			}
		}
	}

	static class OpenGovListListener
		implements OnAsynGetListListener
	{

		public void OnAsynRequestFail(String code, String message)
		{
			DrabenoAlertDialog.closeDialog();
			activity.Toast(message);
		}

		/**
		 * Clears the adapter before adding, so each load replaces the rows and turning the option
		 * on twice does not duplicate names.
		 */
		public void OnGetListDone(ArrayList<DrabenoEntity_I> arraylist)
		{
			DrabenoAlertDialog.closeDialog();
			activity.openGovAdapter.clearItems();
			activity.openGovAdapter.addItems(arraylist, false);
			activity.openGovAdapter.notifyDataSetChanged();
		}

		final GovSettingActivity activity;

		OpenGovListListener(GovSettingActivity govSettingActivity)
		{
			activity = govSettingActivity;
		}
	}

	/**
	 * Renders each OpenGov item as one row showing only its name; items and context come from
	 * BasicAdapter.
	 */
	static class OpenGovAdapter extends BasicAdapter
	{

		public int getCount()
		{
			return items.size();
		}

		public Object getItem(int i)
		{
			return items.get(i);
		}

		public long getItemId(int i)
		{
			// Row id is simply the position.
			return (long)i;
		}

		public View getView(int i, View view, ViewGroup viewgroup)
		{
			OpenGov opengov = (OpenGov)items.get(i);
			ViewHolder viewholder;
			// Inflates item_open_gov only when no recycled row is passed in, and caches the name
			// TextView in a ViewHolder tag so reused rows skip findViewById.
			if(null == view)
			{
				viewholder = new ViewHolder(this);
				view = LayoutInflater.from(context).inflate(R.layout.item_open_gov, null);
				viewholder.nameView = (TextView)view.findViewById(R.id.tv_gov_name);
				view.setTag(viewholder);
			} else
			{
				viewholder = (ViewHolder)view.getTag();
			}
			viewholder.nameView.setText(opengov.name);
			return view;
		}

		final GovSettingActivity activity;

		OpenGovAdapter(GovSettingActivity govSettingActivity)
		{
			activity = govSettingActivity;
		}

		static class ViewHolder
		{

			TextView nameView;
			final OpenGovAdapter adapter;

			ViewHolder(OpenGovAdapter openGovAdapter)
			{
				adapter = openGovAdapter;
			}
		}
	}
}
