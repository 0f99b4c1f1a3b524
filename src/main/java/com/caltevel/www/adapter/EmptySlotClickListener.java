/*
 * Forwards a tap on a placeholder cell, where the user id is not positive, to the adapter's item
 * callback. It passes that user and its row position.
 */
package com.caltevel.www.adapter;

import android.view.View;

import com.drabeno.entity.User;

class EmptySlotClickListener implements View.OnClickListener {
	final GroupUserAdapter adapter;
	private final User user;
	private final int position;

	EmptySlotClickListener(GroupUserAdapter adapter, User user, int position) {
		this.adapter = adapter;
		this.user = user;
		this.position = position;
	}

	@Override
	public void onClick(View v) {

		adapter.onClickDataPress.onItemClick(user, position);
	}
}
