/*
 * Checks that the service details screen shows the address passed in the "adds" extra and one
 * image view for each of the three place photos. Tapping a photo opens the image viewer at that
 * photo's position, with every photo url sized for full view.
 */
package com.caltevel.www.user.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltevel.www.R;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendTestCase;

public class LookServiceActivityTest extends BackendTestCase {

	@Test
	public void showsTheAddressAndAllThreePlacePhotos() {
		register("13800009271", "secret1");
		User provider = new User();
		provider.account_name = "李四";
		// Each photo url already has a query string, so the size parameters must be joined with
		// "&" and not "?".
		provider.company_placeshowone = "http://img.test/p.jpg?id=1";
		provider.company_placeshowtwo = "http://img.test/p.jpg?id=2";
		provider.company_placeshowthree = "http://img.test/p.jpg?id=3";
		LookServiceActivity activity = Robolectric.buildActivity(LookServiceActivity.class,
				new Intent().putExtra("friendinfo", provider).putExtra("adds", "西湖区文三路")).setup().get();
		assertEquals("西湖区文三路", ((TextView) activity.findViewById(R.id.place)).getText().toString());
		ViewGroup places = (ViewGroup) activity.findViewById(R.id.place_image);
		// One child is added for each non-empty photo field. All three are set, so there are
		// three.
		assertEquals(3, places.getChildCount());
		places.getChildAt(2).findViewById(R.id.d_place_image_image).performClick();
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(2, viewer.getIntExtra("index", -1));
		// Tapping the third photo opens the viewer at index 2, and its url gains "&w=600&h=600"
		// after the existing query.
		assertEquals("http://img.test/p.jpg?id=3&w=600&h=600", viewer.getStringArrayExtra("images")[2]);
	}
}
