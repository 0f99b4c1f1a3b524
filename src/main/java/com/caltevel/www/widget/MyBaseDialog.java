/*
 * Builds one of two dialog contents, depending on the constructor used: a list of tappable rows
 * from dlg_selector, or a message with two buttons from dlg_alert. The dialog adds no behaviour of
 * its own; every click goes to the listeners passed in.
 */
package com.caltevel.www.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevel.www.R;

import java.util.ArrayList;

/**
 * Dialog of the shop screens. The owner handles every click in its own onClick: list rows carry
 * the tag "food_<index>", the alert buttons have the ids ai_dialog_btnleft (confirm) and
 * ai_dialog_btnright (cancel). The owner dismisses the dialog.
 */
public class MyBaseDialog extends Dialog {

	/**
	 * List dialog: one row per item, in order.
	 */
	public MyBaseDialog(Context context, int theme, String name, View.OnClickListener owner, ArrayList<String> items) {
		super(context, theme);
		setContentView(R.layout.dlg_selector);
		LinearLayout itemLayout = (LinearLayout) findViewById(R.id.dlg_item_layout);
		for (int i = 0; i < items.size(); i++) {
			// Each row is inflated with itemLayout as its parent for layout params but with
			// attachToRoot false, so it is added exactly once, by the addView below.
			TextView row = (TextView) getLayoutInflater().inflate(R.layout.dlg_one_item, itemLayout, false);
			row.setText(items.get(i));
			// The owner reads the index back from this tag; for items ["a", "b"] the rows are
			// tagged food_0 and food_1.
			row.setTag("food_" + i);
			row.setOnClickListener(owner);
			itemLayout.addView(row);
		}
	}

	/**
	 * Alert dialog: a message with a confirm (left) and a cancel (right) button.
	 */
	public MyBaseDialog(Context context, int theme, String name, String message, String confirmText, String cancelText,
			View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
		super(context, theme);
		setContentView(R.layout.dlg_alert);
		((TextView) findViewById(R.id.ai_dialog_message)).setText(message);
		TextView confirmButton = (TextView) findViewById(R.id.ai_dialog_btnleft);
		confirmButton.setText(confirmText);
		confirmButton.setOnClickListener(confirmListener);
		TextView cancelButton = (TextView) findViewById(R.id.ai_dialog_btnright);
		cancelButton.setText(cancelText);
		cancelButton.setOnClickListener(cancelListener);
	}
}
