/*
 * Forwards a tap on a member's delete control to the adapter's item callback. It passes the member
 * and the row position captured when the row was bound.
 */
package com.caltevel.www.adapter;

import android.view.View;

import com.drabeno.entity.User;

class DeleteUserClickListener implements View.OnClickListener {
	final GroupUserAdapter adapter;
	private final User user;
	private final int position;

	DeleteUserClickListener(GroupUserAdapter adapter, User user, int position) {
		this.adapter = adapter;
		this.user = user;
		this.position = position;
	}

	@Override
	public void onClick(View v) {

		adapter.onClickDataPress.onItemClick(user, position);
	}
}
