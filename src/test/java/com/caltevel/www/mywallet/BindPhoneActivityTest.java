/*
 * Tests BindPhoneActivity against the backend. Sending a code for the new number makes the server
 * record a code and disables the send button. Completing with that code finishes the screen with
 * RESULT_OK and stores the new phone on the user row. A wrong code shows the error toast, keeps
 * the screen open and leaves the old phone in place.
 */
package com.caltevel.www.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.caltevel.www.R;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import backend.BackendTestCase;

public class BindPhoneActivityTest extends BackendTestCase {

	@Test
	public void bindsTheNewPhoneWithTheSmsCode() {
		User user = register("13800000041", "secret1");
		BindPhoneActivity activity = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.phone_num_et)).setText("13900000041");
		activity.findViewById(R.id.send_code_btn).performClick();
		// lastCode returns null until the send-code request has reached the server, so this wait
		// also orders the following steps after the request.
		await(() -> server.lastCode("13900000041") != null);
		// The send button stays disabled after a successful send.
		assertFalse(activity.findViewById(R.id.send_code_btn).isEnabled());
		((EditText) activity.findViewById(R.id.confirm_code_et)).setText(server.lastCode("13900000041"));
		activity.findViewById(R.id.complete_btn).performClick();
		await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
		assertEquals("13900000041", server.store().table("user").get(user.id).get("phone"));
	}

	@Test
	public void aWrongCodeIsRefusedAndThePhoneStays() {
		User user = register("15200000141", "secret1");
		BindPhoneActivity activity = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.phone_num_et)).setText("15200000142");
		activity.findViewById(R.id.send_code_btn).performClick();
		await(() -> server.lastCode("15200000142") != null);
		// The wrong code is whichever of two fixed strings differs from the real one, so it can
		// never match whatever code the server generated.
		String wrong = server.lastCode("15200000142").equals("000000") ? "111111" : "000000";
		((EditText) activity.findViewById(R.id.confirm_code_et)).setText(wrong);
		activity.findViewById(R.id.complete_btn).performClick();
		await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		// The user's phone field is unchanged after the refusal.
		assertEquals("15200000141", server.store().table("user").get(user.id).get("phone"));
	}
}
