/*
 * Tests how the splash screen routes after its animation. With no local user it goes to the guide
 * screen. With a registered user it goes to the first-login screen, or to the main screen once
 * isFirstLoging is false. Every route forwards the notification extras. Other tests check that the
 * splash starts the GPS upload service, and that an IM login refused with code 6208 shows the
 * kick-out toast and still continues.
 */
package com.caltevel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.UploadGpsService;
import com.tencent.TIMManager;
import com.tencent.qcloud.tlslibrary.service.TLSService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import backend.BackendTestCase;

public class WelcomeActivityTest extends BackendTestCase {

	/**
	 * A notification launch whose title's bracketed prefix should be stripped when forwarded, as
	 * assertForwarded checks.
	 */
	private static Intent notification() {
		return new Intent().putExtra("flag", "notification").putExtra("title", "[订单]已发货")
				.putExtra("description", "d").putExtra("key_type", "3").putExtra("key_value", "17");
	}

	/** Runs the splash (logo animation and holds) until it starts the next screen. */
	private static Intent routed(WelcomeActivity activity) {
		// Polls up to 60 times with 100 ms of main-looper time between checks. A splash that has
		// started nothing after about 6 s of looper time yields null.
		for (int i = 0; i < 60; i++) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null)
				return next;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return null;
	}

	private static void assertForwarded(Intent next) {
		assertEquals("notification", next.getStringExtra("flag"));
		assertEquals("已发货", next.getStringExtra("title"));
		assertEquals("17", next.getStringExtra("key_value"));
		assertEquals("3", next.getStringExtra("key_type"));
	}

	@Test
	public void withoutALocalUserTheSplashLeadsToTheGuide() {
		// Clearing the TLS state, the app login and the cached user leaves no local user, so the
		// splash must choose the guide.
		TLSService.getInstance().reset();
		DrabenoService.getInstance().logout();
		DrabenoService.getInstance().refreshUser();
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, notification()).setup().get();
		Intent next = routed(activity);
		assertNotNull(next);
		assertEquals(GuidenceActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertForwarded(next);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aSignedInUserLogsInToImRegistersPushAndGoesToFirstLoginThenMain() {
		User user = register("13800000601", "secret1");
		// Resets the IM and push managers so the login user and registrations checked below come
		// from this splash.
		TIMManager.getInstance().reset();
		com.igexin.sdk.PushManager.getInstance().reset();
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, notification()).setup().get();
		Intent next = routed(activity);
		assertEquals(FirstLogingActivity.class.getName(), next.getComponent().getClassName());
		assertForwarded(next);
		assertEquals(String.valueOf(user.id), TIMManager.getInstance().getLoginUser());
		assertFalse(com.igexin.sdk.PushManager.getInstance().registrations().isEmpty());

		// once the first-login screen was passed, the next start goes to the main screen
		DrabenoApplication.systemSp.edit().putBoolean("isFirstLoging", false).commit();
		next = routed(Robolectric.buildActivity(WelcomeActivity.class, notification()).setup().get());
		assertEquals(ZhuyeActivity.class.getName(), next.getComponent().getClassName());
		assertForwarded(next);
	}

	@Test
	public void theSplashStartsTheGpsUploadWhichStoresTheUsersPosition() {
		User user = register("13800000602", "secret1");
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(UploadGpsService.class.getName(), service.getComponent().getClassName());
		// Creates the service from the recorded intent and delivers one start command (flags 0,
		// start id 1), which sends the position to the backend. The await waits for the stored
		// longitude before latitude and city are checked.
		Robolectric.buildService(UploadGpsService.class, service).create().startCommand(0, 1);
		Map<String, Object> row = server.store().table("user").get(user.id);
		await(() -> "120.1551".equals(String.valueOf(row.get("long"))));
		assertEquals("30.2741", String.valueOf(row.get("lat")));
		assertEquals("Hangzhou", DrabenoApplication.systemSp.getString("city", ""));
	}

	@Test
	public void signedInElsewhereShowsTheKickOutNoticeThenSignsInAgainAndGoesOn() {
		register("13800000603", "secret1");
		// Makes the next IM login fail with 6208. The splash should then show the kick-out toast
		// and still reach the first-login screen.
		TIMManager.getInstance().failNextLogin(6208);
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = routed(activity);
		assertEquals(activity.getString(R.string.kick_out), ShadowToast.getTextOfLatestToast());
		assertEquals(FirstLogingActivity.class.getName(), next.getComponent().getClassName());
	}
}
