/*
 * Static dialog builders for the shopping tab; each takes the activity the dialog belongs to.
 */
package com.caltevel.www.shopping;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.caltevel.www.R;
import com.caltevel.www.widget.YMDialog2;
import com.drabeno.basic.DrabenoApplication;

/**
 * Dialogs of the shopping tab.
 */
public class UIUtil {

	/**
	 * The account was signed in elsewhere: the user is told so, and confirming closes the session
	 * here and opens the sign-in guide.
	 */
	public static void ExitBooToPcDialog(final FragmentActivity activity) {
		// A null or finishing activity gets no dialog, since it could no longer host one.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final YMDialog2 dialog = new YMDialog2(activity);
		dialog.setTitle(activity.getString(R.string.prompt))
				.setMessage(activity.getString(R.string.im_error_relogin))
				.setConfirmText(activity.getString(R.string.confirm))
				.setOnConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is dismissed first, and then the session here is closed
						// through exitApp with this activity.
						dialog.dismissDialog();
						DrabenoApplication.getInstance().exitApp(0, activity);
					}
				});
	}
}
