/*
 * Checks that three rows on the individual account screen each start their own screen. A user is
 * registered, the activity is built with an empty User as its "account" extra, and each row is
 * clicked in turn.
 */
package com.caltevel.www.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.caltevel.www.R;
import com.caltevel.www.mywallet.MyWalletActivity;
import com.caltevel.www.promotion.MyPromotionV2Activity;
import com.caltevel.www.rebate.RebateDetailActivity;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendTestCase;

public class IndividualAccountRowsTest extends BackendTestCase {

	@Test
	public void walletCouponAndRebateRowsOpenTheirScreens() {
		register("13800009911", "secret1");
		IndividualAccountActivity activity = Robolectric.buildActivity(IndividualAccountActivity.class,
				new Intent().putExtra("account", new User())).setup().get();
		int[] rows = { R.id.individual_account_my_wallet_container, R.id.individual_account_coupon_add,
				R.id.individual_account_bi_flow_tv };
		Class<?>[] screens = { MyWalletActivity.class, MyPromotionV2Activity.class, RebateDetailActivity.class };
		// Rows and screens are paired by index, so both arrays must keep the same length and
		// order. Each getNextStartedActivity call consumes one intent, so a click that starts
		// nothing fails on a null intent.
		for (int i = 0; i < rows.length; i++) {
			activity.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
