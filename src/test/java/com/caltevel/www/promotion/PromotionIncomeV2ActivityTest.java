/*
 * Seeds two incomes from one invited person and expects PromotionIncomeV2Activity to show them as
 * a single grouped row, with count 2 and money 2.5 + 1.5 = 4.00. Clicking that row opens
 * PromotionIncomeDetailActivity for the invited person's id.
 */
package com.caltevel.www.promotion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevel.www.R;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendTestCase;
import backend.SpreadApi;

public class PromotionIncomeV2ActivityTest extends BackendTestCase {

	@Test
	public void listsIncomeByInvitedPersonAndOpensTheirDetail() {
		User invited = register("13800000111", "secret1");
		User me = register("13800000112", "secret1");
		SpreadApi.addSpreadIncome(server, me.id, invited.id, 0, 2.5);
		SpreadApi.addSpreadIncome(server, me.id, invited.id, 1, 1.5);
		PromotionIncomeV2Activity activity = Robolectric.buildActivity(PromotionIncomeV2Activity.class,
				new Intent().putExtra("totalIncome", 4.0)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Waits until there is at least one row beyond the header and footer views.
		await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		assertEquals("4", ((TextView) activity.findViewById(R.id.income_amount)).getText().toString());
		// Position getHeaderViewsCount is the first data row.
		android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("2", ((TextView) row.findViewById(R.id.promotion_income_count)).getText().toString());
		// The row shows money with two decimals, while the header amount above shows "4".
		assertEquals("4.00", ((TextView) row.findViewById(R.id.promotion_income_money)).getText().toString());
		row.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PromotionIncomeDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(invited.id, next.getLongExtra("id", 0));
	}
}
