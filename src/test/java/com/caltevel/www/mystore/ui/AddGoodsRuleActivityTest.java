/*
 * Runs AddGoodsRuleActivity without the backend. It adds a second rule row to the one shown at
 * start and fills both. It checks that confirm finishes with RESULT_OK and four extras: name,
 * price, original price and stock, each a JSON-array string with one entry per row in row order.
 */
package com.caltevel.www.mystore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.caltevel.www.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddGoodsRuleActivityTest {

	/**
	 * Fills one rule row. et_price is returned under price_original, and et_ruleMoney under
	 * price_value.
	 */
	private static void fill(View row, String name, String original, String price, String stock) {
		((EditText) row.findViewById(R.id.et_ruleName)).setText(name);
		((EditText) row.findViewById(R.id.et_price)).setText(original);
		((EditText) row.findViewById(R.id.et_ruleMoney)).setText(price);
		((EditText) row.findViewById(R.id.et_stock)).setText(stock);
	}

	@Test
	public void returnsTwoSpecsAsParallelLists() {
		AddGoodsRuleActivity activity = Robolectric.buildActivity(AddGoodsRuleActivity.class,
				new Intent().putExtra("isFandian", false)).setup().get();
		activity.findViewById(R.id.tv_addRule).performClick();
		LinearLayout rows = (LinearLayout) activity.findViewById(R.id.ll_rulesContainer);
		// One row exists at start and tv_addRule appends a second, giving two.
		assertEquals(2, rows.getChildCount());
		fill(rows.getChildAt(0), "一两", "30", "28", "5");
		fill(rows.getChildAt(1), "半斤", "140", "120", "2");

		activity.findViewById(R.id.btn_confirm).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		// Names come back as quoted strings and numbers unquoted: the typed "28" and "120" become
		// [28, 120].
		assertEquals("[\"一两\", \"半斤\"]", result.getStringExtra("price_name"));
		assertEquals("[28, 120]", result.getStringExtra("price_value"));
		assertEquals("[30, 140]", result.getStringExtra("price_original"));
		assertEquals("[5, 2]", result.getStringExtra("price_stock"));
	}
}
