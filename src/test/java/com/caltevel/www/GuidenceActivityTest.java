/*
 * Checks that the guide screen's login and register buttons each start their screen and pass on
 * the notification extras it was launched with. The title "[订单]已发货" should reach the login screen
 * as "已发货", without its bracketed prefix. The register screen should get from = 1 and the
 * unchanged key_value.
 */
package com.caltevel.www;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuidenceActivityTest {

	@Test
	public void loginAndRegisterOpenTheirScreensWithTheNotification() {
		Intent launch = new Intent().putExtra("flag", "notification").putExtra("title", "[订单]已发货")
				.putExtra("key_value", "17").putExtra("key_type", "3");
		GuidenceActivity activity = Robolectric.buildActivity(GuidenceActivity.class, launch).setup().get();

		activity.findViewById(R.id.Login_login).performClick();
		// getNextStartedActivity consumes the recorded intent, so after the register click the
		// next call returns that screen's intent.
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("已发货", login.getStringExtra("title"));

		activity.findViewById(R.id.Registered_registered).performClick();
		Intent register = shadowOf(activity).getNextStartedActivity();
		assertEquals(RegisteredActivityTwo.class.getName(), register.getComponent().getClassName());
		assertEquals(1, register.getIntExtra("from", 0));
		assertEquals("17", register.getStringExtra("key_value"));
	}
}
