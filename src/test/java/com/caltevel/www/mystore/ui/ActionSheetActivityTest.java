/*
 * Runs ActionSheetActivity on its own, without the backend. It checks that one option row is shown
 * per ActionItem in "actionList". Tapping a row's title must finish the screen with RESULT_OK and
 * that item's id under "selected".
 */
package com.caltevel.www.mystore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import com.caltevel.www.R;
import com.caltevel.www.mystore.item.ActionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ActionSheetActivityTest {

	@Test
	public void theTappedActionGoesBackAsSelected() {
		ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
		// The ids 1000 and 1001 are what the sheet returns. Other tests answer sheets with 1001 to
		// choose the album option.
		actions.add(new ActionItem(1000, "拍  照", 0));
		actions.add(new ActionItem(1001, "从手机相册读取", 1));
		ActionSheetActivity activity = Robolectric.buildActivity(ActionSheetActivity.class,
				new Intent().putParcelableArrayListExtra("actionList", actions)).setup().get();
		LinearLayout options = (LinearLayout) activity.findViewById(R.id.optionsLayout);
		assertEquals(2, options.getChildCount());

		// The click goes to the title view inside the second row, not to the row layout itself.
		options.getChildAt(1).findViewById(R.id.optionTitle).performClick();
		// Advances the main looper by one second, so work the sheet posts or delays before
		// finishing runs before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The default 0 matches neither item id, so a missing extra fails the assertion.
		assertEquals(1001, shadowOf(activity).getResultIntent().getIntExtra("selected", 0));
	}
}
