/*
 * Caches the avatar, name and delete views of one list_group_user cell. GroupUserAdapter uses them
 * to bind a member or placeholder and attach its listeners.
 */
package com.caltevel.www.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevel.www.R;

class UserHolder {
	final GroupUserAdapter adapter;
	ImageView avatar;
	TextView nameView;
	ImageView deleteView;

	public UserHolder(GroupUserAdapter adapter, View view) {
		this.adapter = adapter;
		avatar = (ImageView) view.findViewById(R.id.user_logo);
		nameView = (TextView) view.findViewById(R.id.user_name);
		deleteView = (ImageView) view.findViewById(R.id.deleteBtn);
	}
}
