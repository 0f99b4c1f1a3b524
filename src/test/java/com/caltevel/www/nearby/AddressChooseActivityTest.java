/*
 * Runs AddressChooseActivity under Robolectric, opened with a fixed position, and checks its
 * category search and the result it hands back. The first test waits for the first list, switches
 * to the choseAddress_jiudian category and waits until the list holds exactly one place named
 * "酒店". It then presses the title's right button and expects the activity to finish with
 * RESULT_OK, carrying that name and the same coordinates it was opened with. The second test
 * checks that typed text replaces the results of an earlier category.
 */
package com.caltevel.www.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ListView;

import com.caltevel.www.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendTestCase;

@RunWith(RobolectricTestRunner.class)
public class AddressChooseActivityTest {

	@Test
	public void searchesAPlaceAndHandsItBack() {
		// The position goes in under the keys "lat" and "longs", and the result intent is read
		// with the same keys, so the returned coordinates are compared against these inputs.
		AddressChooseActivity activity = Robolectric.buildActivity(AddressChooseActivity.class,
				new Intent().putExtra("lat", 30.25).putExtra("longs", 120.15).putExtra("from", 2)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.choseAddress_listview);
		// Waiting for a non-empty first list means the category switch below acts on a loaded
		// screen rather than racing the first search.
		BackendTestCase.await(() -> list.getAdapter().getCount() > 0);

		((RadioButton) activity.findViewById(R.id.choseAddress_jiudian)).setChecked(true);
		// Both conditions are needed: a count of 1 alone could still be the earlier list if that
		// list happened to hold one entry.
		BackendTestCase.await(() -> list.getAdapter().getCount() == 1 && activity.poiList.get(0).name.equals("酒店"));
		activity.findViewById(R.id.title_top_right).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		// The test uses endsWith rather than equals, so the returned name may carry text before
		// the place name.
		assertTrue(result.getStringExtra("addressName").endsWith("酒店"));
		assertEquals(30.25, result.getDoubleExtra("lat", 0), 0.0001);
		assertEquals(120.15, result.getDoubleExtra("longs", 0), 0.0001);
	}

	@Test
	public void aTypedWordIsSearchedAfterAnotherCategory() {
		AddressChooseActivity activity = Robolectric.buildActivity(AddressChooseActivity.class,
				new Intent().putExtra("lat", 30.25).putExtra("longs", 120.15).putExtra("from", 2)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.choseAddress_listview);
		((RadioButton) activity.findViewById(R.id.choseAddress_jiudian)).setChecked(true);
		BackendTestCase.await(() -> list.getAdapter().getCount() == 1 && activity.poiList.get(0).name.equals("酒店"));

		((EditText) activity.findViewById(R.id.choseAddress_search)).setText("咖啡");
		// Here the expected count, 1, is the same as before the typing, so a count condition could
		// pass too early. The test lets pending work settle and then checks the name.
		BackendTestCase.awaitQuiet();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("咖啡", activity.poiList.get(0).name);
	}
}
