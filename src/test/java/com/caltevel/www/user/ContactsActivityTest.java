/*
 * Builds the contacts screen from a list of Configuration entries under the config extra. Tapping
 * the only entry opens the dialer with that entry's value as a tel: uri.
 */
package com.caltevel.www.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.caltevel.www.R;
import com.caltevel.www.entity.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

	@Test
	public void tappingAPhoneEntryOpensTheDialer() {
		ArrayList<Configuration> configs = new ArrayList<>();
		Configuration phone = new Configuration();
		phone.name = "客服电话";
		phone.value = "400-800-1234";
		configs.add(phone);
		Bundle bundle = new Bundle();
		// The list goes in as a Serializable ArrayList under config, which is the key the screen
		// is started with here.
		bundle.putSerializable("config", configs);
		ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class,
				new Intent().putExtras(bundle)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.contacts_list);
		assertEquals(1, list.getAdapter().getCount());
		// Calls the item click listener for position 0 directly. The null view and the id of 0 are
		// not needed for the dialer intent being checked.
		list.performItemClick(null, 0, 0);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-800-1234", dial.getDataString());
	}
}
