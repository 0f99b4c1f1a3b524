/*
 * Opens the user page for the member shown in one avatar cell. It uses the owning adapter's
 * activity as the launching context.
 */
package com.caltevel.www.adapter;

import android.view.View;

import com.drabeno.entity.User;
import com.caltevel.www.widget.ActivityCommon;

class AvatarClickListener implements View.OnClickListener {

	final GroupUserAdapter adapter;
	private final User user;

	AvatarClickListener(GroupUserAdapter adapter, User user) {
		this.adapter = adapter;
		this.user = user;
	}

	@Override
	public void onClick(View v) {

		ActivityCommon.openUserPage(user.id, adapter.activity);
	}

}
