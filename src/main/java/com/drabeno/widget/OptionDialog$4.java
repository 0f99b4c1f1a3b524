package com.drabeno.widget;

import android.content.DialogInterface;

/**
 * Covers back press and outside touch, both of which cancel the dialog.
 */
class OptionDialog$4 implements DialogInterface.OnCancelListener {
	final OptionDialog outer;

	OptionDialog$4(OptionDialog dialog) {
		this.outer = dialog;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		this.outer.cancelDialog();
	}
}
