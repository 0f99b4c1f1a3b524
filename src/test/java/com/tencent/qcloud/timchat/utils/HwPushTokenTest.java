/*
 * Robolectric tests of the Huawei push path: reporting the push token on a Huawei phone and
 * removing a notification once it is opened. PushManager keeps token requests and tags between
 * tests, so reset clears them after each one.
 */
package com.tencent.qcloud.timchat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.drabeno.entity.User;
import com.huawei.android.pushagent.PushManager;
import com.huawei.android.pushagent.PushReceiver;
import com.tencent.TIMManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Map;

import backend.BackendTestCase;

public class HwPushTokenTest extends BackendTestCase {

	@After
	public void reset() {
		PushManager.reset();
	}

	@Test
	public void onAHuaweiPhoneTheTokenIsReportedForTheSignedInUser() {
		// The manufacturer is set before register so the sign-in path sees a Huawei device.
		ShadowBuild.setManufacturer("HUAWEI");
		User me = register("13200000071", "secret1");
		// The report reaches the backend asynchronously, so the test waits for this user's
		// push_info row.
		await(() -> server.store().table("push_info").find("uid", me.id) != null);

		// The first requested token must be the one stored as getui_clientid and handed to the IM
		// offline push.
		String token = PushManager.tokenRequests().get(0);
		Map<String, Object> row = server.store().table("push_info").find("uid", me.id);
		assertEquals(token, row.get("getui_clientid"));
		assertEquals("HUAWEI", row.get("brand"));
		assertEquals("user", PushManager.tags().get(0).get("name"));
		assertEquals(token, TIMManager.getInstance().getOfflinePushToken().getToken());
	}

	@Test
	public void openedNotificationIsTakenAway() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 42 is posted first; the opened event names the same id in pushNotifyId, and
		// handling it must cancel that notification.
		manager.notify(42, new Notification());
		Bundle extras = new Bundle();
		extras.putInt("pushNotifyId", 42);
		extras.putString("pushMsg", "{}");
		// The event delivery is expected to return 1.
		assertEquals(1, PushManager.deliverEvent(app, PushReceiver.Event.NOTIFICATION_OPENED, extras));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}
}
