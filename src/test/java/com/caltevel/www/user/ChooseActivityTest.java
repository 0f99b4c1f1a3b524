/*
 * Checks that the more button of the choose screen starts AddActivity.
 */
package com.caltevel.www.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.caltevel.www.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseActivityTest {

	@Test
	public void addButtonOpensTheAddCardScreen() {
		ChooseActivity activity = Robolectric.buildActivity(ChooseActivity.class).setup().get();
		activity.findViewById(R.id.btn_more).performClick();
		assertEquals(AddActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
