/*
 * Builds a Joiner by hand and passes it as the serializable "Joiner" extra. It checks that
 * BaomingInfoActivity shows the nickname, phone and content, and that tapping baoming_lin_2 starts
 * a dial intent. No backend is involved, so the plain Robolectric runner is enough.
 */
package com.caltevel.www.nearby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.Joiner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaomingInfoActivityTest {

	@Test
	public void showsTheSignUpAndDialsTheJoiner() {
		// username and sex are set but not asserted; user_homname is expected to show nickname,
		// not username.
		Joiner joiner = new Joiner();
		joiner.id = 12;
		joiner.nickname = "小明";
		joiner.username = "xiaoming";
		joiner.phone = "13900000002";
		joiner.content = "我带相机";
		joiner.sex = 1;
		BaomingInfoActivity activity = Robolectric.buildActivity(BaomingInfoActivity.class,
				new Intent().putExtra("Joiner", joiner)).setup().get();
		assertEquals("小明", ((TextView) activity.findViewById(R.id.user_homname)).getText().toString());
		assertEquals("13900000002", ((TextView) activity.findViewById(R.id.user_phone)).getText().toString());
		assertEquals("我带相机", ((TextView) activity.findViewById(R.id.user_telebook)).getText().toString());

		activity.findViewById(R.id.baoming_lin_2).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial URI is "tel:" followed by the phone exactly as stored on the Joiner.
		assertEquals("tel:13900000002", dial.getDataString());
	}
}
