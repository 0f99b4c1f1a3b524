package com.caltevel.www.dialog.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.service.managers.SystemManager;
import com.caltevel.www.R;
import com.caltevel.www.widget.GovAppraiseDialog;

/**
 * Hosts the rating dialog for one record and submits the result. Back presses are swallowed, so
 * the activity ends only through a submit callback.
 */
public class ShowAppraiseDialogActivity extends Activity {

	long gsId;
	String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_appraise);
		title = getIntent().getStringExtra("title");
		if (title == null)
			title = "";
		// Defaults to 0 when the caller passes no "gs_id" extra, and that 0 is then submitted as
		// is.
		gsId = getIntent().getLongExtra("gs_id", 0);
		new GovAppraiseDialog(this).setTitle(title)
				.setConfirmListener(new ShowAppraiseDialogActivity$1(this));
	}

	// 提交评价
	final void submitAppraise(long tdId, final int score, String comment,
			final String truenName) {
		// Shows the loading dialog before the request. Both callbacks close it.
		DrabenoAlertDialog.loadDialog(ShowAppraiseDialogActivity.this);
		SystemManager.getInstance().commentStatistics(tdId, score, comment,
				new ShowAppraiseDialogActivity$2(this, truenName, tdId, score));
	}

	/**
	 * Consumes long presses of Back so they cannot close the prompt.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (keyCode == event.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	/**
	 * Left empty so that Back cannot dismiss the activity before a result arrives.
	 */
	@Override
	public void onBackPressed() {

	}

}
