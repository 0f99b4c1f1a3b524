/*
 * Dialog-style activity that shows a title, a description and two buttons, then reports the choice
 * as a broadcast with action msg.colse.confirm.dialog carrying key_value, key_type and result. The
 * caller supplies these through intent extras. Missing text extras become empty strings, and
 * missing or empty button labels fall back to fixed defaults. ConfirmButtonListener sends result
 * -1 and CancelButtonListener sends result 0, and each then finishes the activity. Back presses
 * and outside touches do not close it.
 */
package com.caltevel.www.dialog.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;

public class ShowConfirmDialogActivity extends Activity {

	private TextView titleView, descriptionView, cancelButton, confirmButton;

	private String title, description, confirmText, cancelText;

	long keyValue;
	String keyType;
	Intent resultIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; the framework rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dialog_show_confirm);
		setFinishOnTouchOutside(false);
		title = getIntent().getStringExtra("title");
		if (title == null)
			title = "";
		description = getIntent().getStringExtra("description");
		if (description == null)
			description = "";
		keyValue = getIntent().getLongExtra("key_value", 0);
		keyType = getIntent().getStringExtra("key_type");
		if (keyType == null)
			keyType = "";
		confirmText = getIntent().getStringExtra("confirm");
		if (TextUtils.isEmpty(confirmText))
			confirmText = "\u786e\u5b9a";
		cancelText = getIntent().getStringExtra("cancel");
		if (TextUtils.isEmpty(cancelText))
			cancelText = "\u53d6\u6d88";

		// Prefilled with result 0 so the intent already holds the cancel values; both listeners
		// rewrite all three extras before sending.
		resultIntent = new Intent("msg.colse.confirm.dialog");
		resultIntent.putExtra("key_value", keyValue);
		resultIntent.putExtra("key_type", keyType);
		resultIntent.putExtra("result", 0);
		titleView = (TextView) findViewById(R.id.activity_dialog_show_confirm_title);
		descriptionView = (TextView) findViewById(R.id.activity_dialog_show_confirm_description);
		cancelButton = (TextView) findViewById(R.id.activity_dialog_show_confirm_cancel);
		confirmButton = (TextView) findViewById(R.id.activity_dialog_show_confirm_button);
		titleView.setText(title);
		// An empty description shows the title instead, but the length check below still measures
		// the description.
		descriptionView.setText(TextUtils.isEmpty(description) ? title
				: description);
		// 描述超过十五字靠左显示
		if (FieldVal.value(description).length() > 15) {
			descriptionView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
		confirmButton.setOnClickListener(new ConfirmButtonListener(this));
		confirmButton.setText(confirmText);
		cancelButton.setOnClickListener(new CancelButtonListener(this));
		cancelButton.setText(cancelText);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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

	static class ConfirmButtonListener implements View.OnClickListener{
		final  ShowConfirmDialogActivity activity;

		ConfirmButtonListener(ShowConfirmDialogActivity activity) {
			this.activity = activity;	
		}

		@Override
		public void onClick(View v) {
			activity.resultIntent.putExtra("key_value", activity.keyValue);
			activity.resultIntent.putExtra("key_type", activity.keyType);
			// -1 and 0 are the numeric values of Activity.RESULT_OK and RESULT_CANCELED.
			activity.resultIntent.putExtra("result", -1);
			activity.sendBroadcast(activity.resultIntent);
			activity.finish();
		}

	}

	static class CancelButtonListener implements View.OnClickListener{
		final  ShowConfirmDialogActivity activity;

		CancelButtonListener(ShowConfirmDialogActivity activity) {
			this.activity = activity;	
		}

		@Override
		public void onClick(View v) {
			activity.resultIntent.putExtra("key_value", activity.keyValue);
			activity.resultIntent.putExtra("key_type", activity.keyType);
			activity.resultIntent.putExtra("result", 0);
			activity.sendBroadcast(activity.resultIntent);
			activity.finish();
		}

	}
}
