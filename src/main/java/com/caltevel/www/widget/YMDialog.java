/*
 * A two-button dialog with the fslp_dialog style and the activity_ym_dialog layout; it shows
 * itself from the constructor and ignores touches outside it. Each button's handler reads its
 * listener field at click time, so listeners set later through the chained setters still apply. A
 * set listener takes over from the default close.
 */
package com.caltevel.www.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.caltevel.www.R;

/**
 * Two-button confirm dialog. It shows itself as soon as it is built; every setter returns this
 * object so calls can be chained. The left button cancels, the right one confirms; a button
 * without a listener just closes the dialog.
 */
public class YMDialog extends Dialog {

	private TextView titleView, messageView;
	private TextView leftButton, rightButton;
	private View.OnClickListener confirmListener, cancelListener;
	private YMDialog self = this;

	public YMDialog(Context context) {
		super(context, R.style.fslp_dialog);
		setContentView(R.layout.activity_ym_dialog);
		titleView = (TextView) findViewById(R.id.dialogTitleTextView);
		messageView = (TextView) findViewById(R.id.dialogMessageTextView);
		leftButton = (TextView) findViewById(R.id.dialogLeftBtn);
		rightButton = (TextView) findViewById(R.id.dialogRightBtn);
		// The title line only appears once a title is set.
		titleView.setVisibility(View.GONE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a listener the dialog does not close by itself, so the listener must call
				// close if the dialog should go away.
				if (cancelListener != null) {
					cancelListener.onClick(v);
				} else {
					close();
				}
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					confirmListener.onClick(v);
				} else {
					close();
				}
			}
		});
		// Outside touches are ignored so the user has to pick a button; this setting does not
		// affect the back key.
		setCanceledOnTouchOutside(false);
		show();
	}

	public YMDialog setTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		return self;
	}

	public YMDialog setContent(String message) {
		messageView.setText(message);
		return self;
	}

	public YMDialog setLeftButton(String text, View.OnClickListener listener) {
		leftButton.setText(text);
		cancelListener = listener;
		return self;
	}

	public YMDialog setRightButton(String text, View.OnClickListener listener) {
		rightButton.setText(text);
		confirmListener = listener;
		return self;
	}

	/**
	 * Replaces the right button's listener without changing its text; setRightButton sets both.
	 */
	public YMDialog setOnConfirmListener(View.OnClickListener listener) {
		confirmListener = listener;
		return self;
	}

	public YMDialog setCancelListener(View.OnClickListener listener) {
		cancelListener = listener;
		return self;
	}

	public void close() {
		// Does nothing when the dialog is already hidden, so repeated calls do no harm.
		if (isShowing()) {
			dismiss();
		}
	}
}
