/*
 * Caches the views of one shout_gov_item row. It also holds the ids, name and phone that getView
 * stores for the row's click listener to read at tap time.
 */
package com.caltevel.www.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltevel.www.R;

class GovHolder {

	String tel;
	String name;
	final HyhGovermentAdapter adapter;
	RelativeLayout container;
	TextView titleView;
	TextView dateView;
	TextView departmentView;
	/**
	 * These are set again on every bind, so a reused row carries the data of its current position.
	 */
	long govId;
	long uid;

	public GovHolder(HyhGovermentAdapter adapter, View view) {
		this.adapter = adapter;
		container = (RelativeLayout) view.findViewById(R.id.add_friend);
		titleView = (TextView) view.findViewById(R.id.gov_name);
		dateView = (TextView) view.findViewById(R.id.last_login);
		departmentView = (TextView) view.findViewById(R.id.signature);
	}
}
