/*
 * Robolectric test that runs BankCardPayTask for a payment on a card and checks which callback
 * answers. The anonymous subclass records the callbacks in two AtomicReferences, paid and code.
 * BackendTestCase.await blocks until code is set, and the test expects onPayResultWithCode with
 * 1005 twice and no onPayResult.
 */
package com.zenbevio.secure.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PayInfo;
import com.zenbevio.secure.model.PayOrder;
import com.zenbevio.secure.model.PayResult;
import com.zenbevio.secure.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendTestCase;

@RunWith(RobolectricTestRunner.class)
public class BankCardPayTaskTest {

	@Test
	public void aSignAndPayIsAnsweredUnpaid() {
		PayOrder order = new PayOrder();
		order.userId = "u1";
		order.idType = "0";
		UserInfo user = new UserInfo();
		user.oidUserNo = "2015";
		user.userLogin = "13800000000";
		user.token = "t";
		BankCard card = new BankCard();
		card.cardType = "0";
		card.cardNo = "6013821234567890123";
		AtomicReference<String> paid = new AtomicReference<>();
		AtomicReference<String> code = new AtomicReference<>();
		// Every callback except onPayResult writes to code, so await ends on whichever of them
		// fires first.
		BankCardPayTask task = new BankCardPayTask(RuntimeEnvironment.application, new PayInfo(order, user), card,
				"1.0") {
			public void onPasswordRequired(String typePasswd) {
				code.set("password");
			}

			public void onPayResult(PayResult result) {
				paid.set(result.getRetCode());
			}

			public void onPayResultWithCode(PayResult result, String retCode) {
				code.set(result.getRetCode() + "|" + retCode);
			}

			public void onUserCancelled() {
				code.set("cancelled");
			}
		};
		// The cast passes the String array as the varargs array itself, so execute gets three
		// arguments rather than one.
		task.execute((Object[]) new String[] { "1", "pay-password", "123456" });
		BackendTestCase.await(code);
		// Only onPayResultWithCode gives the joined form; result code and passed code must both be
		// 1005.
		assertEquals("1005|1005", code.get());
		// onPayResult must not have fired, so no paid result is reported.
		assertNull(paid.get());
	}
}
