package com.tencent.qcloud.timchat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drabeno.basic.DrabenoApplication;
import com.huawei.android.pushagent.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HwPushMessageReceiverTest {

	@Test
	public void governmentNoticeIsMarkedUnreadAnnouncedAndShown() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(1, PushManager.deliverPushMsg(app,
				"{\"title\":\"[订单]Notice\",\"description\":\"Road works\",\"key_type\":\"3\",\"key_value\":\"77\"}", null));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("3", DrabenoApplication.systemSp.getString("77", ""));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent announce = sent.get(sent.size() - 1);
		assertEquals("getui_push_sys_msg", announce.getAction());
		assertEquals("Notice", announce.getStringExtra("title"));
		assertTrue(app.getSharedPreferences("system_gov_notice", Context.MODE_PRIVATE).getBoolean("noticeUnread77", false));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Road works", shadowOf(manager).getAllNotifications().get(0).extras.getString("android.text"));
	}
}
