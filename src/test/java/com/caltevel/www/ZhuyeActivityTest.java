/*
 * Drives the main tabbed screen ZhuyeActivity under Robolectric against the backend fake that
 * BackendTestCase provides. Each test registers a user, opens the screen through open, and checks
 * one of four things: which tab and fragment show, where a forced offline leads, how shop orders
 * and goods turn into badges, and how government notices turn into hint counts. The controller
 * field carries the one built activity from open to closeMainScreen. That way every test that
 * opened the screen also has it paused, stopped and destroyed after it ends.
 */
package com.caltevel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.caltevel.www.home.HomeFramgent;
import com.caltevel.www.session.SessionFramgent;
import com.caltevel.www.shopping.ShoppingV2Framgent;
import com.drabeno.entity.User;
import com.tencent.TIMManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendTestCase;
import backend.ShoppingApi;

public class ZhuyeActivityTest extends BackendTestCase {

	/**
	 * Set only by open, so it stays null when a test fails before opening; closeMainScreen checks
	 * for that before tearing down.
	 */
	private ActivityController<ZhuyeActivity> controller;

	@After
	public void closeMainScreen() {
		if (controller != null) {
			// Walks the activity back down through pause, stop and destroy, so its teardown code
			// runs before the next test builds a new screen.
			controller.pause().stop().destroy();
		}
	}

	private ZhuyeActivity open(Intent intent) {
		// setup() carries the activity through create, start and resume. The controller is kept so
		// that closeMainScreen can finish the lifecycle later.
		return (controller = Robolectric.buildActivity(ZhuyeActivity.class, intent).setup()).get();
	}

	@Test
	public void aRegisteredUserSeesTheHomeTab() {
		register("13800001001", "secret1");
		ZhuyeActivity activity = open(new Intent());
		assertTrue(activity.homeTab.isChecked());
		assertTrue(activity.shownFragment instanceof HomeFramgent);
	}

	@Test
	public void tappingATabShowsItsFragment() {
		register("13800001002", "secret1");
		ZhuyeActivity activity = open(new Intent());
		activity.sessionTab.performClick();
		assertEquals("session", activity.currentTab);
		assertTrue(activity.shownFragment instanceof SessionFramgent);
	}

	@Test
	public void theShoppingExtraOpensTheShoppingTab() {
		register("13800001003", "secret1");
		ZhuyeActivity activity = open(new Intent().putExtra("goHyhShopping", true));
		assertTrue(activity.shoppingTab.isChecked());
		assertTrue(activity.shownFragment instanceof ShoppingV2Framgent);
	}

	@Test
	public void aForcedOfflineSendsTheUserToSignIn() {
		register("13800001004", "secret1");
		ZhuyeActivity activity = open(new Intent());
		// Fires the force-offline callback through the listener currently set on TIMManager,
		// without ending a real session. The latest dialog is the prompt this raises, and its
		// right button is the confirm that leads to sign-in.
		TIMManager.getInstance().getUserStatusListener().onForceOffline();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialogRightBtn).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.caltevel.www.GuidenceActivity", next.getComponent().getClassName());
	}

	@Test
	public void newShopOrdersShowTheOrderBadge() {
		User seller = register("13800001005", "secret1");
		// The buyer id is just the seller's id plus 1000, so no second user has to be registered
		// for the order to exist.
		ShoppingApi.addOrder(server, seller.id, seller.id + 1000, 1);
		ZhuyeActivity activity = open(new Intent());
		await(() -> activity.orderBadge.getVisibility() == View.VISIBLE);
	}

	@Test
	public void newGoodsShowTheShoppingUpdateBadge() {
		User user = register("13800001006", "secret1");
		ShoppingApi.addGoods(server, user.id, "苹果", 5.5, "");
		ZhuyeActivity activity = open(new Intent());
		// the badge's view starts visible, so the stored update time tells that the answer came
		await(() -> com.drabeno.basic.DrabenoApplication.systemSp.getLong("shoppingUpdateTime", 0) > 0);
		assertEquals(View.VISIBLE, activity.shoppingUpdateIcon.getVisibility());
	}

	@Test
	public void newGovNoticesNearbyRaiseTheHintCountsOnce() {
		register("13800001007", "secret1");
		server.addGovNotice(77, "城管局", "占道经营整治", "<p>请勿占道经营</p>", 30.2741, 120.1551, 5000);
		ZhuyeActivity activity = open(new Intent());
		SharedPreferences notices = activity.getSharedPreferences("system_gov_notice", Context.MODE_PRIVATE);
		// The first load stores one hint in both preference files. Waiting on the count keeps the
		// systemSetting check from running before the answer arrives.
		await(() -> notices.getLong("hintCount", 0) == 1);
		assertEquals(1, activity.getSharedPreferences("systemSetting", Context.MODE_PRIVATE).getLong("hintCount", 0));

		// Reloads while the same notice is still on the server. Once the second update broadcast
		// is recorded, the count is checked again: 1 after the first load and still 1, not 2,
		// after the refresh, so a notice already counted is not counted twice.
		activity.refresh(true);
		await(() -> shadowOf(activity.getApplication()).getBroadcastIntents().stream()
				.filter(sent -> "gov.notice.msg.update".equals(sent.getAction())).count() == 2);
		assertEquals(1, notices.getLong("hintCount", 0));
	}
}
