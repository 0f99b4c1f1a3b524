/*
 * Checks the shopping tab of the main screen against the test backend: the listed goods and their
 * order, the route from the search button to the goods search, the timed turning of the banners
 * and their wrap, and banners shown with no goods. Each test keeps its controller so that the
 * After method can destroy the main screen.
 */
package com.caltevel.www.shopping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.caltevel.www.R;
import com.caltevel.www.ZhuyeActivity;
import com.caltevel.www.entity.ShoppingGoods;
import com.drabeno.entity.User;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import backend.BackendTestCase;
import backend.ShoppingApi;

public class ShoppingV2FramgentTest extends BackendTestCase {

	private ActivityController<ZhuyeActivity> controller;

	@After
	public void closeMainScreen() {
		if (controller != null) {
			// Pauses, stops and destroys the main screen so it does not stay alive into the next
			// test.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void theShoppingTabListsTheGoodsOnSale() {
		User user = register("13800004001", "secret1");
		ShoppingApi.addGoods(server, user.id, "新鲜苹果", 5.5, "");
		ShoppingApi.addGoods(server, user.id, "大米", 30, "");
		ShoppingApi.addNotice(server, "周末特价", "<p>全场八折</p>");
		controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent().putExtra("goHyhShopping", true)).setup();
		ShoppingV2Framgent shopping = ShoppingV2Framgent.instance;
		await(() -> shopping.goodsAdapter.getCount() == 2);
		// Item 0 is the goods that was added second, so the list shows the later goods first.
		assertEquals("大米", ((ShoppingGoods) shopping.goodsAdapter.getItem(0)).name);
	}

	@Test
	public void searchWordsOpenTheGoodsSearch() {
		register("13800004002", "secret1");
		controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent().putExtra("goHyhShopping", true)).setup();
		ShoppingV2Framgent.instance.getView().findViewById(R.id.default_btn_search).performClick();
		Intent index = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(SearchIndexActivity.class.getName(), index.getComponent().getClassName());
		// The search index screen is built from the started intent. The word typed there must come
		// through under searchContent.
		SearchIndexActivity activity = Robolectric.buildActivity(SearchIndexActivity.class, index).setup().get();
		((EditText) activity.findViewById(R.id.InputSearch)).setText("苹果");
		activity.findViewById(R.id.default_btn_search).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShoppingSearchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("苹果", next.getStringExtra("searchContent"));
	}

	@Test
	public void theBannersScrollThroughEveryBannerAndWrap() {
		User user = register("13800004003", "secret1");
		for (int i = 0; i < 5; i++) {
			server.addAdv(2, false, "http://img.example/b" + i + ".png", "", "", "", "", "");
		}
		ShoppingApi.addGoods(server, user.id, "大米", 30, "");
		controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent().putExtra("goHyhShopping", true)).setup();
		ShoppingV2Framgent shopping = ShoppingV2Framgent.instance;
		// bannerCount reaches 5 only once all five adverts have loaded, so the paging checks below
		// start from page 0.
		await(() -> shopping.bannerCount == 5);
		// Each 5-second idle moves the pager on by one page, through 1, 2, 3 and 4, and the fifth
		// step wraps back to 0.
		for (int page : new int[] { 1, 2, 3, 4, 0 }) {
			// idleFor runs the main-looper tasks that fall due within the interval, and these
			// include the banner's timed page turns.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertEquals(page, shopping.bannerPager.getCurrentItem());
		}
	}

	@Test
	public void bannersWithoutGoodsLeaveTheGoodsListEmpty() {
		register("13800004004", "secret1");
		server.addAdv(2, false, "http://img.example/b.png", "", "", "", "", "");
		controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent().putExtra("goHyhShopping", true)).setup();
		ShoppingV2Framgent shopping = ShoppingV2Framgent.instance;
		await(() -> shopping.bannerCount == 1);
		// With a banner loaded but no goods on the server, the goods adapter stays at zero rows.
		assertEquals(0, shopping.goodsAdapter.getCount());
	}
}
