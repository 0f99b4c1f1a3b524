package com.drabeno.widget;

import android.view.View;

/**
 * Mode 1 extra button: cancels the dialog without reporting a selection.
 */
class OptionDialog$1 implements View.OnClickListener {
	final OptionDialog outer;

	OptionDialog$1(OptionDialog dialog) {
		this.outer = dialog;
	}

	@Override
	public void onClick(View view) {
		this.outer.cancelDialog();
	}
}
