/*
 * Checks that the partner list loads partners from the backend and that tapping a row opens the
 * service screen with that partner's title and url. The screen also receives a "from" value of 2.
 */
package com.caltevel.www.user.partner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.caltevel.www.ServiceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendTestCase;
import backend.NearApi;

public class PartnerActivityTest extends BackendTestCase {

	@Test
	public void listsPartnersAndOpensTheTappedOne() {
		register("13800000151", "secret1");
		// Two partners are added so the test can tell which one appears first.
		NearApi.addPartner(server, "老伙伴", "http://example.org/p1", "");
		NearApi.addPartner(server, "新伙伴", "http://example.org/p2", "");
		PartnerActivity activity = Robolectric.buildActivity(PartnerActivity.class).setup().get();
		// The adapter is filled asynchronously from the backend, so the test waits for both rows.
		await(() -> activity.adapter.getCount() == 2);
		// Row 0 is the partner added second, so the list shows the newest partner first.
		activity.adapter.getView(0, null, null).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ServiceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("新伙伴", next.getStringExtra("title"));
		assertEquals("http://example.org/p2", next.getStringExtra("url"));
		assertEquals(2, next.getIntExtra("from", 0));
	}
}
