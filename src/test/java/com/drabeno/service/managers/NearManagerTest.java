/*
 * Checks that picking the far publish range on the activity posting screen opens the price screen
 * for that range. The server is seeded with a near range and a far one, the far-range view is
 * clicked, and the option dialog it shows is inspected before its only row is clicked.
 */
package com.drabeno.service.managers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.caltevel.www.R;
import com.caltevel.www.user.post.PostActiActivity;
import com.caltevel.www.user.post.PriceRangeActivity;
import com.drabeno.widget.OptionDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendTestCase;
import backend.NearApi;

public class NearManagerTest extends BackendTestCase {

	@Test
	public void aFarRangePickedForAnActivityOpensItsPrices() {
		register("15700000121", "secret1");
		NearApi.addPubRange(server, 3000, "3公里", "附近3公里", 1, false);
		// Only this range gets true as its last argument. Its id is kept to compare with the extra
		// passed to the price screen.
		long far = NearApi.addPubRange(server, 50000, "全城", "同城所有人", 2, true);
		PostActiActivity activity = Robolectric.buildActivity(PostActiActivity.class).setup().get();
		activity.findViewById(R.id.post_act_far_range_tv).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof OptionDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.dialog_list);
		// Only the far range is listed, so the near range seeded above stays out of this dialog.
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		Intent prices = shadowOf(activity).getNextStartedActivity();
		assertEquals(PriceRangeActivity.class.getName(), prices.getComponent().getClassName());
		// The range id travels as the typeid extra and its title as rangetitle.
		assertEquals(far, prices.getLongExtra("typeid", 0));
		assertEquals("全城", prices.getStringExtra("rangetitle"));
	}
}
