/*
 * Checks that inviting a friend into a group lists only the current user's groups. Tapping a
 * listed group adds the friend as a member on the backend, shows a confirmation toast and closes
 * the screen.
 */
package com.caltevel.www.user.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.caltevel.www.R;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.BackendTestCase;
import backend.ChatGroupApi;

public class InviteGroupActivityTest extends BackendTestCase {

	@Test
	public void tappingOneOfMyGroupsInvitesTheFriendIntoIt() {
		User friend = register("13800009181", "secret1");
		// The user registered last is the one whose groups the screen loads, so the friend's own
		// group must not appear.
		User me = register("13800009182", "secret1");
		long ucgId = ChatGroupApi.addGroup(server, me.id, "跑步群", "");
		// The friend's group is the decoy that keeps the expected count at exactly one.
		ChatGroupApi.addGroup(server, friend.id, "别人的群", "");
		InviteGroupActivity activity = Robolectric.buildActivity(InviteGroupActivity.class,
				new Intent().putExtra("inviteUid", friend.id)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.invite_group_list);
		// The list is filled from the backend asynchronously, so the click waits until the adapter
		// holds the single group.
		await(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		await(activity::isFinishing);
		assertEquals(activity.getString(R.string.invite_group_done), ShadowToast.getTextOfLatestToast());
		// Member ids are kept as a comma-separated string, and the invited friend is appended at
		// its end.
		assertTrue(String.valueOf(ChatGroupApi.group(server, ucgId).get("ucg_memberids")).endsWith("," + friend.id));
	}
}
