/*
 * Checks where a tapped push notice leads, which depends on two static flags in
 * DrabenoApplication. With neither flag set, the receiver starts WelcomeActivity. With both set,
 * it broadcasts the notice to the main screen. With the main screen existing but not shown, it
 * brings that screen back. Each test builds the notice through showPushMessage and sends its tap
 * intent to the receiver by hand.
 */
package com.drabeno.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.caltevel.www.WelcomeActivity;
import com.caltevel.www.ZhuyeActivity;
import com.drabeno.basic.DrabenoApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

	/**
	 * The flags are static and outlive a test, so they are cleared after each one.
	 */
	@After
	public void reset() {
		DrabenoApplication.isZhuyeActivityExist = false;
		DrabenoApplication.isZhuyeShow = false;
	}

	@Test
	public void tappedPushNoticeOpensTheAppOrTellsTheShownMainScreen() {
		Application app = RuntimeEnvironment.getApplication();
		// The second argument comes back as key_value, and the last one comes back as description.
		DrabenoService.getInstance().showPushMessage("2", "55", "Order", "Order 55 shipped");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(manager).getAllNotifications().get(0);
		Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
		// The tap goes to the receiver rather than straight to a screen.
		assertEquals(NotificationReceiver.class.getName(), tap.getComponent().getClassName());

		// Both flags are still false here, so the app is started from its welcome screen.
		new NotificationReceiver().onReceive(app, tap);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("55", open.getStringExtra("key_value"));

		DrabenoApplication.isZhuyeActivityExist = true;
		DrabenoApplication.isZhuyeShow = true;
		// With the main screen both existing and on show, the text arrives in a broadcast.
		new NotificationReceiver().onReceive(app, tap);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent shown = sent.get(sent.size() - 1);
		assertEquals("hyh.action.notification.open.show", shown.getAction());
		assertEquals("Order 55 shipped", shown.getStringExtra("description"));
	}

	@Test
	public void tappedPushNoticeBringsBackTheMainScreenLeftInTheBackground() {
		Application app = RuntimeEnvironment.getApplication();
		DrabenoService.getInstance().showPushMessage("2", "56", "Order", "Order 56 shipped");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
		// Only the exist flag is set, which describes a main screen left in the background.
		DrabenoApplication.isZhuyeActivityExist = true;
		new NotificationReceiver().onReceive(app, tap);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(ZhuyeActivity.class.getName(), open.getComponent().getClassName());
		// The mask checks that the clear-top bit is set, whatever other flags are also set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The flag extra marks the start as coming from a notification, and key_value carries the
		// pushed value.
		assertEquals("notification", open.getStringExtra("flag"));
		assertEquals("56", open.getStringExtra("key_value"));
	}
}
