/*
 * Drives PayActivity, which pays either a bill (given by id and tradecode) or a keyword order
 * (given by id and keyword) through one of the pay type buttons. open passes these values as
 * extras. bill inserts an unpaid bill row and returns the stored map, and boughtLocally checks the
 * cached current user to see whether a keyword purchase reached the client. Each test then checks
 * the server tables together with the activity's result, toast or broadcasts. resetWeChat clears
 * WXAPIFactory after every test, so a PayReq recorded by one test is never seen by the next.
 */
package com.caltevel.www.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.caltevel.www.R;
import com.caltevel.www.widget.YMDialog2;
import com.caltevel.www.wxapi.WXPayEntryActivity;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.qcloud.timchat.utils.KeyConstant;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.AccountApi;
import backend.BackendTestCase;
import backend.KeywordApi;

public class PayActivityTest extends BackendTestCase {

	@After
	public void resetWeChat() {
		WXAPIFactory.reset();
	}

	private PayActivity open(long id, String tradecode, double money, String keyword) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
				.putExtra("id", id).putExtra("tradecode", tradecode).putExtra("money", money)
				.putExtra("keyword", keyword);
		return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
	}

	/** An unpaid bill of 30 from payee to payer, valid for a day. */
	private Map<String, Object> bill(User payee, User payer) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("tradecode", "201601020001");
		row.put("money", 30.0);
		row.put("activetime", 86400L);
		row.put("ctime", System.currentTimeMillis() / 1000);
		row.put("uid", payer.id);
		row.put("from_uid", payee.id);
		row.put("paid", 0);
		// Returns the inserted map itself. The tests read it again after paying to see paid change
		// from 0 to 1, without fetching the row a second time.
		return server.store().table("bill").insert(row);
	}

	private static boolean boughtLocally(String keyword) {
		User user = DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
		// String.valueOf turns a null hot_keywords into the text "null". A user who has bought no
		// keywords therefore yields false instead of throwing.
		return String.valueOf(user.hot_keywords).contains(keyword);
	}

	@Test
	public void billPaidFromTheBalanceReportsPaid() {
		User payee = register("13900002001", "secret1");
		User me = register("13900002002", "secret2");
		AccountApi.deposit(server, me.id, 50, "top up");
		Map<String, Object> bill = bill(payee, me);
		PayActivity activity = open((Long) bill.get("id"), "201601020001", 30, null);
		activity.findViewById(R.id.pay_type_freemoney).performClick();
		activity.findViewById(R.id.pay_button).performClick();
		// The result dialog appears only after the server answers, so waiting for it puts the paid
		// flag and balance checks after the payment has gone through.
		await(() -> ShadowDialog.getLatestDialog() instanceof YMDialog2);

		assertEquals(1, bill.get("paid"));
		// The balance drops from the 50 deposited to 20 after the 30 bill is paid.
		assertEquals(20.0, ((Number) server.store().table("user").get(me.id).get("money")).doubleValue(), 0.001);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		assertEquals(1001, shadowOf(activity).getResultCode());
		assertEquals("1", shadowOf(activity).getResultIntent().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void billIsNotPaidWhenTheBalanceFallsShort() {
		User payee = register("13900002003", "secret1");
		User me = register("13900002004", "secret2");
		AccountApi.deposit(server, me.id, 10, "top up");
		Map<String, Object> bill = bill(payee, me);
		PayActivity activity = open((Long) bill.get("id"), "201601020001", 30, null);
		activity.findViewById(R.id.pay_type_freemoney).performClick();
		activity.findViewById(R.id.pay_button).performClick();
		// The 10 deposited is below the 30 owed, so the activity only shows the toast. The bill
		// stays unpaid and the screen stays open.
		await(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, bill.get("paid"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void keywordOrderPaidByBalanceIsBought() {
		User me = register("13900002005", "secret2");
		AccountApi.deposit(server, me.id, 50, "top up");
		long order = KeywordApi.addOrder(server, me.id, "鲜鱼", 30, 30);
		PayActivity activity = open(order, null, 30, "鲜鱼");
		activity.findViewById(R.id.pay_type_balance_pay).performClick();
		activity.findViewById(R.id.pay_button).performClick();
		// Awaiting the local user's keywords waits for the client side of the purchase. After
		// that, the order status of 1 and the KEYWORD_BUY_SUCC broadcast are checked as already
		// done.
		await(() -> boughtLocally("鲜鱼"));
		assertEquals(1, server.store().table("keyword_order").get(order).get("status"));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> KeyConstant.KEYWORD_BUY_SUCC.equals(i.getAction())));
	}

	@Test
	public void keywordOrderLeftUnpaidByWeChatIsNotBought() {
		User me = register("13900002006", "secret2");
		long order = KeywordApi.addOrder(server, me.id, "活虾", 20, 30);
		PayActivity activity = open(order, null, 20, "活虾");
		activity.findViewById(R.id.pay_type_wechat_pay).performClick();
		activity.findViewById(R.id.pay_button).performClick();
		// The pay request is captured by WXAPIFactory instead of being sent out. The prepayId it
		// carries comes from the backend's answer for this order.
		await(() -> WXAPIFactory.lastRequest() instanceof PayReq);
		assertTrue(((PayReq) WXAPIFactory.lastRequest()).prepayId.startsWith("wx"));

		// WXAPIFactory.answer wraps the response into the intent that WXPayEntryActivity reads.
		// With this response the entry activity broadcasts an errCode of -1, and the order, the
		// local keywords and the open screen all stay as they were.
		PayResp resp = new PayResp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		Intent answer = WXAPIFactory.answer(new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class), resp);
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		// Idling the main looper runs the posted work, so the callback broadcast is recorded
		// before the list is searched.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "we.chat.pay.callback".equals(i.getAction()) && "-1".equals(i.getStringExtra("errCode"))));

		assertFalse(activity.isFinishing());
		assertFalse(boughtLocally("活虾"));
		assertEquals(0, server.store().table("keyword_order").get(order).get("status"));
	}
}
