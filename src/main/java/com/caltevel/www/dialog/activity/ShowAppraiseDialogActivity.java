/*
 * Shows a GovAppraiseDialog titled from the "title" extra and sends the confirmed star count and
 * comment to SystemManager.commentStatistics, with a loading dialog open until the request
 * answers. onCreate stores the "gs_id" and title extras in fields, and AppraiseConfirmListener
 * reads them back. AppraiseRequestListener closes the loading dialog and toasts the reply. On
 * success, or on an error whose text does not contain the review_limit string, it finishes the
 * activity. On that error it opens a new dialog whose RetryConfirmListener resubmits. Back presses
 * are swallowed, so only these callbacks close the activity.
 */
package com.caltevel.www.dialog.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoManager_I.OnAsynRequestListener;
import com.drabeno.service.managers.SystemManager;
import com.drabeno.util.ToastMakeText;
import com.caltevel.www.R;
import com.caltevel.www.widget.GovAppraiseDialog;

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
		// A missing gs_id extra gives 0, and that 0 is still sent as the id.
		gsId = getIntent().getLongExtra("gs_id", 0);
		new GovAppraiseDialog(this).setTitle(title)
				.setConfirmListener(new AppraiseConfirmListener(this));
	}

	// 提交评价
	final void submitAppraise(long tdId, final int score, String comment,
			final String truenName) {
		// Both request callbacks close this loading dialog, on success and on failure.
		DrabenoAlertDialog.loadDialog(ShowAppraiseDialogActivity.this);
		SystemManager.getInstance().commentStatistics(tdId, score, comment,
				new AppraiseRequestListener(this, truenName, tdId, score));
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Consuming the long press, together with the empty onBackPressed, keeps the back key from
		// closing the dialog.
		if (keyCode == event.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public void onBackPressed() {

	}

	static class AppraiseConfirmListener implements GovAppraiseDialog.OnConfirmListener {
		final  ShowAppraiseDialogActivity activity;

		AppraiseConfirmListener(ShowAppraiseDialogActivity activity) {
			this.activity = activity;	
		}
		
		@Override
		public void onConfirm(int starCount, String comment) {
			activity.submitAppraise(activity.gsId, starCount, comment, activity.title);
		}

	}

	static class AppraiseRequestListener implements OnAsynRequestListener{
		final ShowAppraiseDialogActivity activity;
		private final long gsId;
		private final int score;
		private final String truenName;

		AppraiseRequestListener(ShowAppraiseDialogActivity activity, String truenName, long gsId, int score) {
			this.activity = activity;
			this.truenName = truenName;
			this.gsId = gsId;
			this.score = score;
		}
		
		@Override
		public void OnAsynRequestCallBack(Object obj) {
			DrabenoAlertDialog.closeDialog();
			if (null != activity
					&& !activity.isFinishing()) {
				new ToastMakeText(activity)
						.showToast((String) obj);
			}
			// Runs even when the toast is skipped because the activity is already finishing.
			activity.finish();

		}

		@Override
		public void OnAsynRequestFail(String exceptionMsg,
				String errorMsg) {
			DrabenoAlertDialog.closeDialog();
			if (null != activity
					&& !activity.isFinishing()) {
				new ToastMakeText(activity)
						.showToast(errorMsg);
				// Only this error text keeps the activity open for another try; any other failure
				// finishes it.
				if (errorMsg
						.contains(activity
								.getResources().getString(
										R.string.review_limit))) {
					new GovAppraiseDialog(
							activity)
							.setTitle(truenName)
							.setConfirmListener(
									new RetryConfirmListener(this, gsId, score, truenName));
				} else {
					activity.finish();
				}
			}

		}

		static class RetryConfirmListener implements GovAppraiseDialog.OnConfirmListener {
			final AppraiseRequestListener outer;
			private final long gsId;
			private final int score;
			private final String truenName;

			RetryConfirmListener(AppraiseRequestListener outer, long gsId, int score, String truenName) {
				this.outer = outer;	
				this.gsId = gsId;
				this.score = score;
				this.truenName = truenName;
			}
			
			@Override
			public void onConfirm(int _starCount, String comment) {

				// Ignores the new star count: the score from the failed attempt is sent again with
				// the newly typed comment.
				outer.activity.submitAppraise(gsId, score, comment,
						truenName);

			}

		}

		/**
		 * Resubmits like RetryConfirmListener but reads outer, gsId, score and truenName from
		 * non-final fields instead of a constructor.
		 */
		static class StoredConfirmListener implements GovAppraiseDialog.OnConfirmListener {
			AppraiseRequestListener outer;
			private long gsId;
			private int score;
			private String truenName;
			
			@Override
			public void onConfirm(int _starCount, String comment) {

				outer.activity.submitAppraise(gsId, score, comment,
						truenName);

			}

		}

	}

}
