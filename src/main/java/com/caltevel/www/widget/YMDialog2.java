/*
 * A prompt with the fslp_dialog style and the common_dialog layout; it shows itself from the
 * constructor and ignores touches outside it. The two buttons close in different ways. Cancel
 * always closes first and then calls its listener. Confirm either hands the click to
 * confirmListener alone, or closes the dialog and then calls the OnYMDialogListener2.
 */
package com.caltevel.www.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.caltevel.www.R;

/**
 * The app-wide prompt. It shows itself as soon as it is built; every setter returns this object
 * so calls can be chained. It has one confirm button; a cancel button appears once its text is
 * set. A button without a listener just closes the dialog.
 */
public class YMDialog2 extends Dialog {

	private TextView titleView, messageView;
	private TextView cancelButton, confirmButton;
	private View.OnClickListener confirmListener, cancelListener;
	private OnYMDialogListener2 listener;
	private YMDialog2 self = this;

	public YMDialog2(Context context) {
		super(context, R.style.fslp_dialog);
		setContentView(R.layout.common_dialog);
		titleView = (TextView) findViewById(R.id.dialogTitleTextView);
		messageView = (TextView) findViewById(R.id.dialogMessageTextView);
		cancelButton = (TextView) findViewById(R.id.dialogLeftBtn);
		confirmButton = (TextView) findViewById(R.id.dialogRightBtn);
		// Title and cancel button only appear once they are set.
		titleView.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing before the listener runs means a cancel listener never has to close the
				// dialog itself.
				dismissDialog();
				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// confirmListener takes precedence: when it is set, the dialog stays open and the
				// OnYMDialogListener2 is not called.
				if (confirmListener != null) {
					confirmListener.onClick(v);
				} else {
					// dismissDialog comes first, so setOnBottom3Listener runs with the dialog
					// already closed.
					dismissDialog();
					if (listener != null) {
						listener.setOnBottom3Listener();
					}
				}
			}
		});
		setCanceledOnTouchOutside(false);
		show();
	}

	public YMDialog2 setTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		return self;
	}

	public YMDialog2 setMessage(String message) {
		messageView.setText(message);
		return self;
	}

	public YMDialog2 setConfirmText(String text) {
		confirmButton.setText(text);
		return self;
	}

	public YMDialog2 setCancelText(String text) {
		cancelButton.setText(text);
		// Setting the text is what makes the cancel button visible; a cancel listener on its own
		// leaves the button hidden.
		cancelButton.setVisibility(View.VISIBLE);
		return self;
	}

	public YMDialog2 setOnConfirmListener(View.OnClickListener listener) {
		confirmListener = listener;
		return self;
	}

	public YMDialog2 setListener(OnYMDialogListener2 listener) {
		this.listener = listener;
		return self;
	}

	public YMDialog2 setOnCancelListener(View.OnClickListener listener) {
		cancelListener = listener;
		return self;
	}

	public void dismissDialog() {
		// Does nothing when the dialog is already hidden, so repeated calls do no harm.
		if (isShowing()) {
			dismiss();
		}
	}
}
