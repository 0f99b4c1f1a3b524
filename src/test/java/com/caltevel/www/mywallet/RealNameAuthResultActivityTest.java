/*
 * A single test that RealNameAuthResultActivity's return button finishes the screen. It needs no
 * backend, so it runs under the plain Robolectric runner.
 */
package com.caltevel.www.mywallet;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.caltevel.www.R;

@RunWith(RobolectricTestRunner.class)
public class RealNameAuthResultActivityTest {

	@Test
	public void returningToThePersonalCentreClosesTheScreen() {
		RealNameAuthResultActivity activity = Robolectric.buildActivity(RealNameAuthResultActivity.class).setup().get();
		activity.findViewById(R.id.return_personal_center_btn).performClick();
		assertTrue(activity.isFinishing());
	}
}
