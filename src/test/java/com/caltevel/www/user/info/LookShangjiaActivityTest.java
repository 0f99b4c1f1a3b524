/*
 * Checks that tapping the merchant's licence image opens the image viewer with only that image.
 * Its url gets the same 600 by 600 size parameters added after its existing query.
 */
package com.caltevel.www.user.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.caltevel.www.R;
import com.drabeno.entity.User;
import com.drabeno.image.ImageDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendTestCase;

public class LookShangjiaActivityTest extends BackendTestCase {

	@Test
	public void tappingTheLicenceOpensItFullSize() {
		register("13800000303", "secret1");
		User merchant = new User();
		merchant.company_license = "http://img.test/license.jpg?id=1";
		LookShangjiaActivity activity = Robolectric.buildActivity(LookShangjiaActivity.class,
				new Intent().putExtra("friendinfo", merchant)).setup().get();
		activity.findViewById(R.id.company_license).performClick();
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer receives a one-element array, so the licence is the only image it can page
		// through.
		assertArrayEquals(new String[] { "http://img.test/license.jpg?id=1&w=600&h=600" },
				viewer.getStringArrayExtra("images"));
	}
}
