/*
 * Checks the price screen. It titles itself with the range title passed in and lists only the
 * prices whose type id matches the typeid extra.
 */
package com.caltevel.www.user.post;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevel.www.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendTestCase;
import backend.SpreadApi;

public class PriceRangeActivityTest extends BackendTestCase {

	@Test
	public void listsThePricesOfTheChosenRange() {
		register("13800009201", "secret1");
		// Judging by the assertions below, the second and third numbers are the price and the
		// number of days.
		SpreadApi.addPriceRange(server, 3, 12, 7, "一周");
		SpreadApi.addPriceRange(server, 4, 99, 30, "别的范围");
		// typeid is put as a long. The row with type 3 matches it, and the row with type 4 is left
		// out.
		PriceRangeActivity activity = Robolectric.buildActivity(PriceRangeActivity.class, new Intent()
				.putExtra("typeid", 3L).putExtra("rangetitle", "全城").putExtra("description", "全城可见")).setup().get();
		assertEquals("全城", ((TextView) activity.findViewById(R.id.main_title_layout_title)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.price_range_list);
		await(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("7天", ((TextView) row.findViewById(R.id.price_range_days)).getText().toString());
		// The price 12 is shown with a currency sign and two decimals, and the 7 days are shown
		// with a day suffix.
		assertEquals("¥12.00", ((TextView) row.findViewById(R.id.price_range_price)).getText().toString());
	}
}
