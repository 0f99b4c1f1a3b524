/*
 * Checks ChatActivity for a one-to-one conversation, with TIMManager holding the messages. login
 * switches the current IM user. text reads a message row's text from whichever side panel is
 * visible. The tests type into the input box, press send, and check what the peer received or what
 * the chat list shows. TIMManager is reset after each test, so logins and conversations do not
 * carry over.
 */
package com.tencent.qcloud.timchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevel.www.R;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.qcloud.timchat.model.TextMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	@After
	public void reset() {
		TIMManager.getInstance().reset();
	}

	private static void login(String id) {
		// Signs in as id with a fixed sig and no callback. The cast picks the overload that takes
		// a TIMCallBack.
		TIMManager.getInstance().login(id, "sig", (TIMCallBack) null);
	}

	private static String text(ListView list, int row) {
		View item = list.getAdapter().getView(row, null, list);
		// An outgoing message shows in the right panel and an incoming one in the left, so the
		// visibility of rightPanel decides which message container to read.
		int side = item.findViewById(R.id.rightPanel).getVisibility() == View.VISIBLE ? R.id.rightMessage : R.id.leftMessage;
		// The text is the first child of that container.
		return ((TextView) ((ViewGroup) item.findViewById(side)).getChildAt(0)).getText().toString();
	}

	@Test
	public void textIsSentToThePeerAndTheAnswerShows() {
		login("1001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("identify", "1002")
				.putExtra("username", "Bob").putExtra("head", "").putExtra("isfriend", 1).putExtra("isbusiness", 0)
				.putExtra("type", TIMConversationType.C2C);
		ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertEquals("Bob", ((TextView) activity.findViewById(R.id.chat_title)).getText().toString());

		((EditText) activity.findViewById(R.id.chat_input)).setText("hello");
		activity.findViewById(R.id.chat_send).performClick();
		// Reads from Bob's side: the C2C conversation stored for 1002 with peer 1001.
		List<TIMMessage> bobGot = TIMManager.getInstance().getConversationOf("1002", TIMConversationType.C2C, "1001").getMessages();
		assertEquals("hello", ((TIMTextElem) bobGot.get(0).getElement(0)).getText());

		// Bob answers: the answer reaches the open chat on the left side
		login("1002");
		// Signed in as 1002, Bob sends "hi Alice" to 1001 with no callback.
		TIMManager.getInstance().getConversation(TIMConversationType.C2C, "1001").sendMessage(new TextMessage("hi Alice").getMessage(), null);
		// Signs back in as 1001, then runs the main looper, so Bob's answer reaches the open chat.
		login("1001");
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.chat_list);
		// Two rows: Alice's hello first, then the answer.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("hello", text(list, 0));
		View answer = list.getAdapter().getView(1, null, list);
		// The answer sits in the left panel, as an incoming message.
		assertEquals(View.VISIBLE, answer.findViewById(R.id.leftPanel).getVisibility());
		assertEquals("hi Alice", text(list, 1));
	}

	@Test
	public void sendingWithoutSignInIsMarkedFailed() {
		// There is no login in this test, so the send has no IM user.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("identify", "1002")
				.putExtra("type", TIMConversationType.C2C);
		ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.chat_input)).setText("hello");
		activity.findViewById(R.id.chat_send).performClick();
		ListView list = (ListView) activity.findViewById(R.id.chat_list);
		View row = list.getAdapter().getView(0, null, list);
		// The sent row stays in the list with its sendError mark shown, and the latest toast
		// contains 未登录.
		assertEquals(View.VISIBLE, row.findViewById(R.id.sendError).getVisibility());
		assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("未登录"));
	}
}
