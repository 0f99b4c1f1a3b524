/*
 * Tests BankCardDetailActivity with a card seeded on the server. Once its load returns, the card
 * layout shows the bank name. Deleting the card removes the bankcard row, switches the screen to
 * the add layout and sets RESULT_OK so the caller can reload.
 */
package com.caltevel.www.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.Authinfo;
import com.caltevel.www.entity.CardDetail;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import backend.BackendTestCase;
import backend.WalletApi;

public class BankCardDetailActivityTest extends BackendTestCase {

	@Test
	public void showsTheBoundCardAndDeletesIt() {
		User user = register("13800000051", "secret1");
		WalletApi.addRealName(server, user.id, "李四", "110101199001011234");
		WalletApi.addCard(server, user.id, "中国建设银行", "6217001234567890123");
		// The extra carries an empty CardDetail, so the bank name asserted below must come from
		// the server load, not from the intent.
		Authinfo authinfo = new Authinfo();
		authinfo.card_detail = new CardDetail();
		BankCardDetailActivity activity = Robolectric.buildActivity(BankCardDetailActivity.class,
				new Intent().putExtra("authinfo", authinfo)).setup().get();
		await(() -> activity.findViewById(R.id.cardLayout).getVisibility() == View.VISIBLE);
		assertEquals("中国建设银行", ((TextView) activity.findViewById(R.id.bankNameText)).getText().toString());

		activity.findViewById(R.id.deleteLayout).performClick();
		// Deletion is asynchronous; the add layout appears only after the server has confirmed,
		// and only then is the table checked.
		await(() -> activity.findViewById(R.id.addLayout).getVisibility() == View.VISIBLE);
		assertTrue(server.store().table("bankcard").all().isEmpty());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
	}
}
