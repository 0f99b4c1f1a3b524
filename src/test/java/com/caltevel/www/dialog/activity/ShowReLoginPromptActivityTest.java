/*
 * Checks the prompt screen that asks the user to sign in again. Back does nothing, and the single
 * button starts GuidenceActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes the prompt. It runs on
 * the plain Robolectric runner with no backend data.
 */
package com.caltevel.www.dialog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.caltevel.www.GuidenceActivity;
import com.caltevel.www.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowReLoginPromptActivityTest {

	@Test
	public void onlyTheButtonLeavesAndItOpensTheSignInGuide() {
		ShowReLoginPromptActivity activity = Robolectric.buildActivity(ShowReLoginPromptActivity.class).setup().get();
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.activity_dialog_relogin_button).performClick();
		Intent guide = shadowOf(activity).getNextStartedActivity();
		assertEquals(GuidenceActivity.class.getName(), guide.getComponent().getClassName());
		// CLEAR_TOP is tested as a single bit, so any other flags on the intent do not affect the
		// check.
		assertTrue((guide.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(activity.isFinishing());
	}
}
