/*
 * Tests MyWalletActivity: a seeded balance of 88.5 is shown with two decimals as "88.50" and the
 * frozen amount as "0.00". The withdraw button starts CashWithdrawalActivity for a result, passing
 * the Authinfo built from the server's statuses, including the card number.
 */
package com.caltevel.www.mywallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.Authinfo;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendTestCase;
import backend.WalletApi;

public class MyWalletActivityTest extends BackendTestCase {

	@Test
	public void showsTheBalancesAndHandsTheStatusesToWithdrawal() {
		User user = register("13800000071", "secret1");
		WalletApi.addRealName(server, user.id, "赵六", "110101199001011234");
		WalletApi.addCard(server, user.id, "中国银行", "6013821234567890123");
		WalletApi.setBalance(server, user.id, 88.5);
		MyWalletActivity activity = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		TextView money = (TextView) activity.findViewById(R.id.textview_mywallet_money);
		// The balance text is set only after the wallet request returns, so the wait also covers
		// the frozen-money field asserted next.
		await(() -> "88.50".equals(money.getText().toString()));
		assertEquals("0.00", ((TextView) activity.findViewById(R.id.textview_mywallet_frozenmoney)).getText().toString());

		activity.findViewById(R.id.btn_getqr).performClick();
		// The button uses startActivityForResult, so the wait peeks the for-result queue, and
		// getNextStartedActivity then consumes the intent.
		await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CashWithdrawalActivity.class.getName(), next.getComponent().getClassName());
		Authinfo authinfo = (Authinfo) next.getSerializableExtra("authinfo");
		assertEquals(1, authinfo.idcard_status);
		assertEquals(1, authinfo.bankcard_status);
		assertEquals("6013821234567890123", authinfo.card_detail.card_no);
	}
}
