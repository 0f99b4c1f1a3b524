/*
 * A single static helper fills in a caller-built confirm dialog for the pay screens, or dismisses
 * it when the screen is going away.
 */
package com.caltevel.www.pay;

import android.app.Activity;
import android.view.View;

import com.caltevel.www.R;
import com.caltevel.www.widget.YMDialog2;

/**
 * Dialogs of the pay screens.
 */
public class BaseHelper {

	/**
	 * Fills the prompt the caller built (title, message, one confirm button) and hands the confirm
	 * press to listener, which closes it. The prompt has no place for an icon, so icon is not shown.
	 * Nothing is shown once the screen is finishing.
	 */
	public static void showDialog(Activity activity, String title, String msg, int icon,
			YMDialog2 dialog, View.OnClickListener listener) {
		// When the activity is null or finishing, the caller's dialog is dismissed instead of
		// filled.
		if (activity == null || activity.isFinishing()) {
			if (dialog != null) {
				dialog.dismissDialog();
			}
			return;
		}
		// The confirm label is read from the activity's resources.
		dialog.setTitle(title)
				.setMessage(msg)
				.setConfirmText(activity.getString(R.string.confirm))
				.setOnConfirmListener(listener);
	}
}
