/*
 * Tests the two-step bank card flow started from a withdrawal. AddBankCardActivity shows the
 * verified name and takes the card number. AddBankCardDetailActivity then fills in the bank name
 * from the card-bin table and submits the card and the withdrawal together. Each test seeds the
 * backend through WalletApi with a real name, a card-bin entry and a balance, and then reads the
 * bankcard, takeit and wallet tables back. stepOne must run after seeding, because step one loads
 * the name from the server.
 */
package com.caltevel.www.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.caltevel.www.R;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import backend.BackendTestCase;
import backend.WalletApi;

public class AddBankCardActivityTest extends BackendTestCase {

	/** Step 1 with the verified name loaded, card number typed and Next pressed: the step-2 intent. */
	private Intent stepOne(double money) {
		// The amount and the withdraw flag are carried on to step two, which then performs the
		// withdrawal after saving the card.
		Intent start = new Intent().putExtra("money", money).putExtra("withdraw", true);
		AddBankCardActivity first = Robolectric.buildActivity(AddBankCardActivity.class, start).setup().get();
		// The test waits for Next to become enabled, which here happens only after the verified
		// name has loaded.
		await(() -> first.findViewById(R.id.nextButton).isEnabled());
		assertEquals("张三", ((TextView) first.findViewById(R.id.username)).getText().toString());
		((EditText) first.findViewById(R.id.cardNoInput)).setText("6228480012345678901");
		first.findViewById(R.id.nextButton).performClick();
		// The next activity is started asynchronously, so peek waits without consuming it, and
		// getNextStartedActivity then takes it.
		await(() -> shadowOf(first).peekNextStartedActivity() != null);
		return shadowOf(first).getNextStartedActivity();
	}

	@Test
	public void addsTheCardInTwoStepsAndWithdraws() {
		User user = register("13800000021", "secret1");
		WalletApi.addRealName(server, user.id, "张三", "110101199001011234");
		WalletApi.addCardBin(server, "622848", "中国农业银行", 1);
		WalletApi.setBalance(server, user.id, 80);

		// Balance 80, withdrawal 50: after submitting, the withdrawable money is 80 − 50 = 30 and
		// 50 is frozen.
		Intent next = stepOne(50);
		assertEquals(AddBankCardDetailActivity.class.getName(), next.getComponent().getClassName());
		AddBankCardDetailActivity second = Robolectric.buildActivity(AddBankCardDetailActivity.class, next).setup().get();
		assertEquals("中国农业银行", ((EditText) second.findViewById(R.id.master_bank_name_edit)).getText().toString());
		((EditText) second.findViewById(R.id.branch_name_edit)).setText("杭州西湖支行");
		second.findViewById(R.id.submitButton).performClick();
		await(() -> shadowOf(second).peekNextStartedActivity() != null);

		Intent result = shadowOf(second).getNextStartedActivity();
		assertEquals(WithdrawResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(50d, result.getDoubleExtra("money", 0), 0.001);
		List<Map<String, Object>> cards = server.store().table("bankcard").all();
		assertEquals("6228480012345678901", cards.get(0).get("card_no"));
		assertEquals("杭州西湖支行", cards.get(0).get("branch_info"));
		assertEquals(30d, (Double) WalletApi.wallet(server, user.id).get("takeit_money"), 0.001);
		assertEquals(50d, (Double) WalletApi.wallet(server, user.id).get("frozen_money"), 0.001);
	}

	@Test
	public void aWithdrawalAboveTheBalanceIsRefusedButTheCardStays() {
		User user = register("13800000022", "secret1");
		WalletApi.addRealName(server, user.id, "张三", "110101199001011234");
		WalletApi.addCardBin(server, "622848", "中国农业银行", 1);
		WalletApi.setBalance(server, user.id, 20);

		AddBankCardDetailActivity second = Robolectric.buildActivity(AddBankCardDetailActivity.class, stepOne(50)).setup().get();
		((EditText) second.findViewById(R.id.branch_name_edit)).setText("杭州西湖支行");
		second.findViewById(R.id.submitButton).performClick();
		// The null check is needed because getTextOfLatestToast returns null before any toast has
		// been shown.
		await(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null
				&& org.robolectric.shadows.ShadowToast.getTextOfLatestToast().equals("可提现金额不足"));
		// The 50 requested is more than the balance of 20, so the withdrawal is refused. The card
		// row is still written, no takeit row is created and the balance stays at 20.
		assertFalse(server.store().table("bankcard").all().isEmpty());
		assertTrue(server.store().table("takeit").all().isEmpty());
		assertEquals(20d, (Double) WalletApi.wallet(server, user.id).get("takeit_money"), 0.001);
	}
}
