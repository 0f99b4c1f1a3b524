/*
 * Keeps at most one ProgressDialog in a static field. Every show first closes the previous dialog,
 * and closeDialog dismisses it and forgets it. Both methods are synchronized on the class, so
 * overlapping calls cannot leave two dialogs open.
 */
package com.drabeno.basic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The one loading dialog of the app: loadDialog shows it over a screen, closeDialog hides it
 * (also when none is shown).
 */
public class DrabenoAlertDialog {

	/**
	 * Null whenever this class shows no dialog; it is set only after show() has succeeded.
	 */
	private static ProgressDialog dialog;

	/** Shows the loading dialog over the given screen, replacing one that is still open. */
	public static void loadDialog(Context context) {
		show(context, "加载中...", null);
	}

	/**
	 * Shows a waiting dialog with the message (e.g. while a recording is recognised); cancelling
	 * it (back key) runs onCancel.
	 */
	public static void showStartWaitingDialog(Activity activity, String message, String voiceFile,
			final Runnable onCancel) {
		show(activity, message, onCancel);
	}

	private static synchronized void show(Context context, String message, final Runnable onCancel) {
		// Closed first, even when the new context turns out unusable, so a failed show still
		// removes the old dialog.
		closeDialog();
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		try {
			ProgressDialog d = new ProgressDialog(context);
			d.setMessage(message);
			d.setCanceledOnTouchOutside(false);
			// The back key cancels the dialog and runs onCancel when one is given; touches outside
			// the dialog do not cancel it.
			d.setCancelable(true);
			if (onCancel != null) {
				d.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface di) {
						onCancel.run();
					}
				});
			}
			d.show();
			dialog = d;
		} catch (Exception e) {
			// A context that cannot hold a window (e.g. the application) shows nothing.
			dialog = null;
		}
	}

	/** Hides the loading dialog if one is shown. */
	public static synchronized void closeDialog() {
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
			}
			// Cleared even when dismiss threw, so a later call never retries a dialog whose window
			// is gone.
			dialog = null;
		}
	}
}
