/*
 * Robolectric tests that feed JSON payloads to the Huawei PushManager entry point and check what
 * the app does with them: preferences written, broadcasts sent, notifications posted and rows
 * saved. Each payload carries title, description, key_type and key_value. The main looper is idled
 * after delivery so posted work runs before the checks.
 */
package com.tencent.qcloud.timchat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.caltevel.www.entity.ShoutContent;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.huawei.android.pushagent.PushManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.BackendTestCase;

public class HwPushMessageReceiverTest extends BackendTestCase {

	@Test
	public void governmentNoticeIsMarkedUnreadAnnouncedAndShown() {
		Application app = RuntimeEnvironment.getApplication();
		// The delivery is expected to return 1; the bracketed prefix on the title is later
		// stripped.
		assertEquals(1, PushManager.deliverPushMsg(app,
				"{\"title\":\"[订单]Notice\",\"description\":\"Road works\",\"key_type\":\"3\",\"key_value\":\"77\"}", null));
		shadowOf(Looper.getMainLooper()).idle();

		// systemSp records the key_type 3 under the key_value 77.
		assertEquals("3", DrabenoApplication.systemSp.getString("77", ""));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the last broadcast is checked, so the announcement must be the final one sent; its
		// title has lost the bracketed prefix.
		Intent announce = sent.get(sent.size() - 1);
		assertEquals("getui_push_sys_msg", announce.getAction());
		assertEquals("Notice", announce.getStringExtra("title"));
		// The notice is marked unread under noticeUnread plus its key_value, and hintCount goes
		// from 0 to 1.
		assertTrue(app.getSharedPreferences("system_gov_notice", Context.MODE_PRIVATE).getBoolean("noticeUnread77", false));
		assertEquals(1, app.getSharedPreferences("system_gov_notice", Context.MODE_PRIVATE).getLong("hintCount", 0));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The posted notification's body text is the payload's description.
		assertEquals("Road works", shadowOf(manager).getAllNotifications().get(0).extras.getString("android.text"));
	}

	@Test
	public void pushedShoutIsKeptForTheSessionList() {
		User me = register("15500000103", "secret1");
		Application app = RuntimeEnvironment.getApplication();
		// key_value is itself a JSON string, escaped twice: once inside the payload and once for
		// the Java literal.
		PushManager.deliverPushMsg(app, "{\"title\":\"\",\"description\":\"\",\"key_type\":\"5\",\"key_value\":"
				+ "\"{\\\"hyhid\\\":88,\\\"from_uid\\\":5,\\\"caption\\\":\\\"哪里有修车的\\\",\\\"activetime\\\":3600}\"}", null);
		shadowOf(Looper.getMainLooper()).idle();

		ArrayList<ShoutContent> kept = new DrabenoDBHelper<ShoutContent>(ShoutContent.class).query("hyhid=88", 0, "");
		assertEquals(1, kept.size());
		assertEquals("哪里有修车的", kept.get(0).caption);
		// The kept row belongs to the signed-in, just-registered user.
		assertEquals(me.id, kept.get(0).myuid);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The last broadcast must be the shout update.
		assertEquals("roster.receive.update.hyh.message", sent.get(sent.size() - 1).getAction());
	}
}
