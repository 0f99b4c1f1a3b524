/*
 * Drives the shout rows on the session tab of the main screen against the server. Each test writes
 * a shout and its receipt straight into the server's tables, saves a matching ShoutContent in the
 * local database, opens ZhuyeActivity on the session tab and acts on the first row. Results are
 * read from three places: the broadcasts the application sent, the rows left in server tables, and
 * the adapter count or local rows. controller is shared between firstRow, which builds the screen,
 * and closeMainScreen, which tears it down after each test.
 */
package com.drabeno.service.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.ZhuyeActivity;
import com.caltevel.www.adapter.ChatHYHAdapter;
import com.caltevel.www.entity.ShoutContent;
import com.caltevel.www.session.SessionFramgent;
import com.drabeno.entity.User;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import backend.BackendTestCase;

/** The shout rows of the session tab: reply to a received shout, long-press to delete one. */
public class ShoutManagerTest extends BackendTestCase {

	/**
	 * Set by firstRow. It stays null when a test never opened the main screen, which is what
	 * closeMainScreen checks.
	 */
	private ActivityController<ZhuyeActivity> controller;

	@After
	public void closeMainScreen() {
		if (controller != null) {
			// Runs the lifecycle down to destroy so the screen opened for one test is not still
			// live in the next.
			controller.pause().stop().destroy();
		}
	}

	/** A live shout of from to to, on the server (with its receipt) and in myuid's local list. */
	private long shout(long from, long to, long myuid) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("from_uid", from);
		row.put("caption", "哪里有修车的");
		// The server table assigns the id, and the row returned by insert carries it. The same
		// value becomes sid in the receipt and hyhid in the local row.
		long hyhid = (Long) server.store().table("shout").insert(row).get("id");
		Map<String, Object> receipt = new LinkedHashMap<>();
		receipt.put("sid", hyhid);
		// The receipt stores the receiver under bid and the sender under uid.
		receipt.put("bid", to);
		receipt.put("uid", from);
		server.store().table("shout_receipt").insert(receipt);
		ShoutContent content = new ShoutContent();
		// The local id and hyhid both take the server id, so the local row and the server row line
		// up.
		content.id = content.hyhid = hyhid;
		// aReplyWaitsWhileAnotherReplySessionWithTheSenderIsOpen passes 0 here for its earlier
		// shout, so only the later shout is written with me as myuid.
		content.myuid = myuid;
		content.from_uid = from;
		content.to_uid = to;
		content.caption = "哪里有修车的";
		content.ctime = content.updateTime = System.currentTimeMillis();
		// One hour in milliseconds, 3600 * 1000 = 3,600,000. With ctime set to now, this makes the
		// shout live.
		content.activetime = 3600 * 1000L;
		DrabenoDBHelper<ShoutContent> helper = new DrabenoDBHelper<ShoutContent>(ShoutContent.class);
		helper.save(content);
		helper.close();
		return hyhid;
	}

	private static ChatHYHAdapter shouts() {
		// SessionFramgent is reached through its singleton, so firstRow must already have created
		// the tab before this runs.
		ListView list = (ListView) SessionFramgent.getInstance().getView().findViewById(R.id.session_message_list);
		ListAdapter adapter = list.getAdapter();
		// A ListView wraps its adapter in a HeaderViewListAdapter when it has headers or footers.
		// The unwrapped ChatHYHAdapter is returned either way.
		return (ChatHYHAdapter) (adapter instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
	}

	/** The first shout row of the session tab. */
	private View firstRow() {
		// The goTab extra opens the main screen on the session tab. setup runs the activity
		// through create and resume, so the list exists afterwards.
		controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent().putExtra("goTab", "session")).setup();
		// Row 0 is rendered fresh, with no recycled view and no parent.
		return shouts().getView(0, null, null);
	}

	private static Optional<Dialog> shownDialog(String message) {
		// Matches only dialogs that are still showing and whose dialogMessageTextView holds
		// exactly this text. Dialogs without that view are skipped before the cast, so other kinds
		// of dialog do not break the filter.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.dialogMessageTextView) != null
				&& message.equals(((TextView) d.findViewById(R.id.dialogMessageTextView)).getText().toString())).findFirst();
	}

	private void longPressAndConfirm(View row) {
		View item = row.findViewById(R.id.itemBackground);
		// The long-click listener is called directly on itemBackground, the view in the row that
		// holds it, instead of through a simulated touch.
		shadowOf(item).getOnLongClickListener().onLongClick(item);
		// get() throws when the confirmation is not showing, so the test fails right here. The
		// right button is then clicked to confirm.
		shownDialog("确定删除此喊一喊消息？").get().findViewById(R.id.dialogRightBtn).performClick();
	}

	private boolean broadcast(String action) {
		// Looks at every broadcast the application has sent so far in the test, not only the
		// newest one.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> action.equals(i.getAction()));
	}

	@Test
	public void replyingToAReceivedShoutOpensTheReplySessionWithItsSender() {
		User sender = register("15700000101", "secret1");
		User me = register("15700000102", "secret1");
		long hyhid = shout(sender.id, me.id, me.id);
		TextView button = (TextView) firstRow().findViewById(R.id.replyCountButton);
		// A received shout offers 立即回复 on its reply button.
		assertEquals("立即回复", button.getText().toString());
		button.performClick();
		// The reply completes asynchronously, so the test waits for the broadcast before it reads
		// the extras.
		await(() -> broadcast("roster.reply.update.hyh.message"));
		Intent reply = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "roster.reply.update.hyh.message".equals(i.getAction())).findFirst().get();
		assertEquals(String.valueOf(sender.id), reply.getStringExtra("user_id"));
		assertEquals(hyhid, reply.getLongExtra("hyhid", 0));
		// The server must now hold a reply session for this shout, owned by me.
		Map<String, Object> session = server.store().table("reply_session").find("hyhid", hyhid);
		assertEquals(me.id, session.get("uid"));
		DrabenoDBHelper<ShoutContent> helper = new DrabenoDBHelper<ShoutContent>(ShoutContent.class);
		// Replying marks the local row as read: is_read becomes 1 for that hyhid and myuid.
		assertEquals(1, helper.query("hyhid=" + hyhid + " and myuid=" + me.id, 0, "").get(0).is_read);
		helper.close();
	}

	@Test
	public void aReplyWaitsWhileAnotherReplySessionWithTheSenderIsOpen() {
		User sender = register("15700000107", "secret1");
		User me = register("15700000108", "secret1");
		Map<String, Object> open = new LinkedHashMap<>();
		// This older shout, saved with myuid 0, only supplies a hyhid for a session in state 1
		// between me and the sender.
		open.put("hyhid", shout(sender.id, me.id, 0));
		open.put("uid", me.id);
		open.put("from_uid", sender.id);
		open.put("state", 1);
		server.store().table("reply_session").insert(open);
		long hyhid = shout(sender.id, me.id, me.id);
		firstRow().findViewById(R.id.replyCountButton).performClick();
		// The screen refuses with this dialog, sends no reply broadcast and opens no session for
		// the new shout.
		await(() -> shownDialog("您和该用户有其他会话未结束，暂时不能再回复新的喊一喊!").isPresent());
		assertFalse(broadcast("roster.reply.update.hyh.message"));
		assertNull(server.store().table("reply_session").find("hyhid", hyhid));
	}

	@Test
	public void theOwnerTagOfAnOwnShoutWithoutRepliesLeavesNoLoadingDialog() {
		User receiver = register("15700000109", "secret1");
		User me = register("15700000110", "secret1");
		shout(me.id, receiver.id, me.id);
		firstRow().findViewById(R.id.ownerTag).performClick();
		// The latest dialog must no longer be showing: an own shout with no replies leaves nothing
		// open on the screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void deletingAnOwnShoutRemovesItFromTheServerAndTheList() {
		User receiver = register("15700000103", "secret1");
		User me = register("15700000104", "secret1");
		long hyhid = shout(me.id, receiver.id, me.id);
		longPressAndConfirm(firstRow());
		await(() -> broadcast("delete.hyh.message.update"));
		// Deleting an own shout removes the shout and its receipt from the server and its row from
		// the list.
		assertNull(server.store().table("shout").get(hyhid));
		assertNull(server.store().table("shout_receipt").find("sid", hyhid));
		assertEquals(0, shouts().getCount());
	}

	@Test
	public void deletingAReceivedShoutRemovesOnlyMyReceiptAndMyRow() {
		User sender = register("15700000105", "secret1");
		User me = register("15700000106", "secret1");
		long hyhid = shout(sender.id, me.id, me.id);
		longPressAndConfirm(firstRow());
		await(() -> broadcast("delete.hyh.message.update"));
		assertNull(server.store().table("shout_receipt").find("sid", hyhid));
		// For a received shout, the shout stays on the server with its sender. Only my receipt and
		// my list row go.
		assertEquals(sender.id, server.store().table("shout").get(hyhid).get("from_uid"));
		assertEquals(0, shouts().getCount());
	}
}
