package com.caltevel.www.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.caltevel.www.R;

/**
 * Caches a group row's logo, checkbox and divider views.
 */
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
}
