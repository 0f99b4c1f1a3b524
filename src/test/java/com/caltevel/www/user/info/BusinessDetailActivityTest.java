/*
 * Tests a friend's detail card: chat, friend request, star, blacklist, remark, more info, invite
 * and delete. openCard registers two users, keeps the second user's id in me, and starts the card
 * with a Friend built for the first. The more-menu helper opens the header popup and clicks a row,
 * and mark finds the friend_mark row for me and a given fid in the backend store. Several actions
 * reach the backend or the IM library asynchronously, so tests wait on state instead of asserting
 * at once.
 */
package com.caltevel.www.user.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.Friend;
import com.caltevel.www.session.NotesActivity;
import com.caltevel.www.user.group.InviteGroupActivity;
import com.drabeno.entity.User;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.BackendTestCase;

public class BusinessDetailActivityTest extends BackendTestCase {

	/**
	 * Set on each openCard call and compared against friend_mark "uid" values. It must be set
	 * before mark is used.
	 */
	private long me;

	/** The card of another registered user, opened by the logged-in one. */
	private BusinessDetailActivity openCard(int isfriend) {
		// Both users are registered inside each test's card setup, so every test starts from the
		// same pair.
		User other = register("13800000161", "secret1");
		me = register("13800000162", "secret1").id;
		Friend friend = new Friend();
		friend.fid = other.id;
		friend.nickname = "阿周";
		friend.isfriend = isfriend;
		// isfriend decides which path the chat button takes: 1 opens the conversation, while 0
		// asks to send a friend request first.
		friend.groupId = 5;
		return Robolectric.buildActivity(BusinessDetailActivity.class,
				new Intent().putExtra("friendinfo", friend)).setup().get();
	}

	/** Opens the more menu and taps one of its rows. */
	private static void menu(BusinessDetailActivity activity, int item) {
		activity.findViewById(R.id.header_more).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(item).performClick();
	}

	private static String label(View row) {
		// A menu row is a ViewGroup whose first child is its TextView label. The cast fails if the
		// row layout changes.
		return ((TextView) ((android.view.ViewGroup) row).getChildAt(0)).getText().toString();
	}

	private Map<String, Object> mark(long fid) {
		// Scans the whole table. The equals calls compare boxed values, so stored uid and fid must
		// be Long for a match, and null is returned when no row matches.
		for (Map<String, Object> m : server.store().table("friend_mark").all())
			if (m.get("uid").equals(me) && m.get("fid").equals(fid))
				return m;
		return null;
	}

	@Test
	public void chatWithAFriendOpensTheConversation() {
		BusinessDetailActivity activity = openCard(1);
		activity.findViewById(R.id.ymci_chat).performClick();
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(activity.friend.fid), chat.getStringExtra("identify"));
		assertEquals("阿周", chat.getStringExtra("username"));
		assertEquals(1, chat.getIntExtra("isfriend", 0));
	}

	@Test
	public void addFriendFromTheChatButtonSendsTheFriendRequest() {
		BusinessDetailActivity activity = openCard(0);
		// Logging into the IM manager as me first makes the friend request come from the viewing
		// user. The null callback means no login result is waited for.
		TIMManager.getInstance().login(String.valueOf(me), "sig", null);
		activity.findViewById(R.id.ymci_chat).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		await(() -> TIMFriendshipManager.getInstance().getFriends().contains(String.valueOf(activity.friend.fid)));
	}

	@Test
	public void starMarksTheFriendOnTheServer() {
		BusinessDetailActivity activity = openCard(1);
		menu(activity, R.id.item_more_star);
		// Waits for the card's own flag to flip after the server answers, then checks the stored
		// row and that the reopened menu now offers to remove the star.
		await(() -> activity.friend.isstar == 1);
		assertEquals(1, mark(activity.friend.fid).get("isstar"));
		activity.findViewById(R.id.header_more).performClick();
		View star = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_more_star);
		assertEquals("取消星标好友", label(star));
	}

	@Test
	public void blacklistAfterConfirmingMarksTheUser() {
		BusinessDetailActivity activity = openCard(1);
		menu(activity, R.id.item_more_blacklist);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		// The blacklist row may not exist until the request completes, so the null check comes
		// before reading its flag.
		await(() -> mark(activity.friend.fid) != null && Integer.valueOf(1).equals(mark(activity.friend.fid).get("isblacklist")));
	}

	@Test
	public void remarkFromTheNotesScreenIsShownAndReturned() {
		BusinessDetailActivity activity = openCard(1);
		menu(activity, R.id.item_more_remark);
		Intent notes = shadowOf(activity).getNextStartedActivity();
		assertEquals(NotesActivity.class.getName(), notes.getComponent().getClassName());
		// The notes screen returns the new remark as the result intent's action, not as an extra.
		shadowOf(activity).receiveResult(notes, Activity.RESULT_OK, new Intent("老周"));
		assertEquals("老周", ((TextView) activity.findViewById(R.id.ymcv_remark)).getText().toString());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// Going back finishes the card with result code 2001, and the remark is passed up, again
		// as the result intent's action.
		assertEquals(2001, shadowOf(activity).getResultCode());
		assertEquals("老周", shadowOf(activity).getResultIntent().getAction());
	}

	@Test
	public void moreInfoOpensTheMerchantDataWithItsAddress() {
		BusinessDetailActivity activity = openCard(1);
		// The address is changed on the server after the card opens, so the later tap must fetch
		// the user fresh for it to appear in the "adds" extra.
		server.store().table("user").get(activity.friend.fid).put("company_address", "西湖区文三路");
		activity.findViewById(R.id.ymdv_moreInfo_bn).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent data = shadowOf(activity).getNextStartedActivity();
		assertEquals(LookShangjiaActivity.class.getName(), data.getComponent().getClassName());
		assertEquals("西湖区文三路", data.getStringExtra("adds"));
		assertEquals(activity.friend.fid, ((User) data.getSerializableExtra("friendinfo")).id);
	}

	@Test
	public void inviteOpensMyGroupsForTheFriend() {
		BusinessDetailActivity activity = openCard(1);
		menu(activity, R.id.item_more_invite);
		Intent invite = shadowOf(activity).getNextStartedActivity();
		assertEquals(InviteGroupActivity.class.getName(), invite.getComponent().getClassName());
		assertEquals(activity.friend.fid, invite.getLongExtra("inviteUid", 0));
	}

	@Test
	public void deleteAfterConfirmingEndsTheFriendshipAndCloses() {
		BusinessDetailActivity activity = openCard(1);
		long fid = activity.friend.fid;
		TIMManager.getInstance().login(String.valueOf(me), "sig", null);
		TIMAddFriendRequest request = new TIMAddFriendRequest();
		request.setIdentifier(String.valueOf(fid));
		// Sets up a real friendship and a starred mark so the test can see delete remove both. The
		// null callback means the add is not awaited.
		TIMFriendshipManager.getInstance().addFriend(Collections.singletonList(request), null);
		Map<String, Object> star = new LinkedHashMap<>();
		star.put("uid", me);
		star.put("fid", fid);
		star.put("isstar", 1);
		server.store().table("friend_mark").insert(star);
		menu(activity, R.id.item_more_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		// Deleting must remove the mark row and close the card. The test also waits for the
		// chat-list update broadcast that names the deleted fid.
		await(() -> mark(fid) == null && activity.isFinishing());
		assertTrue(TIMFriendshipManager.getInstance().getFriends().isEmpty());
		await(() -> shadowOf(activity.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "roster.update_chatlist_action".equals(i.getAction()) && i.getLongExtra("fid", 0) == fid));
	}
}
