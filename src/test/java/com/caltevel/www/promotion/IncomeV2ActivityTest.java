/*
 * Seeds one income of kind 1 (3.0) and one of kind 2 (7.0) for the signed-in user, opens
 * IncomeV2Activity with type 2, and expects only the 7.0 entry in the adapter.
 */
package com.caltevel.www.promotion;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.caltevel.www.R;
import com.caltevel.www.adapter.BasicAdapter;
import com.caltevel.www.entity.Income;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendTestCase;
import backend.SpreadApi;

public class IncomeV2ActivityTest extends BackendTestCase {

	@Test
	public void showsOnlyTheIncomeOfTheChosenKind() {
		User invited = register("13800000121", "secret1");
		User me = register("13800000122", "secret1");
		SpreadApi.addSpreadIncome(server, me.id, invited.id, 1, 3.0);
		SpreadApi.addSpreadIncome(server, me.id, invited.id, 2, 7.0);
		IncomeV2Activity activity = Robolectric.buildActivity(IncomeV2Activity.class,
				new Intent().putExtra("type", 2).putExtra("totalIncome", 7.0)).setup().get();
		BasicAdapter adapter = activity.adapter;
		// The test waits for the first load and then requires exactly one item. Had the kind-1
		// income also been listed, the count would be 2.
		await(() -> adapter.getCount() > 0);
		assertEquals(1, adapter.getCount());
		assertEquals(7.0, ((Income) adapter.getItem(0)).gotmoney, 0.001);
	}
}
