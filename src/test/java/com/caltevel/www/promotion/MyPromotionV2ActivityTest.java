/*
 * Tests the promotion summary screen. Incomes of kind 0 (12) and kind 1 (8) from one friend are
 * expected to show as a total of 20, a person count of 1, a person total of 12 and a business
 * total of 8. Tapping total_person_stub opens IncomeV2Activity for kind 0. The exchange tests
 * check that a signed-in user reaches WebPageV2Activity with their token in the "map" extra, while
 * a signed-out user is asked to sign in, sent to GuidenceActivity, and the screen finishes.
 */
package com.caltevel.www.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.caltevel.www.GuidenceActivity;
import com.caltevel.www.R;
import com.caltevel.www.entity.MapEntity;
import com.caltevel.www.user.WebPageV2Activity;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendTestCase;
import backend.SpreadApi;

public class MyPromotionV2ActivityTest extends BackendTestCase {

	/**
	 * Reads a TextView's text as a String; the tests compare against whole-number strings such as
	 * "20".
	 */
	private String text(MyPromotionV2Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheTotalsAndOpensThePersonalIncome() {
		User friend = register("13800009161", "secret1");
		User me = register("13800009162", "secret1");
		SpreadApi.addSpreadIncome(server, me.id, friend.id, 0, 12);
		SpreadApi.addSpreadIncome(server, me.id, friend.id, 1, 8);
		MyPromotionV2Activity activity = Robolectric.buildActivity(MyPromotionV2Activity.class).setup().get();
		// The test waits only on the total, 12 + 8 = 20, then reads the other fields without
		// waiting.
		await(() -> "20".equals(text(activity, R.id.total_promotion_get)));
		// Two incomes from one friend give a count of 1, so this field counts people, not incomes.
		assertEquals("1", text(activity, R.id.person_count));
		assertEquals("12", text(activity, R.id.total_person_get));
		assertEquals("8", text(activity, R.id.total_business_get));
		activity.findViewById(R.id.total_person_stub).performClick();
		Intent income = shadowOf(activity).getNextStartedActivity();
		assertEquals(IncomeV2Activity.class.getName(), income.getComponent().getClassName());
		assertEquals(0, income.getIntExtra("type", -1));
		// The opened income list gets the kind-0 sum, 12, as "totalIncome".
		assertEquals(12.0, income.getDoubleExtra("totalIncome", 0), 0.001);
	}

	@Test
	public void exchangeOpensTheExchangePageSignedIn() {
		User me = register("13800009163", "secret1");
		MyPromotionV2Activity activity = Robolectric.buildActivity(MyPromotionV2Activity.class).setup().get();
		View exchange = activity.findViewById(R.id.exchange_button);
		// The test waits until the button is enabled before clicking it.
		await(exchange::isEnabled);
		exchange.performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebPageV2Activity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("exchange"));
		// The "oauth_token" entry must equal the registered user's access token.
		assertEquals(me.access_token, ((MapEntity) page.getSerializableExtra("map")).getMap().get("oauth_token"));
	}

	@Test
	public void exchangeAfterTheSessionEndedAsksToSignInAndOpensTheGuide() {
		register("15300000108", "secret1");
		MyPromotionV2Activity activity = Robolectric.buildActivity(MyPromotionV2Activity.class).setup().get();
		View exchange = activity.findViewById(R.id.exchange_button);
		await(exchange::isEnabled);
		// Logging out after the screen has loaded means the click meets an ended session rather
		// than a screen that never loaded.
		DrabenoService.getInstance().logout();
		exchange.performClick();
		// The right button of the latest dialog is the one that leads on to GuidenceActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		Intent guide = shadowOf(activity).getNextStartedActivity();
		assertEquals(GuidenceActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
