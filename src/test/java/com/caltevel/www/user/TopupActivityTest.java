package com.caltevel.www.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.chat.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.BackendTestCase;

public class TopupActivityTest extends BackendTestCase {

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
		shadow.receiveResult(pay, 1001, new Intent());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("1", shadow.getResultIntent().getAction());
	}

	@Test
	public void noAmountIsRefused() {
		register("13800009132", "secret1");
		TopupActivity activity = Robolectric.buildActivity(TopupActivity.class).setup().get();
		activity.findViewById(R.id.topup_submit_btn).performClick();
		assertEquals(activity.getString(R.string.topup_error_money), ShadowToast.getTextOfLatestToast());
	}
}
