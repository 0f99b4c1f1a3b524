/*
 * Opens the screen without a backend and checks that its title shows the rightstructset_title1
 * string and that the back button finishes it.
 */
package com.caltevel.www.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.caltevel.www.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AutoRunRightActivityTest {

	@Test
	public void showsItsTitleFromResourcesAndBackCloses() {
		ActivityController<AutoRunRightActivity> controller = Robolectric.buildActivity(AutoRunRightActivity.class).setup();
		AutoRunRightActivity activity = controller.get();
		TextView title = (TextView) activity.findViewById(R.id.title);
		assertEquals(activity.getText(R.string.rightstructset_title1).toString(), title.getText().toString());
		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
