/*
 * Drives SelectFriendActivity under Robolectric against the backend harness. Each test first calls
 * friends(), which registers three accounts, logs the third into the IM SDK and sends friend
 * requests to the other two. open() then starts the screen with a "from" mode, a title and an
 * optional "members" extra. Each test ticks rows through the adapter and presses the right title
 * button. It then checks one outcome: the result intent ("rData" in mode 0, "rNewData" in mode 2),
 * a started ChatActivity in mode 1, a toast, or the backend "chat_group" table.
 */
package com.caltevel.www.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.Contacts;
import com.drabeno.entity.User;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendTestCase;

public class SelectFriendActivityTest extends BackendTestCase {

	/**
	 * Set by friends(). Tests compare their ids with the ids of the Contacts the screen hands
	 * back.
	 */
	private User first, second;

	/** Two friends (known to the IM service) of the user then logged in. */
	private void friends() {
		// The two future friends are registered first. The logged-in account is registered last,
		// so the requests below go out from it.
		first = register("13700000001", "secret1");
		second = register("13700000002", "secret1");
		User me = register("13700000009", "secret1");
		// The IM identifier is the account id as a string. The same conversion is used for the
		// friend identifiers below, so the two have to stay in step.
		TIMManager.getInstance().login(String.valueOf(me.id), "sig", null);
		for (User f : new User[] { first, second }) {
			TIMAddFriendRequest request = new TIMAddFriendRequest();
			request.setIdentifier(String.valueOf(f.id));
			// Each request is sent as a one-element list with a null callback, so its outcome is
			// never observed here. The tests learn that it worked only when open() finds the
			// expected row count.
			TIMFriendshipManager.getInstance().addFriend(Collections.singletonList(request), null);
		}
	}

	/**
	 * Returns only once the adapter exists and shows exactly rows entries, so callers can tick
	 * rows at once. If the count never reaches rows, the await condition never holds.
	 */
	private SelectFriendActivity open(int from, String title, String members, int rows) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectFriendActivity.class)
				.putExtra("from", from).putExtra("title", title);
		// When members is null the extra is left out entirely, rather than put as a null string.
		if (members != null)
			intent.putExtra("members", members);
		SelectFriendActivity activity = Robolectric.buildActivity(SelectFriendActivity.class, intent).setup().get();
		// The null check comes first because the adapter can still be unset right after setup.
		// Without it, getCount() would throw inside the condition.
		await(() -> activity.adapter != null && activity.adapter.getCount() == rows);
		return activity;
	}

	/**
	 * Inflates a fresh row through getView with no convertView and returns its checkbox. The row
	 * is never attached to listView, so the test relies on a click on this detached checkbox still
	 * reaching the activity's selection.
	 */
	private static CheckBox row(SelectFriendActivity activity, int position) {
		return (CheckBox) activity.adapter.getView(position, null, activity.listView)
				.findViewById(R.id.checkboxListContacter);
	}

	/**
	 * getSerializableExtra returns Serializable. The cast to List<Contacts> is unchecked, and a
	 * wrong extra type fails only when an element is read.
	 */
	@SuppressWarnings("unchecked")
	private static List<Contacts> picked(SelectFriendActivity activity, String key) {
		return (List<Contacts>) shadowOf(activity).getResultIntent().getSerializableExtra(key);
	}

	@Test
	public void pickedFriendIsHandedBack() {
		friends();
		// Mode 0 with both friends listed: two rows under the "最近联系人" label.
		SelectFriendActivity activity = open(0, "选择好友", null, 2);
		assertEquals("最近联系人", ((TextView) activity.findViewById(R.id.sf_list_label)).getText().toString());
		// Ticking position 1 must yield second, so these tests assume the two friends are listed
		// in registration order.
		row(activity, 1).performClick();
		activity.findViewById(R.id.btn_rightbtn).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		List<Contacts> rData = picked(activity, "rData");
		assertEquals(1, rData.size());
		assertEquals(second.id, rData.get(0).id);
	}

	@Test
	public void chosenFriendsBecomeAGroupChat() {
		friends();
		SelectFriendActivity activity = open(1, "发起群聊", null, 2);
		Button create = (Button) activity.findViewById(R.id.btn_rightbtn);
		// In mode 1 the right title button is relabelled "建群" and acts as the create button.
		assertEquals("建群", create.getText().toString());
		row(activity, 0).performClick();
		row(activity, 1).performClick();
		create.performClick();
		// The group is created asynchronously. The test waits with peekNextStartedActivity because
		// getNextStartedActivity removes the entry it returns.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(TIMConversationType.Group, chat.getSerializableExtra("type"));
		// "identify" must carry the new group's identifier. "type" selects a group conversation
		// rather than a one-to-one chat.
		assertFalse(chat.getStringExtra("identify").isEmpty());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noGroupIsCreatedWithoutAPickedFriend() {
		friends();
		SelectFriendActivity activity = open(1, "发起群聊", null, 2);
		// No row was ticked, so the press must stop at a toast. It must not start a chat or write
		// a group row.
		activity.findViewById(R.id.btn_rightbtn).performClick();
		assertEquals("没有选择用户！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(server.store().table("chat_group").all().isEmpty());
	}

	@Test
	public void inviteesAreSearchedAndMembersCannotBePicked() {
		friends();
		// members is a JSON array holding first's id. Both friends are still listed, but row 0
		// (first) is shown disabled so it cannot be picked.
		SelectFriendActivity activity = open(2, "选择邀请人", "[" + first.id + "]", 2);
		assertFalse(row(activity, 0).isEnabled());

		((EditText) activity.findViewById(R.id.sf_search_input)).setText("0002");
		// "0002" appears only in second's phone number. After the search the list narrows to one
		// row and the label switches to "搜索结果".
		activity.findViewById(R.id.sf_search_button).performClick();
		await(() -> activity.adapter.getCount() == 1);
		assertEquals("搜索结果", ((TextView) activity.findViewById(R.id.sf_list_label)).getText().toString());
		CheckBox found = row(activity, 0);
		// The checkbox text is the contact's phone number. This is how the single search result is
		// identified as second.
		assertEquals("13700000002", found.getText().toString());
		found.performClick();
		activity.findViewById(R.id.btn_rightbtn).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// In invite mode the picks come back under "rNewData", not "rData". The members already in
		// the group are not part of it.
		ArrayList<Contacts> invited = new ArrayList<>(picked(activity, "rNewData"));
		assertEquals(1, invited.size());
		assertEquals(second.id, invited.get(0).id);
	}

	@Test
	public void clearingTheSearchShowsAllContactsAgain() {
		friends();
		SelectFriendActivity activity = open(2, "选择邀请人", "[" + first.id + "]", 2);
		EditText search = (EditText) activity.findViewById(R.id.sf_search_input);
		search.setText("0002");
		activity.findViewById(R.id.sf_search_button).performClick();
		await(() -> activity.adapter.getCount() == 1);
		// No search press and no await follow. Emptying the input alone restores both rows, and it
		// has to do so before the next line runs.
		search.setText("");
		assertEquals(2, activity.adapter.getCount());
	}
}
