/*
 * Checks the personal account screen. It shows the money and earn figures of the User passed under
 * account, and reloads the figures from the server when a top-up returns. Confirming the coupon
 * transfer moves the coupon balance into the money, and the server's refusal is shown as a toast
 * when there is no coupon.
 */
package com.caltevel.www.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.caltevel.www.R;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AccountApi;
import backend.BackendTestCase;

public class IndividualAccountActivityTest extends BackendTestCase {

	private IndividualAccountActivity open(User account) {
		return Robolectric.buildActivity(IndividualAccountActivity.class,
				new Intent().putExtra("account", account)).setup().get();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheFiguresAndReloadsThemAfterATopup() {
		User me = register("13800009141", "secret1");
		User account = new User();
		account.money = 3;
		account.earn = 7.9;
		IndividualAccountActivity activity = open(account);
		assertEquals("3.0", text(activity, R.id.individual_account_money));
		// An earn of 7.9 shows as 7, so the figure is cut to its whole part rather than rounded,
		// while money 3 keeps one decimal as 3.0.
		assertEquals("7", text(activity, R.id.individual_account_earn));
		activity.findViewById(R.id.individual_account_topup_container).performClick();
		Intent topup = shadowOf(activity).getNextStartedActivity();
		assertEquals(TopupActivity.class.getName(), topup.getComponent().getClassName());
		AccountApi.deposit(server, me.id, 50, "充值");
		// The top-up result is RESULT_OK with a data intent whose action is 1, and the screen
		// answers it by loading the balance again.
		shadowOf(activity).receiveResult(topup, Activity.RESULT_OK, new Intent("1"));
		// The 50 deposited on the server can show only if the screen reloads it, because the
		// account passed in held 3.
		await(() -> "50.0".equals(text(activity, R.id.individual_account_money)));
	}

	@Test
	public void confirmedActivityCouponMovesToTheBalance() {
		User me = register("13800009142", "secret1");
		AccountApi.addCoupon(server, me.id, 5);
		IndividualAccountActivity activity = open(new User());
		activity.findViewById(R.id.individual_account_activity_topup_container).performClick();
		// Tapping the row first asks for confirmation, and the right button of that dialog goes
		// ahead.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		await(() -> "5.0".equals(text(activity, R.id.individual_account_money)));
		assertEquals("活动金5.0元已转入余额", ShadowToast.getTextOfLatestToast());
		// After the transfer the coupon figure reads 0.0.
		assertEquals("0.0", text(activity, R.id.individual_account_coupon));
	}

	@Test
	public void withoutACouponTheServersRefusalIsShown() {
		register("15300000107", "secret1");
		IndividualAccountActivity activity = open(new User());
		activity.findViewById(R.id.individual_account_activity_topup_container).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		// With no coupon on the server, the refusal text comes from the server and the money stays
		// at 0.0.
		await(() -> "没有可转入的活动金".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0.0", text(activity, R.id.individual_account_money));
	}
}
