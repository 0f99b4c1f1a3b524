/*
 * Checks that tapping the home tab's hide button hides the home fragment and clears its static
 * instance. A registered user opens the main screen, and the screen is torn down after each test.
 */
package com.caltevel.www.home;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.caltevel.www.R;
import com.caltevel.www.ZhuyeActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendTestCase;

/** The home tab's hide button. */
public class HomePanelTest extends BackendTestCase {

	private ActivityController<ZhuyeActivity> controller;

	@After
	public void closeMainScreen() {
		if (controller != null) {
			// Walks the activity back down the lifecycle in the reverse of setup(), so one test's
			// screen does not carry over into the next.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void theHideButtonHidesTheHomePanel() {
		register("13800008401", "secret1");
		controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent()).setup();
		// Captured before the click because the click clears the static instance, as the last
		// assertion shows; reading it afterwards would give null.
		HomeFramgent home = HomeFramgent.instance;
		home.getView().findViewById(R.id.hiddencatogry).performClick();
		// Runs the work the click posted to the main looper, so the hide has been applied before
		// isHidden is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(home.isHidden());
		assertNull(HomeFramgent.instance);
	}
}
