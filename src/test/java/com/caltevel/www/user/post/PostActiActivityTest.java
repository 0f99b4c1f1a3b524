/*
 * Checks the publish-range field. Tapping it opens an option dialog listing ranges loaded from the
 * server, and choosing one closes the dialog and writes that range's title into the field.
 */
package com.caltevel.www.user.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevel.www.R;
import com.drabeno.widget.OptionDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendTestCase;
import backend.NearApi;

public class PostActiActivityTest extends BackendTestCase {

	@Test
	public void pickingAPublishRangeShowsItsTitle() {
		register("13800000302", "secret1");
		// Two ranges are served, and the test expects the second dialog row to be the 5 km one.
		NearApi.addPubRange(server, 3000, "3公里", "附近3公里", 1, false);
		NearApi.addPubRange(server, 5000, "5公里", "附近5公里", 2, false);
		PostActiActivity activity = Robolectric.buildActivity(PostActiActivity.class).setup().get();
		activity.findViewById(R.id.post_act_pub_range_tv).performClick();
		// The dialog may show up only after loading, so the test polls for it.
		await(() -> ShadowDialog.getLatestDialog() instanceof OptionDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.dialog_list);
		// Clicking the rendered second row chooses the 5 km range.
		list.getAdapter().getView(1, null, list).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("5公里", ((TextView) activity.findViewById(R.id.post_act_pub_range_tv)).getText().toString());
	}
}
