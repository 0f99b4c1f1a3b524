/*
 * Forwards a view click to the owner's clickTarget by invoking its onClick hook.
 */
package com.drabeno.widget;

import android.view.View;

/**
 * 点击事件转发类
 */
class ClickForwarder implements View.OnClickListener {

	RoundGroupItem owner;

	@Override
	public void onClick(View v) {
		owner.clickTarget.onClick();
	}

}
