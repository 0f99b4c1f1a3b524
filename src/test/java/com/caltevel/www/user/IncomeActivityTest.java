/*
 * Checks that the income screen, opened with type 2, lists one row for one income from a user
 * invited by the signed-in user. The invite link is set straight in the server's user row.
 */
package com.caltevel.www.user;

import android.content.Intent;
import android.widget.ListView;

import com.caltevel.www.R;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.AccountApi;
import backend.BackendTestCase;

public class IncomeActivityTest extends BackendTestCase {

	@Test
	public void incomeFromInvitedPersonsListsTheirTrades() {
		User friend = register("13800009231", "secret1");
		User me = register("13800009232", "secret1");
		// Links the friend to the signed-in user as the one who invited them, so the friend's
		// income counts toward that user.
		server.store().table("user").get(friend.id).put("invite_uid", me.id);
		AccountApi.addInviteIncome(server, friend.id, 100, 5);
		IncomeActivity activity = Robolectric.buildActivity(IncomeActivity.class,
				new Intent().putExtra("type", 2).putExtra("title", "从个人收益")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview_income);
		await(() -> KeywordHistoryActivityTest.rows(list) == 1);
	}
}
