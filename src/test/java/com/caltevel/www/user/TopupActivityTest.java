/*
 * Tests top-up. The top-up screen must hand the amount to PayActivity as a "recharge". It must
 * finish with RESULT_OK and action "1" when the pay screen returns 1001, and refuse an empty
 * amount. The server balance must be credited only after WeChat payment completes, and paying a
 * recharge from the balance or free money must be refused. payScreen builds the two screens in
 * turn, balance reads the server's user row, and WXAPIFactory records the last request.
 */
package com.caltevel.www.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.chat.PayActivity;
import com.drabeno.entity.User;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.AccountApi;
import backend.BackendTestCase;
import backend.PayApi;

public class TopupActivityTest extends BackendTestCase {

	@After
	public void resetWeChat() {
		// The factory keeps its last request across tests, so it is reset to stop one test from
		// seeing another test's PayReq.
		WXAPIFactory.reset();
	}

	@Test
	public void paidTopupClosesWithActionOne() {
		register("13800009131", "secret1");
		TopupActivity activity = Robolectric.buildActivity(TopupActivity.class).setup().get();
		((TextView) activity.findViewById(R.id.topup_money_edit)).setText("20");
		activity.findViewById(R.id.topup_submit_btn).performClick();
		ShadowActivity shadow = shadowOf(activity);
		Intent pay = shadow.getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("recharge", pay.getStringExtra("paytype"));
		assertEquals(20.0, pay.getDoubleExtra("money", 0), 0.001);
		// Result code 1001 with an empty intent is fed back by hand. The top-up must then finish
		// at once, with RESULT_OK and "1" as the result action.
		shadow.receiveResult(pay, 1001, new Intent());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("1", shadow.getResultIntent().getAction());
	}

	@Test
	public void noAmountIsRefused() {
		register("13800009132", "secret1");
		TopupActivity activity = Robolectric.buildActivity(TopupActivity.class).setup().get();
		// With no amount entered, the click must only show the topup_error_money toast.
		activity.findViewById(R.id.topup_submit_btn).performClick();
		assertEquals(activity.getString(R.string.topup_error_money), ShadowToast.getTextOfLatestToast());
	}

	/** The pay screen that a top-up of this amount opens. */
	private static PayActivity payScreen(String amount) {
		TopupActivity topup = Robolectric.buildActivity(TopupActivity.class).setup().get();
		((TextView) topup.findViewById(R.id.topup_money_edit)).setText(amount);
		topup.findViewById(R.id.topup_submit_btn).performClick();
		return Robolectric.buildActivity(PayActivity.class, shadowOf(topup).getNextStartedActivity()).setup().get();
	}

	private double balance(User user) {
		// money is cast to Number so that any numeric type the store holds can be read as a
		// double.
		return ((Number) server.store().table("user").get(user.id).get("money")).doubleValue();
	}

	@Test
	public void aWeChatTopupIsCreditedOnceWeChatHasPaidIt() {
		User me = register("13800009133", "secret1");
		PayActivity pay = payScreen("20");
		pay.findViewById(R.id.pay_type_wechat_pay).performClick();
		pay.findViewById(R.id.pay_button).performClick();
		await(() -> WXAPIFactory.lastRequest() instanceof PayReq);
		// Sending the PayReq alone leaves the balance at 0. Only completeRecharge with that
		// request's prepayId credits the 20.
		assertEquals(0, balance(me), 0.001);
		PayApi.completeRecharge(server, ((PayReq) WXAPIFactory.lastRequest()).prepayId);
		assertEquals(20, balance(me), 0.001);
	}

	@Test
	public void aTopupFromTheBalanceOrFreeMoneyIsRefused() {
		User me = register("13800009134", "secret1");
		AccountApi.deposit(server, me.id, 50, "充值");
		PayActivity pay = payScreen("20");
		pay.findViewById(R.id.pay_type_balance_pay).performClick();
		pay.findViewById(R.id.pay_button).performClick();
		// Each refusal shows only as a toast: balance payment of a recharge is refused outright,
		// and free money fails on the bill. The 50 deposited stays untouched and the pay screen
		// stays open.
		await(() -> "充值请使用微信支付".equals(ShadowToast.getTextOfLatestToast()));
		pay.findViewById(R.id.pay_type_freemoney).performClick();
		pay.findViewById(R.id.pay_button).performClick();
		await(() -> "账单不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(50, balance(me), 0.001);
		assertFalse(pay.isFinishing());
	}
}
