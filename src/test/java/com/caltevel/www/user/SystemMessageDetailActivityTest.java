/*
 * Checks that a system message detail shows the title of the News passed in its "news" extra. Its
 * toolbar button must open ContactsActivity with the server's configuration list. A tel
 * configuration is put on the server first, and the test waits for the contacts screen to start
 * because the list is fetched before the start.
 */
package com.caltevel.www.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.Configuration;
import com.caltevel.www.entity.News;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import backend.BackendTestCase;

public class SystemMessageDetailActivityTest extends BackendTestCase {

	@Test
	public void contactUsOpensTheServersContacts() {
		register("13800009221", "secret1");
		server.addConfiguration(1, "客服电话", "400-800-1234", "tel", "");
		News news = new News();
		news.title = "系统维护";
		news.content = "<p>今晚维护</p>";
		news.ctime = System.currentTimeMillis() / 1000;
		SystemMessageDetailActivity activity = Robolectric.buildActivity(SystemMessageDetailActivity.class,
				new Intent().putExtra("news", news)).setup().get();
		assertEquals("系统维护", ((TextView) activity.findViewById(R.id.id_title)).getText().toString());
		activity.findViewById(R.id.id_toolbar_bb).performClick();
		// peek waits without consuming the intent, so the get that follows returns that same
		// intent.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent contacts = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactsActivity.class.getName(), contacts.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<Configuration> config = (List<Configuration>) contacts.getSerializableExtra("config");
		// The configuration value added on the server must arrive unchanged as the first list
		// entry.
		assertEquals("400-800-1234", config.get(0).value);
	}
}
