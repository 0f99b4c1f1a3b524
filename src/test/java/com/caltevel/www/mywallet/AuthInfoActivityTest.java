/*
 * Tests AuthInfoActivity, the verification status screen. Statuses load from the backend
 * asynchronously. With a real name and a card on file, the withdraw button appears, the phone
 * number is shown masked (first three and last four digits kept) and the bank name is shown.
 * Withdraw then opens CashWithdrawalActivity with the loaded Authinfo. Without a real name, the
 * button stays gone and adding a card only shows the id-card hint.
 */
package com.caltevel.www.mywallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.Authinfo;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.BackendTestCase;
import backend.WalletApi;

public class AuthInfoActivityTest extends BackendTestCase {

	@Test
	public void fullyVerifiedShowsTheDetailsAndOpensWithdrawal() {
		User user = register("13800000081", "secret1");
		WalletApi.addRealName(server, user.id, "钱七", "110101199001011234");
		WalletApi.addCard(server, user.id, "中国银行", "6013821234567890123");
		AuthInfoActivity activity = Robolectric.buildActivity(AuthInfoActivity.class).setup().get();
		View withdraw = activity.findViewById(R.id.withdraw_button);
		// Visibility flips only once the status request has answered, so the later assertions read
		// loaded values.
		await(() -> withdraw.getVisibility() == View.VISIBLE);
		assertEquals("138****0081", ((TextView) activity.findViewById(R.id.phonedetail_text)).getText().toString());
		assertEquals("中国银行", ((TextView) activity.findViewById(R.id.bankcardname_text)).getText().toString());

		withdraw.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CashWithdrawalActivity.class.getName(), next.getComponent().getClassName());
		// The Authinfo handed on is the one loaded from the server, which reports phone_status 1
		// for a registered user.
		assertEquals(1, ((Authinfo) next.getSerializableExtra("authinfo")).phone_status);
	}

	@Test
	public void withoutRealNameNeitherWithdrawalNorCardAddingIsOffered() {
		register("13800000082", "secret1");
		AuthInfoActivity activity = Robolectric.buildActivity(AuthInfoActivity.class).setup().get();
		TextView phone = (TextView) activity.findViewById(R.id.phonedetail_text);
		// Waiting for the masked phone ensures the server answer has been applied before the GONE
		// check, so that check reflects the loaded status.
		await(() -> "138****0082".equals(phone.getText().toString()));
		assertEquals(View.GONE, activity.findViewById(R.id.withdraw_button).getVisibility());
		activity.findViewById(R.id.bankcardadd_text).performClick();
		assertEquals(activity.getString(R.string.authidcard_hint), ShadowToast.getTextOfLatestToast());
		// The toast replaces navigation, so no activity is started.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
