/*
 * Exercises the shop tab of the government search screen against the fake backend that
 * BackendTestCase provides. A helper seeds users, valid-time and release-scope options, opens the
 * search for one keyword, and then rewrites two user rows so that one business and one person
 * match it near the stored position. It ends by switching to the shop tab. Both tests start from
 * that state: one taps the two more rows, and the other picks a search range from the option
 * dialog.
 */
package com.caltevel.www.gov.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.widget.OptionDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackendTestCase;

public class HyhGovSearchShopTabTest extends BackendTestCase {

	/** The shop tab of a search for "火锅", with one shop and one person about 150 m away. */
	private HyhGovSearchActivity openShopTab() {
		User shop = register("13800009941", "secret1");
		User person = register("13800009942", "secret1");
		// This third user's row is never edited below, so only the first two rows can match the
		// keyword and position.
		register("13800009943", "secret1");
		server.addValidTime(0, 3600, "1小时", 1);
		// Two scopes are offered in the range dialog; the range test expects the second one, 5000
		// with its label, at list position 1.
		server.addReleaseScope("1", 3000, "3公里", 1, 3600, 10);
		server.addReleaseScope("1", 5000, "5公里", 2, 3600, 10);
		// Rows are edited only after setup, so the keyword search that the shop-tab click starts
		// is the one that sees them.
		HyhGovSearchActivity activity = Robolectric.buildActivity(HyhGovSearchActivity.class,
				new Intent().putExtra("listanerWords", "火锅")).setup().get();
		for (User u : new User[] { shop, person }) {
			Map<String, Object> row = server.store().table("user").get(u.id);
			row.put("keywords", "火锅");
			row.put("isbusiness", u == shop ? 1 : 0);
			// The position stored during setup is required here, or parseDouble fails; adding
			// 0.001 degrees to both coordinates gives about 111 m north and a little less east,
			// about 150 m in all.
			row.put("long", String.valueOf(Double.parseDouble(DrabenoApplication.systemSp.getString("long", "")) + 0.001));
			row.put("lat", String.valueOf(Double.parseDouble(DrabenoApplication.systemSp.getString("lat", "")) + 0.001));
		}
		// The adapters are made only once the tab's search answers, so the wait below checks
		// shopAdapter for null before counting.
		activity.findViewById(R.id.hyh_search_tab_shop).performClick();
		await(() -> activity.shopAdapter != null && activity.shopAdapter.getCount() == 1
				&& activity.personAdapter.getCount() == 1);
		return activity;
	}

	@Test
	public void moreRowsSayWhenEveryShopAndPersonIsShown() {
		HyhGovSearchActivity activity = openShopTab();
		// The backend holds just the one matching shop, so asking for more brings no rows: the
		// toast appears, the row hides and the count stays at 1.
		activity.shopMoreLayout.performClick();
		await(() -> "已显示全部商家".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, activity.shopMoreLayout.getVisibility());
		assertEquals(1, activity.shopAdapter.getCount());
		activity.personMoreLayout.performClick();
		await(() -> "已显示全部个人".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, activity.personMoreLayout.getVisibility());
	}

	@Test
	public void theRangeRowPicksTheSearchRange() {
		HyhGovSearchActivity activity = openShopTab();
		((View) activity.shopRangeText.getParent()).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof OptionDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.dialog_list);
		// Clicking the row view built for adapter position 1 chooses the second scope and should
		// also close the dialog.
		list.getAdapter().getView(1, null, list).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("5公里", activity.shopRangeText.getText().toString());
		assertEquals(5000, activity.shopRange);
		// Choosing a range leaves pubWay at 0.
		assertEquals(0, activity.pubWay);
	}
}
