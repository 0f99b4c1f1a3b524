/*
 * Opens the web view screen with two kinds of launch intent. Pushed plain text should be
 * HTML-escaped, loaded as page data and shown under a fixed title. A notice URL with a state extra
 * should be loaded under that title. On the notice page, the top-right button should open the
 * contacts screen with the service configuration.
 */
package com.caltevel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.caltevel.www.entity.Configuration;
import com.caltevel.www.user.ContactsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackendTestCase;

public class WebViewActivityTest extends BackendTestCase {

	private static WebViewActivity open(Intent intent) {
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	@Test
	public void pushedTextThatIsNoLinkIsShownAsAPage() {
		// The same text goes in both sao and url. Because it is no link, the screen loads it as
		// data, so "<closed>" must appear escaped as "&lt;closed&gt;".
		WebViewActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("sao", "Shop <closed> today").putExtra("url", "Shop <closed> today"));
		assertEquals("喊一喊", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
		String page = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("Shop &lt;closed&gt; today"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void noticePageOffersTheServiceContacts() {
		server.addConfiguration(1, "客服电话", "400-800-1234", "tel", "");
		WebViewActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("state", "系统通知详情").putExtra("url", server.getUrl() + "notice/1"));
		assertEquals("系统通知详情", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
		assertEquals(server.getUrl() + "notice/1", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());

		activity.findViewById(R.id.top_right_btn).performClick();
		// The contacts screen is started asynchronously after the click, so the test waits for a
		// recorded intent before taking it.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent contacts = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactsActivity.class.getName(), contacts.getComponent().getClassName());
		// The config extra is a serialized list of Configuration entries; its first entry should
		// carry the phone added above.
		List<Configuration> config = (List<Configuration>) contacts.getSerializableExtra("config");
		assertEquals("400-800-1234", config.get(0).value);
	}
}
