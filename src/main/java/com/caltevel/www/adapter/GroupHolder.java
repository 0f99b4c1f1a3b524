/*
 * Holds the logo, name checkbox and divider of one group row. It can be built for GroupAdapter's
 * list_group layout or for MyGroupAdapter rows, which use their own view ids.
 */
package com.caltevel.www.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.caltevel.www.R;

class GroupHolder {
	final GroupAdapter adapter;
	ImageView logoView;
	CheckBox checkBox;
	View divider;

	public GroupHolder(GroupAdapter adapter, View view) {
		this.adapter = adapter;
		logoView = (ImageView) view.findViewById(R.id.group_logo);
		checkBox = (CheckBox) view.findViewById(R.id.group_name);
		divider = view.findViewById(R.id.division_line);

	}

	/** The adapter of the small_group_item_v2 rows, when MyGroupAdapter built this holder. */
	MyGroupAdapter myGroupAdapter;

	public GroupHolder(MyGroupAdapter adapter, View view) {
		// In this form the GroupAdapter reference stays null, so code using this holder reaches
		// its adapter only through myGroupAdapter.
		this.adapter = null;
		this.myGroupAdapter = adapter;
		this.logoView = (ImageView) view.findViewById(R.id.iv_small_group_item_v2_logo);
		this.checkBox = (CheckBox) view.findViewById(R.id.chb_small_group_item_v2_name);
		this.divider = view.findViewById(R.id.v_small_group_item_v2_dividing_line);
	}
}
