/*
 * Tests for the shopping tab of the main screen, run against the test backend inherited from
 * BackendTestCase. Each test signs a user up, or signs out, before opening the screen, then taps
 * header rows, tab buttons, the city picker, search or the cashier scan. It then checks which
 * screen the recorded intent names and which extras it carries. openShopping keeps the controller
 * so that closeMainScreen can tear the screen down after every test, and it reads the fragment
 * from its static instance once setup has run. Anything loaded from the server is waited for with
 * await before the test clicks or asserts.
 */
package com.caltevel.www.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevel.www.GuidenceActivity;
import com.caltevel.www.ImageDetailPagerFragment;
import com.caltevel.www.R;
import com.caltevel.www.ZhuyeActivity;
import com.caltevel.www.entity.ShoppingGoods;
import com.caltevel.www.gov.ap.NoticeDetailActivity;
import com.caltevel.www.little.secretary.LittleSecretaryActivity;
import com.caltevel.www.user.WebPageV2Activity;
import com.caltevel.www.entity.MapEntity;
import com.drabeno.entity.User;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendTestCase;
import backend.ShoppingApi;

/** The shopping tab's header buttons and the screens they open. */
public class ShoppingTabTest extends BackendTestCase {

	/**
	 * Set only by openShopping, so it stays null in tests that build other activities only, which
	 * is why closeMainScreen checks it.
	 */
	private ActivityController<ZhuyeActivity> controller;

	@After
	public void closeMainScreen() {
		if (controller != null) {
			// Takes the main screen through pause, stop and destroy, the reverse of setup, so no
			// test leaves it resumed.
			controller.pause().stop().destroy();
		}
	}

	private ShoppingV2Framgent openShopping() {
		// The goHyhShopping extra is how these tests open the main screen on the shopping tab.
		// ShoppingV2Framgent.instance is read only after setup has run create, start and resume,
		// so the order of these two steps matters.
		controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent().putExtra("goHyhShopping", true)).setup();
		return ShoppingV2Framgent.instance;
	}

	/** The header above the goods list (banners, notices, rebate, cashier...). */
	private static View header(ShoppingV2Framgent shopping) {
		// Asks the list adapter for row 0 with no view to reuse, and gets back the header view
		// that the test then clicks.
		return shopping.listView.getAdapter().getView(0, null, shopping.listView);
	}

	/** A view of the tab itself, not of the list's header (the generated header repeats some ids). */
	private static View outsideTheList(View view, int id) {
		// Depth-first search in child order. The first view with the id wins, and the result is
		// null when nothing matches.
		if (view.getId() == id) {
			return view;
		}
		// ListViews are never entered, so copies of the id inside the list's header rows are
		// passed over.
		if (view instanceof ViewGroup && !(view instanceof ListView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = outsideTheList(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void theRebateButtonOpensTheRebatePageForTheUser() {
		// The id of this user is what must reach the page's map extra under uid.
		User user = register("13800008301", "secret1");
		ShoppingV2Framgent shopping = openShopping();
		header(shopping).findViewById(R.id.rebate_layout).performClick();
		// getNextStartedActivity removes the oldest recorded intent, so each call uses up one
		// started screen.
		Intent page = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(WebPageV2Activity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("shops/rebate/index"));
		assertEquals(user.id, ((MapEntity) page.getSerializableExtra("map")).getMap().get("uid"));
	}

	@Test
	public void theNoticeStripOpensTheNotice() {
		register("13800008302", "secret1");
		ShoppingApi.addNotice(server, "周末特价", "<p>全场八折</p>");
		ShoppingV2Framgent shopping = openShopping();
		// Waits until the notice fetched from the server has reached the fragment, because the
		// click passes on whatever content the fragment holds at that moment.
		await(() -> "<p>全场八折</p>".equals(shopping.notices.content));
		header(shopping).findViewById(R.id.notice_layout).performClick();
		Intent notice = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(NoticeDetailActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("<p>全场八折</p>", notice.getStringExtra("html"));
		assertEquals("周末特价", notice.getStringExtra("title"));
	}

	@Test
	public void theNewsButtonOpensTheLittleSecretary() {
		register("13800008303", "secret1");
		// The left button is part of the tab's own view rather than the list header, so it is
		// found through getView.
		openShopping().getView().findViewById(R.id.default_btn_left).performClick();
		Intent hint = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(DrabenoNewsHintActivity.class.getName(), hint.getComponent().getClassName());
		// Building the hint screen from the very intent it was started with shows that it forwards
		// to LittleSecretaryActivity and finishes itself.
		DrabenoNewsHintActivity news = Robolectric.buildActivity(DrabenoNewsHintActivity.class, hint).setup().get();
		assertEquals(LittleSecretaryActivity.class.getName(),
				shadowOf(news).getNextStartedActivity().getComponent().getClassName());
		assertTrue(news.isFinishing());
	}

	@Test
	public void aChosenCityIsShownOnTheTab() {
		register("13800008304", "secret1");
		View tab = openShopping().getView();
		ZhuyeActivity main = controller.get();
		// rel_city also occurs inside the list header, so outsideTheList is used to reach the
		// tab's own copy.
		outsideTheList(tab, R.id.rel_city).performClick();
		Intent choose = shadowOf(main).getNextStartedActivity();
		assertEquals(CityChooseActivity.class.getName(), choose.getComponent().getClassName());
		// The city passed under KEY_CITY is the one expected back after item 0 of the city list is
		// tapped.
		CityChooseActivity cities = Robolectric.buildActivity(CityChooseActivity.class,
				new Intent(choose).putExtra(CityChooseActivity.KEY_CITY, "杭州市")).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.city_list);
		shadowOf(list).performItemClick(0);
		assertTrue(cities.isFinishing());
		// Robolectric does not pass a result from one activity to another by itself. The picker's
		// result code and intent are handed to the main screen here, for the intent it started.
		shadowOf(main).receiveResult(choose, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("杭州市", ((TextView) outsideTheList(tab, R.id.cutoff_order_city)).getText().toString());
	}

	@Test
	public void theGoodsSearchListsTheMatchingGoods() {
		User user = register("13800008305", "secret1");
		ShoppingApi.addGoods(server, user.id, "新鲜苹果", 5.5, "");
		ShoppingApi.addGoods(server, user.id, "大米", 30, "");
		ShoppingSearchActivity search = Robolectric.buildActivity(ShoppingSearchActivity.class,
				new Intent().putExtra("searchContent", "苹果")).setup().get();
		// Only one of the two goods matches the search word, so a count of 1 shows that the
		// results are filtered.
		await(() -> search.adapter.getCount() == 1);
		assertEquals("新鲜苹果", ((ShoppingGoods) search.adapter.getItem(0)).name);
	}

	@Test
	public void withNoUserTheNewsButtonLeadsToSignIn() {
		// an earlier test's session may still be stored: nobody is signed in here
		com.drabeno.service.DrabenoService.getInstance().logout();
		View tab = openShopping().getView();
		tab.findViewById(R.id.default_btn_left).performClick();
		// While signed out, the news button raises a dialog, and its right button is the one that
		// leads to GuidenceActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(GuidenceActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aShoppingUpdateBroadcastReloadsTheGoods() {
		User user = register("13800008306", "secret1");
		ShoppingV2Framgent shopping = openShopping();
		// Waiting for the first, empty load to finish before adding goods means the later count of
		// 1 can only come from the reload.
		await(() -> shopping.goodsAdapter.getCount() == 0);
		ShoppingApi.addGoods(server, user.id, "新鲜苹果", 5.5, "");
		// The action string and the action extra of 2 are the broadcast that this test expects to
		// make the tab reload its goods.
		controller.get().sendBroadcast(new Intent("go.to.load.shopping.advlist").putExtra("action", 2));
		await(() -> shopping.goodsAdapter.getCount() == 1);
	}

	@Test
	public void theCashierCodeScannedOpensItsPage() {
		register("15000000107", "secret1");
		ShoppingV2Framgent shopping = openShopping();
		header(shopping).findViewById(R.id.cashier_desk_layout).performClick();
		// The cashier row starts the scanner for a result, so the intent is taken with
		// getNextStartedActivityForResult.
		ShadowActivity.IntentForResult scan = shadowOf(controller.get()).getNextStartedActivityForResult();
		assertEquals(BarcodeCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// Stands in for the scanner returning RESULT_OK with its text under result. The tab then
		// opens that text as the page url.
		shadowOf(controller.get()).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("result", "http://pay.example/cashier/17"));
		Intent page = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(WebPageV2Activity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://pay.example/cashier/17", page.getStringExtra("url"));
	}

	@Test
	public void theShoppingAdsAreShownOnceEachAsBanners() {
		User user = register("15000000108", "secret1");
		// The two adverts differ only in their image, and the tab is expected to show one banner
		// page for each.
		server.addAdv(2, false, "http://img.example/s1.png", "", "", "", "", "");
		server.addAdv(2, false, "http://img.example/s2.png", "", "", "", "", "");
		ShoppingApi.addGoods(server, user.id, "新鲜苹果", 5.5, "");
		ShoppingV2Framgent shopping = openShopping();
		await(() -> shopping.goodsAdapter.getCount() == 1);
		// The pager has exactly as many pages as there are adverts, with none repeated.
		assertEquals(2, shopping.bannerPager.getAdapter().getCount());
		ImageDetailPagerFragment first = (ImageDetailPagerFragment)
				((android.support.v4.app.FragmentStatePagerAdapter) shopping.bannerPager.getAdapter()).getItem(0);
		// getItem builds the fragment for position 0, and its imgUrl argument shows that the
		// banners keep the order in which the adverts were added.
		assertEquals("http://img.example/s1.png", first.getArguments().getString("imgUrl"));
	}

	@Test
	public void tappingTheShoppingTabAfterAnUpdateReloadsTheGoods() {
		User user = register("15000000109", "secret1");
		ShoppingApi.addGoods(server, user.id, "新鲜苹果", 5.5, "");
		ShoppingV2Framgent shopping = openShopping();
		View badge = controller.get().findViewById(R.id.ll_shopping_prompt);
		// Waits for both the load and the stored shoppingUpdateTime, because the badge is checked
		// only after that.
		await(() -> shopping.goodsAdapter.getCount() == 1
				&& com.drabeno.basic.DrabenoApplication.systemSp.getLong("shoppingUpdateTime", 0) > 0);
		assertEquals(View.VISIBLE, badge.getVisibility());
		ShoppingApi.addGoods(server, user.id, "大米", 30, "");
		// Tapping the tab while the badge is shown should reload. The wait accepts 2 or more, and
		// the next line then requires exactly 2, so goods listed twice would fail the test.
		controller.get().findViewById(R.id.shopping).performClick();
		await(() -> shopping.goodsAdapter.getCount() >= 2);
		assertEquals(2, shopping.goodsAdapter.getCount());
	}

	@Test
	public void comingBackToTheTabSignedOutOffersToLeave() {
		register("15000000110", "secret1");
		ShoppingV2Framgent shopping = openShopping();
		// the goods page's answer, read without a user, would send the tab home: it comes first
		awaitQuiet();
		ZhuyeActivity main = controller.get();
		main.findViewById(R.id.home).performClick();
		// Runs the tasks posted to the main looper so the switch to the home tab is complete
		// before the user is signed out.
		shadowOf(Looper.getMainLooper()).idle();
		com.drabeno.service.DrabenoService.getInstance().logout();
		main.findViewById(R.id.shopping).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After coming back signed out, the tab is shown again, and the right button of its
		// loginDialog finishes the main screen.
		assertFalse(shopping.isHidden());
		shopping.loginDialog.findViewById(R.id.dialogRightBtn).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void theFootersTapLoadsTheNextPageOfFoundGoods() {
		User user = register("15000000111", "secret1");
		// 21 goods is one more than the 20 the first search page lists, so the footer has exactly
		// one more goods to fetch.
		for (int i = 0; i < 21; i++) {
			ShoppingApi.addGoods(server, user.id, "苹果" + i, 5.5, "");
		}
		ShoppingSearchActivity search = Robolectric.buildActivity(ShoppingSearchActivity.class,
				new Intent().putExtra("searchContent", "苹果")).setup().get();
		await(() -> search.adapter.getCount() == 20);
		ListView list = (ListView) search.findViewById(R.id.index_list);
		// The last row of the ListView's adapter is the footer, which sits after the goods counted
		// by search.adapter.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.findViewById(R.id.listview_footer_more).performClick();
		await(() -> search.adapter.getCount() == 21);
	}
}
