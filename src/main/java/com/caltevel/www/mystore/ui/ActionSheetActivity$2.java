package com.caltevel.www.mystore.ui;

import android.view.View;

import com.caltevel.www.utils.MyUtil;

class ActionSheetActivity$2 implements View.OnClickListener {
	final ActionSheetActivity activity;
	
	ActionSheetActivity$2(final ActionSheetActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The tag is the item id as a string. Whatever parseIntSafe returns becomes selectedIndex.
		int index = MyUtil.parseIntSafe((String)v.getTag());
		activity.selectedIndex = index;
		activity.animateOut(201);
	}
}
