/*
 * Tests CashWithdrawalActivity, which takes an Authinfo extra describing verification state and
 * also loads the card list from the server. The authinfo helper builds statuses as the wallet
 * screen passes them. verifiedWithCard seeds a user with a real name, a balance and one card and
 * records uid. open waits for the loading dialog to close, and withdraw types an amount and
 * presses apply. The cases cover a paid withdrawal, a server-side balance refusal, an unparsable
 * amount, a missing real name, a missing card, a bound status without a card number, and a card no
 * longer on the server.
 */
package com.caltevel.www.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.caltevel.www.R;
import com.caltevel.www.entity.Authinfo;
import com.caltevel.www.entity.CardDetail;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendTestCase;
import backend.WalletApi;

public class CashWithdrawalActivityTest extends BackendTestCase {

	/** The statuses as the wallet screen hands them on (card_detail as the server sent it). */
	private static Authinfo authinfo(int idcard, int bankcard, long cardId, String cardNo) {
		// status and phone_status are always 1. The id-card and bank-card statuses and the card
		// fields vary per test, and in these tests 1 means verified or bound.
		Authinfo a = new Authinfo();
		a.status = 1;
		a.phone_status = 1;
		a.idcard_status = idcard;
		a.bankcard_status = bankcard;
		a.card_detail = new CardDetail();
		a.card_detail.id = cardId;
		a.card_detail.card_no = cardNo;
		return a;
	}

	private CashWithdrawalActivity open(Authinfo a) {
		CashWithdrawalActivity activity = Robolectric.buildActivity(CashWithdrawalActivity.class,
				new Intent().putExtra("authinfo", a)).setup().get();
		// until the card list (loadBankCards) has answered
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	private void withdraw(CashWithdrawalActivity activity, String amount) {
		((EditText) activity.findViewById(R.id.withdrawal_amount_input)).setText(amount);
		activity.findViewById(R.id.btn_apply_withdraw).performClick();
	}

	/**
	 * Written only by verifiedWithCard; tests that register directly leave it at its previous
	 * value and do not read it.
	 */
	private long uid;

	private long verifiedWithCard(String phone, double balance) {
		User user = register(phone, "secret1");
		uid = user.id;
		WalletApi.addRealName(server, user.id, "王五", "110101199001011234");
		WalletApi.setBalance(server, user.id, balance);
		// Returns the new card's id, which the tests put into the Authinfo so the client's card
		// matches the server's row.
		return WalletApi.addCard(server, user.id, "中国银行", "6013821234567890123");
	}

	@Test
	public void withdrawsFromTheStoredBalanceAndShowsTheResult() {
		long cardId = verifiedWithCard("13800000061", 100);
		CashWithdrawalActivity activity = open(authinfo(1, 1, cardId, "6013821234567890123"));
		withdraw(activity, "30");
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WithdrawResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(30d, next.getDoubleExtra("money", 0), 0.001);
		// Balance 100 minus 30 leaves 70 withdrawable, and exactly one takeit row records the
		// request.
		assertEquals(70d, ((Number) WalletApi.wallet(server, uid).get("takeit_money")).doubleValue(), 0.001);
		assertEquals(1, server.store().table("takeit").all().size());
	}

	@Test
	public void theBackendRefusesMoreThanTheBalance() {
		long cardId = verifiedWithCard("13800000062", 20);
		CashWithdrawalActivity activity = open(authinfo(1, 1, cardId, "6013821234567890123"));
		// 50 passes the client checks and reaches the server, which refuses it against the balance
		// of 20, so the toast arrives asynchronously.
		withdraw(activity, "50");
		await(() -> "可提现金额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.store().table("takeit").all().isEmpty());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void anAmountThatDoesNotParseIsRefused() {
		long cardId = verifiedWithCard("13800000063", 100);
		CashWithdrawalActivity activity = open(authinfo(1, 1, cardId, "6013821234567890123"));
		withdraw(activity, "abc");
		// No wait is needed: the parse failure is reported before any request, so no takeit row
		// appears.
		assertEquals(activity.getString(R.string.err_invalid_withdraw_amount), ShadowToast.getTextOfLatestToast());
		assertTrue(server.store().table("takeit").all().isEmpty());
	}

	@Test
	public void withoutRealNameItAsksForVerification() {
		register("13800000064", "secret1");
		CashWithdrawalActivity activity = open(authinfo(0, 0, 0, ""));
		withdraw(activity, "10");
		// With idcard status 0, apply shows a dialog instead of sending. Its right button opens
		// AuthInfoActivity with withdraw set to true.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AuthInfoActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("withdraw", false));
		assertTrue(server.store().table("takeit").all().isEmpty());
	}

	@Test
	public void withoutACardItOpensAddCardWithTheAmount() {
		User user = register("13800000065", "secret1");
		WalletApi.addRealName(server, user.id, "王五", "110101199001011234");
		CashWithdrawalActivity activity = open(authinfo(1, 0, 0, ""));
		// With a verified name but bank card status 0, apply opens AddBankCardActivity and passes
		// the typed 12.5 on as a double.
		withdraw(activity, "12.5");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddBankCardActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(12.5d, next.getDoubleExtra("money", 0), 0.001);
		assertTrue(next.getBooleanExtra("withdraw", false));
	}

	@Test
	public void aBoundStatusWithoutACardNumberHidesTheCardRow() {
		User user = register("13800000067", "secret1");
		WalletApi.addRealName(server, user.id, "王五", "110101199001011234");
		// Status 1 with an empty card number is shown as no card: the card row is GONE.
		CashWithdrawalActivity activity = open(authinfo(1, 1, 7, ""));
		assertEquals(View.GONE, activity.findViewById(R.id.bankcard_layout).getVisibility());
	}

	@Test
	public void aCardGoneFromTheServerStopsTheWithdrawal() {
		User user = register("13800000066", "secret1");
		WalletApi.addRealName(server, user.id, "王五", "110101199001011234");
		WalletApi.setBalance(server, user.id, 100);
		// the statuses still say "bound", the server list has no card any more
		CashWithdrawalActivity activity = open(authinfo(1, 1, 7, "6013821234567890123"));
		withdraw(activity, "10");
		assertEquals(activity.getString(R.string.bank_card_no_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(server.store().table("takeit").all().isEmpty());
	}
}
