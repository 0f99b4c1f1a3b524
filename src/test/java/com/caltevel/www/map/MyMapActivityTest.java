/*
 * Checks the location-picking map screen alone and from a chat. On confirming, the screen saves a
 * snapshot of the map and finishes with result 1005, putting the file path in the result intent's
 * action. From a chat, that result is fed back so the chat sends a location message to the peer.
 */
package com.caltevel.www.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.content.Intent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.caltevel.www.R;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMLocationElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import backend.BackendTestCase;

public class MyMapActivityTest extends BackendTestCase {

	@Test
	public void sentLocationIsASavedSnapshotWhosePathGoesBack() {
		MyMapActivity activity = Robolectric.buildActivity(MyMapActivity.class).setup().get();
		BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
		// Waits until the screen has put its location overlay on the map, so the snapshot is not
		// of an empty map.
		await(() -> !map.getOverlays().isEmpty());

		activity.findViewById(R.id.rightbtn).performClick();
		// The send button first asks for confirmation, and the dialog's right button confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		await(activity::isFinishing);

		assertEquals(1005, shadowOf(activity).getResultCode());
		// The saved file's path travels as the result intent's action, not as an extra.
		File saved = new File(shadowOf(activity).getResultIntent().getAction());
		assertTrue(saved.getPath(), saved.length() > 0);
	}

	@Test
	public void locationSentFromTheChatReachesThePeer() {
		// Logs in as 1001 so the chat with 1002 has a sender. The callback is null because the
		// test does not wait on the login.
		TIMManager.getInstance().login("1001", "sig", (TIMCallBack) null);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("identify", "1002").putExtra("type", TIMConversationType.C2C);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		chat.findViewById(R.id.chat_location).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		// The map screen is built from the intent the chat started, so it runs as the chat's
		// picker.
		MyMapActivity activity = Robolectric.buildActivity(MyMapActivity.class, pick.intent).setup().get();
		BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
		await(() -> !map.getOverlays().isEmpty());
		activity.findViewById(R.id.rightbtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		await(activity::isFinishing);

		// The chat never receives the result on its own in this test, so the result code and
		// intent are handed to it here.
		shadowOf(chat).receiveResult(pick.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		List<TIMMessage> got = TIMManager.getInstance().getConversationOf("1002", TIMConversationType.C2C, "1001").getMessages();
		// The first element of the first message is the location. Its latitude and description
		// match the device location the map screen reported.
		TIMLocationElem where = (TIMLocationElem) got.get(0).getElement(0);
		assertEquals(30.2741, where.getLatitude(), 1e-6);
		assertTrue(where.getDesc(), where.getDesc().contains("Hangzhou"));
	}
}
