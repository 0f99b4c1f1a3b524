/*
 * Robolectric test of withdrawing a sent text in a one-to-one chat between two registered users.
 * chat signs in as one user and builds ChatActivity towards the other; onlyRow asserts a single
 * list item and inflates it, and notice reads that row's visible system text. The sender
 * long-presses its own right bubble, the receiver's chat is opened before the recall, and the
 * recall is then chosen from the menu, so the test covers chats that were already open as well as
 * one opened afterwards.
 */
package com.tencent.qcloud.timchat.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevel.www.R;
import com.drabeno.entity.User;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.qcloud.timchat.model.TextMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendTestCase;

public class ChatRecallTest extends BackendTestCase {

	private static ChatActivity chat(User me, User peer) {
		TIMManager.getInstance().login(String.valueOf(me.id), "sig", (TIMCallBack) null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("identify", String.valueOf(peer.id)).putExtra("type", TIMConversationType.C2C);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	/** The one row of the chat, as its list shows it. */
	private static View onlyRow(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		assertEquals(1, list.getAdapter().getCount());
		return list.getAdapter().getView(0, null, list);
	}

	private static String notice(ChatActivity chat) {
		View row = onlyRow(chat);
		assertEquals(View.VISIBLE, row.findViewById(R.id.systemMessage).getVisibility());
		return ((TextView) row.findViewById(R.id.systemMessage)).getText().toString();
	}

	@Test
	public void aRecalledMessageLeavesBothChatsAndThePeerSeesTheTip() {
		User b = register("13800023001", "secret1");
		User a = register("13800023002", "secret1");
		TIMManager.getInstance().login(String.valueOf(a.id), "sig", (TIMCallBack) null);
		TIMManager.getInstance().getConversation(TIMConversationType.C2C, String.valueOf(b.id))
				.sendMessage(new TextMessage("see you at eight").getMessage(), null);

		// Opening this chat signs in as a, so the long press below is made by the sender on its
		// own outgoing bubble.
		ChatActivity chatOfA = chat(a, b);
		((ViewGroup) onlyRow(chatOfA).findViewById(R.id.rightMessage)).getChildAt(0).performLongClick();
		// The menu is posted to the main looper; idling it makes the dialog available.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The receiver's chat is opened and checked before the recall, so the later assertion
		// shows that an open chat is updated.
		ChatActivity openChatOfB = chat(b, a);
		onlyRow(openChatOfB);

		// The last chat() call signed in b, so a signs in again and the recall is made as the
		// sender.
		TIMManager.getInstance().login(String.valueOf(a.id), "sig", (TIMCallBack) null);
		// The recall entry must be the second menu item.
		assertEquals("撤回", menu.getListView().getAdapter().getItem(1));
		shadowOf(menu).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("你撤回了一条消息", notice(chatOfA));
		// The receiver's notice names the sender by the username a registered with, in curly
		// quotes.
		assertEquals("“13800023002”撤回了一条消息", notice(openChatOfB));
		// A chat opened fresh after the recall shows the same notice.
		assertEquals("“13800023002”撤回了一条消息", notice(chat(b, a)));
	}
}
