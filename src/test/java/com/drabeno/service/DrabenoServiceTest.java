/*
 * Checks the update check that starts with the splash screen. When the server has published a
 * newer release, a notice appears, and tapping it opens the APK's download address.
 */
package com.drabeno.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.caltevel.www.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendTestCase;

public class DrabenoServiceTest extends BackendTestCase {

	@Test
	public void theSplashOffersANewerReleaseAsANoticeThatOpensItsDownload() {
		register("15600000104", "secret1");
		// publishRelease returns the APK address that the notice must point to.
		String apk = server.publishRelease("1.1", "app.apk", new byte[] { 1, 2, 3 }, false);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The check finishes after the splash has started, so the test polls for the notice.
		await(() -> !shadowOf(manager).getAllNotifications().isEmpty());
		Notification notice = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("发现新版本", shadowOf(notice).getContentTitle());
		// The saved intent is what tapping the notice would send.
		Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		// The tap opens the published APK address for viewing.
		assertEquals(apk, tap.getDataString());
	}
}
