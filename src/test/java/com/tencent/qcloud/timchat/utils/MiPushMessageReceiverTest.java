/*
 * Robolectric tests of the Xiaomi push path: pass-through payloads, notification clicks and device
 * registration, checked through the database, shared preferences, broadcasts and started
 * activities. Payloads share the title, description, key_type and key_value shape, and idling the
 * main looper after delivery lets posted handling finish before the assertions. MiPushClient keeps
 * registrations and other state across tests, so reset clears it after each one.
 */
package com.tencent.qcloud.timchat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.caltevel.www.NewsHint;
import com.caltevel.www.ZhuyeActivity;
import com.caltevel.www.dialog.activity.ShowConfirmDialogActivity;
import com.caltevel.www.entity.NearHintMsg;
import com.caltevel.www.gov.ap.LittleSecretaryGovActivity;
import com.caltevel.www.shopping.DrabenoNewsHintActivity;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.tencent.TIMManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.BackendTestCase;

public class MiPushMessageReceiverTest extends BackendTestCase {

	@After
	public void reset() {
		MiPushClient.reset();
	}

	@Test
	public void commentOnMyPostIsKeptUnreadAndAnnounced() {
		Application app = RuntimeEnvironment.getApplication();
		// key_value is an escaped JSON object carrying nid, uid and nickname.
		MiPushClient.deliverPassThrough(app, "{\"title\":\"New comment\",\"description\":\"Nice!\",\"key_type\":\"7\","
				+ "\"key_value\":\"{\\\"nid\\\":31,\\\"uid\\\":5,\\\"nickname\\\":\\\"Ann\\\"}\"}");
		shadowOf(Looper.getMainLooper()).idle();

		ArrayList<NearHintMsg> kept = new DrabenoDBHelper<NearHintMsg>(NearHintMsg.class).query("nid=31", 0, "");
		assertEquals(1, kept.size());
		assertEquals("Ann", kept.get(0).nickname);
		// isRead 0: the kept hint starts unread.
		assertEquals(0, kept.get(0).isRead);
		// All broadcast actions are collected instead of the last one, so the order of the two
		// announcements does not matter.
		List<String> actions = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			actions.add(i.getAction());
		assertTrue(actions.toString(), actions.contains("getui_push_sys_msg"));
		assertTrue(actions.toString(), actions.contains("roster.like_comment_action"));
	}

	@Test
	public void orderNoticeIsKeptUnreadForTheNewsHint() {
		Application app = RuntimeEnvironment.getApplication();
		MiPushClient.deliverPassThrough(app, "{\"title\":\"[订单]Paid\",\"description\":\"Order 12 paid\",\"key_type\":\"2\",\"key_value\":\"12\"}");
		shadowOf(Looper.getMainLooper()).idle();

		// The order id 12 becomes the key noticeUnread12 in system_hyh_notice.
		assertTrue(app.getSharedPreferences("system_hyh_notice", 0).getBoolean("noticeUnread12", false));
		assertTrue(new NewsHint().hasNews(app));
		List<String> actions = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			actions.add(i.getAction() + ("getui_push_sys_msg".equals(i.getAction()) ? ":" + i.getStringExtra("title") : ""));
		assertTrue(actions.toString(), actions.contains("getui_push_sys_msg:Paid"));
		assertTrue(actions.toString(), actions.contains("roster.system_request"));
	}

	@Test
	public void pushedGovNoticeLeadsTheNewsButtonToTheGovSecretary() {
		Application app = RuntimeEnvironment.getApplication();
		MiPushClient.deliverPassThrough(app, "{\"title\":\"Notice\",\"description\":\"Road works\",\"key_type\":\"3\",\"key_value\":\"77\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.getSharedPreferences("system_gov_notice", 0).getBoolean("noticeUnread77", false));

		// With only the gov notice unread, opening the news hint screen must start the gov
		// secretary screen straight away.
		DrabenoNewsHintActivity news = Robolectric.buildActivity(DrabenoNewsHintActivity.class).setup().get();
		assertEquals(LittleSecretaryGovActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tappedNoticeOpensTheAppWithItsContent() {
		Application app = RuntimeEnvironment.getApplication();
		// A CLICKED message with no main screen open is expected to start the welcome screen from
		// the application context, hence the NEW_TASK flag checked below.
		MiPushClient.deliverMessage(app, MiPushClient.CLICKED, new MiPushMessage(
				"{\"title\":\"[订单]Paid\",\"description\":\"Order 12 paid\",\"key_type\":\"2\",\"key_value\":\"12\"}"));
		shadowOf(Looper.getMainLooper()).idle();

		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals("com.caltevel.www.WelcomeActivity", open.getComponent().getClassName());
		assertEquals("Paid", open.getStringExtra("title"));
		assertEquals("12", open.getStringExtra("key_value"));
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void noticeTappedWhileTheMainScreenIsOpenIsHandledThere() {
		register("15500000104", "secret1");
		Application app = RuntimeEnvironment.getApplication();
		// Here the main screen is open and the process is reported in the foreground, and the
		// click is expected to start the confirm screen from that activity instead of the welcome
		// screen.
		ActivityController<ZhuyeActivity> main = Robolectric.buildActivity(ZhuyeActivity.class).setup();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		MiPushClient.deliverMessage(app, MiPushClient.CLICKED, new MiPushMessage(
				"{\"title\":\"停水通知\",\"description\":\"明日停水\",\"key_type\":\"3\",\"key_value\":\"77\"}"));
		shadowOf(Looper.getMainLooper()).idle();

		Intent confirm = shadowOf(main.get()).getNextStartedActivity();
		main.pause().stop().destroy();
		assertEquals(ShowConfirmDialogActivity.class.getName(), confirm.getComponent().getClassName());
		// The key_value, a string in the payload, reaches the confirm screen as a long.
		assertEquals(77L, confirm.getLongExtra("key_value", 0));
	}

	@Test
	public void registeredDeviceIsReportedForTheSignedInUser() {
		User me = register("13200000001", "secret1");
		Application app = RuntimeEnvironment.getApplication();
		// Registering must report the device to the backend for the signed-in user.
		MiPushClient.registerPush(app, "mi-app", "mi-key");
		await(() -> server.store().table("push_info").find("uid", me.id) != null);

		Map<String, Object> row = server.store().table("push_info").find("uid", me.id);
		assertEquals("android", row.get("push_type"));
		// A second wait: the per-user isUserSubmit flag must reach 1 as well.
		await(() -> DrabenoApplication.getContext().getSharedPreferences("baiduPushInfo_user_" + me.id, 0)
				.getInt("isUserSubmit", 0) == 1);
		// The registration id must also be handed to the IM offline push.
		assertEquals(MiPushClient.registrations().get(0).regId, TIMManager.getInstance().getOfflinePushToken().getToken());
	}
}
