/*
 * Checks the row that the goods search list builds. A goods item added through ShoppingApi is
 * found by ShoppingSearchActivity, and tapping each of the row's two areas starts either that
 * goods' web page or the map. The list's adapter is wrapped in a HeaderViewListAdapter, so both
 * the row count and the row view come from the wrapped adapter.
 */
package com.caltevel.www.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.caltevel.www.R;
import com.caltevel.www.map.MapActivity;
import com.caltevel.www.shopping.ShoppingSearchActivity;
import com.caltevel.www.user.WebPageV2Activity;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import backend.BackendTestCase;
import backend.ShoppingApi;

public class ShoppingTopGoodsAdapterTest extends BackendTestCase {

	@Test
	public void aFoundGoodsRowOpensItsPageAndItsPlaceOnTheMap() {
		User user = register("15100000108", "secret1");
		Map<String, Object> goods = ShoppingApi.addGoods(server, user.id, "新鲜苹果", 5.5, "");
		// The map that addGoods returns is changed after it was inserted. The later url assertion
		// depends on this map being the stored row that the search answer is built from.
		goods.put("goods_url", "http://shop.example/goods/apple");
		ShoppingSearchActivity search = Robolectric.buildActivity(ShoppingSearchActivity.class,
				new Intent().putExtra("searchContent", "苹果")).setup().get();
		ListView list = (ListView) search.findViewById(R.id.index_list);
		await(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
		// A fresh row is built with getView instead of being taken from the list, so its click
		// handlers can be fired on it directly.
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);

		row.findViewById(R.id.shop_goods_layout).performClick();
		Intent page = shadowOf(search).getNextStartedActivity();
		assertEquals(WebPageV2Activity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://shop.example/goods/apple", page.getStringExtra("url"));
		assertEquals(((Number) goods.get("id")).longValue(), page.getLongExtra("goods_id", 0));

		row.findViewById(R.id.shop_goods_location_layout).performClick();
		assertEquals(MapActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}
}
