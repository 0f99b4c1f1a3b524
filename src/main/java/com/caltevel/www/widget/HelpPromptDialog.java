/*
 * A one-button help dialog with the fslp_dialog style and the dialog_help_prompt layout. Because
 * the constructor already calls show(), setters called afterwards change a dialog that is on
 * screen; callers chain them straight off new.
 */
package com.caltevel.www.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.caltevel.www.R;

/**
 * Help prompt with one button. It shows itself as soon as it is built; every setter returns this
 * object so calls can be chained. The button calls the listener when one is set (the listener
 * closes the dialog if it wants to), and otherwise just closes the dialog.
 */
public class HelpPromptDialog extends Dialog {

	private TextView titleView, messageView, button;
	private HelpPromptDialogListener listener;

	public HelpPromptDialog(Context context) {
		super(context, R.style.fslp_dialog);
		setContentView(R.layout.dialog_help_prompt);
		titleView = (TextView) findViewById(R.id.dialogTitleTextView);
		messageView = (TextView) findViewById(R.id.dialogMessageTextView);
		button = (TextView) findViewById(R.id.dialogRightBtn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A listener replaces the default close entirely, so onConfirm must call
				// closeDialog itself or the dialog stays open.
				if (listener != null) {
					listener.onConfirm();
				} else {
					closeDialog();
				}
			}
		});
		// show() comes last, so the views and the click handler are in place before the dialog
		// appears.
		show();
	}

	public HelpPromptDialog setTitle(String title) {
		titleView.setText(title);
		return this;
	}

	public HelpPromptDialog setMessage(String message) {
		messageView.setText(message);
		return this;
	}

	public HelpPromptDialog setButtonText(String text) {
		button.setText(text);
		return this;
	}

	/**
	 * The listener can be set at any time before the tap, because the click handler reads the
	 * field only when clicked.
	 */
	public HelpPromptDialog setListener(HelpPromptDialogListener listener) {
		this.listener = listener;
		return this;
	}

	public void closeDialog() {
		// Does nothing when the dialog is already hidden, so repeated calls do no harm.
		if (isShowing()) {
			dismiss();
		}
	}

	public interface HelpPromptDialogListener {
		void onConfirm();
	}
}
