/*
 * Tests the keyword history screen against the test backend. One paid keyword order must give
 * exactly one list row. With no orders the empty view must show and the list must be hidden. Both
 * tests register a user first and then use await, because the screen loads its data
 * asynchronously.
 */
package com.caltevel.www.user;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.caltevel.www.R;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendTestCase;
import backend.KeywordApi;

public class KeywordHistoryActivityTest extends BackendTestCase {

	/**
	 * Counts data rows only. Header and footer views are included in the adapter's count, so they
	 * are subtracted. A list with no adapter yet counts as 0 instead of throwing, which lets await
	 * poll it before loading ends.
	 */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void listsTheBoughtKeywords() {
		User me = register("13800009111", "secret1");
		long order = KeywordApi.addOrder(server, me.id, "水果", 30, 7);
		// Paid, as the pay screen leaves it.
		server.store().table("keyword_order").get(order).put("status", 1);
		server.store().table("keyword_order").get(order).put("paytime", System.currentTimeMillis() / 1000);
		KeywordHistoryActivity activity = Robolectric.buildActivity(KeywordHistoryActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.keyword_history_listview);
		await(() -> rows(list) == 1);
	}

	@Test
	public void noKeywordsShowsTheEmptyView() {
		register("13800009112", "secret1");
		KeywordHistoryActivity activity = Robolectric.buildActivity(KeywordHistoryActivity.class).setup().get();
		View empty = activity.findViewById(R.id.keyword_history_tv_empty);
		await(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.keyword_history_listview).getVisibility());
	}
}
