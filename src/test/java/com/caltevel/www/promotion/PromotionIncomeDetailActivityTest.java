/*
 * Seeds two incomes from the invited person (2.5 and 1.5) and one from someone else (9). It opens
 * the detail screen for the invited person with the name "小张", then checks that the title shows
 * the name and that the list holds exactly that person's two entries.
 */
package com.caltevel.www.promotion;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevel.www.R;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendTestCase;
import backend.SpreadApi;

public class PromotionIncomeDetailActivityTest extends BackendTestCase {

	@Test
	public void listsTheBookingsOfOneInvitedPerson() {
		User invited = register("13800009281", "secret1");
		User other = register("13800009282", "secret1");
		User me = register("13800009283", "secret1");
		SpreadApi.addSpreadIncome(server, me.id, invited.id, 0, 2.5);
		SpreadApi.addSpreadIncome(server, me.id, invited.id, 1, 1.5);
		SpreadApi.addSpreadIncome(server, me.id, other.id, 1, 9);
		PromotionIncomeDetailActivity activity = Robolectric.buildActivity(PromotionIncomeDetailActivity.class,
				new Intent().putExtra("id", invited.id).putExtra("name", "小张")).setup().get();
		assertEquals("小张", ((TextView) activity.findViewById(R.id.back_topTitle)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Headers and footers are subtracted so only data rows are counted. For example, 1 header,
		// 2 rows and 1 footer give 4 - 1 - 1 = 2, so the other person's entry would make it 3.
		await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
	}
}
