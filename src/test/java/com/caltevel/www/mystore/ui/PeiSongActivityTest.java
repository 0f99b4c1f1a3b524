/*
 * Tests PeiSongActivity, the delivery options screen. With both radios checked, saving with an
 * empty fee shows a toast and keeps the screen open. After a fee of "8" is entered, the screen
 * finishes with RESULT_OK and returns the manner and the fee as string extras.
 */
package com.caltevel.www.mystore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.caltevel.www.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PeiSongActivityTest {

	@Test
	public void paidDeliveryNeedsAFeeAndReturnsIt() {
		PeiSongActivity activity = Robolectric.buildActivity(PeiSongActivity.class).setup().get();
		((RadioButton) activity.findViewById(R.id.id_raido_is_pei)).setChecked(true);
		((RadioButton) activity.findViewById(R.id.id_raido_need_pay)).setChecked(true);
		// The empty fee field is checked before the screen finishes, so the first save stops at
		// the toast and isFinishing stays false.
		activity.findViewById(R.id.id_btn_save).performClick();
		assertEquals("请输入邮费", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		((EditText) activity.findViewById(R.id.id_edt_need_pay)).setText("8");
		activity.findViewById(R.id.id_btn_save).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		// For this pair of radio choices the manner comes back as the string "2", not as an int.
		assertEquals("2", result.getStringExtra("shipping_manner"));
		assertEquals("8", result.getStringExtra("shipping_fee"));
	}
}
