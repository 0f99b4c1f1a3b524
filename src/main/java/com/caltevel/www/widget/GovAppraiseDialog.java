/*
 * Builds a rating dialog from gov_comment_layout and shows it in the constructor. Neither the back
 * key nor an outside touch cancels it, so the buttons or dismiss() close it. Cancel is wired at
 * once. Confirm gets a handler only from setConfirmListener, and that handler reads the
 * package-private radio, comment and listener fields. The setters return this for chaining.
 */
package com.caltevel.www.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.caltevel.www.R;

public class GovAppraiseDialog {
	private Dialog dialog;
	private TextView titleView;
	private Button confirmButton;
	private Button cancelButton;
	EditText commentEdit;
	RadioButton radioFirst;
	RadioButton radioSecond;
	RadioButton radioThird;
	OnConfirmListener confirmListener;

	public GovAppraiseDialog(Context context) {
		dialog = new Dialog(context, R.style.MyCustomerDialog);
		dialog.setContentView(R.layout.gov_comment_layout);
		titleView = (TextView) dialog.findViewById(R.id.gov_comment_title);
		commentEdit = (EditText) dialog.findViewById(R.id.gov_comment_et);
		commentEdit.setVisibility(View.VISIBLE);
		radioFirst = (RadioButton) dialog.findViewById(R.id.gov_comment_radio1);
		radioSecond = (RadioButton) dialog
				.findViewById(R.id.gov_comment_radio2);
		radioThird = (RadioButton) dialog.findViewById(R.id.gov_comment_radio3);
		confirmButton = (Button) dialog.findViewById(R.id.btn_confirm);
		cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new CancelClickListener(this));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	public GovAppraiseDialog setConfirmListener(OnConfirmListener listener) {
		confirmListener = listener;
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
		return this;
	}

	public GovAppraiseDialog setTitle(String title) {
		titleView.setText(title);
		return this;
	}

	public void dismiss() {
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Clearing the reference makes the instance single-use: a second call finds null and does
		// nothing, and the dialog cannot be shown again.
		dialog = null;
	}

	public interface OnConfirmListener {
		void onConfirm(int score, String comment);
	}

}
