package com.caltevel.www.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.caltevel.www.R;

/**
 * Caches the logo, name checkbox and divider of small_group_item_v2.
 */
class GroupHolder {

	final MyGroupAdapter adapter;
	ImageView logo;
	CheckBox checkBox;
	View divider;

	public GroupHolder(MyGroupAdapter adapter, View view) {
		this.adapter = adapter;
		this.logo = (ImageView) view.findViewById(R.id.iv_small_group_item_v2_logo);
		this.checkBox = (CheckBox) view.findViewById(R.id.chb_small_group_item_v2_name);
		this.divider = view.findViewById(R.id.v_small_group_item_v2_dividing_line);
	}

}
