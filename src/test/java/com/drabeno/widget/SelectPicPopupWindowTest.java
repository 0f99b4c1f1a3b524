/*
 * Checks the answers of the photo-source picker. The album button finishes with result code 10002
 * and an intent whose action is the same number as a string, while cancel finishes with
 * RESULT_CANCELED. Each case builds its own activity, because the first one has already finished.
 */
package com.drabeno.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.caltevel.www.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectPicPopupWindowTest {

	@Test
	public void albumAnswersItsActionAndCancelAnswersNothing() {
		SelectPicPopupWindow picker = Robolectric.buildActivity(SelectPicPopupWindow.class).setup().get();
		picker.findViewById(R.id.pick_album_btn).performClick();
		assertEquals(10002, shadowOf(picker).getResultCode());
		assertEquals("10002", shadowOf(picker).getResultIntent().getAction());
		assertTrue(picker.isFinishing());

		SelectPicPopupWindow cancelled = Robolectric.buildActivity(SelectPicPopupWindow.class).setup().get();
		cancelled.findViewById(R.id.cancel_btn).performClick();
		// RESULT_CANCELED is the result an Activity reports by default, which is what cancel must
		// leave.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertTrue(cancelled.isFinishing());
	}
}
