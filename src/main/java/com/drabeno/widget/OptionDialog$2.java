package com.drabeno.widget;

import android.view.View;

/**
 * KeywordPrice button: cancels the dialog without reporting a selection.
 */
class OptionDialog$2 implements View.OnClickListener {
	final OptionDialog outer;

	OptionDialog$2(OptionDialog dialog) {
		this.outer = dialog;
	}

	@Override
	public void onClick(View view) {
		this.outer.cancelDialog();
	}
}
